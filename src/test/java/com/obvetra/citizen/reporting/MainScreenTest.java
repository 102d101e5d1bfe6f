/*
 * Robolectric tests of the signed-in main screen and the screens it leads to, all against the test
 * backend in server.backend and the app's static Transporter settings. They cover category groups
 * shown as tabs, recycled grid cells, the empty and signed-out cases, settings that persist, the
 * drawer, an issue queued offline and sent later, and road bumps recorded by BumpService and then
 * uploaded. Tests that change shared state, such as the backend's CategoryGroups or a running
 * service, undo it in finally blocks so later tests see the original data. Results that appear
 * asynchronously are awaited with waitFor.
 */
package com.obvetra.citizen.reporting;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.obvetra.AppTest;
import com.obvetra.DependencyFactory;
import com.obvetra.common.Transporter;
import com.obvetra.dataaccess.NoConnectionException;
import com.obvetra.issue.IssueDetailActivity;
import com.obvetra.soa.model.entities.Category;
import com.obvetra.sqlite.table.tblAppUser;
import com.obvetra.watchlist.ManageWatchlistActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.Date;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {

    @Test
    public void categoryGroupsBecomeTabsAndACategoryTapStartsAnIssue() throws Exception {
        signIn();
        MainTabActivity main = open(MainTabActivity.class);
        ViewPager pager = main.findViewById(R.id.fragment_pager);
        waitFor(() -> pager.getAdapter() != null);
        // The backend's test data holds two category groups, the first titled Roads, so the pager
        // has one page per group.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Roads", pager.getAdapter().getPageTitle(0).toString());
        assertTrue(shows(main, "Services"));

        LinearLayout links = main.findViewById(R.id.llCustomArea);
        // The custom area gets one link per entry in the backend data, here a single one.
        waitFor(() -> links.getChildCount() == 1);
        assertEquals("Municipal services", ((TextView) links.getChildAt(0).findViewById(R.id.tvCustomItemText)).getText().toString());

        GridView roads = pager.getChildAt(0).findViewById(R.id.gridViewMainMenu);
        waitFor(() -> roads.getAdapter() != null && roads.getAdapter().getCount() == 2);
        // A cell that the grid hands back for another position shows that position's category.
        View recycled = roads.getAdapter().getView(0, null, roads);
        // getView(0, null) builds a fresh cell for position 0; reusing it for position 1 must
        // replace the label, or the assertion sees the first category's text.
        assertEquals(((Category) roads.getAdapter().getItem(1)).getDescription(),
                ((TextView) roads.getAdapter().getView(1, recycled, roads).findViewById(R.id.grid_item_label)).getText().toString());
        // Tapping the first Roads cell must start the issue screen for that category, whose id in
        // the test data is 11.
        roads.performItemClick(roads.getChildAt(0), 0, 0);
        Intent issue = shadowOf(main).getNextStartedActivity();
        assertEquals(IssueDetailActivity.class.getName(), issue.getComponent().getClassName());
        assertEquals(11, issue.getIntExtra("categoryId", 0));
    }

    @Test
    public void withNoCategoryGroupsTheMainScreenOpensEmpty() throws Exception {
        signIn();
        // The real groups are set aside and replaced by an empty array; the finally block puts
        // them back, because the backend data outlives this test.
        JsonElement groups = server.backend.data.remove("CategoryGroups");
        server.backend.data.add("CategoryGroups", new JsonArray());
        try {
            MainTabActivity main = open(MainTabActivity.class);
            // The root progress bar going away marks the end of loading; with no groups the screen
            // must still stay open.
            waitFor(() -> main.findViewById(R.id.pbRoot).getVisibility() == View.GONE);
            assertFalse(main.isFinishing());
        } finally {
            server.backend.data.add("CategoryGroups", groups);
        }
    }

    @Test
    public void withNobodySignedInTheMainScreenSendsToSignIn() throws Exception {
        // No signIn here, so there is no app user and the screen must close and send the user to
        // sign in.
        MainTabActivity main = open(MainTabActivity.class);
        waitFor(main::isFinishing);
        waitFor(() -> started(main).contains(AuthenticationMainActivity.class.getName()));
    }

    @Test
    public void theSettingsAreKeptHoweverTheScreenIsLeft() {
        signIn();
        // The stored minimum speed is read first so the empty entry below can be checked not to
        // change it.
        Double speed = Transporter.getMinimumSpeedBumpDetection(application());
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        EditText minimumSpeed = screen.get().findViewById(R.id.txt_min_speed);
        minimumSpeed.setText("");
        // Calling the focus listener with false acts as leaving the now empty field, which is
        // where the screen handles the entry.
        minimumSpeed.getOnFocusChangeListener().onFocusChange(minimumSpeed, false);
        screen.get().findViewById(R.id.chk_box_do_sync).performClick();
        // Home: the screen only pauses.
        screen.pause();
        // Pausing alone has to have saved the sync choice, since a screen left with Home may never
        // be destroyed.
        assertTrue(Transporter.getAllowBumpDataSync(application()));
        assertEquals(speed, Transporter.getMinimumSpeedBumpDetection(application()));
        screen.stop().destroy();
    }

    @Test
    public void theDrawerOpensTheWatchlists() throws Exception {
        signIn();
        MainTabActivity main = open(MainTabActivity.class);
        main.findViewById(R.id.drawer_layout).findViewWithTag("WATCHLIST").performClick();
        // The main looper is advanced by 300 ms so that a start posted with a delay of up to that
        // long, for example after the drawer closes, gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(started(main).contains(ManageWatchlistActivity.class.getName()));
    }

    @Test
    public void anIssueQueuedOfflineIsSentFromTheMainScreensMenu() throws Exception {
        tblAppUser user = signIn();
        ConnectivityManager network = (ConnectivityManager) application().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network and both the Wi-Fi and mobile entries leaves the app with no
        // connection at all.
        shadowOf(network).setActiveNetworkInfo(null);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        try {
            // With no connection, captureIssue must throw NoConnectionException; fail() catches
            // the case where it returns instead, and the issue stays queued locally.
            DependencyFactory.getInstance(application()).getIssueRepository().captureIssue(user.getId(), user.getGuid(),
                    "Manhole cover missing", -26.2045, 28.0470, new Date(), 11, 111, 0, "", null);
            fail();
        } catch (NoConnectionException offline) {
        }
        // Wi-Fi is connected again before the main screen opens, so the queued issue can be sent.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        MainTabActivity main = open(MainTabActivity.class);
        tapMenuItem(main, R.id.action_issueslogged);
        // The menu item starts the history screen, which is opened here with exactly the intent it
        // was started with.
        HistoryActivity queue = open(HistoryActivity.class, shadowOf(main).getNextStartedActivity());
        assertTrue(shows(queue, "You have 1 issue queued for submission"));
        queue.findViewById(R.id.ibRefreshPending).performClick();
        // The pending panel hides once the queue is empty, that is, once the refresh has sent the
        // issue.
        waitFor(() -> queue.findViewById(R.id.llPending).getVisibility() == View.GONE);
        assertTrue(server.backend.issues.values().stream().anyMatch(i -> i.ownerGuid.equals(user.getGuid()) && i.description.equals("Manhole cover missing")));
    }

    @Test
    public void theIssuesLoggedShowTheirDescriptions() throws Exception {
        tblAppUser user = signIn();
        // Two issues are logged on the server, one with an empty description and one with text.
        logOnServer(user, "", 11);
        logOnServer(user, "Street light flickers", 22);
        DependencyFactory.getInstance(application()).getCategoryRepository().getCategoryGroups();
        HistoryActivity history = open(HistoryActivity.class);
        GridView grid = history.findViewById(R.id.history_view);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // The list order is not fixed, so `empty` is the position of the issue without a
        // description; if item 0 reads "Street light flickers", `empty` is 1.
        int empty = Transporter.mHistoryList.get(0).getDescription().isEmpty() ? 0 : 1;
        View recycled = grid.getAdapter().getView(empty, null, grid);
        // The cell built for the issue without a description is reused for the other issue, whose
        // description view must then show again.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(1 - empty, recycled, grid).findViewById(R.id.description).getVisibility());
    }

    @Test
    public void roadBumpsAllowedInTheSettingsAreUploaded() throws Exception {
        signIn();
        // The developer's settings: five readings make a section, and one section is stored at once.
        Transporter.setMaximumPerSectionBumpDetection(application(), 5.0);
        Transporter.setMaximumSectionsPerBlockBumpDetection(application(), 1.0);
        HistoryActivity screen = open(HistoryActivity.class);
        tapMenuItem(screen, R.id.menu_item_settings);
        SettingsActivity settings = open(SettingsActivity.class, shadowOf(screen).getNextStartedActivity());
        // Bump detection and its upload are switched on, and the back press leaves the screen so
        // the choices are kept.
        settings.findViewById(R.id.chk_box_allow_bump_detection).performClick();
        settings.findViewById(R.id.chk_box_do_sync).performClick();
        settings.onBackPressed();

        // The device: an accelerometer that shakes, and a GPS fix at 72 km/h.
        SensorManager sensors = (SensorManager) application().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The shadow sensor manager now reports an accelerometer, which the service can register a
        // listener on.
        shadowOf(sensors).addSensor(accelerometer);
        placeDeviceAt(-26.2041, 28.0473);
        ServiceController<BumpService> detecting = boot();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-26.2041);
        fix.setLongitude(28.0473);
        // Location speed is in metres per second, so 20 gives the 72 km/h of the comment above.
        fix.setSpeed(20);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) application().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Random shake = new Random();
        // The app's local database, named by R.string.local_db_name, is opened read-only so stored
        // rows can be counted directly.
        SQLiteDatabase stored = SQLiteDatabase.openDatabase(application().getDatabasePath(application().getString(R.string.local_db_name)).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        waitFor(() -> {
            // Each poll sends one random reading, x and y in 0 to 10 and z in 1 to 11, until
            // TABLE_BUMP_DETECTION has a row; with one five-reading section per block, a few polls
            // are enough.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
                    new float[]{shake.nextFloat() * 10, shake.nextFloat() * 10, 1 + shake.nextFloat() * 10}).build());
            return DatabaseUtils.queryNumEntries(stored, "TABLE_BUMP_DETECTION") > 0;
        });
        // The read-only handle is closed before the service is destroyed.
        stored.close();
        detecting.destroy();
        // Its detection ends once the section being measured is stored.
        Thread.sleep(1000);

        // What was stored goes to the server when the service next starts.
        ServiceController<BumpService> uploading = boot();
        try {
            waitFor(() -> {
                // The backend object is locked while roadProfiles is streamed, so the read does
                // not run while the list is being changed.
                synchronized (server.backend) {
                    return server.backend.roadProfiles.stream().anyMatch(profile -> profile.getAsJsonArray().size() > 0);
                }
            });
        } finally {
            // The uploading service is destroyed even if the wait fails, so it does not outlive
            // the test.
            uploading.destroy();
        }
    }

    /** The device starts up: BumpReceiver hears it and starts BumpService. */
    private static ServiceController<BumpService> boot() {
        // The app's crash handler, which these install, would end the test run.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        new BumpReceiver().onReceive(application(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The receiver's started-service intent is used to build the service, which is created and
        // given one start command with startId 1.
        ServiceController<BumpService> service = Robolectric.buildService(BumpService.class, shadowOf(application()).getNextStartedService()).create().startCommand(0, 1);
        Thread.setDefaultUncaughtExceptionHandler(handler);
        return service;
    }
}
