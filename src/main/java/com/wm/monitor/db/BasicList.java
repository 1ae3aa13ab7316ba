package com.wm.monitor.db;

import com.wm.util.Table;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The rows of one query, with field names in upper case. next() moves a cursor over the rows, getRow() gives the
 * current row and beforeFirst() resets the cursor. A field named ...TIMESTRING that the query selects as a time in
 * epoch milliseconds holds that time formatted for the locale (medium date and time).
 */
public class BasicList
{
  private final String[] fields;
  private final List<Object[]> rows = new ArrayList<Object[]>();
  private int current = -1;

  public BasicList(ResultSet rs) throws SQLException
  {
    this(rs, null);
  }

  public BasicList(ResultSet rs, Locale locale) throws SQLException
  {
    DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
        locale == null ? Locale.getDefault() : locale);
    ResultSetMetaData meta = rs.getMetaData();
    fields = new String[meta.getColumnCount()];
    for (int i = 0; i < fields.length; i++)
      fields[i] = meta.getColumnLabel(i + 1).toUpperCase();
    while (rs.next())
    {
      Object[] row = new Object[fields.length];
      for (int i = 0; i < fields.length; i++)
      {
        row[i] = rs.getObject(i + 1);
        if (fields[i].endsWith("TIMESTRING") && row[i] instanceof Long)
          row[i] = format.format(new Date((Long) row[i]));
      }
      rows.add(row);
    }
  }

  public boolean next()
  {
    if (current < rows.size())
      current++;
    return current < rows.size();
  }

  public Object[] getRow()
  {
    return rows.get(current);
  }

  public int getIndex(String field)
  {
    return Arrays.asList(fields).indexOf(field.toUpperCase());
  }

  public int getRowCount()
  {
    return rows.size();
  }

  /**
   * Removes the current row; next() then moves to the row that followed it.
   */
  public void remove()
  {
    rows.remove(current--);
  }

  public void beforeFirst()
  {
    current = -1;
  }

  /**
   * Adds the rows of another list of the same fields after these.
   */
  public void append(BasicList other)
  {
    rows.addAll(other.rows);
  }

  /**
   * Sorts the rows by one field, empty values first when ascending, and resets the cursor.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public void sort(String field, boolean ascending)
  {
    int index = getIndex(field);
    Comparator<Object[]> order = Comparator.comparing(row -> (Comparable) row[index],
        Comparator.nullsFirst(Comparator.naturalOrder()));
    rows.sort(ascending ? order : order.reversed());
    beforeFirst();
  }

  public String[] getFields()
  {
    return fields.clone();
  }

  /**
   * The rows as a Table of the same fields; null when there are none.
   */
  public Table toTable()
  {
    if (rows.isEmpty())
      return null;
    Table t = new Table(fields);
    for (Object[] row : rows)
      t.addRow(row);
    return t;
  }

  public String toString()
  {
    StringBuilder text = new StringBuilder("BasicList ").append(Arrays.toString(fields));
    for (Object[] row : rows)
      text.append("\n  ").append(Arrays.toString(row));
    return text.toString();
  }
}
