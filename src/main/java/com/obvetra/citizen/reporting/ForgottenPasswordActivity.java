/*
 * Lets a user request a temporary password by email, then moves them to ResetPasswordActivity once
 * the request succeeds. The reset button checks that the address is present and well formed and
 * that a connection exists. It then shows a new progress dialog and starts ForgotPassword, which
 * calls UserRepository.resetPassword in the background and wraps either the response or a
 * GatewayException in an AsyncResult. On success the stored users are deleted and a confirmation
 * alert leads to the reset screen; errors appear as a Crouton. JsonWebServiceAction calls a JSON
 * endpoint built by BuildUrlForgottenPassword and maps its string reply to alerts.
 */
package com.obvetra.citizen.reporting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obvetra.CitrepStyle;
import com.obvetra.DependencyFactory;
import com.obvetra.TaskHelper;
import com.obvetra.common.AlertUtil;
import com.obvetra.common.DeviceUtil;
import com.obvetra.common.EmailUtil;
import com.obvetra.common.NetworkUtil;
import com.obvetra.common.StringUtil;
import com.obvetra.common.Transporter;
import com.obvetra.dataaccess.gateway.GatewayException;
import com.obvetra.model.AsyncResult;
import com.obvetra.model.user.PasswordResetResponse;
import com.obvetra.repository.UserRepository;
import com.obvetra.soa.call.JsonWebService;
import com.obvetra.soa.model.entities.AppUser;
import com.obvetra.soa.servicemodel.EnumTypes;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import de.keyboardsurfer.android.widget.crouton.Crouton;

public class ForgottenPasswordActivity extends BaseActivity implements View.OnClickListener {

    //Controls from Layout Xml
    EditText mEmailEdit;
    LinearLayout mResetButton, have_temp_password, bottom_footer;

