/*
 * Handles push hub callbacks. On registration it subscribes the device to tags in a background
 * task. On each incoming message it resolves a notification type from the message's action and
 * posts a system notification. onReceive stores the context in ctx before it calls
 * sendNotification, which reads it, so sendNotification must only run after that assignment. Every
 * notification from this class uses the same id, so a new one replaces the one already showing
 * instead of stacking.
 */
package com.obvetra.pubsub;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.obvetra.DependencyFactory;
import com.obvetra.TaskHelper;
import com.obvetra.citizen.reporting.R;
import com.obvetra.common.FileUtil;
import com.obvetra.sqlite.table.tblAppUser;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.notifications.NotificationsHandler;

public class PushNotificationHandler extends NotificationsHandler {
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    /**
     * Assigned by onReceive and read by sendNotification; it holds the context of the most recent
     * message.
     */
    Context ctx;

    @Override
    public void onRegistered(final Context context, final String gcmRegistrationId) {
        super.onRegistered(context, gcmRegistrationId);

        // Registering with the hub is network work, so it runs off the calling thread. A failure
        // is only logged and is not retried here.
        TaskHelper.execute(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String GUID = tblAppUser.getAppUser().getGuid();
                    // Every device gets the "all" and "android" tags. A non-empty user GUID adds a
                    // third tag, so GUID "ab12" gives {"all", "android", "ab12"}, and messages can
                    // then target that one user.
                    String[] tags = new String[]{"all", "android"};

                    if (GUID != null && !GUID.equals("")) {
                        tags = new String[]{"all", "android", GUID};
                    }

                    final MobileServiceClient mClient = DependencyFactory.getInstance(context).getMobileServiceClient();
                    mClient.getPush().register(gcmRegistrationId, tags);
                } catch (Exception e) {
                    Log.e("PushNotificationHandler", "Registering with the push hub failed", e);
                }
                return null;
            }
        });

    }

    @Override
    public void onReceive(Context context, Bundle bundle) {
        ctx = context;

        String message = bundle.getString("alert");
        String action = bundle.getString("action");

        // When the repository returns null, the broadcast type is used instead, so every message
        // still has a type to build its notification from.
        PushNotification pushNotification = DependencyFactory.getInstance(context).getNotificationRepository().getNotificationType(action);
        if (pushNotification == null) {
            pushNotification = new BroadcastPushNotification();
        }

        // Nothing is shown while the "Guid" preference is empty or unset.
        String guid = FileUtil.getSharePreference(context, "Guid");
        if (guid != null && !guid.equals("")) {
            sendNotification(pushNotification, message);
        }
    }

    private void sendNotification(PushNotification pushNotification, String message) {
        mNotificationManager = (NotificationManager)
                ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // The tap target comes from the type: activityToOpen is the screen to show, and
        // parentToAdd, when not null, builds the back stack beneath it.
        PendingIntent pendingIntent = buildPendingIntent(ctx, pushNotification.activityToOpen(), pushNotification.parentToAdd());

        // BigTextStyle shows the full message when the notification is expanded, setContentText
        // gives the collapsed text, and auto-cancel dismisses the notification once it is tapped.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx)
                        .setSmallIcon(R.drawable.noti_icon)
                        .setContentTitle(ctx.getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentText(message)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setAutoCancel(true);

        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    private PendingIntent buildPendingIntent(Context ctx, Class activityClass, Class parent) {
        Intent topIntent = new Intent(ctx, activityClass);
        // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TOP reuses an
        // existing instance of the target by closing the activities above it.
        topIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
        // Add the intent, which inflates the back stack
        if (parent != null) {
            stackBuilder.addParentStack(parent);
        }

        stackBuilder.addNextIntent(topIntent);
        // With request code 0 and FLAG_UPDATE_CURRENT, a matching earlier PendingIntent is updated
        // rather than duplicated.
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
