/*
 * Hosts a single NewsflashFragment under a toolbar with an up arrow. The intent's extras are
 * passed through unchanged as the fragment's arguments, and the fragment reads its news flash from
 * them.
 */
package com.obvetra.issue;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.obvetra.citizen.reporting.BaseActivity;
import com.obvetra.citizen.reporting.R;

public class NewsFlashActivity extends BaseActivity {

    private NewsflashFragment newsflashFragment;
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set the correct view
        setContentView(R.layout.root_single_fragment_activity);
        // intialize the newsflash

        Bundle bundle = getIntent().getExtras();
        newsflashFragment = new NewsflashFragment();
        // The fragment parses the "NewsFlashNew" JSON string from this bundle. If the intent has
        // no extras the bundle is null, and the fragment skips parsing.
        newsflashFragment.setArguments(bundle);
        // add the newsflash fragment
        getSupportFragmentManager().beginTransaction().replace(
                R.id.contentFrame, newsflashFragment).commit();
        // set the toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("News Flash Details");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just finishes this activity, which returns to whichever screen started it
        // instead of navigating to a declared parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
