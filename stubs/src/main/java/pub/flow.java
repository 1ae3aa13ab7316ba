// Stand-in for the service host's built-in services pub.flow:setResponseHeader and pub.flow:setResponse:
// they keep the response's header and body, which the launcher prints after the service.
package pub;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.util.LinkedHashMap;
import java.util.Map;

public class flow
{
  public static final Map<String, String> responseHeaders = new LinkedHashMap<String, String>();
  public static String response;

  public static final void setResponseHeader(IData pipeline)
  {
    responseHeaders.put(ValuesEmulator.getString(pipeline, "fieldName"), ValuesEmulator.getString(pipeline, "fieldValue"));
  }

  public static final void setResponse(IData pipeline)
  {
    response = ValuesEmulator.getString(pipeline, "string");
  }
}
