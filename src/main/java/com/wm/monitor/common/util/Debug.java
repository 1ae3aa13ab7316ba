package com.wm.monitor.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes one line a call to standard error: the level, the two numbers and the text. Critical and error lines are
 * always written; a debug line only when its level is at or under the setting wm.monitor.debugLevel.
 */
public class Debug
{
  public static void logCritical(int number, int facility, Object... text)
  {
    write("Critical", number, facility, text);
  }

  public static void logError(int number, int facility, String... text)
  {
    write("Error", number, facility, (Object[]) text);
  }

  public static void logDebug(int number, int facility, String text)
  {
    logDebugPlus(4, number, facility, text);
  }

  public static void logDebugPlus(int level, int number, int facility, Object... text)
  {
    if (level <= Integer.parseInt(MonitorUtil.getMonitorProperty("wm.monitor.debugLevel").trim()))
      write("Debug" + level, number, facility, text);
  }

  public static String stackTraceToString(Throwable e)
  {
    StringWriter trace = new StringWriter();
    e.printStackTrace(new PrintWriter(trace));
    return trace.toString();
  }

  private static void write(String level, int number, int facility, Object[] text)
  {
    StringBuilder line = new StringBuilder(level).append(' ').append(number).append(' ').append(facility);
    for (Object part : text)
      line.append(' ').append(part);
    System.err.println(line);
  }
}
