/*
 * Hosts a single WatchlistFragment and passes the launching intent's extras on as its arguments.
 * The fragment reports edits through onWatchlistChanged, which sets a flag that survives
 * recreation through the saved state. Navigating up or back returns RESULT_OK with "shouldRefresh"
 * when the flag is set. Issue-detail results are forwarded to the fragment as a refresh, and a
 * RESULT_OK for request code 422 closes this screen with a refresh result.
 */
package com.obvetra.watchlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.obvetra.citizen.reporting.R;
import com.obvetra.issue.IssueDetailActivity;

/**
 * An {@link android.app.Activity} hosting a single {@link WatchlistFragment}.
 * <p>
 * When the user navigates up, it reports through its result whether the
 * watchlist changed so the caller can refresh.
 */
public class WatchlistActivity extends AppCompatActivity implements WatchlistFragment.WatchlistFragmentInteractionListener {

    private WatchlistFragment watchlistFragment;
    private Toolbar toolbar;
    /**
     * Set only by onWatchlistChanged or restored in onCreate; once true, it stays true for this
     * screen.
     */
    private boolean watchlistChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.root_single_fragment_activity);
        // A change made before the screen was recreated still counts.
        watchlistChanged = savedInstanceState != null && savedInstanceState.getBoolean("watchlistChanged");

        // May be null when the intent carries no extras; the fragment then receives null
        // arguments.
        Bundle bundle = getIntent().getExtras();
        watchlistFragment = new WatchlistFragment();
        watchlistFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.contentFrame, watchlistFragment)
                .commit();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Going up returns RESULT_CANCELED unless the fragment reported a change.
            if (watchlistChanged) {
                Intent intent = new Intent();
                intent.putExtra("shouldRefresh", true);
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_CANCELED);
            }

            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == IssueDetailActivity.ISSUE_DETAIL && resultCode == RESULT_OK) {
            // A missing "hasIssueChanged" extra yields null and is treated as no change.
            Boolean issueChanged = (Boolean) data.getExtras().get("hasIssueChanged");

            if (issueChanged != null && issueChanged.booleanValue() == true) {
                watchlistFragment.refreshIssues();
            }
        } else if (requestCode == 422 && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("shouldRefresh", true);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onWatchlistChanged() {
        this.watchlistChanged = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can restore a change made before recreation.
        outState.putBoolean("watchlistChanged", watchlistChanged);
    }

    /** Back reports a change as going up does. */
    @Override
    public void onBackPressed() {
        // Without a change, no result is set, so the caller receives the default RESULT_CANCELED.
        if (watchlistChanged) {
            setResult(RESULT_OK, new Intent().putExtra("shouldRefresh", true));
        }
        super.onBackPressed();
    }
}
