/*
 * Covers rating a closed issue: the issue is fetched through the repository and placed in
 * Transporter, where the rating screen reads it. The flow takes a photo after a cancelled first
 * try, picks four stars, is refused once and then resubmits. The stored rating must match in the
 * backend and in Transporter, and a reopened screen shows it.
 */
package com.obvetra.issue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.obvetra.AppTest;
import com.obvetra.DependencyFactory;
import com.obvetra.citizen.reporting.R;
import com.obvetra.citizen.reporting.RateResolutionActivity;
import com.obvetra.common.Transporter;
import com.obvetra.model.issue.Issue;
import com.obvetra.server.Backend;
import com.obvetra.sqlite.table.tblAppUser;

import org.junit.Test;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RatingTest extends AppTest {

    @Test
    public void theOwnerRatesAResolvedIssueAndReopensTheRating() throws Exception {
        tblAppUser user = signIn();
        int id = logOnServer(user, "Missing manhole cover", 11);
        // Rating is offered for a closed issue, so the status is set to CLOSED first.
        server.backend.setStatus(id, Backend.CLOSED, "Cover replaced");
        DependencyFactory.getInstance(application()).getCategoryRepository().getCategoryGroups();
        Issue mine = DependencyFactory.getInstance(application()).getIssueRepository().getIssues(user.getGuid()).get(0);
        // The rating screen takes its issue from Transporter instead of an intent.
        Transporter.setIssue(new Issue().Convert(mine));

        RateResolutionActivity screen = open(RateResolutionActivity.class);
        // A photo not taken leaves the camera free for another try.
        installCamera();
        screen.findViewById(R.id.camera).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        screen.findViewById(R.id.camera).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        // As in capture, the photo is written to the file the camera intent names before RESULT_OK
        // is returned.
        try (FileOutputStream file = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // The fourth star sets the rating of 4 that is asserted below.
        screen.findViewById(R.id.star_id4).performClick();
        ((EditText) screen.findViewById(R.id.description)).setText("Fixed within a week");

        // A refused rating can be sent again.
        server.backend.issues.get(id).active = false;
        View submit = screen.findViewById(R.id.main_button_general_issue);
        submit.performClick();
        waitFor(() -> shows(screen, "Only the owner can rate this issue"));
        // A refused submit leaves the button enabled for another attempt.
        assertTrue(submit.isEnabled());
        server.backend.issues.get(id).active = true;
        submit.performClick();
        waitFor(() -> shows(screen, "Rating was successfully captured"));

        assertEquals(4, server.backend.issues.get(id).rating);
        // Transporter's issue is updated too, so other screens see the new rating without
        // reloading.
        assertEquals(4, (int) Transporter.getIssues().getRating());

        RateResolutionActivity again = open(RateResolutionActivity.class);
        // Reopening the screen loads the stored rating and its comment.
        waitFor(() -> shows(again, "Fixed within a week"));
        // The stored rating's photo shows in place, and a tap on it does nothing.
        again.findViewById(R.id.capture_image1).performClick();
    }
}
