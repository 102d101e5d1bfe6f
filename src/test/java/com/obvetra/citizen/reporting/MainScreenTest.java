package com.obvetra.citizen.reporting;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetra.AppTest;
import com.obvetra.issue.IssueDetailActivity;
import com.obvetra.watchlist.ManageWatchlistActivity;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {

    @Test
    public void categoryGroupsBecomeTabsAndACategoryTapStartsAnIssue() throws Exception {
        signIn();
        MainTabActivity main = open(MainTabActivity.class);
        ViewPager pager = main.findViewById(R.id.fragment_pager);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Roads", pager.getAdapter().getPageTitle(0).toString());
        assertTrue(shows(main, "Services"));

        LinearLayout links = main.findViewById(R.id.llCustomArea);
        waitFor(() -> links.getChildCount() == 1);
        assertEquals("Municipal services", ((TextView) links.getChildAt(0).findViewById(R.id.tvCustomItemText)).getText().toString());

        GridView roads = pager.getChildAt(0).findViewById(R.id.gridViewMainMenu);
        waitFor(() -> roads.getAdapter() != null && roads.getAdapter().getCount() == 2);
        roads.performItemClick(roads.getChildAt(0), 0, 0);
        Intent issue = shadowOf(main).getNextStartedActivity();
        assertEquals(IssueDetailActivity.class.getName(), issue.getComponent().getClassName());
        assertEquals(11, issue.getIntExtra("categoryId", 0));
    }

    @Test
    public void theDrawerOpensTheWatchlists() throws Exception {
        signIn();
        MainTabActivity main = open(MainTabActivity.class);
        main.findViewById(R.id.drawer_layout).findViewWithTag("WATCHLIST").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(started(main).contains(ManageWatchlistActivity.class.getName()));
    }
}
