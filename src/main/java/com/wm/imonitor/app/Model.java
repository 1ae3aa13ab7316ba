/*
 * Keeps one shared process container of deployed process models and turns what it holds into IData
 * records for the monitor. There is one record per latest model version, one per step, or one per
 * business data field of a model's latest version. initialize builds and loads the container under
 * a lock, and each query method calls it before reading _ipepc. getSteps and getBusinessData
 * reload the container once when a model id is not found, and fail only if it is still missing.
 * getStepPipeline does not use the container: it invokes a server service to fetch a step's input
 * and adds it to the caller's pipeline.
 */
package com.wm.imonitor.app;

import com.webmethods.bpo.common.process.model.IProcess;
import com.webmethods.bpo.common.process.model.IProcessStep;
import com.webmethods.bpo.common.process.model.ProcessStepBusinessData;
import com.webmethods.bpo.common.process.model.container.IProcessContainer;
import com.webmethods.bpo.common.process.model.container.IProcessVersionContainer;
import com.webmethods.bpo.common.process.model.container.ProcessContainer;
import com.webmethods.bpo.common.process.model.view.IProcessStepView;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.User;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.imonitor.IModel;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorException;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.monitor.common.util.PkgUtil;
import com.wm.monitor.db.Constants;
import com.wm.monitor.db.ISDataSource;
import com.wm.monitor.db.TableConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 *
 *  This is the model object for WLM instances of iMonitor.
 *
 */
