/*
 * Signs a user in with email and password against the app's own account service and, on success,
 * stores that user as the only local account before handing off to the main authentication screen.
 * onCreate wires the views and, when a user is already stored, jumps straight to MainTabActivity.
 * A login click checks the fields and the network, shows a progress dialog and runs LoginUser in
 * the background through the UserRepository. Its onPostExecute either shows the error or replaces
 * the stored user and clears stored categories. JsonWebServiceAction is a second, URL-based login
 * path that parses a status string and then notifies the optional IJobListener.
 */
package com.obvetra.citizen.reporting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetra.CitrepStyle;
import com.obvetra.DependencyFactory;
import com.obvetra.TaskHelper;
import com.obvetra.common.DeviceUtil;
import com.obvetra.common.EmailUtil;
import com.obvetra.common.Transporter;
import com.obvetra.dataaccess.gateway.GatewayException;
import com.obvetra.model.AsyncResult;
import com.obvetra.model.user.LoginResponse;
import com.obvetra.repository.UserRepository;
import com.obvetra.soa.call.JsonWebService;
import com.obvetra.soa.model.entities.AppUser;
import com.obvetra.soa.servicemodel.EnumTypes;
import com.obvetra.sqlite.table.tblAppUser;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.Date;

import static com.obvetra.common.AlertUtil.messageAlert;
import static com.obvetra.common.NetworkUtil.IsNetworkConnectionAvailable;
import static com.obvetra.common.StringUtil.UrlEncodingValue;
import static com.obvetra.common.StringUtil.UserObject;
import static com.obvetra.common.StringUtil.getEditTextText;
import static com.obvetra.common.StringUtil.getMd5HashUNICODE;
import static com.obvetra.soa.servicemodel.EnumTypes.getStandardUrl;

@SuppressWarnings("deprecation")
public class AuthenticationJraActivity extends BaseActivity implements View.OnClickListener {


    ImageView obvetraClick;
    EditText Email, Password;
    LinearLayout bottom_footer, btn_main_sign_in, Login;
    TextView ForgottenPassword, Register;
    FrameLayout ShowPassword;
    ImageView show_password_icon;
    /**
     * Static, so the show/hide state is shared by every instance of this activity; Initialize
     * resets it to false each time the screen is created, so the first toggle takes the reveal
     * branch.
     */
    private static Boolean IsPasswordShow = false;
    Context mContext;
    Activity mActivity;
    private Boolean ResetPasswordLoginInitialize;
    /**
     * Optional callback; only JsonWebServiceAction calls it, after handling its result, and a null
     * listener is skipped.
     */
    private IJobListener listener;
    private UserRepository userRepository;

    public void setListener(IJobListener listener) {
        this.listener = listener;
    }

