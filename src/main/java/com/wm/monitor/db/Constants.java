package com.wm.monitor.db;

/**
 * Constants of the audit database that the services and application classes share.
 */
public interface Constants
{
}