public class Model
   implements Constants,
              TableConstants,
              IModel
{
   // Process container holding the deployed models
   public static volatile IProcessContainer _ipepc = null;

   /**
    * Loads the metadata of deployed models to the process container
    */
   public static synchronized void initialize() throws MonitorException
   {
      // Construction and loading happen only while _ipepc is null, one caller at a time. The container is
      // assigned once it has loaded, so if loading throws, the next call builds it again.
      if (_ipepc == null)
      {
        // The container is built in a local variable and published to the volatile _ipepc only
        // after loadProcess returns, so a thread reading _ipepc sees either null or a fully loaded
        // container.
        try
        {
          IProcessContainer pc = new ProcessContainer();
          pc.getDataSourceManager().addDataSource("audit_meta", new ISDataSource("ProcessAudit"));
          pc.loadProcess();
          _ipepc = pc;
        }
        catch (Exception e)
        {
          Debug.logCritical(516, 119, e);
          throw new MonitorException(e);
        }
      }
   }

   /*
    * refresh the models in the process container 
    */
   public static void refreshModel() throws MonitorException{
	   // initialize guarantees _ipepc is non-null before loadProcess reloads the models into the
	   // existing container; when the container did not yet exist, the models are loaded once in
	   // initialize and again here.
	   try
	   {
		   initialize();
		   _ipepc.loadProcess();
	   }
	   catch (Exception e)
	   {
		   Debug.logError(910, 119, e.toString());
		   Debug.logDebugPlus(4, 910, 119, Debug.stackTraceToString(e));
		   throw new MonitorException(e, PkgUtil.msg(910, e.toString()));
	   }
   }
   
   /**
    * The unsynchronized null check skips the lock once the container exists; initialize checks
    * again under the lock, so two first callers still build only one container.
    */
   public static IProcessContainer getCOM()
      throws MonitorException
   {
	   if (_ipepc == null)
		   initialize();
	   return _ipepc;
   }

   ////////////////////////////////////////////////////
   // IModel interface
   ///////////////////////////////////////////////////

   /**
   *
   *  This method gets the latest versions of all deployed models.
   *
   *  @return IData[] containing one entry per deployed model version.
   *
   */
   @Override
   public IData[] getAllModels()
      throws MonitorException
   {
	  try
      {
         initialize();
        
      }
      catch (Exception e)
      {
         // A failure to build the container is rethrown as a MonitorException carrying only the
         // message text, not the original exception.
         Debug.logCritical(1, 119);
         throw new MonitorException(e.toString());
      }
	   
      ArrayList list = new ArrayList();
      try
      {
    	  // Each process id leads to a version container, and each entry of its latest-versions
    	  // map becomes one record, so a process whose map holds two model versions yields two
    	  // records.
    	  Collection<String> c = _ipepc.getProcessIds();
    	   Iterator<String> iter = c.iterator();
    	   if(iter.hasNext()) {
    	        while(iter.hasNext()) {
    	        	
    	        	String key = iter.next();
    	        	IProcessVersionContainer con = _ipepc.getProcessById(key);
    	        	Map<String, IProcess> processMap = con.getAllLatestModelVersions();
    	        	for(String modelVersion : processMap.keySet()) {
    	        	   IProcess proc = processMap.get(modelVersion); 
    	              IData val  = IDataFactory.create();
    	              IDataCursor cursor = val.getCursor();
    	              IDataUtil.put(cursor, "modelName", proc.getName());
    	              IDataUtil.put(cursor, "modelId",  proc.getId());
    	              IDataUtil.put(cursor, "modelVersion",  proc.getModelVersion());
    	              // The model type is stored as its ordinal Integer rather than as the type
    	              // object.
    	              IDataUtil.put(cursor, "modelType",   new Integer(proc.getModelType().getOrdinalValue().intValue()));
    	              IDataUtil.put(cursor, "description",   proc.getDescription());
    	              IDataUtil.put(cursor, "createdBy",  proc.getCreatedBy());
    	              IDataUtil.put(cursor, "processPath",  proc.getProcessPath());
    	              IDataUtil.put(cursor, "deploymentVersion",   new Integer(proc.getVersion()));
    	              IDataUtil.put(cursor, "executionEnabled",   new Boolean(proc.getIsEnabled()));
    	              IDataUtil.put(cursor, "trackingEnabled",   new Boolean(proc.getTrackingEnabled()));
    	              // The deployment time is stored as epoch milliseconds.
    	              IDataUtil.put(cursor, "deploymentTime",   new Long(proc.getDeploymentTime().getTime()));
    	              list.add(val);
    	        	}
    	        }
    	   }
      }
      catch (Exception e)
      {
         Debug.logError(910, 119, e.toString());
         Debug.logDebugPlus(4, 910, 119, Debug.stackTraceToString(e));
         throw new MonitorException(e, PkgUtil.msg(910, e.toString()));
      }

      // With no deployed processes the list stays empty and an empty array is returned.
      return (IData[]) list.toArray(new IData[list.size()]);
   }

   /**
    *
    *  This method gets the steps of the given model .
    *
    */
   public IData[] getSteps(String modelId, boolean getIcon, User user)
      throws MonitorException
   {
	   try
      {
         initialize();
      }
      catch (Exception e)
      {
         Debug.logCritical(1, 119);
         throw new MonitorException(e.toString());
      }
      ArrayList list = new ArrayList();
      try
      {
    	// On a miss the container is reloaded once and the lookup retried, which finds a model
    	// deployed after the last load. The MonitorException for a model that is still missing is
    	// thrown inside this try, so the catch below wraps it again under message 910.
    	IProcessVersionContainer con = _ipepc.getProcessById(modelId);
    	if (con == null) {
    		refreshModel();
    		con = _ipepc.getProcessById(modelId);
    		if (con == null)
             {
                Debug.logError(136, 119, modelId);
                throw new MonitorException(new Exception(), PkgUtil.msg(16, modelId));
             } 
    	}
    	   
    	// Only the latest deployed version of the model is read.
    	IProcess proc = con.getLatestVersion();
        for(Object step: proc.getProcessSteps().values()){
	      IProcessStep st = (IProcessStep)step;
	      byte[] icon = null;
	      // Icon bytes are fetched only when asked for and when the step has a view; otherwise
	      // iconByteArray is put as null.
	      if (getIcon) {
	        IProcessStepView image = st.getProcessStepView();
	        if(image != null)
	        	icon = image.getProcessStepIcon().getIcon();
	      }
	      IData val  = IDataFactory.create();
	      IDataCursor cursor = val.getCursor();
	      IDataUtil.put(cursor, "name", st.getName());
	      IDataUtil.put(cursor, "stepId", st.getId());
	      IDataUtil.put(cursor, "description", st.getDescription());
	      // As in getAllModels, the step type is stored as its ordinal Integer.
	      IDataUtil.put(cursor, "type", new Integer(st.getType().getOrdinalValue()));
	      IDataUtil.put(cursor, "iconByteArray", icon);
	      list.add(val);
        }
      }
      catch (Exception e)
      {
         Debug.logError(910, 119, e.toString());
         Debug.logDebugPlus(4, 910, 119, Debug.stackTraceToString(e));
         throw new MonitorException(e, PkgUtil.msg(910, e.toString()));
      }

      return (IData[]) list.toArray(new IData[list.size()]);
   }

   
   /**
    *
    *  This method gets the business data configured for the steps of the given model .
    *
    */
   public IData[] getBusinessData(String modelId, boolean getIcon, User user)
      throws MonitorException
   {
	   try
      {
         initialize();
      }
      catch (Exception e)
      {
         Debug.logCritical(1, 119);
         throw new MonitorException(e.toString());
      }
      ArrayList list = new ArrayList();
      try
      {
    	// The lookup, the single reload and the retry work as in getSteps.
    	IProcessVersionContainer con = _ipepc.getProcessById(modelId);
    	if (con == null) {
    		refreshModel();
    		con = _ipepc.getProcessById(modelId);
    		if (con == null)
             {
                Debug.logError(136, 119, modelId);
                throw new MonitorException(new Exception(), PkgUtil.msg(16, modelId));
             } 
    	}
    	   
    	IProcess proc = con.getLatestVersion();
        for(Object step: proc.getProcessSteps().values()){
	      IProcessStep st = (IProcessStep)step;
	   
	      // Each field becomes a record holding only its document field name, with no step id. A
	      // field logged by two steps therefore appears twice, although the set keeps each step's
	      // own entries distinct.
	      HashSet loggedFields = st.getProcessStepBusinessData();
	      Iterator iter =  loggedFields.iterator();
	      while(iter.hasNext()) {
	    	  IData val  = IDataFactory.create();
		      IDataCursor cursor = val.getCursor();
	    	  ProcessStepBusinessData loggedField = (ProcessStepBusinessData) iter.next();
	    	  String fieldName = loggedField.getDocumentFieldName();
	    	  IDataUtil.put(cursor, "name", fieldName);
	    	  list.add(val);
	      }
        }
      }
      catch (Exception e)
      {
         Debug.logError(910, 119, e.toString());
         Debug.logDebugPlus(4, 910, 119, Debug.stackTraceToString(e));
         throw new MonitorException(e, PkgUtil.msg(910, e.toString()));
      }

      return (IData[]) list.toArray(new IData[list.size()]);
   }
   
   /**
   *
   *  This method changes the pipeline variable in the request object to the stepInput variable
   *
   *  @param pipeline The initial pipeline containing the stepId/instanceId pair
   *
   *  @return IData representing the pipeline that was passed in
   *
   */
   @Override
   public IData getStepPipeline (IData pipeline)
      throws MonitorException
   {
     IDataCursor cursor = null;
     try
     {
        // Both ids must be present in the incoming pipeline before the service is called.
        String iid = MonitorUtil.getRequiredParam(pipeline, "instanceId");
        String sid = MonitorUtil.getRequiredParam(pipeline, "stepId");

        IData input = IDataFactory.create();
        // The service input uses the capitalised keys InstanceId and StepId, unlike the lower-case
        // keys of the incoming pipeline.
        ValuesEmulator.put(input, "InstanceId", iid);
        ValuesEmulator.put(input, "StepId", sid);

        // The StepInput value from the service output is written into the caller's own pipeline as
        // stepInput, and that same pipeline object is returned.
        IData output = Service.doInvoke("pub.businessprocess.control", "getStepInput", input);
        IData stepInputPipe = (IData)ValuesEmulator.get(output, "StepInput");

        cursor = pipeline.getCursor();
        ValuesEmulator.put(cursor, "stepInput", stepInputPipe);

        return pipeline;
     }
      catch (Exception e)
      {
         Debug.logError(910, 119, e.toString());
         Debug.logDebugPlus(4, 910, 119, Debug.stackTraceToString(e));
         throw new MonitorException(e, PkgUtil.msg(910, e.toString()));
      }
     finally{
        // The cursor is destroyed even when the call fails; it is still null when the failure
        // happens before the pipeline cursor is opened.
        if (cursor != null) cursor.destroy();
     }
   }

}
