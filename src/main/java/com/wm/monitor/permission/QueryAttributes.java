package com.wm.monitor.permission;

import com.wm.monitor.db.BasicList;
import com.wm.monitor.db.DbUtil;
import com.wm.util.Table;

import java.sql.SQLException;

/**
 * The queries that users saved (PRA_CUSTOM_QUERY), by type: 3 is activations.
 */
public class QueryAttributes
{
  /**
   * The user's saved queries of the type, with display only those marked for display; null when there are none.
   */
  public static Table getQueryList(String user, int queryType, boolean display) throws SQLException
  {
    BasicList bl = DbUtil.query("SELECT QUERYNAME, DISPLAY FROM PRA_CUSTOM_QUERY WHERE USERNAME = ? AND QUERYTYPE = ?"
        + (display ? " AND DISPLAY = TRUE" : "") + " ORDER BY QUERYNAME", null, user, queryType);
    return bl.toTable();
  }
}
