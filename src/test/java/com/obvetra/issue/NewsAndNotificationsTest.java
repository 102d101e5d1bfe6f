package com.obvetra.issue;

import android.content.Intent;
import android.widget.GridView;

import com.obvetra.AppTest;
import com.obvetra.citizen.reporting.NotificationsActivity;
import com.obvetra.citizen.reporting.R;
import com.obvetra.push.CitRepGcmListenerService;
import com.obvetra.sqlite.table.tblAppUser;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NewsAndNotificationsTest extends AppTest {

    @Test
    public void aNewsFlashPushIsKeptInTheNewsFlashHistory() throws Exception {
        signIn();
        Intent push = new Intent().putExtra("from", "100000000001").putExtra("action", "newsflash")
                .putExtra("alert", "Power cut in the north on Monday");
        Robolectric.buildService(CitRepGcmListenerService.class, push).create().startCommand(0, 1);

        NewsFlashHistoryActivity history = open(NewsFlashHistoryActivity.class);
        waitFor(() -> true);
        assertTrue(shows(history, "Power cut in the north on Monday"));
    }

    @Test
    public void issueUpdatesSinceTheLastVisitAreListed() throws Exception {
        tblAppUser user = signIn();
        int id = logOnServer(user, "Tree across the road", 13);
        server.backend.setStatus(id, 8, "A crew is on its way");
        Intent opened = new Intent(application(), NotificationsActivity.class).putExtra("ResetNotificationTimer", true);
        NotificationsActivity screen = open(NotificationsActivity.class, opened);
        GridView updates = screen.findViewById(R.id.history_view);
        waitFor(() -> updates.getAdapter() != null);
        assertEquals(2, updates.getAdapter().getCount());
    }
}
