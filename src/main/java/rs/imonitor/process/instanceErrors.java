/*
 * Returns the error rows of one process instance, named by instanceID, as the errors array. It
 * writes an empty array when the query returns no table.
 */
package rs.imonitor.process;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.monitor.app.Instance;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.util.Table;

public class instanceErrors
{
  public static final String PATH = "rs.imonitor.process.instanceErrors";

  public static final void _get(IData pipeline)
    throws ServiceException
  {
    IDataCursor pipeCursor = null;
    try {
      String instanceID = MonitorUtil.getRequiredParam(pipeline, "instanceID");

      Table t = Instance.getInstanceErrors(instanceID);
      pipeCursor = pipeline.getCursor();
      IData[] errors = null;

      if (t != null)
        errors = t.getItems();
      else
        errors = new IData[0];
      IDataUtil.put(pipeCursor, "errors", errors);
    }
    catch (Exception e)
    {
      // Logs the short message at error level and the full stack trace at debug level, then
      // rethrows with the service path and method name attached.
      Debug.logError(31, 119, e.toString());
      Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString(e));

      MonitorUtil.rethrow(e, "rs.imonitor.process.instanceErrors", "_get");
    }
    finally
    {
      if (pipeCursor != null)
        pipeCursor.destroy();
    }
  }
}
