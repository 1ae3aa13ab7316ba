// Stand-in for the service host's Service: invokes a service by name (the folder is the class, the service its
// static method taking IData) with a pipeline that the callee changes in place, and gives the caller's user,
// session and locale. The user is named by the system property monitor.user, Administrator when none is given.
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

public class Service
{
  private static final Session session = new Session();

  public static IData doInvoke(String folder, String service, IData pipeline) throws Exception
  {
    try
    {
      Class.forName(folder).getMethod(service, IData.class).invoke(null, pipeline);
    }
    catch (InvocationTargetException e)
    {
      throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
    }
    return pipeline;
  }

  public static IData doInvoke(NSName name, IData pipeline) throws Exception
  {
    String[] parts = name.toString().split(":", 2);
    return doInvoke(parts[0], parts[1], pipeline);
  }

  public static User getUser()
  {
    return new User(System.getProperty("monitor.user", "Administrator"));
  }

  public static Session getSession()
  {
    return session;
  }

  public static Locale getLocale()
  {
    return session.getLocale();
  }
}
