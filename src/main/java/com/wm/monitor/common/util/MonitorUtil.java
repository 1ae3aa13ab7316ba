/*
 * Reads the package's settings and turns raw service input into checked values. Settings come from
 * system properties first and otherwise from a properties file that is loaded once, on first use,
 * and then kept for the life of the class. Pipeline parameters, type code lists, separated text
 * and date text are converted here, and failures are wrapped as MonitorException.
 */
package com.wm.monitor.common.util;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Helpers shared by the monitor's services: required parameters, errors, settings and conversions.
 */
public class MonitorUtil
{
  /**
   * The package's settings file; a system property of the same name overrides a setting.
   */
  public static final String SETTINGS_FILE = "config/monitor.properties";

  /**
   * Stays null until the first lookup that misses the system properties.
   */
  private static Properties settings;

  public static String getMonitorProperty(String name)
  {
    // The system property is checked on every call, so setting it later still overrides the file.
    String value = System.getProperty(name);
    return value != null ? value : getSettings().getProperty(name);
  }

  /**
   * Synchronized so that concurrent first lookups load the file only once.
   */
  private static synchronized Properties getSettings()
  {
    if (settings == null)
    {
      settings = new Properties();
      // The path is relative, so FileInputStream resolves it against the JVM's working directory.
      try (InputStream in = new FileInputStream(SETTINGS_FILE))
      {
        settings.load(in);
      }
      catch (IOException e)
      {
        // The IOException becomes an unchecked exception, so callers of getMonitorProperty need no
        // throws clause.
        throw new IllegalStateException("Cannot read " + SETTINGS_FILE + ": " + e);
      }
    }
    return settings;
  }

  public static String getRequiredParam(IData pipeline, String name) throws MonitorException
  {
    String value = ValuesEmulator.getString(pipeline, name);
    // An empty string counts as missing, the same as an absent key.
    if (value == null || value.length() == 0)
      throw new MonitorException("Missing required parameter: " + name);
    return value;
  }

  public static int getRequiredInt(IData pipeline, String name) throws MonitorException
  {
    // Text that is not a number raises NumberFormatException, not MonitorException.
    return Integer.parseInt(getRequiredParam(pipeline, name));
  }

  /**
   * Raises the error as the service named by path and method answers it.
   */
  public static void rethrow(Exception e, String path, String method) throws MonitorException
  {
    // For path "a.b" and method "run", the message reads "a.b:run: " followed by e.toString(); e
    // is kept as the cause.
    throw new MonitorException(e, path + ":" + method + ": " + e);
  }

  public static boolean useCache()
  {
    return Boolean.parseBoolean(getMonitorProperty("wm.monitor.useCache"));
  }

  public static int[] convertAuditType(String[] types)
  {
    return toCodes(types);
  }

  public static int[] convertDocumentType(String[] types)
  {
    return toCodes(types);
  }

  private static int[] toCodes(String[] types)
  {
    // A null input gives null, while an all-blank input gives an empty array.
    if (types == null)
      return null;
    List<Integer> codes = new ArrayList<Integer>();
    for (String type : types)
      if (type != null && type.trim().length() > 0)
        codes.add(Integer.valueOf(type.trim()));
    int[] result = new int[codes.size()];
    for (int i = 0; i < result.length; i++)
      result[i] = codes.get(i);
    return result;
  }

  public static boolean charCheck(String text, String part)
  {
    return text != null && text.contains(part);
  }

  public static String[] createArray(String text, String separator)
  {
    // Pattern.quote makes a separator such as "|" match literally; split drops trailing empty
    // strings.
    return text.split(java.util.regex.Pattern.quote(separator));
  }

  /**
   * Text in yyyy-MM-dd HH:mm:ss to epoch milliseconds.
   */
  public static Long parseDate(String text) throws ParseException
  {
    // A new formatter is made on each call, and it parses in the JVM's default time zone.
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
  }
}
