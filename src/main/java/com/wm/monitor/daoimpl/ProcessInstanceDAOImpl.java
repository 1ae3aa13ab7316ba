/*
 * Serves the paged list of a model's process instances and its total count. Both methods build the
 * same instance query through getQuery, which fills params with the status codes and then the
 * model key. The two row bounds are always appended after those, so the query's last two
 * placeholders take them. The list path copies the selected fields of each row into an IData and
 * adds a computed DURATION.
 */
package com.wm.monitor.daoimpl;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.common.util.MonitorException;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.monitor.constants.QueryConstants;
import com.wm.monitor.dao.ProcessInstanceDAO;
import com.wm.monitor.db.BasicList;
import com.wm.monitor.db.DbUtil;
import com.wm.monitor.util.ProcessInstanceUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProcessInstanceDAOImpl implements ProcessInstanceDAO
{
	public List<IData> getInstanceList(IData pipeline) throws ServiceException
	{
		int pageNumber = MonitorUtil.getRequiredInt(pipeline, "pageNumber");
		int pageSize = MonitorUtil.getRequiredInt(pipeline, "pageSize");
		List<Object> params = new ArrayList<Object>();
		String sql = getQuery(pipeline, params);
		// Inclusive row bounds: pageNumber 3 with pageSize 20 gives rows 41 to 60.
		params.add((pageNumber - 1) * pageSize + 1);
		params.add(pageNumber * pageSize);
		// A null field list keeps every column.
		List<String> fieldList = ProcessInstanceUtil.getFieldListFromPipeline(pipeline);
		List<IData> instances = new ArrayList<IData>();
		try
		{
			BasicList list = DbUtil.query(sql, null, params.toArray());
			String[] fields = list.getFields();
			while (list.next())
			{
				Object[] row = list.getRow();
				IData instance = IDataFactory.create();
				IDataCursor idc = instance.getCursor();
				for (int i = 0; i < fields.length; i++)
					if (fieldList == null || fieldList.contains(fields[i]))
						IDataUtil.put(idc, fields[i], row[i]);
				// DURATION is added even when the field list leaves it out. The casts need those
				// four columns to come back as Integer and Long.
				IDataUtil.put(idc, "DURATION", ProcessInstanceUtil.getDurationString(
						(Integer) row[list.getIndex("FIRSTSTATUS")], (Integer) row[list.getIndex("STATUS")],
						(Long) row[list.getIndex("AUDITTIMESTAMP")], (Long) row[list.getIndex("FIRSTTIME")]));
				// The cursor is released once the row's values are written.
				idc.destroy();
				instances.add(instance);
			}
		}
		catch (SQLException e)
		{
			throw new MonitorException(e);
		}
		return instances;
	}

	public int getInstanceListCount(IData pipeline) throws ServiceException
	{
		List<Object> params = new ArrayList<Object>();
		// The full instance query is wrapped as a subquery, so the count matches exactly what the
		// list selects.
		String sql = "SELECT COUNT(*) FROM (" + getQuery(pipeline, params) + ") COUNTED";
		params.add(1);
		// Bounds of 1 and Long.MAX_VALUE take in every row, so the count spans all pages.
		params.add(Long.MAX_VALUE);
		try
		{
			BasicList list = DbUtil.query(sql, null, params.toArray());
			// COUNT(*) always yields exactly one row, so the result of next() is not checked.
			list.next();
			// Going through Number accepts whatever numeric type the driver returns for COUNT.
			return ((Number) list.getRow()[0]).intValue();
		}
		catch (SQLException e)
		{
			throw new MonitorException(e);
		}
	}

	/**
	 * The instance query for the pipeline's status list and model; adds their values to params, in order.
	 */
	private static String getQuery(IData pipeline, List<Object> params) throws ServiceException
	{
		String status = ValuesEmulator.getString(pipeline, "status");
		String condition = "";
		if (status != null && status.length() > 0)
		{
			int[] statuses = ProcessInstanceUtil.getIntArrayfromString(status);
			// A status of "2,4" gives " AND t7.STATUS IN (?,?)" and adds 2 and 4 to params.
			condition = " AND t7.STATUS IN (" + String.join(",", Collections.nCopies(statuses.length, "?")) + ")";
			for (int code : statuses)
				params.add(code);
		}
		// The model key is bound after the status codes, so its placeholder must come after the
		// status condition in the query.
		params.add(MonitorUtil.getRequiredParam(pipeline, "processKey"));
		// With no status list the placeholder, including its leading space, is replaced by an
		// empty string.
		return QueryConstants.GET_PROCESS_INSTANCES_WITH_CHILD_FOR_MODEL_ID.replace(" STATUS_QUERY_PLC_HOLDER", condition);
	}
}
