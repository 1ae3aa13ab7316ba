// Stand-in for the service host's IDataCursor: a handle on one IData that IDataUtil and ValuesEmulator work through.
package com.wm.data;

public interface IDataCursor
{
  IData getData();

  /** Moves to the first value; false when there is none. */
  boolean first();

  /** Moves to the next value (the first when the cursor is on none); false when there is none. */
  boolean next();

  String getKey();

  Object getValue();

  /** Removes the value at the cursor; false when the cursor is on none. */
  boolean delete();

  void destroy();
}
