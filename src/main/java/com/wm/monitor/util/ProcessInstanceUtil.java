/*
 * Static helpers that copy process-instance query or priority parameters into a service pipeline,
 * from either another IData or a JSON object. They also parse comma-separated inputs and turn
 * instance status codes and timestamps into a duration string. Each copy method writes fixed keys
 * under the same names into the given pipeline, closes its cursors and returns that same object,
 * so callers may ignore the return value. No state is kept between calls.
 */
package com.wm.monitor.util;

import com.webmethods.bpo.common.service.mon.util.WsClientUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;

public class ProcessInstanceUtil {
	
	/**
	 * Returns null when outputFields is absent; otherwise it upper-cases then trims each
	 * comma-separated entry, so "name, status" gives [NAME, STATUS] and an empty string gives one
	 * empty entry.
	 */
	public static List<String> getFieldListFromPipeline(IData pipeline)
	{
		List<String> fieldList=null;
		String fields=(String) ValuesEmulator.get(pipeline, "outputFields");
		if(fields!=null)
		{
		String strArray[]=fields.split(",");
		if(strArray!=null&&strArray.length>0)
		{
			fieldList=new ArrayList<String>();
			for(int i=0;i<strArray.length;i++)
				fieldList.add(strArray[i].toUpperCase().trim());
		}
		}
		return fieldList;
	}

	/**
	 * Copies eleven keys, including processKey, the paging keys and the startedTime bounds, but
	 * not outputFields.
	 */
	public static IData getPipelineFromQueryIData(IData pipeline,
			IData processInstance) 
	{
		IDataCursor instanceIDataCursor=pipeline.getCursor();
		IDataCursor inputCursor=processInstance.getCursor();
		IDataUtil.put(instanceIDataCursor,"processKey",IDataUtil.get(inputCursor, "processKey"));
		IDataUtil.put(instanceIDataCursor,"pageNumber",IDataUtil.get(inputCursor, "pageNumber"));
		IDataUtil.put(instanceIDataCursor,"pageSize",IDataUtil.get(inputCursor, "pageSize"));
		IDataUtil.put(instanceIDataCursor,"status",IDataUtil.get(inputCursor, "status"));
		IDataUtil.put(instanceIDataCursor,"fromDate",IDataUtil.get(inputCursor, "fromDate"));
		IDataUtil.put(instanceIDataCursor,"toDate",IDataUtil.get(inputCursor, "toDate"));
		IDataUtil.put(instanceIDataCursor,"startedTimeFrom",IDataUtil.get(inputCursor, "startedTimeFrom"));
		IDataUtil.put(instanceIDataCursor,"startedTimeTo",IDataUtil.get(inputCursor, "startedTimeTo"));
		IDataUtil.put(instanceIDataCursor,"instanceId",IDataUtil.get(inputCursor, "instanceId"));
		IDataUtil.put(instanceIDataCursor,"customId",IDataUtil.get(inputCursor, "customId"));
		IDataUtil.put(instanceIDataCursor,"isCustomIdExact",IDataUtil.get(inputCursor, "isCustomIdExact"));
		instanceIDataCursor.destroy();
		inputCursor.destroy();
		return pipeline;
	}

	public static IData getPipelineFromPriorityIData(IData pipeline,
			IData processInstance) 
	{	
		IDataCursor pipelineCursor=pipeline.getCursor();
		IDataCursor inputCursor=processInstance.getCursor();
		IDataUtil.put(pipelineCursor,"ProcessInstanceID",IDataUtil.get(inputCursor, "ProcessInstanceID"));
		IDataUtil.put(pipelineCursor,"Priority",IDataUtil.get(inputCursor, "Priority"));
		pipelineCursor.destroy();
		inputCursor.destroy();
		return pipeline;
	}
	
	public static IData getPipelineFromPriorityJson(IData pipeline,
			JSONObject processInstance) 
	{
		IDataCursor instanceIDataCursor=pipeline.getCursor();
		IDataUtil.put(instanceIDataCursor,"ProcessInstanceID",processInstance.get("ProcessInstanceID"));
		IDataUtil.put(instanceIDataCursor,"Priority",processInstance.get("Priority"));
		instanceIDataCursor.destroy();
		return pipeline;
	}

	/**
	 * Copies seven keys; unlike the IData variant it adds outputFields, the key
	 * getFieldListFromPipeline reads, and skips processKey, the paging keys and the startedTime
	 * bounds.
	 */
	public static IData getPipelineFromQueryJson(IData pipeline,
			JSONObject processInstance) 
	{
		IDataCursor instanceIDataCursor=pipeline.getCursor();
		IDataUtil.put(instanceIDataCursor,"instanceId",processInstance.get("instanceId"));
		IDataUtil.put(instanceIDataCursor,"customId",processInstance.get("customId"));
		IDataUtil.put(instanceIDataCursor,"fromDate",processInstance.get("fromDate"));
		IDataUtil.put(instanceIDataCursor,"toDate",processInstance.get("toDate"));
		IDataUtil.put(instanceIDataCursor,"status",processInstance.get("status"));
		IDataUtil.put(instanceIDataCursor,"isCustomIdExact",processInstance.get("isCustomIdExact"));
		IDataUtil.put(instanceIDataCursor,"outputFields",processInstance.get("outputFields"));
		instanceIDataCursor.destroy();
		return pipeline;
	}

	/**
	 * Null gives null and "1,2,3" gives {1,2,3}; entries are not trimmed, so "1, 2" throws
	 * NumberFormatException on " 2".
	 */
	public static int[] getIntArrayfromString(String text) 
	{
		int[] intArray=null;
		if(text!=null)
		{
		String []strArray=text.split(",");
		if(strArray!=null&&strArray.length>0)
		{
			intArray=new int[strArray.length];
			for(int i=0;i<strArray.length;i++)
				intArray[i]=Integer.parseInt(strArray[i]);
		}
		}
		return intArray;
	}

	
	public static String getDurationString(int firstStatus, int lastStatus,
			long lastTime, long startTime) 
	{
		// status values are process instance state codes; -1 means no duration
		long duration = -1;
		// Any other first status leaves duration at -1; times are in milliseconds, matching
		// System.currentTimeMillis in the last branch.
		if (firstStatus == 1)
		{
		   
		   // For these codes the elapsed time is last minus start, so startTime 1000 and lastTime
		   // 4000 give 3000; codes 32768 and 8 give 0, and any other code measures up to now.
		   if (lastStatus == 2 || lastStatus == 4 || lastStatus == 1024 )
		   {
			   duration = lastTime - startTime;
		   }
		   else if (lastStatus == 32768 || lastStatus == 8)
			   duration = 0;
		   else
		       duration = System.currentTimeMillis() - startTime;
		}
		// -1 is passed on unchanged, so how it is shown is up to WsClientUtil.getDurationString.
		return WsClientUtil.getDurationString(duration);
	}
	
}
