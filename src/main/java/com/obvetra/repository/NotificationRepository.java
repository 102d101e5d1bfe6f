/*
 * Maps a push action string to one of three handlers, checked in array order; the first whose
 * action() equals the string wins, and null is returned when none match, including for a null
 * action.
 */
package com.obvetra.repository;

import com.obvetra.pubsub.BroadcastPushNotification;
import com.obvetra.pubsub.NewsFlashNotification;
import com.obvetra.pubsub.PushNotification;
import com.obvetra.pubsub.WatchlistNotification;

public class NotificationRepository {
    private PushNotification[] notifications = {new BroadcastPushNotification(), new WatchlistNotification(),
            new NewsFlashNotification()};

    public PushNotification getNotificationType(String action) {
        for (PushNotification notification : notifications) {
            if (notification.action().equals(action)) {
                return notification;
            }
        }

        return null;
    }
}
