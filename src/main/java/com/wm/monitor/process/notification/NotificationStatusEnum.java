package com.wm.monitor.process.notification;

import com.wm.monitor.db.DbUtil;

/**
 * The process instance statuses that a notification can be about, with their status codes. Their order is
 * the order of the status parameters of QueryConstants.GET_PROCESS_MODEL_INSTANCES_FOR_NOTIFICATION.
 */
public enum NotificationStatusEnum
{
	STARTED(1), COMPLETED(2), FAILED(4), SUSPENDED(8), RESUMED(16), CANCELLED(32768);

	private final int statusCode;

	NotificationStatusEnum(int statusCode)
	{
		this.statusCode = statusCode;
	}

	public int getStatusCode()
	{
		return statusCode;
	}

	public String getStatusName()
	{
		return DbUtil.getStatusDecode(statusCode);
	}
}
