/*
 * Unbound started service that creates a MyJraNotifications with its own context on each start
 * command and returns START_STICKY so the system restarts it; on destruction it clears
 * Transporter's notification-service-running flag.
 */
package com.obvetra.citizen.reporting;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.obvetra.common.Transporter;

public class NotificationService extends Service {
	Context mContext;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        Transporter.setIsNotificationServiceRunning(false);
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mContext = this;
		new MyJraNotifications(mContext);
		return START_STICKY;
	}
}
