package pub.monitor;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.app.Archive;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.monitor.common.util.PkgUtil;
import com.wm.util.Table;

import java.util.Locale;

public class archive
{
	static final archive _instance = new archive();
	public static final String PATH = "pub.monitor.archive";
	public static final String PRIV_ALIAS = "webm.func.priv.data.management.archiving";

    static archive _newInstance() { 
		return new archive(); 
    }

    static archive _cast(Object o) { 
		return (archive)o; 
    }
	
	/**
	 * Invoke the service archiving task.
	 * 
	 * <br> <b>Input Parameters:</b>
	 * 
	 * <table border="1" cellspacing="0" cellpadding="5">
	 * <tr valign=top align=left bgcolor="#c0c0c0"><td><b>Name</b></td><td><b>Type</b></td><td><b>Description</b></td></tr>
	 * <tr valign=top align=left><td><tt>todate</tt></td><td><tt>String</tt></td><td>Specify if archiving must be performed on a specific date</td></tr>
	 * <tr valign=top align=left><td><tt>days</tt></td><td><tt>String</tt></td><td>The number of days before current date</td></tr>
	 * <tr valign=top align=left><td><tt>archiveAction</tt></td><td><tt>String</tt></td><td>action could be ‘archive’ or ‘delete’.</td></tr>
	 *	<tr valign=top align=left><td><tt>status</tt></td><td><tt>String</tt></td><td>
	 *		Specify the status of the instances to archive or delete.
	 *		All: The instances of all the remaining Service Status must be selected
     *      Success: The instances with Success status must be selected
     *      Failure: The instances with Failure status must be selected
	 * </td></tr>
	 * <tr valign=top align=left><td><tt>batchSize</tt></td><td><tt>String</tt></td><td>The size of the group of the instances</td></tr>
	 * <tr valign=top align=left><td><tt>locale</tt></td><td><tt>String</tt></td><td>Locale for messages</td></tr> 
	 * </table>
	 *
	 * <br> <b>Output Parameters:</b>
	 * 
	 * <table border="1" cellspacing="0" cellpadding="5">
	 * <tr valign=top align=left bgcolor="#c0c0c0"><td><b>Name</b></td><td><b>Type</b></td><td><b>Description</b></td></tr>
	 * <tr valign=top align=left><td><tt>message</tt></td><td><tt>String</tt></td><td>Message that result from the operation </td></tr> 
	 * </table>
	 * 
	 * @param pipeline
	 * <pre>
	 * INPUT: todate (String), days (String), archiveAction (String), 
	 *        status (String), batchSize (String), modelId (String[]), 
	 *        locale (String) 
	 * OUTPUT: message (String) object is key:
	 * </pre>
	 */
    
    public static final void processArchive(IData pipeline) throws ServiceException
    {
        Locale oLocale = null;
        
        try
        {
            String sToDate = ValuesEmulator.getString(pipeline,"todate");
            String sDays = ValuesEmulator.getString(pipeline, "days");
            String archiveAction = ValuesEmulator.getString(pipeline, "archiveAction"); //archive or delete
            String serviceStatus = ValuesEmulator.getString(pipeline, "status");
            String sBatchSize = ValuesEmulator.getString(pipeline, "batchSize");
            String[] sContextIDs = ValuesEmulator.getStringArray(pipeline, "modelId");
			String locale = ValuesEmulator.getString(pipeline, "locale"); 
			if (locale != null && !locale.equals("")) {
				oLocale = new Locale(locale); 
			} else { 
				oLocale = InvokeState.getCurrentSession().getLocale();
			} 
            if (Permissions.isPrivilegeGranted("webm.func.priv.data.management.archiving"))
            {
	            String sMessage = Archive.processArchive(sToDate,
	                                                        sDays,
	                                                        archiveAction,
	                                                        serviceStatus,
	                                                        sBatchSize,
	                                                        sContextIDs,
														oLocale);
                ValuesEmulator.put(pipeline, "message", sMessage);
	        }
            else //display privilege message
			{
				ValuesEmulator.put(pipeline, "message", 
					PkgUtil.msg(323, oLocale));
			}
        }
        catch(Exception e)
        {
            String errorMsg = PkgUtil.msg(301,e.toString(), oLocale);
            Debug.logError(20, 120, PkgUtil.lbl(e.getMessage()));

            ValuesEmulator.put(pipeline, "errorMessage", errorMsg);
            MonitorUtil.rethrow(new Exception(errorMsg), PATH, "processArchive");         
        }
    }

