// Stand-in for the service host's IDataUtil: reads and writes named values through a cursor.
package com.wm.data;

public class IDataUtil
{
  public static Object get(IDataCursor cursor, String key)
  {
    return ValuesEmulator.get(cursor.getData(), key);
  }

  public static String getString(IDataCursor cursor, String key)
  {
    return ValuesEmulator.getString(cursor.getData(), key);
  }

  public static void put(IDataCursor cursor, String key, Object value)
  {
    ValuesEmulator.put(cursor, key, value);
  }
}
