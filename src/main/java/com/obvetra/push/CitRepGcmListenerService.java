/*
 * Receives messages from the messaging service and picks a notification type for each one from its
 * action, falling back to broadcast when the repository finds none. News flash messages are also
 * appended, with the current time, to a JSON list kept in the shared preference "newsFlashList",
 * which grows by one entry per message. The system notification is posted only when the "Guid"
 * preference is non-empty. Because the news flash is stored before that check, it is saved even
 * when nothing is shown. Notifications share one id, so each one replaces the last.
 */
package com.obvetra.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetra.DependencyFactory;
import com.obvetra.citizen.reporting.R;
import com.obvetra.common.FileUtil;
import com.obvetra.pubsub.BroadcastPushNotification;
import com.obvetra.pubsub.NewsFlashNotification;
import com.obvetra.pubsub.PushNotification;
import com.obvetra.soa.model.entities.NewsFlashV2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CitRepGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";
    private NotificationManager mNotificationManager;
    public static final int NOTIFICATION_ID = 1;

    @Override
    public void onMessageReceived(String from, Bundle bundle) {

        String message = bundle.getString("alert");
        String action = bundle.getString("action");

        PushNotification pushNotification = DependencyFactory.getInstance(this).getNotificationRepository().getNotificationType(action);

        if (pushNotification == null) {
            pushNotification = new BroadcastPushNotification();
        }

        if(pushNotification instanceof NewsFlashNotification) {
            //Store the News Flash Message

            NewsFlashV2 newsFlashV2 = new NewsFlashV2();
            newsFlashV2.setDescription(message);
            // The created time is the device's receive time in milliseconds since the epoch, not a
            // time carried in the message.
            newsFlashV2.setCreated(new Date().getTime());

            String newsFlashListString = FileUtil.getSharePreference(this, "newsFlashList");
            // The anonymous TypeToken subclass keeps the generic List<NewsFlashV2> type, so Gson
            // deserializes each element as NewsFlashV2 and not as a map.
            Type listType = new TypeToken<List<NewsFlashV2>>() {
            }.getType();

            List<NewsFlashV2> newsFlashV2List = new Gson().fromJson(newsFlashListString, listType);

            // Gson returns null for null or empty JSON input, so the first news flash starts a
            // fresh list.
            if (newsFlashV2List == null) {
                newsFlashV2List = new ArrayList<>();
            }

            newsFlashV2List.add(newsFlashV2);

            // The whole list is serialized and written back each time, so entries build up in
            // arrival order. After three news flashes it holds three items, oldest first.
            FileUtil.setSharePreference(this, "newsFlashList", new Gson().toJson(newsFlashV2List));
        }

        if (!FileUtil.getSharePreference(this, "Guid").equals("")) {
            sendNotification(pushNotification, message);
        }
    }

    private void sendNotification(PushNotification pushNotification, String message) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        // The tap target is the type's activityToOpen, with parentToAdd, when not null, placed
        // beneath it on the back stack.
        PendingIntent pendingIntent = buildPendingIntent(this, pushNotification.activityToOpen(), pushNotification.parentToAdd());

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.noti_icon)
                        .setContentTitle(getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentText(message)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setAutoCancel(true);

        // Reusing NOTIFICATION_ID replaces any earlier notification from this service.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    private PendingIntent buildPendingIntent(Context ctx, Class activityClass, Class parent) {
        Intent topIntent = new Intent(ctx, activityClass);
        // NEW_TASK allows the start from a service context, and CLEAR_TOP closes the activities
        // above an existing instance of the target.
        topIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
        // Add the intent, which inflates the back stack
        if (parent != null) {
            stackBuilder.addParentStack(parent);
        }

        stackBuilder.addNextIntent(topIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT updates a matching earlier PendingIntent in
        // place.
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
