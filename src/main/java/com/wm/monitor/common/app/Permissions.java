package com.wm.monitor.common.app;

import com.wm.app.b2b.server.Service;
import com.wm.monitor.common.util.MonitorUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Privileges, settings and data-level security filters of users, as config/monitor.properties gives them:
 * User.NAME.privileges and User.NAME.settings are comma lists, and TYPE.NAME.FILTER the values a filter allows.
 */
public class Permissions
{
  public static boolean dlsEnabled = Boolean.parseBoolean(MonitorUtil.getMonitorProperty("wm.monitor.dlsEnabled"));

  /**
   * Whether the current user holds the privilege.
   */
  public static boolean isPrivilegeGranted(String privilege)
  {
    return contains(list("User." + Service.getUser().getName() + ".privileges"), privilege);
  }

  public static boolean getBooleanSetting(String user, String setting)
  {
    return contains(list("User." + user + ".settings"), setting);
  }

  /**
   * The values that the filter of the user or group allows; null when it has none.
   */
  public static List<String> getFilterAllowance(String type, String name, String filter)
  {
    return list(type + "." + name + "." + filter);
  }

  private static List<String> list(String key)
  {
    String value = MonitorUtil.getMonitorProperty(key);
    return value == null ? null : Arrays.asList(value.trim().split("\\s*,\\s*"));
  }

  private static boolean contains(List<String> values, String value)
  {
    return values != null && values.contains(value);
  }
}
