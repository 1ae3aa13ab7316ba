// Stand-in for the service host's built-in service pub.publish:publish: publishes the document as the document
// type documentTypeName. Here it keeps each publication (the pipeline holding both) in published, in the order
// they came, and prints a line naming the type and the document.
package pub;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.util.ArrayList;
import java.util.List;

public class publish
{
  public static final List<IData> published = new ArrayList<IData>();

  public static final void publish(IData pipeline)
  {
    published.add(pipeline);
    System.out.println("Published " + ValuesEmulator.getString(pipeline, "documentTypeName") + ": "
        + ValuesEmulator.get(pipeline, "document"));
  }
}
