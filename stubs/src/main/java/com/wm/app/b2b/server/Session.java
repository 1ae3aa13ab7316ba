// Stand-in for the service host's Session: the values a user's invocations keep between calls, and the user's locale.
package com.wm.app.b2b.server;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Session
{
  private final Map<String, Object> values = new HashMap<String, Object>();

  public Locale getLocale()
  {
    return Locale.getDefault();
  }

  public Object get(String key)
  {
    return values.get(key);
  }

  public void putClean(String key, Object value)
  {
    values.put(key, value);
  }

  public Object remove(String key)
  {
    return values.remove(key);
  }
}
