package com.wm.monitor.query;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A select as text, split at its first WHERE into a select clause and a where clause that joined give it back.
 */
public class StringQuery
{
  private static final Pattern WHERE = Pattern.compile("\\bWHERE\\b", Pattern.CASE_INSENSITIVE);

  private final String sql;
  private final int where;

  public StringQuery(String sql)
  {
    this.sql = sql;
    Matcher m = WHERE.matcher(sql);
    where = m.find() ? m.start() : sql.length();
  }

  public String getSelectClause()
  {
    return sql.substring(0, where);
  }

  public String getWhereClause()
  {
    return sql.substring(where);
  }

  public String toString()
  {
    return sql;
  }
}
