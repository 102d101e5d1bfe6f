/*
 * Entry screen that offers the login choices and forwards users who are already signed in.
 * onCreate loads the active stored user. When the hasRegister flag is false, it goes straight to
 * AuthenticationJraActivity; otherwise a stored user is sent to MainTabActivity, after a one-time
 * prompt on builds that DeviceUtil reports as not from the store. Each login button first checks
 * the network, then permissions and Play Services, before opening the matching sign-in activity.
 */
package com.obvetra.citizen.reporting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvetra.common.AlertUtil;
import com.obvetra.common.DeviceUtil;
import com.obvetra.common.NetworkUtil;
import com.obvetra.common.Transporter;
import com.obvetra.soa.servicemodel.EnumTypes;
import com.obvetra.sqlite.table.tblAppUser;

@SuppressWarnings({"deprecation", "unused"})
@SuppressLint("InlinedApi")
public class AuthenticationMainActivity extends BaseActivity implements View.OnClickListener {

    LinearLayout facebook, google, twitter, jra, terms_and_conditions, jra_sign_up;
    TextView google_text, facebook_text, twitter_text, jra_text;
    ImageView obvetra_click;
    TextView terms_and_conditions_label;
    Context mContext;

    Activity mActivity;
    Boolean isStoreApp;
    // The request code that onActivityResult matches; the same value is also tested as the result
    // code.
    private final int DELETE_APP = 9997;

    public void onCreate(Bundle savedInstanceState){

        mContext  = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_main);

        mActivity =  this;
        Initialize();


        //*** If the store is not empty ***//
        tblAppUser.setAppUser(null);
        if(dataSourceAppUser != null) {
            tblAppUser.setAppUser(dataSourceAppUser.getActiveAppUser());
        }



        appSystem = DeviceUtil.GetDeviceInfo(this);
        isStoreApp  = DeviceUtil.isStoreVersion(this);


