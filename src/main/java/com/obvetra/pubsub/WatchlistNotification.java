/*
 * Describes the watchlist push notification type: its action is "watchlist", a tap opens
 * MainTabActivity, and no parent activity is added.
 */
package com.obvetra.pubsub;

import com.obvetra.citizen.reporting.MainTabActivity;

public class WatchlistNotification implements PushNotification {
    @Override
    public String action() {
        return "watchlist";
    }

    @Override
    public Class activityToOpen() {
        return MainTabActivity.class;
    }

    @Override
    public Class parentToAdd() {
        return null;
    }
}
