/*
 * Lists process instances. ProcessInstanceDAOImpl.getInstanceList receives the whole pipeline as
 * its input, and its result is stored back as instances.
 */
package rs.monitor.process;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.monitor.dao.ProcessInstanceDAO;
import com.wm.monitor.daoimpl.ProcessInstanceDAOImpl;

import java.util.List;

public class instance
{
	public static final void _get(IData pipeline) throws ServiceException
	{
		List<IData> procInstanceList;
		IDataCursor idc = null;
		try
		{
			ProcessInstanceDAO processInstanceDao = new ProcessInstanceDAOImpl();
			procInstanceList = processInstanceDao.getInstanceList(pipeline);

			idc = pipeline.getCursor();
			// List.toArray() returns Object[], not IData[]. There is no catch, so DAO exceptions
			// propagate unlogged once the cursor is released.
			IDataUtil.put(idc, "instances", procInstanceList.toArray());
		}
		finally
		{
			if (idc != null)
				idc.destroy();
		}
	}
}
