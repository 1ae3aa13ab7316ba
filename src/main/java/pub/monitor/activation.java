package pub.monitor;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.app.Activation;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorException;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.monitor.common.util.PkgUtil;
import com.wm.monitor.db.BasicList;
import com.wm.monitor.db.Constants;
import com.wm.monitor.permission.QueryAttributes;
import com.wm.util.Table;

import java.util.Date;

public final class activation implements Constants
{
	// Standard pattern for a flow container
	static final activation _instance = new activation();
	private static final String CLASS  = "pub.monitor.activation";
	static activation _newInstance()		{ return new activation(); 	}
	static activation _cast(Object o)	{ return (activation)o;	}
	
/**
 * 
 * This is the public service.  Queries for Activation records and puts the result 
 * table into "activations" (null if nothing was found).
 * 
 * If "auditTypeSet" is missing or empty, the single "auditType" value is used instead.
 *
 * @param pipeline input: activationID[, activationIDExact][, auditTypeSet *][, auditType][, integrationName[, integrationNameExact]] 
 *								[, componentName[, componentNameExact]] [, range][, fromDate[, toDate]][, maxRows][, isAnd]
 *								[, sortColumn[, sortAscending]]
 * @return output: activations
 */
	public static final void getList(IData pipeline) throws ServiceException
	{
		try
		{
			
			// get all entry points
			String actID = ValuesEmulator.getString(pipeline, "activationID");
			String aie = ValuesEmulator.getString(pipeline, "activationIDExact");
			boolean actIDExact = (aie!=null&&aie.equalsIgnoreCase("true"));
			// get audit type set 
			String [] audTypeList = (String [])ValuesEmulator.get(pipeline, "auditTypeSet");
			int[] auditTypeSet = null;
			if(audTypeList == null || audTypeList.length == 0)
			{
				String strAudType = ValuesEmulator.getString(pipeline, "auditType");
				auditTypeSet = MonitorUtil.convertAuditType(new String[]  {strAudType});
			}
			else auditTypeSet = MonitorUtil.convertAuditType(audTypeList);
				
			String intName = ValuesEmulator.getString(pipeline, "integrationName");
			String ine = ValuesEmulator.getString(pipeline, "integrationNameExact");
			boolean intNameExact = (ine!=null&&ine.equalsIgnoreCase("true"));
			String compName = ValuesEmulator.getString(pipeline, "componentName");
			String cne = ValuesEmulator.getString(pipeline, "componentNameExact");
			boolean compNameExact = (cne!=null&&cne.equalsIgnoreCase("true"));
			String selectRange = ValuesEmulator.getString(pipeline, "range");
			Date fromDate = (Date)ValuesEmulator.get(pipeline, "fromDate"); 
			Date toDate = (Date)ValuesEmulator.get(pipeline, "toDate");
			int maxRows = ValuesEmulator.getInt( pipeline, "maxRows", 0 );
			// TRUE,FALSE
			String ia = ValuesEmulator.getString(pipeline, "isAnd");
			boolean isAnd = (ia!= null && !ia.equalsIgnoreCase("false"));

			Table t = null;
			
			BasicList bl = Activation.getList(actID, actIDExact,
				auditTypeSet, intName, intNameExact, compName,
				compNameExact, selectRange, 
				fromDate==null?new Long(0):new Long(fromDate.getTime()), toDate==null?new Long(0):new Long(toDate.getTime()), maxRows, isAnd);

			if(bl.getRowCount() > 0) 
			{
				String sortCol = ValuesEmulator.getString(pipeline, "sortColumn");
				if(sortCol!=null && sortCol.length()>0)
				{
					String sa = ValuesEmulator.getString(pipeline, "sortAscending");
					boolean sortAsc = (sa!=null && sa.equalsIgnoreCase("true"));
					bl.sort(sortCol ,sortAsc);
				}
				
				t = new Table(  bl.getFields() );
				while( bl.next() ){
					t.addRow( bl.getRow() );
				}
			}
			ValuesEmulator.put(pipeline, "activations", t );

		}
		catch(Exception e)
		{
			Debug.logError(219, 119,e.toString());
			MonitorUtil.rethrow(e, CLASS, "getList");
		}
		
	}
	
/**
 * 
 * This is the public service.  Executes a query by queryName and returns an activation 
 * list as defined in 'getList'.
 * If the query has no input fields, its select and where clauses are run directly.
 *
 * @param pipeline input: queryName
 * @return output: activations
 */
	public static final void getListByQueryName(IData pipeline) throws ServiceException
	{
		try
		{
			Table t = null;
			
			// try to load query
			ValuesEmulator.remove(pipeline, "selectClause");
			ValuesEmulator.remove(pipeline, "whereClause");
			ValuesEmulator.put(pipeline, "queryType", 3);
			Service.doInvoke("wm.monitor.customQuery", "loadQueryByName", pipeline);
			IData inputFields = (IData)ValuesEmulator.get(pipeline, "inputFields");
			Debug.logDebugPlus (4, 967, 119, inputFields);
			if(inputFields != null)
			{
				String auditType = ValuesEmulator.getString(inputFields, "auditType");
				if(MonitorUtil.charCheck(auditType, "_"))
				{
					String[] auditTypeSet = MonitorUtil.createArray(auditType, "_");
					ValuesEmulator.put(inputFields, "auditTypeSet", auditTypeSet);
				}
				else ValuesEmulator.put(inputFields, "auditTypeSet", new String[] {auditType});
				
				getList(inputFields);
				t = (Table)ValuesEmulator.get(inputFields, "activations");
				ValuesEmulator.remove(inputFields, "activations");
			}
			else
			{
				String select = ValuesEmulator.getString(pipeline, "selectClause");
				String where = ValuesEmulator.getString(pipeline, "whereClause");
				if(select!=null && where!=null)
				{
					BasicList bl = com.wm.monitor.app.Service.getList(select+where);
					t = null;
					if(bl.getRowCount() > 0) 
					{
						t = new Table(  bl.getFields() );
						while( bl.next() ){
							t.addRow( bl.getRow() );
						}
					}
				}
			}
			ValuesEmulator.put(pipeline, "activations", t );

		}
		catch(Exception e)
		{
			Debug.logError(219, 119,e.toString());
			MonitorUtil.rethrow(e, CLASS, "getListByQueryName");
		}
	}
	
/**
 * Reads the details of an activation.
 *
 * @param pipeline input: activationID - Unique identifier for the activation to find details of. 
 * @return output: details
 */
	public static final void getDetails(IData pipeline) throws ServiceException
	{
		try
		{
			String actID = MonitorUtil.getRequiredParam(pipeline, "activationID");
			Table t = Activation.getDetails(actID);
			ValuesEmulator.put(pipeline, "details", t);
		}
		catch(Exception e)
		{
			Debug.logError(220, 119,e.toString());
			MonitorUtil.rethrow(e, CLASS, "getDetails");
		}
		
	}
	
/**
 * 
 * This is the public service.  Queries for the activation history for a given 
 * ActivationId.
 * 
 * If not found the table will be null.
 *
 * @param pipeline input: activationID - Unique identifier for the activation to find the history for.
 * @return output: history
 */
	public static final void getHistory(IData pipeline) throws ServiceException
	{
		try
		{
			String actID = MonitorUtil.getRequiredParam(pipeline, "activationID");
			Table t = null;		
			
			BasicList bl = Activation.getHistory(actID);
			if(bl.getRowCount() > 0)
			{
				t = new Table(bl.getFields());
				while(bl.next()){
					t.addRow(bl.getRow());
				}
			}
			ValuesEmulator.put(pipeline, "history", t);
		}
		catch(Exception e)
		{
			Debug.logError(221, 119,e.toString());
			MonitorUtil.rethrow(e, CLASS, "getHistory");
		}
		
	}
	
/**
 * 
 * This is the public service.  Reads the errors associated with the specified activationID. 
 * 
 * If none are found the table will be null.
 *
 * @param pipeline input: activationID 
 * @return output: errors
 */
	public static final void getErrors(IData pipeline) throws ServiceException
	{
		try
		{
			String actID = MonitorUtil.getRequiredParam(pipeline, "activationID");
			Table t = null;
			
			BasicList bl = Activation.getErrors(actID);

			if(bl.getRowCount() > 0)
			{
				t = new Table(bl.getFields());
				while(bl.next()){
					t.addRow(bl.getRow());
				}
			}
			ValuesEmulator.put(pipeline, "errors", t);
			
		}
		catch(Exception e)
		{
			Debug.logError(221, 119,e.toString());
			MonitorUtil.rethrow(e, CLASS, "getErrors");
		}
		
	}

/**
 * Queries for the activity log entries of the activation.
 * 
 * If none are found, activityLogs is set to null.
 *
 * @param pipeline input: activationID
 * @return output: activityLogs
 */
	public static final void getActivityLogs(IData pipeline) throws ServiceException
	{
		try
		{
			String actID = MonitorUtil.getRequiredParam(pipeline, "activationID");
			Table t = null;		
			
			BasicList bl = Activation.getActivityLogs(actID);
			
			if (bl.getRowCount() > 0)
			{
				t = new Table(bl.getFields());
				while(bl.next()) {
					t.addRow(bl.getRow());
				}
			}
			ValuesEmulator.put(pipeline, "activityLogs", t);
		}
		catch(Exception e)
		{
			Debug.logError(46, 119,e.toString());
			MonitorUtil.rethrow(e, CLASS, "getActivityLogs");
		}
	}
	
/**
 * Queries for the custom fields and values stored for the activation.
 * 
 * @param pipeline input: activationID - Unique identifier for the activation to find list of fields
 * @return output: customData
 */
	public static final void getCustomData(IData pipeline) throws ServiceException
	{
		try
		{
			String actID = MonitorUtil.getRequiredParam(pipeline, "activationID");
			Table t = null;
			
			BasicList bl = Activation.getCustomData(actID);
			if (bl.getRowCount() > 0)
			{
				t = new Table(bl.getFields());
				bl.beforeFirst();
				while(bl.next()) {
					t.addRow(bl.getRow());
				}
			}
			ValuesEmulator.put(pipeline, "customData", t);
		}
		catch(Exception e)
		{
			Debug.logError(219, 119,e.toString());
			MonitorUtil.rethrow(e, CLASS, "getCustomData");
		}
	}

/**
 * Checks whether the Activation ID exists.
 *
 * @param pipeline input: activationID -  Unique identifier for the activation.
 * @return output: exists - string - "true" or "false".
 */
	public static final void exists(IData pipeline) throws ServiceException
	{
		try {
			String activationID = 
				MonitorUtil.getRequiredParam(pipeline, "activationID");
	
			boolean exists = Activation.exists(activationID);

			ValuesEmulator.put(pipeline, "exists", (new Boolean(exists)).toString());
		}
		catch(Exception e)
		{
			Debug.logError(1104, 119,e.toString());
			MonitorUtil.rethrow(e, CLASS, "exists");
		}
	}
	
/**
 * Returns the list of activation queries for the current user.
 *
 * @param pipeline    		input :	display - boolean
 * @return      pipeline output:  queryList
 */
	public static final void getQueryList(IData pipeline) throws MonitorException
	{
		try {
			Table t = null;

			boolean display = ValuesEmulator.getBoolean(pipeline, "display");
			t = QueryAttributes.getQueryList(Service.getUser().getName(), 3, display);
			ValuesEmulator.put(pipeline, "queryList", t);
		}
		catch(Exception e)
		{
			Debug.logError(844, 119,e.toString());
			ValuesEmulator.put(pipeline, "message", PkgUtil.msg(844, e.toString()));
			MonitorUtil.rethrow(e, CLASS, "getQueryList");
		}
	}
}
