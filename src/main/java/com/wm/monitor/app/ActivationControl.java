package com.wm.monitor.app;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.wm.monitor.db.BasicList;
import com.wm.monitor.db.DbUtil;
import com.wm.monitor.util.XMLCoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Resubmits activations: invokes again the service that an audit point of the activation ran (PRA_ACTIVATION's
 * SERVICENAME), with the document that it logged (DOCUMENT) as the service's pipeline, and records the resubmission
 * as a control action of the activation.
 */
public class ActivationControl
{
  /**
   * Resubmits the activation at the audit point given by auditID and auditTimestamp (either may be null), or at
   * its first audit point that logged a document when no auditID is given, with the document, or as logged when
   * it is null. False when there is no such audit point, it names no service or there is no document.
   */
  public static boolean resubmit(String activationID, String auditID, Long auditTimestamp, IData document)
      throws Exception
  {
    return resubmit(activationID, auditID, auditTimestamp, document, null);
  }

  /**
   * Resubmits the activation with the logged document changed by the edits: field=value lines, each setting a
   * top-level field.
   */
  public static boolean resubmit(String activationID, String auditID, Long auditTimestamp, String edits)
      throws Exception
  {
    return resubmit(activationID, auditID, auditTimestamp, null, edits);
  }

  private static boolean resubmit(String activationID, String auditID, Long auditTimestamp, IData document,
      String edits) throws Exception
  {
    List<Object> params = new ArrayList<Object>();
    params.add(activationID);
    String sql = "SELECT SERVICENAME, DOCUMENT FROM PRA_ACTIVATION WHERE ACTIVATIONID = ?";
    if (auditID == null)
      sql += " AND DOCUMENT IS NOT NULL";
    else
    {
      sql += " AND AUDITID = ?";
      params.add(auditID);
    }
    if (auditTimestamp != null)
    {
      sql += " AND AUDITTIMESTAMP = ?";
      params.add(auditTimestamp);
    }
    BasicList bl = DbUtil.query(sql + " ORDER BY AUDITTIMESTAMP FETCH FIRST 1 ROWS ONLY", null, params.toArray());
    if (!bl.next())
      return false;
    String serviceName = (String) bl.getRow()[0];
    String logged = (String) bl.getRow()[1];
    if (document == null && logged != null)
      document = edit(XMLCoder.decode(logged), edits);
    if (serviceName == null || document == null)
      return false;
    com.wm.app.b2b.server.Service.doInvoke(NSName.create(serviceName), document);
    Control.addAction("ACTIVATIONID", activationID, "Resubmit", serviceName);
    return true;
  }

  /**
   * Sets the top-level fields that the edits name, one field=value a line; returns the document.
   */
  static IData edit(IData document, String edits)
  {
    for (String line : edits == null ? new String[0] : edits.split("\r?\n"))
    {
      int eq = line.indexOf('=');
      if (eq > 0)
        ValuesEmulator.put(document, line.substring(0, eq).trim(), line.substring(eq + 1));
    }
    return document;
  }
}
