/*
 * Returns custom data for one step iteration of a process instance as the customData array, only
 * for users whose viewCustomData setting is true. Otherwise the pipeline gets no customData key at
 * all.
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

public class stepBusinessData
{
  public static final String PATH = "rs.imonitor.process.stepBusinessData";

  public static final void _get(IData pipeline)
    throws ServiceException
  {
    IDataCursor pipeCursor = null;
    try
    {
      if (Permissions.getBooleanSetting(Service.getUser().getName(), "viewCustomData"))
      {
        String id = MonitorUtil.getRequiredParam(pipeline, "instanceID");
        String stepid = MonitorUtil.getRequiredParam(pipeline, "stepID");
        // stepIteration is read as a string and parsed below: "3" becomes 3, while "abc" raises
        // NumberFormatException, which the catch logs and rethrows.
        String siter = MonitorUtil.getRequiredParam(pipeline, "stepIteration");

        Table t = InstanceSteps.getStepCustomData(id, 1, stepid, Integer.parseInt(siter));
        pipeCursor = pipeline.getCursor();
        IData[] customData = null;

        if (t != null)
          customData = t.getItems();
        else
          customData = new IData[0];
        IDataUtil.put(pipeCursor, "customData", customData);
      }
    }
    catch (Exception e)
    {
      Debug.logError(31, 119, e.toString());
      Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString(e));

      MonitorUtil.rethrow(e, "rs.imonitor.process.stepBusinessData", "_get");
    }
    finally
    {
      // The cursor is null when the permission was denied or when a failure came before it was
      // taken.
      if (pipeCursor != null)
        pipeCursor.destroy();
    }
  }
}
