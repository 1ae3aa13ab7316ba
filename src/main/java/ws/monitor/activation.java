package ws.monitor;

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
import com.wm.monitor.permission.QueryAttributes;
import com.wm.util.Table;

import java.util.Date;

/**
 * The activation service provides operations for:
 * Retrieving information about a list of activations
 * Retrieving details for a single activation
 * Retrieving history for a single activation
 * Retrieving error information for a single activation
 * Retrieving activity logs for a single activation
 * Retrieving custom data for a single activation
 * Checking whether an activation exists.
 */
public final class activation {
        // ---( internal utility methods )---

        final static activation _instance = new activation();

        static activation _newInstance() { return new activation(); }

        static activation _cast(Object o) { return (activation)o; }

        // ---( server methods )---

private final static String CLASS = "ws.monitor.activation";

        /** The getList service returns a list of activations matching the
         * provided search and filter criteria.
         */
        public static final void getList (IData pipeline)
        throws ServiceException {
          try {
            // get input values
            String keyword             = ValuesEmulator.getString(pipeline, "keyword");   // optional
            String actID               = ValuesEmulator.getString(pipeline, "activationID");   // optional
            String[] audTypeList       = (String[])ValuesEmulator.get(pipeline, "auditTypeSet");   // optional
            int[] auditTypeSet         = null;
            if (audTypeList != null && audTypeList.length != 0) {             // conver into int array element
              auditTypeSet = MonitorUtil.convertAuditType(audTypeList);                             // only if not null
            } else {                                                // support legacy value
              String strAudType        = ValuesEmulator.getString(pipeline, "auditType");
              auditTypeSet             = MonitorUtil.convertAuditType(new String[] {strAudType});
            }
            String intName             = ValuesEmulator.getString(pipeline, "integrationName");   // optional
            String compName            = ValuesEmulator.getString(pipeline, "componentName");   // optional
            String selectRange         = ValuesEmulator.getString(pipeline, "range");   // optional
            String fd                  = ValuesEmulator.getString(pipeline, "fromDate");   // optional
            Date fromDate              = (fd != null && fd.length() > 0) ? (new Date(Long.parseLong(fd))) : null;
            String td                  = ValuesEmulator.getString(pipeline, "toDate");   // optional
            Date toDate                = (td != null && td.length() > 0) ? (new Date(Long.parseLong(td))) : null;
            String fol                 = ValuesEmulator.getString(pipeline, "filterOnLast");   // optional
            boolean filterOnLast       = (fol == null || !fol.equalsIgnoreCase("false"));
            int maxRows                = ValuesEmulator.getInt(pipeline, "maxRows" ,0);   // optional
            String ia                  = ValuesEmulator.getString(pipeline, "isAnd");   // optional
            boolean isAnd              = (ia != null && !ia.equalsIgnoreCase("false"));

            Table t = null;

            // call applibs
            BasicList bl = Activation.getWsList(keyword,actID,auditTypeSet,intName, compName, selectRange, 
                                                (fromDate == null) ? new Long(0) : new Long(fromDate.getTime()),
                                                (toDate == null) ? new Long(0) : new Long(toDate.getTime()),
                                                filterOnLast,maxRows,isAnd);

            // create output table
            if (bl.getRowCount() > 0) {
              String sortCol = ValuesEmulator.getString(pipeline, "sortColumn");
              if (sortCol != null && sortCol.length() > 0) {
                String sa = ValuesEmulator.getString(pipeline, "sortAscending");
                boolean sortAsc = (sa != null && sa.equalsIgnoreCase("true"));
                bl.sort(sortCol,sortAsc);
              }
              t = new Table(bl.getFields());
              while (bl.next()) {
                t.addRow(bl.getRow());
              }
            }
            ValuesEmulator.put(pipeline, "activations",t);
          }
          catch(Exception e) {
            Debug.logError(219,119,e.toString());
            MonitorUtil.rethrow(e,"ws.monitor.activation","getList");
          }
        }

        /** The getListByQueryName service returns a list of activations by
         * using an existing saved query. This service executes the specified
         * query.
         */
        public static final void getListByQueryName (IData pipeline)
        throws ServiceException {
          try {
            Table t = null;
            // load the query
            ValuesEmulator.remove(pipeline, "selectClause");
            ValuesEmulator.remove(pipeline, "whereClause");
            ValuesEmulator.put(pipeline, "queryType", 3);          // ACTIVATIONS = 3
            Service.doInvoke("wm.monitor.customQuery","loadQueryByName",pipeline);

            IData inputData = (IData)ValuesEmulator.get(pipeline, "inputFields");
            Debug.logDebugPlus(4,967,119,inputData);
            if (inputData != null) {
              String auditType = ValuesEmulator.getString(inputData, "auditType");
              // support multi-select option
              if (MonitorUtil.charCheck(auditType,"_")) {
                String[] auditTypeSet = MonitorUtil.createArray(auditType,"_");
                ValuesEmulator.put(inputData, "auditTypeSet",auditTypeSet);
              } else {
                ValuesEmulator.put(inputData, "auditTypeSet",new String [] {auditType});
              }
              // call getList service to do the search
              getList(inputData);
              t = (Table)ValuesEmulator.get(inputData, "activations");
              ValuesEmulator.remove(inputData, "activations");
            } else {
              String select = ValuesEmulator.getString(pipeline, "selectClause");
              String where = ValuesEmulator.getString(pipeline, "whereClause");
              if (select != null && where != null) {
                BasicList bl = com.wm.monitor.app.Service.getList(select + where);    // fire off query
                t = null;
                if (bl.getRowCount() > 0) {  
                  t = new Table(bl.getFields());
                  while (bl.next()) {
                    t.addRow(bl.getRow());
                  }
                }
              }
            }
            ValuesEmulator.put(pipeline, "activations",t);
          }
          catch(Exception e) {
            Debug.logError(219,119,e.toString());
            MonitorUtil.rethrow(e,"ws.monitor.activation","getListByQueryName");
          }
        }

