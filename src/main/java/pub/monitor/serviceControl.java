package pub.monitor;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.app.ServiceControl;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.monitor.db.Constants;

/**
 * serviceControl - service control functions for service history.
 *
 */

public final class serviceControl implements Constants
{
  static final serviceControl _instance = new serviceControl();
  
  /** 
   *  The class name.
   */
  
  private static final String CLASS = "pub.monitor.serviceControl";

  
  //---------------------------------------------------------------------------
  /**
   * _newInstance -- internal method.
   *
   * @return The service class.
   */
  
  static serviceControl _newInstance()
    {
      return new serviceControl(); 
    }

  //---------------------------------------------------------------------------
  /**
   * _cast -- internal method.
   *
   * @param o The service object.
   *
   * @return The service object.
   */
  
  static serviceControl _cast(Object o)
    { 
      return (serviceControl)o; 
    }

  //---------------------------------------------------------------------------
  /**
   * resubmit -- resubmit a service.
   * 
   * <br> <b>Input Parameters:</b>
   * 
   * <table border="1" cellspacing="0" cellpadding="5">
   * <tr valign=top align=left bgcolor="#c0c0c0"><td><b>Name</b></td><td><b>Type</b></td><td><b>Description</b></td></tr>
   * <tr valign=top align=left><td><tt>contextID</tt></td><td><tt>String</tt></td><td>The contextID of the service to be resubmitted</td></tr>
   * <tr valign=top align=left><td><tt>inputPipeline</tt></td><td><tt><b>[Document]</b></tt></td><td>IData object containing the pipeline as of service start</td></tr>
   * <tr valign=top align=left><td><tt>altServer</tt></td><td><tt>String</tt></td><td>Optional alternate server to resubmit the service to</td></tr>
   * </table>
   *
   * @param pipeline
   * <pre>
   * INPUT: contextID (String), inputPipeline (IData) object is [Document]:, altServer (String)
   * </pre>
   */
  
  public static final void resubmit(IData pipeline) throws ServiceException
  {
    // Resubmit permission is required
    String resubmitAlias = "webm.func.priv.services.resubmit";
    String modAlias = "webm.func.priv.services.modify.resubmit";

    if ((!Permissions.isPrivilegeGranted(resubmitAlias)) &&
        (!Permissions.isPrivilegeGranted(modAlias)))
      return;

    try
    {
      String contextID    = MonitorUtil.getRequiredParam(pipeline, "contextID");
      
      IData inputPipe =
            (IData)ValuesEmulator.get(pipeline, "inputPipeline");
      
      String altServer = ValuesEmulator.getString(pipeline,"altServer");
      
      ServiceControl.resubmit(contextID, inputPipe, altServer);
    }
    catch(Exception e)
    {
      Debug.logError(227, 119, e.toString());
      MonitorUtil.rethrow(e, CLASS, "resubmit");
    }
  }
}
