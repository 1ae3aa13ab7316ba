/*
 * Reads a time window and a notification-type string from the pipeline, counts notifications in
 * that window for each status named in the string, and writes the resulting category structure
 * back as "Business Processes". The three inputs are copied out before the pipeline is cleared, so
 * the output replaces every incoming key. Any failure is logged and rethrown through MonitorUtil.
 */
package rs.monitor.process;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.monitor.process.notification.NotificationIDataConverter;
import com.wm.monitor.process.notification.NotificationStatusEnum;
import com.wm.monitor.process.notification.dao.INotificationCategory;
import com.wm.monitor.process.notification.daoimpl.NotificationCountDao;
import com.wm.monitor.util.PipelineUtil;

import java.sql.Timestamp;
import java.util.ArrayList;

public class notificationcount

{
	// ---( server methods )---




	public static final void _get (IData pipeline)
        throws ServiceException
	{
		// [i] field:0:required fromTime
		// [i] field:0:required endTime
		// [i] field:0:required notificationType
		// [o] object:0:required Business Processes
        
        IDataCursor pipelineCursor = pipeline.getCursor();
		try
		{
			NotificationCountDao countDao=new NotificationCountDao();
			
			
			String fromTime=ValuesEmulator.getString(pipeline, "fromTime");
			String endTime=ValuesEmulator.getString(pipeline, "endTime");
			String statusValues=ValuesEmulator.getString(pipeline, "notificationType");
		
			
			// Clearing must come after the three inputs are copied into locals; moving it earlier
			// would leave all of them null.
			PipelineUtil.clearPipeline(pipeline);
			
			ArrayList<NotificationStatusEnum> notificationEnumList=new ArrayList<>();
			
			// Matching is by substring: each status whose name appears anywhere in
			// notificationType is selected, so one string can list several statuses. A name
			// contained inside a longer name would also match. A null notificationType makes
			// contains throw, which the catch below logs and rethrows.
			for(NotificationStatusEnum e:NotificationStatusEnum.values()){
				if(statusValues.contains(e.getStatusName())){
					notificationEnumList.add(e);
				}
			}
			
			// Both times must be epoch milliseconds as decimal text. An empty or non-numeric value
			// throws NumberFormatException, which is handled by the catch below.
			Timestamp fromDate=new Timestamp(Long.parseLong(fromTime));
			Timestamp endDate=new Timestamp(Long.parseLong(endTime));
			
			
			Debug.logDebugPlus(2, 0, 119, "From Time " + fromTime);
			Debug.logDebugPlus(2, 0, 119, "From Date " + fromDate);
			Debug.logDebugPlus(2, 0, 119, "End Time " + endTime);
			Debug.logDebugPlus(2, 0, 119, "End Date " + endDate);
			Debug.logDebugPlus(2, 0, 119, "Notification Type " + statusValues);
			
			
			INotificationCategory category=countDao.getNotificationCount(fromDate, endDate, notificationEnumList);
			
			
			IData categoryData=NotificationIDataConverter.getInstance().mapNotificationSubCategoryToIData(category);
			
			
			Debug.logDebugPlus(2, 0, 119, "Category Data "+ categoryData);
			
			
			IDataUtil.put( pipelineCursor, "Business Processes", categoryData );
			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			Debug.logError(31, 119, e.toString());
			Debug.logDebugPlus(4, 31, 119 , Debug.stackTraceToString(e));
			// MonitorUtil.rethrow is given a class label and method name so the failure is
			// reported as coming from this service.
			MonitorUtil.rethrow(e,
					"rs.monior.process.notification", "_get");
		}
		finally
        {
            // CLEANUP
            if (pipelineCursor != null)
            {
                // The cursor is destroyed on success and on failure.
                pipelineCursor.destroy();
            }
        }
			
			
			
			
	}
}
