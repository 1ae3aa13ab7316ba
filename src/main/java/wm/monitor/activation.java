/*
 * Pipeline services for activation records. getDetails fetches one activation's detail table,
 * either by audit ID or by activation ID. getList runs a search and passes the result to the
 * shared list handler. generateListSQL returns the SQL a search would run, split into a select
 * clause and a where clause. getList and generateListSQL read the same search inputs with the same
 * parsing rules, so a change to one should be mirrored in the other. Errors are logged and
 * rethrown through MonitorUtil.
 */
package wm.monitor;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.Session;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.app.Activation;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.monitor.db.BasicList;
import com.wm.monitor.db.Constants;
import com.wm.monitor.query.StringQuery;
import com.wm.util.Table;

public final class activation implements Constants {

	// ---( internal utility methods )---

	final static activation _instance = new activation();

	static activation _newInstance() {
		return new activation();
	}

	static activation _cast(Object o) {
		return (activation) o;
	}

	// ---( server methods )---
	private static final String CLASS = "wm.monitor.activation";

	public static final void getDetails(IData pipeline)
	        throws ServiceException {
	    // pipeline
	    // [i] field:0:required activationID
	    // [i] field:0:required auditID
	    // [i] field:0:required auditTimestamp
	    // [o] object:0:required details
	    
	    try {
	        Table t = null;
	        // The activation ID is used only when no audit ID is given.
	        String actID = ValuesEmulator.getString(pipeline, "activationID");
	        String auditID = ValuesEmulator.getString(pipeline, "auditID");
	        
	        // An audit ID, when present and non-empty, takes precedence over the activation ID.
	        if (auditID != null && auditID.length() > 0) {
		        String auditTs = ValuesEmulator.getString(pipeline, "auditTimestamp");
		        Long auditTimestamp = null;
		        try {
		        	// A non-numeric timestamp is ignored and leaves auditTimestamp null; a missing
		        	// timestamp is passed on as null in the same way.
		        	auditTimestamp = (auditTs == null? null: new Long(auditTs));
		        } catch (NumberFormatException nfe) {}
	       t = Activation.getDetailsByAuditID(auditID, auditTimestamp);
	        	
	        } else {
	       t = Activation.getDetails(actID);
	        }
	        ValuesEmulator.put(pipeline, "details", t);
	    } catch (Exception e) {
	        Debug.logError(220, 119, e.toString());
	        MonitorUtil.rethrow(e, CLASS, "getDetails");
	    }
	}

	public static final void getList(IData pipeline)
	        throws ServiceException {
	    // [i] field:0:required listID
	    // [i] field:0:required selectClause
	    // [i] field:0:required whereClause
	    // [i] field:0:required activationID
	    // [i] field:0:required activationIDExact
	    // [i] field:0:required auditTypeList
	    // [i] field:0:required integrationName
	    // [i] field:0:required integrationNameExact
	    // [i] field:0:required componentName
	    // [i] field:0:required componentNameExact
	    // [i] field:0:required range
	    // [i] field:0:required fromDate
	    // [i] field:0:required toDate
	    // [i] field:0:required maxRows
	    // [i] field:0:required isAnd
	    // [o] field:0:required outputRecordName
	    // [o] field:0:required requestedPageNum
	    try {
	        // listID names the session slot where the resulting list is stored.
	        String listID =
	            MonitorUtil.getRequiredParam(pipeline, "listID");
	        BasicList bl = null;
	        String selectClause =
	            ValuesEmulator.getString(pipeline, "selectClause");
	        String whereClause =
	            ValuesEmulator.getString(pipeline, "whereClause");
	
	        // The raw SQL path is taken only when both clauses are non-empty and the current
	        // user's "canEditSQL" setting is true. The two clauses are joined with nothing between
	        // them, so selectClause must end where whereClause begins. In every other case the
	        // structured search below is used.
	        if (selectClause != null && whereClause != null && !selectClause.equals("") && !whereClause.equals("")
	            && Permissions.getBooleanSetting(Service.getUser().getName(), "canEditSQL")) {
	        	bl = Activation.getList(selectClause + whereClause);
	
	        } else {
	            String actID =
	                ValuesEmulator.getString(pipeline, "activationID");
	            String aie =
	                ValuesEmulator.getString(pipeline, "activationIDExact");
	            // Checkbox-style flags: only the text "on", in any case, means true; an absent
	            // value or any other value means false.
	            boolean actIDExact =
	                aie != null && aie.equalsIgnoreCase("on");
	            String[] auditType =
	                (String[])ValuesEmulator.get(pipeline, "auditTypeList");
	            int[] auditTypeSet =
	                MonitorUtil.convertAuditType(auditType);
	            String intName =
	                ValuesEmulator.getString(pipeline, "integrationName");
	            String ine =
	                ValuesEmulator.getString(pipeline, "integrationNameExact");
	            boolean intNameExact =
	                ine != null && ine.equalsIgnoreCase("on");
	            String compName =
	                ValuesEmulator.getString(pipeline, "componentName");
	            String cne =
	                ValuesEmulator.getString(pipeline, "componentNameExact");
	            boolean compNameExact =
	                cne != null && cne.equalsIgnoreCase("on");
	            String selectRange =
	                ValuesEmulator.getString(pipeline, "range");
	            String fd =
	                ValuesEmulator.getString(pipeline, "fromDate");
	            // A missing or empty date becomes 0; a non-empty date is parsed by
	            // MonitorUtil.parseDate.
	            Long fromDate =
	                (fd != null &&
	                 fd.length() != 0 ?
	                 MonitorUtil.parseDate(fd) :
	                 new Long(0));
	            String td =
	                ValuesEmulator.getString(pipeline, "toDate");
	            Long toDate =
	                (td != null &&
	                 td.length() != 0 ?
	                 MonitorUtil.parseDate(td) :
	                 new Long(0));
	            // maxRows defaults to 0 when the input is missing.
	            int maxRows =
	                ValuesEmulator.getInt(pipeline, "maxRows", 0);
	            String ia =
	                ValuesEmulator.getString(pipeline, "isAnd");
	            // This flag is inverted compared with the others. isAnd is true unless the input
	            // is "on". For example, "ON" gives false, and a missing value gives true.
	            boolean isAnd =
	                ia == null ||
	                !ia.equalsIgnoreCase("on");
	
	            Table t = null;
	            bl = Activation.getList(actID, actIDExact, auditTypeSet,
	                                     intName, intNameExact, compName, compNameExact,
	                                     selectRange, fromDate, toDate, maxRows,
	                                     isAnd);
	            if (bl.getRowCount() > 0) {
	                t = new Table(bl.getFields());
	                while (bl.next()) {
	                    t.addRow(bl.getRow());
	                }
	            }
	        }
	
	        // remove followed by putClean replaces any earlier list stored under the same listID.
	        Session s = Service.getSession();
	        s.remove(listID);
	        s.putClean(listID, bl);
	        ValuesEmulator.put(pipeline, "outputRecordName", "activations");
	        // The record name and page number are placed in the pipeline before it is handed to
	        // handleList.
	        ValuesEmulator.put(pipeline, "requestedPageNum", "0");
	        // handleList receives this same pipeline object, so anything it writes into the
	        // pipeline reaches the caller.
	        Service.doInvoke("wm.monitor.util", "handleList", pipeline);
	    } catch (Exception e) {
	        Debug.logError(219, 119, e.toString());
	        MonitorUtil.rethrow(e, CLASS, "getList");
	    }
	}

