/*
 * Counts process instances. ProcessInstanceDAOImpl.getInstanceListCount receives the whole
 * pipeline, and its int result is stored back as instancesCount.
 */
package rs.monitor.process;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.monitor.dao.ProcessInstanceDAO;
import com.wm.monitor.daoimpl.ProcessInstanceDAOImpl;

public class instanceCount
{
	public static final void _get(IData pipeline) throws ServiceException
	{
		int procInstanceListCount;
		IDataCursor idc = null;
		try
		{
			ProcessInstanceDAO processInstanceDao = new ProcessInstanceDAOImpl();
			procInstanceListCount = processInstanceDao.getInstanceListCount(pipeline);

			idc = pipeline.getCursor();
			// The int is autoboxed to Integer when stored. Exceptions are not caught; only the
			// cursor is released in the finally block.
			IDataUtil.put(idc, "instancesCount", procInstanceListCount);
		}
		finally
		{
			if (idc != null)
				idc.destroy();
		}
	}
}
