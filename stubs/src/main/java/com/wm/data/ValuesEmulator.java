// Stand-in for the service host's ValuesEmulator: typed access to the values of an IData.
package com.wm.data;

import com.wm.util.Values;

public class ValuesEmulator
{
  public static Object get(IData data, String key)
  {
    return ((Values) data).get(key);
  }

  public static String getString(IData data, String key)
  {
    Object value = get(data, key);
    return value == null ? null : value.toString();
  }

  public static int getInt(IData data, String key)
  {
    return getInt(data, key, 0);
  }

  public static int getInt(IData data, String key, int defaultValue)
  {
    try
    {
      return Integer.parseInt(getString(data, key).trim());
    }
    catch (RuntimeException e)
    {
      return defaultValue;
    }
  }

  public static boolean getBoolean(IData data, String key)
  {
    return Boolean.parseBoolean(getString(data, key));
  }

  public static String[] getStringArray(IData data, String key)
  {
    Object value = get(data, key);
    return value instanceof String ? new String[] { (String) value } : (String[]) value;
  }

  public static void put(IData data, String key, Object value)
  {
    ((Values) data).put(key, value);
  }

  public static void put(IDataCursor cursor, String key, Object value)
  {
    put(cursor.getData(), key, value);
  }

  public static Object remove(IData data, String key)
  {
    return ((Values) data).remove(key);
  }
}
