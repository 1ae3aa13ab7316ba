/*
 * Tests the read services of rs.imonitor.process that list the activity logs, business data,
 * control actions, errors, pipeline, history and details of one process instance or one step
 * iteration. All data is loaded once into the shared database before any test. Each call goes
 * through the host's Service.doInvoke with a fresh pipeline built from key/value strings. The test
 * for a restricted user switches the monitor.user system property and always clears it again, so
 * the remaining tests run under the default user.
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
import com.wm.monitor.common.util.MonitorException;
import com.wm.monitor.db.DbUtil;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DetailsJobsTest
{
  private static final String PIPE = "<record><value name=\"amount\">10</value></record>";

  @BeforeAll
  static void load() throws Exception
  {
    // DET-S2 is labelled "Check credit" with type 2; the tests expect these labels to appear as
    // STEPNAME on the records.
    DbUtil.update("INSERT INTO WMSTEPDEFINITION (PROCESSKEY, DEPLOYMENTVERSION, STEPID, STEPLABEL, TYPE) VALUES "
        + "('DET-M', 1, 'DET-S1', 'Receive', 1), ('DET-M', 1, 'DET-S2', 'Check credit', 2)");
    DbUtil.update("INSERT INTO PRA_PROCESS_RECENT (INSTANCEID, INSTANCEITERATION, PROCESSKEY, DEPLOYMENTVERSION) VALUES "
        + "('DET-1', 1, 'DET-M', 1), ('DET-2', 1, 'DET-M', 1)");
    // DET-S2 iteration 1 has status 1 at 1000 and status 4 at 3000, iteration 2 has status 1 at
    // 5000, and DET-S1 iteration 1 has status 2 at 500.
    DbUtil.update("INSERT INTO PRA_PROCESS_STEP VALUES ('DET-1', 1, 'DET-S2', 1, '0', 1, 1000), ('DET-1', 1, 'DET-S2', 1, '0', 4, 3000),"
        + " ('DET-1', 1, 'DET-S2', 2, '0', 1, 5000), ('DET-1', 1, 'DET-S1', 1, '0', 2, 500)");
    // A pipeline is stored only for DET-S2 iteration 1, so DET-S1 has none.
    DbUtil.update("INSERT INTO PRA_STEP_PIPELINE VALUES ('DET-1', 1, 'DET-S2', 1, 3000, ?)", PIPE);
    // The first row has no step, which makes it an instance-level record with no step name.
    DbUtil.update("INSERT INTO PRA_ACTIVITY_LOG (INSTANCEID, INSTANCEITERATION, STEPID, STEPITERATION, AUDITTIMESTAMP, BRIEFMESSAGE)"
        + " VALUES ('DET-1', 1, NULL, NULL, 100, 'arrived'), ('DET-1', 1, 'DET-S2', 1, 2000, 'credit low'), ('DET-1', 1, 'DET-S2', 2, 6000, 'again')");
    // Amount has two values, 10 at 2000 and 20 at 6000, which the newest-only filter collapses to
    // 20.
    DbUtil.update("INSERT INTO PRA_BUSINESS_DATA (INSTANCEID, INSTANCEITERATION, STEPID, STEPITERATION, AUDITTIMESTAMP, DOCUMENTNAME,"
        + " FIELDNAME, FIELDVALUE) VALUES ('DET-1', 1, 'DET-S2', 1, 2000, 'order', 'amount', '10'),"
        + " ('DET-1', 1, 'DET-S2', 2, 6000, 'order', 'amount', '20'), ('DET-1', 1, 'DET-S1', 1, 400, 'customer', 'name', 'Ann')");
    DbUtil.update("INSERT INTO PRA_CONTROL_ACTION (INSTANCEID, INSTANCEITERATION, STEPID, STEPITERATION, ACTION, USERNAME, AUDITTIMESTAMP)"
        + " VALUES ('DET-1', 1, NULL, NULL, 'Suspend', 'Administrator', 2500), ('DET-1', 1, 'DET-S2', 1, 'Resubmit', 'Administrator', 3500)");
    DbUtil.update("INSERT INTO PRA_ERROR (INSTANCEID, INSTANCEITERATION, STEPID, STEPITERATION, AUDITTIMESTAMP, ERRORMESSAGE)"
        + " VALUES ('DET-1', 1, 'DET-S2', 1, 3000, 'credit service down')");
  }

  /** Invokes the service of this folder as the host does; params are key, value pairs. */
  private static IData invoke(String service, String... params) throws Exception
  {
    IData pipeline = IDataFactory.create();
    // Arguments must come in pairs; an odd count makes params[i + 1] run past the end of the
    // array.
    for (int i = 0; i < params.length; i += 2)
      ValuesEmulator.put(pipeline, params[i], params[i + 1]);
    return Service.doInvoke("rs.imonitor.process." + service, "_get", pipeline);
  }

  /** One field of each item of the array under key, joined by commas. */
  private static String field(IData pipeline, String key, String field)
  {
    // The key must hold an IData array, since a missing key leaves null for Arrays.stream.
    // Collectors.joining writes a null field as the text "null".
    return Arrays.stream((IData[]) ValuesEmulator.get(pipeline, key))
        .map(item -> ValuesEmulator.getString(item, field)).collect(Collectors.joining(","));
  }

  private static IData step(String service, String... more) throws Exception
  {
    // Every step-level call targets DET-1, step DET-S2, iteration 1, and the extra pairs are
    // appended after these.
    String[] params = { "instanceID", "DET-1", "stepID", "DET-S2", "stepIteration", "1" };
    String[] all = Arrays.copyOf(params, params.length + more.length);
    System.arraycopy(more, 0, all, params.length, more.length);
    return invoke(service, all);
  }

  @Test
  void instanceListsCarryTheirRecordsAndStepNames() throws Exception
  {
    assertEquals("arrived,credit low,again", field(invoke("instanceActivityLogs", "instanceID", "DET-1"), "activityLogs", "BRIEFMESSAGE"));
    // The instance-level row has no step, so its STEPNAME joins as "null".
    assertEquals("null,Check credit,Check credit", field(invoke("instanceActivityLogs", "instanceID", "DET-1"), "activityLogs", "STEPNAME"));
    assertEquals("Suspend,Resubmit", field(invoke("instanceControlActions", "instanceID", "DET-1"), "control", "ACTION"));
    assertEquals("null,Check credit", field(invoke("instanceControlActions", "instanceID", "DET-1"), "control", "STEPNAME"));
    assertEquals("credit service down", field(invoke("instanceErrors", "instanceID", "DET-1"), "errors", "ERRORMESSAGE"));
    // With no filter the values come in audit-time order: Ann at 400, 10 at 2000 and 20 at 6000.
    assertEquals("Ann,10,20", field(invoke("instanceBusinessData", "instanceID", "DET-1"), "customData", "FIELDVALUE"));
  }

  @Test
  void instanceWithoutRecordsGivesEmptyArrays() throws Exception
  {
    String[][] jobs = { { "instanceActivityLogs", "activityLogs" }, { "instanceBusinessData", "customData" },
        { "instanceControlActions", "control" }, { "instanceErrors", "errors" } };
    for (String[] job : jobs)
      assertEquals(0, ((IData[]) ValuesEmulator.get(invoke(job[0], "instanceID", "DET-2"), job[1])).length, job[0]);
  }

  @Test
  void businessDataIsFilteredReducedToNewestAndSorted() throws Exception
  {
    assertEquals("10,20", field(invoke("instanceBusinessData", "instanceID", "DET-1", "documentName", "order", "fieldName", "amount"),
        "customData", "FIELDVALUE"));
    // Both filters apply together, and no customer record has the field amount.
    assertEquals("", field(invoke("instanceBusinessData", "instanceID", "DET-1", "documentName", "customer", "fieldName", "amount"),
        "customData", "FIELDVALUE"));
    // With recent set, only the newest value of each field is kept: 20 replaces 10, and Ann has
    // only one value.
    assertEquals("Ann,20", field(invoke("instanceBusinessData", "instanceID", "DET-1", "recent", "true"), "customData", "FIELDVALUE"));
    assertEquals("20,10,Ann", field(invoke("instanceBusinessData", "instanceID", "DET-1", "sortBy", "auditTimestamp", "sortOrder", "desc"),
        "customData", "FIELDVALUE"));
  }

  @Test
  void stepListsHoldOnlyTheStepIteration() throws Exception
  {
    assertEquals("credit low", field(step("stepActivityLogs"), "activityLogs", "BRIEFMESSAGE"));
    assertEquals("10", field(step("stepBusinessData"), "customData", "FIELDVALUE"));
    assertEquals("Resubmit", field(step("stepControlActions"), "control", "ACTION"));
    assertEquals("credit service down", field(step("stepErrors"), "errors", "ERRORMESSAGE"));
    // The same step at iteration 2 yields only the record logged for that iteration.
    assertEquals("again", field(invoke("stepActivityLogs", "instanceID", "DET-1", "stepID", "DET-S2", "stepIteration", "2"),
        "activityLogs", "BRIEFMESSAGE"));
  }

  @Test
  void stepHistoryHoldsEveryIterationWithFormattedTimes() throws Exception
  {
    IData pipeline = invoke("stepHistory", "instanceID", "DET-1", "stepID", "DET-S2");
    // Three status rows of DET-S2 across both iterations, in time order 1000, 3000 and 5000.
    assertEquals("1,1,2", field(pipeline, "history", "STEPITERATION"));
    assertEquals("1,4,1", field(pipeline, "history", "STATUS"));
    IData first = ((IData[]) ValuesEmulator.get(pipeline, "history"))[0];
    // The expected text is built with the JVM's default locale and time zone, the same medium
    // date-time style the service output is compared against.
    assertEquals(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date(1000)),
        ValuesEmulator.get(first, "AUDITTIMESTRING"));
  }

  @Test
  void stepDetailsDescribeTheStatusAndFlags() throws Exception
  {
    IData details = ((IData[]) ValuesEmulator.get(step("stepDetails", "status", "4"), "stepDetails"))[0];
    IData data = (IData) ValuesEmulator.get(details, "stepData");
    // Start 1000 and end 3000 are the times of the status-1 and status-4 rows of iteration 1, and
    // the pipeline flag is 1 because a pipeline row exists for it.
    assertEquals("Check credit 2 Failed 1000 3000 1", ValuesEmulator.getString(data, "stepName") + " " + ValuesEmulator.get(data, "type")
        + " " + ValuesEmulator.get(data, "statusDecode") + " " + ValuesEmulator.get(data, "startTime") + " "
        + ValuesEmulator.get(data, "endTime") + " " + ValuesEmulator.get(data, "pipelineFlag"));
    assertEquals("true", ValuesEmulator.get(details, "processResubmit"));
    assertEquals("true", ValuesEmulator.get(details, "pipelineEdit"));
    // Iteration 1 has no status-2 record, and asking for status 2 must raise MonitorException.
    assertThrows(MonitorException.class, () -> step("stepDetails", "status", "2"));
  }

  @Test
  void stepPipelineIsHandedOnAsStored() throws Exception
  {
    assertEquals(PIPE, field(step("stepPipeline"), "pipeline", "pipe"));
    // DET-S1 has no stored pipeline, so the pipe field joins as "null".
    assertEquals("null", field(invoke("stepPipeline", "instanceID", "DET-1", "stepID", "DET-S1", "stepIteration", "1"), "pipeline", "pipe"));
  }

  @Test
  void settingsHideWhatTheUserMayNotSee() throws Exception
  {
    // The guest user must see no business data, and the step-level results must omit their keys
    // instead of returning empty arrays.
    System.setProperty("monitor.user", "DET-Guest");
    try
    {
      assertEquals("", field(invoke("instanceBusinessData", "instanceID", "DET-1"), "customData", "FIELDVALUE"));
      assertNull(ValuesEmulator.get(step("stepBusinessData"), "customData"));
      assertNull(ValuesEmulator.get(step("stepActivityLogs"), "activityLogs"));
      assertNull(ValuesEmulator.get(step("stepHistory"), "history"));
      IData details = ((IData[]) ValuesEmulator.get(step("stepDetails", "status", "4"), "stepDetails"))[0];
      assertEquals("false", ValuesEmulator.get(details, "processResubmit"));
    }
    finally
    {
      System.clearProperty("monitor.user");
    }
  }

  @Test
  void missingInstanceIdFails()
  {
    MonitorException e = assertThrows(MonitorException.class, () -> invoke("instanceErrors"));
    // The error message must name the missing key.
    assertTrue(e.getMessage().contains("instanceID"));
  }
}
