/*
 * On any broadcast it makes the ExceptionHandelUtil handler the process-wide default and starts
 * BumpService. Any exception thrown while starting the service is caught and ignored, so it does
 * not propagate out of onReceive.
 */
package com.obvetra.citizen.reporting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvetra.common.ExceptionHandelUtil;

public class BumpReceiver extends BroadcastReceiver
{
    Context mContext = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandelUtil().handler);
        mContext = context;
	    try
	    {
            Intent myIntent = new Intent(context, BumpService.class);
            context.startService(myIntent);
        }
	    catch(Exception ex)
	    {
		    ex.getMessage();
	    }



    }


}
