package com.google.android.gms.maps.model;

/** Stand-in for the Google Maps Marker: a pin kept by the stand-in GoogleMap. */
public final class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /**
     * This only stores the icon, whereas a Google Maps marker redraws its pin with it.
     */
    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }
}
