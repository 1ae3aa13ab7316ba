/*
 * Pipeline services that resubmit activations and prepare a document for editing, each guarded by
 * a privilege check. multiResubmit works through every row of a list held in the session. resubmit
 * handles one activation, together with any document found in the session under recordName.
 * activationEdit loads a document into the session under recordName and opens the shared editor.
 * resubmit removes that session entry after it runs. A user without the needed privilege gets a
 * silent return with no message.
 */
package wm.monitor;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.Session;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.app.ActivationControl;
import com.wm.monitor.app.Document;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.monitor.common.util.PkgUtil;
import com.wm.monitor.db.BasicList;
import com.wm.monitor.db.Constants;
import com.wm.monitor.db.TableConstants;

import java.util.Enumeration;
import java.util.Vector;

public final class activationControl implements Constants, TableConstants {

	// ---( internal utility methods )---

	final static activationControl _instance = new activationControl();

	static activationControl _newInstance() {
		return new activationControl();
	}

	static activationControl _cast(Object o) {
		return (activationControl) o;
	}

	// ---( server methods )---
	private static final String CLASS = "wm.monitor.activationControl";

	public static final void multiResubmit(IData pipeline)
	        throws ServiceException {
	    // pipeline
	    // [i] field:0:required listID
	    // [o] field:0:required message
	    // Service will only resubmit an activation for a user with the "resubmit" priv or "modify.resubmit"
	    //   priv
	    // The service will return a list of activations resubmitted
	    final String resubmitPrivAlias = "webm.func.priv.activations.resubmit";
	    final String modifyResubmitPrivAlias = "webm.func.priv.activations.modify.resubmit";
	
	    // Either privilege is enough. The return happens before the try block, so nothing is
	    // written to the pipeline, not even a message.
	    if (!(Permissions.isPrivilegeGranted(resubmitPrivAlias) || Permissions.isPrivilegeGranted(modifyResubmitPrivAlias))) {
	        return; // If you dont have privilege, just exit
	    }
	
	    try {
	        // The old message is removed so that only this call's result appears.
	        ValuesEmulator.remove(pipeline, "message");
	        String listID =
	            MonitorUtil.getRequiredParam(pipeline, "listID");
	        Session s = Service.getSession();
	        // The list is the one getList stored in the session under listID. A missing entry, or
	        // an empty list, means nothing is resubmitted.
	        BasicList bl =
	            (BasicList)s.get(listID);
	        Vector resubmitted = new Vector();
	
	        if (bl != null && bl.getRowCount() > 0) {
	            // The list is rewound because its cursor may already be at the end from an earlier
	            // pass.
	            bl.beforeFirst();
	            while (bl.next()) {
	                String actid =
	                    (String)bl.getRow()[bl.getIndex("ACTIVATIONID")];
	                // Several rows may share an activation ID, and each ID is resubmitted at most
	                // once. A failed resubmit is not recorded, so a later row with the same ID
	                // tries again. For example, rows A, A, B where the first A fails and the
	                // second succeeds produce the list A, B.
	                if (!resubmitted.contains(actid)) {
	                    if (ActivationControl.resubmit(actid, null, null,
	                        (IData)null)) {
	                        resubmitted.add(actid);
	                    }
	                }
	            }
	        }
	
	        if (!resubmitted.isEmpty()) {
	            String rsblist = "";
	            // Builds an HTML fragment with each resubmitted ID indented and followed by a line
	            // break, which is passed as the argument of message 254.
	            for (Enumeration e = resubmitted.elements(); e.hasMoreElements();
	                                                                                                   )
	                rsblist += "&nbsp;&nbsp;" + e.nextElement() + "<br>";
	            ValuesEmulator.put(pipeline, "message", PkgUtil.msg(254,
	                               rsblist));
	        } else {
	            // Message 1102 is used when nothing was resubmitted.
	            ValuesEmulator.put(pipeline, "message", PkgUtil.msg(1102));
	        }
	
	    } catch (Exception e) {
	        Debug.logError(241, 119, e.toString());
	        MonitorUtil.rethrow(e, CLASS, "multiResubmit");
	    }
	}

	public static final void resubmit(IData pipeline)
	        throws ServiceException {
	    // pipeline
	    // [i] field:0:required activationID
	    // [i] field:0:required auditID
	    // [i] field:0:required auditTimestamp
	    // [i] field:0:required recordName
	    // [o] field:0:required message
	    final String resubmitPrivAlias = "webm.func.priv.activations.resubmit";
	    final String modifyResubmitPrivAlias = "webm.func.priv.activations.modify.resubmit";
	
	    if (!(Permissions.isPrivilegeGranted(resubmitPrivAlias) || Permissions.isPrivilegeGranted(modifyResubmitPrivAlias))) {
	        return; // If you have neither priv, just exit
	    }
	
	    try {
	        ValuesEmulator.remove(pipeline, "message");
	        String actID =
	            ValuesEmulator.getString(pipeline, "activationID");
	        String audID =
	            ValuesEmulator.getString(pipeline, "auditID");
	        String ts =
	            ValuesEmulator.getString(pipeline, "auditTimestamp");
	        Long audTs = null;
	        try {
	            // A non-numeric timestamp is ignored and leaves audTs null.
	            audTs = (ts == null? null: new Long(ts));
	        } catch (NumberFormatException nfe) {}
	        String rec =
	            MonitorUtil.getRequiredParam(pipeline, "recordName");
	        Session s = Service.getSession();
	        // The document is whatever is stored in the session under recordName, or null if
	        // nothing is stored there.
	        IData doc =
	            (IData)s.get(rec);
	        if (ActivationControl.resubmit(actID, audID, audTs, doc)) {
	            ValuesEmulator.put(pipeline, "message", PkgUtil.msg(249, actID));
	        } else {
	            ValuesEmulator.put(pipeline, "message", PkgUtil.msg(242, actID));
	        }
	
	        // The session entry is removed whatever the result, but only if no exception occurred
	        // first.
	        s.remove(rec);
	    } catch (Exception e) {
	        Debug.logError(241, 119, e.toString());
	        MonitorUtil.rethrow(e, CLASS, "resubmit");
	    }
	}

	public static final void activationEdit(IData pipeline)
	        throws ServiceException {
	    // pipeline
	    // [i] field:0:required documentID
	    // [o] field:0:required message
	    // [i] field:0:required recordName
	    //Edit doc only if user has appropriate priv
	    final String modifyResubmitPrivAlias = "webm.func.priv.activations.modify.resubmit";
	
	    // This check is stricter than resubmit's: only the modify-and-resubmit privilege allows
	    // editing.
	    if (!(Permissions.isPrivilegeGranted(modifyResubmitPrivAlias))) {
	        return; //Exit if user does not have priv
	    }
	
	    try {
	        ValuesEmulator.remove(pipeline, "message");
	        String docid = MonitorUtil.getRequiredParam(pipeline, "documentID");
	        String rec = MonitorUtil.getRequiredParam(pipeline, "recordName");
	        IData doc = Document.get(docid);
	        Session s = Service.getSession();
	        // The document is stored under recordName, the key resubmit later reads.
	        s.putClean(rec, doc);
	        // Reassigning the local pipeline variable does not change the caller's reference;
	        // editIData's results reach the caller only through changes made to the IData object
	        // that was passed in.
	        pipeline = Service.doInvoke("wm.monitor.edit", "editIData", pipeline);
	
	    } catch (Exception e) {
	        Debug.logError(258, 119, e.toString());
	        MonitorUtil.rethrow(e, CLASS, "activationEdit");
	    }
	}

}
