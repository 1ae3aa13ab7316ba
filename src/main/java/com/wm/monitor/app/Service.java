package com.wm.monitor.app;

import com.wm.app.b2b.server.InvokeState;
import com.wm.monitor.db.BasicList;
import com.wm.monitor.db.DbUtil;

import java.sql.SQLException;

/**
 * Runs the selects of queries that a user saved or edited as SQL.
 */
public class Service
{
  public static BasicList getList(String sql) throws SQLException
  {
    return DbUtil.query(sql, InvokeState.getCurrentSession().getLocale());
  }
}
