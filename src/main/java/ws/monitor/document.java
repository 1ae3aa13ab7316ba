package ws.monitor;

import com.webmethods.bpo.common.service.mon.Document;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.app.Control;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.monitor.db.BasicList;
import com.wm.util.Table;

import java.util.Date;

/**
 * The document service provides operations for:
 * Retrieving a list of document names
 * Retrieving a list of documents matching the provided search and filter 
 * criteria
 * Retrieving details for a single document
 * Checking whether a document exists.
 */
public final class document implements Document {
        // ---( internal utility methods )---

        final static document _instance = new document();

        static document _newInstance() { return new document(); }

        static document _cast(Object o) { return (document)o; }

        // ---( server methods )---

private final static String CLASS = "ws.monitor.document";

        /** The getDocumentNames service returns the list of document names.
         */
        public static final void getDocumentNames (IData pipeline)
        throws ServiceException {
          // pipeline
            IDataCursor cPipe = null;    

            // output
            String[] s = com.wm.monitor.app.Document.getDocumentNames();

            try 
            {
                // get the pipeline cursor
                cPipe = pipeline.getCursor();

               // set the output value
               IDataUtil.put(cPipe, "documentNames", s);
               cPipe.destroy();
            }
            finally
            {
                if (cPipe != null) {cPipe.destroy();}
            }
        }

        /** Returns an empty list of document names.
         */
        public String[] getDocumentNames () { 
          return new String[] {}; 
        }

        /** The getList service returns a list of documents matching the
         * provided search and filter criteria.
         */
        public static final void getList (IData pipeline)
        throws ServiceException {
          try {
            // get input values
            String keyword             = ValuesEmulator.getString(pipeline, "keyword");   // optional
            String documentID          = ValuesEmulator.getString(pipeline, "documentID");   // optional
            String[] docTypeList       = (String[])ValuesEmulator.get(pipeline, "typeSet");   // optional
            int[] docTypeSet           = null;
            if (docTypeList != null && docTypeList.length != 0) {                           // conver into int array element
              docTypeSet = MonitorUtil.convertDocumentType(docTypeList);                 // only if not null
            } else {                                                // support legacy value
              String strType           = ValuesEmulator.getString(pipeline, "type");
              docTypeSet               = MonitorUtil.convertDocumentType(new String[] {strType});
            }
            String documentName        = ValuesEmulator.getString(pipeline, "documentName");   // optional
            String dne                 = ValuesEmulator.getString(pipeline, "documentNameExact");   // optional
            boolean documentNameExact  = (dne != null && dne.equalsIgnoreCase("true"));
            String serverID            = ValuesEmulator.getString(pipeline, "clientID");   // optional
            String sie                 = ValuesEmulator.getString(pipeline, "clientIDExact");   // optional
            boolean serverIDExact      = (sie != null && sie.equalsIgnoreCase("true"));
            String selectRange         = ValuesEmulator.getString(pipeline, "range");   // optional
            String fd                  = ValuesEmulator.getString(pipeline, "fromDate");   // optional
            Date fromDate              = null; 
            if (fd != null && fd.length() > 0 && Long.parseLong(fd) > 0L) { fromDate = new Date(Long.parseLong(fd)); }
            String td                  = ValuesEmulator.getString(pipeline, "toDate");   // optional
            Date toDate                = null; 
            if (td != null && td.length() > 0 && Long.parseLong(td) < Long.parseLong("32532623247000")) { toDate = new Date(Long.parseLong(td)); }
            int maxRows                = ValuesEmulator.getInt(pipeline, "maxRows" ,0);   // optional
            String ia                  = ValuesEmulator.getString(pipeline, "isAnd");   // optional
            boolean isAnd              = (ia != null && !ia.equalsIgnoreCase("false"));

            // call applibs
            BasicList bl = com.wm.monitor.app.Document.getWsList(keyword, documentID, docTypeSet, documentName, documentNameExact,
                                                  serverID, serverIDExact, selectRange, 
                                                  (fromDate == null) ? new Long(0) : new Long(fromDate.getTime()),
                                                  (toDate == null) ? new Long(0) : new Long(toDate.getTime()),
                                                  maxRows,isAnd); 
          
            // create output table
            Table t = null;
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
            ValuesEmulator.put(pipeline, "documents",t);
          }
          catch(Exception e) {
            Debug.logError(251,119,e.toString());
            MonitorUtil.rethrow(e,"ws.monitor.document","getList");
          }
        }

        /** The getDetails service returns details for a single document based on a
         * documentID.
         */
        public static final void getDetails (IData pipeline)
        throws ServiceException {
          try {
            // get input values
            String docID            = MonitorUtil.getRequiredParam(pipeline, "documentID");
            Table t                 = null;

            // call applibs
            BasicList bl = com.wm.monitor.app.Document.getDetails(docID);
            if (bl != null && bl.getRowCount() > 0) {
              t = new Table(bl.getFields());
              while (bl.next()) {
                t.addRow(bl.getRow());
              }
            }

            ValuesEmulator.put(pipeline, "details",t);
          }
          catch(Exception e) {
            Debug.logError(252,119,e.toString());
            MonitorUtil.rethrow(e,"ws.monitor.document","getDetails");
          }
        }

        /** The getDocument service returns the document data for a documentID.
         */
        public static final void getDocument (IData pipeline)
        throws ServiceException {
          try {
            // get input values
            String docid = MonitorUtil.getRequiredParam(pipeline, "documentID");

            // call applibs
            IData[] docArray = com.wm.monitor.app.Document.getDocumentList(docid);

            // set output values
            ValuesEmulator.put(pipeline, "document",docArray);
          }
          catch(Exception e) {
            Debug.logError(252,119,e.toString());
            MonitorUtil.rethrow(e,"ws.monitor.document","getDocument");
          }
        }

        /** The exists service checks for the existence of the specified document
         * element.
         */
        public static final void exists (IData pipeline)
        throws ServiceException {
          try {
            // get input values
            String docid            = MonitorUtil.getRequiredParam(pipeline, "documentID");

            // call applibs
            boolean exists          = com.wm.monitor.app.Document.exists(docid);
            ValuesEmulator.put(pipeline, "exists", (new Boolean(exists)).toString());
          }
          catch(Exception e) {
            Debug.logCritical(252,119,e.toString());
            MonitorUtil.rethrow(e,"ws.monitor.document","exists");
          }
        }

        /** The getActions service returns a list of actions for the specified
         * document element. 
         */
        public static final void getActions (IData pipeline)
        throws ServiceException {
          try
          {
            // get input values
            String docid   = MonitorUtil.getRequiredParam(pipeline, "documentID");

            BasicList bl   = Control.getDocumentActions(docid);

            // bundle up the results
            Table t = null;
            if (bl.getRowCount() > 0) {
              t = new Table(bl.getFields());
              while (bl.next()) {
                t.addRow(bl.getRow());
              }
            }
            ValuesEmulator.put(pipeline, "actions",t);
          }
          catch(Exception e)
          {
            Debug.logError(257,119,e.toString());
            MonitorUtil.rethrow(e,"ws.monitor.document","getActions");
          }
        }
}
