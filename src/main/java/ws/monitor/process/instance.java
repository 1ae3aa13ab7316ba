package ws.monitor.process;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.monitor.db.BasicList;
import com.wm.monitor.db.DbUtil;

/**
 * The instance service provides operations for:
 * Retrieving the pipeline that a step of a process instance logged.
 */
public final class instance {
        // ---( internal utility methods )---

        final static instance _instance = new instance();

        static instance _newInstance() { return new instance(); }

        static instance _cast(Object o) { return (instance)o; }

        // ---( server methods )---

        /** The getStepPipeline service returns in pipeXML the pipeline that the step
         * (stepId) logged in the instance iteration, as it was stored; the latest step
         * iteration's when it logged more than one. Nothing is returned when none was logged.
         */
        public static final void getStepPipeline (IData pipeline)
        throws ServiceException {
          try {
            // get input values
            String instanceId       = MonitorUtil.getRequiredParam(pipeline, "instanceId");
            int instanceIteration   = ValuesEmulator.getInt(pipeline, "instanceIteration");
            String stepId           = MonitorUtil.getRequiredParam(pipeline, "stepId");

            BasicList bl = DbUtil.query("SELECT PIPELINE FROM PRA_STEP_PIPELINE WHERE INSTANCEID = ? AND INSTANCEITERATION = ?"
                + " AND STEPID = ? ORDER BY STEPITERATION DESC, AUDITTIMESTAMP DESC", null, instanceId, instanceIteration, stepId);
            if (bl.next()) {
              ValuesEmulator.put(pipeline, "pipeXML", bl.getRow()[0]);
            }
          }
          catch(Exception e) {
            Debug.logError(5,119,e.toString());
            MonitorUtil.rethrow(e,"ws.monitor.process.instance","getStepPipeline");
          }
        }
}
