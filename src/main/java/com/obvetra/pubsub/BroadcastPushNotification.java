/*
 * Describes the broadcast push notification type: its action is "broadcast", a tap opens
 * LoginWithActivity, and no parent activity is put on the back stack.
 */
package com.obvetra.pubsub;

import com.obvetra.citizen.reporting.LoginWithActivity;

/**
 * In memory model for a Broadcast PushNotification
 */
public class BroadcastPushNotification implements PushNotification {
    @Override
    public String action() {
        return "broadcast";
    }

    @Override
    public Class activityToOpen() {
        return LoginWithActivity.class;
    }

    @Override
    public Class parentToAdd() {
        return null;
    }
}