    /**
	 * getArchiveInfo -- retrieve archiving information.
	 * 
	 * <br> <b>Input Parameters:</b>
	 * <br> <b>Output Parameters:</b>
	 * <pre>
	 * OUTPUT: archiveInfo (Table) object is key:
	 * </pre>
	 */
    
    public static final void getArchiveInfo(IData pipeline) throws ServiceException
    {
        try
        {
            Table archiveInfo = Archive.getArchiveInfo();
            ValuesEmulator.put(pipeline, "archiveInfo",archiveInfo);
        }
        catch(Exception e)
        {
            String errorMsg = PkgUtil.msg(301,e.toString());
            Debug.logError(20,120,PkgUtil.lbl(e.getMessage()));
            ValuesEmulator.put(pipeline,  "errorMessage", errorMsg);
            MonitorUtil.rethrow(new Exception(errorMsg),PATH, "getArchiveInfo");         
        }
    }

    public static final void serviceArchive(IData pipeline) throws ServiceException
    {
        Locale oLocale = null;
        
        try
        {
            String sToDate = ValuesEmulator.getString(pipeline,"todate");
            String sDays = ValuesEmulator.getString(pipeline, "days");
            String archiveAction = ValuesEmulator.getString(pipeline, "archiveAction"); //archive or delete
            String serviceStatus = ValuesEmulator.getString(pipeline, "status");
            String sBatchSize = ValuesEmulator.getString(pipeline, "batchSize");
			String locale = ValuesEmulator.getString(pipeline, "locale"); 
			if (locale != null && !locale.equals("")) {
				oLocale = new Locale(locale); 
			} else { 
				oLocale = InvokeState.getCurrentSession().getLocale();
			} 
            
            String isJdbcArchive = MonitorUtil.getMonitorProperty("wm.monitor.jdbcArchive");
            if(isJdbcArchive == null)
                isJdbcArchive = "false";
            
            //call archive method on db if the archiving is for JDBC Pub Services
            if(isJdbcArchive.equals("true") && Permissions.isPrivilegeGranted(PRIV_ALIAS))
            {
                String sMessage = Archive.serviceArchive(sToDate,
	                  sDays,
	                  archiveAction,
	                  serviceStatus,
	                  sBatchSize, oLocale);
                ValuesEmulator.put(pipeline, "message", sMessage);                                                                                                                   
            }
            else if (Permissions.isPrivilegeGranted("webm.func.priv.data.management.archiving"))
            {
	            String sMessage = Archive.serviceArchive(sToDate,
	                                                        sDays,
	                                                        archiveAction,
	                                                        serviceStatus,
	                                                        sBatchSize, oLocale);
                ValuesEmulator.put(pipeline, "message", sMessage);
				}
            else //display privilege message
			{
				ValuesEmulator.put(pipeline, "message", 
					PkgUtil.msg(323, oLocale));
			}
        }
        catch(Exception e)
        {
            String errorMsg = PkgUtil.msg(301,e.toString(), oLocale);
            Debug.logError(20, 120, PkgUtil.lbl(e.getMessage()));

            ValuesEmulator.put(pipeline, "errorMessage", errorMsg);
            MonitorUtil.rethrow(new Exception(errorMsg), PATH, "serviceArchive");         
        }
    }

