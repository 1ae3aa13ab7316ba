package com.wm.monitor.app;

import com.wm.monitor.db.BasicList;
import com.wm.monitor.db.DbUtil;

import java.sql.SQLException;

/**
 * The process model as deployed.
 */
public class Model
{
  private static final String PROCESS_XML = "SELECT PROCESSXML FROM WMPROCESSXML WHERE PROCESSKEY = ? AND DEPLOYMENTVERSION = ?";

  /**
   * The XML of the model's deployment; null when none is stored.
   */
  public static String getProcessXML(String modelId, int deployVersion) throws SQLException
  {
    BasicList bl = DbUtil.query(PROCESS_XML, null, modelId, deployVersion);
    return bl.next() ? (String) bl.getRow()[bl.getIndex("PROCESSXML")] : null;
  }
}
