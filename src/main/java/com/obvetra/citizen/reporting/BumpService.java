/*
 * Started service that cannot be bound. Each start command installs the crash handler as the
 * default. When DeviceUtil reports an empty username it creates MyJraBumpNotifications with this
 * service and returns START_STICKY; otherwise it returns START_STICKY_COMPATIBILITY. onDestroy
 * clears the bump-notification running flag in Transporter.
 */
package com.obvetra.citizen.reporting;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.obvetra.common.DeviceUtil;
import com.obvetra.common.ExceptionHandelUtil;
import com.obvetra.common.Transporter;

public class BumpService extends Service
{
    Context mContext;



    @Override
    public IBinder onBind(Intent intent)
	 {
        return null;
    }

	 @Override
	 public void onDestroy()	{
		 super.onDestroy();
		 Transporter.setIsBumpNotificationServiceRunning(false);
	 }

	 @Override
	 public int onStartCommand(Intent intent, int flags, int startId) {
		 mContext = this;
		 Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandelUtil().handler);

		 if(DeviceUtil.getUsername().equals("")) {
			 new MyJraBumpNotifications(this.mContext);
			 return Service.START_STICKY;
		 }
		 return Service.START_STICKY_COMPATIBILITY;
	 }
}
