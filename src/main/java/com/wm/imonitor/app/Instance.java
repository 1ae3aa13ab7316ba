/*
 * Builds the step table that monitoring shows for one process instance. It reads step, loop,
 * subprocess and first-time rows through a shared ProcessAccess and merges them into one Table
 * laid out by STEP_COLUMNS. getInstanceSteps drives the work. getSubprocessInfo collects the
 * instance and all its nested subprocess instances and appends their lists, and filterSteps drops
 * duplicate step rows. Each remaining step row then becomes a Values row, followed by its
 * subprocess and loop rows, and start times are filled in last. Results of getInstanceSteps and
 * getSubprocessInstanceInfo are kept per instance id in static maps when MonitorUtil.useCache()
 * allows, and both public methods call initialize() before the data-access object is used.
 */
package com.wm.imonitor.app;

import com.webmethods.bpo.common.process.model.IProcess;
import com.webmethods.bpo.common.process.model.container.IProcessContainer;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorException;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.monitor.common.util.PkgUtil;
import com.wm.monitor.db.BasicList;
import com.wm.monitor.db.ProcessAccess;
import com.wm.util.Table;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Instance
{

  /**
   * Created once by initialize(). The private helpers use it without a null check, so they rely on
   * a public method having called initialize() first.
   */
  private static ProcessAccess _pa = null;
  /**
   * Static and shared by all callers, so synchronized; filled only when useCache() returns true, and nothing in this
   * class removes entries.
   */
  private static Map<String, Table> cachedInstanceSteps = Collections.synchronizedMap(new HashMap<String, Table>());
  /**
   * Same rules as cachedInstanceSteps, keyed by the parent instance id passed to
   * getSubprocessInstanceInfo. getSubprocessInfo copies rows out of these tables rather than
   * adding to them.
   */
  private static Map<String, Table> cachedSubProcessInfo = Collections.synchronizedMap(new HashMap<String, Table>());
  /**
   * Column name for the string that contains the name of the Step
   */
  public static final String STEP_NAME = "stepName";
  /**
   * Column name for the string describing the Step ID
   */
  public static final String STEP_ID = "stepId";
  public static final String STEP_ITERATION = "stepIteration";
  public static final String INSTANCE_ID = "instanceId";
  public static final String INSTANCE_ITERATION = "instanceIteration";
  public static final String START_TIME = "startTime";
  public static final String START_TIME_STRING = "startTimeString";
  public static final String END_TIME = "endTime";
  public static final String END_TIME_STRING = "endTimeString";
  public static final String STATUS = "status";
  public static final String STATUS_DECODE = "statusDecode";
  public static final String PIPELINE_FLAG = "pipelineFlag";
  public static final String STEP_MODEL_ID = "stepModelId";
  public static final String MODEL_ID = "modelId";
  public static final String ANALYSIS_ENABLED = "analysisEnabled";
  public static final String SUBPROCESS_MODEL_ID = "subprocessModelId";
  public static final String SUBPROCESS_INSTANCE_ID = "subprocessInstanceId";
  public static final String SUBPROCESS_DEPLOY_VERSION = "subprocessDeployVersion";
  public static final String SUBPROCESS_STEP_ID = "subprocessStepId";
  public static final String SUBPROCESS_MODEL_NAME = "subprocessModelName";
  public static final String LOOP_ITERATION = "loopIteration";
  public static final String INLINE_STEP_ID = "inlineStepId";
  public static final String TYPE = "type";
  public static final String PARENT_INSTANCE_ID = "parentInstanceId";
  public static final String PARENT_INSTANCE_ITERATION = "parentInstanceIteration";
  public static final String PARENT_STEP_ID = "parentStepId";
  public static final String PARENT_STEP_ITERATION = "parentStepIteration";
  public static final String PARENT_LOOP_ITERATION = "parentLoopIteration";
  public static final String MODEL_NAME = "modelName";
  public static final String DEPLOY_VERSION = "deployVersion";

  /**
   * Column layout of both the status table and the step table built in getInstanceSteps; rows are
   * added as Values keyed by these names.
   */
  public static final String[] STEP_COLUMNS =
  {
    STEP_NAME, STEP_ID, STEP_ITERATION, INSTANCE_ID, INSTANCE_ITERATION,
    START_TIME, START_TIME_STRING, END_TIME, END_TIME_STRING, STATUS,
    STATUS_DECODE, PIPELINE_FLAG, STEP_MODEL_ID, MODEL_ID, ANALYSIS_ENABLED,
    SUBPROCESS_MODEL_ID, SUBPROCESS_INSTANCE_ID, SUBPROCESS_DEPLOY_VERSION,
    SUBPROCESS_STEP_ID, SUBPROCESS_MODEL_NAME, LOOP_ITERATION, INLINE_STEP_ID,
    TYPE, PARENT_INSTANCE_ID, PARENT_INSTANCE_ITERATION, PARENT_STEP_ID, PARENT_STEP_ITERATION,
    PARENT_LOOP_ITERATION
  };

  /**
   * Synchronized on the class so that concurrent first calls create only one ProcessAccess; later
   * calls just find it set.
   */
  public static final synchronized void initialize()
  {
    if (_pa == null)
    _pa = new ProcessAccess();
  }

  /**
   * Walks the subprocess tree depth first: each child instance id is added, then its own children,
   * before the next sibling. Example: root R with children A and B, where A has child C, gives [R,
   * A, C, B] when the list starts as [R]. An instance with no subprocess rows, or a null list,
   * leaves the collection unchanged.
   */
  private static Collection<String> getNestedSubprocInstances(String ppid, Collection<String> inputList, Locale locale) throws Exception
  {
    BasicList subprocInst = _pa.getSubprocInstanceId(ppid, locale);
    if (subprocInst != null && subprocInst.getRowCount() != 0)
    {
      while (subprocInst.next())
      {
       Object row[] = subprocInst.getRow();
       String instId = (String)row[subprocInst.getIndex("INSTANCEID")];
         inputList.add(instId);
         // The recursive call returns the collection it was given, so reassigning keeps the same
         // list.
         inputList = getNestedSubprocInstances(instId, inputList, locale);
       
      }
    }
    
    return inputList;
  }



  /**
   * Results are kept per instance id in cachedSubProcessInfo when useCache() returns true. On error
   * the problem is logged, and null or the rows read so far are returned without caching.
   */
  public static final Table getSubprocessInstanceInfo(String instanceId)
  {
    BasicList bl = null;
    Table subprocTable  = null;
    initialize();
    
    try
    {
      if(MonitorUtil.useCache() && cachedSubProcessInfo.containsKey(instanceId))
      {
        return cachedSubProcessInfo.get(instanceId);
      } else {
        bl = _pa.getSubprocessInstanceInfo(instanceId);
        // Column order here must match newRow below, since addRow takes the values by position.
        String[] cols = { MODEL_ID, MODEL_NAME, INSTANCE_ID, PARENT_INSTANCE_ITERATION, DEPLOY_VERSION,
            STEP_ID, STEP_ITERATION, LOOP_ITERATION, PARENT_INSTANCE_ID};
        subprocTable = new Table(cols);
         
        while (bl.next())
        {
          Object dataRow[] = bl.getRow();

          String subprocModelId = (String) dataRow[bl.getIndex("PROCESSKEY")];
          String subprocModelName = (String) dataRow[bl.getIndex("PROCESSLABEL")];
          String subprocInstanceId = (String) dataRow[bl.getIndex("INSTANCEID")];
          // DEPLOYMENTVERSION, STEPITERATION and PARENTINSTANCEITERATION arrive as Integer and are
          // stored as strings; PARENTLOOPITERATION already is a string.
          String subprocDeploymentVersion = ((Integer)dataRow[bl.getIndex("DEPLOYMENTVERSION")]).toString();
          String parentStepId = (String) dataRow[bl.getIndex("STEPID")];
          String parentStepIteration = ((Integer)dataRow[bl.getIndex("STEPITERATION")]).toString();
          String parentStepLoopIteration = (String) dataRow[bl.getIndex("PARENTLOOPITERATION")];
          String parentInstanceIteration = ((Integer)dataRow[bl.getIndex("PARENTINSTANCEITERATION")]).toString();
          // Every row read here is a child of the instance asked for, so PARENT_INSTANCE_ID comes
          // from the argument rather than from a column.
          String parentInstanceId = instanceId;
          
          // In this table STEP_ID and STEP_ITERATION hold the calling step in the parent instance
          // and its iteration, and LOOP_ITERATION holds the parent loop iteration;
          // addSubProcessLoopInfo matches parent steps against these.
          String[] newRow = {subprocModelId, subprocModelName, subprocInstanceId, parentInstanceIteration,
              subprocDeploymentVersion, parentStepId, parentStepIteration, parentStepLoopIteration, 
              parentInstanceId};
          subprocTable.addRow(newRow);
        }
        // Only a table built without error reaches this put; the catch below skips it.
        if (MonitorUtil.useCache())
          cachedSubProcessInfo.put(instanceId, subprocTable);
      }  
    }
    catch(Exception e)
    {
      // The exception is logged and not rethrown, so callers must handle a null or partial table.
      Debug.logError(17, 119, e.toString());
      Debug.logDebugPlus(4, 17, 119, Debug.stackTraceToString(e));
    }

    return subprocTable;
  }

  /**
   * Removes duplicate step rows in two passes, grouping rows whose StepInfo keys (label, step id,
   * step iteration, instance id, instance iteration, start time) are equal. The first row's status
   * decides for each key. If it is 2, later rows with that key are removed and the first row is
   * kept. Otherwise, every row carrying the first row's status is removed in the second pass, so
   * later rows with another status survive. Example: statuses 1 then 4 leave only the 4 row;
   * statuses 2 then 4 leave only the 2 row.
   */
  private static BasicList filterSteps(BasicList bl)
  {
    HashMap<StepInfo, Integer> discardMap = new HashMap<StepInfo, Integer>();
    Map<StepInfo, Integer> stepStatusMap = new HashMap<StepInfo, Integer>();

    // Determine rows to discard
    while (bl.next())
    {
      Object row[] = bl.getRow();
      String stepId = (String) getObjectFromRow(bl, row, "STEPID");
      Integer stepItr = (Integer) getObjectFromRow(bl, row, "STEPITERATION");
      String stepInstanceId = (String) getObjectFromRow(bl, row, "INSTANCEID");
      String stepName = (String) getObjectFromRow(bl, row, "STEPLABEL");
      Integer instanceIteration = (Integer) getObjectFromRow(bl, row, "INSTANCEITERATION");
      Long startTime = (Long)getObjectFromRow(bl, row, "FIRSTTIME");
      Integer statusValue = (Integer) getObjectFromRow(bl, row, "STATUS");
      StepInfo stepInfoObject = new StepInfo(stepName, stepId, stepItr, stepInstanceId, instanceIteration, startTime);
      
      if(stepStatusMap.containsKey(stepInfoObject))
      {
        Integer status = stepStatusMap.get(stepInfoObject);
        if(status.intValue() == 2)
        {
          // the first row seen has status 2, so this duplicate is dropped
          bl.remove();
        } else 
        {
          // remember the first row's status; rows carrying it are dropped below
          discardMap.put(stepInfoObject, status);
        }
      } else 
      {
        // The first row for a key records its status. A key seen only once never reaches
        // discardMap, so its row is kept.
        stepStatusMap.put(stepInfoObject, statusValue);
      }
    }
  
    // Delete rows to discard
    bl.beforeFirst();
    // Second pass over the rows the first pass kept; only keys with an entry in discardMap are
    // checked.
    while (bl.next())
    {
      Object row[] = bl.getRow();
      String stepId = (String) getObjectFromRow(bl, row, "STEPID");
      Integer stepItr = (Integer) getObjectFromRow(bl, row, "STEPITERATION");
      String stepInstanceId = (String) getObjectFromRow(bl, row, "INSTANCEID");
      String stepName = (String) getObjectFromRow(bl, row, "STEPLABEL");
      Integer instanceIteration = (Integer) getObjectFromRow(bl, row, "INSTANCEITERATION");
      Long startTime = (Long)getObjectFromRow(bl, row, "FIRSTTIME");
      Integer statusValue = (Integer) getObjectFromRow(bl, row, "STATUS");
      StepInfo stepInfoObject = new StepInfo(stepName, stepId, stepItr, stepInstanceId, instanceIteration, startTime);
      // check if there's any steps that have been added in the removal map
      if(discardMap.containsKey(stepInfoObject))
      {
        if(statusValue.equals(discardMap.get(stepInfoObject)))
          bl.remove();
      }

    }

    Debug.logDebugPlus(
                       4,
                       98,
                       119,
                       bl);

    // Rewinds so the caller's while (next()) loop starts at the first row.
    bl.beforeFirst();
    return bl;
  }

  /**
   * Looks the process up by model id and deploy version in the container from Model.getCOM(); a
   * process not found there counts as not enabled.
   */
  private static boolean isTrackingEnabled(String modelId, int deployVersion) throws MonitorException
  {
    boolean enabled = false;
    IProcessContainer pc = Model.getCOM();
    IProcess proc = pc.getProcessById(modelId,deployVersion);
    if(proc != null)
      enabled = proc.getTrackingEnabled();

    return enabled;
  }
  
  /**
   * The first non-null list is kept and later ones are appended to it, so that list is changed in
   * place and ends up holding all rows. Example: null then L1 gives L1; L1 then L2 gives L1 with
   * L2's rows at the end.
   */
  private static BasicList setList(BasicList b1, BasicList b2){
    if(b1 == null){
      b1 = b2;
    } else {
      b1.append(b2);
    }
    return b1;
  }
  
  private static Object getObjectFromRow(BasicList bl, Object[] row, String key){
    return row[bl.getIndex(key)];    
  }
  
  /**
   * Holder for the merged lists of one instance tree, passed from getSubprocessInfo to
   * getInstanceSteps; it does no work of its own.
   */
  static class SubprocessInfo
  {
    BasicList firstTimes = null;
    BasicList firstTimesLoop = null;
    BasicList loopIt = null;
    BasicList list = null;
    public BasicList getList()
    {
      return list;
    }
    public void setList(BasicList list)
    {
      this.list = list;
    }

    Table subProcTable = null;

    public SubprocessInfo(){ }
    public BasicList getFirstTimes()
    {
      return firstTimes;
    }
    public void setFirstTimes(BasicList firstTimes)
    {
      this.firstTimes = firstTimes;
    }
    public BasicList getFirstTimesLoop()
    {
      return firstTimesLoop;
    }
    public void setFirstTimesLoop(BasicList firstTimesLoop)
    {
      this.firstTimesLoop = firstTimesLoop;
    }
    public BasicList getLoopIt()
    {
      return loopIt;
    }
    public void setLoopIt(BasicList loopIt)
    {
      this.loopIt = loopIt;
    }
    public Table getSubProcTable()
    {
      return subProcTable;
    }
    public void setSubProcTable(Table subProcTable)
    {
      this.subProcTable = subProcTable;
    }
  }
  
  /**
   * Handles the instance and each nested subprocess instance in the order
   * getNestedSubprocInstances gives. For each it fetches step first times, steps, subprocess
   * table, loop details and loop first times, and appends each kind into one list, so rows of
   * later instances follow those of earlier ones. The same modelId and deployVersion are passed to
   * the step query for every instance.
   */
  private static SubprocessInfo getSubprocessInfo(String instanceId,String modelId, int deployVersion, Locale locale) throws Exception{
    BasicList firstTimes = null;
    BasicList firstTimesLoop = null;
    BasicList loopIt = null;
    Table subProcTable = null;
    BasicList bl = null;
    Collection<String> instances = new ArrayList<String>();
    instances.add(instanceId);
    
    // The list already holds the root, so the root's own rows come first in every merged list.
    instances = getNestedSubprocInstances(instanceId, instances, locale);
    for (String instId : instances){
      BasicList firstTimes_temp = _pa.getWSStepsFirstTime(instId, locale);
      BasicList bl_temp = _pa.getWSInstanceSteps(instId, modelId, deployVersion, locale);
      Table subProcTable_temp = getSubprocessInstanceInfo(instId);
      BasicList loopIt_temp = _pa.getWSInstanceLoopDetails(instId, locale);
      BasicList firstTimesLoop_temp = _pa.getWSStepLoopsFirstTime(instId, locale);
      
      firstTimes = setList(firstTimes, firstTimes_temp);
      bl = setList(bl,bl_temp);
      // The rows are copied into a table of their own, so the tables held in cachedSubProcessInfo
      // stay as they are.
      if(subProcTable == null){
        subProcTable = new Table(subProcTable_temp.getColumns());
      }
      subProcTable.appendRows(subProcTable_temp.getValues());
      firstTimesLoop = setList(firstTimesLoop,firstTimesLoop_temp);
      loopIt = setList(loopIt, loopIt_temp);
    }
    
    SubprocessInfo info = new SubprocessInfo();
    info.setFirstTimes(firstTimes);
    info.setFirstTimesLoop(firstTimesLoop);
    info.setLoopIt(loopIt);
    info.setSubProcTable(subProcTable);
    info.setList(bl);
    
    return info;
  }
  
  /**
   * Fills one step's Values from a step row. LOOP_ITERATION 0 marks the step's own row: loop rows
   * added later replace it with a value above 0, and populateLoopStartTime skips 0.
   * ANALYSIS_ENABLED uses the modelId and deployVersion passed in for every row, including rows
   * from subprocess instances.
   */
  private static void getStepRow(Values v, Object[] row, BasicList bl, String stepId, String modelId, int deployVersion) throws MonitorException{
    v.put(STEP_NAME, (String) getObjectFromRow(bl, row, "STEPLABEL"));
    v.put(STEP_ID, stepId);
    v.put(STEP_ITERATION, (Integer)getObjectFromRow(bl, row, "STEPITERATION"));
    v.put(INSTANCE_ID, (String) getObjectFromRow(bl, row, "INSTANCEID"));
    v.put(INSTANCE_ITERATION,(Integer)getObjectFromRow(bl, row, "INSTANCEITERATION"));
    v.put(START_TIME, (Long)(getObjectFromRow(bl, row, "FIRSTTIME")));
    v.put(START_TIME_STRING, (String)getObjectFromRow(bl, row, "FIRSTTIMESTRING"));
    v.put(END_TIME, (Long)getObjectFromRow(bl, row, "LASTTIME"));
    v.put(END_TIME_STRING, (String)getObjectFromRow(bl, row, "LASTTIMESTRING"));
    v.put(STATUS, (Integer)getObjectFromRow(bl, row, "STATUS"));
    v.put(STATUS_DECODE, (String)getObjectFromRow(bl, row, "STATUSDECODE"));
    v.put(PIPELINE_FLAG, (Integer)getObjectFromRow(bl, row, "PIPELINEFLAG"));
    v.put(STEP_MODEL_ID, (String)getObjectFromRow(bl, row, "STEPID"));
    v.put(MODEL_ID, modelId);
    v.put(ANALYSIS_ENABLED, new Boolean(isTrackingEnabled(modelId, deployVersion)));
    v.put(INLINE_STEP_ID, (String)getObjectFromRow(bl, row, "INLINESTEPID"));
    v.put(TYPE, (Integer)getObjectFromRow(bl, row, "TYPE"));
    v.put(PARENT_INSTANCE_ID, (String)getObjectFromRow(bl, row, "PARENTINSTANCEID"));
    v.put(PARENT_INSTANCE_ITERATION, (Integer)getObjectFromRow(bl, row, "PARENTINSTANCEITERATION"));
    v.put(PARENT_STEP_ID, (String)getObjectFromRow(bl, row, "PARENTSTEPID"));
    // PARENT_STEP_ITERATION and PARENT_LOOP_ITERATION are read as strings, unlike the Integer
    // iterations above.
    v.put(PARENT_STEP_ITERATION, (String)getObjectFromRow(bl, row, "PARENTSTEPITERATION"));
    v.put(PARENT_LOOP_ITERATION, (String)getObjectFromRow(bl, row, "PARENTLOOPITERATION"));
    v.put(LOOP_ITERATION, new Integer(0));
  }
  
  /**
   * Always adds v to stepInfo, and adds it to stepStatus only when no earlier status row takes
   * over its status. An earlier row qualifies when its end time, step id, step iteration and
   * instance iteration are equal and its status is 4096 or 1. Example: rows with status 1 and then
   * 2 and the same end time leave one status row, now with status 2, but two rows in stepInfo.
   */
  private static void checkDuplicateRows(String stepId, Values v, Table stepStatus, Table stepInfo){
  
    Long endTime = (Long)v.get(END_TIME);
    // The stepId argument is replaced by the value in v, which getStepRow set from that same
    // argument.
    stepId = (String)v.get(STEP_ID);
    Integer stepIter = (Integer) v.get(STEP_ITERATION);
    Integer iiter = (Integer)v.get(INSTANCE_ITERATION);
    Integer status = (Integer)v.get(STATUS);
    String statusDecode = (String)v.get(STATUS_DECODE);
    
    boolean update = false;
    
    // A row for the same step, iterations and end time whose status is 4096 or 1
    // takes over the new status instead of adding another status row.
    for(int i = 0; i< stepStatus.getRowCount(); i++ ){
      Values stepRow = stepStatus.getRow(i);
      Long endTime2 = (Long)stepRow.get(END_TIME);
      if(endTime.equals(endTime2)){
        String stepId2 = (String)stepRow.get(STEP_ID);
        Integer stepIter2 = (Integer) stepRow.get(STEP_ITERATION);
        Integer iiter2 = (Integer)stepRow.get(INSTANCE_ITERATION);
        if(stepId.equals(stepId2) && stepIter.equals(stepIter2) && iiter.equals(iiter2)){
          Integer status2 = (Integer)stepRow.get(STATUS);
          if(status2.intValue() == 4096 || status2.intValue() == 1){
            stepRow.put(STATUS, status);
            stepRow.put(STATUS_DECODE,statusDecode);
            stepStatus.updateRow(i, stepRow);
            update = true;
            break;
          }
        }
      }
    }
    
    if(!update){
      stepStatus.addRow(v);
    }
    stepInfo.addRow(v);
  }
  
  /**
   * Handles each subprocess row whose calling step, step iteration, parent instance iteration and
   * parent instance id match this step. It puts that subprocess's model, instance, deploy version,
   * step id and name into v. If loopIt holds a matching loop row, one loop row is added; otherwise
   * the step's row at stepInfoRowNum is overwritten with v. Returns stepInfoRowNum raised by one
   * per row added, so it keeps pointing at the last row.
   */
  private static int addSubProcessLoopInfo(String stepId, String stepInstanceId, int iiter, int stepIter, BasicList loopIt, Table subProcTable, Table stepInfo, Values v, int stepInfoRowNum){
    // With no subprocess table nothing changes and the index comes back as given.
    if(subProcTable ==null){
      return stepInfoRowNum;
    }
    // Keeps the step's own row index, since stepInfoRowNum moves on as loop rows are added.
    int stepRowNum = stepInfoRowNum;
    for (Values spVal : subProcTable.getValues())
    {
      boolean childInfoAdded = false;
      // The subprocess fields put on v below are carried into the loop rows that addStepLoopInfo
      // adds from it next.
      String sbStepId = spVal.getString(Instance.STEP_ID);
      int sbStepIter = spVal.getInt(Instance.STEP_ITERATION);
      // if subprocess iteration and if subprocess instance id is same
      // then expand the tree with subprocess loop iteration details

      int sbParentIIter = spVal.getInt(PARENT_INSTANCE_ITERATION);
      String sbParentInstId = spVal.getString(PARENT_INSTANCE_ID);
      if (stepId != null && stepId.equals(sbStepId) && sbStepIter == stepIter // parent
                                                                              // step
                                                                              // id
                                                                              // and
                                                                              // step
                                                                              // iteration
          // match
          && iiter == sbParentIIter // parent instance iteration matches
          && stepInstanceId.equals(sbParentInstId)) // parent instance id
                                                    // matches
      {
        int sbLoopIter = spVal.getInt(Instance.LOOP_ITERATION);
        String sbModelId = spVal.getString(Instance.MODEL_ID);
        String sbInstId = spVal.getString(Instance.INSTANCE_ID);
        String sbModelName = spVal.getString(Instance.MODEL_NAME);
        int sbDeployVersion = spVal.getInt(Instance.DEPLOY_VERSION);
        v.put(SUBPROCESS_MODEL_ID, sbModelId);
        v.put(SUBPROCESS_INSTANCE_ID, sbInstId);
        v.put(SUBPROCESS_DEPLOY_VERSION, new Integer(sbDeployVersion));
        v.put(SUBPROCESS_STEP_ID, sbStepId);
        v.put(SUBPROCESS_MODEL_NAME, sbModelName);
        // loopIt is rewound before each scan because the same list is scanned for every step here
        // and in addStepLoopInfo.
        if (loopIt != null && loopIt.getRowCount() != 0)
        {
          loopIt.beforeFirst();
          while (loopIt.next())
          {
            Object lRow[] = loopIt.getRow();
            String lStepId = (String) lRow[loopIt.getIndex("STEPID")]; 
            String lInstanceId = (String) lRow[loopIt.getIndex("INSTANCEID")];
            int lStepIteration = (Integer)lRow[loopIt.getIndex("STEPITERATION")];
            // LOOPITERATION is held as a string and parsed here. A non-numeric value throws
            // NumberFormatException, which getInstanceSteps wraps in a MonitorException.
            int stepLoopIter = new Integer((String)lRow[loopIt.getIndex("LOOPITERATION")]).intValue();
            int lIIter = (Integer)lRow[loopIt.getIndex("INSTANCEITERATION")];
            // The loop row must belong to the calling step in the parent instance and carry the
            // loop iteration recorded for the subprocess call.
            if (lStepId.equals(sbStepId) && sbStepIter == lStepIteration
                && sbLoopIter == stepLoopIter && lInstanceId.equals(stepInstanceId)
                && iiter == lIIter)
            {
              v.put(LOOP_ITERATION, new Integer(stepLoopIter));
              v.put(END_TIME, (Long)lRow[loopIt.getIndex("LASTTIME")]);
              v.put(END_TIME_STRING, (String)lRow[loopIt.getIndex("LASTTIMESTRING")]);
              stepInfo.addRow(v);
              stepInfoRowNum++;
              childInfoAdded = true;
              // Only the first matching loop row is used for each subprocess row.
              break; // breaking from loops
            }
          }
        }
        if(!childInfoAdded) {
          // With no matching loop row, the subprocess fields are written over the step's own row,
          // the row just added for this step when the method began.
          stepInfo.updateRow(stepRowNum, v);
        }
      }
    }
    return stepInfoRowNum;
  }
  
  /**
   * Adds one row for each loop iteration above 0 that loopIt holds for this step id, step
   * iteration, instance id and instance iteration. Each row is added from v after setting that
   * loop iteration and the loop's end time, in loopIt order. Start times are set later by
   * populateLoopStartTime. Returns the index of the last row added.
   */
  private static int addStepLoopInfo(String stepInstanceId, int iiter, String stepId, int stepIter, Table stepInfo, Values v, int stepInfoRowNum, BasicList loopIt){
    
    if (loopIt != null && loopIt.getRowCount() != 0)
    {
      loopIt.beforeFirst();

      while (loopIt.next())
      {
        Object lRow[] = loopIt.getRow();
        String lStepId = (String) lRow[loopIt.getIndex("STEPID")];
        String lInstanceId = (String) lRow[loopIt.getIndex("INSTANCEID")];
        int lStepIteration = (Integer)lRow[loopIt.getIndex("STEPITERATION")];
        int stepLoopIter = new Integer((String)lRow[loopIt.getIndex("LOOPITERATION")]).intValue();
        int lIIter = (Integer)lRow[loopIt.getIndex("INSTANCEITERATION")];
        // stepLoopIter > 0 leaves out iteration 0, which stands for the step's own row.
        if (lStepId.equals(stepId)
            && stepIter == lStepIteration
            && lInstanceId
                .equals(stepInstanceId)
            && stepLoopIter > 0 && iiter == lIIter) 
        {
          // Expand the tree with step loop iteration details
          v.put(Instance.LOOP_ITERATION, new Integer(stepLoopIter));
          v.put(END_TIME,(Long)lRow[loopIt.getIndex("LASTTIME")]);
          v.put(END_TIME_STRING, (String)lRow[loopIt.getIndex("LASTTIMESTRING")]);
          stepInfo.addRow(v);
          stepInfoRowNum++;
        }
      }
    }
    Debug.logDebugPlus(
                       4,
                       63,
                       119);
   return stepInfoRowNum;    
  }
  
  /**
   * Sets START_TIME and START_TIME_STRING on every stepInfo row whose instance id, step id, step
   * iteration and instance iteration match a first-time row, loop rows included. If several
   * first-time rows match one row, the last one read wins.
   */
  private static void populateStartTime(Table stepInfo, BasicList firstTimes){
    if (firstTimes != null && firstTimes.getRowCount() > 0)
    {
      firstTimes.beforeFirst();
      while (firstTimes.next())
      {
        Object row[] = firstTimes.getRow();
        String instId = (String) row[firstTimes
            .getIndex("INSTANCEID")];
        String stepId = (String) row[firstTimes
            .getIndex("STEPID")];
        Integer stepIter = (Integer) row[firstTimes
            .getIndex("STEPITERATION")];
        Integer iiter = (Integer) row[firstTimes.getIndex("INSTANCEITERATION")];
        for (int i = 0; i < stepInfo.getRowCount(); i++)
        {
          Values stepRow = stepInfo.getRow(i);
          String instId2 = (String) stepRow.get(Instance.INSTANCE_ID);
          String stepId2 = (String) stepRow.get(Instance.STEP_ID);
          Integer stepIter2 = (Integer) stepRow.get(Instance.STEP_ITERATION);
          Integer iiter2 = (Integer) stepRow.get(Instance.INSTANCE_ITERATION);
          if (instId.equals(instId2) && stepId.equals(stepId2)
              && stepIter.equals(stepIter2) && iiter.equals(iiter2))
          {
            stepRow.put(Instance.START_TIME,(Long)row[firstTimes.getIndex("AUDITTIMESTAMP")]);
            stepRow.put(Instance.START_TIME_STRING,(String)row[firstTimes.getIndex("AUDITTIMESTRING")]);
            stepInfo.updateRow(i, stepRow);
          }
        }
      }
      
    }
  }
  
  /**
   * Works like populateStartTime but also requires an equal loop iteration above 0, so only loop
   * rows change. Running it after populateStartTime lets a loop row's own start time replace the
   * step's start time.
   */
  private static void populateLoopStartTime(Table stepInfo, BasicList firstTimesLoop){
    if (firstTimesLoop != null && firstTimesLoop.getRowCount() > 0)
    {
      firstTimesLoop.beforeFirst();
      while (firstTimesLoop.next())
      {
        Object row[] = firstTimesLoop.getRow();
        String instId = (String) row[firstTimesLoop
            .getIndex("INSTANCEID")];
        String stepId = (String) row[firstTimesLoop
            .getIndex("STEPID")];
        Integer stepIter = (Integer) row[firstTimesLoop
            .getIndex("STEPITERATION")];
        Integer iiter = (Integer) row[firstTimesLoop.getIndex("INSTANCEITERATION")];
        // The loop iteration arrives as a string and is boxed so Integer.equals can compare it
        // with LOOP_ITERATION in the row.
        Integer loopIter = new Integer((String)row[firstTimesLoop.getIndex("LOOPITERATION")]);
        for (int i = 0; i < stepInfo.getRowCount(); i++)
        {
          Values stepRow = stepInfo.getRow(i);
          String instId2 = (String) stepRow.get(Instance.INSTANCE_ID);
          String stepId2 = (String) stepRow.get(Instance.STEP_ID);
          Integer stepIter2 = (Integer) stepRow.get(Instance.STEP_ITERATION);
          Integer iiter2 = (Integer) stepRow.get(Instance.INSTANCE_ITERATION);
          Integer loopIter2 = (Integer) stepRow.get(Instance.LOOP_ITERATION);
          if (instId.equals(instId2) && stepId.equals(stepId2)
              && stepIter.equals(stepIter2) && iiter.equals(iiter2) && loopIter.equals(loopIter2) && loopIter.intValue() > 0)
          {
            stepRow.put(Instance.START_TIME,(Long)row[firstTimesLoop.getIndex("AUDITTIMESTAMP")]);
            stepRow.put(Instance.START_TIME_STRING,(String)row[firstTimesLoop.getIndex("AUDITTIMESTRING")]);
            stepInfo.updateRow(i, stepRow);
          }
        }
      }
      
    }
  }


  /**
   * Get the steps for a process instance. On exiting all the steps
   * including subprocess SBInstances are populated in the Table.
   * Subprocess SBIntances are kept after the corresponding subprocess step.
   * Loop nodes and their details are given after the corresponding SBNode
   * 
   * @param instanceId
   * @param modelId
   * @param deployVersion
   * @param locale
   * @return Table containing the steps, iterations, loops and subprocess
   *         SBInstances
   * @throws MonitorException
   */
  public static final Table getInstanceSteps(String instanceId, String modelId, int deployVersion, Locale locale) throws MonitorException
  {
    BasicList bl = null;
    Table stepInfo;
    Table stepStatus;
    initialize();
   
    try
    {
      // The cached table is read only when useCache() returns true and an entry exists for this
      // instance. When useCache() returns false the steps are always rebuilt and never stored.
      if (!MonitorUtil.useCache() || !cachedInstanceSteps.containsKey(instanceId))
      {
            
        SubprocessInfo info = getSubprocessInfo(instanceId,modelId,deployVersion, locale);
        
        BasicList firstTimes = info.getFirstTimes();
        BasicList firstTimesLoop = info.getFirstTimesLoop();
        BasicList loopIt = info.getLoopIt();
        bl = info.getList();
        Table subProcTable = info.getSubProcTable();
     
        stepInfo = null;
        stepStatus = null;
        // Starts at -1 so the increment after checkDuplicateRows lands on the first step's row at
        // index 0. Example: step one at 0 with two loop rows moves the index to 2, and the next
        // step's row is 3.
        int stepInfoRowNum = -1;
 
        // Duplicate rows are removed before any table row is built.
        bl = filterSteps(bl);
        if (bl != null && bl.getRowCount() != 0)
        {
          
          stepStatus = new Table(STEP_COLUMNS);
          stepInfo = new Table(STEP_COLUMNS);
   
          while (bl.next())
          {
            Object row[] = bl.getRow();
            Values v = new Values();
            String stepId = (String) row[bl.getIndex("STEPID")];
            // TYPE decides below whether step loop rows are added.
            int type = (Integer) row[bl.getIndex("TYPE")];
            String stepInstanceId = (String) row[bl.getIndex("INSTANCEID")];

            getStepRow(v, row, bl, stepId, modelId, deployVersion);
            Integer stepIter = (Integer) v.get(STEP_ITERATION); 
            Integer iiter = (Integer) v.get(INSTANCE_ITERATION);
            // stepInfo gets the step row here in every case, and the increment that follows makes
            // stepInfoRowNum point at it.
            checkDuplicateRows(stepId, v, stepStatus, stepInfo);
            stepInfoRowNum++;
            // Runs before addStepLoopInfo, so a subprocess loop row comes directly after the step
            // row and before the step's own loop rows.
            stepInfoRowNum = addSubProcessLoopInfo(stepId, stepInstanceId, iiter, stepIter, loopIt, subProcTable, stepInfo, v, stepInfoRowNum);
            // step types 3 and 14 get no loop iteration rows
            if (type != 3 && type != 14)
            {
              stepInfoRowNum = addStepLoopInfo(stepInstanceId, iiter, stepId, stepIter, stepInfo, v, stepInfoRowNum, loopIt);
            }
            // The start-time passes scan the whole table after each step, so rows of earlier steps
            // are set again with the same values; the state after the last step is what is
            // returned.
            populateStartTime(stepInfo, firstTimes);
            populateLoopStartTime(stepInfo, firstTimesLoop);
          }
          // Only a non-empty table is cached; a null result is rebuilt on every call.
          if (MonitorUtil.useCache())
          {
            cachedInstanceSteps.put(instanceId, stepInfo);
          }
        } else
        {
          // When no step rows remain after filtering, the result is null rather than an empty
          // table.
          stepInfo = null;
        }
      } else {
        //get out from cache
        stepInfo = cachedInstanceSteps.get(instanceId);
      }
    } catch (Exception e)
    {
      // Every failure, including a bad LOOPITERATION string or a failed lookup, is logged and
      // rethrown as MonitorException, and nothing is cached.
      Debug.logError(4, 119, e.toString());
      Debug.logDebugPlus(
                         4,
                         4,
                         119,
                         Debug.stackTraceToString(e));
      throw new MonitorException(e, PkgUtil.msg(4, e.toString()));
      

    }

    // A result served from the cache is the same Table object stored in the map, shared by every
    // caller that hits the cache.
    return stepInfo;
  }
}
