/*
 * Tests two foundation services through the host's Service.doInvoke. The ping service writes a
 * debug line to System.err only when the wm.monitor.debugLevel property is high enough. The
 * changeUserTaskPriority service takes its data either from a JSON request body or from a document
 * in the pipeline, and its effect is read back from wm.prt.monitor.priorities.
 */
package rs.monitor.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.wm.monitor.common.util.MonitorException;
import com.wm.net.HttpInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class FoundationJobsTest
{
  private static IData body(String json)
  {
    IData pipeline = IDataFactory.create();
    // Delivers the JSON as a request body stream under contentStream. getBytes uses the platform
    // charset, which is enough for the ASCII bodies used here.
    ValuesEmulator.put(pipeline, "contentStream", new HttpInputStream(new ByteArrayInputStream(json.getBytes())));
    return pipeline;
  }

  @Test
  void pingWritesItsDebugLineAtLevelTwo() throws Exception
  {
    PrintStream err = System.err;
    ByteArrayOutputStream captured = new ByteArrayOutputStream();
    System.setProperty("wm.monitor.debugLevel", "2");
    System.setErr(new PrintStream(captured));
    try
    {
      // Only this call runs at level 2. The second call, by the NSName form at level 1, must write
      // nothing, so the capture ends up holding exactly one line.
      Service.doInvoke("rs.monitor.ping", "_get", IDataFactory.create());
      System.setProperty("wm.monitor.debugLevel", "1");
      Service.doInvoke(NSName.create("rs.monitor.ping:_get"), IDataFactory.create());
    }
    finally
    {
      // Restores stderr and clears the level before asserting, so a failure cannot leave output
      // redirected for later tests.
      System.setErr(err);
      System.clearProperty("wm.monitor.debugLevel");
    }
    assertEquals("Debug2 0 119 ping.get():", captured.toString().trim());
  }

  @Test
  void priorityFromJsonBodyReachesTheEngine() throws Exception
  {
    Service.doInvoke("rs.monitor.process.changeUserTaskPriority", "_post",
        body("{\"userTaskPriorityData\":{\"ProcessInstanceID\":\"PI-7\",\"Priority\":\"High\"}}"));
    // The priority is read back from the map kept under the instance id from the body.
    assertEquals("High", wm.prt.monitor.priorities.get("PI-7"));
  }

  @Test
  void priorityFromDocumentReachesTheEngine() throws Exception
  {
    IData data = IDataFactory.create();
    ValuesEmulator.put(data, "ProcessInstanceID", "PI-8");
    ValuesEmulator.put(data, "Priority", "Low");
    IData pipeline = IDataFactory.create();
    ValuesEmulator.put(pipeline, "userTaskPriorityData", data);
    Service.doInvoke("rs.monitor.process.changeUserTaskPriority", "_post", pipeline);
    assertEquals("Low", wm.prt.monitor.priorities.get("PI-8"));
  }

  @Test
  void priorityBodyThatIsNotJsonFails()
  {
    MonitorException e = assertThrows(MonitorException.class,
        () -> Service.doInvoke("rs.monitor.process.changeUserTaskPriority", "_post", body("not json")));
    // The message must begin with the full name of the service that failed to read the body.
    assertTrue(e.getMessage().startsWith("pub.monitor.process.instanceControl:changeUserTaskPriority"));
  }
}
