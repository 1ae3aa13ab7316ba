/*
 * Returns subprocess image-map entries of a process instance as a JSONP response.
 * Instance.generateImageInfoWS builds the image data, which is also left in the pipeline as
 * imageData. Each imageMap row becomes an object with modelId, instanceId, deployVersion and
 * stepId. The body is wrapped in a checked callback name and sent through
 * pub.flow:setResponseHeader and pub.flow:setResponse.
 */
package rs.monitor.process;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.app.Instance;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.util.Table;

import java.util.regex.Pattern;

/**
 * <b> name=getSubprocessInfo </b> <br>
 * Wrapper to provide data in JSONP format.
 */

public class GWTSubprocessInstanceInfo
{
	/**
	 * Accepts identifier chains such as cb or ns.cb$1. checkCallback lets null through, which then
	 * prints as null( in the body.
	 */
	private static final Pattern CALLBACK_NAME = Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");

	private static String checkCallback(String callback) throws ServiceException
	{
		if (callback != null && !CALLBACK_NAME.matcher(callback).matches())
			throw new ServiceException("Invalid callback name");
		return callback;
	}

	public static final void _get(IData pipeline) throws ServiceException
	{
		// get input parameters
		String id = ValuesEmulator.getString(pipeline, "instanceId");
		String modelId = ValuesEmulator.getString(pipeline, "modelId");
		int deployVersion = ValuesEmulator.getInt(pipeline, "deploymentVersion");
		String callbackFunc = ValuesEmulator.getString(pipeline, "callback");

		// construct JSONP string
		String PATH = "rs.monitor.process.GWTSubprocessInstanceInfo";
		// The buffer is created before the try, but it is filled only inside it.
		StringBuffer strBuff = new StringBuffer();

		try
		{
			IData data = Instance.generateImageInfoWS(id, modelId, deployVersion, Service.getUser());
			ValuesEmulator.put(pipeline, "imageData", data);

			strBuff.append("{" + "imageMap:");
			strBuff.append("[");

			// construct imageMap array
			Table t = (Table) IDataUtil.get(data.getCursor(), "imageMap");
			// A missing table or null items give the body {imageMap:[]}.
			if (t != null)
			{
				IData[] imageRow = t.getItems();
				if (imageRow != null)
				{
					// index tracks how many objects have been written, so a comma precedes every
					// object after the first.
					int index = 0;
					for (int i = 0; i < imageRow.length; i++)
					{
						IData imageData = imageRow[i];
						String sModelId = IDataUtil.getString(imageData.getCursor(), "modelId");
						String sInstanceId = IDataUtil.getString(imageData.getCursor(), "instanceId");
						// deployVersion is read as a string and written quoted. One row gives
						// {imageMap:[{"modelId":"M","instanceId":"I","deployVersion":"3","stepId":"S"}]}.
						String sDeployVersion = IDataUtil.getString(imageData.getCursor(), "deployVersion");
						String sStepId = IDataUtil.getString(imageData.getCursor(), "stepId");

						if (index > 0)
						{
							strBuff.append(",");
						}
						index++;

						strBuff.append("{");
						strBuff.append("\"modelId\":" + "\"" + sModelId + "\"" + ",");
						strBuff.append("\"instanceId\":" + "\"" + sInstanceId + "\"" + ",");
						strBuff.append("\"deployVersion\":" + "\"" + sDeployVersion + "\"" + ",");
						strBuff.append("\"stepId\":" + "\"" + sStepId + "\"");
						strBuff.append("}");
					}
				}
			}

			strBuff.append("]");
			strBuff.append("}");

			// setResponse header and body
			IData input = IDataFactory.create();
			ValuesEmulator.put(input, "fieldName", "Content-type");
			ValuesEmulator.put(input, "fieldValue", "application/json");
			Service.doInvoke("pub.flow", "setResponseHeader", input);
			// The callback is checked only here, after the header call; a rejected name ends in
			// the catch.
			ValuesEmulator.put(input, "string", checkCallback(callbackFunc) + "(" + strBuff.toString() + ")");
			ValuesEmulator.put(input, "contentType", "application/json");
			Service.doInvoke("pub.flow", "setResponse", input);
		}
		catch (Exception e)
		{
			Debug.logError(31, 119, e.toString());
			Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString(e));
			System.out.println("rs.monitor.process.GWTSubprocessInstanceInfo failed: " + e.getMessage());
			e.printStackTrace();
			// The rethrow reports the method as getSubprocessInfo, the service name in the class
			// comment.
			MonitorUtil.rethrow(e, PATH, "getSubprocessInfo");
		}
	}
}
