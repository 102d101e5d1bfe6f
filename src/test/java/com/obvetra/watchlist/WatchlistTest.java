/*
 * Tests watchlists, the saved areas a user follows. They cover creating one from a point picked on
 * the map, listing and deleting them, removing one from its edit screen, and showing issues and
 * news flashes around one. Subscriptions are read from and seeded into server.backend; subscribe
 * adds them under the backend's lock. longPress builds touch events by hand and advances the main
 * looper between them.
 */
package com.obvetra.watchlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obvetra.AppTest;
import com.obvetra.citizen.reporting.MapActivity;
import com.obvetra.citizen.reporting.R;
import com.obvetra.model.AreaSubscription;
import com.obvetra.server.Backend;
import com.obvetra.sqlite.table.tblAppUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WatchlistTest extends AppTest {

    @Test
    public void addAWatchlistAtAPointChosenOnTheMap() throws Exception {
        tblAppUser user = signIn();
        AddWatchlistActivity screen = open(AddWatchlistActivity.class);
        waitFor(() -> true);
        screen.findViewById(R.id.ibSelectLocation).performClick();
        // The location button must start MapActivity for a result; the test returns a chosen point
        // as Gson JSON under "latlng".
        Intent toMap = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MapActivity.class.getName(), toMap.getComponent().getClassName());
        shadowOf(screen).receiveResult(toMap, Activity.RESULT_OK,
                new Intent().putExtra("latlng", new Gson().toJson(new LatLng(-26.10, 28.05))));
        AutoCompleteTextView name = screen.findViewById(R.id.atvWatchlistname);
        // The name field is filled asynchronously from the chosen point, so the test waits for the
        // text.
        waitFor(() -> name.getText().toString().equals("Near North depot, North"));

        screen.findViewById(R.id.fabAddWatchlistNext).performClick();
        waitFor(screen::isFinishing);
        JsonObject saved = server.backend.userByGuid(user.getGuid()).areaSubscriptions.get(0);
        assertEquals("Near North depot, North", saved.get("Description").getAsString());
        // The saved subscription keeps the picked latitude, not the device's.
        assertEquals(-26.10, saved.get("Latitude").getAsDouble(), 1e-9);
    }

    @Test
    public void manageWatchlistsListsThemAndUnsubscribesTheSelectedOne() throws Exception {
        tblAppUser user = signIn();
        subscribe(user, "Home");
        subscribe(user, "Work");
        ManageWatchlistActivity screen = open(ManageWatchlistActivity.class);
        RecyclerView list = screen.findViewById(R.id.rvWatchlists);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);

        View work = list.getChildAt(1);
        // A long press below the last row selects nothing.
        assertTrue(work.getBottom() + 5 < list.getHeight());
        // The first press, on empty space, must select nothing; the second selects Work, so the
        // bin removes only Work.
        longPress(list, work.getX() + 5, work.getBottom() + 5);
        longPress(list, work.getX() + 5, work.getY() + 5);
        screen.findViewById(R.id.flTopBin).performClick();

        Backend.User account = server.backend.userByGuid(user.getGuid());
        waitFor(() -> account.areaSubscriptions.size() == 1);
        assertEquals("Home", account.areaSubscriptions.get(0).get("Description").getAsString());
    }

    @Test
    public void removeAWatchlistFromItsEditScreen() throws Exception {
        tblAppUser user = signIn();
        subscribe(user, "Home");
        Backend.User account = server.backend.userByGuid(user.getGuid());
        AddWatchlistActivity screen = open(AddWatchlistActivity.class, new Intent(application(), AddWatchlistActivity.class)
                .putExtra("areaSubscription", account.areaSubscriptions.get(0).toString()));
        // RoboMenu lets the test build the options menu and select an item without a real action
        // bar.
        Menu menu = new RoboMenu(screen);
        screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_remove_watchlist));
        confirmDialog();
        waitFor(screen::isFinishing);
        assertTrue(account.areaSubscriptions.isEmpty());
        // shouldRefresh tells the caller to reload its list after the removal.
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("shouldRefresh", false));
    }

    @Test
    public void aWatchlistShowsTheIssuesAndNewsFlashesAroundIt() throws Exception {
        tblAppUser user = signIn();
        logOnServer(user, "Flooded street", 21);
        AreaSubscription watched = new AreaSubscription();
        watched.setId(5);
        watched.setDescription("City centre");
        watched.setLatitude(-26.2041);
        watched.setLongitude(28.0473);
        Intent start = new Intent(application(), WatchlistActivity.class).putExtra("watchlist", new Gson().toJson(watched))
                .putExtra("currCoordinates", "[]");
        WatchlistActivity screen = open(WatchlistActivity.class, start);
        LinearLayout rows = screen.findViewById(R.id.llResizable);
        // Two rows are expected: the logged issue and a news flash near the same point.
        waitFor(() -> rows.getChildCount() == 2);
        assertTrue(shows(screen, "Flooded street"));
        assertTrue(shows(screen, "Water off in the city centre"));
    }

    @Test
    public void aWatchlistAroundAPlaceWithNothingNearSaysSo() throws Exception {
        signIn();
        // The current-location mode uses a point with no issues, so the empty message must show.
        Intent start = new Intent(application(), WatchlistActivity.class).putExtra("isCurrLocation", true)
                .putExtra("currLat", 10.0).putExtra("currLon", 10.0).putExtra("currCoordinates", "[]");
        WatchlistActivity screen = open(WatchlistActivity.class, start);
        waitFor(() -> shows(screen, "No issues found"));
    }

    @Test
    public void aChangedWatchlistAsksForARefreshHoweverItIsLeft() {
        signIn();
        ActivityController<WatchlistActivity> watchlist = Robolectric.buildActivity(WatchlistActivity.class, new Intent(application(), WatchlistActivity.class)
                .putExtra("watchlist", "{\"id\":5,\"Description\":\"City centre\",\"Latitude\":-26.2041,\"Longitude\":28.0473}")
                .putExtra("currCoordinates", "[]")).setup();
        // The changed flag must survive recreate and still set shouldRefresh when back is pressed.
        watchlist.get().onWatchlistChanged();
        watchlist.recreate();
        watchlist.get().onBackPressed();
        assertTrue(shadowOf(watchlist.get()).getResultIntent().getBooleanExtra("shouldRefresh", false));
        // The activity is taken through pause, stop and destroy before the second screen is
        // opened.
        watchlist.pause().stop().destroy();

        AddWatchlistActivity edit = open(AddWatchlistActivity.class);
        // The edit screen must report a change on back press as well.
        edit.onWatchlistChanged();
        edit.onBackPressed();
        assertTrue(shadowOf(edit).getResultIntent().getBooleanExtra("shouldRefresh", false));
    }

    private static void longPress(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the main looper by a second before ACTION_UP lets the long-press timeout fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void subscribe(tblAppUser user, String name) {
        // Holds the backend's monitor while changing the list, so other code that locks the same
        // object never sees it half changed.
        synchronized (server.backend) {
            JsonObject subscription = new JsonObject();
            // Each subscription takes a fresh id from the backend so the two added in one test
            // stay distinct.
            subscription.addProperty("id", server.backend.newId());
            subscription.addProperty("Description", name);
            subscription.addProperty("Latitude", -26.2);
            subscription.addProperty("Longitude", 28.04);
            subscription.addProperty("NotifyMe", true);
            server.backend.userByGuid(user.getGuid()).areaSubscriptions.add(subscription);
        }
    }
}
