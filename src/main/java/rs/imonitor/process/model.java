/*
 * Lists all process models or, when given a modelId, the steps and business data of one model. A
 * single Model object is created lazily on the first call and is shared by every later call
 * through a static field.
 */
package rs.imonitor.process;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.imonitor.app.Model;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;

public class model
{
  static final model _instance = new model();
  /**
   * This field shares the class's name. In _get, model.getAllModels resolves to this field because
   * Java prefers a variable over a type with the same simple name.
   */
  static Model model;
  public static final String PATH = "rs.imonitor.process.....";

  static model _newInstance()
  {
    return new model();
  }

  static model _cast(Object o)
  {
    return (model)o;
  }

  protected static void initialize()
  {
    if (model == null) {
      model = new Model();
    }
  }

  public static final void _get(IData pipeline)
    throws ServiceException
  {
    initialize();

    String processSystemID = ValuesEmulator.getString(pipeline, "modelId");
    IDataCursor pipelineCursor = pipeline.getCursor();
    try {
      // With no modelId, all models go to processTypes; otherwise only processSteps and
      // businessData are set.
      if (processSystemID == null) {
        IData[] allModels = model.getAllModels();
        IDataUtil.put(pipelineCursor, "processTypes", allModels);
      } else {
        IData[] allSteps = model.getSteps(processSystemID, false, null);
        IData[] businessData = model.getBusinessData(processSystemID, false, null);
        IDataUtil.put(pipelineCursor, "processSteps", allSteps);
        IDataUtil.put(pipelineCursor, "businessData", businessData);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      Debug.logError(31, 119, e.toString());
      Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString(e));

      MonitorUtil.rethrow(e, "rs.imonitor.process.model", "_get");
    }
    finally {
      pipelineCursor.destroy();
    }
  }
}
