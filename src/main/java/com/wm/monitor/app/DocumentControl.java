package com.wm.monitor.app;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.wm.monitor.db.BasicList;
import com.wm.monitor.db.DbUtil;

/**
 * Resubmits documents: publishes a document again as its document type (PRA_DOCUMENT's DOCUMENTNAME, of its last
 * audit record) through the host's pub.publish:publish, and records the resubmission as a control action of the
 * document.
 */
public class DocumentControl
{
  /**
   * Publishes the document, or the content logged last when it is null. False when the document is unknown or
   * there is nothing to publish.
   */
  public static boolean resubmit(String documentID, IData document) throws Exception
  {
    return resubmit(documentID, document, null);
  }

  /**
   * Publishes the content logged last, changed by the edits: field=value lines, each setting a top-level field.
   */
  public static boolean resubmit(String documentID, String edits) throws Exception
  {
    return resubmit(documentID, null, edits);
  }

  private static boolean resubmit(String documentID, IData document, String edits) throws Exception
  {
    BasicList bl = DbUtil.query("SELECT DOCUMENTNAME FROM PRA_DOCUMENT WHERE DOCUMENTID = ?"
        + " ORDER BY AUDITTIMESTAMP DESC FETCH FIRST 1 ROWS ONLY", null, documentID);
    if (!bl.next())
      return false;
    if (document == null && (document = Document.get(documentID)) != null)
      document = ActivationControl.edit(document, edits);
    if (document == null)
      return false;
    String typeName = (String) bl.getRow()[0];
    IData pipeline = IDataFactory.create();
    ValuesEmulator.put(pipeline, "documentTypeName", typeName);
    ValuesEmulator.put(pipeline, "document", document);
    com.wm.app.b2b.server.Service.doInvoke(NSName.create("pub.publish:publish"), pipeline);
    Control.addAction("DOCUMENTID", documentID, "Resubmit", typeName);
    return true;
  }
}
