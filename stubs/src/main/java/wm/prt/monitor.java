// Stand-in for the process engine's service wm.prt.monitor:changeProcessPriority: it keeps the new Priority of
// each ProcessInstanceID and prints one line naming both.
package wm.prt;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.util.HashMap;
import java.util.Map;

public class monitor
{
  public static final Map<String, String> priorities = new HashMap<String, String>();

  public static final void changeProcessPriority(IData pipeline) throws ServiceException
  {
    String instanceId = ValuesEmulator.getString(pipeline, "ProcessInstanceID");
    if (instanceId == null)
      throw new ServiceException("ProcessInstanceID is required");
    String priority = ValuesEmulator.getString(pipeline, "Priority");
    priorities.put(instanceId, priority);
    System.out.println("Process instance " + instanceId + " priority changed to " + priority);
  }
}
