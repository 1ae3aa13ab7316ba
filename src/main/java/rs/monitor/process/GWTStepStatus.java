/*
 * Returns the status of each step of a process instance as a JSONP response. It takes a
 * step-id-to-status map from Instance.getStepStatuses and writes it as a stepList array of
 * stepId/status objects. The body is wrapped in a checked callback name and sent through
 * pub.flow:setResponseHeader and pub.flow:setResponse.
 */
package rs.monitor.process;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.app.Instance;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * <b> name=getSteps </b> <br>
 * Wrapper to provide data in JSONP format.
 */

public class GWTStepStatus
{
	/**
	 * Same identifier-chain rule as the other JSONP wrappers; null is let through by
	 * checkCallback.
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
		String callbackFunc = ValuesEmulator.getString(pipeline, "callback");

		// construct JSONP string
		String PATH = "rs.monitor.process.GWTStepStatus";

		System.out.println("GWTStepStatus callback: " + callbackFunc);

		try
		{
			String id = ValuesEmulator.getString(pipeline, "instanceId");
			// Unlike its sibling wrappers, this one reads deploymentVersion as a string and parses
			// it. Null or non-numeric text raises NumberFormatException inside the try, so it is
			// logged and rethrown.
			String ver = ValuesEmulator.getString(pipeline, "deploymentVersion");
			int deployVersion = Integer.valueOf(ver).intValue();

			// Its values must be non-null, since intValue is called on each. Entries follow HashMap
			// iteration order, so stepList order is unspecified.
			HashMap<String, Integer> statusMap = Instance.getStepStatuses(id, deployVersion);

			StringBuffer strBuff = new StringBuffer();
			// The outer key stepList is unquoted. A map {S1=2, S2=4} gives
			// {stepList:[{"stepId":"S1","status":2},{"stepId":"S2","status":4}]}, in whatever
			// order the map yields.
			strBuff.append("{" + "stepList:");
			strBuff.append("[");

			int index = 0;
			for (Map.Entry<String, Integer> ent : statusMap.entrySet())
			{
				String stepId = ent.getKey();
				int status = ent.getValue().intValue();

				if (index > 0)
				{
					strBuff.append(",");
				}
				index++;

				strBuff.append("{");
				strBuff.append("\"stepId\":" + "\"" + stepId + "\"" + ",");
				// The status is written as a bare JSON number, while the step id is quoted.
				strBuff.append("\"status\":" + status);
				strBuff.append("}");
			}

			strBuff.append("]");
			strBuff.append("}");

			// setResponse header and body
			IData input = IDataFactory.create();
			ValuesEmulator.put(input, "fieldName", "Content-type");
			ValuesEmulator.put(input, "fieldValue", "application/json");
			Service.doInvoke("pub.flow", "setResponseHeader", input);
			// The callback is validated only after the header has been set; a rejected name throws
			// into the catch.
			ValuesEmulator.put(input, "string", checkCallback(callbackFunc) + "(" + strBuff.toString() + ")");
			ValuesEmulator.put(input, "contentType", "application/json");
			Service.doInvoke("pub.flow", "setResponse", input);
		}
		catch (Exception e)
		{
			Debug.logError(31, 119, e.toString());
			Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString(e));
			// The rethrow reports the method as getSteps, the service name in the class comment.
			MonitorUtil.rethrow(e, PATH, "getSteps");
		}
	}
}
