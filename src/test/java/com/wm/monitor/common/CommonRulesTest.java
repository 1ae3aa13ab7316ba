/*
 * Checks shared helpers against the test database and settings: required pipeline parameters,
 * conversion of codes and dates, the current user's privileges and settings, and catalog messages.
 * It also checks the cursor of BasicList through remove, append and sort, and the formatting of
 * TIMESTRING columns. The monitor.user property switches the user, and is cleared afterwards so
 * later tests run as before.
 */
package com.wm.monitor.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.MonitorException;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.monitor.common.util.PkgUtil;
import com.wm.monitor.db.BasicList;
import com.wm.monitor.db.DbUtil;

import java.util.Arrays;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class CommonRulesTest
{
  /**
   * Builds a list with the columns ID and NAME from an SQL VALUES literal, so a test needs no
   * table; the values go into the SQL text, not in as parameters.
   */
  private static BasicList list(String values) throws Exception
  {
    return DbUtil.query("SELECT * FROM (VALUES " + values + ") AS T(id, name)", null);
  }

  /**
   * Joins the ID of each row into one string. It rewinds first, so it works after earlier next
   * calls, and it leaves the cursor past the last row.
   */
  private static String ids(BasicList bl)
  {
    StringBuilder ids = new StringBuilder();
    bl.beforeFirst();
    while (bl.next())
      ids.append(bl.getRow()[bl.getIndex("ID")]);
    return ids.toString();
  }

  @Test
  void requiredParametersRefuseMissingAndEmptyValues() throws Exception
  {
    IData pipeline = IDataFactory.create();
    // An empty value is refused just like a missing key; getRequiredInt parses the value only once
    // 42 has been put.
    ValuesEmulator.put(pipeline, "id", "");
    assertThrows(MonitorException.class, () -> MonitorUtil.getRequiredParam(pipeline, "id"));
    assertThrows(MonitorException.class, () -> MonitorUtil.getRequiredParam(pipeline, "other"));
    ValuesEmulator.put(pipeline, "id", "42");
    assertEquals(42, MonitorUtil.getRequiredInt(pipeline, "id"));
  }

  @Test
  void codesAndDatesAreConverted() throws Exception
  {
    // Null and empty codes are dropped rather than turned into 0, so four inputs give two ints.
    assertArrayEquals(new int[] { 1, 8 }, MonitorUtil.convertAuditType(new String[] { "1", null, "", "8" }));
    assertArrayEquals(new String[] { "1", "2" }, MonitorUtil.createArray("1_2", "_"));
    assertFalse(MonitorUtil.charCheck(null, "_"));
    // The expected milliseconds come from the same pattern in the default time zone, so the check
    // holds in any zone.
    assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-01-02 03:04:05").getTime(),
        MonitorUtil.parseDate("2026-01-02 03:04:05"));
  }

  @Test
  void privilegesAndSettingsBelongToTheUser()
  {
    assertTrue(Permissions.isPrivilegeGranted("webm.func.priv.activations.resubmit"));
    assertFalse(Permissions.isPrivilegeGranted("webm.func.priv.unknown"));
    assertTrue(Permissions.getBooleanSetting("Administrator", "viewStatus"));
    assertFalse(Permissions.getBooleanSetting("guest", "viewStatus"));
    assertEquals(Arrays.asList("INCLUDEALL"), Permissions.getFilterAllowance("User", "Administrator", "modelFilter"));
    assertNull(Permissions.getFilterAllowance("User", "guest", "modelFilter"));
    // Running as guest must withdraw the privilege granted to the default user; finally clears the
    // property even when the assertion fails.
    System.setProperty("monitor.user", "guest");
    try
    {
      assertFalse(Permissions.isPrivilegeGranted("webm.func.priv.activations.resubmit"));
    }
    finally
    {
      System.clearProperty("monitor.user");
    }
  }

  @Test
  void catalogMessagesTakeTheirArguments()
  {
    assertEquals("Error reading the step names of process model M1: boom", PkgUtil.msg(914, new String[] { "M1", "boom" }));
    // Message 249 takes a single argument, and the German locale still gives this English text.
    assertEquals("Activation A1 was resubmitted.", PkgUtil.msg(249, "A1", Locale.GERMAN));
    assertEquals("no such label", PkgUtil.lbl("no such label"));
  }

  @Test
  void basicListRemovesSortsAndAppends() throws Exception
  {
    BasicList bl = list("(1, 'c'), (2, 'a'), (3, 'b')");
    // Two next calls put the cursor on row 2, which remove drops; the next call then lands on row
    // 3, not past it.
    bl.next();
    bl.next();
    bl.remove();
    assertTrue(bl.next());
    assertEquals(3, bl.getRow()[0]);
    bl.append(list("(4, 'd')"));
    // After removing row 2 and appending row 4 the rows are c(1), b(3) and d(4): descending by
    // name gives 4, 1, 3 and ascending gives 3, 1, 4. The field name matches whatever its case.
    bl.sort("name", false);
    assertEquals("413", ids(bl));
    bl.sort("NAME", true);
    assertEquals("314", ids(bl));
    assertArrayEquals(new String[] { "ID", "NAME" }, bl.getFields());
    // A column whose name ends in TIMESTRING is written as a medium date and time in the given
    // locale, so 0 ms gives the epoch as the US format shows it in the default zone.
    bl = DbUtil.query("SELECT CAST(? AS BIGINT) AUDITTIMESTRING", Locale.US, 0L);
    bl.next();
    assertEquals(java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.MEDIUM,
        Locale.US).format(new java.util.Date(0L)), bl.getRow()[0]);
  }
}
