/*
 * Returns the logged transitions of a process instance as a JSONP response.
 * Instance.generateImageInfoWS builds the image data for the instance, model and deployment
 * version, and that data is also left in the pipeline as imageData. Each transitionArray row
 * becomes a src/tgt pair in the body. The body is wrapped in a checked callback name and sent
 * through pub.flow:setResponseHeader and pub.flow:setResponse.
 */
package rs.monitor.process;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.app.Instance;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.util.Table;

import java.util.regex.Pattern;

/**
 * <b> name=getInstanceTransitions </b> <br>
 * Wrapper to provide data in JSONP format.
 */

public class GWTLoggedTransitions
{
	/**
	 * Matches dotted JavaScript identifier chains such as app.cb_1 or $jsonp. Text such as cb(1)
	 * or a;b does not match.
	 */
	private static final Pattern CALLBACK_NAME = Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");

	/**
	 * A null callback passes through unchanged, so the response text then begins with the literal
	 * null(.
	 */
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
		String PATH = "rs.monitor.process.GWTLoggedTransitions";

		System.out.println("GWTLoggedTransitions callback: " + callbackFunc);

		StringBuffer strBuff = new StringBuffer();

		try
		{
			IData data = Instance.generateImageInfoWS(id, modelId, deployVersion, Service.getUser());
			ValuesEmulator.put(pipeline, "imageData", data);

			strBuff.append("{" + "transitions:");
			strBuff.append("[");

			// construct transition array
			IDataCursor dataCursor = data.getCursor();
			// The value is cast to Table, so a value of any other type raises ClassCastException,
			// which the catch below handles.
			Table t = (Table) IDataUtil.get(dataCursor, "transitionArray");
			dataCursor.destroy();
			// A missing table or null items still produce a well-formed body: {transitions:[]}.
			if (t != null)
			{
				IData[] transitions = t.getItems();
				if (transitions != null)
				{
					// A comma goes before every element except the first. Two rows give
					// {transitions:[{"src":"A","tgt":"B"},{"src":"B","tgt":"C"}]}, with the outer
					// key left unquoted.
					int index = 0;
					for (int i = 0; i < transitions.length; i++)
					{
						IData trans = transitions[i];
						IDataCursor transCursor = trans.getCursor();
						String src = IDataUtil.getString(transCursor, "sourceStepId");
						String tgt = IDataUtil.getString(transCursor, "targetStepId");
						transCursor.destroy();

						if (index > 0)
						{
							strBuff.append(",");
						}
						index++;

						strBuff.append("{");
						strBuff.append("\"src\":" + "\"" + src + "\"" + ",");
						strBuff.append("\"tgt\":" + "\"" + tgt + "\"");
						strBuff.append("}");
					}
				}
			}

			strBuff.append("]");
			strBuff.append("}");
			System.out.println("string buff: " + strBuff.toString());

			// setResponse header and body
			IData input = IDataFactory.create();
			ValuesEmulator.put(input, "fieldName", "Content-type");
			ValuesEmulator.put(input, "fieldValue", "application/json");
			// The same input document is reused for setResponse, so it still carries fieldName and
			// fieldValue at that call.
			Service.doInvoke("pub.flow", "setResponseHeader", input);
			// The callback is checked only here, after the header has been set. A rejected name
			// throws into the catch below.
			ValuesEmulator.put(input, "string", checkCallback(callbackFunc) + "(" + strBuff.toString() + ")");
			ValuesEmulator.put(input, "contentType", "application/json");
			Service.doInvoke("pub.flow", "setResponse", input);
		}
		catch (Exception e)
		{
			Debug.logError(31, 119, e.toString());
			Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString(e));
			System.out.println("rs.monitor.process.GWTLoggedTransitions failed: " + e.getMessage());
			e.printStackTrace();
			// The method name passed to rethrow is getInstanceTransitions, the service name given
			// in the class comment, not _get.
			MonitorUtil.rethrow(e, PATH, "getInstanceTransitions");
		}
	}
}
