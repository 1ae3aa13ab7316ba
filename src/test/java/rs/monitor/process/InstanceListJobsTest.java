/*
 * Tests the instance list, instance count and notification count services of rs.monitor.process.
 * These run against five instances loaded once around T0: three of process ILT-M and two children
 * of ILT-S under ILT-3. The list pages newest first, adds child counts, labels and durations, and
 * can keep only named fields. The count and list can be narrowed by a status list. The
 * notification count is checked with the default time zone set to Europe/Berlin, whose clock
 * change falls inside the window, and the previous zone is always restored afterwards.
 */
package rs.monitor.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.common.util.MonitorException;
import com.wm.monitor.db.DbUtil;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class InstanceListJobsTest
{
  // 2024-10-27, when Europe/Berlin turns its clocks back at 01:00Z
  private static final long T0 = 1729987200000L; // 00:00Z
  /**
   * Milliseconds in a minute.
   */
  private static final long MIN = 60000L;

  @BeforeAll
  static void load() throws Exception
  {
    DbUtil.update("INSERT INTO WMPROCESSDEFINITION (PROCESSKEY, MODELVERSION, DEPLOYMENTVERSION, PROCESSLABEL, TYPE) VALUES"
        + " ('ILT-M', 1, 1, 'Old', 1), ('ILT-M', 1, 2, 'Order', 1), ('ILT-M', 2, 3, 'Order v2', 1), ('ILT-S', 1, 1, 'Sub', 1)");
    // Bound values come in pairs of first time and last audit time. ILT-1 runs 330000 ms, ILT-2
    // runs from 23:00Z to 00:20Z, and ILT-3 starts at T0.
    DbUtil.update("INSERT INTO PRA_PROCESS_RECENT (INSTANCEID, INSTANCEITERATION, PROCESSKEY, MODELVERSION, FIRSTSTATUS,"
        + " FIRSTTIME, STATUS, AUDITTIMESTAMP, PARENTINSTANCEID) VALUES"
        + " ('ILT-1', 1, 'ILT-M', 1, 1, ?, 2, ?, NULL), ('ILT-2', 1, 'ILT-M', 1, 1, ?, 4, ?, NULL),"
        + " ('ILT-3', 1, 'ILT-M', 2, 1, ?, 1, ?, NULL), ('ILT-4', 1, 'ILT-S', 1, 1, ?, 2, ?, 'ILT-3'),"
        + " ('ILT-5', 1, 'ILT-S', 1, 1, ?, 8, ?, 'ILT-3')",
        T0 - 120 * MIN, T0 - 120 * MIN + 330000, T0 - 60 * MIN, T0 + 20 * MIN, T0, T0 + 80 * MIN,
        T0, T0 + 60 * MIN - 1000, T0, T0 + 90 * MIN);
  }

  private static IData invoke(String folder, String... keyValues) throws Exception
  {
    IData pipeline = IDataFactory.create();
    for (int i = 0; i < keyValues.length; i += 2)
      ValuesEmulator.put(pipeline, keyValues[i], keyValues[i + 1]);
    // Key/value strings must come in pairs; folder is the full service folder.
    return Service.doInvoke(folder, "_get", pipeline);
  }

  private static List<Object> field(IData pipeline, String field)
  {
    List<Object> values = new ArrayList<Object>();
    // The instances key must hold an array of IData items.
    for (Object instance : (Object[]) ValuesEmulator.get(pipeline, "instances"))
      values.add(ValuesEmulator.get((IData) instance, field));
    return values;
  }

  @Test
  void pagesListNewestFirstWithChildCountAndDuration() throws Exception
  {
    IData page = invoke("rs.monitor.process.instance", "processKey", "ILT-M", "pageNumber", "1", "pageSize", "2");
    // Newest first by start time: ILT-3 at T0, then ILT-2 at T0 - 60 min, with ILT-1 on page 2.
    assertEquals(Arrays.asList("ILT-3", "ILT-2"), field(page, "INSTANCEID"));
    // ILT-3 has two children, ILT-4 and ILT-5.
    assertEquals(Arrays.asList(2L, 0L), field(page, "CHILD_COUNT"));
    // ILT-2 runs model version 1, whose newest deployment 2 is labelled "Order", not the older
    // "Old".
    assertEquals(Arrays.asList("Order v2", "Order"), field(page, "PROCESSLABEL"));
    page = invoke("rs.monitor.process.instance", "processKey", "ILT-M", "pageNumber", "2", "pageSize", "2",
        "outputFields", "instanceId");
    IData last = (IData) ((Object[]) ValuesEmulator.get(page, "instances"))[0];
    // Only the requested field and the computed DURATION are kept, in that order.
    assertEquals(Arrays.asList("INSTANCEID", "DURATION"), new ArrayList<String>(((Values) last).keySet()));
    assertEquals(Arrays.asList("ILT-1"), field(page, "INSTANCEID"));
    // 330000 ms is 5 minutes 30 seconds, written as h:mm:ss.
    assertEquals("0:05:30", ValuesEmulator.get(last, "DURATION"));
  }

  @Test
  void statusListNarrowsListAndCount() throws Exception
  {
    IData page = invoke("rs.monitor.process.instance", "processKey", "ILT-M", "pageNumber", "1", "pageSize", "10",
        "status", "1,2");
    // Statuses 1 and 2 keep ILT-3 and ILT-1 and drop the failed ILT-2.
    assertEquals(Arrays.asList("ILT-3", "ILT-1"), field(page, "INSTANCEID"));
    // Only ILT-M instances are counted, so the ILT-S children are not included.
    assertEquals(3, ValuesEmulator.get(invoke("rs.monitor.process.instanceCount", "processKey", "ILT-M"), "instancesCount"));
    assertEquals(2, ValuesEmulator.get(invoke("rs.monitor.process.instanceCount", "processKey", "ILT-M", "status", "1,2"),
        "instancesCount"));
  }

  @Test
  void notificationCountsTheClientsPeriodInAnyTimeZone() throws Exception
  {
    TimeZone zone = TimeZone.getDefault();
    TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
    try
    {
      // 00:30Z to 01:30Z: ILT-4 completed at 00:59:59Z, ILT-3 started at 01:20Z, ILT-5 suspended at 01:30Z
      IData pipeline = invoke("rs.monitor.process.notificationcount", "fromTime", String.valueOf(T0 + 30 * MIN),
          "endTime", String.valueOf(T0 + 90 * MIN), "notificationType", "Failed,Started,Completed,Suspended");
      // ILT-2 failed at 00:20Z, before the window, so Failed is 0, and status 8 of ILT-5 is
      // counted as Suspended.
      assertEquals("IData{Business Processes=IData{Started=1, Completed=1, Failed=0, Suspended=1}}", pipeline.toString());
    }
    finally
    {
      // Restores the previous default zone so no later test sees Berlin time.
      TimeZone.setDefault(zone);
    }
  }

  @Test
  void notificationCountWithoutFromTimeFails()
  {
    assertThrows(MonitorException.class, () -> invoke("rs.monitor.process.notificationcount",
        "endTime", String.valueOf(T0), "notificationType", "Failed"));
  }
}
