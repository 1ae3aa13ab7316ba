/*
 * Tests resubmission of activations, documents and services, through the invoked services and one
 * direct ActivationControl call, against rows load() inserts once. Resubmitting the priority
 * service shows up in wm.prt.monitor.priorities, keyed by process instance id. priority() removes
 * each entry as it reads it, so a stale value cannot satisfy a later check. Published documents
 * are gathered in pub.publish.published, and each accepted resubmission is expected to add one
 * 'Resubmit' control action by 'Administrator', which count() tallies per activation, document or
 * context.
 */
package pub.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.wm.monitor.app.ActivationControl;
import com.wm.monitor.common.util.PkgUtil;
import com.wm.monitor.db.BasicList;
import com.wm.monitor.db.DbUtil;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ResubmissionJobsTest
{
  /**
   * Every seeded activation and service row names this service except RSB-A3, whose service name
   * is null.
   */
  private static final String PRIORITY = "wm.prt.monitor:changeProcessPriority";

  /**
   * instance and priority are inserted without escaping, so they must not contain XML markup.
   */
  private static String doc(String instance, String priority)
  {
    return "<record><value name=\"ProcessInstanceID\">" + instance + "</value><value name=\"Priority\">" + priority
        + "</value></record>";
  }

  @BeforeAll
  static void load() throws Exception
  {
    // RSB-A1 has three audit points: RSB-AU1 at 1000 with no document, RSB-AU2 at 2000 for
    // RSB-PI-1 High and RSB-AU3 at 3000 for RSB-PI-3 Low.
    String act = "INSERT INTO PRA_ACTIVATION (ACTIVATIONID, AUDITID, AUDITTIMESTAMP, SERVICENAME, DOCUMENT) VALUES (?,?,?,?,?)";
    DbUtil.update(act, "RSB-A1", "RSB-AU1", 1000L, PRIORITY, null);
    DbUtil.update(act, "RSB-A1", "RSB-AU2", 2000L, PRIORITY, doc("RSB-PI-1", "High"));
    DbUtil.update(act, "RSB-A1", "RSB-AU3", 3000L, PRIORITY, doc("RSB-PI-3", "Low"));
    DbUtil.update(act, "RSB-A2", "RSB-AU4", 4000L, PRIORITY, doc("RSB-PI-2", "Normal"));
    DbUtil.update(act, "RSB-A3", "RSB-AU5", 5000L, null, doc("RSB-PI-5", "Low"));
    // This local String named doc does not hide the doc method, since Java keeps variable and
    // method names apart, so the doc(...) call below still works.
    String doc = "INSERT INTO PRA_DOCUMENT (DOCUMENTID, DOCUMENTNAME, AUDITTIMESTAMP, DOCUMENT) VALUES (?,?,?,?)";
    // RSB-D1 is logged twice, with qty 3 then 5; the published copies show qty 5, so the later
    // version is the one used.
    DbUtil.update(doc, "RSB-D1", "RSB:Order", 1000L, "<record><value name=\"id\">PO-1</value><value name=\"qty\">3</value></record>");
    DbUtil.update(doc, "RSB-D1", "RSB:Order", 2000L, "<record><value name=\"id\">PO-1</value><value name=\"qty\">5</value></record>");
    DbUtil.update(doc, "RSB-D2", "RSB:Empty", 1000L, null);
    DbUtil.update(doc, "RSB-D3", "RSB:Change", 1000L, doc("RSB-PI-E", "Edited"));
    String svc = "INSERT INTO PRA_SERVICE (CONTEXTID, SERVICENAME, AUDITTIMESTAMP, PIPELINE) VALUES (?,?,?,?)";
    // The first RSB-C1 row has no pipeline, and the RSB-PI-9 pipeline sits in the later one.
    DbUtil.update(svc, "RSB-C1", PRIORITY, 1000L, null);
    DbUtil.update(svc, "RSB-C1", PRIORITY, 2000L, doc("RSB-PI-9", "Medium"));
  }

  private static IData invoke(String service, Object... keysAndValues) throws Exception
  {
    IData pipeline = IDataFactory.create();
    for (int i = 0; i < keysAndValues.length; i += 2)
      ValuesEmulator.put(pipeline, (String) keysAndValues[i], keysAndValues[i + 1]);
    return Service.doInvoke(NSName.create(service), pipeline);
  }

  private static IData data(String... keysAndValues)
  {
    IData data = IDataFactory.create();
    for (int i = 0; i < keysAndValues.length; i += 2)
      ValuesEmulator.put(data, keysAndValues[i], keysAndValues[i + 1]);
    return data;
  }

  /**
   * column is concatenated into the SQL, and only rows with ACTION 'Resubmit' and USERNAME
   * 'Administrator' count.
   */
  private static long count(String column, String id) throws Exception
  {
    BasicList bl = DbUtil.query("SELECT COUNT(*) FROM PRA_CONTROL_ACTION WHERE " + column + " = ? AND ACTION = 'Resubmit'"
        + " AND USERNAME = 'Administrator'", null, id);
    bl.next();
    return (Long) bl.getRow()[0];
  }

  private static String priority(String instance)
  {
    return wm.prt.monitor.priorities.remove(instance);
  }

  @Test
  void activationResubmitInvokesTheNamedServiceAndIsRecorded() throws Exception
  {
    // Other tests also resubmit RSB-A2, so only the increase is checked.
    long before = count("ACTIVATIONID", "RSB-A2");
    // With no auditID or document, the logged document of RSB-AU4 is used, which gives Normal.
    invoke("pub.monitor.activationControl:resubmit", "activationID", "RSB-A2");
    assertEquals("Normal", priority("RSB-PI-2"));
    // A given document replaces the logged one, so Priority becomes Given.
    invoke("pub.monitor.activationControl:resubmit", "activationID", "RSB-A2", "auditID", "RSB-AU4",
        "document", data("ProcessInstanceID", "RSB-PI-2", "Priority", "Given"));
    assertEquals("Given", priority("RSB-PI-2"));
    // The message text comes from PkgUtil.msg by number with the activation id filled in; unknown
    // RSB-A9 gets a different message.
    assertEquals(PkgUtil.msg(249, "RSB-A2"), ValuesEmulator.getString(
        invoke("ws.monitor.activationControl:resubmit", "activationID", "RSB-A2"), "message"));
    assertEquals(PkgUtil.msg(242, "RSB-A9"), ValuesEmulator.getString(
        invoke("ws.monitor.activationControl:resubmit", "activationID", "RSB-A9"), "message"));
    // Stores RSB-D3's document in the session under recordName; the next resubmit uses it (Edited
    // for RSB-PI-E) and is expected to remove it.
    invoke("wm.monitor.activationControl:activationEdit", "documentID", "RSB-D3", "recordName", "RSB-rec");
    assertEquals(PkgUtil.msg(249, "RSB-A2"), ValuesEmulator.getString(invoke("wm.monitor.activationControl:resubmit",
        "activationID", "RSB-A2", "auditID", "RSB-AU4", "recordName", "RSB-rec"), "message"));
    assertEquals("Edited", priority("RSB-PI-E"));
    assertNull(Service.getSession().get("RSB-rec"));
    // The resubmits of RSB-A2 at 247, 249, 252 and 257 make 4; the edit call and the RSB-A9
    // attempt add nothing.
    assertEquals(before + 4, count("ACTIVATIONID", "RSB-A2"));
  }

  @Test
  void auditPointIsTheGivenOneOrTheFirstThatLoggedADocument() throws Exception
  {
    // With nothing given, the first audit point that logged a document is used: RSB-AU1 has none,
    // so RSB-AU2 gives High.
    assertTrue(ActivationControl.resubmit("RSB-A1", null, null, (IData) null));
    assertEquals("High", priority("RSB-PI-1"));
    // The String form holds name=value lines on top of RSB-AU3's document; the line without '=' is
    // expected to be ignored.
    assertTrue(ActivationControl.resubmit("RSB-A1", "RSB-AU3", 3000L, "Priority=Urgent\r\nno field"));
    assertEquals("Urgent", priority("RSB-PI-3"));
    // The timestamp 2000 does not match RSB-AU3's 3000, so nothing is found.
    assertFalse(ActivationControl.resubmit("RSB-A1", "RSB-AU3", 2000L, (IData) null));
    // RSB-AU1 logged no document and none is given; passing one on the next line makes it work.
    assertFalse(ActivationControl.resubmit("RSB-A1", "RSB-AU1", null, (IData) null));
    assertTrue(ActivationControl.resubmit("RSB-A1", "RSB-AU1", null, data("ProcessInstanceID", "RSB-PI-0", "Priority", "Low")));
    assertEquals("Low", priority("RSB-PI-0"));
    // RSB-A3 has no service name, so it fails and nothing is recorded.
    assertFalse(ActivationControl.resubmit("RSB-A3", null, null, (String) null));
    assertEquals(0, count("ACTIVATIONID", "RSB-A3"));
  }

  @Test
  void multiResubmitResubmitsEachActivationOnce() throws Exception
  {
    long a1 = count("ACTIVATIONID", "RSB-A1"), a2 = count("ACTIVATIONID", "RSB-A2");
    // Saves the query result under listID; RSB-A1 matches three rows, yet multiResubmit must list
    // it once.
    invoke("wm.monitor.activation:getList", "listID", "RSB-list", "selectClause", "SELECT ACTIVATIONID FROM PRA_ACTIVATION ",
        "whereClause", "WHERE ACTIVATIONID LIKE 'RSB-%' ORDER BY AUDITTIMESTAMP");
    assertEquals(PkgUtil.msg(254, "&nbsp;&nbsp;RSB-A1<br>&nbsp;&nbsp;RSB-A2<br>"), ValuesEmulator.getString(
        invoke("wm.monitor.activationControl:multiResubmit", "listID", "RSB-list"), "message"));
    // Duplicates collapse, while RSB-A3 (no service) and RSB-A9 (unknown) are left out of the
    // list, which leaves RSB-A2 alone.
    assertEquals(PkgUtil.msg(254, "&nbsp;&nbsp;RSB-A2<br>"), ValuesEmulator.getString(invoke("ws.monitor.activationControl:multiResubmit",
        "activationIDs", new String[] { "RSB-A2", "RSB-A3", "RSB-A2", "RSB-A9" }), "message"));
    // When no id succeeds, a message of its own replaces the list.
    assertEquals(PkgUtil.msg(1102), ValuesEmulator.getString(invoke("ws.monitor.activationControl:multiResubmit",
        "activationIDs", new String[] { "RSB-A3" }), "message"));
    assertEquals(a1 + 1, count("ACTIVATIONID", "RSB-A1"));
    // RSB-A2 was resubmitted once from the saved list and once from the array.
    assertEquals(a2 + 2, count("ACTIVATIONID", "RSB-A2"));
  }

  @Test
  void documentResubmitPublishesAsItsType() throws Exception
  {
    // Cleared so the list holds only this test's publications.
    pub.publish.published.clear();
    invoke("pub.monitor.documentControl:resubmit", "documentID", "RSB-D1");
    // A given document replaces the logged one entirely, so qty is absent, while edits below are
    // merged into the logged document.
    invoke("pub.monitor.documentControl:resubmit", "documentID", "RSB-D1", "document", data("id", "PO-2"));
    assertEquals(PkgUtil.msg(1203, "RSB-D1"), ValuesEmulator.getString(invoke("ws.monitor.documentControl:resubmit",
        "documentID", "RSB-D1", "edits", "qty=42\nnote=rush"), "message"));
    // RSB-D2 logged no document, so nothing is published.
    assertEquals(PkgUtil.msg(1202, "RSB-D2"), ValuesEmulator.getString(invoke("ws.monitor.documentControl:resubmit",
        "documentID", "RSB-D2"), "message"));
    assertEquals(PkgUtil.msg(236, "&nbsp;&nbsp;RSB-D1<br>"), ValuesEmulator.getString(invoke("ws.monitor.documentControl:multiResubmit",
        "docIDs", new String[] { "RSB-D1", "RSB-D9", "RSB-D1", "RSB-D2" }), "message"));
    StringBuilder seen = new StringBuilder();
    for (IData p : pub.publish.published)
    {
      IData d = (IData) ValuesEmulator.get(p, "document");
      seen.append(ValuesEmulator.getString(p, "documentTypeName")).append(' ').append(ValuesEmulator.getString(d, "id"))
          .append(' ').append(ValuesEmulator.getString(d, "qty")).append(' ').append(ValuesEmulator.getString(d, "note")).append(',');
    }
    // Four publications in order: logged, given, edited, then RSB-D1 once more from multiResubmit,
    // all published as RSB:Order.
    assertEquals("RSB:Order PO-1 5 null,RSB:Order PO-2 null null,RSB:Order PO-1 42 rush,RSB:Order PO-1 5 null,", seen.toString());
    assertEquals(4, count("DOCUMENTID", "RSB-D1"));
  }

  @Test
  void serviceResubmitWithLoggedOrGivenPipelineHereOrOnAltServer() throws Exception
  {
    // Uses the latest logged pipeline, the one for RSB-PI-9.
    invoke("pub.monitor.serviceControl:resubmit", "contextID", "RSB-C1");
    assertEquals("Medium", priority("RSB-PI-9"));
    invoke("pub.monitor.serviceControl:resubmit", "contextID", "RSB-C1",
        "inputPipeline", data("ProcessInstanceID", "RSB-PI-8", "Priority", "Low"));
    assertEquals("Low", priority("RSB-PI-8"));
    // The effect still shows up in this process, and the control action detail is expected to read
    // "<service> on RSB-remote".
    invoke("pub.monitor.serviceControl:resubmit", "contextID", "RSB-C1", "altServer", "RSB-remote");
    assertEquals("Medium", priority("RSB-PI-9"));
    invoke("pub.monitor.serviceControl:resubmit", "contextID", "RSB-C9");
    // Three accepted calls; unknown RSB-C9 records nothing.
    assertEquals(3, count("CONTEXTID", "RSB-C1"));
    assertEquals(1, DbUtil.query("SELECT DETAIL FROM PRA_CONTROL_ACTION WHERE CONTEXTID = 'RSB-C1' AND DETAIL = ?",
        null, PRIORITY + " on RSB-remote").getRowCount());
  }

  @Test
  void withoutThePrivilegesNothingIsResubmitted() throws Exception
  {
    // Every call below runs as a user without resubmit privileges, and the checks at the end
    // expect no publication, priority or control action.
    System.setProperty("monitor.user", "RSB-Guest");
    try
    {
      pub.publish.published.clear();
      invoke("pub.monitor.activationControl:resubmit", "activationID", "RSB-A3", "document", data("ProcessInstanceID", "RSB-PI-G"));
      invoke("ws.monitor.activationControl:resubmit", "activationID", "RSB-A3", "document", data("ProcessInstanceID", "RSB-PI-G"));
      invoke("ws.monitor.activationControl:multiResubmit", "activationIDs", new String[] { "RSB-A2" });
      Service.getSession().putClean("RSB-guest", data("ProcessInstanceID", "RSB-PI-G", "Priority", "Low"));
      // The recordName variant returns no message when refused.
      assertNull(ValuesEmulator.get(invoke("wm.monitor.activationControl:resubmit", "activationID", "RSB-A2",
          "recordName", "RSB-guest"), "message"));
      invoke("pub.monitor.documentControl:resubmit", "documentID", "RSB-D1");
      assertEquals(PkgUtil.msg(265), ValuesEmulator.getString(invoke("ws.monitor.documentControl:resubmit", "documentID", "RSB-D1"), "message"));
      assertEquals(PkgUtil.msg(265), ValuesEmulator.getString(invoke("ws.monitor.documentControl:multiResubmit",
          "docIDs", new String[] { "RSB-D1" }), "message"));
      // Holding only the document resubmit privilege, a resubmit with edits is still refused with
      // the same message.
      System.setProperty("User.RSB-Guest.privileges", "webm.func.priv.documents.resubmit");
      assertEquals(PkgUtil.msg(265), ValuesEmulator.getString(invoke("ws.monitor.documentControl:resubmit", "documentID", "RSB-D1",
          "edits", "qty=1"), "message"));
      invoke("pub.monitor.serviceControl:resubmit", "contextID", "RSB-C1", "inputPipeline", data("ProcessInstanceID", "RSB-PI-G"));
      assertTrue(pub.publish.published.isEmpty());
      assertNull(priority("RSB-PI-G"));
      assertEquals(0, DbUtil.query("SELECT 1 FROM PRA_CONTROL_ACTION WHERE USERNAME = 'RSB-Guest'", null).getRowCount());
    }
    finally
    {
      // Clears both properties even if an assertion fails, so other tests run as the default user.
      System.clearProperty("monitor.user");
      System.clearProperty("User.RSB-Guest.privileges");
    }
  }
}
