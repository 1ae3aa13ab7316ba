/*
 * Seeds four audit rows for process key MS-DM and runs the data-mart services of
 * pub.monitor.reporting.processDataMart against that data, checking the per-day table after each
 * stage. A first full population builds the day figures. A later change to one instance then goes
 * through extract, transformAndLoad and aggregateDay in that order. A final full population must
 * leave the figures as they were, so no instance is counted twice.
 */
package pub.monitor.reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.wm.app.b2b.server.Service;
import com.wm.data.IDataFactory;
import com.wm.monitor.db.BasicList;
import com.wm.monitor.db.DbUtil;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ProcessDataMartJobsTest
{
  /**
   * Milliseconds in a day; dividing STARTDAY by it gives a day number such as 20000.
   */
  private static final long DAY = 86400000L;

  private static void run(String service) throws Exception
  {
    Service.doInvoke("pub.monitor.reporting.processDataMart", service, IDataFactory.create());
  }

  private static String rows(String sql) throws Exception
  {
    // Each row is rendered with Arrays.toString and the rows are joined with no separator, so a
    // query that returns no rows yields "".
    BasicList bl = DbUtil.query(sql, null);
    StringBuilder text = new StringBuilder();
    while (bl.next())
      text.append(Arrays.toString(bl.getRow()));
    return text.toString();
  }

  private static String daily() throws Exception
  {
    return rows("SELECT STARTDAY / " + DAY + ", INSTANCES, COMPLETED, FAILED, AVGDURATION FROM PRA_DATAMART_DAY "
        + "WHERE PROCESSKEY = 'MS-DM' ORDER BY STARTDAY");
  }

  @Test
  void dailyFiguresFollowTheInstancesAndCountEachOnce() throws Exception
  {
    // Start of day number 20000; MS-DM-4 starts at d + DAY + 5 and so falls on day 20001.
    long d = 20000 * DAY;
    DbUtil.update("INSERT INTO PRA_PROCESS_RECENT (INSTANCEID, INSTANCEITERATION, PROCESSKEY, MODELVERSION, "
        + "FIRSTTIME, STATUS, AUDITTIMESTAMP) VALUES ('MS-DM-1', 1, 'MS-DM', 1, ?, 2, ?), "
        + "('MS-DM-2', 1, 'MS-DM', 1, ?, 4, ?), ('MS-DM-3', 1, 'MS-DM', 1, ?, 1, ?), ('MS-DM-4', 1, 'MS-DM', 1, ?, 1, ?)",
        d + 1000, d + 61000, d + 2000, d + 32000, d + 3000, d + 3000, d + DAY + 5, d + DAY + 5);

    run("populateProcessDataMart");
    // Day 20000 holds three instances, of which statuses 2 and 4 give one completed and one
    // failed. 45000 is the mean of 60000 (MS-DM-1) and 30000 (MS-DM-2), with the still-open
    // MS-DM-3 left out. Day 20001 has no finished instance, so its average is null.
    assertEquals("[20000, 3, 1, 1, 45000][20001, 1, 0, 0, null]", daily());

    DbUtil.update("UPDATE PRA_PROCESS_RECENT SET STATUS = 1024, AUDITTIMESTAMP = ? WHERE INSTANCEID = 'MS-DM-3'",
        d + 123000);
    // Finding the changed instance relies on its AUDITTIMESTAMP having moved.
    run("extract");
    // Only the instance that changed is staged.
    assertEquals("[MS-DM-3, 1024]", rows("SELECT INSTANCEID, STATUS FROM PRA_DATAMART_STAGE WHERE PROCESSKEY = 'MS-DM'"));
    run("transformAndLoad");
    // The stage table must be empty once its rows are loaded.
    assertEquals("", rows("SELECT * FROM PRA_DATAMART_STAGE WHERE PROCESSKEY = 'MS-DM'"));
    // The stored duration is the end minus the start: 123000 - 3000 = 120000.
    assertEquals("[MS-DM-3, 3000, 123000, 120000]", rows("SELECT INSTANCEID, STARTTIME - " + d + ", ENDTIME - " + d
        + ", DURATION FROM PRA_DATAMART_PROCESS WHERE INSTANCEID = 'MS-DM-3'"));
    run("aggregateDay");
    // The average becomes (60000 + 30000 + 120000) / 3 = 70000, with status 1024 counted as
    // completed, while the instance count stays at 3.
    assertEquals("[20000, 3, 2, 1, 70000][20001, 1, 0, 0, null]", daily());

    run("populateProcessDataMart");
    assertEquals("[20000, 3, 2, 1, 70000][20001, 1, 0, 0, null]", daily());
  }
}
