/*
 * Robolectric shadow that answers every isGooglePlayServicesAvailable call with
 * ConnectionResult.SUCCESS, so code checking for Play services proceeds as if they were installed.
 */
package com.obvetra;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's part: Play services are present. */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {
    @Implementation
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
