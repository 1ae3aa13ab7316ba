package com.wm.monitor.app;

import com.wm.app.b2b.server.User;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorException;
import com.wm.monitor.common.util.PkgUtil;
import com.wm.monitor.db.BasicList;
import com.wm.monitor.db.DbUtil;
import com.wm.util.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The audit records that one process instance logged: its activity logs, business data, control actions and
 * errors, its steps' statuses and the transitions it took. Each list is a Table of the queried fields (upper case),
 * times in epoch milliseconds with the same time formatted in AUDITTIMESTRING.
 */
public class Instance
{
  /**
   * Column of the step name that the rows naming a step carry.
   */
  public static final String STEP_NAME = "STEPNAME";

  static final String ACTIVITY_LOGS = "SELECT INSTANCEID, INSTANCEITERATION, STEPID, STEPITERATION, ENTRYTYPE, BRIEFMESSAGE, "
      + "FULLMESSAGE, AUDITTIMESTAMP, AUDITTIMESTAMP AUDITTIMESTRING FROM PRA_ACTIVITY_LOG WHERE INSTANCEID = ?";
  static final String CUSTOM_DATA = "SELECT INSTANCEID, INSTANCEITERATION, STEPID, STEPITERATION, DOCUMENTNAME, FIELDNAME, "
      + "FIELDVALUE, AUDITTIMESTAMP, AUDITTIMESTAMP AUDITTIMESTRING FROM PRA_BUSINESS_DATA b WHERE INSTANCEID = ?";
  static final String CONTROL = "SELECT INSTANCEID, INSTANCEITERATION, STEPID, STEPITERATION, ACTION, USERNAME, DETAIL, "
      + "AUDITTIMESTAMP, AUDITTIMESTAMP AUDITTIMESTRING FROM PRA_CONTROL_ACTION WHERE INSTANCEID = ?";
  static final String ERRORS = "SELECT INSTANCEID, INSTANCEITERATION, STEPID, STEPITERATION, SERVICENAME, ERRORMESSAGE, "
      + "ERRORDETAIL, AUDITTIMESTAMP, AUDITTIMESTAMP AUDITTIMESTRING FROM PRA_ERROR WHERE INSTANCEID = ?";
  static final String BY_TIME = " ORDER BY AUDITTIMESTAMP";
  static final String STEP_STATUSES = "SELECT STEPID, STATUS FROM PRA_PROCESS_STEP WHERE INSTANCEID = ? AND LOOPITERATION = '0'";
  static final String TRANSITIONS = "SELECT SOURCESTEPID, TARGETSTEPID FROM PRA_PROCESS_TRANSITION WHERE INSTANCEID = ?";

  /**
   * The instance's steps: stepNames maps the id of each step of the instance's deployed model to its name.
   */
  public static final IData getInstanceSteps(String instanceId, Locale locale) throws MonitorException
  {
    BasicList bl = query(instanceId, "SELECT DISTINCT d.STEPID, d.STEPLABEL FROM PRA_PROCESS_RECENT r, WMSTEPDEFINITION d "
        + "WHERE r.INSTANCEID = ? AND d.PROCESSKEY = r.PROCESSKEY AND d.DEPLOYMENTVERSION = r.DEPLOYMENTVERSION", locale, instanceId);
    HashMap<String, String> stepNames = new HashMap<String, String>();
    while (bl.next())
    {
      Object row[] = bl.getRow();
      stepNames.put((String) row[bl.getIndex("STEPID")], (String) row[bl.getIndex("STEPLABEL")]);
    }
    IData steps = IDataFactory.create();
    ValuesEmulator.put(steps, "stepNames", stepNames);
    return steps;
  }

  public static final Table getInstanceActivityLogs(String instanceId, Map stepNames) throws MonitorException
  {
    return toTable(query(instanceId, ACTIVITY_LOGS + BY_TIME, null, instanceId), stepNames);
  }

