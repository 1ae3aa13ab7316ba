package com.wm.monitor.app;

import com.wm.app.b2b.server.InvokeState;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.common.util.MonitorException;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.monitor.common.util.PkgUtil;
import com.wm.monitor.db.BasicList;
import com.wm.monitor.db.DbUtil;
import com.wm.monitor.db.ISDataSource;
import com.wm.util.Table;
import com.wm.util.Values;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Archiving and deleting audit records. Each kind of record is taken by its key: process instances (INSTANCEID),
 * services (CONTEXTID), activations (ACTIVATIONID), documents (DOCUMENTID) and server audit records (AUDITID).
 * Those whose last audit record is older than the date given (or than the days given back from now) are selected;
 * their rows in every table that holds them are copied to the table's archive (the table's name and _ARCHIVE, of
 * the same columns) and deleted, or only deleted, batchSize at a time, each batch in one transaction.
 */
public class Archive
{
  private static final long DAY = 86400000L;
  private static final String[] PROCESS_TABLES = { "PRA_PROCESS_RECENT", "PRA_PROCESS_STEP", "PRA_STEP_PIPELINE",
      "PRA_PROCESS_TRANSITION", "PRA_ACTIVITY_LOG", "PRA_BUSINESS_DATA", "PRA_ERROR", "PRA_CONTROL_ACTION" };
  private static final String[] ACTIVATION_TABLES = { "PRA_ACTIVATION", "PRA_ACTIVITY_LOG", "PRA_BUSINESS_DATA",
      "PRA_ERROR", "PRA_CONTROL_ACTION" };

  /**
   * Status All takes every instance, Success the completed and Failure the failed ones; modelIds, when given, the
   * models whose instances are taken.
   */
  public static String processArchive(String toDate, String days, String action, String status, String batchSize,
      String[] modelIds, Locale locale) throws Exception
  {
    List<Object> params = new ArrayList<Object>();
    String where = selection(toDate, days, status, params);
    if (modelIds != null && modelIds.length > 0)
    {
      where += " AND R.PROCESSKEY IN (" + marks(modelIds.length) + ")";
      params.addAll(Arrays.asList(modelIds));
    }
    return run("INSTANCEID", where, params, PROCESS_TABLES, action, batchSize, 302, locale);
  }

  public static String serviceArchive(String toDate, String days, String action, String status, String batchSize,
      Locale locale) throws Exception
  {
    List<Object> params = new ArrayList<Object>();
    String where = selection(toDate, days, status, params);
    return run("CONTEXTID", where, params, new String[] { "PRA_SERVICE", "PRA_CONTROL_ACTION" }, action, batchSize,
        304, locale);
  }

  public static String activationArchive(String toDate, String days, String action, String status,
      String batchSize, Locale locale) throws Exception
  {
    List<Object> params = new ArrayList<Object>();
    String where = selection(toDate, days, status, params);
    return run("ACTIVATIONID", where, params, ACTIVATION_TABLES, action, batchSize, 306, locale);
  }

  public static String documentArchive(String toDate, String days, String action, String batchSize, Locale locale)
      throws Exception
  {
    List<Object> params = new ArrayList<Object>();
    String where = selection(toDate, days, null, params);
    return run("DOCUMENTID", where, params, new String[] { "PRA_DOCUMENT", "PRA_CONTROL_ACTION" }, action,
        batchSize, 308, locale);
  }

  public static String serverArchive(String toDate, String days, String action, String batchSize, Locale locale)
      throws Exception
  {
    List<Object> params = new ArrayList<Object>();
    String where = selection(toDate, days, null, params);
    return run("AUDITID", where, params, new String[] { "PRA_SERVER" }, action, batchSize, 310, locale);
  }

