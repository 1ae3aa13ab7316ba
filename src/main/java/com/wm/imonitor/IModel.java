package com.wm.imonitor;

import com.wm.data.IData;
import com.wm.monitor.common.util.MonitorException;

/**
 *
 *  This interface is used for the Model object definitions that are used
 *  by iMonitor.
 *
 */
public interface IModel
{
   /**
   *
   *  This method gets the latest versions of all deployed models.
   *
   *  @return IData[] containing one entry per deployed model version.
   *
   */
   public IData[] getAllModels()
      throws MonitorException;


   /**
    *
    *  This method changes the pipeline variable in the request object to the stepInput variable
    *
    *  @param pipeline The initial pipeline containing the stepId/instanceId pair
    *
    *  @return IData representing the pipeline that was passed in
    *
    */
   public IData getStepPipeline (IData pipeline)
      throws MonitorException;
}
