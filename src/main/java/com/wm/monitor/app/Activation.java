/*
 * Reads activations' audit records from PRA_ACTIVATION, and the errors, activity logs and custom
 * data they logged, with every query run through query. List methods build their filters in a
 * ListCriteria, and listSQL turns it into one statement. getList and getWsList bind the values as
 * parameters, while generateListSQL writes the same statement with literals. SELECT followed by
 * LAST keeps one row per activation: its newest record.
 */
package com.wm.monitor.app;

import com.wm.app.b2b.server.InvokeState;
import com.wm.monitor.db.BasicList;
import com.wm.monitor.db.DbUtil;
import com.wm.util.Table;

import java.sql.SQLException;

/**
 * Activations: their audit records (PRA_ACTIVATION, one row per audit point) and the errors, activity logs and
 * custom data that they log. A list gives one row per activation: its last audit record.
 */
public class Activation
{
  /**
   * The table alias A is what LAST correlates against, so LAST may only follow this SELECT, and
   * any condition added after LAST must start with AND.
   */
  private static final String SELECT = "SELECT ACTIVATIONID, AUDITID, AUDITTIMESTAMP, AUDITTIMESTAMP AUDITTIMESTRING,"
      + " AUDITTYPE, INTEGRATIONNAME, COMPONENTNAME, STATUS FROM PRA_ACTIVATION A ";
  /**
   * A row survives only when no record of the same activation is newer; on equal timestamps the
   * larger AUDITID wins. For example, with (time 5, audit 1) and (time 5, audit 2), only audit 2
   * is kept.
   */
  private static final String LAST = "WHERE NOT EXISTS (SELECT 1 FROM PRA_ACTIVATION L"
      + " WHERE L.ACTIVATIONID = A.ACTIVATIONID AND (L.AUDITTIMESTAMP > A.AUDITTIMESTAMP"
      + " OR L.AUDITTIMESTAMP = A.AUDITTIMESTAMP AND L.AUDITID > A.AUDITID))";

  public static BasicList getList(String activationID, boolean activationIDExact, int[] auditTypeSet,
      String integrationName, boolean integrationNameExact, String componentName, boolean componentNameExact,
      String range, Long from, Long to, int maxRows, boolean isAnd) throws SQLException
  {
    // With false, the values are collected as bind parameters. Java evaluates arguments left to
    // right, so listSQL fills the criteria before criteria.params() reads them.
    ListCriteria criteria = new ListCriteria(false);
    return query(listSQL(criteria, activationID, activationIDExact, auditTypeSet, integrationName,
        integrationNameExact, componentName, componentNameExact, range, from, to, true, maxRows, isAnd),
        criteria.params());
  }

  /**
   * The SQL that getList runs, its values written as literals.
   */
  public static String generateListSQL(String activationID, boolean activationIDExact, int[] auditTypeSet,
      String integrationName, boolean integrationNameExact, String componentName, boolean componentNameExact,
      String range, Long from, Long to, int maxRows, boolean isAnd)
  {
    // The literals are written into the text, so no parameter list is read here.
    return listSQL(new ListCriteria(true), activationID, activationIDExact, auditTypeSet, integrationName,
        integrationNameExact, componentName, componentNameExact, range, from, to, true, maxRows, isAnd);
  }

  /**
   * The names match as a part, and the keyword a part of the id, integration or component name; with filterOnLast
   * the criteria apply to each activation's last audit record, else to any of its records.
   */
  public static BasicList getWsList(String keyword, String activationID, int[] auditTypeSet, String integrationName,
      String componentName, String range, Long from, Long to, boolean filterOnLast, int maxRows, boolean isAnd)
      throws SQLException
  {
    ListCriteria criteria = new ListCriteria(false);
    // The keyword is registered on the same criteria, so it joins the WHERE clause that listSQL
    // builds, under the same isAnd joining.
    criteria.keyword(keyword, "ACTIVATIONID", "INTEGRATIONNAME", "COMPONENTNAME");
    return query(listSQL(criteria, activationID, false, auditTypeSet, integrationName, false, componentName, false,
        range, from, to, filterOnLast, maxRows, isAnd), criteria.params());
  }

