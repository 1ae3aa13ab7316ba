// Stand-in for the process-model library's WsClientUtil: formats a duration.
package com.webmethods.bpo.common.service.mon.util;

public class WsClientUtil
{
  /**
   * The duration in milliseconds as hours, minutes and seconds (h:mm:ss); empty for -1.
   */
  public static String getDurationString(long duration)
  {
    if (duration == -1)
      return "";
    long seconds = duration / 1000;
    return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
  }
}
