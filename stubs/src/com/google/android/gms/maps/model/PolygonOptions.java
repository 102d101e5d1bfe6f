package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Google Maps PolygonOptions: the outline and colours of a polygon. */
public final class PolygonOptions {
    private final List<LatLng> points = new ArrayList<>();
    /**
     * Unset stroke colour and width stay 0 here, while Google Maps defaults them to black and 10
     * pixels.
     */
    private int strokeColor;
    private int fillColor;
    private float strokeWidth;

    public PolygonOptions addAll(Iterable<LatLng> more) {
        for (LatLng point : more) {
            points.add(point);
        }
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
