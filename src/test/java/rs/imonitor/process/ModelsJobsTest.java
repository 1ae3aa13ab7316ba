/*
 * Tests the model and step-tree services of rs.imonitor.process and the Model class that backs
 * them. A fixture loads models MOD-A, MOD-B and MOD-C with several deployments, their step
 * definitions, and three nested instances: MOD-I2 runs under step S3 of MOD-I1, and MOD-I3 runs
 * under step T1 of MOD-I2. Model.refreshModel runs after the inserts so the loaded models include
 * them. A test that turns the wm.monitor.useCache property on is followed by cacheOff, which
 * clears it so no other test inherits it.
 */
package rs.imonitor.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.imonitor.app.Model;
import com.wm.monitor.common.util.MonitorException;
import com.wm.monitor.db.DbUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ModelsJobsTest
{
  @BeforeAll
  static void load() throws Exception
  {
    // MOD-A model version 1 has deployments 1 and 2, while model version 2 has only deployment 3,
    // which is disabled.
    DbUtil.update("INSERT INTO WMPROCESSDEFINITION (PROCESSKEY, MODELVERSION, DEPLOYMENTVERSION, PROCESSLABEL, TYPE, "
        + "ENABLED, TRACKINGENABLED, DEPLOYMENTTIME) VALUES ('MOD-A', 1, 1, 'Order', 1, 1, 1, 10), "
        + "('MOD-A', 1, 2, 'Order', 1, 1, 1, 20), ('MOD-A', 2, 3, 'Order', 1, 0, 1, 30), ('MOD-B', 1, 1, 'Sub', 1, 1, 1, 10), "
        + "('MOD-C', 1, 1, 'Subsub', 1, 1, 0, 10)");
    DbUtil.update("INSERT INTO WMSTEPDEFINITION (PROCESSKEY, DEPLOYMENTVERSION, STEPID, STEPLABEL, TYPE) VALUES "
        + "('MOD-A', 2, 'S1', 'Start', 1), ('MOD-A', 2, 'S2', 'Review', 2), ('MOD-A', 2, 'S3', 'Call', 3), "
        + "('MOD-A', 3, 'S1', 'Start', 1), ('MOD-A', 3, 'S9', 'New', 2), ('MOD-B', 1, 'T1', 'Call', 3), "
        + "('MOD-C', 1, 'U1', 'Work', 2)");
    // Each business-data field belongs to one deployment, so a model lookup returns only the
    // fields of the deployment it uses.
    DbUtil.update("INSERT INTO WMSTEPBUSINESSDATA (PROCESSKEY, DEPLOYMENTVERSION, STEPID, FIELDNAME) VALUES "
        + "('MOD-A', 3, 'S9', 'total'), ('MOD-A', 2, 'S2', 'reviewer')");
    DbUtil.update("INSERT INTO PRA_PROCESS_RECENT (INSTANCEID, INSTANCEITERATION, PROCESSKEY, DEPLOYMENTVERSION, STATUS, "
        + "PARENTINSTANCEID, PARENTINSTANCEITERATION, PARENTSTEPID, PARENTSTEPITERATION, PARENTLOOPITERATION) VALUES "
        + "('MOD-I1', 1, 'MOD-A', 2, 1, NULL, NULL, NULL, NULL, NULL), ('MOD-I2', 1, 'MOD-B', 1, 2, 'MOD-I1', 1, 'S3', '2', '0'), "
        + "('MOD-I3', 1, 'MOD-C', 1, 2, 'MOD-I2', 1, 'T1', '1', '0')");
    // Each call adds one status row for instance iteration 1; rows for the same step, step
    // iteration and loop iteration form that step's history.
    step("MOD-I1", "S1", 1, "0", 1, 100);
    step("MOD-I1", "S1", 1, "0", 2, 110);
    step("MOD-I1", "S2", 1, "0", 1, 200);
    step("MOD-I1", "S2", 1, "1", 1, 210);
    step("MOD-I1", "S2", 1, "1", 2, 250);
    step("MOD-I1", "S2", 1, "2", 1, 260);
    step("MOD-I1", "S2", 1, "2", 2, 300);
    step("MOD-I1", "S2", 1, "0", 2, 310);
    step("MOD-I1", "S3", 1, "0", 1, 400);
    step("MOD-I1", "S3", 1, "0", 4, 450);
    step("MOD-I1", "S3", 2, "0", 1, 500);
    step("MOD-I1", "S3", 2, "0", 4096, 550);
    step("MOD-I1", "S3", 2, "0", 2, 600);
    step("MOD-I2", "T1", 1, "0", 1, 510);
    step("MOD-I2", "T1", 1, "0", 2, 580);
    step("MOD-I3", "U1", 1, "0", 1, 520);
    DbUtil.update("INSERT INTO PRA_STEP_PIPELINE (INSTANCEID, INSTANCEITERATION, STEPID, STEPITERATION, PIPELINE) VALUES "
        + "('MOD-I1', 1, 'S2', 1, '<record><value name=\"orderId\">A-17</value><record name=\"customer\">"
        + "<value name=\"name\">Ann</value></record></record>')");
    // Reloads the model data after the inserts above.
    Model.refreshModel();
  }

  private static void step(String instance, String step, int iteration, String loop, int status, long time) throws Exception
  {
    // INSTANCEITERATION is always 1 here.
    DbUtil.update("INSERT INTO PRA_PROCESS_STEP (INSTANCEID, INSTANCEITERATION, STEPID, STEPITERATION, LOOPITERATION, "
        + "STATUS, AUDITTIMESTAMP) VALUES (?, 1, ?, ?, ?, ?, ?)", instance, step, iteration, loop, status, time);
  }

  @AfterEach
  void cacheOff()
  {
    // Runs after every test, so a test that sets the cache flag cannot change the next one.
    System.clearProperty("wm.monitor.useCache");
  }

  private static IData invoke(String service, String... keyValues) throws Exception
  {
    IData pipeline = IDataFactory.create();
    // Key/value strings must come in pairs, or keyValues[i + 1] runs past the end.
    for (int i = 0; i < keyValues.length; i += 2)
      ValuesEmulator.put(pipeline, keyValues[i], keyValues[i + 1]);
    return Service.doInvoke("rs.imonitor.process." + service, "_get", pipeline);
  }

  /** Each row of the step tree as step id / step iteration / loop iteration / status / start time / subprocess. */
  private static List<String> tree(String instance) throws Exception
  {
    List<String> rows = new ArrayList<String>();
    // Always asks with model MOD-A at deployment 2, whatever the instance.
    for (IData row : (IData[]) ValuesEmulator.get(invoke("instanceSteps", "instanceID", instance, "modelID", "MOD-A",
        "deployVersion", "2"), "steps"))
      rows.add(ValuesEmulator.get(row, "stepId") + "/" + ValuesEmulator.get(row, "stepIteration") + "/"
          + ValuesEmulator.get(row, "loopIteration") + "/" + ValuesEmulator.get(row, "status") + "/"
          + ValuesEmulator.get(row, "startTime") + "/" + ValuesEmulator.get(row, "subprocessInstanceId"));
    return rows;
  }

  @Test
  void modelsAreListedOnePerModelVersion() throws Exception
  {
    List<String> listed = new ArrayList<String>();
    for (IData type : (IData[]) ValuesEmulator.get(invoke("model"), "processTypes"))
      if (ValuesEmulator.getString(type, "modelId").startsWith("MOD-A"))
        listed.add(ValuesEmulator.get(type, "modelVersion") + "/" + ValuesEmulator.get(type, "deploymentVersion") + "/"
            + ValuesEmulator.get(type, "executionEnabled"));
    // One entry per model version, carrying its newest deployment version. Version 1 shows
    // deployment 2 rather than 1, and version 2 reports the disabled deployment 3 as false.
    assertEquals(Arrays.asList("1/2/true", "2/3/false"), listed);
  }

  @Test
  void aFailedLoadOfTheModelsIsTriedAgain() throws Exception
  {
    String url = System.getProperty("wm.monitor.pool.ProcessAudit.url");
    // Clearing this static field forces the next call to load the models from the database again.
    Model._ipepc = null;
    // With IFEXISTS=TRUE, H2 refuses to create the mem:mod-gone database, so the connection, and
    // with it the load, fails.
    System.setProperty("wm.monitor.pool.ProcessAudit.url", "jdbc:h2:mem:mod-gone;IFEXISTS=TRUE");
    try
    {
      assertThrows(MonitorException.class, () -> invoke("model"));
    }
    finally
    {
      System.setProperty("wm.monitor.pool.ProcessAudit.url", url);
    }
    // After the URL is restored, the next call loads the models successfully, so the earlier
    // failure was not kept.
    assertTrue(((IData[]) ValuesEmulator.get(invoke("model"), "processTypes")).length > 0);
  }

  @Test
  void aModelGivesTheStepsAndBusinessDataOfItsNewestDeployment() throws Exception
  {
    IData out = invoke("model", "modelId", "MOD-A");
    IData[] steps = (IData[]) ValuesEmulator.get(out, "processSteps");
    // Model MOD-A is answered from its newest deployment, 3, whose steps are S1 and S9.
    assertEquals("S1 S9", ValuesEmulator.get(steps[0], "stepId") + " " + ValuesEmulator.get(steps[1], "stepId"));
    assertEquals(2, ValuesEmulator.get(steps[1], "type"));
    assertEquals("total", ValuesEmulator.get(((IData[]) ValuesEmulator.get(out, "businessData"))[0], "name"));
    MonitorException e = assertThrows(MonitorException.class, () -> invoke("model", "modelId", "MOD-NONE"));
    assertTrue(e.getMessage().contains("Process model MOD-NONE is not deployed."));
  }

  @Test
  void theStepTreeHoldsLatestStatusesLoopsAndSubprocesses() throws Exception
  {
    // Each step run shows its latest status and its earliest time: S3 iteration 2 logs 1 at 500,
    // 4096 at 550 and 2 at 600, which gives status 2 from 500. A step that started a subprocess
    // appears again, with the child's id, just ahead of that child's steps. MOD-I2 sits under S3
    // iteration 2 and MOD-I3 under T1.
    List<String> expected = Arrays.asList("S1/1/0/2/100/null", "S2/1/0/2/200/null", "S2/1/1/2/210/null",
        "S2/1/2/2/260/null", "S3/1/0/4/400/null", "S3/2/0/2/500/null", "S3/2/0/2/500/MOD-I2", "T1/1/0/2/510/null",
        "T1/1/0/2/510/MOD-I3", "U1/1/0/1/520/null");
    assertEquals(expected, tree("MOD-I1"));
    // A second call must give the same rows as the first.
    assertEquals(expected, tree("MOD-I1"));
    // Leaving out deployVersion makes the call fail.
    assertThrows(MonitorException.class, () -> invoke("instanceSteps", "instanceID", "MOD-I1", "modelID", "MOD-A"));
  }

  @Test
  void theCacheSettingDecidesWhetherAMovedOnInstanceIsReadAgain() throws Exception
  {
    DbUtil.update("INSERT INTO PRA_PROCESS_RECENT (INSTANCEID, INSTANCEITERATION, PROCESSKEY, DEPLOYMENTVERSION, STATUS) "
        + "VALUES ('MOD-I4', 1, 'MOD-A', 2, 1)");
    step("MOD-I4", "S1", 1, "0", 1, 100);
    System.setProperty("wm.monitor.useCache", "true");
    // With the cache on, the row added next is not read, so the status stays 1.
    assertEquals(1, status("MOD-I4"));
    step("MOD-I4", "S1", 1, "0", 2, 110);
    assertEquals(1, status("MOD-I4"));
    System.setProperty("wm.monitor.useCache", "false");
    // With the cache off, the instance is read again and shows the newer status 2.
    assertEquals(2, status("MOD-I4"));
    DbUtil.update("INSERT INTO PRA_PROCESS_RECENT (INSTANCEID, INSTANCEITERATION, PROCESSKEY, DEPLOYMENTVERSION, STATUS, "
        + "PARENTINSTANCEID, PARENTINSTANCEITERATION, PARENTSTEPID, PARENTSTEPITERATION, PARENTLOOPITERATION) "
        + "VALUES ('MOD-I5', 1, 'MOD-B', 1, 1, 'MOD-I4', 1, 'S1', '1', '0')");
    // A child inserted under S1 of MOD-I4 appears as an extra S1 row naming MOD-I5.
    assertTrue(tree("MOD-I4").contains("S1/1/0/2/100/MOD-I5"));
  }

  private static Object status(String instance) throws Exception
  {
    IData[] steps = (IData[]) ValuesEmulator.get(invoke("instanceSteps", "instanceID", instance, "modelID", "MOD-A",
        "deployVersion", "2"), "steps");
    // Returns the status of the first row of the tree, which is S1 of the instance.
    return ValuesEmulator.get(steps[0], "status");
  }

  @Test
  void theStepPipelineComesFromTheEngine() throws Exception
  {
    IData pipeline = IDataFactory.create();
    ValuesEmulator.put(pipeline, "instanceId", "MOD-I1");
    ValuesEmulator.put(pipeline, "stepId", "S2");
    // Model.getStepPipeline turns the stored pipeline XML of S2 into nested IData, so the customer
    // record becomes a child document holding name.
    IData input = (IData) ValuesEmulator.get(new Model().getStepPipeline(pipeline), "stepInput");
    assertEquals("Ann", ValuesEmulator.get((IData) ValuesEmulator.get(input, "customer"), "name"));
    ValuesEmulator.put(pipeline, "stepId", "S1");
    // S1 has no stored pipeline, so stepInput is absent.
    assertNull(ValuesEmulator.get(new Model().getStepPipeline(pipeline), "stepInput"));
    ValuesEmulator.remove(pipeline, "stepId");
    assertThrows(MonitorException.class, () -> new Model().getStepPipeline(pipeline));
  }
}
