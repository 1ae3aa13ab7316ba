package com.wm.monitor.process.notification.dao;

import com.wm.monitor.process.notification.NotificationStatusEnum;

import java.util.Map;

/**
 * A category of notifications: the number of instances for each of its statuses.
 */
public interface INotificationCategory
{
	Map<NotificationStatusEnum, Integer> getSubCategories();
}
