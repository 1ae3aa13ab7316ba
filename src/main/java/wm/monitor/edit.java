package wm.monitor;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;

public final class edit
{
	private static final String CLASS = "wm.monitor.edit";

/**
 * Puts the record that the session keeps under recordName into the pipeline as document, for editing. The record
 * stays in the session, so what is edited in it is what a resubmit then reads from there.
 *
 * @param pipeline input: recordName
 * @return output: document
 */
	public static final void editIData(IData pipeline) throws ServiceException
	{
		try
		{
			String recordName = MonitorUtil.getRequiredParam(pipeline, "recordName");
			ValuesEmulator.put(pipeline, "document", Service.getSession().get(recordName));
		}
		catch(Exception e)
		{
			Debug.logError(258, 119, e.toString());
			MonitorUtil.rethrow(e, CLASS, "editIData");
		}
	}
}
