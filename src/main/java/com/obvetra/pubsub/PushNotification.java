package com.obvetra.pubsub;

/**
 * Interface for the Push Notification action.
 *
 */
public interface PushNotification {


    /**
     * This action will be used to match against the action of an incoming notification
     * @return String representing the action name
     */
    String action();




    /**
     * This is the first activity that needs to be created
     * @return Class
     */
    Class activityToOpen();

    /**
     * This is an optional parent that will be added to the back stack
     * @return And applicable parent for the activity to open. This can be null
     */
    Class parentToAdd();
}
