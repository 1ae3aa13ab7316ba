/*
 * Resubmits monitored activations from pipeline services, letting a call proceed only when either
 * of two functional privileges is granted. The single-item service can target an audit point and
 * pass a document, then reports the result as a message. The multi-item service resubmits each
 * distinct ID in an array and lists the successes as HTML. Exceptions are logged and then rethrown
 * through MonitorUtil.
 */
package ws.monitor;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.app.ActivationControl;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.monitor.common.util.PkgUtil;

import java.util.Enumeration;
import java.util.Vector;

public final class activationControl {
        // ---( internal utility methods )---

        final static activationControl _instance = new activationControl();

        /**
         * Builds a new instance on each call, separate from the shared _instance.
         */
        static activationControl _newInstance() { return new activationControl(); }

        static activationControl _cast(Object o) { return (activationControl)o; }

        // ---( server methods )---

private final static String CLASS = "ws.monitor.activationControl";

        /** The resubmit service resubmits an activation, optionally at a given
         * audit point and with an edited document. */
        public static final void resubmit (IData pipeline)
        throws ServiceException {
          // ACD permissions
          String resubmitPrivAlias = "webm.func.priv.activations.resubmit";
          String modifyResubmitPrivAlias = "webm.func.priv.activations.modify.resubmit";
          // The check sits outside the try, so a caller lacking both privileges gets a silent
          // return with no message and no exception.
          if( ( !Permissions.isPrivilegeGranted(resubmitPrivAlias) ) &&
              ( !Permissions.isPrivilegeGranted(modifyResubmitPrivAlias) ) )
            {
              return;      // no functional permission so bail out
            }

          try
          {
            // get input values
            String actID           = MonitorUtil.getRequiredParam(pipeline, "activationID");
            String audID           = ValuesEmulator.getString(pipeline, "auditID");   // optional
            String ts              = ValuesEmulator.getString(pipeline, "auditTimestamp");   // optional
            Long audTs             = null;
            try {
              // An empty or non-numeric timestamp raises NumberFormatException, which is swallowed
              // here, so audTs stays null and the resubmit runs as if no timestamp were given.
              audTs                = (ts == null) ? null : new Long(ts);
            } catch(NumberFormatException e) {}
            IData doc              = (IData)ValuesEmulator.get(pipeline, "document");   // optional

            // call applibs
            if (ActivationControl.resubmit(actID,audID,audTs,doc)) {
              // A true result from ActivationControl.resubmit selects message 249 and false
              // selects 242; both take the activation ID as argument.
              ValuesEmulator.put(pipeline, "message", PkgUtil.msg(249,actID));
            } else {
              ValuesEmulator.put(pipeline, "message", PkgUtil.msg(242,actID));
            }
          }
          catch (Exception e) {
            Debug.logError(241,119,e.toString());
            MonitorUtil.rethrow(e,"ws.monitor.activationControl","resubmit");
          }
        }

        /** The multiResubmit service resubmits a list of activations. */
        public static final void multiResubmit (IData pipeline)
        throws ServiceException {
          // ACD permissions
          String resubmitPrivAlias = "webm.func.priv.activations.resubmit";
          String modifyResubmitPrivAlias = "webm.func.priv.activations.modify.resubmit";
          if( ( !Permissions.isPrivilegeGranted(resubmitPrivAlias) ) &&
              ( !Permissions.isPrivilegeGranted(modifyResubmitPrivAlias) ) )
            {
              return;      // no functional permission so bail out
            }

          // The old message is cleared only after the privilege check passes, so a denied call
          // leaves any earlier message in the pipeline.
          try
          {
            // get input values
            ValuesEmulator.remove(pipeline, "message");
            String[] actIDs       = (String[])ValuesEmulator.get(pipeline, "activationIDs");
            String actid          = null;
            Vector resubmitted    = new Vector();
            // A null array skips the loop and ends with message 1102.
            for(int i=0; actIDs != null && i < actIDs.length; i++) {
              actid = actIDs[i];
              // Only IDs already resubmitted successfully are skipped, so a repeated ID that
              // failed is tried again; for ["a","a","b"] with all succeeding, resubmit runs once
              // for a and once for b.
              if (!resubmitted.contains(actid)) {
                // The (String) cast picks the resubmit overload whose last parameter is a String.
                if (ActivationControl.resubmit(actid,null,null,(String)null)) { resubmitted.add(actid); }
              }
            }
            if (!resubmitted.isEmpty()) {
              String rsblist = "";
              Enumeration e = resubmitted.elements();
              while (e.hasMoreElements()) {
                // Each success becomes one indented HTML line in insertion order, so a and b give
                // "&nbsp;&nbsp;a<br>&nbsp;&nbsp;b<br>", which is passed to message 254.
                rsblist = rsblist + "&nbsp;&nbsp;" + e.nextElement() + "<br>";
              }
              ValuesEmulator.put(pipeline, "message", PkgUtil.msg(254,rsblist));
            } else {
              ValuesEmulator.put(pipeline, "message", PkgUtil.msg(1102));
            }
          }
          catch (Exception e) {
            Debug.logError(241,119,e.toString());
            MonitorUtil.rethrow(e,"ws.monitor.activationControl","multiResubmit");
          }
        }
}
