/*
 * Turns a notification category into an IData with one entry per status, keyed by the status name
 * and holding its count. One shared instance serves all callers, since it keeps no state.
 */
package com.wm.monitor.process.notification;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.monitor.process.notification.dao.INotificationCategory;

import java.util.Map;

public class NotificationIDataConverter
{
	private static final NotificationIDataConverter instance = new NotificationIDataConverter();

	public static NotificationIDataConverter getInstance()
	{
		return instance;
	}

	/**
	 * Each status name of the category with its count.
	 */
	public IData mapNotificationSubCategoryToIData(INotificationCategory category)
	{
		IData data = IDataFactory.create();
		IDataCursor idc = data.getCursor();
		// Keys come from DbUtil.getStatusDecode, so CANCELLED, code 32768, is written under
		// Cancelled.
		for (Map.Entry<NotificationStatusEnum, Integer> entry : category.getSubCategories().entrySet())
			IDataUtil.put(idc, entry.getKey().getStatusName(), entry.getValue());
		idc.destroy();
		return data;
	}
}