  /**
   * One row: the saved archive settings, and how many process instances, services, activations, documents and
   * server audit records the archive holds.
   */
  public static Table getArchiveInfo() throws SQLException
  {
    Values info = new Values();
    BasicList settings = DbUtil.query("SELECT NAME, SETTINGVALUE FROM PRA_ARCHIVE_SETTING ORDER BY NAME", null);
    while (settings.next())
      info.put((String) settings.getRow()[0], settings.getRow()[1]);
    BasicList counts = DbUtil.query("SELECT (SELECT COUNT(DISTINCT INSTANCEID) FROM PRA_PROCESS_RECENT_ARCHIVE)"
        + " PROCESSINSTANCES, (SELECT COUNT(DISTINCT CONTEXTID) FROM PRA_SERVICE_ARCHIVE) SERVICES,"
        + " (SELECT COUNT(DISTINCT ACTIVATIONID) FROM PRA_ACTIVATION_ARCHIVE) ACTIVATIONS,"
        + " (SELECT COUNT(DISTINCT DOCUMENTID) FROM PRA_DOCUMENT_ARCHIVE) DOCUMENTS,"
        + " (SELECT COUNT(*) FROM PRA_SERVER_ARCHIVE) SERVERRECORDS", null);
    counts.next();
    for (int i = 0; i < counts.getFields().length; i++)
      info.put(counts.getFields()[i], counts.getRow()[i]);
    Table table = new Table(info.keySet().toArray(new String[0]));
    table.addRow(info);
    return table;
  }

  /**
   * Saves every m__ parameter of the pipeline as an archive setting.
   */
  public static String updateOperationMgmtParameters(IData pipeline) throws SQLException
  {
    IDataCursor cursor = pipeline.getCursor();
    while (cursor.next())
      if (cursor.getKey().startsWith("m__"))
        DbUtil.update("MERGE INTO PRA_ARCHIVE_SETTING KEY (NAME) VALUES (?, ?)", cursor.getKey(),
            cursor.getValue() == null ? null : cursor.getValue().toString());
    cursor.destroy();
    String locale = ValuesEmulator.getString(pipeline, "locale");
    return PkgUtil.msg(312, locale != null && !locale.equals("") ? new Locale(locale)
        : InvokeState.getCurrentSession().getLocale());
  }

  /**
   * The time bound, and the status of the last audit record: 2 (completed) for Success, 4 (failed) for Failure.
   */
  private static String selection(String toDate, String days, String status, List<Object> params) throws Exception
  {
    if (toDate != null && !toDate.equals(""))
      params.add(MonitorUtil.parseDate(toDate));
    else if (days != null && !days.equals(""))
      params.add(System.currentTimeMillis() - Long.parseLong(days.trim()) * DAY);
    else
      throw new MonitorException("Missing required parameter: todate or days");
    String where = " AND R.AUDITTIMESTAMP < ?";
    if ("Success".equalsIgnoreCase(status))
      where += " AND R.STATUS = 2";
    else if ("Failure".equalsIgnoreCase(status))
      where += " AND R.STATUS = 4";
    return where;
  }

  /**
   * Selects the keys from the first table by their last audit record, then archives or deletes their rows in
   * every table; answers the message (its number for archive, the next for delete) with how many were taken.
   */
  private static String run(String key, String where, List<Object> params, String[] tables, String action,
      String batchSize, int message, Locale locale) throws Exception
  {
    boolean archive = "archive".equals(action);
    if (!archive && !"delete".equals(action))
      throw new MonitorException("archiveAction is archive or delete: " + action);
    BasicList selected = DbUtil.query("SELECT DISTINCT R." + key + " FROM " + tables[0] + " R WHERE NOT EXISTS"
        + " (SELECT 1 FROM " + tables[0] + " L WHERE L." + key + " = R." + key
        + " AND L.AUDITTIMESTAMP > R.AUDITTIMESTAMP)" + where, locale, params.toArray());
    List<Object> keys = new ArrayList<Object>();
    while (selected.next())
      keys.add(selected.getRow()[0]);
    int size = Math.max(1, batchSize == null || batchSize.equals("") ? keys.size() : Integer.parseInt(batchSize.trim()));
    for (int from = 0; from < keys.size(); from += size)
    {
      Object[] batch = keys.subList(from, Math.min(from + size, keys.size())).toArray();
      String in = " WHERE " + key + " IN (" + marks(batch.length) + ")";
      try (Connection c = new ISDataSource(DbUtil.POOL).getConnection())
      {
        c.setAutoCommit(false);
        for (String table : tables)
        {
          if (archive)
            DbUtil.update(c, "INSERT INTO " + table + "_ARCHIVE SELECT * FROM " + table + in, batch);
          DbUtil.update(c, "DELETE FROM " + table + in, batch);
        }
        c.commit();
      }
    }
    return PkgUtil.msg(archive ? message : message + 1, String.valueOf(keys.size()), locale);
  }

  private static String marks(int count)
  {
    return String.join(", ", Collections.nCopies(count, "?"));
  }
}
