package com.wm.monitor.db;

/**
 * Names of the audit database's tables.
 */
public interface TableConstants
{
}
