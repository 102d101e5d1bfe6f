/*
 * Shows the page named by the "url" intent extra in a WebView, and finishes with a toast when no
 * URL is given. The options menu always hides the map group, and it hides the user profile group
 * for a stored user whose OAuth type is not Jra. onPause marks the application as being in the
 * background, and item selection is left to BaseActivity.
 */
package com.obvetra.citizen.reporting;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

import com.obvetra.common.Transporter;
import com.obvetra.soa.servicemodel.EnumTypes;
import com.obvetra.sqlite.table.tblAppUser;

public class IExplorerActivity extends BaseActivity
{
    WebView URL;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iexplorer);
        URL = (WebView) findViewById(R.id.url);

        String mUrl = null;

        // The extra is read as Serializable and cast to String, so a non-String value would throw
        // here.
        if (getIntent().getSerializableExtra("url") != null) {
            mUrl = (String)  getIntent().getSerializableExtra("url");
        }

        if (mUrl != null)
            URL.loadUrl(mUrl);
        else
        {
            Toast.makeText(this, "No url provided", Toast.LENGTH_LONG).show();
            this.finish();
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);

        //Hide MapView option menu
        menu.setGroupVisible(R.id.menu_main_map, false);

        //Hide "User Profile" option menu if the user is not an authenticated JRA user.
        if (tblAppUser.getAppUser() != null && tblAppUser.getAppUser().getOAuthType() != EnumTypes.OAuthType.Jra)
            menu.setGroupVisible(R.id.menu_main_user_profile, false);

        return true;
    }
    @Override
    protected void onPause()
    {
        Transporter.setApplicationInBackGround(true);
        super.onPause();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
	}
}
