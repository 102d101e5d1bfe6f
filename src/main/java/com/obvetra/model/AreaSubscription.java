/*
 * Plain holder that Gson maps to and from the service's JSON. Each field's key is fixed by its
 * SerializedName, so a field can be renamed but changing an annotation changes the wire format.
 */
package com.obvetra.model;

import com.google.gson.annotations.SerializedName;

/**
 * A watched area: a named point the user follows, with or without notifications. An id of 0 is a
 * new subscription.
 */
public class AreaSubscription {
    /**
     * The key is lower-case "id", while the other keys start with a capital.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("Description")
    private String description;
    @SerializedName("Latitude")
    private double latitude;
    @SerializedName("Longitude")
    private double longitude;
    /**
     * Defaults to false, so a subscription built without setNotifyMe is followed without
     * notifications.
     */
    @SerializedName("NotifyMe")
    private boolean notifyMe;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isNotifyMe() {
        return notifyMe;
    }

    public void setNotifyMe(boolean notifyMe) {
        this.notifyMe = notifyMe;
    }
}
