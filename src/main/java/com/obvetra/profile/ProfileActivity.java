/*
 * Hosts the profile screen: it places a ProfileFragment, given the intent's extras as arguments,
 * into the content frame and installs the toolbar as an action bar with an up arrow. Tapping up
 * closes the activity, and so does any resume where hasAllPermissions returns false.
 */
package com.obvetra.profile;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.obvetra.citizen.reporting.BaseActivity;
import com.obvetra.citizen.reporting.R;

public class ProfileActivity extends BaseActivity {

    private Toolbar toolbar;
    private ProfileFragment profileFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.root_single_fragment_activity);

        Bundle extras = getIntent().getExtras();

        // Add form fragment
        profileFragment = new ProfileFragment();
        // Extras may be null; ProfileFragment.onCreate checks its arguments for null before
        // reading them.
        profileFragment.setArguments(extras);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.contentFrame, profileFragment).commit();

        toolbar =  (Toolbar) findViewById(com.obvetra.citizen.reporting.R.id.toolbar);
        // Has to precede the getSupportActionBar calls below, which set the title and up arrow on
        // this toolbar.
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("My Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so a permission lost while the screen was hidden closes it on
        // return.
        if (!hasAllPermissions()) {
            finish();
        }
    }
}
