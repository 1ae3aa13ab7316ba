package wm.monitor;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.monitor.db.BasicList;
import com.wm.monitor.db.DbUtil;
import com.wm.monitor.util.XMLCoder;

public final class customQuery
{
	private static final String CLASS = "wm.monitor.customQuery";

/**
 * Loads the current user's saved query of that name and type (PRA_CUSTOM_QUERY): its search criteria, stored in
 * the XML coding, or for a query saved as SQL its select and where clauses. Puts nothing when there is no such query.
 *
 * @param pipeline input: queryName, queryType
 * @return output: inputFields, or selectClause and whereClause
 */
	public static final void loadQueryByName(IData pipeline) throws ServiceException
	{
		try
		{
			String queryName = MonitorUtil.getRequiredParam(pipeline, "queryName");
			int queryType = MonitorUtil.getRequiredInt(pipeline, "queryType");
			BasicList bl = DbUtil.query("SELECT INPUTFIELDS, SELECTCLAUSE, WHERECLAUSE FROM PRA_CUSTOM_QUERY"
				+ " WHERE USERNAME = ? AND QUERYNAME = ? AND QUERYTYPE = ?", null,
				Service.getUser().getName(), queryName, queryType);
			if (bl.next())
			{
				Object[] row = bl.getRow();
				if (row[0] != null)
					ValuesEmulator.put(pipeline, "inputFields", XMLCoder.decode((String)row[0]));
				else
				{
					ValuesEmulator.put(pipeline, "selectClause", row[1]);
					ValuesEmulator.put(pipeline, "whereClause", row[2]);
				}
			}
		}
		catch(Exception e)
		{
			Debug.logError(844, 119, e.toString());
			MonitorUtil.rethrow(e, CLASS, "loadQueryByName");
		}
	}
}
