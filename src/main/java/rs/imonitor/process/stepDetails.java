/*
 * Serves the details of one process step. It reads the instance, step, status and iteration from
 * the pipeline and loads the step through InstanceSteps.getStepDetails at instance iteration 1. It
 * adds a status decode to that step document. It returns the step together with the current user's
 * resubmit and edit permission flags as a one-element stepDetails document list. Any exception is
 * logged and handed to MonitorUtil.rethrow with PATH.
 */
package rs.imonitor.process;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.Session;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.app.InstanceSteps;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.monitor.db.DbUtil;

import java.util.Locale;

public class stepDetails
{

	// ==============================================================
	// Constants
	// ==============================================================
	public static final String PATH = "rs.imonitor.process.stepDetails";

	// ==============================================================
	// Methods
	// ==============================================================

	/**
	 * get step details data
	 * 
	 * @param pipeline
	 *            input-output values
	 */
	public static final void _get(IData pipeline) throws ServiceException
	{
		IDataCursor pipelineCursor = null;

		try
		{
			Session session = Service.getSession();
			Locale locale = session.getLocale();
			// The value is never changed, so getStepDetails is always called with false.
			boolean resubmitted = false;
			String id = MonitorUtil.getRequiredParam(pipeline, "instanceID");
			String stepid = MonitorUtil.getRequiredParam(pipeline, "stepID");
			String stepStatus = MonitorUtil.getRequiredParam(pipeline, "status");
			String stepiter = MonitorUtil.getRequiredParam(pipeline, "stepIteration");

			Debug.logDebugPlus(4, 70, 119, new String[] { id, "1", stepid, stepiter });

			// Status and iteration arrive as strings, for example "2" becomes siter 2. A
			// non-numeric value raises NumberFormatException here, which the catch below logs and
			// passes to rethrow.
			int iStepStatus = Integer.parseInt(stepStatus);
			int siter = Integer.parseInt(stepiter);

			// Instance iteration is fixed at 1, the same value logged as "1" above.
			IData stepData = InstanceSteps.getStepDetails(id, 1, stepid, siter, iStepStatus, locale, resubmitted, session);
			// statusDecode is written into the returned step document itself, beside the fields
			// getStepDetails produced.
			ValuesEmulator.put(stepData, "statusDecode", DbUtil.getStatusDecode(iStepStatus));

			IData stepDetails = IDataFactory.create();
			IDataCursor stepDetailsCursor = stepDetails.getCursor();
			IDataUtil.put(stepDetailsCursor, "stepData", stepData);
			// Both flags are looked up for the current user by name and stored as the strings
			// "true" or "false", not as booleans.
			IDataUtil.put(stepDetailsCursor, "processResubmit", String.valueOf(Permissions.getBooleanSetting(Service.getUser().getName(), "processResubmit")));
			IDataUtil.put(stepDetailsCursor, "pipelineEdit", String.valueOf(Permissions.getBooleanSetting(Service.getUser().getName(), "processEdit")));
			stepDetailsCursor.destroy();

			pipelineCursor = pipeline.getCursor();
			// The single document is wrapped in an array so the output key holds a document list.
			IDataUtil.put(pipelineCursor, "stepDetails", new IData[]
			{ stepDetails });
		}
		catch (Exception e)
		{
			Debug.logError(31, 119, e.toString());
			Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString(e));
			MonitorUtil.rethrow(e, PATH, "_get");
		}
		finally
		{
			// pipelineCursor is set only after every lookup has succeeded, so after an early
			// failure there is nothing to release.
			if (pipelineCursor != null)
				pipelineCursor.destroy();
		}

	}
}
