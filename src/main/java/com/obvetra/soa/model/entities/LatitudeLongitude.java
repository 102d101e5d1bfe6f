/*
 * Holds a geographic point, with Gson mapping Latitude and Longitude. The boxed Doubles stay null
 * when the JSON lacks them. MaxAcceleration nests one as its Location.
 */
package com.obvetra.soa.model.entities;

import com.google.gson.annotations.SerializedName;

public class LatitudeLongitude {
    @SerializedName("Latitude")
    private Double mLatitude;
    @SerializedName("Longitude")
    private Double mLongitude;
    /**
     * Unlike the coordinates, it carries no SerializedName key, and it defaults to 0 when never
     * set.
     */
    private float mSpeed;

    public Double getLatitude() {
        return mLatitude;
    }


    public final void setLatitude(Double latitude) {
        mLatitude = latitude;
    }


    public Double getLongitude() {
        return mLongitude;
    }


    public final void setLongitude(Double longitude) {
        mLongitude = longitude;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public final void setSpeed(float speed) {
        mSpeed = speed;
    }


    public LatitudeLongitude() {

    }


    public LatitudeLongitude(Double latitude, Double longitude, float speed) {
        this.mLatitude = latitude;
        this.mLongitude = longitude;
        this.mSpeed = speed;
    }


    /**
     * Leaves the speed at its default of 0.
     */
    public LatitudeLongitude(Double latitude, Double longitude) {
        this.mLatitude = latitude;
        this.mLongitude = longitude;
    }


}
