package com.wm.monitor.db;

import java.sql.SQLException;
import java.util.Locale;

/**
 * Reads the audit records of process instances and their steps for the step tree of an instance.
 */
public class ProcessAccess
{
  /**
   * The instances that the instance started as subprocesses: INSTANCEID.
   */
  public BasicList getSubprocInstanceId(String parentInstanceId, Locale locale) throws SQLException
  {
    return DbUtil.query("SELECT DISTINCT INSTANCEID FROM PRA_PROCESS_RECENT WHERE PARENTINSTANCEID = ? ORDER BY INSTANCEID",
        locale, parentInstanceId);
  }

  /**
   * The subprocess instances that the instance's steps started, with the step, step iteration, loop iteration and
   * instance iteration that started each.
   */
  public BasicList getSubprocessInstanceInfo(String instanceId) throws SQLException
  {
    return DbUtil.query("SELECT DISTINCT r.PROCESSKEY, d.PROCESSLABEL, r.INSTANCEID, r.DEPLOYMENTVERSION, "
        + "r.PARENTSTEPID STEPID, CAST(r.PARENTSTEPITERATION AS INTEGER) STEPITERATION, "
        + "COALESCE(r.PARENTLOOPITERATION, '0') PARENTLOOPITERATION, r.PARENTINSTANCEITERATION "
        + "FROM PRA_PROCESS_RECENT r LEFT JOIN WMPROCESSDEFINITION d "
        + "ON d.PROCESSKEY = r.PROCESSKEY AND d.DEPLOYMENTVERSION = r.DEPLOYMENTVERSION "
        + "WHERE r.PARENTINSTANCEID = ? ORDER BY r.INSTANCEID", null, instanceId);
  }

  /**
   * The first time of each step iteration of the instance.
   */
  public BasicList getWSStepsFirstTime(String instanceId, Locale locale) throws SQLException
  {
    return DbUtil.query("SELECT INSTANCEID, STEPID, STEPITERATION, INSTANCEITERATION, "
        + "MIN(AUDITTIMESTAMP) AUDITTIMESTAMP, MIN(AUDITTIMESTAMP) AUDITTIMESTRING FROM PRA_PROCESS_STEP "
        + "WHERE INSTANCEID = ? GROUP BY INSTANCEID, STEPID, STEPITERATION, INSTANCEITERATION", locale, instanceId);
  }

  /**
   * The first time of each loop iteration above 0 of the instance's steps.
   */
  public BasicList getWSStepLoopsFirstTime(String instanceId, Locale locale) throws SQLException
  {
    return DbUtil.query("SELECT INSTANCEID, STEPID, STEPITERATION, INSTANCEITERATION, LOOPITERATION, "
        + "MIN(AUDITTIMESTAMP) AUDITTIMESTAMP, MIN(AUDITTIMESTAMP) AUDITTIMESTRING FROM PRA_PROCESS_STEP "
        + "WHERE INSTANCEID = ? AND LOOPITERATION <> '0' "
        + "GROUP BY INSTANCEID, STEPID, STEPITERATION, INSTANCEITERATION, LOOPITERATION", locale, instanceId);
  }

  /**
   * The last time of each loop iteration of the instance's steps, 0 being the step's own.
   */
  public BasicList getWSInstanceLoopDetails(String instanceId, Locale locale) throws SQLException
  {
    return DbUtil.query("SELECT INSTANCEID, STEPID, STEPITERATION, INSTANCEITERATION, LOOPITERATION, "
        + "MAX(AUDITTIMESTAMP) LASTTIME, MAX(AUDITTIMESTAMP) LASTTIMESTRING FROM PRA_PROCESS_STEP WHERE INSTANCEID = ? "
        + "GROUP BY INSTANCEID, STEPID, STEPITERATION, INSTANCEITERATION, LOOPITERATION "
        + "ORDER BY STEPID, STEPITERATION, CAST(LOOPITERATION AS INTEGER)", locale, instanceId);
  }

