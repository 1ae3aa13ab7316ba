package com.wm.monitor.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;

public class PipelineUtil
{
	/**
	 * Removes every value from the pipeline.
	 */
	public static void clearPipeline(IData pipeline)
	{
		IDataCursor idc = pipeline.getCursor();
		while (idc.first())
			idc.delete();
		idc.destroy();
	}
}
