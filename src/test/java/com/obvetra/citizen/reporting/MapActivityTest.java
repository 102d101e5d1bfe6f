/*
 * Robolectric tests of the map screen against the test backend: issues near the device appear as
 * markers titled "SR" plus their id, closed ones can be hidden from the menu, and a point tapped
 * on the map becomes the location of a new issue. mapOf waits for the fragment's asynchronous
 * GoogleMap, and the issue screen receives the map's result by hand, because Robolectric does not
 * pass results between activities on its own. The show-closed setting lives in the static
 * Transporter, so the test that changes it sets it back in a finally block.
 */
package com.obvetra.citizen.reporting;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.obvetra.AppTest;
import com.obvetra.DependencyFactory;
import com.obvetra.common.Transporter;
import com.obvetra.issue.IssueDetailActivity;
import com.obvetra.server.Backend;
import com.obvetra.sqlite.table.tblAppUser;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapActivityTest extends AppTest {

    @Test
    public void theMapShowsTheIssuesAroundTheUser() throws Exception {
        tblAppUser user = signIn();
        int id = logOnServer(user, "Blocked drain", 21);
        int closed = logOnServer(user, "Fallen road sign", 13);
        // One issue is closed on the server so both an open and a closed marker are present at
        // first.
        server.backend.setStatus(closed, Backend.CLOSED, "Sign put back");
        placeDeviceAt(-26.2041, 28.0473);
        // The NormalMap extra opens the map for browsing issues, unlike the location picking in
        // the second test.
        MapActivity map = open(MapActivity.class, new Intent(application(), MapActivity.class).putExtra("NormalMap", true));
        GoogleMap shown = mapOf(map);
        // Marker titles are "SR" plus the issue id, so an issue with id 7 appears as "SR7".
        waitFor(() -> shown.getMarkers().stream().anyMatch(m -> m.getTitle().equals("SR" + id)));
        // The camera is centred on the device location set by placeDeviceAt.
        assertEquals(-26.2041, shown.getCameraTarget().latitude, 1e-9);
        assertTrue(shown.getMarkers().stream().anyMatch(m -> m.getTitle().equals("SR" + closed)));

        // Closed issues can be left off the map from its menu.
        tapMenuItem(map, R.id.menu_item_show_closed);
        try {
            waitFor(() -> shown.getMarkers().stream().noneMatch(m -> m.getTitle().equals("SR" + closed)));
            assertTrue(shown.getMarkers().stream().anyMatch(m -> m.getTitle().equals("SR" + id)));
        } finally {
            // The setting is static, so it is set back to true even if an assertion fails.
            Transporter.setShowClosedIssues(true);
        }
    }

    @Test
    public void aNewIssueTakesThePointChosenOnTheMap() throws Exception {
        tblAppUser user = signIn();
        // Category groups are fetched first, so the issue screen can find category 22.
        DependencyFactory.getInstance(application()).getCategoryRepository().getCategoryGroups();
        placeDeviceAt(-26.2041, 28.0473);
        IssueDetailActivity issue = open(IssueDetailActivity.class, new Intent(application(), IssueDetailActivity.class).putExtra("categoryId", 22));
        assertTrue(issue.findViewById(R.id.bSelectLocation).isEnabled());
        issue.findViewById(R.id.bSelectLocation).performClick();
        // The location picker is started for a result, and that same intent is reused to open the
        // map and, later, to deliver the result.
        Intent select = shadowOf(issue).getNextStartedActivityForResult().intent;
        MapActivity map = open(MapActivity.class, select);
        GoogleMap shown = mapOf(map);
        waitFor(() -> shown.getOnMapClickListener() != null);

        LatLng chosen = new LatLng(-26.15, 28.01);
        // The map click listener is called directly with the chosen point, as a tap there would.
        shown.getOnMapClickListener().onMapClick(chosen);
        assertTrue(map.isFinishing());
        // The map's result code and intent are handed to the issue screen, as Robolectric does not
        // deliver results between activities.
        shadowOf(issue).receiveResult(select, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        issue.findViewById(R.id.fabAccept).performClick();
        waitFor(() -> shows(issue, "Reference number is"));
        // The issue the user logged is found by owner guid, and its coordinates must equal the
        // tapped point to within 1e-9.
        Backend.Issue logged = server.backend.issues.values().stream().filter(i -> i.ownerGuid.equals(user.getGuid())).findFirst().get();
        assertEquals(chosen.latitude, logged.latitude, 1e-9);
        assertEquals(chosen.longitude, logged.longitude, 1e-9);
    }

    /**
     * The map fragment is taken to be the first fragment; getMapAsync stores the map in an
     * AtomicReference, which waitFor polls until it is filled.
     */
    private static GoogleMap mapOf(MapActivity screen) throws Exception {
        AtomicReference<GoogleMap> shown = new AtomicReference<>();
        ((SupportMapFragment) screen.getSupportFragmentManager().getFragments().get(0)).getMapAsync(shown::set);
        waitFor(() -> shown.get() != null);
        return shown.get();
    }
}
