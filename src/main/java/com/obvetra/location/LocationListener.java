/*
 * Registers this object with the location service for each enabled provider, GPS and network, on
 * the main looper, and forwards every fix to a single subscriber. startLocationListening replaces
 * any earlier registration and subscriber. stopLocationListening removes the updates and drops the
 * subscriber, so callbacks that arrive late are ignored.
 */
package com.obvetra.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The app's one source of position updates: it listens to the enabled location providers and
 * hands each fix, starting with the last known one, to the subscriber given.
 */
public class LocationListener implements android.location.LocationListener {
    private static final long MIN_TIME_MS = 5000;
    private static final float MIN_DISTANCE_M = 10;

    private final LocationManager locationManager;
    private LocationSubscriber subscriber;

    public LocationListener(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void startLocationListening(LocationSubscriber subscriber) {
        // Clears any earlier registration first, so starting twice neither doubles the providers
        // nor keeps the old subscriber.
        stopLocationListening();
        this.subscriber = subscriber;
        Location last = null;
        try {
            // GPS is tried first, so its cached fix wins; the network's is used only when GPS has
            // none.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    // Updates come at most every 5 seconds and only after a move of 10 metres,
                    // delivered on the main thread.
                    locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
                    if (last == null) {
                        last = locationManager.getLastKnownLocation(provider);
                    }
                }
            }
        } catch (SecurityException e) {
            // Without permission the loop stops here; registrations made before it stay, and any
            // fix found so far is still delivered.
            e.printStackTrace();
        }
        if (last != null) {
            // The subscriber gets the cached fix at once, before any fresh update.
            subscriber.positionChanged(last);
        }
    }

    public void stopLocationListening() {
        locationManager.removeUpdates(this);
        subscriber = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Drops fixes that arrive after stopLocationListening.
        if (subscriber != null) {
            subscriber.positionChanged(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