    //Variables
    ProgressDialog mProgressBar;
    Activity mActivity;
    /**
     * Set in onCreate from DependencyFactory. ForgotPassword reads it in the background, so it
     * must be set before any click can start a request.
     */
    private UserRepository userRepository;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgotten_password);

        mActivity = this;
        userRepository = DependencyFactory.getInstance(this).getUserRepository();

        Initialize();
    }

    private void Initialize() {
        mEmailEdit = (EditText) findViewById(R.id.email);

        mResetButton = (LinearLayout) findViewById(R.id.reset_button);
        mResetButton.setOnClickListener(this);

        have_temp_password = (LinearLayout) findViewById(R.id.have_temp_password);
        have_temp_password.setOnClickListener(this);

        bottom_footer = (LinearLayout) findViewById(R.id.bottom_footer);
        final LinearLayout view = (LinearLayout) findViewById(R.id.activityRoot);
        // Applies the same footer rule as the feedback screen. On phones the footer is hidden when
        // the root view is taller than the activity root by more than a third of the root height.
        // Otherwise it shows only in horizontal orientation, and tablets are left unchanged.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (!DeviceUtil.GetDeviceInfo(mActivity).getIsDeviceTablet()) {
                    int heightDiff = view.getRootView().getHeight() - view.getHeight();

                    if (heightDiff > view.getRootView().getHeight() / 3) {
                        bottom_footer.setVisibility(View.GONE);
                    } else {
                        if (DeviceUtil.GetPhoneOrientation(mActivity) == EnumTypes.PhoneOrientation.Horizontal) {
                            bottom_footer.setVisibility(View.VISIBLE);
                        } else {
                            bottom_footer.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        Transporter.setApplicationInBackGround(true);
        super.onPause();
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.have_temp_password) {
            startActivity(new Intent(this, ResetPasswordActivity.class));
        } else if (view.getId() == R.id.reset_button) {
            // The checks run in order: null text, then address format, then connectivity. Only
            // when all three pass is a request started.
            String emailText = StringUtil.getEditTextText(mEmailEdit);

            if (emailText != null) {
                if (EmailUtil.checkEmail(emailText)) {
                    // get internet connection status through phone
                    NetworkUtil networkUtil = new NetworkUtil();
                    if (networkUtil.IsNetworkConnectionAvailable(this)) {

                        // Show process bar
                        mProgressBar = new ProgressDialog(view.getContext());
                        mProgressBar.setCancelable(true);
                        mProgressBar.setMessage("Please wait ...");
                        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        mProgressBar.show();
                        // Asynchronous call to the web service
                        try {
                            // The task keeps its own copy of the address from construction, so
                            // edits made while it runs do not change the request.
                            TaskHelper.execute(new ForgotPassword(StringUtil.getEditTextText(mEmailEdit)));
                        } catch (Exception e) {
                            // Reached only if starting the task throws. Errors during the request
                            // come back through AsyncResult instead.
                            mProgressBar.dismiss();
                            AlertUtil.messageAlert(ForgottenPasswordActivity.this, "Forgot password", getString(R.string.forgot_connectivity));
                        }
                    } else {
                        AlertUtil.messageAlert(ForgottenPasswordActivity.this, "Forgot password", getString(R.string.networkInactiveError));
                    }
                } else {
                    AlertUtil.messageAlert(ForgottenPasswordActivity.this, "Forgot password", getString(R.string.email_invalid));
                }
            } else {
                AlertUtil.messageAlert(ForgottenPasswordActivity.this, "Forgot password", getString(R.string.email_address_null));
            }
        }
    }

    private String BuildUrlForgottenPassword() {
        // String.valueOf turns a null text into the word "null" rather than throwing.
        String email = String.valueOf(StringUtil.getEditTextText(mEmailEdit));
        try {
            email = URLEncoder.encode(email, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        String url = mActivity.getString(R.string.service_url) + "user.svc/passwordreset/" +
                "?serviceToken=" + mActivity.getString(R.string.service_token) + "&email=" + email;
        return url;
    }

    //Password reset through the JSON web service
    public class JsonWebServiceAction extends AsyncTask<AppUser, Void, String> {
        @Override
        protected String doInBackground(AppUser... urls) {
            String response = null;
            try {
                // Any exception leaves response null, which onPostExecute reports as a connection
                // timeout.
                response = JsonWebService.get(
                        getBaseContext(),
                        BuildUrlForgottenPassword());

            } catch (Exception e) {
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            mProgressBar.dismiss();

            if (result != null) {
                // "-10" and "-11" are matched before parsing. Boolean.parseBoolean returns true
                // only for "true" in any letter case, so any other reply, "1" included, is shown
                // as an invalid address.
                if (result.equals("-10")) {
                    AlertUtil.messageAlert(ForgottenPasswordActivity.this, "Forgot password", getString(R.string.connection_timeout));

                } else if (result.equals("-11")) {
                    AlertUtil.messageAlert(ForgottenPasswordActivity.this, "Forgot password", getString(R.string.dns_error));

                } else {
                    Boolean worker = Boolean.parseBoolean(result);
                    if (worker) {
                        // All stored users are removed before the alert. Confirming it opens the
                        // reset screen and closes this one.
                        dataSourceAppUser.deleteAllUsers();
                        AlertUtil.confirmationAlert(ForgottenPasswordActivity.this, "Forgot password", getString(R.string.temp_password_email), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startActivity(new Intent(ForgottenPasswordActivity.this, ResetPasswordActivity.class));
                                finish();
                            }
                        });
                    } else {
                        AlertUtil.messageAlert(ForgottenPasswordActivity.this, "Forgot password", getString(R.string.email_invalid));
                    }
                }
            } else {
                AlertUtil.messageAlert(ForgottenPasswordActivity.this, "Forgot password", getString(R.string.connection_timeout));
            }
        }
    }

    public class ForgotPassword extends AsyncTask<AppUser, Void, AsyncResult<PasswordResetResponse>> {
        /**
         * Captured at construction and used as the only input, since the varargs passed to
         * doInBackground are ignored.
         */
        private final String Email;

        public ForgotPassword(final String Email) {
            this.Email = Email;
        }

        @Override
        protected AsyncResult<PasswordResetResponse> doInBackground(AppUser... urls) {
            AsyncResult<PasswordResetResponse> result;
            // Only GatewayException is caught. The AsyncResult carries either the response or that
            // error, never both.
            try {
                PasswordResetResponse responseBase =  userRepository.resetPassword(Email);
                result = new AsyncResult<PasswordResetResponse>(responseBase);
            } catch (GatewayException e) {
                result = new AsyncResult<PasswordResetResponse>(e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(AsyncResult<PasswordResetResponse> result) {
            // When isActive is false the whole result is dropped, including dismissing the dialog
            // and deleting the stored users.
            if (isActive) {
                mProgressBar.dismiss();

                if(result.getError() != null){
                    // Shows the exception's localized message as an alert-style Crouton. The email
                    // field keeps its text for another try.
                    Crouton.makeText(ForgottenPasswordActivity.this, result.getError().getLocalizedMessage(), CitrepStyle.ALERT).show();
                }else{
                    // Success clears every stored user before the confirmation, as in
                    // JsonWebServiceAction, then the reset screen replaces this one.
                    dataSourceAppUser.deleteAllUsers();
                    AlertUtil.confirmationAlert(ForgottenPasswordActivity.this, "Forgot password", ForgottenPasswordActivity.this.getString(R.string.temp_password_email), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startActivity(new Intent(ForgottenPasswordActivity.this, ResetPasswordActivity.class));
                            finish();
                        }
                    });
                }
            }
        }
    }
}
