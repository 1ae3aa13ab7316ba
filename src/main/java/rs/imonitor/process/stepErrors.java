/*
 * Returns the logged errors of one step of a process instance, at instance iteration 1, as an
 * errors document list. A missing error table yields an empty list. Exceptions are logged and
 * passed to rethrow.
 */
package rs.imonitor.process;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.app.InstanceSteps;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.util.Table;

public class stepErrors
{
	public static final String PATH = "rs.imonitor.process.stepErrors";

	public static final void _get(IData pipeline) throws ServiceException
	{
		IDataCursor pipelineCursor = null;

		try
		{
			String iid = MonitorUtil.getRequiredParam(pipeline, "instanceID");
			// Only instanceID goes through getRequiredParam; stepID and stepIteration are read
			// directly.
			String sid = ValuesEmulator.getString(pipeline, "stepID");
			int siter = ValuesEmulator.getInt(pipeline, "stepIteration");

			Table t = InstanceSteps.getStepErrors(iid, 1, sid, siter);

			pipelineCursor = pipeline.getCursor();
			IData[] errors = null;
			// Both branches put a value, so whenever this point is reached the errors key exists,
			// even when it is empty.
			if (t != null)
			{
				errors = t.getItems();
			}
			else
			{
				errors = new IData[0];
			}
			IDataUtil.put(pipelineCursor, "errors", errors);
		}
		catch (Exception e)
		{
			Debug.logError(31, 119, e.toString());
			Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString(e));
			MonitorUtil.rethrow(e, PATH, "_get");
		}
		finally
		{
			if (pipelineCursor != null)
				pipelineCursor.destroy();
		}

	}
}