  private static String listSQL(ListCriteria criteria, String activationID, boolean activationIDExact,
      int[] auditTypeSet, String integrationName, boolean integrationNameExact, String componentName,
      boolean componentNameExact, String range, Long from, Long to, boolean filterOnLast, int maxRows, boolean isAnd)
  {
    criteria.name("ACTIVATIONID", activationID, activationIDExact);
    criteria.codes("AUDITTYPE", auditTypeSet);
    criteria.name("INTEGRATIONNAME", integrationName, integrationNameExact);
    criteria.name("COMPONENTNAME", componentName, componentNameExact);
    // An empty string comes back when no filter was given; only the LAST condition then applies.
    String where = criteria.where(isAnd, "AUDITTIMESTAMP", range, from, to);
    // Without filterOnLast, the filters run in a subquery over every record. An activation whose
    // first record is a failure but whose last is a success still matches a failure filter, and
    // its last record is still the row returned.
    if (where.length() > 0)
      where = filterOnLast ? " AND " + where
          : " AND ACTIVATIONID IN (SELECT ACTIVATIONID FROM PRA_ACTIVATION WHERE " + where + ")";
    // The row limit follows the ORDER BY, so the newest activations are the ones kept.
    return SELECT + LAST + where + " ORDER BY AUDITTIMESTAMP DESC" + criteria.limit(maxRows);
  }

  /**
   * Runs a select that the user wrote or edited.
   */
  public static BasicList getList(String sql) throws SQLException
  {
    return Service.getList(sql);
  }

  /**
   * The activation's last audit record; null when there is none.
   */
  public static Table getDetails(String activationID) throws SQLException
  {
    return query(SELECT + LAST + " AND ACTIVATIONID = ?", activationID).toTable();
  }

  public static Table getWsDetails(String activationID) throws SQLException
  {
    return getDetails(activationID);
  }

  /**
   * The audit record of that audit id (and time, when given); null when there is none.
   */
  public static Table getDetailsByAuditID(String auditID, Long auditTimestamp) throws SQLException
  {
    // Without a timestamp, the match is by audit id alone.
    if (auditTimestamp == null)
      return query(SELECT + "WHERE AUDITID = ?", auditID).toTable();
    return query(SELECT + "WHERE AUDITID = ? AND AUDITTIMESTAMP = ?", auditID, auditTimestamp).toTable();
  }

  public static BasicList getHistory(String activationID) throws SQLException
  {
    // Every record of the activation, oldest first, not only its last.
    return query(SELECT + "WHERE ACTIVATIONID = ? ORDER BY AUDITTIMESTAMP", activationID);
  }

  public static BasicList getWsHistory(String activationID) throws SQLException
  {
    return getHistory(activationID);
  }

  public static BasicList getErrors(String activationID) throws SQLException
  {
    return query("SELECT AUDITTIMESTAMP, AUDITTIMESTAMP AUDITTIMESTRING, SERVICENAME, ERRORMESSAGE, ERRORDETAIL"
        + " FROM PRA_ERROR WHERE ACTIVATIONID = ? ORDER BY AUDITTIMESTAMP", activationID);
  }

  public static BasicList getActivityLogs(String activationID) throws SQLException
  {
    return query("SELECT AUDITTIMESTAMP, AUDITTIMESTAMP AUDITTIMESTRING, ENTRYTYPE, BRIEFMESSAGE, FULLMESSAGE"
        + " FROM PRA_ACTIVITY_LOG WHERE ACTIVATIONID = ? ORDER BY AUDITTIMESTAMP", activationID);
  }

  public static BasicList getCustomData(String activationID) throws SQLException
  {
    return query("SELECT AUDITTIMESTAMP, AUDITTIMESTAMP AUDITTIMESTRING, DOCUMENTNAME, FIELDNAME, FIELDVALUE"
        + " FROM PRA_BUSINESS_DATA WHERE ACTIVATIONID = ? ORDER BY AUDITTIMESTAMP, DOCUMENTNAME, FIELDNAME",
        activationID);
  }

  public static BasicList getWsCustomData(String activationID) throws SQLException
  {
    return getCustomData(activationID);
  }

  public static boolean exists(String activationID) throws SQLException
  {
    // The lookup stops at the first match, so a row count above zero means the id exists.
    return query("SELECT ACTIVATIONID FROM PRA_ACTIVATION WHERE ACTIVATIONID = ? FETCH FIRST 1 ROWS ONLY",
        activationID).getRowCount() > 0;
  }

  private static BasicList query(String sql, Object... params) throws SQLException
  {
    // Each query in the class formats its results with the current session's locale.
    return DbUtil.query(sql, InvokeState.getCurrentSession().getLocale(), params);
  }
}
