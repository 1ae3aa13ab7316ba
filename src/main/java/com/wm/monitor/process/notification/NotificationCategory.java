/*
 * Holds one instance count per notification status; the linked map hands statuses back in the
 * order they were put, which NotificationCountDao sets from the statuses asked for.
 */
package com.wm.monitor.process.notification;

import com.wm.monitor.process.notification.dao.INotificationCategory;

import java.util.LinkedHashMap;
import java.util.Map;

public class NotificationCategory implements INotificationCategory
{
	private final Map<NotificationStatusEnum, Integer> subCategories = new LinkedHashMap<NotificationStatusEnum, Integer>();

	public Map<NotificationStatusEnum, Integer> getSubCategories()
	{
		return subCategories;
	}
}
