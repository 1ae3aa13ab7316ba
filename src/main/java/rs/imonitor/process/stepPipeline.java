/*
 * Returns the saved pipeline of one step as XML. It copies the request ids under the keys that
 * ws.monitor.process.instance.getStepPipeline is given, calls it on the same pipeline, then
 * removes those temporary keys. It moves the pipeXML result into a one-element pipeline document
 * list under the field pipe.
 */
package rs.imonitor.process;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;

import ws.monitor.process.instance;

public class stepPipeline
{
	public static final String PATH = "rs.imonitor.process.stepPipeline";

	public static final void _get(IData pipeline) throws ServiceException
	{
		IDataCursor pipelineCursor = null;

		try
		{
			String iid = MonitorUtil.getRequiredParam(pipeline, "instanceID");
			String sid = MonitorUtil.getRequiredParam(pipeline, "stepID");
			// only checked for presence
			MonitorUtil.getRequiredParam(pipeline, "stepIteration");
			// instance here is ws.monitor.process.instance, not the rs.monitor.process.instance
			// class of the same simple name. Instance iteration is fixed at 1.
			ValuesEmulator.put(pipeline, "instanceId", iid);
			ValuesEmulator.put(pipeline, "instanceIteration", 1);
			ValuesEmulator.put(pipeline, "stepId", sid);
			instance.getStepPipeline(pipeline);

			// The removals sit inside the try, so if getStepPipeline fails the temporary keys stay
			// in the pipeline.
			ValuesEmulator.remove(pipeline, "instanceId");
			ValuesEmulator.remove(pipeline, "instanceIteration");
			ValuesEmulator.remove(pipeline, "stepId");

			String pipeXML = ValuesEmulator.getString(pipeline, "pipeXML");
			// pipeXML is taken out so that only the wrapped copy below appears in the output.
			ValuesEmulator.remove(pipeline, "pipeXML");

			IData pipe = IDataFactory.create();
			ValuesEmulator.put(pipe, "pipe", pipeXML);

			pipelineCursor = pipeline.getCursor();
			IDataUtil.put(pipelineCursor, "pipeline", new IData[]
			{ pipe });

		}
		catch (Exception e)
		{
			Debug.logError(31, 119, e.toString());
			Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString(e));
			MonitorUtil.rethrow(e, PATH, "_get");
		}
		finally
		{
			if (pipelineCursor != null)
				pipelineCursor.destroy();
		}

	}

}
