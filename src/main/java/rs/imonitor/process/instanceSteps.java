/*
 * Returns the steps of one process instance as the steps array, using the Instance class from the
 * imonitor package. instanceID, modelID and deployVersion are all read as required parameters.
 */
package rs.imonitor.process;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.imonitor.app.Instance;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.util.Table;

public class instanceSteps
{
  public static final String PATH = "rs.imonitor.process.instanceSteps";

  public static final void _get(IData pipeline)
    throws ServiceException
  {
    IDataCursor pipeCursor = null;
    try {
      String instanceID = MonitorUtil.getRequiredParam(pipeline, "instanceID");
      String modelID = MonitorUtil.getRequiredParam(pipeline, "modelID");
      // deployVersion is read as a required int here, unlike the plain getInt reads in modelSteps.
      int version = MonitorUtil.getRequiredInt(pipeline, "deployVersion");

      // The locale comes from Service.getLocale instead of the session, unlike the other instance
      // services in this package.
      Table t = Instance.getInstanceSteps(instanceID, modelID, version, Service.getLocale());
      pipeCursor = pipeline.getCursor();
      IData[] steps = null;

      if (t != null)
        steps = t.getItems();
      else
        steps = new IData[0];
      IDataUtil.put(pipeCursor, "steps", steps);
    }
    catch (Exception e)
    {
      Debug.logError(31, 119, e.toString());
      Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString(e));

      MonitorUtil.rethrow(e, "rs.imonitor.process.instanceSteps", "_get");
    }
    finally
    {
      if (pipeCursor != null)
        pipeCursor.destroy();
    }
  }
}
