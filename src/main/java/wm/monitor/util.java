package wm.monitor;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorException;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.monitor.db.BasicList;
import com.wm.util.Table;

public final class util
{
	private static final String CLASS = "wm.monitor.util";

/**
 * Puts one page of the list that the session keeps under listID into the pipeline under outputRecordName (null for
 * an empty page), with the page number (from 0) and the number of pages. The setting wm.monitor.pageSize gives the
 * rows of a page.
 *
 * @param pipeline input: listID, outputRecordName, requestedPageNum
 * @return output: the page under outputRecordName, pageNum, numPages
 */
	public static final void handleList(IData pipeline) throws ServiceException
	{
		try
		{
			String listID = MonitorUtil.getRequiredParam(pipeline, "listID");
			String outputRecordName = MonitorUtil.getRequiredParam(pipeline, "outputRecordName");
			int pageNum = ValuesEmulator.getInt(pipeline, "requestedPageNum", 0);
			int pageSize = Integer.parseInt(MonitorUtil.getMonitorProperty("wm.monitor.pageSize").trim());
			BasicList bl = (BasicList)Service.getSession().get(listID);
			if (bl == null)
				throw new MonitorException("No list in the session: " + listID);

			Table t = null;
			bl.beforeFirst();
			for (int i = 0; i < (pageNum + 1) * pageSize && bl.next(); i++)
			{
				if (i < pageNum * pageSize)
					continue;
				if (t == null)
					t = new Table(bl.getFields());
				t.addRow(bl.getRow());
			}
			ValuesEmulator.put(pipeline, outputRecordName, t);
			ValuesEmulator.put(pipeline, "pageNum", String.valueOf(pageNum));
			ValuesEmulator.put(pipeline, "numPages", String.valueOf((bl.getRowCount() + pageSize - 1) / pageSize));
		}
		catch(Exception e)
		{
			Debug.logError(0, 119, e.toString());
			MonitorUtil.rethrow(e, CLASS, "handleList");
		}
	}
}
