// Stand-in for the service host's IDataCursor: a handle on one IData that IDataUtil and ValuesEmulator work through.
package com.wm.data;

public interface IDataCursor
{
  IData getData();

  void destroy();
}