    /**
     * Callback fired once JsonWebServiceAction's onPostExecute has shown its outcome, on the UI
     * thread.
     */
    public interface IJobListener {
        void executionDone();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_jra);
        mContext = this;
        mActivity = this;
        // LoginUser.doInBackground calls this repository, so it must be set before any login click
        // can start that task.
        userRepository = DependencyFactory.getInstance(this).getUserRepository();
        Initialize();

    }

    /**
     * Initialize view display
     */
    private void Initialize() {


        obvetraClick = (ImageView) findViewById(R.id.obvetra_click);
        obvetraClick.setOnClickListener(this);


        Login = (LinearLayout) findViewById(R.id.login_button);
        Login.setOnClickListener(this);


        show_password_icon =(ImageView) findViewById(R.id.show_password_icon);
        IsPasswordShow = false;

        ForgottenPassword = (TextView) findViewById(R.id.forgot_password_link);
        ForgottenPassword.setOnClickListener(this);


        Register = (TextView) findViewById(R.id.register_link);
        Register.setOnClickListener(this);

        btn_main_sign_in = (LinearLayout) findViewById(R.id.btn_main_sign_in);
        btn_main_sign_in.setOnClickListener(this);


        // When the hasRegister flag is false, the sign-in-with and register entries are made
        // INVISIBLE, keeping their layout space, rather than GONE.
        if (getResources().getBoolean(R.bool.hasRegister) == false) {
            btn_main_sign_in.setVisibility(View.INVISIBLE);
            Register.setVisibility(View.INVISIBLE);
        }

        Email = (EditText) findViewById(R.id.email);
        Password = (EditText) findViewById(R.id.password);
        ShowPassword = (FrameLayout) findViewById(R.id.show_password);
        ShowPassword.setOnClickListener(this);

        // Clears the cached locations held in the shared Transporter state whenever this screen is
        // created.
        Transporter.latLong = null;
        Transporter.LastKnownGpsLatLong = null;


        // Loads the active stored user into the static tblAppUser slot; the check at the end of
        // this method relies on it to skip the login form.
        tblAppUser.setAppUser(dataSourceAppUser.getActiveAppUser());
        appSystem = DeviceUtil.GetDeviceInfo(this);

        bottom_footer = (LinearLayout) findViewById(R.id.bottom_footer);
        final LinearLayout view = (LinearLayout) findViewById(R.id.activityRoot);

        //*** On phones, hide the footer while the keyboard is open or when not in landscape ***//
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Tablets skip the whole check, so their footer keeps whatever visibility the
                // layout gave it.
                if (!DeviceUtil.GetDeviceInfo(mActivity).getIsDeviceTablet()) {
                    // The gap between the root view and this layout is taken as the soft keyboard.
                    // Example: root 1800 px and layout 1100 px give a 700 px gap, above 1800 / 3 =
                    // 600, so the footer is hidden.
                    int heightDiff = view.getRootView().getHeight() - view.getHeight();
                    if (heightDiff > view.getRootView().getHeight() / 3) {
                        bottom_footer.setVisibility(View.GONE);
                    } else if ((DeviceUtil.GetPhoneOrientation(mActivity) != EnumTypes.PhoneOrientation.Horizontal)) {
                        bottom_footer.setVisibility(View.GONE);
                    } else {
                        bottom_footer.setVisibility(View.VISIBLE);
                    }
                }


            }

        });

        //*** Check to see if authenicated ***//
        if (tblAppUser.getAppUser() != null) {

            //*** Move to MainTabActivity ***//
            Intent intent = new Intent(this, MainTabActivity.class);
            startActivity(intent);
            // Removing this screen means Back from MainTabActivity does not return to the login
            // form.
            finish();//end this one;

        }


    }


    /***
     * Clear the entered credentials whenever the screen is shown
     ***/
    @Override
    public void onResume() {
        super.onResume();
        Email.setText("");
        Password.setText("");
    }

    @Override
    protected void onPause() {
        // Marks the app as backgrounded in the shared Transporter state before the superclass
        // pause runs.
        Transporter.setApplicationInBackGround(true);
        super.onPause();
    }

    @Override
    public void onClick(View v) {


        if (v.getId() == R.id.forgot_password_link) {
            startActivity(new Intent(this, ForgottenPasswordActivity.class));

        } else if (v.getId() == R.id.obvetra_click) {
            WebLink(getStandardUrl(EnumTypes.StandardUrl.Obvetra, mContext));

        } else if (v.getId() == R.id.register_link) {
            startActivity(new Intent(this, RegisterActivity.class));

        } else if (v.getId() == R.id.login_button) {
            LoginActionClick();

        } else if (v.getId() == R.id.show_password) {
            // The toggle swaps the field between masked password input and plain text, keeping the
            // eye icon and the static flag in step.
            if(IsPasswordShow) {
                Password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                show_password_icon.setImageResource(R.drawable.icon_eye_unselected2);
                IsPasswordShow = false;
            } else {
                Password.setInputType(InputType.TYPE_CLASS_TEXT);
                show_password_icon.setImageResource(R.drawable.icon_eye);
                IsPasswordShow = true;
            }

        } else if (v.getId() == R.id.btn_main_sign_in) {
                startActivity(new Intent(this, LoginWithActivity.class));
                // Closing this screen means leaving LoginWithActivity does not come back here.
                finish();

        }
    }


    /**
     * Login Action -> reads the entered credentials and starts the login
     */
    private void LoginActionClick() {
        String username = getEditTextText(Email);
        String password = getEditTextText(Password);

        LoginAction(username, password);
    }

    @SuppressLint("NewApi")
    public void LoginAction(String username, String password) {

        //** Check the controls ***//
        if (username != null && password != null) {

            //** Check email ***//
            if (EmailUtil.checkEmail(username)) {

                //** Check Network ***//
                if (IsNetworkConnectionAvailable(this)) {

                    mProgressBar = new ProgressDialog(mContext);
                    mProgressBar.setMessage("Please wait ...");
                    mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    // Cancelling only hides the dialog; the LoginUser task keeps running, and its
                    // onPostExecute still calls dismiss.
                    mProgressBar.setCancelable(true);
                    mProgressBar.show();

                    // The parameters are only checked; the values sent are read again from the
                    // fields, and the password is hashed with getMd5HashUNICODE before it is
                    // passed to LoginUser.
                    String passwordText = getEditTextText(Password);
                    passwordText  = getMd5HashUNICODE(passwordText);
                    String email = getEditTextText(Email);
                    // The task's result comes back in LoginUser.onPostExecute on the UI thread.
                    TaskHelper.execute(new LoginUser(email, passwordText));

                } else {
                    messageAlert(this, "Login", getString(R.string.networkInactiveError));
                }
            } else {
                messageAlert(this, "Login", getString(R.string.email_invalid));
            }

        } else {
            messageAlert(this, "Login", getString(R.string.required_field_missing));
        }

    }

    /**
     * Builds the GET URL used by JsonWebServiceAction from the service_url and service_token
     * resources. The email goes through UrlEncodingValue, and the password is the
     * getMd5HashUNICODE hash of the field text.
     */
    private String BuildUrlLogin() {
        String password = getEditTextText(Password);
        password = getMd5HashUNICODE(password);
        String email = getEditTextText(Email);

        String url = mContext.getString(R.string.service_url) + "User.svc/login/?serviceToken=" +
                String.valueOf(mContext.getString(R.string.service_token))
                + "&email=" + UrlEncodingValue(email) + "&password=" + password;
        return url;
    }




    /**
     * Runs userRepository.loginUser off the UI thread with the email and the already hashed
     * password given to the constructor; the AppUser params are not read.
     */
    public class LoginUser extends AsyncTask<AppUser, Void, AsyncResult<LoginResponse>> {

        private final String currEmail, Password;

        public LoginUser(String Email, String Password) {
            this.currEmail = Email;
            this.Password = Password;
        }

        @Override
        protected AsyncResult<LoginResponse> doInBackground(AppUser... params) {
            try {
                LoginResponse responseBase = null;
                responseBase = userRepository.loginUser(currEmail , Password);

                return new AsyncResult<>(responseBase);
            } catch (GatewayException e) {
                return new AsyncResult<>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncResult<LoginResponse> result) {
            // isActive comes from BaseActivity; when it is false, the result is dropped without
            // touching the UI.
            if (isActive) {
                mProgressBar.dismiss();
                if (result.getError() != null) {
                    Crouton.makeText(AuthenticationJraActivity.this, result.getError().getLocalizedMessage(), CitrepStyle.ALERT).show();
                } else {
                    // Builds the local user record from the response GUID and the email field
                    // text, marked active with the Jra OAuth type, and with the last notification
                    // time set to now in epoch milliseconds.
                    tblAppUser user = new tblAppUser();
                    user.setGuid(result.getResult().getGUID());
                    user.setEmail(getEditTextText(Email));
                    user.setOAuthType(EnumTypes.OAuthType.Jra);
                    user.setActive(true);

                    Date today = new Date();
                    user.setLastNotificationTime(today.getTime());

                    // Stored categories and all stored users are cleared before the insert, so the
                    // new login becomes the only local user.
                    DependencyFactory.getInstance(AuthenticationJraActivity.this).getCategoryPersistantStorage().deleteCategories();
                    dataSourceAppUser.deleteAllUsers();

                    dataSourceAppUser.insertAppUser(user);
                    tblAppUser.setAppUser(user);
                    Intent intent = new Intent(AuthenticationJraActivity.this, AuthenticationMainActivity.class);
                    // NO_HISTORY and CLEAR_TASK are set and finishAffinity closes this screen and
                    // those below it in the task; AuthenticationMainActivity's onCreate then reads
                    // the stored user and moves on.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finishAffinity();
                }
            }
        }
    }

    /**
     * A login that calls the BuildUrlLogin URL directly and reads the raw response string. Any
     * exception leaves the response null, which ends in the connection_timeout alert.
     */
    public class JsonWebServiceAction extends AsyncTask<AppUser, Void, String> {
        @Override
        protected String doInBackground(AppUser... params) {
            Log.d("Login Thread", String.valueOf(Thread.currentThread().getName()));
            String response = null;
            try {
                response = JsonWebService.get(mContext, BuildUrlLogin());
            } catch (Exception e) {

            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {


            mProgressBar.dismiss();

            // Two fixed response codes map to their own alerts. Any other text is split by
            // UserObject: the first element is a status word and, on success, the second is the
            // user GUID.
            if (result != null) {
                if (result.equals("-10")) {
                    messageAlert(AuthenticationJraActivity.this, "Login", getString(R.string.connection_timeout));

                } else if (result.equals("-11")) {

                    messageAlert(AuthenticationJraActivity.this, "Login", getString(R.string.dns_error));

                } else {
                    //***  Process result ***
                    String[] working = UserObject(result);
                    if (working == null) {
                        messageAlert(AuthenticationJraActivity.this, "Login", getString(R.string.login_failed));

                    } else if (working[0].equals("reset")) {
                        messageAlert(AuthenticationJraActivity.this, "Login", getString(R.string.reset_password));

                    } else if (working[0].equals("false")) {
                        messageAlert(AuthenticationJraActivity.this, "Login", getString(R.string.login_invalid));

                    } else if (working[0].equals("inactive")) {
                        messageAlert(AuthenticationJraActivity.this, "Login", getString(R.string.please_activate_account));

                    } else if (working[0].equals("success")) {
                        //** This is the sqlite user table entry and where to get important information ***//
                        tblAppUser user = new tblAppUser();


                        user.setGuid(working[1]);
                        user.setEmail(getEditTextText(Email));
                        user.setOAuthType(EnumTypes.OAuthType.Jra);
                        user.setActive(true);

                        Date today = new Date();
                        user.setLastNotificationTime(today.getTime());

                        DependencyFactory.getInstance(AuthenticationJraActivity.this).getCategoryPersistantStorage().deleteCategories();
                        dataSourceAppUser.deleteAllUsers();

                        dataSourceAppUser.insertAppUser(user);
                        tblAppUser.setAppUser(user);

                        // Uses a plain startActivity and finish, whereas LoginUser clears the
                        // whole task.
                        Intent intent = new Intent(AuthenticationJraActivity.this, AuthenticationMainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            } else {
                messageAlert(AuthenticationJraActivity.this, "Login", getString(R.string.connection_timeout));
            }


            // Runs after every outcome, including alerts for errors and timeouts.
            if (listener != null) {
                listener.executionDone();
            }

        }
    }

}
