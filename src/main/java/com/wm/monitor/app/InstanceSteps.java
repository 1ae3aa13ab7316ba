package com.wm.monitor.app;

import com.wm.app.b2b.server.Session;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.common.util.MonitorException;
import com.wm.monitor.common.util.PkgUtil;
import com.wm.monitor.db.BasicList;
import com.wm.util.Table;

import java.util.Locale;

/**
 * The audit records of one step iteration of a process instance, and the history of a step. The lists have the
 * fields of those of Instance.
 */
public class InstanceSteps
{
  private static final String STEP_ITERATION = " AND INSTANCEITERATION = ? AND STEPID = ? AND STEPITERATION = ?" + Instance.BY_TIME;

  /**
   * Time of the first audit record of the step iteration of the record s.
   */
  private static final String FIRST_TIME = "(SELECT MIN(f.AUDITTIMESTAMP) FROM PRA_PROCESS_STEP f WHERE f.INSTANCEID = s.INSTANCEID"
      + " AND f.INSTANCEITERATION = s.INSTANCEITERATION AND f.STEPID = s.STEPID AND f.STEPITERATION = s.STEPITERATION)";

  /**
   * The keys of the step details, in the order of the fields that getStepDetails selects.
   */
  private static final String[] DETAILS = { "stepName", "type", "instanceId", "instanceIteration", "stepId", "stepIteration",
      "status", "startTime", "startTimeString", "endTime", "endTimeString", "pipelineFlag" };

  public static final Table getStepActivityLogs(String instanceId, int instanceIteration, String stepId, int stepIteration)
      throws MonitorException
  {
    return stepList(Instance.ACTIVITY_LOGS, null, instanceId, instanceIteration, stepId, stepIteration);
  }

  public static final Table getStepCustomData(String instanceId, int instanceIteration, String stepId, int stepIteration)
      throws MonitorException
  {
    return stepList(Instance.CUSTOM_DATA, null, instanceId, instanceIteration, stepId, stepIteration);
  }

  public static final Table getStepControl(String instanceId, int instanceIteration, String stepId, int stepIteration,
      Locale locale) throws MonitorException
  {
    return stepList(Instance.CONTROL, locale, instanceId, instanceIteration, stepId, stepIteration);
  }

  public static final Table getStepErrors(String instanceId, int instanceIteration, String stepId, int stepIteration)
      throws MonitorException
  {
    return stepList(Instance.ERRORS, null, instanceId, instanceIteration, stepId, stepIteration);
  }

  private static Table stepList(String sql, Locale locale, String instanceId, int instanceIteration, String stepId,
      int stepIteration) throws MonitorException
  {
    return Instance.toTable(Instance.query(instanceId, sql + STEP_ITERATION, locale, instanceId, instanceIteration,
        stepId, stepIteration), null);
  }

  /**
   * The step iteration as it was in one status: its name and type, the time of its first audit record
   * (startTime) and of the latest one of that status (endTime), and pipelineFlag 1 when it logged its pipeline,
   * else 0. resubmitted and session are not read.
   */
  public static final IData getStepDetails(String instanceId, int instanceIteration, String stepId, int stepIteration,
      int status, Locale locale, boolean resubmitted, Session session) throws MonitorException
  {
    BasicList bl = Instance.query(instanceId, "SELECT d.STEPLABEL, d.TYPE, s.INSTANCEID, s.INSTANCEITERATION, s.STEPID, "
        + "s.STEPITERATION, s.STATUS, " + FIRST_TIME + " STARTTIME, " + FIRST_TIME + " STARTTIMESTRING, s.AUDITTIMESTAMP, "
        + "s.AUDITTIMESTAMP AUDITTIMESTRING, CASE WHEN EXISTS (SELECT 1 FROM PRA_STEP_PIPELINE p WHERE p.INSTANCEID = s.INSTANCEID"
        + " AND p.INSTANCEITERATION = s.INSTANCEITERATION AND p.STEPID = s.STEPID AND p.STEPITERATION = s.STEPITERATION)"
        + " THEN 1 ELSE 0 END PIPELINEFLAG FROM PRA_PROCESS_STEP s LEFT JOIN PRA_PROCESS_RECENT r ON r.INSTANCEID = s.INSTANCEID"
        + " AND r.INSTANCEITERATION = s.INSTANCEITERATION LEFT JOIN WMSTEPDEFINITION d ON d.PROCESSKEY = r.PROCESSKEY"
        + " AND d.DEPLOYMENTVERSION = r.DEPLOYMENTVERSION AND d.STEPID = s.STEPID WHERE s.INSTANCEID = ?"
        + " AND s.INSTANCEITERATION = ? AND s.STEPID = ? AND s.STEPITERATION = ? AND s.STATUS = ? ORDER BY s.AUDITTIMESTAMP DESC",
        locale, instanceId, instanceIteration, stepId, stepIteration, status);
    if (!bl.next())
      throw new MonitorException(PkgUtil.msg(6, new String[] { stepId, String.valueOf(stepIteration), instanceId, String.valueOf(status) }));
    IData details = IDataFactory.create();
    for (int i = 0; i < DETAILS.length; i++)
      ValuesEmulator.put(details, DETAILS[i], bl.getRow()[i]);
    return details;
  }

  /**
   * Every audit record of the step in the instance, all iterations, oldest first.
   */
  public static final Table getStepHistory(String instanceId, String stepId, Locale locale) throws MonitorException
  {
    return Instance.toTable(Instance.query(instanceId, "SELECT INSTANCEID, INSTANCEITERATION, STEPID, STEPITERATION, LOOPITERATION,"
        + " STATUS, AUDITTIMESTAMP, AUDITTIMESTAMP AUDITTIMESTRING FROM PRA_PROCESS_STEP WHERE INSTANCEID = ? AND STEPID = ?"
        + Instance.BY_TIME, locale, instanceId, stepId), null);
  }
}
