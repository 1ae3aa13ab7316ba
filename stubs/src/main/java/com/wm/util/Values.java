// Stand-in for the service host's Values: an IData that keeps its keys in the order they were put.
package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class Values extends LinkedHashMap<String, Object> implements IData
{
  public IDataCursor getCursor()
  {
    return new IDataCursor()
    {
      private String key;

      public IData getData()
      {
        return Values.this;
      }

      public boolean first()
      {
        key = isEmpty() ? null : keySet().iterator().next();
        return key != null;
      }

      public boolean next()
      {
        Iterator<String> keys = keySet().iterator();
        if (key != null)
          while (keys.hasNext() && !keys.next().equals(key))
            ;
        key = keys.hasNext() ? keys.next() : null;
        return key != null;
      }

      public String getKey()
      {
        return key;
      }

      public Object getValue()
      {
        return key == null ? null : get(key);
      }

      public boolean delete()
      {
        if (key == null)
          return false;
        remove(key);
        key = null;
        return true;
      }

      public void destroy()
      {
      }
    };
  }

  public String getString(String key)
  {
    Object value = get(key);
    return value == null ? null : value.toString();
  }

  public int getInt(String key)
  {
    return Integer.parseInt(getString(key));
  }

  public String toString()
  {
    return "IData" + super.toString();
  }
}
