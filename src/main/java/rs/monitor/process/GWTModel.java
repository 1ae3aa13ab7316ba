/*
 * Returns the process XML of a model at a deployment version as a JSONP response.
 * Model.getProcessXML supplies the XML, which is URL-encoded into a single processXml string
 * field. The body is wrapped in a checked callback name and sent through
 * pub.flow:setResponseHeader and pub.flow:setResponse.
 */
package rs.monitor.process;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.app.Model;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;

import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * Wrapper to provide data in JSONP format.
 */

public class GWTModel
{
	/**
	 * Allows only identifier chains such as cb or app.handler_2; null is let through by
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
		String processModelId = ValuesEmulator.getString(pipeline, "modelId");
		int deploymentVersion = ValuesEmulator.getInt(pipeline, "deploymentVersion");
		String callbackFunc = ValuesEmulator.getString(pipeline, "callback");

		// construct JSONP string
		String PATH = "rs.monitor.process.GWTModel";

		try
		{
			String xml = Model.getProcessXML(processModelId, deploymentVersion);
			// Null or whitespace-only XML is replaced by the empty string. Only non-blank XML is
			// also stored in the pipeline as processXml.
			if (xml != null && !"".equals(xml.trim()))
				ValuesEmulator.put(pipeline, "processXml", xml);
			else
				xml = "";

			// setResponse header and body
			IData input = IDataFactory.create();
			ValuesEmulator.put(input, "fieldName", "Content-type");
			ValuesEmulator.put(input, "fieldValue", "application/json");
			Service.doInvoke("pub.flow", "setResponseHeader", input);
			// URL encoding keeps quotes and angle brackets out of the JSON string: "<a b>" becomes
			// %3Ca+b%3E, so a reader must URL-decode the value. An empty XML gives
			// {"processXml":""}.
			ValuesEmulator.put(input, "string", checkCallback(callbackFunc) + "({\"processXml\":\"" + URLEncoder.encode(xml, "UTF-8") + "\"})");
			ValuesEmulator.put(input, "contentType", "application/json");
			Service.doInvoke("pub.flow", "setResponse", input);
		}
		catch (Exception e)
		{
			Debug.logError(16, 119, e.toString());
			Debug.logDebugPlus(4, 16, 119, Debug.stackTraceToString(e));
			MonitorUtil.rethrow(e, PATH, "_get");
		}
	}
}
