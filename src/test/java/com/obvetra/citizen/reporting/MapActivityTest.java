package com.obvetra.citizen.reporting;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.obvetra.AppTest;
import com.obvetra.common.Transporter;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapActivityTest extends AppTest {

    @Test
    public void theMapShowsTheIssuesAroundTheUser() throws Exception {
        int id = logOnServer(signIn(), "Blocked drain", 21);
        placeDeviceAt(-26.2041, 28.0473);
        MapActivity map = open(MapActivity.class, new Intent(application(), MapActivity.class).putExtra("NormalMap", true));
        GoogleMap shown = mapOf(map);
        waitFor(() -> shown.getMarkers().stream().anyMatch(m -> m.getTitle().equals("SR" + id)));
        assertEquals(-26.2041, shown.getCameraTarget().latitude, 1e-9);
    }

    @Test
    public void aPointChosenOnTheMapGoesBackToTheCaller() throws Exception {
        signIn();
        Transporter.SelectLocationResult = null;
        Intent start = new Intent(application(), MapActivity.class).putExtra("Select_Location", true);
        MapActivity map = open(MapActivity.class, start);
        GoogleMap shown = mapOf(map);
        waitFor(() -> shown.getOnMapClickListener() != null);

        LatLng chosen = new LatLng(-26.15, 28.01);
        shown.getOnMapClickListener().onMapClick(chosen);
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        LatLng back = new Gson().fromJson(shadowOf(map).getResultIntent().getStringExtra("latlng"), LatLng.class);
        assertEquals(chosen, back);
        assertEquals(chosen, Transporter.SelectLocationResult);
    }

    private static GoogleMap mapOf(MapActivity screen) throws Exception {
        AtomicReference<GoogleMap> shown = new AtomicReference<>();
        ((SupportMapFragment) screen.getSupportFragmentManager().getFragments().get(0)).getMapAsync(shown::set);
        waitFor(() -> shown.get() != null);
        return shown.get();
    }
}
