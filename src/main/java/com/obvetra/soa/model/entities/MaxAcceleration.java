/*
 * Records a peak acceleration reading as Gson maps it: where it happened (a LatitudeLongitude
 * under "Location"), the axis as text, and the value. Each field stays null when the JSON omits
 * it.
 */
package com.obvetra.soa.model.entities;

import com.google.gson.annotations.SerializedName;

public class MaxAcceleration {
    @SerializedName("Location")
    private LatitudeLongitude mLocation;
    @SerializedName("Axis")
    private String mAxis;
    @SerializedName("Value")
    private Double mValue;

    public LatitudeLongitude getLocation() {
        return mLocation;
    }


    public final void setLocation(LatitudeLongitude location) {
        mLocation = location;
    }


    public String getAxis() {
        return mAxis;
    }


    public final void setAxis(String axis) {
        mAxis = axis;
    }


    public Double getValue() {
        return mValue;
    }


    public final void setValue(Double value) {
        mValue = value;
    }


}
