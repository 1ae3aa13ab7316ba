/*
 * Returns the control actions of one step iteration within a process instance as the control
 * array, using the session locale. Unlike the step data and log services beside it, it checks no
 * permission setting first.
 */
package rs.imonitor.process;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.Session;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.monitor.app.InstanceSteps;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.util.Table;

import java.util.Locale;

public class stepControlActions
{
  public static final String PATH = "rs.imonitor.process.stepControlActions";

  public static final void _get(IData pipeline)
    throws ServiceException
  {
    IDataCursor pipeCursor = null;
    try
    {
      Session session = InvokeState.getCurrentSession();
      Locale locale = session.getLocale();

      String iid = MonitorUtil.getRequiredParam(pipeline, "instanceID");
      String sid = MonitorUtil.getRequiredParam(pipeline, "stepID");
      // stepIteration is read as a required int instead of being parsed from a string.
      int siter = MonitorUtil.getRequiredInt(pipeline, "stepIteration");

      Table t = InstanceSteps.getStepControl(iid, 1, sid, siter, locale);
      pipeCursor = pipeline.getCursor();

      IData[] control = null;

      // A null table becomes an empty array, so control is set on every successful call.
      if (t != null)
        control = t.getItems();
      else
        control = new IData[0];
      IDataUtil.put(pipeCursor, "control", control);
    }
    catch (Exception e)
    {
      Debug.logError(31, 119, e.toString());
      Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString(e));

      MonitorUtil.rethrow(e, "rs.imonitor.process.stepControlActions", "_get");
    }
    finally
    {
      if (pipeCursor != null)
        pipeCursor.destroy();
    }
  }
}
