package com.obvetra.pubsub;

import com.obvetra.about.AboutActivity;
import com.obvetra.citizen.reporting.MainTabActivity;
import com.obvetra.issue.IssueHistoryActivity;
import com.obvetra.issue.NewsFlashHistoryActivity;
import com.obvetra.watchlist.ManageWatchlistActivity;

/**
 * Enum representing all the located views within this application.  This enum is passed within an EventBus
 * to inform the MainTabActivity to navigate to the specified activity type.
 */
public enum NavigationAction {
    HOME(MainTabActivity.class),
    /**
     * FEEDBACK and SIGNOUT carry no activity, so getActivityClass returns null for them; whoever
     * handles them must act without starting an activity.
     */
    FEEDBACK(null),
    SIGNOUT(null),
    ABOUT(AboutActivity.class),
    MYLOGGEDISSUES(IssueHistoryActivity.class),
    NEWSFLASHHISTORY(NewsFlashHistoryActivity.class),
    WATCHLIST(ManageWatchlistActivity.class);

    private Class activityClazz;

    NavigationAction(Class activityClazz) {
        this.activityClazz = activityClazz;
    }

    public Class getActivityClass() {
        return activityClazz;
    }
}
