/*
 * Seeds PRA_DOCUMENT with four rows for three document ids and PRA_CONTROL_ACTION with one action.
 * It then invokes the ws.monitor.document services by name and checks their pipeline outputs.
 * invoke builds a pipeline from alternating key/value arguments, column pulls one field from each
 * row of a result Table, and ids combines them for getList. All tests share the rows loaded once
 * in load. The unfiltered expectations list newest first: DOC-30 (10 minutes old), DOC-2 (2
 * hours), DOC-1 (3 days).
 */
package ws.monitor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.wm.monitor.app.Document;
import com.wm.monitor.common.util.MonitorException;
import com.wm.monitor.db.DbUtil;
import com.wm.util.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DocumentJobsTest
{
  /**
   * NOW is read once at class load, so the seeded timestamps and the date filters below share one
   * reference instant; HOUR and DAY are in milliseconds.
   */
  private static final long NOW = System.currentTimeMillis(), HOUR = 3600000L, DAY = 24 * HOUR;

  @BeforeAll
  static void load() throws Exception
  {
    // DOC-1 has two rows, type 1 and then, one second later, type 2 with different content; the
    // type-filter expectations below rest on this.
    DbUtil.update("INSERT INTO PRA_DOCUMENT VALUES ('DOC-1','DOC-Order',1,'DOC-client_A',?,"
        + "'<record><value name=\"id\">PO-7</value><array name=\"lines\"><value>a</value></array></record>'),"
        + "('DOC-1','DOC-Order',2,'DOC-client_A',?,'<record><value name=\"id\">PO-8</value></record>'),"
        + "('DOC-2','DOC-Invoice',1,'DOC-client_B',?,NULL),"
        + "('DOC-30','DOC-Order',4,'DOC-clientC',?,NULL)", NOW - 3 * DAY, NOW - 3 * DAY + 1000, NOW - 2 * HOUR, NOW - 600000);
    DbUtil.update("INSERT INTO PRA_CONTROL_ACTION (DOCUMENTID, ACTION, USERNAME, AUDITTIMESTAMP) VALUES ('DOC-1','resubmit','Administrator',?)", NOW);
  }

  private static IData invoke(String service, Object... keysAndValues) throws Exception
  {
    IData pipeline = IDataFactory.create();
    // Arguments must come in key/value pairs; an odd count fails at keysAndValues[i + 1].
    for (int i = 0; i < keysAndValues.length; i += 2)
      ValuesEmulator.put(pipeline, (String) keysAndValues[i], keysAndValues[i + 1]);
    return Service.doInvoke(NSName.create("ws.monitor.document:" + service), pipeline);
  }

  private static List<Object> column(IData pipeline, String key, String field)
  {
    List<Object> values = new ArrayList<Object>();
    Table t = (Table) ValuesEmulator.get(pipeline, key);
    // The null check turns an absent table into an empty list, so an expectation of List.of()
    // holds whether the service puts no table or an empty one.
    for (int i = 0; t != null && i < t.getRowCount(); i++)
      values.add(t.getRow(i).get(field));
    return values;
  }

  private static List<Object> ids(Object... keysAndValues) throws Exception
  {
    return column(invoke("getList", keysAndValues), "documents", "DOCUMENTID");
  }

  @Test
  void getDocumentNamesGivesEachTypeNameOnce() throws Exception
  {
    String[] names = (String[]) ValuesEmulator.get(invoke("getDocumentNames"), "documentNames");
    // DOC-Order is in three rows but is expected once, and the names are expected sorted; the
    // filter keeps only the names seeded here.
    assertEquals(List.of("DOC-Invoice", "DOC-Order"), Arrays.stream(names).filter(n -> n.startsWith("DOC-")).toList());
  }

  @Test
  void getListMatchesTheLastRecordOfEachDocument() throws Exception
  {
    // DOC-1 appears once despite its two rows; ascending string order puts DOC-2 before DOC-30.
    assertEquals(List.of("DOC-1", "DOC-2", "DOC-30"), ids("documentID", "DOC-", "sortColumn", "DOCUMENTID", "sortAscending", "true"));
    assertEquals(List.of("DOC-2"), ids("keyword", "DOC-Inv"));
    // DOC-1 is excluded even though its first row is type 1, because its later row is type 2.
    assertEquals(List.of("DOC-30", "DOC-2"), ids("documentID", "DOC-", "typeSet", new String[] { "1", "4" }, "isAnd", "true"));
    assertEquals(List.of("DOC-2"), ids("keyword", "DOC-", "type", "1", "isAnd", "true"));
    assertEquals(List.of("DOC-30", "DOC-1"), ids("documentName", "DOC-Order", "documentNameExact", "true"));
    assertEquals(List.of(), ids("documentName", "DOC-Ord", "documentNameExact", "true"));
    // DOC-clientC is expected, so the underscore has to match any one character, as in SQL LIKE.
    assertEquals(List.of("DOC-30", "DOC-2", "DOC-1"), ids("clientID", "DOC-client_"));
    // With isAnd false the conditions are alternatives: DOC-2 matches the client and DOC-1 matches
    // type 2.
    assertEquals(List.of("DOC-2", "DOC-1"), ids("clientID", "DOC-client_B", "clientIDExact", "true", "type", "2", "isAnd", "false"));
    // "C-O%r" finds DOC-Order only if the name may match anywhere and % is a wildcard; type 4 then
    // narrows the result to DOC-30.
    assertEquals(List.of("DOC-30"), ids("documentName", "C-O%r", "type", "4", "isAnd", "true"));
    assertEquals(List.of("DOC-30", "DOC-2"), ids("keyword", "DOC-", "range", "lastDay"));
    // Dates are epoch milliseconds as text; only DOC-1, 3 days old, falls between 4 days and 1 day
    // ago.
    assertEquals(List.of("DOC-1"), ids("keyword", "DOC-", "fromDate", String.valueOf(NOW - 4 * DAY), "toDate", String.valueOf(NOW - DAY)));
    // maxRows keeps only the newest match.
    assertEquals(List.of("DOC-30"), ids("keyword", "DOC-", "maxRows", "1"));
    assertThrows(MonitorException.class, () -> ids("range", "someday"));
  }

  @Test
  void detailsContentExistsAndActionsOfOneDocument() throws Exception
  {
    // Both of DOC-1's rows come back, type 1 before type 2.
    assertEquals(List.of(1, 2), column(invoke("getDetails", "documentID", "DOC-1"), "details", "TYPE"));
    IData[] content = (IData[]) ValuesEmulator.get(invoke("getDocument", "documentID", "DOC-1"), "document");
    assertEquals(2, content.length);
    // An array element in the stored content is expected back as a String[].
    assertArrayEquals(new String[] { "a" }, (String[]) ValuesEmulator.get(content[0], "lines"));
    // Document.get returns DOC-1's later content (PO-8), and gives null for DOC-2, whose content
    // is NULL.
    assertEquals("PO-8", ValuesEmulator.getString(Document.get("DOC-1"), "id"));
    assertNull(Document.get("DOC-2"));
    assertEquals("true", ValuesEmulator.getString(invoke("exists", "documentID", "DOC-30"), "exists"));
    // DOC-3 is a prefix of DOC-30, so exists must compare the id exactly.
    assertEquals("false", ValuesEmulator.getString(invoke("exists", "documentID", "DOC-3"), "exists"));
    assertEquals(List.of("resubmit"), column(invoke("getActions", "documentID", "DOC-1"), "actions", "ACTION"));
    // A document with no actions gives no actions table at all, not an empty one.
    assertNull(ValuesEmulator.get(invoke("getActions", "documentID", "DOC-2"), "actions"));
    // Each of these services throws MonitorException when no documentID is given.
    for (String service : new String[] { "getDetails", "getDocument", "exists", "getActions" })
      assertThrows(MonitorException.class, () -> invoke(service));
  }
}
