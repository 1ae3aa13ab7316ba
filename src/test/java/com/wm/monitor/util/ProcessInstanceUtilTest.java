/*
 * Checks ProcessInstanceUtil's helpers: splitting lists of output fields and status codes,
 * building the duration text from the first and last status, and copying query input from an IData
 * or a JSON object into a pipeline.
 */
package com.wm.monitor.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.util.Arrays;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

class ProcessInstanceUtilTest
{
  @Test
  void outputFieldsAndStatusesAreSplit()
  {
    IData pipeline = IDataFactory.create();
    assertNull(ProcessInstanceUtil.getFieldListFromPipeline(pipeline));
    // Names are trimmed and upper-cased, so "instanceId, status" gives the column names INSTANCEID
    // and STATUS.
    ValuesEmulator.put(pipeline, "outputFields", "instanceId, status");
    assertEquals(Arrays.asList("INSTANCEID", "STATUS"), ProcessInstanceUtil.getFieldListFromPipeline(pipeline));
    assertArrayEquals(new int[] { 1, 4 }, ProcessInstanceUtil.getIntArrayfromString("1,4"));
    assertNull(ProcessInstanceUtil.getIntArrayfromString(null));
  }

  @Test
  void durationDependsOnFirstAndLastStatus()
  {
    // Started then completed (1, 2) shows the given 3661000 ms as 1:01:01. A last status of
    // cancelled (32768) gives 0:00:00, and a first status other than started gives empty text.
    assertEquals("1:01:01", ProcessInstanceUtil.getDurationString(1, 2, 3661000L, 0L));
    assertEquals("0:00:00", ProcessInstanceUtil.getDurationString(1, 32768, 3661000L, 0L));
    assertEquals("", ProcessInstanceUtil.getDurationString(2, 2, 3661000L, 0L));
    // While both statuses are started the instance is still running, so the time is counted from
    // the start argument to now; a start 5000 ms back gives 0:00:05.
    long start = System.currentTimeMillis() - 5000;
    assertEquals("0:00:05", ProcessInstanceUtil.getDurationString(1, 1, 0L, start));
  }

  @Test
  @SuppressWarnings("unchecked")
  void queryInputIsCopiedIntoThePipeline()
  {
    IData query = IDataFactory.create();
    ValuesEmulator.put(query, "processKey", "M1");
    ValuesEmulator.put(query, "pageSize", "10");
    // Keys keep their names and values, so processKey and pageSize reach the pipeline as given.
    IData pipeline = ProcessInstanceUtil.getPipelineFromQueryIData(IDataFactory.create(), query);
    assertEquals("M1", ValuesEmulator.get(pipeline, "processKey"));
    assertEquals("10", ValuesEmulator.get(pipeline, "pageSize"));
    JSONObject json = new JSONObject();
    json.put("instanceId", "I1");
    json.put("outputFields", "status");
    // The JSON path fills the same pipeline keys as the IData path does.
    pipeline = ProcessInstanceUtil.getPipelineFromQueryJson(IDataFactory.create(), json);
    assertEquals("I1", ValuesEmulator.get(pipeline, "instanceId"));
    assertEquals("status", ValuesEmulator.get(pipeline, "outputFields"));
  }
}
