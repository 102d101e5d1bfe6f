/*
 * Checks the two ways issue news reaches the user. Pushes go through the GCM listener service;
 * status changes reach the device through NotificationService, which the main screen starts and
 * the test then runs itself. Each test prepares the state (a push, a logged issue, a changed
 * status) and then checks either a screen's contents or the posted notification. The news flash
 * map test also checks that the screen works without location permission.
 */
package com.obvetra.issue;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.obvetra.AppTest;
import com.obvetra.citizen.reporting.MainTabActivity;
import com.obvetra.citizen.reporting.NotificationService;
import com.obvetra.citizen.reporting.NotificationsActivity;
import com.obvetra.citizen.reporting.R;
import com.obvetra.push.CitRepGcmListenerService;
import com.obvetra.sqlite.table.tblAppUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsAndNotificationsTest extends AppTest {

    @Test
    public void aNewsFlashPushIsKeptInTheNewsFlashHistory() throws Exception {
        signIn();
        // A push with action newsflash and an alert text must land in the stored news flash
        // history.
        Intent push = new Intent().putExtra("from", "100000000001").putExtra("action", "newsflash")
                .putExtra("alert", "Power cut in the north on Monday");
        // Only create and one startCommand are run, enough for the service to handle the push
        // intent.
        Robolectric.buildService(CitRepGcmListenerService.class, push).create().startCommand(0, 1);

        NewsFlashHistoryActivity history = open(NewsFlashHistoryActivity.class);
        waitFor(() -> true);
        assertTrue(shows(history, "Power cut in the north on Monday"));
    }

    @Test
    public void aNewsFlashShowsWhereItIsWithoutTheUsersLocation() throws Exception {
        signIn();
        shadowOf(application()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The news flash arrives as a JSON extra carrying its own coordinates, which the map must
        // use while location permission is denied.
        Intent start = new Intent(application(), NewsFlashActivity.class).putExtra("NewsFlashNew",
                "{\"id\":1,\"Description\":\"Water off in the city centre\",\"Latitude\":-26.2041,\"Longitude\":28.0473}");
        NewsFlashActivity screen = open(NewsFlashActivity.class, start);
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        NewsflashFragment details = (NewsflashFragment) screen.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        ((SupportMapFragment) details.getChildFragmentManager().findFragmentById(R.id.smallMap)).getMapAsync(map::set);
        // The marker is added after the map becomes ready, so the test waits for exactly one.
        waitFor(() -> map.get() != null && map.get().getMarkers().size() == 1);
        assertEquals(-26.2041, map.get().getMarkers().get(0).getPosition().latitude, 1e-9);
    }

    @Test
    public void issueUpdatesSinceTheLastVisitAreListed() throws Exception {
        // Before anyone has signed in on this device there is nobody to ask about.
        assertTrue(Robolectric.buildActivity(NotificationsActivity.class).create().get().isFinishing());
        tblAppUser user = signIn();
        int id = logOnServer(user, "Tree across the road", 13);
        // Status 8 with a comment stands in as an update after the issue was logged.
        server.backend.setStatus(id, 8, "A crew is on its way");
        // The ResetNotificationTimer extra opens the screen as a notification tap would.
        Intent opened = new Intent(application(), NotificationsActivity.class).putExtra("ResetNotificationTimer", true);
        NotificationsActivity screen = open(NotificationsActivity.class, opened);
        GridView updates = screen.findViewById(R.id.history_view);
        waitFor(() -> updates.getAdapter() != null);
        // Two rows are expected for the single issue after its status change.
        assertEquals(2, updates.getAdapter().getCount());
    }

    @Test
    public void theMainScreensPollNotifiesTheOwnerOfAStatusChange() throws Exception {
        tblAppUser user = signIn();
        int id = logOnServer(user, "Pothole on the bridge", 11);
        open(MainTabActivity.class);
        // Robolectric records started services without running them, so the intent MainTabActivity
        // started is taken and the service is built from it by hand.
        Intent poll = shadowOf(application()).getAllStartedServices().stream()
                .filter(i -> i.getComponent().getClassName().equals(NotificationService.class.getName())).findFirst().get();
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, poll).create().startCommand(0, 1);
        // The status changes only after the service has started, so the notification must come
        // from its polling.
        server.backend.setStatus(id, 8, "A crew is on its way");

        NotificationManager notifications = (NotificationManager) application().getSystemService(Context.NOTIFICATION_SERVICE);
        // Destroying the service after the first notification stops further polling before the
        // assertions run.
        waitFor(() -> shadowOf(notifications).size() > 0);
        service.destroy();
        Notification update = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Issue Update", shadowOf(update).getContentTitle());
        // Tapping the notification must open NotificationsActivity.
        assertEquals(NotificationsActivity.class.getName(), shadowOf(update.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