	public static final void generateListSQL(IData pipeline)
	        throws ServiceException {
	    // [i] field:0:required listID
	    // [i] field:0:required activationID
	    // [i] field:0:required activationIDExact
	    // [i] field:0:required auditTypeList
	    // [i] field:0:required integrationName
	    // [i] field:0:required integrationNameExact
	    // [i] field:0:required componentName
	    // [i] field:0:required componentNameExact
	    // [i] field:0:required range
	    // [i] field:0:required fromDate
	    // [i] field:0:required toDate
	    // [i] field:0:required maxRows
	    // [i] field:0:required isAnd
	    // [o] field:0:required selectClause
	    // [o] field:0:required whereClause
	    try {
	        // Without the "canEditSQL" setting the service does nothing and returns no clauses.
	        if (Permissions.getBooleanSetting(Service.getUser().getName(), "canEditSQL")) {
	            // The returned value is not kept; listID goes through getRequiredParam's check and
	            // nothing more.
	            MonitorUtil.getRequiredParam(pipeline, "listID");
	            String actID =
	                ValuesEmulator.getString(pipeline, "activationID");
	            String aie =
	                ValuesEmulator.getString(pipeline, "activationIDExact");
	            boolean actIDExact =
	                aie != null && aie.equalsIgnoreCase("on");
	            String[] auditType =
	                (String[])ValuesEmulator.get(pipeline, "auditTypeList");
	            int[] auditTypeSet =
	                MonitorUtil.convertAuditType(auditType);
	            String intName =
	                ValuesEmulator.getString(pipeline, "integrationName");
	            String ine =
	                ValuesEmulator.getString(pipeline, "integrationNameExact");
	            boolean intNameExact =
	                ine != null && ine.equalsIgnoreCase("on");
	            String compName =
	                ValuesEmulator.getString(pipeline, "componentName");
	            String cne =
	                ValuesEmulator.getString(pipeline, "componentNameExact");
	            boolean compNameExact =
	                cne != null && cne.equalsIgnoreCase("on");
	            String selectRange =
	                ValuesEmulator.getString(pipeline, "range");
	            String fd =
	                ValuesEmulator.getString(pipeline, "fromDate");
	            Long fromDate =
	                (fd != null &&
	                 fd.length() != 0 ?
	                 MonitorUtil.parseDate(fd) :
	                 new Long(0));
	            String td =
	                ValuesEmulator.getString(pipeline, "toDate");
	            Long toDate =
	                (td != null &&
	                 td.length() != 0 ?
	                 MonitorUtil.parseDate(td) :
	                 new Long(0));
	            int maxRows =
	                ValuesEmulator.getInt(pipeline, "maxRows", 0);
	            String ia =
	                ValuesEmulator.getString(pipeline, "isAnd");
	            boolean isAnd =
	                ia == null ||
	                !ia.equalsIgnoreCase("on");
	
	            // The same inputs that getList would search with are turned into an SQL string
	            // here instead of being run.
	            String query = Activation.generateListSQL(actID, actIDExact,
	                                                       auditTypeSet,
	                                                       intName, intNameExact,
	                                                       compName, compNameExact,
	                                                       selectRange, fromDate,
	                                                       toDate, maxRows,
	                                                       isAnd);
	            // StringQuery splits the statement into the select and where parts that getList's
	            // raw SQL path joins back together.
	            StringQuery sq = new StringQuery(query);
	            Debug.logDebugPlus(4, 968, 119, sq);
	            ValuesEmulator.put(pipeline, "selectClause", sq.getSelectClause());
	            ValuesEmulator.put(pipeline, "whereClause", sq.getWhereClause());
	        }
	    } catch (Exception e) {
	        Debug.logError(219, 119, e.toString());
	        MonitorUtil.rethrow(e, CLASS, "getList");
	    }
	}

}
