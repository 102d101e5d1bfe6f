/*
 * Posts a status notification that opens NotificationsActivity with a ResetNotificationTimer
 * extra, using the old Notification constructor below Honeycomb and Notification.Builder from
 * Honeycomb on. Both paths post under the same fixed id, so each new notification replaces the
 * previous one from this class instead of stacking.
 */
package com.obvetra.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obvetra.citizen.reporting.NotificationsActivity;
import com.obvetra.citizen.reporting.R;

public class NotifyUtil {

    /**
     * An instance field, but every NotifyUtil gets the same value, so replacement also works
     * across instances.
     */
    private int NOTIFICATION = 9999;

    public void Notify(Context mContext, String notificationTitle, String notificationMessage) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                int icon = R.mipmap.icon_app;
                CharSequence tickerText = "CityFix Status Update";
                long when = System.currentTimeMillis();
                Notification notification = new Notification(icon, tickerText, when);
                // AUTO_CANCEL clears the notification on tap, and ONLY_ALERT_ONCE keeps a repeat
                // post under the same id from alerting again.
                notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;

                Intent notificationIntent = new Intent(mContext, NotificationsActivity.class);
                notificationIntent.putExtra("ResetNotificationTimer", true);
                PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);

                notificationManager.notify(NOTIFICATION, notification);

            } else {
                NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                Intent notificationIntent = new Intent(mContext, NotificationsActivity.class);
                notificationIntent.putExtra("ResetNotificationTimer", true);
                // CLEAR_TOP with SINGLE_TOP reuses a NotificationsActivity already on top of the
                // task and delivers the intent to it instead of starting another copy.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The request code is the current time truncated to an int, so each call gets its
                // own PendingIntent, and FLAG_UPDATE_CURRENT makes a matching one take the new
                // extras.
                PendingIntent pendingIntent = PendingIntent.getActivity(mContext, (int)System.currentTimeMillis(),    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Notification notification;
                notification = new Notification.Builder(mContext)
                        .setContentTitle(notificationTitle)
                        .setContentText(notificationMessage)
                                .setSmallIcon(R.mipmap.icon_app)
                        .setContentIntent(pendingIntent).build
                        ();

                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                notificationManager.notify(NOTIFICATION, notification);
            }
        } catch (Exception ex) {
            // Any failure, such as a null context, is swallowed and no notification appears.
            ex.getMessage();
        }
    }

}
