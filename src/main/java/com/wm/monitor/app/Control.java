package com.wm.monitor.app;

import com.wm.app.b2b.server.InvokeState;
import com.wm.monitor.db.BasicList;
import com.wm.monitor.db.DbUtil;

import java.sql.SQLException;

/**
 * The control actions taken on the audited items (PRA_CONTROL_ACTION).
 */
public class Control
{
  public static BasicList getDocumentActions(String documentID) throws SQLException
  {
    return DbUtil.query("SELECT DOCUMENTID, ACTION, USERNAME, DETAIL, AUDITTIMESTAMP, AUDITTIMESTAMP AUDITTIMESTRING"
        + " FROM PRA_CONTROL_ACTION WHERE DOCUMENTID = ? ORDER BY AUDITTIMESTAMP",
        InvokeState.getCurrentSession().getLocale(), documentID);
  }

  /**
   * Records an action that the current user takes now on the item whose id the column (ACTIVATIONID, DOCUMENTID or
   * CONTEXTID) holds.
   */
  static void addAction(String idColumn, String id, String action, String detail) throws SQLException
  {
    DbUtil.update("INSERT INTO PRA_CONTROL_ACTION (" + idColumn + ", ACTION, USERNAME, AUDITTIMESTAMP, DETAIL)"
        + " VALUES (?, ?, ?, ?, ?)", id, action, com.wm.app.b2b.server.Service.getUser().getName(),
        System.currentTimeMillis(), detail);
  }
}
