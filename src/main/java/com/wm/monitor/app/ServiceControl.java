package com.wm.monitor.app;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.wm.monitor.db.BasicList;
import com.wm.monitor.db.DbUtil;
import com.wm.monitor.util.XMLCoder;

/**
 * Resubmits services: invokes again the service that a context's audit record names (PRA_SERVICE), here or on
 * another server through the host's pub.remote:invoke, and records the resubmission as a control action of the
 * context.
 */
public class ServiceControl
{
  /**
   * Invokes the service with the input pipeline, or with the one its first audit record that logged one logged
   * when it is null; on altServer (a remote server alias) when it is given. False when there is no such record.
   */
  public static boolean resubmit(String contextID, IData inputPipeline, String altServer) throws Exception
  {
    BasicList bl = DbUtil.query("SELECT SERVICENAME, PIPELINE FROM PRA_SERVICE WHERE CONTEXTID = ?"
        + (inputPipeline == null ? " AND PIPELINE IS NOT NULL" : "") + " ORDER BY AUDITTIMESTAMP FETCH FIRST 1 ROWS ONLY",
        null, contextID);
    if (!bl.next())
      return false;
    String serviceName = (String) bl.getRow()[0];
    IData pipeline = inputPipeline != null ? inputPipeline : XMLCoder.decode((String) bl.getRow()[1]);
    if (altServer == null)
      com.wm.app.b2b.server.Service.doInvoke(NSName.create(serviceName), pipeline);
    else
    {
      ValuesEmulator.put(pipeline, "$alias", altServer);
      ValuesEmulator.put(pipeline, "$service", serviceName);
      com.wm.app.b2b.server.Service.doInvoke(NSName.create("pub.remote:invoke"), pipeline);
    }
    Control.addAction("CONTEXTID", contextID, "Resubmit", altServer == null ? serviceName : serviceName + " on " + altServer);
    return true;
  }
}
