/*
 * Returns the control actions recorded for one process instance as the control array. The session
 * locale is read up front because it is needed both for the fallback step-name lookup and for the
 * control query itself.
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

public class instanceControlActions
{
  public static final String PATH = "rs.imonitor.process.instanceControlActions";

  public static final void _get(IData pipeline)
    throws ServiceException
  {
    IDataCursor pipeCursor = null;
    Locale locale = null;
    try
    {
      String instanceID = MonitorUtil.getRequiredParam(pipeline, "instanceID");

      HashMap stepNames = (HashMap)ValuesEmulator.get(pipeline, "stepNames");
      Session session = InvokeState.getCurrentSession();
      locale = session.getLocale();
      // Step names given in the pipeline are reused; a null or empty map is replaced by the one
      // from the instance's step data.
      if ((stepNames == null) || (stepNames.size() < 1))
      {
        IData idata = Instance.getInstanceSteps(instanceID, locale);
        stepNames = (HashMap)ValuesEmulator.get(idata, "stepNames");
      }
      Table t = Instance.getInstanceControl(instanceID, locale, stepNames);

      pipeCursor = pipeline.getCursor();
      IData[] control = null;

      // A null table yields an empty array, so the control key is set whenever no exception
      // occurs.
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

      MonitorUtil.rethrow(e, "rs.imonitor.process.instanceControlActions", "_get");
    }
    finally
    {
      if (pipeCursor != null)
        pipeCursor.destroy();
    }
  }
}
