/*
 * Exposes three pipeline services that look up a deployed model's steps, transitions or step ID
 * names by modelID and deployVersion. Each service applies the same gate before querying. When
 * data-level security is on, the current user's modelFilter allowance must contain "INCLUDEALL" or
 * the exact modelID. A denied request, or a query that yields a null or empty table, leaves the
 * pipeline without its output key instead of raising an error. A failure puts a formatted message
 * into the pipeline, logs it and rethrows.
 */
package pub.monitor.process;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.app.ModelSteps;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.monitor.common.util.PkgUtil;
import com.wm.util.Table;

import java.util.List;

public class modelSteps
{
  public static final String PATH = "pub.monitor.process.modelSteps";

  public static final void getModelSteps(IData pipeline)
    throws ServiceException
  {
    String errMsg = null;
    try
    {
      String modelID = MonitorUtil.getRequiredParam(pipeline, "modelID");
      int version = ValuesEmulator.getInt(pipeline, "deployVersion");

      // accessList stays null when security is off; the check below short-circuits on !dlsEnabled,
      // so that null is never dereferenced.
      List accessList = null;
      if (Permissions.dlsEnabled)
      {
        accessList = Permissions.getFilterAllowance("User", Service.getUser().getName(), "modelFilter");
      }

      // Example: with security on, an allowance of ["m1","m2"] and modelID "m3", neither
      // "INCLUDEALL" nor "m3" matches, so nothing is written and no exception is raised; a null
      // allowance is denied the same way.
      if ((!Permissions.dlsEnabled) || ((accessList != null) && ((accessList.contains("INCLUDEALL")) || (accessList.contains(modelID)))))
      {
        Table t = ModelSteps.getModelSteps(modelID, version);
        // Only a non-empty table is stored, so callers must treat a missing modelSteps key as
        // meaning no steps.
        if ((t != null) && (t.getRowCount() > 0))
          ValuesEmulator.put(pipeline, "modelSteps", t);
      }
    }
    catch (Exception e)
    {
      errMsg = PkgUtil.msg(19, e.toString());

      ValuesEmulator.put(pipeline, "message", errMsg);

      Debug.logError(4, 119, e.toString());

      MonitorUtil.rethrow(e, "pub.monitor.process.modelSteps", "getModelSteps");
    }
  }

  public static final void getModelTransitions(IData pipeline)
    throws ServiceException
  {
    try
    {
      String modelID = MonitorUtil.getRequiredParam(pipeline, "modelID");
      int version = ValuesEmulator.getInt(pipeline, "deployVersion");

      List accessList = null;
      if (Permissions.dlsEnabled)
      {
        accessList = Permissions.getFilterAllowance("User", Service.getUser().getName(), "modelFilter");
      }

      if ((!Permissions.dlsEnabled) || ((accessList != null) && ((accessList.contains("INCLUDEALL")) || (accessList.contains(modelID)))))
      {
        Table t = ModelSteps.getModelTransitions(modelID, version);
        if ((t != null) && (t.getRowCount() > 0))
          ValuesEmulator.put(pipeline, "modelTransitions", t);
      }
    }
    catch (Exception e)
    {
      String errMsg = PkgUtil.msg(911, e.toString());

      ValuesEmulator.put(pipeline, "message", errMsg);

      Debug.logError(911, 119, e.toString());

      MonitorUtil.rethrow(e, "pub.monitor.process.modelSteps", "getModelTransitions");
    }
  }

  public static final void getStepIDNames(IData pipeline)
    throws ServiceException
  {
    // modelID is declared outside the try so the catch can include it in the message and the log;
    // it is still null there if reading the parameter itself failed.
    String modelID = null;
    try
    {
      modelID = MonitorUtil.getRequiredParam(pipeline, "modelID");
      int version = ValuesEmulator.getInt(pipeline, "deployVersion");

      List accessList = null;
      if (Permissions.dlsEnabled)
      {
        accessList = Permissions.getFilterAllowance("User", Service.getUser().getName(), "modelFilter");
      }

      if ((!Permissions.dlsEnabled) || ((accessList != null) && ((accessList.contains("INCLUDEALL")) || (accessList.contains(modelID)))))
      {
        Table t = ModelSteps.getStepIDNames(modelID, version);
        if ((t != null) && (t.getRowCount() > 0))
          ValuesEmulator.put(pipeline, "stepNames", t);
      }
    }
    catch (Exception e)
    {
      String errMsg = PkgUtil.msg(914, new String[] { modelID, e.toString() });

      ValuesEmulator.put(pipeline, "message", errMsg);

      Debug.logError(914, 119, modelID, e.toString());

      MonitorUtil.rethrow(e, "pub.monitor.process.modelSteps", "getStepIDNames");
    }
  }
}
