package com.wm.monitor.common.util;

import com.wm.app.b2b.server.ServiceException;

/**
 * The error that the monitor's services and application classes raise.
 */
public class MonitorException extends ServiceException
{
  public MonitorException(String message)
  {
    super(message);
  }

  public MonitorException(Throwable cause)
  {
    super(cause);
  }

  public MonitorException(Throwable cause, String message)
  {
    super(message);
    initCause(cause);
  }
}
