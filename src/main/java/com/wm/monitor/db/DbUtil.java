package com.wm.monitor.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Locale;

/**
 * Helpers for the audit database: queries and updates with their values as parameters, and status names.
 */
public class DbUtil
{
  public static final String POOL = "ProcessAudit";

  /**
   * The rows that the select gives, times in ...TIMESTRING fields formatted for the locale (default when null).
   */
  public static BasicList query(String sql, Locale locale, Object... params) throws SQLException
  {
    try (Connection c = new ISDataSource(POOL).getConnection(); PreparedStatement ps = prepare(c, sql, params))
    {
      return new BasicList(ps.executeQuery(), locale);
    }
  }

  /**
   * Runs an insert, update or delete; the number of rows it changed.
   */
  public static int update(String sql, Object... params) throws SQLException
  {
    try (Connection c = new ISDataSource(POOL).getConnection())
    {
      return update(c, sql, params);
    }
  }

  /**
   * Runs an insert, update or delete on the connection, in its transaction; the number of rows it changed.
   */
  public static int update(Connection c, String sql, Object... params) throws SQLException
  {
    try (PreparedStatement ps = prepare(c, sql, params))
    {
      return ps.executeUpdate();
    }
  }

  private static PreparedStatement prepare(Connection c, String sql, Object[] params) throws SQLException
  {
    PreparedStatement ps = c.prepareStatement(sql);
    for (int i = 0; i < params.length; i++)
      ps.setObject(i + 1, params[i]);
    return ps;
  }

  /**
   * The name of a status code of the audit records; the code itself when it has none.
   */
  public static String getStatusDecode(int status)
  {
    switch (status)
    {
      case 1: return "Started";
      case 2: return "Completed";
      case 4: return "Failed";
      case 8: return "Suspended";
      case 16: return "Resumed";
      case 32: return "Resubmitted";
      case 1024: return "Completed with errors";
      case 4096: return "Waiting";
      case 32768: return "Cancelled";
      default: return String.valueOf(status);
    }
  }
}
