/*
 * Hosts a single NewsflashHistoryFragment under a toolbar with an up arrow. It forwards the
 * intent's extras as the fragment's arguments, but that fragment reads its list from shared
 * preferences rather than from the arguments.
 */
package com.obvetra.issue;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.obvetra.citizen.reporting.R;

public class NewsFlashHistoryActivity extends AppCompatActivity {

    private NewsflashHistoryFragment newsflashFragment;
    private Toolbar toolbar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.root_single_fragment_activity);
        // intialize the newsflash
        Bundle bundle = getIntent().getExtras();
        newsflashFragment = new NewsflashHistoryFragment();
        // The bundle may be null when the intent carries no extras. NewsflashHistoryFragment does
        // not read its arguments either way.
        newsflashFragment.setArguments(bundle);
        // add the newsflash fragment
        getSupportFragmentManager().beginTransaction().replace(
                R.id.contentFrame, newsflashFragment).commit();
        // set the toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("News Flash History");
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this activity, returning to whichever screen started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
