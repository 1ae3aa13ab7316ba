/*
 * Returns custom business data for one process instance as the customData array, gated on the
 * current user's viewCustomData setting. Optional filter and sort strings are read from the
 * pipeline and passed through unchanged with the session locale. Any of these strings may be null.
 */
package rs.imonitor.process;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.Session;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.app.Instance;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.util.Table;

import java.util.Locale;

public class instanceBusinessData
{
  public static final String PATH = "rs.imonitor.process.instanceBusinessData";

  public static final void _get(IData pipeline)
    throws ServiceException
  {
    IDataCursor pipeCursor = null;
    try
    {
      Session session = InvokeState.getCurrentSession();
      Locale locale = session.getLocale();

      String instanceID = MonitorUtil.getRequiredParam(pipeline, "instanceID");
      String recent = (String)ValuesEmulator.get(pipeline, "recent");
      String documentName = (String)ValuesEmulator.get(pipeline, "documentName");
      String fieldName = (String)ValuesEmulator.get(pipeline, "fieldName");
      String sortBy = (String)ValuesEmulator.get(pipeline, "sortBy");
      String sortOrder = (String)ValuesEmulator.get(pipeline, "sortOrder");
      Table t = null;

      // Without the permission t stays null, and the caller receives an empty array instead of an
      // error. A denied user therefore looks the same as an instance with no data.
      if (Permissions.getBooleanSetting(Service.getUser().getName(), "viewCustomData")) {
        t = Instance.getInstanceCustomData(instanceID, recent, documentName, fieldName, sortBy, sortOrder, locale);
      }
      IData[] customData = null;

      // An empty array is written for a null table, so customData is present on every successful
      // call.
      if (t != null)
        customData = t.getItems();
      else {
        customData = new IData[0];
      }
      pipeCursor = pipeline.getCursor();
      IDataUtil.put(pipeCursor, "customData", customData);
    }
    catch (Exception e)
    {
      Debug.logError(31, 119, e.toString());
      Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString(e));

      MonitorUtil.rethrow(e, "rs.imonitor.process.instanceBusinessData", "_get");
    }
    finally
    {
      // The cursor is destroyed only if it was obtained; an exception earlier in the try leaves it
      // null.
      if (pipeCursor != null)
        pipeCursor.destroy();
    }
  }
}
