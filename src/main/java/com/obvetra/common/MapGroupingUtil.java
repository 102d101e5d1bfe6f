/*
 * Thins out map points so that, at a given zoom, no two kept points lie closer than 40 units in a
 * projected pixel space, keeping the earlier point of each close pair. lonToX and latToY project
 * coordinates, pixelDistance measures between two points and scales the result for the zoom, and
 * the three cluster methods run the same greedy pass over CustomLatLong, LatLng and Marker lists.
 * All three share the static ZoomLEVEL, so a call at the zoom last used by any of them returns its
 * list untouched.
 */
package com.obvetra.common;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.obvetra.soa.model.entities.CustomLatLong;

import java.util.List;

public class MapGroupingUtil {

    /**
     * Last zoom a cluster method actually ran at, shared by all three; 0 means none yet.
     */
    protected static int ZoomLEVEL = 0;

    protected static int OFFSET = 268435456;
    protected static double RADIUS = 85445659.4471;
    protected static double pi = Math.PI;

    /**
     * Linear in longitude: lon 0 maps to exactly OFFSET, and x grows eastward; Math.round snaps to
     * whole units.
     */
    protected static double lonToX(double lon) {
        return Math.round(OFFSET + RADIUS * lon * pi / 180);
    }

    /**
     * Mercator-style: lat 0 gives log(1) = 0 and so OFFSET; y shrinks northward and grows
     * southward, and it diverges toward the poles.
     */
    protected static double latToY(double lat) {
        return Math.round(OFFSET - RADIUS * Math.log((1 + Math.sin(pi * lat / 180)) / (1 - Math.sin(pi * lat / 180)))	/ 2);
    }

    /**
     * Euclidean distance in projected units, cast to int and then shifted right by 21 - zoom, i.e.
     * divided by 2 to that power: a raw distance of 160 stays 160 at zoom 21, becomes 40 at zoom
     * 19 and 20 at zoom 18.
     */
    protected static int pixelDistance(double lat1, double lon1, double lat2, double lon2, int zoom) {
        double x1 = lonToX(lon1);
        double y1 = latToY(lat1);

        double x2 = lonToX(lon2);
        double y2 = latToY(lat2);

        return (int) Math.sqrt(Math.pow((x1 - x2), 2) + Math.pow((y1 - y2), 2)) >> (21 - zoom);

    }

    /**
     * Removes grouped markers from the caller's list itself and returns that list, one marker for
     * each group, as the call at an unchanged zoom does. Zoom 0 is never remembered as a last zoom,
     * so it always reclusters.
     */
    public static List<CustomLatLong> clusterCustomLatLong(List<CustomLatLong> markers, int zoom) {
        // The & evaluates both sides but gives the same result as && here.
        if ((ZoomLEVEL != 0) & (zoom == ZoomLEVEL)) {
            return markers;
        } else {
            ZoomLEVEL = zoom;
        }
        for (int x = 0; x < markers.size(); x++) {
            for (int x1 = x + 1; x1 < markers.size(); x1++) {
                int d = pixelDistance(markers.get(x).getLatitude(), markers.get(x).getLongitude(), markers.get(x1).getLatitude(), markers.get(x1).getLongitude(), zoom);
                // Removing x1 keeps the earlier marker x; points exactly 40 or more apart both
                // stay.
                if (d < 40) {
                    markers.remove(x1);
                    // restart the scan right after the current marker
                    x1 = x;
                }
            }
        }
        return markers;

    }

    public static List<LatLng> clusterLatLng(List<LatLng> markers, int zoom) {
        if ((ZoomLEVEL != 0) & (zoom == ZoomLEVEL)) {
            return markers;
        } else {
            ZoomLEVEL = zoom;
        }
        for (int x = 0; x < markers.size(); x++) {
            for (int x1 = x + 1; x1 < markers.size(); x1++) {
                int d = pixelDistance(markers.get(x).latitude, markers.get(x).longitude, markers.get(x1).latitude, markers.get(x1).longitude, zoom);
                if (d < 40) {
                    markers.remove(x1);
                    // restart the scan right after the current marker
                    x1 = x;
                }
            }
        }
        return markers;

    }


    public static List<Marker> clusterMarkers(List<Marker> markers, int zoom) {
        if ((ZoomLEVEL != 0) & (zoom == ZoomLEVEL)) {
            return markers;
        } else {
            ZoomLEVEL = zoom;
        }
        for (int x = 0; x < markers.size(); x++) {
            for (int x1 = x + 1; x1 < markers.size(); x1++) {
                int d = pixelDistance(markers.get(x).getPosition().latitude, markers.get(x).getPosition().longitude, markers.get(x1).getPosition().latitude, markers.get(x1).getPosition().longitude, zoom);
                if (d < 40) {
                    markers.remove(x1);
                    // restart the scan right after the current marker
                    x1 = x;
                }
            }
        }
        return markers;

    }
}
