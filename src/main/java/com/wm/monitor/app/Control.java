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
}
