/*
 * Tests the services of rs.monitor.process that wrap a JSON result in the caller's callback name.
 * These cover the model XML, the logged transitions, the step statuses and the subprocess map of
 * instance JP-I1. Each call clears the shared response and headers of pub.flow and then requires
 * the Content-type header to be application/json. The last test checks that each of the four
 * services refuses a callback that is not a name.
 */
package rs.monitor.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.common.util.MonitorException;
import com.wm.monitor.db.DbUtil;

import java.lang.reflect.Field;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JsonpJobsTest
{
  @BeforeAll
  static void load() throws Exception
  {
    DbUtil.update("INSERT INTO WMPROCESSDEFINITION (PROCESSKEY, MODELVERSION, DEPLOYMENTVERSION, PROCESSLABEL) VALUES "
        + "('JP-M1', 1, 1, 'Order'), ('JP-M2', 1, 1, 'Ship')");
    // JP-M2 has XML made only of blanks, and JP-M1 has no row at deployment 2.
    DbUtil.update("INSERT INTO WMPROCESSXML VALUES ('JP-M1', 1, '<p a=\"1\">x y</p>'), ('JP-M2', 1, '  ')");
    DbUtil.update("INSERT INTO PRA_PROCESS_RECENT (INSTANCEID, INSTANCEITERATION, PROCESSKEY, DEPLOYMENTVERSION, STATUS, "
        + "PARENTINSTANCEID, PARENTINSTANCEITERATION, PARENTSTEPID, PARENTSTEPITERATION, PARENTLOOPITERATION) VALUES "
        + "('JP-I1', 1, 'JP-M1', 1, 1, NULL, NULL, NULL, NULL, NULL), ('JP-I2', 1, 'JP-M2', 1, 2, 'JP-I1', 1, 'S3', '1', '0'), "
        + "('JP-I3', 1, 'JP-M2', 1, 1, 'JP-I1', 1, 'S3', '2', '0')");
    DbUtil.update("INSERT INTO PRA_PROCESS_STEP (INSTANCEID, INSTANCEITERATION, STEPID, STEPITERATION, LOOPITERATION, STATUS, "
        + "AUDITTIMESTAMP) VALUES ('JP-I1', 1, 'S1', 1, '0', 2, 110), ('JP-I1', 1, 'S1', 1, '0', 1, 100), "
        + "('JP-I1', 1, 'S2', 1, '0', 4, 210), ('JP-I1', 1, 'S2', 1, '1', 1, 260), ('JP-I1', 1, 'S2', 2, '0', 2, 250), "
        + "('JP-I1', 1, 'S3', 1, '0', 4096, 310)");
    // Inserted out of time order, at 255, 115 and 215.
    DbUtil.update("INSERT INTO PRA_PROCESS_TRANSITION VALUES ('JP-I1', 1, 'S2', 'S3', 255), ('JP-I1', 1, 'S1', 'S2', 115), "
        + "('JP-I1', 1, 'S2', 'S2', 215)");
  }

  private static String invoke(String service, String... keyValues) throws Exception
  {
    IData pipeline = IDataFactory.create();
    for (int i = 0; i < keyValues.length; i += 2)
      ValuesEmulator.put(pipeline, keyValues[i], keyValues[i + 1]);
    // Clearing the response and headers first makes sure the asserted values come from this call,
    // not a previous one.
    pub.flow.response = null;
    pub.flow.responseHeaders.clear();
    Service.doInvoke("rs.monitor.process." + service, "_get", pipeline);
    assertEquals("application/json", pub.flow.responseHeaders.get("Content-type"));
    return pub.flow.response;
  }

  private static String instance(String service, String callback) throws Exception
  {
    return invoke(service, "instanceId", "JP-I1", "modelId", "JP-M1", "deploymentVersion", "1", "callback", callback);
  }

  @Test
  void theModelXmlComesUrlEncodedAndEmptyWhenBlank() throws Exception
  {
    // The XML is form-encoded, as with URLEncoder: a space becomes "+" and the markup characters
    // become %XX codes.
    assertEquals("cb({\"processXml\":\"%3Cp+a%3D%221%22%3Ex+y%3C%2Fp%3E\"})",
        invoke("GWTModel", "modelId", "JP-M1", "deploymentVersion", "1", "callback", "cb"));
    assertEquals("cb({\"processXml\":\"\"})", invoke("GWTModel", "modelId", "JP-M2", "deploymentVersion", "1", "callback", "cb"));
    // Both blank XML and a deployment with no XML give an empty string.
    assertEquals("cb({\"processXml\":\"\"})", invoke("GWTModel", "modelId", "JP-M1", "deploymentVersion", "2", "callback", "cb"));
  }

  @Test
  void theLoggedTransitionsComeOneEachInTimeOrder() throws Exception
  {
    // Sorted by time 115, 215 and 255, with the repeated S2 to S2 transition kept.
    assertEquals("app.on({transitions:[{\"src\":\"S1\",\"tgt\":\"S2\"},{\"src\":\"S2\",\"tgt\":\"S2\"},"
        + "{\"src\":\"S2\",\"tgt\":\"S3\"}]})", instance("GWTLoggedTransitions", "app.on"));
  }

  @Test
  void eachStepGivesTheStatusOfItsNewestOwnRecord() throws Exception
  {
    String body = instance("GWTStepStatus", "cb");
    assertTrue(body.startsWith("cb({stepList:[") && body.endsWith("]})"), body);
    // Entries may come in any order, so the test checks that there are three and then looks for
    // each one.
    assertEquals(3, body.split("\\},\\{").length, body);
    assertTrue(body.contains("{\"stepId\":\"S1\",\"status\":2}"), body);
    // S2 must be 2, the status of its iteration-2 record at 250, not 1 from the newer
    // loop-iteration-1 row at 260.
    assertTrue(body.contains("{\"stepId\":\"S2\",\"status\":2}"), body);
    assertTrue(body.contains("{\"stepId\":\"S3\",\"status\":4096}"), body);
  }

  @Test
  void theSubprocessMapIsRightOnTheFirstCallAfterAStart() throws Exception
  {
    Field pa = com.wm.imonitor.app.Instance.class.getDeclaredField("_pa");
    pa.setAccessible(true);
    // Clearing the private static _pa of Instance by reflection recreates the state of a freshly
    // started server.
    pa.set(null, null);
    // Each child of JP-I1 is listed with its model, deployment and the parent step S3 it was
    // started from.
    assertEquals("cb({imageMap:[{\"modelId\":\"JP-M2\",\"instanceId\":\"JP-I2\",\"deployVersion\":\"1\",\"stepId\":\"S3\"},"
        + "{\"modelId\":\"JP-M2\",\"instanceId\":\"JP-I3\",\"deployVersion\":\"1\",\"stepId\":\"S3\"}]})",
        instance("GWTSubprocessInstanceInfo", "cb"));
  }

  @Test
  void aCallbackThatIsNoNameIsRefused()
  {
    for (String service : new String[] { "GWTModel", "GWTLoggedTransitions", "GWTStepStatus", "GWTSubprocessInstanceInfo" })
    {
      // The service variable is final in each pass, so the lambda can capture it.
      MonitorException e = assertThrows(MonitorException.class, () -> instance(service, "alert(1)"));
      assertTrue(e.getMessage().endsWith("Invalid callback name"), e.getMessage());
    }
  }
}
