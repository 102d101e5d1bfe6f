/*
 * Hosts a ManageWatchlistFragment that lists watchlists and reacts to results from screens it
 * launches. The request code chooses the branch in onActivityResult. An add result refreshes the
 * list only when it carries shouldRefresh set to true. An edit result refreshes it on any
 * RESULT_OK. Up just finishes with no result.
 */
package com.obvetra.watchlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.obvetra.citizen.reporting.R;
import com.obvetra.repository.UserRegion;
import com.obvetra.soa.model.entities.Region;

public class ManageWatchlistActivity extends AppCompatActivity implements ManageWatchlistFragment.ManageWatchlistFragmentInteractionListener {
    /**
     * The values are distinct so onActivityResult can tell the three result sources apart.
     */
    private static final int ADD_WATCHLIST_REQUEST     = 423;
    private static final int EDIT_WATCHLIST_REQUEST    = 112;
    private static final int EDIT_WATCHLIST_REGION     = 571;

    private Toolbar toolbar;
    private ManageWatchlistFragment manageWatchlistFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.root_single_fragment_activity);

        Bundle bundle = getIntent().getExtras();

        manageWatchlistFragment = new ManageWatchlistFragment();
        // The launching intent's extras, or null, go to the fragment unchanged.
        manageWatchlistFragment.setArguments(bundle);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.contentFrame, manageWatchlistFragment)
                .commit();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();

            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onWatchlistItemSelected(UserRegion region) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == EDIT_WATCHLIST_REGION) {
            if (resultCode == RESULT_OK) {
                // Convert intent back to Region...
                String regionJson = data.getStringExtra("region");
                Region region = new Gson().fromJson(regionJson, Region.class);
            }
        }
        else if (requestCode == ADD_WATCHLIST_REQUEST) {
            if (resultCode == RESULT_OK) {
                checkShouldRefreshWatchlist(data);
            }
        }
        else if (requestCode == EDIT_WATCHLIST_REQUEST) {
            if (resultCode == RESULT_OK) {
                manageWatchlistFragment.refreshWatchlist();
            }
        }
    }

    private void checkShouldRefreshWatchlist(Intent data) {
        // A missing extra counts as false, so no refresh.
        boolean shouldRefresh = data.getBooleanExtra("shouldRefresh", false);

        if (shouldRefresh) {
            manageWatchlistFragment.refreshWatchlist();
        }
    }
}
