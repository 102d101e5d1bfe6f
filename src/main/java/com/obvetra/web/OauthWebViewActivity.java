/*
 * Shows OAuth web content on a single-fragment screen. onCreate builds an OauthActivityFragment,
 * gives it the launching intent's extras as its arguments, and places it in contentFrame. It then
 * makes the toolbar the action bar with an up arrow. Pressing up closes the screen, and so does
 * any resume while hasAllPermissions() is false.
 */
package com.obvetra.web;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.obvetra.citizen.reporting.BaseActivity;
import com.obvetra.citizen.reporting.R;

/**
 * Activity hosting the OAuth web view fragment
 */
public class OauthWebViewActivity extends BaseActivity {

    private Toolbar toolbar;

    private OauthActivityFragment webviewActivityFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.root_single_fragment_activity);

        Bundle bundle = getIntent().getExtras();
        webviewActivityFragment = new OauthActivityFragment();
        // When the intent has no extras, the bundle is null and the fragment gets no arguments.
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
        // Home is checked before drawerToggle, so the up arrow always closes this screen and never
        // reaches the toggle.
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
