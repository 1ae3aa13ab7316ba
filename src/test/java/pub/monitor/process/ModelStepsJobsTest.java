/*
 * Tests three model-step services on seeded definitions: model MS-M1 has steps S1 and S2 with one
 * transition in deployment 1, and S1 alone in deployment 2. invoke passes modelID and
 * deployVersion, and table() always asks for deployment 1. The services must leave an output
 * absent when nothing matches, apply data-level security through Permissions.dlsEnabled and
 * per-user properties, and leave an error message in the pipeline when they throw.
 */
package pub.monitor.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.MonitorException;
import com.wm.monitor.db.DbUtil;
import com.wm.util.Table;
import com.wm.util.Values;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ModelStepsJobsTest
{
  @BeforeAll
  static void load() throws Exception
  {
    // Deployment 2 holds S1 only, relabelled Take, so step names for version 2 give one row.
    DbUtil.update("INSERT INTO WMSTEPDEFINITION (PROCESSKEY, MODELVERSION, DEPLOYMENTVERSION, STEPID, STEPLABEL, TYPE) "
        + "VALUES ('MS-M1', 1, 1, 'S1', 'Receive', 1), ('MS-M1', 1, 1, 'S2', 'Ship', 2), ('MS-M1', 2, 2, 'S1', 'Take', 1)");
    // Values are given in column order; the transition links S1 to S2 in deployment 1 only.
    DbUtil.update("INSERT INTO WMTRANSITIONDEFINITION VALUES ('MS-M1', 1, 'T1', 'S1', 'S2')");
  }

  private static IData invoke(String service, String modelID, String deployVersion) throws Exception
  {
    IData pipeline = IDataFactory.create();
    // A null modelID leaves the key out of the pipeline instead of storing null.
    if (modelID != null)
      ValuesEmulator.put(pipeline, "modelID", modelID);
    ValuesEmulator.put(pipeline, "deployVersion", deployVersion);
    return Service.doInvoke("pub.monitor.process.modelSteps", service, pipeline);
  }

  private static Table table(String service, String modelID, String key) throws Exception
  {
    return (Table) ValuesEmulator.get(invoke(service, modelID, "1"), key);
  }

  @Test
  void stepsTransitionsAndStepNamesOfOneDeployment() throws Exception
  {
    Table steps = table("getModelSteps", "MS-M1", "modelSteps");
    assertEquals(2, steps.getRowCount());
    // Row 1 is Ship, so steps are expected to come back in step order.
    assertEquals("Ship", steps.getRow(1).get("STEPLABEL"));

    Values transition = table("getModelTransitions", "MS-M1", "modelTransitions").getRow(0);
    // The transition row carries the source and target labels as well as the ids.
    assertEquals("S1 Receive S2 Ship", transition.get("SOURCESTEPID") + " " + transition.get("SOURCESTEPLABEL")
        + " " + transition.get("TARGETSTEPID") + " " + transition.get("TARGETSTEPLABEL"));

    Table names = (Table) ValuesEmulator.get(invoke("getStepIDNames", "MS-M1", "2"), "stepNames");
    assertEquals(1, names.getRowCount());
    assertEquals("Take", names.getRow(0).get("STEPLABEL"));
  }

  @Test
  void modelWithoutStepsOrTransitionsSetsNone() throws Exception
  {
    assertNull(table("getModelSteps", "MS-NONE", "modelSteps"));
    // MS-M1 has no transitions in deployment 2, so the output key is expected to be absent, not an
    // empty table.
    assertNull(ValuesEmulator.get(invoke("getModelTransitions", "MS-M1", "2"), "modelTransitions"));
    assertNull(table("getStepIDNames", "MS-NONE", "stepNames"));
  }

  @Test
  void dataLevelSecurityShowsOnlyTheModelsOfTheUsersFilter() throws Exception
  {
    // With data-level security on and no filter set, the user sees no model; the filter is a comma
    // list in which spaces are allowed and INCLUDEALL grants every model.
    Permissions.dlsEnabled = true;
    System.setProperty("monitor.user", "MS-User");
    try
    {
      assertNull(table("getModelSteps", "MS-M1", "modelSteps"));
      System.setProperty("User.MS-User.modelFilter", "MS-OTHER");
      assertNull(table("getModelTransitions", "MS-M1", "modelTransitions"));
      System.setProperty("User.MS-User.modelFilter", "MS-OTHER, MS-M1");
      assertNotNull(table("getStepIDNames", "MS-M1", "stepNames"));
      System.setProperty("User.MS-User.modelFilter", "INCLUDEALL");
      assertNotNull(table("getModelSteps", "MS-M1", "modelSteps"));
    }
    finally
    {
      // dlsEnabled is static and would leak into other tests if left on.
      Permissions.dlsEnabled = false;
      System.clearProperty("monitor.user");
      System.clearProperty("User.MS-User.modelFilter");
    }
  }

  @Test
  void missingModelIsAnErrorWhoseMessageStaysInThePipeline()
  {
    // Each expected message is this prefix plus the cause's text; the step-names message shows
    // null because no modelID is passed.
    String[][] cases = { { "getModelSteps", "Error reading the steps of the process model: " },
        { "getModelTransitions", "Error reading the transitions of the process model: " },
        { "getStepIDNames", "Error reading the step names of process model null: " } };
    for (String[] c : cases)
    {
      IData pipeline = IDataFactory.create();
      MonitorException e = assertThrows(MonitorException.class,
          () -> Service.doInvoke("pub.monitor.process.modelSteps", c[0], pipeline));
      // The message is written into the caller's pipeline object before the exception is thrown.
      assertEquals(c[1] + e.getCause(), ValuesEmulator.getString(pipeline, "message"));
    }
  }
}
