// Stand-in for the service host's Table: rows of values under named columns; rows are stored as copies.
package com.wm.util;

import com.wm.data.IData;

import java.util.ArrayList;
import java.util.List;

public class Table
{
  private final String[] columns;
  private final List<Object[]> rows = new ArrayList<Object[]>();

  public Table(String[] columns)
  {
    this.columns = columns.clone();
  }

  public String[] getColumns()
  {
    return columns.clone();
  }

  public void addRow(Object[] row)
  {
    rows.add(row.clone());
  }

  public void addRow(Values row)
  {
    rows.add(toArray(row));
  }

  public void updateRow(int index, Values row)
  {
    rows.set(index, toArray(row));
  }

  public void appendRows(Values[] newRows)
  {
    for (Values row : newRows)
      addRow(row);
  }

  public int getRowCount()
  {
    return rows.size();
  }

  public Values getRow(int index)
  {
    Values row = new Values();
    Object[] cells = rows.get(index);
    for (int i = 0; i < columns.length; i++)
      row.put(columns[i], cells[i]);
    return row;
  }

  public Values[] getValues()
  {
    Values[] all = new Values[rows.size()];
    for (int i = 0; i < all.length; i++)
      all[i] = getRow(i);
    return all;
  }

  public IData[] getItems()
  {
    return getValues();
  }

  private Object[] toArray(Values row)
  {
    Object[] cells = new Object[columns.length];
    for (int i = 0; i < columns.length; i++)
      cells[i] = row.get(columns[i]);
    return cells;
  }
}
