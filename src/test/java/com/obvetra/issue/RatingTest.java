package com.obvetra.issue;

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

import static org.junit.Assert.assertEquals;

public class RatingTest extends AppTest {

    @Test
    public void theOwnerRatesAResolvedIssueAndReopensTheRating() throws Exception {
        tblAppUser user = signIn();
        int id = logOnServer(user, "Missing manhole cover", 11);
        server.backend.setStatus(id, Backend.CLOSED, "Cover replaced");
        DependencyFactory.getInstance(application()).getCategoryLogic().getCategoryGroups();
        Issue mine = DependencyFactory.getInstance(application()).getIssueRepository().getIssues(user.getGuid()).get(0);
        Transporter.setIssue(new Issue().Convert(mine));

        RateResolutionActivity screen = open(RateResolutionActivity.class);
        screen.findViewById(R.id.star_id4).performClick();
        ((EditText) screen.findViewById(R.id.description)).setText("Fixed within a week");
        screen.findViewById(R.id.main_button_general_issue).performClick();
        waitFor(() -> shows(screen, "Rating was successfully captured"));

        assertEquals(4, server.backend.issues.get(id).rating);
        assertEquals(4, (int) Transporter.getIssues().getRating());

        RateResolutionActivity again = open(RateResolutionActivity.class);
        waitFor(() -> shows(again, "Fixed within a week"));
    }
}
