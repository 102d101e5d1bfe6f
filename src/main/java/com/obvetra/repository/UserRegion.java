/*
 * Region subscription record mapped by Gson through the SerializedName keys; the constructor sets
 * only id and notification, so description and polygon stay null until they are set or
 * deserialized.
 */
package com.obvetra.repository;

import com.google.gson.annotations.SerializedName;

public class UserRegion {
    public UserRegion(int id, boolean notification) {
        this.id = id;
        this.Notification = notification;
    }
    @SerializedName("id")
    int id;

    public int getId() {
        return id;
    }

    public boolean hasNotification() {
        return Notification;
    }

    public String getDescription() {
        return Description;
    }

    /**
     * TextPolygon has no setter here; it gets its value from Gson deserialization.
     */
    public String getTextPolygon() {return TextPolygon;}

    public void setNotification(boolean notification) {
        Notification = notification;
    }

    public void setDescription(String description) {
        Description = description;
    }
    @SerializedName("Notification")
    boolean Notification;
    @SerializedName("Description")
    String Description;
    @SerializedName("TextPolygon")
    String TextPolygon;
}