  /**
   * One row for each status that a step iteration of the instance reached, with the last time it reached it; all
   * rows of one step iteration carry its first time. A step iteration's rows come in time order, a completed row
   * first, so that Instance.filterSteps leaves its latest status. The step's name and type come from the
   * instance's own deployment, so the steps of a subprocess instance are named too.
   */
  public BasicList getWSInstanceSteps(String instanceId, String modelId, int deployVersion, Locale locale) throws SQLException
  {
    BasicList bl = DbUtil.query("SELECT s.INSTANCEID, s.INSTANCEITERATION, s.STEPID, s.STEPITERATION, d.STEPLABEL, d.TYPE, "
        + "f.FIRSTTIME, f.FIRSTTIME FIRSTTIMESTRING, MAX(s.AUDITTIMESTAMP) LASTTIME, MAX(s.AUDITTIMESTAMP) LASTTIMESTRING, "
        + "s.STATUS, CAST(NULL AS VARCHAR) STATUSDECODE, "
        + "CASE WHEN EXISTS (SELECT 1 FROM PRA_STEP_PIPELINE p WHERE p.INSTANCEID = s.INSTANCEID "
        + "AND p.INSTANCEITERATION = s.INSTANCEITERATION AND p.STEPID = s.STEPID AND p.STEPITERATION = s.STEPITERATION) "
        + "THEN 1 ELSE 0 END PIPELINEFLAG, CAST(NULL AS VARCHAR) INLINESTEPID, r.PARENTINSTANCEID, "
        + "r.PARENTINSTANCEITERATION, r.PARENTSTEPID, r.PARENTSTEPITERATION, r.PARENTLOOPITERATION "
        + "FROM PRA_PROCESS_STEP s "
        + "JOIN (SELECT INSTANCEID, INSTANCEITERATION, STEPID, STEPITERATION, MIN(AUDITTIMESTAMP) FIRSTTIME "
        + "FROM PRA_PROCESS_STEP GROUP BY INSTANCEID, INSTANCEITERATION, STEPID, STEPITERATION) f "
        + "ON f.INSTANCEID = s.INSTANCEID AND f.INSTANCEITERATION = s.INSTANCEITERATION AND f.STEPID = s.STEPID "
        + "AND f.STEPITERATION = s.STEPITERATION "
        + "JOIN PRA_PROCESS_RECENT r ON r.INSTANCEID = s.INSTANCEID AND r.INSTANCEITERATION = s.INSTANCEITERATION "
        + "LEFT JOIN WMSTEPDEFINITION d ON d.PROCESSKEY = r.PROCESSKEY AND d.DEPLOYMENTVERSION = r.DEPLOYMENTVERSION "
        + "AND d.STEPID = s.STEPID "
        + "WHERE s.INSTANCEID = ? AND s.LOOPITERATION = '0' "
        + "GROUP BY s.INSTANCEID, s.INSTANCEITERATION, s.STEPID, s.STEPITERATION, d.STEPLABEL, d.TYPE, f.FIRSTTIME, "
        + "s.STATUS, r.PARENTINSTANCEID, r.PARENTINSTANCEITERATION, r.PARENTSTEPID, r.PARENTSTEPITERATION, "
        + "r.PARENTLOOPITERATION "
        + "ORDER BY s.INSTANCEITERATION, f.FIRSTTIME, s.STEPID, s.STEPITERATION, CASE WHEN s.STATUS = 2 THEN 0 ELSE 1 END, "
        + "LASTTIME", locale, instanceId);
    int status = bl.getIndex("STATUS");
    int decode = bl.getIndex("STATUSDECODE");
    while (bl.next())
      bl.getRow()[decode] = DbUtil.getStatusDecode((Integer) bl.getRow()[status]);
    bl.beforeFirst();
    return bl;
  }
}
