/*
 * Reads one deployment of a process model, picked by model id and deployment version, from the
 * step and transition definition tables. Each public method runs one fixed parameterized query
 * through DbUtil.query with no locale and hands back its rows as a Table.
 */
package com.wm.monitor.app;

import com.wm.monitor.db.DbUtil;
import com.wm.util.Table;

import java.sql.SQLException;

/**
 * The step definitions, transitions and step names of one deployment of a process model. Each is a Table of the
 * query's fields, or null when the deployment has none.
 */
public class ModelSteps
{
  private static final String STEPS = "SELECT STEPID, STEPLABEL, DESCRIPTION, TYPE, COMPONENT, SUBPROCESSKEY, "
      + "MODELVERSION FROM WMSTEPDEFINITION WHERE PROCESSKEY = ? AND DEPLOYMENTVERSION = ? ORDER BY STEPID";

  /**
   * Both step joins are LEFT joins, so a transition whose source or target step has no definition
   * in the same deployment is still listed, with that label column null.
   */
  private static final String TRANSITIONS = "SELECT t1.TRANSITIONID, t1.SOURCESTEPID, t2.STEPLABEL SOURCESTEPLABEL, "
      + "t1.TARGETSTEPID, t3.STEPLABEL TARGETSTEPLABEL FROM WMTRANSITIONDEFINITION t1 "
      + "LEFT JOIN WMSTEPDEFINITION t2 ON t2.PROCESSKEY = t1.PROCESSKEY AND "
      + "t2.DEPLOYMENTVERSION = t1.DEPLOYMENTVERSION AND t2.STEPID = t1.SOURCESTEPID "
      + "LEFT JOIN WMSTEPDEFINITION t3 ON t3.PROCESSKEY = t1.PROCESSKEY AND "
      + "t3.DEPLOYMENTVERSION = t1.DEPLOYMENTVERSION AND t3.STEPID = t1.TARGETSTEPID "
      + "WHERE t1.PROCESSKEY = ? AND t1.DEPLOYMENTVERSION = ? ORDER BY t1.TRANSITIONID";

  /**
   * Uses the same filter and order as STEPS but selects only the id and label, for mapping step
   * ids to names.
   */
  private static final String STEP_NAMES = "SELECT STEPID, STEPLABEL FROM WMSTEPDEFINITION "
      + "WHERE PROCESSKEY = ? AND DEPLOYMENTVERSION = ? ORDER BY STEPID";

  public static Table getModelSteps(String modelId, int deployVersion) throws SQLException
  {
    // The two arguments bind in order to PROCESSKEY and DEPLOYMENTVERSION.
    return DbUtil.query(STEPS, null, modelId, deployVersion).toTable();
  }

  public static Table getModelTransitions(String modelId, int deployVersion) throws SQLException
  {
    return DbUtil.query(TRANSITIONS, null, modelId, deployVersion).toTable();
  }

  public static Table getStepIDNames(String modelId, int deployVersion) throws SQLException
  {
    return DbUtil.query(STEP_NAMES, null, modelId, deployVersion).toTable();
  }

}
