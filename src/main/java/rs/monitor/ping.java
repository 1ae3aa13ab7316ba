/*
 * Liveness endpoint that only writes a debug log entry and leaves the pipeline untouched.
 */
package rs.monitor;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.monitor.common.util.Debug;

public class ping
{

	public static final void _get(IData pipeline) throws ServiceException
	{
		Debug.logDebugPlus(2, 0, 119, "ping.get(): ");
	}

}
