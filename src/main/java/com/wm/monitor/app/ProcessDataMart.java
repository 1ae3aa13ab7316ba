package com.wm.monitor.app;

import com.wm.monitor.db.DbUtil;

import java.sql.SQLException;

/**
 * The process data mart: extract() stages the process instances that changed since they were last taken,
 * transform() turns the staged instances into one reporting row each, and aggregateByDay() rebuilds the daily
 * figures of each model from the reporting rows. An instance has ended when its status is completed (2),
 * failed (4), completed with errors (1024) or cancelled (32768); its duration runs from its first to its last
 * time. The day of an instance is the UTC day it started on, as epoch milliseconds.
 */
public class ProcessDataMart
{
  // An instance whose reporting row already holds its latest status and time has not changed.
  private static final String EXTRACT = "MERGE INTO PRA_DATAMART_STAGE KEY (INSTANCEID, INSTANCEITERATION) "
      + "SELECT t1.INSTANCEID, t1.INSTANCEITERATION, t1.PROCESSKEY, t1.MODELVERSION, t1.STATUS, t1.FIRSTTIME, "
      + "t1.AUDITTIMESTAMP FROM PRA_PROCESS_RECENT t1 WHERE NOT EXISTS (SELECT 1 FROM PRA_DATAMART_PROCESS t2 "
      + "WHERE t2.INSTANCEID = t1.INSTANCEID AND t2.INSTANCEITERATION = t1.INSTANCEITERATION AND "
      + "t2.STATUS = t1.STATUS AND t2.AUDITTIMESTAMP = t1.AUDITTIMESTAMP)";

  private static final String TRANSFORM = "MERGE INTO PRA_DATAMART_PROCESS KEY (INSTANCEID, INSTANCEITERATION) "
      + "SELECT INSTANCEID, INSTANCEITERATION, PROCESSKEY, MODELVERSION, STATUS, FIRSTTIME STARTTIME, "
      + "CASE WHEN STATUS IN (2, 4, 1024, 32768) THEN AUDITTIMESTAMP END ENDTIME, "
      + "CASE WHEN STATUS IN (2, 4, 1024, 32768) THEN AUDITTIMESTAMP - FIRSTTIME END DURATION, "
      + "AUDITTIMESTAMP FROM PRA_DATAMART_STAGE";

  private static final String AGGREGATE = "INSERT INTO PRA_DATAMART_DAY (PROCESSKEY, STARTDAY, INSTANCES, "
      + "COMPLETED, FAILED, AVGDURATION) SELECT PROCESSKEY, STARTTIME - MOD(STARTTIME, 86400000), COUNT(*), "
      + "SUM(CASE WHEN STATUS IN (2, 1024) THEN 1 ELSE 0 END), SUM(CASE WHEN STATUS = 4 THEN 1 ELSE 0 END), "
      + "AVG(DURATION) FROM PRA_DATAMART_PROCESS GROUP BY PROCESSKEY, STARTTIME - MOD(STARTTIME, 86400000)";

  public static void extract() throws SQLException
  {
    DbUtil.update(EXTRACT);
  }

  public static void transform() throws SQLException
  {
    DbUtil.update(TRANSFORM);
    DbUtil.update("DELETE FROM PRA_DATAMART_STAGE");
  }

  public static void aggregateByDay() throws SQLException
  {
    DbUtil.update("DELETE FROM PRA_DATAMART_DAY");
    DbUtil.update(AGGREGATE);
  }
}
