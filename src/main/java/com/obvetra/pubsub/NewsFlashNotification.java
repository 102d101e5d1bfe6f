/*
 * Describes the news flash push notification type: its action string is "newsflash", a tap opens
 * NewsFlashHistoryActivity, and no parent activity is placed beneath it.
 */
package com.obvetra.pubsub;

import com.obvetra.issue.NewsFlashHistoryActivity;

/**
 * In memory model for a NewsFlash PushNotification
 */
public class NewsFlashNotification implements PushNotification {
    @Override
    public String action() {
        return "newsflash";
    }

    @Override
    public Class activityToOpen() {
        return NewsFlashHistoryActivity.class;
    }

    @Override
    public Class parentToAdd() {
        return null;
    }
}
