package com.obvetra.pubsub;

import android.os.Bundle;

/**
 * POJO to contain all information required by the MainTabView in order to navigate to the requested View.
 */
public class NavigationEvent {
    private final NavigationAction navigationAction;
    private final Bundle bundle;

    /**
     * The bundle is always null with this constructor, so receivers must null-check getBundle
     * before reading any extras.
     */
    public NavigationEvent(NavigationAction navigationAction) {
        this.navigationAction = navigationAction;
        this.bundle = null;
    }

    public NavigationEvent(NavigationAction navigationAction, Bundle bundle) {
        this.navigationAction = navigationAction;
        this.bundle = bundle;
    }

    public NavigationAction getNavigationAction() {
        return navigationAction;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
