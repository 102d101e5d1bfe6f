/*
 * Shows an about screen with a title, description text and build string. Tapping the logo opens a
 * standard web address in whatever app handles ACTION_VIEW, and the toolbar's Up button closes the
 * screen.
 */
package com.obvetra.about;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetra.citizen.reporting.R;
import com.obvetra.common.Constants;
import com.obvetra.soa.servicemodel.EnumTypes;

public class AboutActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ImageView ivLogo;
    private TextView tvTitle;
    private TextView tvSubTitle;
    private TextView tvVersionNumber;

    private boolean watchlistChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_activity);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        ivLogo = (ImageView) findViewById(R.id.ivLogo);
        ivLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // The address comes from EnumTypes for the Obvetra entry, resolved with this
                // activity as context.
                i.setData(Uri.parse(EnumTypes.getStandardUrl(EnumTypes.StandardUrl.Obvetra, AboutActivity.this)));
                startActivity(i);
            }
        });

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.about_header_text);

        tvSubTitle = (TextView) findViewById(R.id.tvSubTitle);
        tvSubTitle.setText(R.string.about_text);

        tvVersionNumber = (TextView) findViewById(R.id.tvVersionNumber);
        tvVersionNumber = (TextView) findViewById(R.id.tvVersionNumber);
        // Constants builds the version text from this activity's context.
        tvVersionNumber.setText(Constants.getBuildStringAboutPage(this));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This runs after setSupportActionBar, so the fixed English title replaces the toolbar's
        // default title.
        setTitle("About");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // Finishing returns to whichever screen started this one, instead of navigating to a
            // declared parent activity.
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
