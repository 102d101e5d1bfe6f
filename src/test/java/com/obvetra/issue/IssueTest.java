/*
 * Drives the issue screens end to end under Robolectric: a test signs in, loads categories through
 * the repositories, opens an activity, clicks its views or feeds it activity results, then checks
 * the backend records that server.backend exposes. Screens often look up categories or statuses
 * through the repositories, so tests load them before opening a screen. openIssue fetches a server
 * issue through the map repository and opens the detail screen with it as JSON. ownIssue finds the
 * record the signed-in user created. Backend records are read and also changed in place, so a test
 * can set state the screen will then load.
 */
package com.obvetra.issue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.obvetra.AppTest;
import com.obvetra.DependencyFactory;
import com.obvetra.citizen.reporting.AuthenticationMainActivity;
import com.obvetra.citizen.reporting.CaptureActivity;
import com.obvetra.citizen.reporting.R;
import com.obvetra.common.Transporter;
import com.obvetra.model.ListImageData;
import com.obvetra.model.issue.Issue;
import com.obvetra.server.Backend;
import com.obvetra.sqlite.table.tblAppUser;

import org.junit.Test;

import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IssueTest extends AppTest {

    @Test
    public void logANewIssueWithAPhoto() throws Exception {
        tblAppUser user = signIn();
        // Loads the category groups first so the detail screen can resolve categoryId 21; an
        // unknown id closes the screen, as a later test shows.
        DependencyFactory.getInstance(application()).getCategoryRepository().getCategoryGroups();
        placeDeviceAt(-26.2041, 28.0473);
        Intent start = new Intent(application(), IssueDetailActivity.class).putExtra("categoryId", 21);
        IssueDetailActivity screen = open(IssueDetailActivity.class, start);
        waitFor(() -> true);

        // The camera activity must be resolvable before the photo view is tapped.
        installCamera();
        screen.findViewById(R.id.ivOne).performClick();
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // This screen takes the camera's thumbnail from the "data" extra instead of reading a
        // file.
        shadowOf(screen).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK,
                new Intent().putExtra("data", photo));
        ((EditText) screen.findViewById(R.id.tvDescriptionDetail)).setText("Burst pipe on the corner");
        screen.findViewById(R.id.fabAccept).performClick();
        // The reference number is shown before the attachment is checked, so the photo upload is
        // awaited on its own below.
        waitFor(() -> shows(screen, "Reference number is"));

        Backend.Issue logged = ownIssue(user);
        assertEquals("Burst pipe on the corner", logged.description);
        assertEquals(21, logged.categoryId);
        assertEquals(-26.2041, logged.latitude, 1e-6);
        waitFor(() -> logged.attachments.size() == 1);
        // Downloading the stored attachment URL proves real image bytes reached the server, not
        // just a record.
        assertTrue(new URL(logged.attachments.get(0)).openConnection().getContentLength() > 0);
    }

    @Test
    public void theCaptureScreenLogsAnIssueAndSendsItsPhotoOverSoap() throws Exception {
        tblAppUser user = signIn();
        DependencyFactory.getInstance(application()).getCategoryRepository().getCategoryGroups();
        // The capture screen reads its category and image list from Transporter statics, so both
        // are reset here.
        Transporter.setCategory(DependencyFactory.getInstance(application()).getCategoryRepository().getCategoryById(12));
        ListImageData.IMAGES = new ArrayList<>();
        // As the main screen leaves it: no map location chosen.
        Transporter.setSelectLocation(false);
        placeDeviceAt(-26.1, 28.0);
        installCamera();
        CaptureActivity screen = open(CaptureActivity.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-26.1);
        fix.setLongitude(28.0);
        // Location updates are fed straight to the screen's listener instead of through the
        // location manager.
        screen.onLocationChanged(fix);
        // Leaving the map without choosing a point goes back to the GPS position.
        screen.findViewById(R.id.location_map).performClick();
        // Cancelling the map picker must drop back to GPS; the next fix, at -26.15, must then
        // appear on screen.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        fix.setLatitude(-26.15);
        screen.onLocationChanged(fix);
        assertTrue(shows(screen, "-26.15"));

        screen.findViewById(R.id.camera).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        // This camera flow passes a file URI in EXTRA_OUTPUT and reads the photo from that file,
        // so the test writes a JPEG there before returning RESULT_OK with an empty intent.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream file = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
        ((EditText) screen.findViewById(R.id.description)).setText("Traffic light stuck on red");
        screen.findViewById(R.id.main_button_general_issue).performClick();
        waitFor(() -> shows(screen, "successfully captured"));

        Backend.Issue logged = ownIssue(user);
        assertEquals("Traffic light stuck on red", logged.description);
        // Exactly one attachment means the written file was sent once.
        assertEquals(1, logged.attachments.size());
    }

    @Test
    public void anIssueOfACategoryThatIsNotKnownIsNotShown() throws Exception {
        signIn();
        DependencyFactory.getInstance(application()).getCategoryRepository().getCategoryGroups();
        // Category 99 is absent from the loaded groups, so the screen finishes while it is being
        // created.
        IssueDetailActivity screen = open(IssueDetailActivity.class, new Intent(application(), IssueDetailActivity.class).putExtra("categoryId", 99));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void myIssuesListsWhatILogged() throws Exception {
        tblAppUser user = signIn();
        int id = logOnServer(user, "Pothole outside the school", 11);
        IssueHistoryActivity screen = open(IssueHistoryActivity.class);
        ListView list = screen.findViewById(R.id.lvIssueHistory);
        // The list fills asynchronously; waiting for one row also checks that only the user's
        // issue is listed.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(id, (int) ((Issue) list.getAdapter().getItem(0)).getId());
    }

    @Test
    public void theOwnerDeletesAnIssue() throws Exception {
        tblAppUser user = signIn();
        int id = logOnServer(user, "Broken street light", 22);
        IssueDetailActivity screen = openIssue(user, id);
        screen.findViewById(R.id.fabDelete).performClick();
        confirmDialog();
        // Deletion is soft: the record stays in the backend with active set to false.
        waitFor(screen::isFinishing);
        assertFalse(server.backend.issues.get(id).active);
        // The result extra tells the calling screen to reload its issue list.
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("hasIssueChanged", false));
    }

    @Test
    public void anotherUserFlagsAnIssueAsResolvedAndTheOwnerIsNotified() throws Exception {
        tblAppUser owner = signIn();
        int id = logOnServer(owner, "Leaking hydrant", 21);
        // A second sign-in switches the device to another user, so the detail screen opens for
        // someone other than the owner.
        tblAppUser neighbour = signIn();
        IssueDetailActivity screen = openIssue(neighbour, id);
        screen.findViewById(R.id.fabIssueResolved).performClick();
        waitFor(() -> shows(screen, "Issue flagged"));
        // Index 1 is the entry added after the one the logged issue already had; its comment must
        // mention resolved.
        assertTrue(server.backend.issues.get(id).statuses.get(1).get("Comment").getAsString().contains("resolved"));
    }

    @Test
    public void theOwnerUpdatesTheDescriptionAndTheRestStays() throws Exception {
        tblAppUser user = signIn();
        Backend.Issue issue = server.backend.issues.get(logOnServer(user, "Hole in the road", 11));
        // Set directly on the backend record so the screen loads an issue with a sub-category and
        // location already chosen.
        issue.subCategoryId = 112;
        issue.locationId = 202;
        IssueDetailActivity screen = openIssue(user, issue.id);
        Spinner locations = screen.findViewById(R.id.spRegions);
        // Editing before the region spinner has its adapter could save without the stored
        // location, so the test waits.
        waitFor(() -> locations.getAdapter() != null);
        screen.findViewById(R.id.fabEditIssue).performClick();
        ((EditText) screen.findViewById(R.id.tvDescriptionDetail)).setText("Hole as deep as a wheel");
        screen.findViewById(R.id.fabAccept).performClick();
        waitFor(screen::isFinishing);
        assertEquals("Hole as deep as a wheel", issue.description);
        // Fields left untouched in the edit must keep their values after saving.
        assertEquals(112, issue.subCategoryId);
        assertEquals(202, issue.locationId);
    }

    @Test
    public void anIssueOpensWithThePermissionsTheAppAskedFor() throws Exception {
        // Permissions start denied; only those the start screen actually requested are then
        // granted.
        shadowOf(application()).denyPermissions(PERMISSIONS);
        AuthenticationMainActivity start = open(AuthenticationMainActivity.class);
        shadowOf(application()).grantPermissions(shadowOf(start).getLastRequestedPermission().requestedPermissions);
        tblAppUser user = signIn();
        IssueDetailActivity screen = openIssue(user, logOnServer(user, "Burst water main", 21));
        assertFalse(screen.isFinishing());
        // The app user returned must be the one signed in after the permission flow.
        assertEquals(user, tblAppUser.getAppUser());
    }

    private IssueDetailActivity openIssue(tblAppUser viewer, int id) throws Exception {
        DependencyFactory.getInstance(application()).getCategoryRepository().getCategoryGroups();
        // Statuses are loaded along with categories because the detail screen uses both.
        DependencyFactory.getInstance(application()).getCategoryRepository().getStatusses();
        // Fetches issues around a fixed point near where logOnServer issues are placed and picks
        // the one with the given id; get throws if the search did not return it.
        Issue issue = DependencyFactory.getInstance(application()).getMapRepository()
                .getIssuesAroundMe(viewer.getGuid(), -26.2045, 28.0470, 5000, 0, true, 30).stream()
                .filter(i -> i.getId() == id).findFirst().get();
        // The issue goes to the screen as a Gson JSON extra under "issue", as a list screen would
        // pass it.
        Intent start = new Intent(application(), IssueDetailActivity.class).putExtra("issue", new Gson().toJson(issue));
        IssueDetailActivity screen = open(IssueDetailActivity.class, start);
        waitFor(() -> true);
        return screen;
    }

    private static Backend.Issue ownIssue(tblAppUser user) {
        // Returns the first issue owned by the user; get throws if the user owns none.
        return server.backend.issues.values().stream().filter(i -> i.ownerGuid.equals(user.getGuid())).findFirst().get();
    }
}
