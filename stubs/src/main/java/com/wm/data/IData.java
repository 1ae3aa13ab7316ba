// Stand-in for the service host's IData: a document of named values, read and written through a cursor.
package com.wm.data;

public interface IData
{
  IDataCursor getCursor();
}
