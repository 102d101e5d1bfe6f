/*
 * Holds a named point whose JSON keys are Name, Lat and Lng, and turns such points into Google
 * Maps LatLng values. The list form calls the single-point form on each element, keeping order and
 * length.
 */
package com.obvetra.soa.model.entities;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CustomLatLong {
    @SerializedName("Name")
    private String mPoint;
    @SerializedName("Lat")
    private Double mLatitude;
    @SerializedName("Lng")
    private Double mLongitude;

    public String getPoint() {
        return mPoint;
    }
    public final void setPoint(String point) {
        mPoint = point;
    }

    public Double getLatitude() {
        return mLatitude;
    }
    public final void setLatitude(Double latitude) {
        mLatitude = latitude;
    }

    public Double getLongitude() {
        return mLongitude;
    }
    public final void setLongitude(Double longitude) { mLongitude = longitude; }

    public CustomLatLong() { }
    public CustomLatLong(String point, Double latitude, Double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
        mPoint = point;
    }

    public List<LatLng> toLatLng(List<CustomLatLong> list) {
        List<LatLng> output = new ArrayList<>();
        for (int i = 0; i < list.size(); i += 1) {
            output.add(toLatLng(list.get(i)));
        }
        return output;
    }

    /**
     * The boxed latitude and longitude are unboxed for the LatLng constructor, so a point missing
     * either one throws NullPointerException. LatLng also clamps latitude to -90..90 and wraps
     * longitude into the -180..180 range.
     */
    public LatLng toLatLng(CustomLatLong point) {
        LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
        return latLng;
    }
}
