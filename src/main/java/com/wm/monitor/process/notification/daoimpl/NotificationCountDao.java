/*
 * Counts process instances per notification status. It runs the shared notification query with
 * only a lower time bound, then tallies the rows in Java against the upper bound.
 */
package com.wm.monitor.process.notification.daoimpl;

import com.wm.monitor.constants.QueryConstants;
import com.wm.monitor.db.BasicList;
import com.wm.monitor.db.DbUtil;
import com.wm.monitor.process.notification.NotificationCategory;
import com.wm.monitor.process.notification.NotificationStatusEnum;
import com.wm.monitor.process.notification.dao.INotificationCategory;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

public class NotificationCountDao
{
	/**
	 * For each status asked for, the number of instances in it whose last audit time lies in [from, end].
	 */
	public INotificationCategory getNotificationCount(Timestamp from, Timestamp end,
			List<NotificationStatusEnum> statuses) throws SQLException
	{
		NotificationStatusEnum[] all = NotificationStatusEnum.values();
		// The query takes the codes of all six statuses in enum order, whatever was asked for, and
		// then the start time in milliseconds as its last parameter.
		Object[] params = new Object[all.length + 1];
		for (int i = 0; i < all.length; i++)
			params[i] = all[i].getStatusCode();
		params[all.length] = from.getTime();
		BasicList list = DbUtil.query(QueryConstants.GET_PROCESS_MODEL_INSTANCES_FOR_NOTIFICATION, null, params);

		NotificationCategory category = new NotificationCategory();
		// Seeding each asked status with 0 makes it appear even when no row matches, and a status
		// that was not asked for is never added.
		for (NotificationStatusEnum status : statuses)
			category.getSubCategories().put(status, 0);
		int statusIndex = list.getIndex("STATUS");
		int timeIndex = list.getIndex("AUDITTIMESTAMP");
		while (list.next())
		{
			Object[] row = list.getRow();
			// A row counts for a status when its code matches and its AUDITTIMESTAMP is at most
			// end. With end at 1000 ms, a row at 1000 counts and a row at 1001 does not. A status
			// listed twice is matched twice, so each of its rows adds 2.
			for (NotificationStatusEnum status : statuses)
				if (status.getStatusCode() == (Integer) row[statusIndex] && (Long) row[timeIndex] <= end.getTime())
					category.getSubCategories().merge(status, 1, Integer::sum);
		}
		return category;
	}
}
