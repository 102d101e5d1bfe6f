/*
 * Displays the build string and a logo link, and shows a footer only in landscape. A tap on the
 * logo opens the standard web address, and a tap on the version text opens a dialog with the
 * version name and build date. The options menu is the main menu without its map group, and also
 * without the user profile group for stored users whose OAuth type is not Jra. On pause it marks
 * the app as in background, and on resume it closes itself whenever hasAllPermissions reports
 * false.
 */
package com.obvetra.citizen.reporting;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetra.common.AlertUtil;
import com.obvetra.common.Constants;
import com.obvetra.common.DeviceUtil;
import com.obvetra.common.Transporter;
import com.obvetra.soa.servicemodel.EnumTypes;
import com.obvetra.sqlite.table.tblAppUser;

/**
 * Screen showing the app version and a link to the company site
 *
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    TextView app_version;

    ImageView obvetraClick;
    LinearLayout bottom_footer;
    /**
     * Holds this activity so the anonymous layout listener can pass it as a context.
     */
    Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        mActivity = this;
        obvetraClick = (ImageView)findViewById(R.id.obvetra_click);
        obvetraClick.setOnClickListener(this);

        app_version = (TextView)findViewById(R.id.app_version);
        app_version.setText(Constants.getBuildStringAboutPage(this));
        app_version.setOnClickListener(this);

        bottom_footer = (LinearLayout)findViewById(R.id.bottom_footer);

        LinearLayout view = (LinearLayout)findViewById(R.id.activityRoot);
        // The listener runs after each layout pass of the root, so rotating the device re-checks
        // orientation and updates the footer.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // footer is only shown in landscape
                if (DeviceUtil.GetPhoneOrientation(mActivity) != EnumTypes.PhoneOrientation.Horizontal) {
                    bottom_footer.setVisibility(View.GONE);
                } else {
                    bottom_footer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the logo and the version text register this handler, and taps on any other id are
        // ignored.
        if (v.getId() == R.id.obvetra_click)
            WebLink(EnumTypes.getStandardUrl(EnumTypes.StandardUrl.Obvetra, mActivity));
        else if (v.getId() == R.id.app_version)
            AlertUtil.messageAlert(this, "Version information", "Version number: " + appSystem.getAppVersionName() + "\nBuild date: " + Constants.BuildDate(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        // Hides the map group so only the remaining groups of main_menu appear on this screen.
        menu.setGroupVisible(R.id.menu_main_map, false);

        // user profile menu is only available to Jra users
        if (tblAppUser.getAppUser() != null && tblAppUser.getAppUser().getOAuthType() != EnumTypes.OAuthType.Jra)
            menu.setGroupVisible(R.id.menu_main_user_profile, false);
        // With no stored app user, the profile group stays visible, because hiding it requires a
        // non-null user first.
        return true;
    }

    @Override
    protected void onPause() {
        // Set before super.onPause, so the background flag is already true while the base class
        // pauses.
        Transporter.setApplicationInBackGround(true);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so when hasAllPermissions reports false after the user returns,
        // this screen closes instead of showing.
        if (!hasAllPermissions())
            finish();
    }
}
