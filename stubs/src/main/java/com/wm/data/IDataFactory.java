// Stand-in for the service host's IDataFactory.
package com.wm.data;

import com.wm.util.Values;

public class IDataFactory
{
  public static IData create()
  {
    return new Values();
  }
}