        //*** Safty Features ***//
        if(getResources().getBoolean(R.bool.hasRegister) == false){
            Intent intent = new Intent(this, AuthenticationJraActivity.class);
            startActivity(intent);
            finish();
        } else {
            if (tblAppUser.getAppUser() != null) {
                // The network state is only reported with a toast; a stored user is forwarded
                // either way.
                if (NetworkUtil.IsNetworkConnectionAvailable(this)) {
                } else {
                    Toast.makeText(this, getString(R.string.network_inactive_main), Toast.LENGTH_SHORT).show();
                }

                // A non-store build shows the side-load prompt once. NoSideLoadProd sets
                // SIDE_LOAD_ASKED, so later launches go straight to MainTabActivity.
                if(isStoreApp == false){
                    if(Transporter.getSIDE_LOAD_ASKED(this) == false){
                        NoSideLoadProd();
                    } else {
                        //*** Move to MainTabActivity ***//
                        Intent intent = new Intent(this, MainTabActivity.class);
                        startActivity(intent);
                        finish();//end this one;
                    }
                } else {
                    Intent intent = new Intent(this, MainTabActivity.class);
                    startActivity(intent);
                    finish();//end this one;
                }
            }
        }



    }


    @Override
    public void onResume() {
        super.onResume();



    }

    private void NoSideLoadProd() {
        // Positive opens the GooglePlay link and stays on this screen; negative continues to
        // MainTabActivity and closes this one. The button labels come from the "Ok,Cancel"
        // argument.
        AlertUtil.decisionAlert(this, getString(R.string.appversion_title), getString(R.string.no_side_load), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        WebLink(EnumTypes.getStandardUrl(EnumTypes.StandardUrl.GooglePlay, mContext));
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        Intent intent = new Intent(AuthenticationMainActivity.this, MainTabActivity.class);
                        startActivity(intent);
                        finish();//end this one;
                        break;
                }
            }
        }, "Ok,Cancel");


        // The asked flag is written after decisionAlert returns, not inside the button handler.
        Transporter.setSIDE_LOAD_ASKED(this,true);
    }



    /***
     * Open Google Play and Get Most Recent Version of the App
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception from the superclass call or from WebLink is caught and discarded.
        try {


            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                case DELETE_APP:
                    // Opens the GooglePlay link only when requestCode and resultCode both equal
                    // DELETE_APP.
                    if (resultCode == DELETE_APP) {
                        //** Open Browser to APP Play ***//
                        WebLink(EnumTypes.getStandardUrl(EnumTypes.StandardUrl.GooglePlay, mContext));
                    }
                        break;
                default:
                    break;

            }
        } catch (final Exception e) {

            e.getMessage();
        }
    }


    private void Initialize(){

        //*** OAuth ****//
        facebook = (LinearLayout) findViewById(R.id.btn_login_with_fb);
        facebook.setOnClickListener(this);

        google = (LinearLayout) findViewById(R.id.btn_login_with_go);
        twitter = (LinearLayout) findViewById(R.id.btn_login_with_tw);
        jra = (LinearLayout) findViewById(R.id.btn_login_with_jra);
        jra_sign_up = (LinearLayout) findViewById(R.id.btn_jra_sign_up);
        terms_and_conditions = (LinearLayout) findViewById(R.id.terms_and_conditions);

        terms_and_conditions_label = (TextView) findViewById(R.id.terms_and_conditions_label);
        // Wraps the label's layout text in u tags so Html.fromHtml renders it underlined.
        String _termsAndConditions =  "<u>" + terms_and_conditions_label.getText() + "</u>";
        terms_and_conditions_label.setText(Html.fromHtml(_termsAndConditions));


        google_text = (TextView) findViewById(R.id.google_text);
        jra_text = (TextView) findViewById(R.id.jra_text);
        twitter_text = (TextView) findViewById(R.id.twitter_text);
        facebook_text = (TextView) findViewById(R.id.facebook_text);

        // Each provider label bolds the provider name through Html.fromHtml; the app's own entry
        // uses the app_name string.
        String _facebook_text = "Log in with <b>Facebook</b>";
        facebook_text.setText(Html.fromHtml(_facebook_text));

        String _google_text = "Log in with <b>Google+</b>";
        google_text.setText(Html.fromHtml(_google_text));

        String _twitter_text = "Log in with <b>Twitter</b>";
        twitter_text.setText(Html.fromHtml(_twitter_text));

       String _jra_text = "Log in with <b>" + mActivity.getString(R.string.app_name) + "</b>";
       jra_text.setText(Html.fromHtml(_jra_text));




        obvetra_click = (ImageView) findViewById(R.id.obvetra_click);
        obvetra_click.setOnClickListener(this);

        //*** Twitter login is hidden below API 14 ***//
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            twitter.setVisibility(View.GONE);
        }


        //*** setOnClickListener ***//
        facebook.setOnClickListener(this);
        google.setOnClickListener(this);
        twitter.setOnClickListener(this);
        jra.setOnClickListener(this);
        jra_sign_up.setOnClickListener(this);
        terms_and_conditions.setOnClickListener(this);


    }


    public void onClick(View v){



        // Without a network connection, every button, including terms and the logo link, only
        // shows this alert.
        if (!NetworkUtil.IsNetworkConnectionAvailable(this)){
            AlertUtil.confirmationAlert(this, "Internet Connection", getString(R.string.networkInactiveError), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();

                }
            });
        } else {


            if (v.getId() == R.id.btn_login_with_fb) {
                // If either permissions or Play Services are missing, askForPermissions runs
                // instead of opening the sign-in screen.
                if ((!hasAllPermissions() || !checkPlayServices())) {
                    askForPermissions();
                } else {
                    Intent fbIntent = new Intent(this, AuthenticationOAuthActivity.class);
                    // The provider is passed to AuthenticationOAuthActivity as the LogInType
                    // extra.
                    fbIntent.putExtra("LogInType", EnumTypes.OAuthType.Facebook);
                    startActivity(fbIntent);
                }
            } else if (v.getId() == R.id.btn_login_with_go && checkPlayServices()) {
                if (!hasAllPermissions()) {
                    askForPermissions();
                } else {
                    Intent goIntent = new Intent(this, AuthenticationOAuthActivity.class);
                    goIntent.putExtra("LogInType", EnumTypes.OAuthType.Google);
                    startActivity(goIntent);
                }


            } else if (v.getId() == R.id.btn_login_with_tw) {
                if ((!hasAllPermissions() || !checkPlayServices())) {
                    askForPermissions();
                } else {
                    Intent twIntent = new Intent(this, AuthenticationTwitter2Activity.class);
                    // The doLogIn extra set to true is passed to AuthenticationTwitter2Activity.
                    twIntent.putExtra("doLogIn", true);
                    startActivity(twIntent);
                }
            } else if (v.getId() == R.id.btn_login_with_jra) {
                if ((!hasAllPermissions() || !checkPlayServices())) {
                    askForPermissions();
                } else {
                    Intent intent = new Intent(this, AuthenticationJraActivity.class);
                    startActivity(intent);
                }
            } else if (v.getId() == R.id.btn_jra_sign_up) {
                if ((!hasAllPermissions() || !checkPlayServices())) {
                    askForPermissions();
                } else {
                    startActivity(new Intent(this, RegisterActivity.class));
                }

            } else if (v.getId() == R.id.terms_and_conditions) {
                WebLink(EnumTypes.StandardUrl.TermsAndConditions);

            } else if (v.getId() == R.id.obvetra_click) {
                WebLink(EnumTypes.getStandardUrl(EnumTypes.StandardUrl.Obvetra, mContext));

            }
        }
    }






}
