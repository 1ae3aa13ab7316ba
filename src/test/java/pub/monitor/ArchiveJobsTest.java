/*
 * Runs the archive services through service invocation against rows that load() inserts once
 * before all tests, using ids prefixed ARC-. invoke builds a pipeline and calls a service, and
 * archive wraps it to return only the "message" output. count checks rows in live and _ARCHIVE
 * tables, and archived reads a counter from the archive info table. Tests share the seeded rows
 * and never restore them, so counter checks compare against a value read at the start of the test.
 */
package pub.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.wm.monitor.common.util.MonitorException;
import com.wm.monitor.db.BasicList;
import com.wm.monitor.db.DbUtil;
import com.wm.util.Table;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ArchiveJobsTest
{
  /**
   * NOW is fixed once at class load, and DAY is 24 * 60 * 60 * 1000 ms, so OLD is 40 days back and
   * older than the 30-day cutoffs the tests pass, while rows stamped NOW stay inside them.
   */
  private static final long NOW = System.currentTimeMillis(), DAY = 86400000L, OLD = NOW - 40 * DAY;
  /**
   * Each table is expected to lose ARC-P1's rows to a table of the same name with "_ARCHIVE"
   * appended.
   */
  private static final String[] INSTANCE_TABLES = { "PRA_PROCESS_RECENT", "PRA_PROCESS_STEP", "PRA_STEP_PIPELINE",
      "PRA_PROCESS_TRANSITION", "PRA_ACTIVITY_LOG", "PRA_BUSINESS_DATA", "PRA_ERROR", "PRA_CONTROL_ACTION" };

  @BeforeAll
  static void load() throws Exception
  {
    // Only ARC-M1 and ARC-M2 are defined, and ARC-P7 refers to ARC-M3, which no test ever lists,
    // so ARC-P7 must survive every run.
    DbUtil.update("INSERT INTO WMPROCESSDEFINITION (PROCESSKEY, MODELVERSION, DEPLOYMENTVERSION, PROCESSLABEL) VALUES "
        + "('ARC-M1', 1, 1, 'Orders'), ('ARC-M2', 1, 1, 'Bills')");
    // Each ? takes the next trailing argument in order, so ARC-P4 iteration 1 is OLD and iteration
    // 2 is NOW, and ARC-P5 is NOW; ARC-P4 has an old and a current record under one instance id.
    DbUtil.update("INSERT INTO PRA_PROCESS_RECENT (INSTANCEID, INSTANCEITERATION, PROCESSKEY, MODELVERSION, "
        + "DEPLOYMENTVERSION, STATUS, AUDITTIMESTAMP) VALUES ('ARC-P1',1,'ARC-M1',1,1,4,?), ('ARC-P2',1,'ARC-M1',1,1,2,?),"
        + "('ARC-P3',1,'ARC-M2',1,1,4,?), ('ARC-P4',1,'ARC-M1',1,1,4,?), ('ARC-P4',2,'ARC-M1',1,1,2,?),"
        + "('ARC-P5',1,'ARC-M1',1,1,4,?), ('ARC-P6',1,'ARC-M2',1,1,1,?), ('ARC-P7',1,'ARC-M3',1,1,4,?),"
        + "('ARC-P8',1,'ARC-M2',1,1,2,?)", OLD, OLD, OLD, OLD, NOW, NOW, OLD, OLD, OLD);
    // Only ARC-P1 and ARC-P2 get step rows; ARC-P2's step row is later expected to vanish from
    // both the live and the archive table after a delete.
    DbUtil.update("INSERT INTO PRA_PROCESS_STEP VALUES ('ARC-P1',1,'S1',1,'0',4,?), ('ARC-P2',1,'S1',1,'0',2,?)", OLD, OLD);
    DbUtil.update("INSERT INTO PRA_STEP_PIPELINE VALUES ('ARC-P1',1,'S1',1,?,'<record/>')", OLD);
    DbUtil.update("INSERT INTO PRA_PROCESS_TRANSITION VALUES ('ARC-P1',1,'S0','S1',?)", OLD);
    // One row is keyed by instance and one by activation, so both process and activation archiving
    // find dependent rows here.
    DbUtil.update("INSERT INTO PRA_ACTIVITY_LOG (INSTANCEID, ACTIVATIONID, AUDITTIMESTAMP) VALUES ('ARC-P1',NULL,?), (NULL,'ARC-A1',?)", OLD, OLD);
    DbUtil.update("INSERT INTO PRA_BUSINESS_DATA (INSTANCEID, AUDITTIMESTAMP, FIELDNAME) VALUES ('ARC-P1',?,'id')", OLD);
    DbUtil.update("INSERT INTO PRA_ERROR (INSTANCEID, ACTIVATIONID, AUDITTIMESTAMP) VALUES ('ARC-P1',NULL,?), (NULL,'ARC-A1',?)", OLD, OLD);
    // The three control actions are keyed by instance, document and context in turn, and each is
    // expected to follow its parent record.
    DbUtil.update("INSERT INTO PRA_CONTROL_ACTION (INSTANCEID, DOCUMENTID, CONTEXTID, ACTION, AUDITTIMESTAMP) VALUES "
        + "('ARC-P1',NULL,NULL,'suspend',?), (NULL,'ARC-D1',NULL,'resubmit',?), (NULL,NULL,'ARC-C1','resubmit',?)", OLD, OLD, OLD);
    // ARC-A1 has two audit rows, and the second, at OLD + 1, is the later one; ARC-A3 is current,
    // so the 30-day cutoff can only take ARC-A1 or ARC-A2.
    DbUtil.update("INSERT INTO PRA_ACTIVATION (ACTIVATIONID, AUDITID, AUDITTIMESTAMP, STATUS) VALUES "
        + "('ARC-A1','ARC-1',?,1), ('ARC-A1','ARC-2',?,2), ('ARC-A2','ARC-3',?,4), ('ARC-A3','ARC-4',?,2)", OLD, OLD + 1, OLD, NOW);
    DbUtil.update("INSERT INTO PRA_DOCUMENT (DOCUMENTID, AUDITTIMESTAMP) VALUES ('ARC-D1',?), ('ARC-D2',?)", OLD, NOW);
    DbUtil.update("INSERT INTO PRA_SERVICE (CONTEXTID, SERVICENAME, AUDITTIMESTAMP, STATUS) VALUES "
        + "('ARC-C1','a:b',?,2), ('ARC-C2','a:b',?,4)", OLD, OLD);
    // Two rows are old and ARC-S3 is current, so archiving with batchSize 1 must loop to report 2
    // and leave ARC-S3 live.
    DbUtil.update("INSERT INTO PRA_SERVER (AUDITID, AUDITTIMESTAMP) VALUES ('ARC-S1',?), ('ARC-S2',?), ('ARC-S3',?)", OLD, OLD, NOW);
  }

  /**
   * keysAndValues alternates key, value; an odd count throws ArrayIndexOutOfBoundsException at i +
   * 1.
   */
  private static IData invoke(String service, Object... keysAndValues) throws Exception
  {
    IData pipeline = IDataFactory.create();
    for (int i = 0; i < keysAndValues.length; i += 2)
      ValuesEmulator.put(pipeline, (String) keysAndValues[i], keysAndValues[i + 1]);
    return Service.doInvoke(NSName.create(service), pipeline);
  }

  private static String archive(String service, Object... keysAndValues) throws Exception
  {
    return ValuesEmulator.getString(invoke("pub.monitor.archive:" + service, keysAndValues), "message");
  }

  private static long count(String table, String key, String id) throws Exception
  {
    // table and key are concatenated into the SQL and only id is bound; the cast expects COUNT(*)
    // to come back as a Long.
    BasicList bl = DbUtil.query("SELECT COUNT(*) FROM " + table + " WHERE " + key + " = ?", null, id);
    bl.next();
    return (Long) bl.getRow()[0];
  }

  private static long archived(String kind) throws Exception
  {
    // Reads row 0 of the info table, so the counter for kind must be stored there as a Long.
    return (Long) ((Table) ValuesEmulator.get(invoke("pub.monitor.archive:getArchiveInfo"), "archiveInfo")).getRow(0).get(kind);
  }

  @Test
  void processArchiveTakesInstancesByLastRecordStatusAndModel() throws Exception
  {
    long before = archived("PROCESSINSTANCES");
    String[] models = { "ARC-M1", "ARC-M2" };
    // batchSize 1 still yields 2 instances in one call, and modelId takes an array of models.
    assertEquals("The audit records of 2 process instances were archived.", archive("processArchive", "days", "30",
        "archiveAction", "archive", "status", "Failure", "batchSize", "1", "modelId", models));
    for (String table : INSTANCE_TABLES)
    {
      assertEquals(0, count(table, "INSTANCEID", "ARC-P1"), table);
      assertTrue(count(table + "_ARCHIVE", "INSTANCEID", "ARC-P1") > 0, table);
    }
    // todate replaces days with an absolute cutoff 35 days back, which OLD (40 days back) falls
    // before.
    String toDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(NOW - 35 * DAY));
    assertEquals("The audit records of 1 process instances were deleted.", archive("processArchive", "todate", toDate,
        "archiveAction", "delete", "status", "Success", "modelId", "ARC-M1"));
    assertEquals(0, count("PRA_PROCESS_STEP", "INSTANCEID", "ARC-P2") + count("PRA_PROCESS_STEP_ARCHIVE", "INSTANCEID", "ARC-P2"));
    // 3 instances of ARC-M1 are expected still countable through another service after the archive
    // and the delete.
    assertEquals(3, ValuesEmulator.get(invoke("rs.monitor.process.instanceCount:_get", "processKey", "ARC-M1"), "instancesCount"));
    assertEquals("The audit records of 2 process instances were archived.", archive("processArchive", "days", "30",
        "archiveAction", "archive", "status", "All", "modelId", "ARC-M2"));
    // 2 from the first archive plus 2 from the ARC-M2 one; the delete in between adds nothing to
    // the counter.
    assertEquals(4, archived("PROCESSINSTANCES") - before);
    assertEquals(1, count("PRA_PROCESS_RECENT", "INSTANCEID", "ARC-P7"));
  }

  @Test
  void serviceActivationDocumentAndServerRecordsMoveToTheArchive() throws Exception
  {
    long before = archived("DOCUMENTS");
    assertTrue(archive("serviceArchive", "days", "30", "archiveAction", "archive", "status", "Success").endsWith("services were archived."));
    // Both the ARC-C1 service row and its control action must leave the live tables.
    assertEquals(0, count("PRA_SERVICE", "CONTEXTID", "ARC-C1") + count("PRA_CONTROL_ACTION", "CONTEXTID", "ARC-C1"));
    assertEquals(1, count("PRA_CONTROL_ACTION_ARCHIVE", "CONTEXTID", "ARC-C1"));
    // ARC-C2 is just as old but carries another status value, so the Success filter leaves it.
    assertEquals(1, count("PRA_SERVICE", "CONTEXTID", "ARC-C2"));
    assertEquals("The audit records of 1 activations were deleted.", archive("activationArchive", "days", "30",
        "archiveAction", "delete", "status", "Success"));
    assertEquals("false", ValuesEmulator.getString(invoke("ws.monitor.activation:exists", "activationID", "ARC-A1"), "exists"));
    // A delete removes ARC-A1's dependent rows without copying them, so its activity log row does
    // not reach the archive either.
    assertEquals(0, count("PRA_ERROR", "ACTIVATIONID", "ARC-A1") + count("PRA_ACTIVITY_LOG_ARCHIVE", "ACTIVATIONID", "ARC-A1"));
    assertEquals("true", ValuesEmulator.getString(invoke("ws.monitor.activation:exists", "activationID", "ARC-A2"), "exists"));
    // No status is passed, and only ARC-D1 is older than the cutoff.
    assertEquals("The audit records of 1 documents were archived.", archive("documentArchive", "days", "30", "archiveAction", "archive"));
    assertEquals("false", ValuesEmulator.getString(invoke("ws.monitor.document:exists", "documentID", "ARC-D1"), "exists"));
    assertEquals(1, count("PRA_CONTROL_ACTION_ARCHIVE", "DOCUMENTID", "ARC-D1"));
    assertEquals(1, archived("DOCUMENTS") - before);
    assertEquals("2 server audit records were archived.", archive("serverArchive", "days", "30", "archiveAction", "archive", "batchSize", "1"));
    // 1 for ARC-S3 still live plus 1 for ARC-S2 in the archive.
    assertEquals(2, count("PRA_SERVER", "AUDITID", "ARC-S3") + count("PRA_SERVER_ARCHIVE", "AUDITID", "ARC-S2"));
  }

  @Test
  void savedSettingsShowInTheArchiveInfo() throws Exception
  {
    // The second call passes only the lifespan and is expected not to drop autoArchive, while
    // locale never shows up in the info.
    archive("setOperationParameters", "m__autoArchive", "true", "m__serviceLifespan", "30", "locale", "en");
    assertEquals("The archive settings were saved.", archive("setOperationParameters", "m__serviceLifespan", "45"));
    Table info = (Table) ValuesEmulator.get(invoke("pub.monitor.archive:getArchiveInfo"), "archiveInfo");
    assertEquals("true", info.getRow(0).get("m__autoArchive"));
    assertEquals("45", info.getRow(0).get("m__serviceLifespan"));
    assertEquals(null, info.getRow(0).get("locale"));
  }

  @Test
  void refusedRequestsTouchNothing() throws Exception
  {
    // Every call in this block runs as a user without the archive privilege, and each is expected
    // to get the refusal message.
    System.setProperty("monitor.user", "ARC-Guest");
    try
    {
      assertEquals("You do not hold the privilege to archive audit records.", archive("processArchive", "days", "30",
          "archiveAction", "delete", "modelId", "ARC-M3"));
      assertEquals("You do not hold the privilege to archive audit records.", archive("activationArchive", "days", "30",
          "archiveAction", "delete"));
      // The refusal is expected on the JDBC archive path too.
      System.setProperty("wm.monitor.jdbcArchive", "true");
      for (String service : new String[] { "serviceArchive", "activationArchive", "documentArchive", "serverArchive" })
        assertEquals("You do not hold the privilege to archive audit records.", archive(service, "days", "30",
            "archiveAction", "delete", "status", "All"), service);
      assertEquals("You do not hold the privilege to archive audit records.", archive("processArchive", "days", "30",
          "archiveAction", "delete", "modelId", "ARC-M3"));
    }
    finally
    {
      // Both properties are cleared even if an assertion fails, so the tests that follow run as
      // the default user.
      System.clearProperty("monitor.user");
      System.clearProperty("wm.monitor.jdbcArchive");
    }
    // Without days or todate, and with an unknown archiveAction, the service throws instead of
    // returning a message.
    assertThrows(MonitorException.class, () -> archive("processArchive", "archiveAction", "delete", "modelId", "ARC-M3"));
    assertThrows(MonitorException.class, () -> archive("processArchive", "days", "30", "archiveAction", "purge", "modelId", "ARC-M3"));
    // None of the refused or failed requests removed ARC-P7 or ARC-A2.
    assertEquals(1, count("PRA_PROCESS_RECENT", "INSTANCEID", "ARC-P7"));
    assertEquals(1, count("PRA_ACTIVATION", "ACTIVATIONID", "ARC-A2"));
  }
}
