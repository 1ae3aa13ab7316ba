package com.wm.monitor.app;

import com.wm.app.b2b.server.InvokeState;
import com.wm.data.IData;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorException;
import com.wm.monitor.common.util.PkgUtil;
import com.wm.monitor.db.BasicList;
import com.wm.monitor.db.DbUtil;
import com.wm.monitor.util.XMLCoder;

import java.sql.SQLException;

/**
 * Documents: their audit records (PRA_DOCUMENT, one row each time a document was logged) and the content logged
 * with them, in the XML coding. A list gives one row per document: its last audit record.
 */
public class Document
{
  private static final String SELECT = "SELECT DOCUMENTID, DOCUMENTNAME, TYPE, CLIENTID, AUDITTIMESTAMP,"
      + " AUDITTIMESTAMP AUDITTIMESTRING FROM PRA_DOCUMENT D ";
  private static final String LAST = "WHERE NOT EXISTS (SELECT 1 FROM PRA_DOCUMENT L"
      + " WHERE L.DOCUMENTID = D.DOCUMENTID AND L.AUDITTIMESTAMP > D.AUDITTIMESTAMP)";

  /**
   * The names of the document types that occur in the audit records.
   */
  public static String[] getDocumentNames() throws MonitorException
  {
    try
    {
      BasicList bl = query("SELECT DISTINCT DOCUMENTNAME FROM PRA_DOCUMENT WHERE DOCUMENTNAME IS NOT NULL ORDER BY DOCUMENTNAME");
      String[] names = new String[bl.getRowCount()];
      for (int i = 0; bl.next(); i++)
        names[i] = (String) bl.getRow()[0];
      return names;
    }
    catch (SQLException e)
    {
      Debug.logError(260, 119, e.toString());
      throw new MonitorException(e, PkgUtil.msg(260, e.toString()));
    }
  }

  /**
   * The document id matches as a part, the keyword a part of the id, type name or client id.
   */
  public static BasicList getWsList(String keyword, String documentID, int[] typeSet, String documentName,
      boolean documentNameExact, String clientID, boolean clientIDExact, String range, Long from, Long to,
      int maxRows, boolean isAnd) throws SQLException
  {
    ListCriteria criteria = new ListCriteria(false);
    criteria.keyword(keyword, "DOCUMENTID", "DOCUMENTNAME", "CLIENTID");
    criteria.name("DOCUMENTID", documentID, false);
    criteria.codes("TYPE", typeSet);
    criteria.name("DOCUMENTNAME", documentName, documentNameExact);
    criteria.name("CLIENTID", clientID, clientIDExact);
    String where = criteria.where(isAnd, "AUDITTIMESTAMP", range, from, to);
    return query(SELECT + LAST + (where.length() > 0 ? " AND " + where : "") + " ORDER BY AUDITTIMESTAMP DESC"
        + criteria.limit(maxRows), criteria.params());
  }

  public static BasicList getDetails(String documentID) throws SQLException
  {
    return query(SELECT + "WHERE DOCUMENTID = ? ORDER BY AUDITTIMESTAMP", documentID);
  }

  /**
   * The content that each audit record of the document logged, oldest first.
   */
  public static IData[] getDocumentList(String documentID) throws Exception
  {
    BasicList bl = query("SELECT DOCUMENT FROM PRA_DOCUMENT WHERE DOCUMENTID = ? AND DOCUMENT IS NOT NULL"
        + " ORDER BY AUDITTIMESTAMP", documentID);
    IData[] documents = new IData[bl.getRowCount()];
    for (int i = 0; bl.next(); i++)
      documents[i] = XMLCoder.decode((String) bl.getRow()[0]);
    return documents;
  }

  /**
   * The content that the document's audit records logged last; null when none logged any.
   */
  public static IData get(String documentID) throws Exception
  {
    IData[] documents = getDocumentList(documentID);
    return documents.length == 0 ? null : documents[documents.length - 1];
  }

  public static boolean exists(String documentID) throws SQLException
  {
    return query("SELECT DOCUMENTID FROM PRA_DOCUMENT WHERE DOCUMENTID = ? FETCH FIRST 1 ROWS ONLY",
        documentID).getRowCount() > 0;
  }

  private static BasicList query(String sql, Object... params) throws SQLException
  {
    return DbUtil.query(sql, InvokeState.getCurrentSession().getLocale(), params);
  }
}