        /** The getDetails service returns details for the specified
         * activation element.
         */
        public static final void getDetails (IData pipeline)
        throws ServiceException {
          try {
            // get input values
            String actID            = MonitorUtil.getRequiredParam(pipeline, "activationID");

            // call applibs
            Table t = Activation.getWsDetails(actID);

            ValuesEmulator.put(pipeline, "details",t);
          }
          catch(Exception e) {
            Debug.logError(220,119,e.toString());
            MonitorUtil.rethrow(e,"ws.monitor.activation","getDetails");
          }
        }

        /** The getHistory service returns audit information for the specified
         * activation element.
         */
        public static final void getHistory (IData pipeline)
        throws ServiceException {
          try {
            // get input values
            String actID            = MonitorUtil.getRequiredParam(pipeline, "activationID");
            Table t = null;

            // call applibs
            BasicList bl = Activation.getWsHistory(actID);
            if (bl.getRowCount() > 0) {
              t = new Table(bl.getFields());
              while (bl.next()) {
                t.addRow(bl.getRow());
              }
            }

            ValuesEmulator.put(pipeline, "history",t);
          }
          catch(Exception e) {
            Debug.logError(221,119,e.toString());
            MonitorUtil.rethrow(e,"ws.monitor.activation","getHistory");
          }
        }

        /** The getErrors service returns a list of errors for the specified
         * activation element.
         */
        public static final void getErrors (IData pipeline)
        throws ServiceException {
          try {
            // get input values
            String actID            = MonitorUtil.getRequiredParam(pipeline, "activationID");
            Table t = null;

            // call applibs
            BasicList bl = Activation.getErrors(actID);
            if (bl.getRowCount() > 0) {
              t = new Table(bl.getFields());
              while (bl.next()) {
                t.addRow(bl.getRow());
              }
            }

            ValuesEmulator.put(pipeline, "errors",t);
          }
          catch(Exception e) {
            Debug.logError(221,119,e.toString());
            MonitorUtil.rethrow(e,"ws.monitor.activation","getErrors");
          }
        }

        /** The getActivityLogs service returns activity log data for the
         * specified activation element. 
         */
        public static final void getActivityLogs (IData pipeline)
        throws ServiceException {
          try {
            // get input values
            String actID            = MonitorUtil.getRequiredParam(pipeline, "activationID");
            Table t = null;

            // call applibs
            BasicList bl = Activation.getActivityLogs(actID);
            if (bl.getRowCount() > 0) {
              t = new Table(bl.getFields());
              while (bl.next()) {
                t.addRow(bl.getRow());
              }
            }

            ValuesEmulator.put(pipeline, "activityLogs",t);
          }
          catch(Exception e) {
            Debug.logError(46,119,e.toString());
            MonitorUtil.rethrow(e,"ws.monitor.activation","getActivityLogs");
          }
        }

        /** The getCustomData service returns custom data for the
         * specified activation element.
         */
        public static final void getCustomData (IData pipeline)
        throws ServiceException {
          try {
            // get input values
            String actID            = MonitorUtil.getRequiredParam(pipeline, "activationID");
            Table t = null;

            // call applibs
            BasicList bl = Activation.getWsCustomData(actID);
            if (bl.getRowCount() > 0) {
              t = new Table(bl.getFields());
              bl.beforeFirst();
              while (bl.next()) {
                t.addRow(bl.getRow());
              }
            }

            ValuesEmulator.put(pipeline, "customData",t);
          }
          catch(Exception e) {
            Debug.logError(219,119,e.toString());
            MonitorUtil.rethrow(e,"ws.monitor.activation","getCustomData");
          }
        }

        /** The exists service checks for the existence of the specified
         * activation element.
         */
        public static final void exists (IData pipeline)
        throws ServiceException {
          try {
            // get input values
            String activationID     = MonitorUtil.getRequiredParam(pipeline, "activationID");

            // call applibs
            boolean exists          = Activation.exists(activationID);
            ValuesEmulator.put(pipeline, "exists", (new Boolean(exists)).toString());
          }
          catch (Exception e) {
            Debug.logError(1104,119,e.toString());
            MonitorUtil.rethrow(e,"ws.monitor.activation","exists");
          }
        }

        /** The getQueryList service returns the saved activation queries
         * available to the current user.
         */
        public static final void getQueryList (IData pipeline)
        throws MonitorException {
          try
          {
            boolean display    = ValuesEmulator.getBoolean(pipeline, "display");
            Table t            = QueryAttributes.getQueryList(Service.getUser().getName(),3,display);   // ACTIVATIONS=3

            ValuesEmulator.put(pipeline, "queryList", t);
          }
          catch( Exception e )
          {
            // return generic exception
            Debug.logError(844,119,e.toString());
            ValuesEmulator.put(pipeline, "message", PkgUtil.msg(844, e.toString()));
            MonitorUtil.rethrow(e,"ws.monitor.activation","getQueryList");
          }
        }
}
