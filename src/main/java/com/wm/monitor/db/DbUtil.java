package com.wm.monitor.db;

/**
 * Helpers for the values of the audit database.
 */
public class DbUtil
{
  /**
   * The name of a status code of the audit records; the code itself when it has none.
   */
  public static String getStatusDecode(int status)
  {
    switch (status)
    {
      case 1: return "Started";
      case 2: return "Completed";
      case 4: return "Failed";
      case 8: return "Suspended";
      case 16: return "Resumed";
      case 32: return "Resubmitted";
      case 1024: return "Completed with errors";
      case 4096: return "Waiting";
      case 32768: return "Cancelled";
      default: return String.valueOf(status);
    }
  }
}
