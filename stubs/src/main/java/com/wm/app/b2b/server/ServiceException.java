// Stand-in for the service host's ServiceException: the error a service answers with.
package com.wm.app.b2b.server;

public class ServiceException extends Exception
{
  public ServiceException(String message)
  {
    super(message);
  }

  public ServiceException(Throwable cause)
  {
    super(cause.toString(), cause);
  }
}
