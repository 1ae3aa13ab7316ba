/*
 * Returns the activity logs of one step iteration within a process instance as the activityLogs
 * array. This happens only for users whose viewActivityLog setting is true.
 */
package rs.imonitor.process;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.monitor.app.InstanceSteps;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.util.Table;

public class stepActivityLogs
{
  public static final String PATH = "rs.imonitor.process.stepActivityLogs";

  public static final void _get(IData pipeline)
    throws ServiceException
  {
    IDataCursor pipeCursor = null;
    try
    {
      // When the setting is false nothing is written, not even an empty array, and no parameters
      // are read or checked.
      if (Permissions.getBooleanSetting(Service.getUser().getName(), "viewActivityLog"))
      {
        String iid = MonitorUtil.getRequiredParam(pipeline, "instanceID");
        String sid = MonitorUtil.getRequiredParam(pipeline, "stepID");
        int siter = MonitorUtil.getRequiredInt(pipeline, "stepIteration");

        Table t = InstanceSteps.getStepActivityLogs(iid, 1, sid, siter);
        // The cursor is obtained only inside the permitted branch, so the finally block may see it
        // null even on success.
        pipeCursor = pipeline.getCursor();

        IData[] activityLog = null;

        if (t != null)
          activityLog = t.getItems();
        else
          activityLog = new IData[0];
        IDataUtil.put(pipeCursor, "activityLogs", activityLog);
      }
    }
    catch (Exception e)
    {
      Debug.logError(31, 119, e.toString());
      Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString(e));

      MonitorUtil.rethrow(e, "rs.imonitor.process.stepActivityLogs", "_get");
    }
    finally
    {
      if (pipeCursor != null)
        pipeCursor.destroy();
    }
  }
}
