/*
 * Returns the activity log rows of one process instance as the activityLogs array, passing step
 * names along with the instance ID. The step names come from the pipeline when supplied there;
 * otherwise they are taken from the instance's step data in the session locale.
 */
package rs.imonitor.process;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.Session;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.app.Instance;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.util.Table;

import java.util.HashMap;
import java.util.Locale;

public class instanceActivityLogs
{
  public static final String PATH = "rs.imonitor.process.instanceActivityLogs";

  public static final void _get(IData pipeline)
    throws ServiceException
  {
    IDataCursor pipeCursor = null;
    try
    {
      String instanceID = MonitorUtil.getRequiredParam(pipeline, "instanceID");

      HashMap stepNames = (HashMap)ValuesEmulator.get(pipeline, "stepNames");
      // A null or empty stepNames map triggers the lookup, so callers that already hold the map
      // skip the extra query.
      if ((stepNames == null) || (stepNames.size() < 1))
      {
        Session session = InvokeState.getCurrentSession();
        Locale locale = session.getLocale();
        IData idata = Instance.getInstanceSteps(instanceID, locale);
        stepNames = (HashMap)ValuesEmulator.get(idata, "stepNames");
      }
      Table t = Instance.getInstanceActivityLogs(instanceID, stepNames);

      // Any instanceSteps entry is dropped from the pipeline before the output is written.
      ValuesEmulator.remove(pipeline, "instanceSteps");

      pipeCursor = pipeline.getCursor();

      IData[] activityLogs = null;

      // A null table becomes an empty array, so activityLogs is set on every successful call.
      if (t != null)
        activityLogs = t.getItems();
      else
        activityLogs = new IData[0];
      IDataUtil.put(pipeCursor, "activityLogs", activityLogs);
    }
    catch (Exception e)
    {
      Debug.logError(31, 119, e.toString());
      Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString(e));

      MonitorUtil.rethrow(e, "rs.imonitor.process.instanceActivityLogs", "_get");
    }
    finally
    {
      // The cursor is still null if the failure came before it was obtained, hence the check.
      if (pipeCursor != null)
        pipeCursor.destroy();
    }
  }
}
