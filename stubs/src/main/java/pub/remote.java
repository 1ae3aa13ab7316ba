// Stand-in for the service host's built-in service pub.remote:invoke: invokes the service $service on the remote
// server that the alias $alias names, with the rest of the pipeline. Here it prints a line naming both and runs
// the service on this host.
package pub;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;

public class remote
{
  public static final void invoke(IData pipeline) throws Exception
  {
    String alias = (String) ValuesEmulator.remove(pipeline, "$alias");
    String service = (String) ValuesEmulator.remove(pipeline, "$service");
    System.out.println("Invoking " + service + " on remote server " + alias);
    Service.doInvoke(NSName.create(service), pipeline);
  }
}
