package com.wm.monitor.dao;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;

import java.util.List;

public interface ProcessInstanceDAO
{
	/**
	 * One page (pageNumber from 1, pageSize rows) of the process instances of the model in processKey, newest
	 * first, narrowed to the statuses of the comma list in status when one is given.
	 */
	List<IData> getInstanceList(IData pipeline) throws ServiceException;

	/**
	 * The number of instances that getInstanceList selects over all pages.
	 */
	int getInstanceListCount(IData pipeline) throws ServiceException;
}
