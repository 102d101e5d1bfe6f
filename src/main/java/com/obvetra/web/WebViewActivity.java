/*
 * Shows general web content on a single-fragment screen. A new WebViewActivityFragment receives
 * the intent's extras as arguments and replaces contentFrame, and the toolbar becomes an action
 * bar with an up arrow. Both pressing up and resuming without every permission call finish().
 */
package com.obvetra.web;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.obvetra.citizen.reporting.BaseActivity;
import com.obvetra.citizen.reporting.R;

/**
 * Activity for displaying webviews
 */
public class WebViewActivity extends BaseActivity {

    private Toolbar toolbar;

    private WebViewActivityFragment webviewActivityFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.root_single_fragment_activity);

        Bundle bundle = getIntent().getExtras();
        webviewActivityFragment = new WebViewActivityFragment();
        // The extras bundle goes to the fragment as is; a null bundle leaves it without arguments.
        webviewActivityFragment.setArguments(bundle);

        // Add the fragment
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.contentFrame, webviewActivityFragment)
            .commit();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is matched first, so drawerToggle only sees other menu items.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        else if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!hasAllPermissions()) {
            finish();
        }
    }

}