  /**
   * The business data the instance logged, only of the document and field given, only the newest value of each
   * field when recent is "true"; sorted by the field sortBy names, descending when sortOrder is "desc".
   */
  public static final Table getInstanceCustomData(String instanceId, String recent, String documentName, String fieldName,
      String sortBy, String sortOrder, Locale locale) throws MonitorException
  {
    StringBuilder sql = new StringBuilder(CUSTOM_DATA);
    List<Object> params = new ArrayList<Object>();
    params.add(instanceId);
    if (documentName != null && documentName.length() > 0)
    {
      sql.append(" AND DOCUMENTNAME = ?");
      params.add(documentName);
    }
    if (fieldName != null && fieldName.length() > 0)
    {
      sql.append(" AND FIELDNAME = ?");
      params.add(fieldName);
    }
    if ("true".equalsIgnoreCase(recent))
      sql.append(" AND NOT EXISTS (SELECT 1 FROM PRA_BUSINESS_DATA n WHERE n.INSTANCEID = b.INSTANCEID AND n.FIELDNAME = b.FIELDNAME"
          + " AND n.DOCUMENTNAME IS NOT DISTINCT FROM b.DOCUMENTNAME AND n.AUDITTIMESTAMP > b.AUDITTIMESTAMP)");
    BasicList bl = query(instanceId, sql.append(BY_TIME).toString(), locale, params.toArray());
    if (sortBy != null && bl.getIndex(sortBy) >= 0)
      bl.sort(sortBy, sortOrder == null || !sortOrder.toLowerCase().startsWith("desc"));
    return toTable(bl, null);
  }

  public static final Table getInstanceControl(String instanceId, Locale locale, Map stepNames) throws MonitorException
  {
    return toTable(query(instanceId, CONTROL + BY_TIME, locale, instanceId), stepNames);
  }

  public static final Table getInstanceErrors(String instanceId) throws MonitorException
  {
    return toTable(query(instanceId, ERRORS + BY_TIME, null, instanceId), null);
  }

  /**
   * Each step id of the instance mapped to the latest status it reached: that of its own newest audit record.
   */
  public static final HashMap<String, Integer> getStepStatuses(String instanceId, int deployVersion) throws MonitorException
  {
    BasicList bl = query(instanceId, STEP_STATUSES + BY_TIME, null, instanceId);
    HashMap<String, Integer> statuses = new HashMap<String, Integer>();
    while (bl.next())
      statuses.put((String) bl.getRow()[bl.getIndex("STEPID")], (Integer) bl.getRow()[bl.getIndex("STATUS")]);
    return statuses;
  }

  /**
   * The instance's image info: transitionArray, the transitions it took in time order (sourceStepId,
   * targetStepId), and imageMap, the subprocess instances that its steps started.
   */
  public static final IData generateImageInfoWS(String instanceId, String modelId, int deployVersion, User user)
      throws MonitorException
  {
    BasicList bl = query(instanceId, TRANSITIONS + BY_TIME, null, instanceId);
    Table transitions = new Table(new String[] { "sourceStepId", "targetStepId" });
    while (bl.next())
      transitions.addRow(bl.getRow());
    IData info = IDataFactory.create();
    ValuesEmulator.put(info, "transitionArray", transitions);
    ValuesEmulator.put(info, "imageMap", com.wm.imonitor.app.Instance.getSubprocessInstanceInfo(instanceId));
    return info;
  }

  static BasicList query(String instanceId, String sql, Locale locale, Object... params) throws MonitorException
  {
    try
    {
      return DbUtil.query(sql, locale, params);
    }
    catch (Exception e)
    {
      Debug.logError(5, 119, instanceId, e.toString());
      Debug.logDebugPlus(4, 5, 119, Debug.stackTraceToString(e));
      throw new MonitorException(e, PkgUtil.msg(5, new String[] { instanceId, e.toString() }));
    }
  }

  /**
   * The rows as a Table; with stepNames, each row also carries the name of the step it names in STEPNAME.
   */
  static Table toTable(BasicList bl, Map stepNames)
  {
    String[] fields = bl.getFields();
    int stepId = bl.getIndex("STEPID");
    if (stepNames != null)
    {
      fields = Arrays.copyOf(fields, fields.length + 1);
      fields[fields.length - 1] = STEP_NAME;
    }
    Table t = new Table(fields);
    while (bl.next())
    {
      Object row[] = Arrays.copyOf(bl.getRow(), fields.length);
      if (stepNames != null && row[stepId] != null)
        row[fields.length - 1] = stepNames.get(row[stepId]);
      t.addRow(row);
    }
    return t;
  }
}
