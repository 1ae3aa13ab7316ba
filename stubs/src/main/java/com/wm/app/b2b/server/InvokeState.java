// Stand-in for the service host's InvokeState: the state of the current invocation.
package com.wm.app.b2b.server;

public class InvokeState
{
  public static Session getCurrentSession()
  {
    return Service.getSession();
  }
}
