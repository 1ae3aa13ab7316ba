/*
 * Gives JDBC connections to the database that one pool's settings name, by wrapping an H2
 * JdbcDataSource and passing each DataSource call on to it. The constructor reads the URL, user
 * and password once, and each getConnection asks the wrapped source for a connection with them.
 * DbUtil builds a new instance for each query or update, so the settings are read again on every
 * call.
 */
package com.wm.monitor.db;

import com.wm.monitor.common.util.MonitorUtil;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;

/**
 * The connections of a database pool of the package; the settings wm.monitor.pool.NAME.url, .user and .password
 * name its database.
 */
public class ISDataSource implements DataSource
{
  private final JdbcDataSource pool = new JdbcDataSource();

  public ISDataSource(String poolName)
  {
    // For poolName ProcessAudit the keys read are wm.monitor.pool.ProcessAudit.url,
    // wm.monitor.pool.ProcessAudit.user and wm.monitor.pool.ProcessAudit.password.
    String prefix = "wm.monitor.pool." + poolName;
    pool.setURL(MonitorUtil.getMonitorProperty(prefix + ".url"));
    pool.setUser(MonitorUtil.getMonitorProperty(prefix + ".user"));
    pool.setPassword(MonitorUtil.getMonitorProperty(prefix + ".password"));
  }

  public Connection getConnection() throws SQLException
  {
    // The caller owns the connection and must close it; DbUtil does so with try-with-resources.
    return pool.getConnection();
  }

  public Connection getConnection(String user, String password) throws SQLException
  {
    return pool.getConnection(user, password);
  }

  public PrintWriter getLogWriter()
  {
    return pool.getLogWriter();
  }

  public void setLogWriter(PrintWriter out)
  {
    pool.setLogWriter(out);
  }

  public void setLoginTimeout(int seconds)
  {
    pool.setLoginTimeout(seconds);
  }

  public int getLoginTimeout()
  {
    return pool.getLoginTimeout();
  }

  public Logger getParentLogger()
  {
    return pool.getParentLogger();
  }

  public <T> T unwrap(Class<T> type) throws SQLException
  {
    return pool.unwrap(type);
  }

  public boolean isWrapperFor(Class<?> type) throws SQLException
  {
    return pool.isWrapperFor(type);
  }
}
