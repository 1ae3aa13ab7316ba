package com.wm.monitor.app;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The search criteria of the audit lists (activations, documents). A name matches exactly or as a part, % and _
 * being SQL's wildcards; a keyword matches a part of any of its columns; a set of codes matches any of them. The
 * criteria are joined with AND or OR; the time bounds (a range back from now, from and to) always apply. Values are
 * parameters, or, for SQL written out for the user to edit, literals (strings quoted, their quotes doubled).
 */
class ListCriteria
{
  /**
   * The periods that a range names, in milliseconds back from now.
   */
  static final Map<String, Long> RANGES = Map.of("lastHour", 3600000L, "lastDay", 86400000L,
      "lastWeek", 604800000L, "lastMonth", 2592000000L);

  private final boolean literals;
  private final List<String> criteria = new ArrayList<String>();
  private final List<Object> params = new ArrayList<Object>();

  ListCriteria(boolean literals)
  {
    this.literals = literals;
  }

  void name(String column, String name, boolean exact)
  {
    if (name != null && name.length() > 0)
      criteria.add(column + (exact ? " = " : " LIKE ") + value(exact ? name : "%" + name + "%"));
  }

  void keyword(String keyword, String... columns)
  {
    if (keyword == null || keyword.length() == 0)
      return;
    List<String> any = new ArrayList<String>();
    for (String column : columns)
      any.add(column + " LIKE " + value("%" + keyword + "%"));
    criteria.add("(" + String.join(" OR ", any) + ")");
  }

  void codes(String column, int[] codes)
  {
    if (codes == null || codes.length == 0)
      return;
    List<String> values = new ArrayList<String>();
    for (int code : codes)
      values.add(value(code));
    criteria.add(column + " IN (" + String.join(", ", values) + ")");
  }

  /**
   * The criteria joined with AND or OR and the time bounds of the column (from and to 0 or null for none); empty
   * when there are none. Call it after the criteria and before limit.
   */
  String where(boolean isAnd, String timeColumn, String range, Long from, Long to)
  {
    List<String> all = new ArrayList<String>();
    if (!criteria.isEmpty())
      all.add("(" + String.join(isAnd ? " AND " : " OR ", criteria) + ")");
    if (range != null && range.length() > 0)
    {
      Long period = RANGES.get(range);
      if (period == null)
        throw new IllegalArgumentException("Unknown range: " + range + ", one of " + RANGES.keySet());
      all.add(timeColumn + " >= " + value(System.currentTimeMillis() - period));
    }
    if (from != null && from > 0)
      all.add(timeColumn + " >= " + value(from));
    if (to != null && to > 0)
      all.add(timeColumn + " <= " + value(to));
    return String.join(" AND ", all);
  }

  /**
   * Caps the rows at maxRows (0 for all).
   */
  String limit(int maxRows)
  {
    return maxRows > 0 ? " FETCH FIRST " + value(maxRows) + " ROWS ONLY" : "";
  }

  Object[] params()
  {
    return params.toArray();
  }

  private String value(Object value)
  {
    if (literals)
      return value instanceof String ? "'" + ((String) value).replace("'", "''") + "'" : String.valueOf(value);
    params.add(value);
    return "?";
  }
}
