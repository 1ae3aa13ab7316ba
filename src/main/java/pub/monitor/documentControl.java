package pub.monitor;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.app.DocumentControl;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.monitor.db.Constants;

/**
 * documentControl - document control service functions for document history.
 *
 */

public final class documentControl implements Constants
{
  static final documentControl _instance = new documentControl();
  
  /** 
   *  The class name.
   */
  
  private static final String CLASS = "pub.monitor.documentControl";

  
  //---------------------------------------------------------------------------
  /**
   * _newInstance -- internal method.
   *
   * @return The service class.
   */
  
  static documentControl _newInstance()
    {
      return new documentControl(); 
    }

  //---------------------------------------------------------------------------
  /**
   * _cast -- internal method.
   *
   * @param o The service object.
   *
   * @return The service object.
   */
  
  static documentControl _cast(Object o)
    { 
      return (documentControl)o; 
    }

  //---------------------------------------------------------------------------
  /**
   * resubmit -- resubmit a document.
   * 
   * <br> <b>Input Parameters:</b>
   * <table border="1" cellspacing="0" cellpadding="5">
   * <tr valign=top align=left bgcolor="#c0c0c0"><td><b>Name</b></td><td><b>Type</b></td><td><b>Description</b></td></tr>
   * <tr valign=top align=left><td><tt>documentID</tt></td><td><tt>String</tt></td><td>The document ID to be resubmitted</td></tr>
   * <tr valign=top align=left><td><tt>document</tt></td><td><tt><b>[Document]</b></tt></td><td>IData object containing the resubmit of document modifications</td></tr>
   * </table>
   *
   * @param pipeline
   * <pre>
   * INPUT: documentID (String), document (IData) object is [Document]:
   * </pre>
   */
  
  public static final void resubmit(IData pipeline) throws ServiceException
  {
    // Resubmit permission is required
    String resubmitAlias = "webm.func.priv.documents.resubmit";
    String modAlias = "webm.func.priv.documents.modify.resubmit";

    if ((!Permissions.isPrivilegeGranted(resubmitAlias)) &&
        (!Permissions.isPrivilegeGranted(modAlias)))
      return;
    
    try
    {
      String documentID = ValuesEmulator.getString(pipeline,"documentID");
		
      IData document    =
            (IData)ValuesEmulator.get(pipeline, "document");
      
      DocumentControl.resubmit(documentID, document);
    }
    catch(Exception e)
    {
      Debug.logError(250, 119, e.toString());
      MonitorUtil.rethrow(e, CLASS, "resubmit");
    }
  }
}
