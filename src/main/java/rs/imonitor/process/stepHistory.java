/*
 * Returns the history of one step of a process instance as a history document list. It does so
 * only when the current user has the viewStatus setting; the history rows are localised with the
 * session locale. Exceptions are logged and passed to rethrow.
 */
package rs.imonitor.process;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.Session;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.monitor.app.InstanceSteps;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.util.Table;

import java.util.Locale;

public class stepHistory
{
	public static final String PATH = "rs.imonitor.process.stepHistory";

	public static final void _get(IData pipeline) throws ServiceException
	{
		IDataCursor pipelineCursor = null;

		try
		{
			Session session = Service.getSession();
			Locale locale = session.getLocale();

			// Without viewStatus the method returns with the pipeline unchanged. No history key is
			// written, not even an empty one, and the required parameters are not checked.
			if (Permissions.getBooleanSetting(Service.getUser().getName(), "viewStatus"))
			{
				String id = MonitorUtil.getRequiredParam(pipeline, "instanceID");
				String stepid = MonitorUtil.getRequiredParam(pipeline, "stepID");

				// Unlike the error and detail lookups, this call takes no iteration, only the
				// instance and step ids and the locale.
				Table t = InstanceSteps.getStepHistory(id, stepid, locale);

				pipelineCursor = pipeline.getCursor();
				IData[] history = null;
				if (t != null)
				{
					history = t.getItems();
				}
				else
				{
					history = new IData[0];
				}
				IDataUtil.put(pipelineCursor, "history", history);
			}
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
