/*
 * Broadcast receiver that only keeps the received context in a field and takes no other action.
 */
package com.obvetra.citizen.reporting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {
	Context mContext;
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
	}
}
