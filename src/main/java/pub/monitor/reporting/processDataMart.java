/*
 * Wraps the process data mart stages as pipeline services: extract, transform and day-level
 * aggregation can run one at a time or together in one call. Each wrapper logs any exception with
 * its stack trace at debug level and rethrows it with the service name attached, so callers still
 * see the failure.
 */
package pub.monitor.reporting;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.monitor.app.ProcessDataMart;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.monitor.db.Constants;

public final class processDataMart
  implements Constants
{
  static final processDataMart _instance = new processDataMart();
  private static final String CLASS = "pub.monitor.reporting.processDataMart";

  static processDataMart _newInstance()
  {
    return new processDataMart();
  }

  static processDataMart _cast(Object o)
  {
    return (processDataMart)o;
  }

  public static final void extract(IData pipeline)
    throws ServiceException
  {
    try
    {
      ProcessDataMart.extract();
    }
    catch (Exception e)
    {
      Debug.logDebug(0, 120, "extract error: " + Debug.stackTraceToString(e));

      MonitorUtil.rethrow(e, "pub.monitor.reporting.processDataMart", "extract()");
    }
  }

  /**
   * Calls only ProcessDataMart.transform; extract is not invoked here, unlike in
   * populateProcessDataMart, which runs it first.
   */
  public static final void transformAndLoad(IData pipeline)
    throws ServiceException
  {
    try
    {
      ProcessDataMart.transform();
    }
    catch (Exception e)
    {
      Debug.logDebug(0, 120, "transformAndLoad error: " + Debug.stackTraceToString(e));

      MonitorUtil.rethrow(e, "pub.monitor.reporting.processDataMart", "transformAndLoad()");
    }
  }

  public static final void aggregateDay(IData pipeline)
    throws ServiceException
  {
    try
    {
      ProcessDataMart.aggregateByDay();
    }
    catch (Exception e)
    {
      Debug.logDebug(0, 120, "aggregateDay error: " + Debug.stackTraceToString(e));

      MonitorUtil.rethrow(e, "pub.monitor.reporting.processDataMart", "aggregateDay()");
    }
  }

  public static final void populateProcessDataMart(IData pipeline)
    throws ServiceException
  {
    // The stages run strictly in the order extract, transform, aggregate. An exception in one
    // stage skips the stages after it, and the work of earlier stages is not undone here.
    try
    {
      ProcessDataMart.extract();
      ProcessDataMart.transform();
      ProcessDataMart.aggregateByDay();
    }
    catch (Exception e)
    {
      Debug.logDebug(0, 120, "populateProcessDataMart error: " + Debug.stackTraceToString(e));

      MonitorUtil.rethrow(e, "pub.monitor.reporting.processDataMart", "populateProcessDataMart()");
    }
  }
}
