package com.obvetra.soa.model.entities;

/**
 * A point of a region's outline (the Coordinates of a Region), also the point of a locations
 * request. The fields are read directly, and Gson uses their names as keys.
 */
public class GeoLocation extends RequestBase {
    public double Latitude;
    public double Longitude;

    public GeoLocation(double latitude, double longitude) {
        Latitude = latitude;
        Longitude = longitude;
    }

    public double getLatitude() {
        return Latitude;
    }

    public double getLongitude() {
        return Longitude;
    }
}
