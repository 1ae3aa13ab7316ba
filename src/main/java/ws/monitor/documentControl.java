/*
 * Resubmits monitored documents from pipeline services, either a single document with optional
 * edits or an array of document IDs. A call proceeds when either of two functional privileges is
 * granted, and edits also need the modify privilege. Outcomes, including denials, are reported
 * only through the pipeline "message" value. Exceptions raised inside the try blocks are logged
 * and turned into messages rather than rethrown, so the service completes normally.
 */
package ws.monitor;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.app.Document;
import com.wm.monitor.app.DocumentControl;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.monitor.common.util.PkgUtil;

import java.util.Enumeration;
import java.util.Vector;

public final class documentControl {
        // ---( internal utility methods )---

        final static documentControl _instance = new documentControl();

        static documentControl _newInstance() { return new documentControl(); }

        static documentControl _cast(Object o) { return (documentControl)o; }

        // ---( server methods )---

private final static String CLASS = "ws.monitor.documentControl";

        /** The resubmit service resubmits a document, optionally with edits. */
        public static final void resubmit (IData pipeline)
        throws ServiceException {
          // ACD permissions
          String resubmitPrivAlias = "webm.func.priv.documents.resubmit";
          String modifyResubmitPrivAlias = "webm.func.priv.documents.modify.resubmit";

          // get input values
          String docID = MonitorUtil.getRequiredParam(pipeline, "documentID");

          // documentID is read above, outside the try, so a failure there is not turned into a
          // message by the handler below.
          try
          {
            // Clearing first means every later path, including a denial, leaves exactly one fresh
            // message.
            ValuesEmulator.remove(pipeline, "message");
            if( ( !Permissions.isPrivilegeGranted(resubmitPrivAlias) ) &&
                ( !Permissions.isPrivilegeGranted(modifyResubmitPrivAlias) ) )
              {
                // no functional permission so bail out
                ValuesEmulator.put(pipeline, "message", PkgUtil.msg(265));
                return;
              }

            // get input values
            String edits           = ValuesEmulator.getString(pipeline, "edits");   // optional
            // Empty edits count as none, so the basic resubmit privilege suffices; any non-empty
            // edits string needs the modify privilege and otherwise returns message 265.
            if (edits != null && edits.length() > 0 && !Permissions.isPrivilegeGranted(modifyResubmitPrivAlias))
              {
                // edits take the modify-and-resubmit privilege
                ValuesEmulator.put(pipeline, "message", PkgUtil.msg(265));
                return;
              }

            // call applibs
            if (DocumentControl.resubmit(docID,edits)) {
              ValuesEmulator.put(pipeline, "message", PkgUtil.msg(1203,docID));
            } else {
              ValuesEmulator.put(pipeline, "message", PkgUtil.msg(1202,docID));
            }
          }
          catch (Exception e) {
            Debug.logError(250,119,e.toString());
            // Message 1202 is reused for the exception path with the exception text appended after
            // a colon, and the exception is not rethrown.
            ValuesEmulator.put(pipeline, "message", PkgUtil.msg(1202,docID) + ": " + e.getMessage());
          }
        }

        /** The multiResubmit service resubmits a list of documents. */
        public static final void multiResubmit (IData pipeline)
        throws ServiceException {
          // ACD permissions
          String resubmitPrivAlias = "webm.func.priv.documents.resubmit";
          String modifyResubmitPrivAlias = "webm.func.priv.documents.modify.resubmit";

          try
          {
            ValuesEmulator.remove(pipeline, "message");
            if( ( !Permissions.isPrivilegeGranted(resubmitPrivAlias) ) &&
                ( !Permissions.isPrivilegeGranted(modifyResubmitPrivAlias) ) )
              {
                // no functional permission so bail out
                ValuesEmulator.put(pipeline, "message", PkgUtil.msg(265));
                return;
              }

            // get input values
            String[] docIDs  = (String[])ValuesEmulator.get(pipeline, "docIDs");
            String docid     = null;
            IData pipe       = null;
            Vector resubmitted = new Vector();

            // A null docIDs array skips the loop and yields message 1201.
            for(int i=0; docIDs != null && i < docIDs.length; i++) {
              docid = docIDs[i];
              // The stored document is fetched for every entry, duplicates included, before the
              // duplicate check.
              pipe  = Document.get(docid);
              // Only IDs already resubmitted successfully are skipped, so a failed ID listed twice
              // is tried again.
              if (!resubmitted.contains(docid)) {
                if (DocumentControl.resubmit(docid,pipe)) { resubmitted.add(docid); }
              }
            }
            if (!resubmitted.isEmpty()) {
              String rsblist = "";
              Enumeration e = resubmitted.elements();
              while (e.hasMoreElements()) {
                // For successes x then y the list is "&nbsp;&nbsp;x<br>&nbsp;&nbsp;y<br>", which
                // is passed to message 236.
                rsblist = rsblist + "&nbsp;&nbsp;" + e.nextElement() + "<br>";
              }
              ValuesEmulator.put(pipeline, "message", PkgUtil.msg(236,rsblist));
            } else {
              ValuesEmulator.put(pipeline, "message", PkgUtil.msg(1201));
            }
          }
          catch (Exception e) {
            Debug.logError(250,119,e.toString());
            // An exception from any entry stops the loop; entries resubmitted before it are not
            // listed, and the message becomes 266 plus the exception text.
            ValuesEmulator.put(pipeline, "message", PkgUtil.msg(266) + ": " + e.getMessage());
          }
        }
}
