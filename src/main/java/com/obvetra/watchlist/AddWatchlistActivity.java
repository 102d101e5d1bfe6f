/*
 * Hosts an AddWatchlistFragment to create or edit a watchlist and tracks whether anything changed.
 * The fragment reports changes through onWatchlistChanged. That flag survives recreation via the
 * saved state bundle. On leaving by up or back, a change returns RESULT_OK with shouldRefresh set
 * to true, so the caller can reload. Results from issue detail and location selection are passed
 * back into the fragment.
 */
package com.obvetra.watchlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.obvetra.citizen.reporting.R;
import com.obvetra.issue.IssueDetailActivity;

public class AddWatchlistActivity extends AppCompatActivity implements WatchlistFragment.WatchlistFragmentInteractionListener {
    private Toolbar toolbar;
    private AddWatchlistFragment watchlistFragment;
    private boolean watchlistChanged;

    /**
     * Starts with no change recorded. onCreate then overwrites this from any saved state.
     */
    public AddWatchlistActivity() {
        watchlistChanged = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.root_single_fragment_activity);
        // A change made before the screen was recreated still counts.
        watchlistChanged = savedInstanceState != null && savedInstanceState.getBoolean("watchlistChanged");

        Bundle extras = getIntent().getExtras();

        watchlistFragment = new AddWatchlistFragment();
        // With no extras the fragment gets null arguments, which is also the new-watchlist case.
        watchlistFragment.setArguments(extras);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.contentFrame, watchlistFragment)
                .commit();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Extras being present marks an edit, so the title follows the same test.
        if (extras == null)
            getSupportActionBar().setTitle("New Watchlist");
        else
            getSupportActionBar().setTitle("Edit Watchlist");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // Without a change the caller gets RESULT_CANCELED and no data.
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

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == IssueDetailActivity.ISSUE_DETAIL) {
            if (resultCode == RESULT_OK) {
                // A missing or false flag leaves the issue list as it is.
                Boolean wasChanged = (Boolean) data.getExtras().get("hasIssueChanged");

                if (wasChanged != null) {
                    if (wasChanged) {
                        watchlistFragment.refreshIssues();
                    }
                }
            }
        }
        else if (requestCode == AddWatchlistFragment.SELECT_LOCATION) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                Gson gson = new Gson();
                // The picked location arrives as JSON under "latlng" and is rebuilt into a LatLng
                // with Gson.
                LatLng latLng = gson.fromJson(bundle.getString("latlng"), LatLng.class);

                watchlistFragment.locationSelected(latLng);
            }
        }
    }

    /**
     * One reported change is enough to make the up button, or back, return a refresh request.
     */
    @Override
    public void onWatchlistChanged() {
        watchlistChanged = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that onCreate reads back.
        outState.putBoolean("watchlistChanged", watchlistChanged);
    }

    /** Back reports a change as going up does. */
    @Override
    public void onBackPressed() {
        // With no change, no result is set, so the activity's default result, RESULT_CANCELED, is
        // returned.
        if (watchlistChanged) {
            setResult(RESULT_OK, new Intent().putExtra("shouldRefresh", true));
        }
        super.onBackPressed();
    }
}