    public static final void activationArchive(IData pipeline) throws ServiceException
    {
        Locale oLocale = null;
        
        try
        {
            String sToDate = ValuesEmulator.getString(pipeline,"todate");
            String sDays = ValuesEmulator.getString(pipeline, "days");
            String archiveAction = ValuesEmulator.getString(pipeline, "archiveAction"); //archive or delete
            String serviceStatus = ValuesEmulator.getString(pipeline, "status");
            String sBatchSize = ValuesEmulator.getString(pipeline, "batchSize");
			String locale = ValuesEmulator.getString(pipeline, "locale"); 

			if (locale != null && !locale.equals("")) {
				oLocale = new Locale(locale); 
			} else { 
				oLocale = InvokeState.getCurrentSession().getLocale();
			} 
            String isJdbcArchive = MonitorUtil.getMonitorProperty("wm.monitor.jdbcArchive");
            if(isJdbcArchive == null)
                isJdbcArchive = "false";
            
            //call archive method on db if the archiving is for JDBC Pub Services
            if(isJdbcArchive.equals("true") && Permissions.isPrivilegeGranted(PRIV_ALIAS))
            {
                String sMessage = Archive.activationArchive(sToDate,
                                                        sDays,
                                                        archiveAction,
                                                        serviceStatus,
                                                        sBatchSize, oLocale);
                ValuesEmulator.put(pipeline, "message", sMessage);                                                                                                                   
            }
            else if (Permissions.isPrivilegeGranted("webm.func.priv.data.management.archiving"))
            {
	            String sMessage = Archive.activationArchive(sToDate,
	                                                        sDays,
	                                                        archiveAction,
	                                                        serviceStatus,
	                                                        sBatchSize, oLocale);
                ValuesEmulator.put(pipeline, "message", sMessage);
	        }
            else //display privilege message
			{
				ValuesEmulator.put(pipeline, "message", 
					PkgUtil.msg(323, oLocale));
			}
        }
        catch(Exception e)
        {
            String errorMsg = PkgUtil.msg(301,e.toString(), oLocale);
            Debug.logError(20, 120, PkgUtil.lbl(e.getMessage()));

            ValuesEmulator.put(pipeline, "errorMessage", errorMsg);
            MonitorUtil.rethrow(new Exception(errorMsg), PATH, "activationArchive");         
        }
    }

    public static final void documentArchive(IData pipeline) throws ServiceException
    {
        Locale oLocale = null;
        
        try
        {
            String sToDate = ValuesEmulator.getString(pipeline,"todate");
            String sDays = ValuesEmulator.getString(pipeline, "days");
            String archiveAction = ValuesEmulator.getString(pipeline, "archiveAction"); //archive or delete
            String sBatchSize = ValuesEmulator.getString(pipeline, "batchSize");
			String locale = ValuesEmulator.getString(pipeline, "locale"); 
			if (locale != null && !locale.equals("")) {
				oLocale = new Locale(locale); 
			} else { 
				oLocale = InvokeState.getCurrentSession().getLocale();
			} 
            
            String isJdbcArchive = MonitorUtil.getMonitorProperty("wm.monitor.jdbcArchive");
            if(isJdbcArchive == null)
                isJdbcArchive = "false";
            
            //call archive method on db if the archiving is for JDBC Pub Services
            if(isJdbcArchive.equals("true") && Permissions.isPrivilegeGranted(PRIV_ALIAS))
            {
                 String sMessage = Archive.documentArchive(sToDate,
                                                   sDays,
                                                   archiveAction,
                                                   sBatchSize, oLocale);
                ValuesEmulator.put(pipeline, "message", sMessage);                                                                                                                   
            }
            else if (Permissions.isPrivilegeGranted("webm.func.priv.data.management.archiving"))
            {
	            String sMessage = Archive.documentArchive(sToDate,
	                                                        sDays,
	                                                        archiveAction,
	                                                        sBatchSize, oLocale);
                ValuesEmulator.put(pipeline, "message", sMessage);
	        }
            else //display privilege message
			{
				ValuesEmulator.put(pipeline, "message", 
					PkgUtil.msg(323, oLocale));
			}
        }
        catch(Exception e)
        {
            String errorMsg = PkgUtil.msg(301,e.toString(), oLocale);
            Debug.logError(20, 120, PkgUtil.lbl(e.getMessage()));

            ValuesEmulator.put(pipeline, "errorMessage", errorMsg);
            MonitorUtil.rethrow(new Exception(errorMsg), PATH, "documentArchive");         
        }
    }

