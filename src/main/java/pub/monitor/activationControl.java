package pub.monitor;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.app.ActivationControl;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.monitor.db.Constants;

public final class activationControl implements Constants
{
	// Standard pattern for a flow container
	static final activationControl _instance = new activationControl();
	private static final String CLASS  = "pub.monitor.activationControl";
	static activationControl _newInstance() 	{ return new activationControl(); 						}
	static activationControl _cast(Object o)	{ return (activationControl) o;	}
	
	/**
	 * Resubmits an Activation, optionally with the document passed in.
	 * <br>
	 * Does nothing unless the caller holds the resubmit or the modify-and-resubmit privilege.
	 * An auditTimestamp that is not a number is ignored.
	 *
	 * @param pipeline input: activationID, auditID, auditTimestamp, document
	 * @return output: NONE
	 */
	public static final void resubmit(IData pipeline) throws ServiceException
	{
		String resubmitPrivAlias = "webm.func.priv.activations.resubmit";
		String modifyResubmitPrivAlias = "webm.func.priv.activations.modify.resubmit";
		if (!Permissions.isPrivilegeGranted(resubmitPrivAlias)&&
			!Permissions.isPrivilegeGranted(modifyResubmitPrivAlias))
		{
			return;
		}
	    try
	    {
	    	String actID = MonitorUtil.getRequiredParam(pipeline, "activationID");
	    	String audID = ValuesEmulator.getString(pipeline, "auditID");
	    	String ts = ValuesEmulator.getString(pipeline, "auditTimestamp");
			Long audTs = null;
			try
			{
				audTs = (ts==null?null:new Long(ts));
			}
			catch (NumberFormatException ex)
			{}
	    	IData doc = (IData)ValuesEmulator.get(pipeline, "document");

	    	ActivationControl.resubmit(actID, audID, audTs, doc);
	    }
	    catch(Exception e)
	    {
	    	Debug.logError(241, 119,e.toString());
	    	MonitorUtil.rethrow(e, CLASS, "resubmit");
	    }
	}
}
