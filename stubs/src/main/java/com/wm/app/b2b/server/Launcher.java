// Stand-in for the service host's part in running a service: invokes services by name with a pipeline built from
// the command line and prints what comes back.
//   java -cp "target/classes:target/lib/*" com.wm.app.b2b.server.Launcher SERVICE key=value ... [-- SERVICE ...]
// A key given twice, or written key[] (one item or more), makes a String[]; a key a/b puts b into the document a;
// key=@FILE gives the file's text, and contentStream=@FILE hands the file over as the request body. The invocations
// run one by one in one session.
package com.wm.app.b2b.server;

import com.wm.lang.ns.NSName;
import com.wm.net.HttpInputStream;
import com.wm.util.Table;
import com.wm.util.Values;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Launcher
{
  public static void main(String[] args) throws Exception
  {
    List<String> invocation = new ArrayList<String>();
    for (String arg : args)
    {
      if (arg.equals("--"))
      {
        run(invocation);
        invocation.clear();
      }
      else
        invocation.add(arg);
    }
    run(invocation);
  }

  private static void run(List<String> invocation) throws Exception
  {
    if (invocation.isEmpty())
      return;
    String name = invocation.get(0);
    Values pipeline = new Values();
    for (String arg : invocation.subList(1, invocation.size()))
    {
      int eq = arg.indexOf('=');
      String key = arg.substring(0, eq);
      String text = arg.substring(eq + 1);
      boolean list = key.endsWith("[]");
      if (list)
        key = key.substring(0, key.length() - 2);
      Object value = text;
      if (key.equals("contentStream") && text.startsWith("@"))
        value = new HttpInputStream(new FileInputStream(text.substring(1)));
      else if (text.startsWith("@"))
        value = new String(Files.readAllBytes(Paths.get(text.substring(1))), "UTF-8");
      Values doc = pipeline;
      String[] path = key.split("/");
      for (int i = 0; i < path.length - 1; i++)
      {
        if (!(doc.get(path[i]) instanceof Values))
          doc.put(path[i], new Values());
        doc = (Values) doc.get(path[i]);
      }
      key = path[path.length - 1];
      Object old = doc.get(key);
      if (old instanceof String)
        value = new String[] { (String) old, (String) value };
      else if (old instanceof String[])
      {
        String[] more = Arrays.copyOf((String[]) old, ((String[]) old).length + 1);
        more[more.length - 1] = (String) value;
        value = more;
      }
      else if (list)
        value = new String[] { (String) value };
      doc.put(key, value);
    }
    pub.flow.response = null;
    pub.flow.responseHeaders.clear();
    System.out.println("== " + name);
    try
    {
      Service.doInvoke(NSName.create(name), pipeline);
    }
    catch (Exception e)
    {
      System.out.flush();
      System.err.println("Error: service " + name + " failed: " + e);
      System.exit(1);
    }
    print(pipeline, "");
    if (pub.flow.response != null)
    {
      System.out.println("-- response " + pub.flow.responseHeaders);
      System.out.println(pub.flow.response);
    }
  }


  private static void print(Values doc, String indent)
  {
    for (Map.Entry<String, Object> entry : doc.entrySet())
      print(entry.getKey(), entry.getValue(), indent);
  }

  private static void print(String key, Object value, String indent)
  {
    if (value instanceof Values)
    {
      System.out.println(indent + key);
      print((Values) value, indent + "  ");
    }
    else if (value instanceof Table)
      print(key, ((Table) value).getValues(), indent);
    else if (value instanceof byte[])
      System.out.println(indent + key + " = byte[" + ((byte[]) value).length + "]");
    else if (value instanceof Object[])
    {
      Object[] items = (Object[]) value;
      System.out.println(indent + key + " [" + items.length + "]");
      for (int i = 0; i < items.length; i++)
        print("[" + i + "]", items[i], indent + "  ");
    }
    else
      System.out.println(indent + key + " = " + value);
  }
}
