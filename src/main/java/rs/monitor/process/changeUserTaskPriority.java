package rs.monitor.process;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.monitor.util.ProcessInstanceUtil;
import com.wm.net.HttpInputStream;

import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * <b> name=changeUserTaskPriority </b>  <br>
 * This services wraps the actual service to change User Task Priority.
 */

public class changeUserTaskPriority
{
	/**
	 * This is the name handed to MonitorUtil.rethrow in errors. It is not this class's own name.
	 */
	private static final String PATH = "pub.monitor.process.instanceControl";

	/**
	 * Change the Priority of a User Task
	 * 
	 * REST API - POST (rs.monitor.process:changeUserTaskPriority) Method to set
	 * priority of process using JSON. The JSON body is read from
	 * contentStream and its "userTaskPriorityData" object is used; without a
	 * body the "userTaskPriorityData" document of the pipeline is used.
	 * 
	 * @throws ServiceException
	 * @throws IOException
	 * 
	 */
	public static final void _post(IData pipeline) throws ServiceException, IOException
	{
		// This line runs before the try. A contentStream of another type throws ClassCastException
		// here without going through MonitorUtil.rethrow.
		HttpInputStream istream = (HttpInputStream) ValuesEmulator.get(pipeline, "contentStream");
		IDataCursor pipelineCursor = null;

		try
		{
			JSONObject processTaskDetails = null;
			if (istream != null)
			{
				// The whole body is read into memory. new String(byte[]) decodes it with the
				// platform default charset.
				byte[] byteArray = IOUtils.toByteArray(istream);
				String jsonRAW = new String(byteArray).trim();

				// Parsing JSON RAW string
				JSONObject setPriorityJSON = (JSONObject) new JSONParser().parse(jsonRAW);
				processTaskDetails = (JSONObject) setPriorityJSON.get("userTaskPriorityData");

				Debug.logDebugPlus(2, 0, 119, "changeUserTaskPriority._post pipeline: " + pipeline);
				// From here on, the pipeline returned by the helper is the one invoked below.
				pipeline = ProcessInstanceUtil.getPipelineFromPriorityJson(pipeline, processTaskDetails);
			}
			else
			{
				IData pipelineInput = (IData) ValuesEmulator.get(pipeline, "userTaskPriorityData");
				pipeline = ProcessInstanceUtil.getPipelineFromPriorityIData(pipeline, pipelineInput);
			}

			// Both branches end here. The priority change itself is done by
			// wm.prt.monitor:changeProcessPriority.
			Service.doInvoke(NSName.create("wm.prt.monitor:changeProcessPriority"), pipeline);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Debug.logError(0, 119, e.toString());
			MonitorUtil.rethrow(e, PATH, "changeUserTaskPriority");
		}
		finally
		{
			if (pipelineCursor != null)
				pipelineCursor.destroy();
		}
	}
}