    public static final void serverArchive(IData pipeline) throws ServiceException
    {
        Locale oLocale = null;
        
        try
        {
            String sToDate = ValuesEmulator.getString(pipeline,"todate");
            String sDays = ValuesEmulator.getString(pipeline, "days");
            String archiveAction = ValuesEmulator.getString(pipeline, "archiveAction"); //archive or delete
            String sBatchSize = ValuesEmulator.getString(pipeline, "batchSize");
			String locale = ValuesEmulator.getString(pipeline, "locale"); 
			if (locale != null && !locale.equals("")) {
				oLocale = new Locale(locale); 
			} else { 
				oLocale = InvokeState.getCurrentSession().getLocale();
			} 
            String isJdbcArchive = MonitorUtil.getMonitorProperty("wm.monitor.jdbcArchive");
            if(isJdbcArchive == null)
                isJdbcArchive = "false";
                        
            //call archive method on db if the archiving is for JDBC Pub Services
            if(isJdbcArchive.equals("true") && Permissions.isPrivilegeGranted(PRIV_ALIAS))
            {
                String sMessage = Archive.serverArchive(sToDate,
                                                   sDays,
                                                   archiveAction,
                                                   sBatchSize, oLocale);
                ValuesEmulator.put(pipeline, "message", sMessage);                                                                                                                   
            }
            else if (Permissions.isPrivilegeGranted("webm.func.priv.data.management.archiving"))
            {
	            String sMessage = Archive.serverArchive(sToDate,
	                                                        sDays,
	                                                        archiveAction,
	                                                        sBatchSize, oLocale);
                ValuesEmulator.put(pipeline, "message", sMessage);
	        }
            else //display privilege message
			{
				ValuesEmulator.put(pipeline, "message", 
					PkgUtil.msg(323, oLocale));
			}
        }
        catch(Exception e)
        {
            String errorMsg = PkgUtil.msg(301,e.toString(), oLocale);
            Debug.logError(20, 120, PkgUtil.lbl(e.getMessage()));

            ValuesEmulator.put(pipeline, "errorMessage", errorMsg);
            MonitorUtil.rethrow(new Exception(errorMsg), PATH, "serverArchive");         
        }
    }

	
    /**
	 * setOperationParameters -- save parameter changes.
	 * 
	 * <br> <b>Input Parameters:</b>
	 * 
	 * <table border="1" cellspacing="0" cellpadding="5">
	 * <tr valign=top align=left bgcolor="#c0c0c0"><td><b>Name</b></td><td><b>Type</b></td><td><b>Description</b></td></tr>
	 * <tr valign=top align=left><td><tt>m__autoArchive</tt></td><td><tt>String</tt></td><td>Specify whether selections for archiving should be performed automatically</td></tr>
	 * <tr valign=top align=left><td><tt>m__serviceLifespanEnabled</tt></td><td><tt>String</tt></td><td>Specify whether service instance lifespan should be used for automatic archive selection</td></tr>
	 * <tr valign=top align=left><td><tt>m__serviceLifespan</tt></td><td><tt>String</tt></td><td>The amount services must be alive</td></tr>
	 * <tr valign=top align=left><td><tt>m__serviceLifespanUnits</tt></td><td><tt>String</tt></td><td>The time units for the service lifespan</td></tr>
	 * <tr valign=top align=left><td><tt>m__documentLifespanEnabled</tt></td><td><tt>Stringt</tt></td><td>Specify whether document instance lifespan should be used for automatic archive selection</td></tr>
	 * <tr valign=top align=left><td><tt>m__documentLifespan</t></td><td><tt>String</tt></td><td>The amount document must be alive</td></tr>
	 * <tr valign=top align=left><td><tt>m__documentLifespanUnits</tt></td><td><tt>String</tt></td><td>The time units for the document lifespan</td></tr>
	 * <tr valign=top align=left><td><tt>m__serviceInputOutputEnabled</tt></td><td><tt>String</tt></td><td>Specify whether service input or output should be cleared upon completion</td></tr>
	 * <tr valign=top align=left><td><tt>m__serviceInputOutput</tt></td><td><tt>String</tt></td><td>The document input or output size</td></tr>
	 * <tr valign=top align=left><td><tt>m__serviceInputOutputUnits</tt></td><td><tt>String</tt></td><td>The size units for the service input or output</td></tr> 
	 * <tr valign=top align=left><td><tt>m__exportDays</tt></td><td><tt>String</tt></td><td>Specify whether is enabled export days</td></tr> 
	 * <tr valign=top align=left><td><tt>m__exportDay</tt></td><td><tt>String</tt></td><td>The oldest first archived instances will be exported</td></tr> 
	 * <tr valign=top align=left><td><tt>m__exportDayUnits</tt></td><td><tt>String</tt></td><td>The size units for the export days</td></tr> 
	 * <tr valign=top align=left><td><tt>m__scheduledArchiving</tt></td><td><tt>String</tt></td><td>Specify whether is enabled scheduled archiving</td></tr> 
	 * <tr valign=top align=left><td><tt>m__timeInput</tt></td><td><tt>String</tt></td><td>The period for which an archiving job will be started periodically</td></tr> 
	 * <tr valign=top align=left><td><tt>m__timeInputOption</tt></td><td><tt>String</tt></td><td>The start date for scheduled archiving </td></tr>
	 * <tr valign=top align=left><td><tt>locale</tt></td><td><tt>String</tt></td><td>Locale for messages</td></tr>
	 * </table>
	 *
	 * <br> <b>Output Parameters:</b>
	 * 
	 * <table border="1" cellspacing="0" cellpadding="5">
	 * <tr valign=top align=left bgcolor="#c0c0c0"><td><b>Name</b></td><td><b>Type</b></td><td><b>Description</b></td></tr>
	 * <tr valign=top align=left><td><tt>message</tt></td><td><tt>String</tt></td><td>Message that result from the operation </td></tr> 
	 * </table>
	 * 
	 * @param pipeline
	 * <pre>
	 * INPUT: m__autoArchive (String), m__serviceLifespanEnabled (String),
	 *        m__serviceLifespan (String), m__serviceLifespanUnits (String),
	 *        m__documentLifespanEnabled (String), m__documentLifespan (String),
	 *        m__documentLifespanUnits (String), m__serviceInputOutputEnabled (String),
	 *        m__serviceInputOutput (String), m__serviceInputOutputUnits (String),
	 *        m__exportDays (String), m__exportDay (String), m__exportDayUnits (String),
	 *        m__scheduledArchiving (String), m__timeInput (String),
	 *       m__timeInputOption (String), m__locale (String) 
	 * OUTPUT: message (String) object is key:
	 * </pre>
	 */
    
    public static final void setOperationParameters(IData pipeline) throws ServiceException
    {   
   		try
    	{
    			String message = Archive.updateOperationMgmtParameters(pipeline);
    			ValuesEmulator.put(pipeline, "message", message);
    	}
    	catch(Exception e)
    	{
    			String errorMsg = PkgUtil.msg(301,e.toString());
    			Debug.logError(20,120,errorMsg);
    			ValuesEmulator.put(pipeline, "errorMessage", errorMsg);
    			MonitorUtil.rethrow(new Exception(errorMsg),PATH, "setOperationParameters");         
    	}
    }
}
