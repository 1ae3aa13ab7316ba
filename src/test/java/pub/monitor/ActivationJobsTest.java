/*
 * Runs the activation services of the pub, ws and wm folders end to end against rows that load
 * inserts once for all tests. Five audit records make three activations: ACT-1 completed three
 * days ago, ACT-2 failed two hours ago, and ACT-30 started ten minutes ago. ACT-2 also has an
 * error, an activity log entry and business data. The Administrator has two saved queries, one
 * holding criteria in the XML coding and one holding SQL. Lists come newest first unless sorted,
 * and each activation is judged by its latest record.
 */
package pub.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.wm.monitor.common.util.MonitorException;
import com.wm.monitor.db.DbUtil;
import com.wm.util.Table;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ActivationJobsTest
{
  /**
   * Every time is taken relative to load time, so the range checks hold on whatever day the tests
   * run.
   */
  private static final long NOW = System.currentTimeMillis(), HOUR = 3600000L, DAY = 24 * HOUR;

  @BeforeAll
  static void load() throws Exception
  {
    // Each ID starts with ACT-, so a partial search for ACT- finds all three, while ACT-3 is part
    // of ACT-30 only.
    DbUtil.update("INSERT INTO PRA_ACTIVATION (ACTIVATIONID, AUDITID, AUDITTIMESTAMP, AUDITTYPE, INTEGRATIONNAME, "
        + "COMPONENTNAME, STATUS) VALUES ('ACT-1','AUD-A1'," + (NOW - 3 * DAY) + ",1,'ACT-Orders','ACT-Receive',1),"
        + "('ACT-1','AUD-A2'," + (NOW - 3 * DAY + 1000) + ",2,'ACT-Orders','ACT-Receive',2),"
        + "('ACT-2','AUD-A3'," + (NOW - 2 * HOUR) + ",1,'ACT-Orders','ACT-Ship',1),"
        + "('ACT-2','AUD-A4'," + (NOW - 2 * HOUR + 500) + ",4,'ACT-Orders','ACT-Ship',4),"
        + "('ACT-30','AUD-A5'," + (NOW - 600000) + ",1,'ACT-Bill_x','ACT-Invoice',1)");
    DbUtil.update("INSERT INTO PRA_ERROR (ACTIVATIONID, AUDITTIMESTAMP, SERVICENAME, ERRORMESSAGE) VALUES ('ACT-2',?,'s:ship','down')", NOW);
    DbUtil.update("INSERT INTO PRA_ACTIVITY_LOG (ACTIVATIONID, AUDITTIMESTAMP, ENTRYTYPE, BRIEFMESSAGE) VALUES ('ACT-2',?,1,'started')", NOW);
    DbUtil.update("INSERT INTO PRA_BUSINESS_DATA (ACTIVATIONID, AUDITTIMESTAMP, DOCUMENTNAME, FIELDNAME, FIELDVALUE) VALUES ('ACT-2',?,'Order','id','77')", NOW);
    // ACT-crit holds the criteria integration ACT-Orders and audit types 2 or 4, joined with AND,
    // and is marked for display. ACT-sql holds a select and a where clause and is not marked.
    DbUtil.update("INSERT INTO PRA_CUSTOM_QUERY (USERNAME, QUERYNAME, QUERYTYPE, DISPLAY, INPUTFIELDS, SELECTCLAUSE, WHERECLAUSE) VALUES "
        + "('Administrator','ACT-crit',3,TRUE,'<record><value name=\"integrationName\">ACT-Orders</value>"
        + "<value name=\"auditType\">2_4</value><value name=\"isAnd\">true</value></record>',NULL,NULL),"
        + "('Administrator','ACT-sql',3,FALSE,NULL,'SELECT ACTIVATIONID FROM PRA_ACTIVATION ','WHERE AUDITID = ''AUD-A5''')");
  }

  /**
   * Builds a pipeline from alternating keys and values and invokes the service by its full name;
   * the result is the pipeline the service returns.
   */
  private static Values invoke(String service, Object... keysAndValues) throws Exception
  {
    IData pipeline = IDataFactory.create();
    for (int i = 0; i < keysAndValues.length; i += 2)
      ValuesEmulator.put(pipeline, (String) keysAndValues[i], keysAndValues[i + 1]);
    return (Values) Service.doInvoke(NSName.create(service), pipeline);
  }

  /**
   * Reads one field from each row of the Table under key; a missing table gives an empty list, not
   * null.
   */
  private static List<Object> column(IData pipeline, String key, String field)
  {
    List<Object> values = new ArrayList<Object>();
    Table t = (Table) ValuesEmulator.get(pipeline, key);
    for (int i = 0; t != null && i < t.getRowCount(); i++)
      values.add(t.getRow(i).get(field));
    return values;
  }

  private static List<Object> ids(IData pipeline)
  {
    return column(pipeline, "activations", "ACTIVATIONID");
  }

  @Test
  void pubGetListMatchesIdAsPartOrExactlyAndSorts() throws Exception
  {
    // A partial match on ACT- finds all three, sorted ascending by ID. With activationIDExact set,
    // ACT-3 finds nothing and ACT-30 finds only itself.
    assertEquals(List.of("ACT-1", "ACT-2", "ACT-30"), ids(invoke("pub.monitor.activation:getList",
        "activationID", "ACT-", "sortColumn", "ACTIVATIONID", "sortAscending", "true")));
    assertEquals(List.of(), ids(invoke("pub.monitor.activation:getList", "activationID", "ACT-3", "activationIDExact", "true")));
    assertEquals(List.of("ACT-30"), ids(invoke("pub.monitor.activation:getList", "activationID", "ACT-30", "activationIDExact", "true")));
  }

  @Test
  void criteriaApplyToLastRecordJoinWithAndOrAndTimeAlwaysBounds() throws Exception
  {
    String list = "pub.monitor.activation:getList";
    // Only ACT-1, whose last type is 2, and ACT-2, whose last type is 4, qualify; ACT-2 comes
    // first as the newer.
    assertEquals(List.of("ACT-2", "ACT-1"), ids(invoke(list, "auditTypeSet", new String[] { "2", "4" })));
    // Type 1 is the last type only for ACT-30, so ANDing it with the ID leaves ACT-30 alone.
    assertEquals(List.of("ACT-30"), ids(invoke(list, "auditType", "1", "activationID", "ACT-", "isAnd", "true")));
    // An exact integration of ACT-Orders ANDed with a component containing Ship leaves only ACT-2.
    assertEquals(List.of("ACT-2"), ids(invoke(list, "integrationName", "ACT-Orders", "integrationNameExact", "true",
        "componentName", "Ship", "isAnd", "true")));
    // Without isAnd either criterion is enough. Here _ and % match as wildcards: ACT-B_ll finds
    // ACT-Bill_x, and ACT-S%p finds ACT-Ship.
    assertEquals(List.of("ACT-30", "ACT-2"), ids(invoke(list, "integrationName", "ACT-B_ll", "componentName", "ACT-S%p")));
    // lastDay keeps the past 24 hours, which drops ACT-1 from three days ago.
    assertEquals(List.of("ACT-30", "ACT-2"), ids(invoke(list, "activationID", "ACT-", "range", "lastDay")));
    // Between four days and one day ago only ACT-1 lies in range.
    assertEquals(List.of("ACT-1"), ids(invoke(list, "activationID", "ACT-", "fromDate", new Date(NOW - 4 * DAY),
        "toDate", new Date(NOW - DAY))));
    // maxRows 1 keeps only the newest activation.
    assertEquals(List.of("ACT-30"), ids(invoke(list, "activationID", "ACT-", "maxRows", "1")));
    // An unknown range name is refused with an error.
    assertThrows(MonitorException.class, () -> invoke(list, "range", "someday"));
    // Both records of TIE-1 share one timestamp, and the list and the details still each give a
    // single latest record, TIE-B.
    DbUtil.update("INSERT INTO PRA_ACTIVATION (ACTIVATIONID, AUDITID, AUDITTIMESTAMP, STATUS) VALUES ('TIE-1','TIE-B',?,2), ('TIE-1','TIE-A',?,1)", NOW, NOW);
    assertEquals(List.of("TIE-B"), column(invoke("ws.monitor.activation:getList", "keyword", "TIE-1"), "activations", "AUDITID"));
    assertEquals(List.of("TIE-B"), column(invoke("pub.monitor.activation:getDetails", "activationID", "TIE-1"), "details", "AUDITID"));
  }

  @Test
  void wsGetListMatchesKeywordAndFiltersOnLastOrAnyRecord() throws Exception
  {
    String list = "ws.monitor.activation:getList";
    // The keyword matches component names as well, so ACT-Ship finds ACT-2.
    assertEquals(List.of("ACT-2"), ids(invoke(list, "keyword", "ACT-Ship")));
    assertEquals(List.of("ACT-30"), ids(invoke(list, "keyword", "ACT-", "auditType", "1", "isAnd", "true")));
    // With filterOnLast false any record of type 1 qualifies, so all three activations return.
    assertEquals(List.of("ACT-30", "ACT-2", "ACT-1"), ids(invoke(list, "keyword", "ACT-", "auditType", "1", "isAnd", "true",
        "filterOnLast", "false")));
    // This service takes its dates as millisecond strings, where the pub service took Date
    // objects.
    assertEquals(List.of("ACT-1"), ids(invoke(list, "keyword", "ACT-", "fromDate", String.valueOf(NOW - 4 * DAY),
        "toDate", String.valueOf(NOW - DAY))));
  }

  @Test
  void getListByQueryNameRunsSavedCriteriaOrSql() throws Exception
  {
    // The saved criteria give the same two activations as the search by audit types 2 and 4, since
    // both are ACT-Orders.
    assertEquals(List.of("ACT-2", "ACT-1"), ids(invoke("pub.monitor.activation:getListByQueryName", "queryName", "ACT-crit")));
    // The saved SQL selects by audit ID AUD-A5, which belongs to ACT-30.
    assertEquals(List.of("ACT-30"), ids(invoke("ws.monitor.activation:getListByQueryName", "queryName", "ACT-sql")));
    // An unknown query name leaves no activations key.
    assertNull(invoke("pub.monitor.activation:getListByQueryName", "queryName", "ACT-none").get("activations"));
  }

  @Test
  void wmGetListPagesTheSessionListAndRunsGeneratedSql() throws Exception
  {
    // With two rows per page the three matches span two pages: getList stores the list in the
    // session under ACT-list and returns page 0. handleList then skips rows 0 and 1 for page 1,
    // giving ACT-1, and (3 + 2 - 1) / 2 makes 2 pages.
    System.setProperty("wm.monitor.pageSize", "2");
    try
    {
      Values first = invoke("wm.monitor.activation:getList", "listID", "ACT-list", "activationID", "ACT-");
      assertEquals(List.of("ACT-30", "ACT-2"), ids(first));
      assertEquals("2", first.get("numPages"));
      assertEquals(List.of("ACT-1"), ids(invoke("wm.monitor.util:handleList", "listID", "ACT-list",
          "outputRecordName", "activations", "requestedPageNum", "1")));
    }
    finally
    {
      System.clearProperty("wm.monitor.pageSize");
    }
    // The generated clauses are run through getList below. The quote in ACT-' does not break the
    // statement, and the result holds ACT-30 through its integration and ACT-2 through its last
    // audit type 4.
    Values sql = invoke("wm.monitor.activation:generateListSQL", "listID", "ACT-list", "activationID", "ACT-'",
        "integrationName", "ACT-Bill", "auditTypeList", new String[] { "4" }, "isAnd", "on");
    assertEquals(List.of("ACT-30", "ACT-2"), ids(invoke("wm.monitor.activation:getList", "listID", "ACT-list",
        "selectClause", sql.get("selectClause"), "whereClause", sql.get("whereClause"))));
    System.setProperty("monitor.user", "ACT-guest");
    try
    {
      // As ACT-guest, generateListSQL gives no select clause, and getList's result follows
      // activationID ACT-1 rather than the clauses passed in.
      assertNull(invoke("wm.monitor.activation:generateListSQL", "listID", "ACT-list").get("selectClause"));
      assertEquals(List.of("ACT-1"), ids(invoke("wm.monitor.activation:getList", "listID", "ACT-list", "activationID", "ACT-1",
          "selectClause", sql.get("selectClause"), "whereClause", sql.get("whereClause"))));
    }
    finally
    {
      System.clearProperty("monitor.user");
    }
  }

  @Test
  void detailsHistoryErrorsLogsCustomDataExistsAndQueries() throws Exception
  {
    // Details give only the latest record: AUD-A4 for ACT-2 and AUD-A2 for ACT-1. The wm service
    // instead finds a record by its audit ID and timestamp.
    assertEquals(List.of("AUD-A4"), column(invoke("pub.monitor.activation:getDetails", "activationID", "ACT-2"), "details", "AUDITID"));
    assertEquals(List.of("AUD-A2"), column(invoke("ws.monitor.activation:getDetails", "activationID", "ACT-1"), "details", "AUDITID"));
    assertEquals(List.of("ACT-1"), column(invoke("wm.monitor.activation:getDetails", "auditID", "AUD-A1",
        "auditTimestamp", String.valueOf(NOW - 3 * DAY)), "details", "ACTIVATIONID"));
    // History gives every record of the activation, oldest first.
    assertEquals(List.of("AUD-A3", "AUD-A4"), column(invoke("ws.monitor.activation:getHistory", "activationID", "ACT-2"), "history", "AUDITID"));
    assertEquals(List.of("down"), column(invoke("pub.monitor.activation:getErrors", "activationID", "ACT-2"), "errors", "ERRORMESSAGE"));
    assertEquals(List.of("started"), column(invoke("ws.monitor.activation:getActivityLogs", "activationID", "ACT-2"), "activityLogs", "BRIEFMESSAGE"));
    assertEquals(List.of("77"), column(invoke("pub.monitor.activation:getCustomData", "activationID", "ACT-2"), "customData", "FIELDVALUE"));
    // exists matches the ID exactly, so ACT-3 is not found even though ACT-30 is.
    assertEquals("true", invoke("pub.monitor.activation:exists", "activationID", "ACT-30").get("exists"));
    assertEquals("false", invoke("ws.monitor.activation:exists", "activationID", "ACT-3").get("exists"));
    // Without display every saved query of type 3 comes back, in order of name; with display only
    // ACT-crit, the one marked, remains.
    assertEquals(List.of("ACT-crit", "ACT-sql"), column(invoke("pub.monitor.activation:getQueryList"), "queryList", "QUERYNAME"));
    assertEquals(List.of("ACT-crit"), column(invoke("ws.monitor.activation:getQueryList", "display", "true"), "queryList", "QUERYNAME"));
    // getHistory is refused when activationID is missing.
    assertThrows(MonitorException.class, () -> invoke("pub.monitor.activation:getHistory"));
  }
}
