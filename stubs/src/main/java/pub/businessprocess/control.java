// Stand-in for the process engine's service pub.businessprocess.control:getStepInput: answers StepInput, the
// pipeline that the step (InstanceId, StepId) was logged with, read from the audit database's logged step
// pipelines (its newest iteration), and nothing when the step logged none.
package pub.businessprocess;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.db.BasicList;
import com.wm.monitor.db.DbUtil;
import com.wm.monitor.util.XMLCoder;

public class control
{
  public static final void getStepInput(IData pipeline) throws Exception
  {
    BasicList bl = DbUtil.query("SELECT PIPELINE FROM PRA_STEP_PIPELINE WHERE INSTANCEID = ? AND STEPID = ? "
        + "ORDER BY INSTANCEITERATION DESC, STEPITERATION DESC, AUDITTIMESTAMP DESC",
        null, ValuesEmulator.getString(pipeline, "InstanceId"), ValuesEmulator.getString(pipeline, "StepId"));
    if (bl.next())
      ValuesEmulator.put(pipeline, "StepInput", XMLCoder.decode((String) bl.getRow()[0]));
  }
}
