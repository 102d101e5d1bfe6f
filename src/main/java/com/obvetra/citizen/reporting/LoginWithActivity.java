/*
 * Shows the sign-in choices and turns a successful sign-in into one stored active app user before
 * opening MainTabActivity. The Facebook, Google, work-account and email buttons each appear only
 * when their resource flag is set. Facebook and email hand off to other activities. The
 * work-account button opens a browser with a fresh state value saved in shared preferences, and
 * the redirect comes back as the intent data that onCreate checks. Google sign-in runs through
 * GoogleApiClient: RetrieveTokenTask fetches a token off the UI thread, JRAService posts it
 * through PublicJsonWebServiceAction, and LocalLogin stores the guid that comes back. With no
 * intent data, an already active stored user skips this screen.
 */
package com.obvetra.citizen.reporting;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obvetra.CitrepStyle;
import com.obvetra.DependencyFactory;
import com.obvetra.TaskHelper;
import com.obvetra.common.FileUtil;
import com.obvetra.common.StringUtil;
import com.obvetra.soa.call.JsonWebService;
import com.obvetra.soa.model.entities.AppUser;
import com.obvetra.soa.servicemodel.EnumTypes;
import com.obvetra.sqlite.datasource.AppUserDataSource;
import com.obvetra.sqlite.table.tblAppUser;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Implements OnConnectionFailedListener because enableAutoManage in setupGoogleLogin takes this
 * activity as its failure listener.
 */
public class LoginWithActivity extends BaseActivity implements
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Built by setupGoogleLogin during onCreate, before any Google button click can use it to get
	 * a sign-in intent.
	 */
	private GoogleApiClient mGoogleApiClient;
	private static final String TAG = "auth_error";

	/**
	 * Activity result code
	 */
	private static final int REQUEST_GOOGLE_SIGNIN = 30;

	/**
	 * Created on first use in onCreate or LocalLogin, so every path that touches the database
	 * checks it for null first.
	 */
	public AppUserDataSource dataSourceAppUser;
	/**
	 * Set only in RetrieveTokenTask.onPostExecute; JRAService, LocalLogin and
	 * PublicJsonWebServiceAction read it, so they depend on token retrieval having run first.
	 */
	private AppUser appUser;

	private FrameLayout bFacebookLogin, bGoogleLogin, bEmailLogin,
			bWorkAccountLogin;

	private ProgressBar pbLogin;

	private TextView tvLogin, tvTermsAndConditions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_with);
		// this will load the SQLCipher native library into memory.
		SQLiteDatabase.loadLibs(this.getApplicationContext());

		pbLogin = (ProgressBar) findViewById(R.id.pbLogin);
		tvLogin = (TextView) findViewById(R.id.tvLogin);
		tvLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each login action starts with the same guard: if permissions or Play Services
				// are missing, askForPermissions is called and nothing is started.
				if (!hasAllPermissions() || !checkPlayServices()) {
					askForPermissions();
					return;
				}
				startActivity(new Intent(LoginWithActivity.this,
						RegisterActivity.class));

			}
		});

		tvTermsAndConditions = (TextView) findViewById(R.id.tvTermsAndConditions);
		tvTermsAndConditions.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WebLink(EnumTypes.StandardUrl.TermsAndConditions);

			}
		});

		bFacebookLogin = (FrameLayout) findViewById(R.id.bFacebookLogin);

		// When a flag is off, its button gets no listener and keeps whatever visibility the layout
		// gives it.
		if (getResources().getBoolean(R.bool.enableFacebookLogin)) {
			bFacebookLogin.setVisibility(View.VISIBLE);
			bFacebookLogin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!hasAllPermissions() || !checkPlayServices()) {
						askForPermissions();
						return;
					}
					Intent fbIntent = new Intent(LoginWithActivity.this,
							AuthenticationOAuthActivity.class);
					fbIntent.putExtra("LogInType", EnumTypes.OAuthType.Facebook);
					startActivity(fbIntent);
				}
			});
		}

		bGoogleLogin = (FrameLayout) findViewById(R.id.bGoogleLogin);

		// Runs whether or not Google login is enabled, so the client is always built.
		setupGoogleLogin();

		if (getResources().getBoolean(R.bool.enableGoogleLogin)) {
			bGoogleLogin.setVisibility(View.VISIBLE);

			bGoogleLogin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!hasAllPermissions() || !checkPlayServices()) {
						askForPermissions();
						return;
					}
					Intent signInIntent = Auth.GoogleSignInApi
							.getSignInIntent(mGoogleApiClient);
					// The result comes back through onActivityResult under the same request code.
					startActivityForResult(signInIntent, REQUEST_GOOGLE_SIGNIN);

				}
			});
		}

		if (getResources().getBoolean(R.bool.enableWorkAccountLogin)) {
			bWorkAccountLogin = (FrameLayout) findViewById(R.id.bWorkAccountLogin);
			bWorkAccountLogin.setVisibility(View.VISIBLE);

			bWorkAccountLogin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!hasAllPermissions() || !checkPlayServices()) {
						askForPermissions();
						return;
					}
					String url = getString(R.string.oauth_url);
					Intent i = new Intent(Intent.ACTION_VIEW);
					// A fresh state goes with the request, and only a reply that brings it back
					// signs in.
					String state = AuthenticationOAuthActivity.newOAuthState();
					// Stored in shared preferences rather than in a field because the redirect
					// check in onCreate reads it back from there.
					FileUtil.setSharePreference(LoginWithActivity.this, "OAuthState", state);
					// For example, oauth_url followed by ?state=<value>; appendQueryParameter
					// encodes the value and adds & instead if the URL already has a query.
					i.setData(Uri.parse(url).buildUpon().appendQueryParameter("state", state).build());
					startActivity(i);
				}
			});
		}

		if (getResources().getBoolean(R.bool.enableEmailLogin)) {
			bEmailLogin = (FrameLayout) findViewById(R.id.bEmailLogin);
			bEmailLogin.setVisibility(View.VISIBLE);

			bEmailLogin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!checkPlayServices() || !hasAllPermissions()) {
						askForPermissions();
						return;
					}
					Intent fbIntent = new Intent(LoginWithActivity.this,
							AuthenticationJraActivity.class);
					startActivity(fbIntent);

				}
			});
		}

		// Non-null data means this launch is the work-account redirect, whose query parameters
		// carry the outcome.
		Intent intent = getIntent();
		Uri data = intent.getData();
		if (data != null) {
			String success = data.getQueryParameter("Success");
			String state = FileUtil.getSharePreference(this, "OAuthState");
			// Success is compared after upper-casing, so "true" and "True" both pass. A missing
			// stored state fails the check, so a redirect without a prior work-account click
			// cannot sign in.
			if (success != null && success.toUpperCase().equals("TRUE")
					&& state != null && state.equals(data.getQueryParameter("state"))) {
				// Clearing the stored state means the same redirect cannot sign in a second time.
				FileUtil.setSharePreference(this, "OAuthState", null);

				// The user comes only from the Sub and Mail parameters; unlike LocalLogin, no
				// token or names are stored.
				tblAppUser user = new tblAppUser();
				user.setGuid(data.getQueryParameter("Sub"));
				user.setEmail(data.getQueryParameter("Mail"));
				user.setOAuthType(EnumTypes.OAuthType.Jra);
				user.setActive(true);
				Date date = new Date();
				user.setLastNotificationTime(date.getTime());

				// now delete all the categories that are currently stored in
				// the local categories store
				DependencyFactory.getInstance(LoginWithActivity.this)
						.getCategoryPersistantStorage().deleteCategories();

				if (dataSourceAppUser == null) {
					dataSourceAppUser = new AppUserDataSource(
							LoginWithActivity.this);
				}
				// Clearing stored users before the insert leaves the new user as the one
				// getActiveAppUser finds on later launches.
				dataSourceAppUser.deleteAllUsers();
				dataSourceAppUser.insertAppUser(user);
				// This is the same static holder that the no-data branch below fills and reads
				// through getAppUser.
				tblAppUser.setAppUser(user);
				startActivity(new Intent(LoginWithActivity.this, MainTabActivity.class));
				LoginWithActivity.this.finish();

			} else {
				// The Message parameter picks the alert. Null gives generic text, and any
				// unrecognised value is shown as it is.
				String message = data.getQueryParameter("Message");
				if (message == null)
					Crouton.showText(this, "Unable to authenticate", CitrepStyle.ALERT);
				else if (message.equals("NO_EMAIL") || message.equals("NO_CONSENT")){
					// Neither the back key nor a touch outside closes the dialog. show() does not
					// wait, so LogOut runs while the dialog is still open.
					new MaterialDialog.Builder(this)
		            .title("Access Denied")
		            .content("Please ensure you have provided consent to access your basic profile on the Access Manager.  Please try again or contact support if problem persists.")
		            .positiveText("OK")
		            .cancelable(false)
					.positiveColorRes(R.color.white)
					.callback(new MaterialDialog.ButtonCallback() {
		                @Override
		                public void onPositive(MaterialDialog dialog) {
		                    super.onPositive(dialog);
		                }
		            })
		            .canceledOnTouchOutside(false)
		            .show();
					LogOut();
				}
				else if (message.equals("NO_SUB"))
					Crouton.showText(this, "Unable to fetch your unique identification from Access Manager. "
							+ "Please try again or contact support if problem persists", CitrepStyle.ALERT);
				else if (message.equals("NO_CONSENT"))
					Crouton.showText(this, "Please ensure you have provided consent to access your basic profile on the Access Manager.  "
							+ "Please try again or contact support if problem persists.", CitrepStyle.ALERT);
				else if (message.equals("NO_CODE"))
					Crouton.showText(this, "Could not authenticate. Please contact support if the problem persists", CitrepStyle.ALERT);
				else
					Crouton.showText(this, message, CitrepStyle.ALERT);
			}
		} else {
			// A normal launch restores the stored active user, if there is one.
			if (dataSourceAppUser == null) {
				dataSourceAppUser = new AppUserDataSource(this);
			}
			tblAppUser.setAppUser(dataSourceAppUser.getActiveAppUser());
			// Null means no active user, so the login screen stays.
			if (tblAppUser.getAppUser() != null) {
				startActivity(new Intent(LoginWithActivity.this,
						MainTabActivity.class));
				LoginWithActivity.this.finish();
			}
		}
	}

	private void setupGoogleLogin() {
		// Asks for the email and, using google_app_id, for both an ID token and a server auth
		// code.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
				GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
				.requestIdToken(getString(R.string.google_app_id))
				.requestServerAuthCode(getString(R.string.google_app_id))
				.build();
		// Build a GoogleApiClient with access to GoogleSignIn.API and the above
		// options.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.enableAutoManage(this, this)
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes get only the super call.
		if (requestCode == REQUEST_GOOGLE_SIGNIN) {
			GoogleSignInResult result = Auth.GoogleSignInApi
					.getSignInResultFromIntent(data);
			handleSignInResult(result);
		}
	}

	private void handleSignInResult(GoogleSignInResult result) {
		// A failed or cancelled sign-in does nothing further, and the progress bar stays hidden.
		if (result.isSuccess()) {
			GoogleSignInAccount acct = result.getSignInAccount();

			pbLogin.setVisibility(View.VISIBLE);

			// The account email becomes the account name for GoogleAuthUtil.getToken, which runs
			// in the background task.
			TaskHelper.execute(new RetrieveTokenTask(), acct.getEmail());
		}
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		// Connection failed

	}

	/**
	 * Log in at the service with the OAuth token of the app user
	 */
	private void JRAService() {
		// BuildParams packs token, secret, type and names into the request map. On the Google path
		// the names are whatever a fresh AppUser holds, because RetrieveTokenTask sets only token,
		// type and secret.
		Map map = new AuthenticationPublicService(this).BuildParams(
				appUser.getOAuthToken(), appUser.getTokenSecret(),
				appUser.getOAuthType(), appUser.getFirstName(),
				appUser.getLastName());
		pbLogin.setVisibility(View.VISIBLE);
		// The bar is hidden again in PublicJsonWebServiceAction.onPostExecute, on every outcome.
		TaskHelper.execute(new PublicJsonWebServiceAction(), map);
	}

	private void LocalLogin() {
		// Copies appUser into a table row. The guid is the one the service returned just before
		// this call.
		tblAppUser user = new tblAppUser();
		user.setGuid(appUser.getGuid());
		user.setEmail(appUser.getEmail());
		user.setOAuthToken(appUser.getOAuthToken());
		user.setOAuthType(appUser.getOAuthType());
		user.setFirstName(appUser.getFirstName());
		user.setLastName(appUser.getLastName());
		user.setActive(true);
		Date date = new Date();
		user.setLastNotificationTime(date.getTime());

		if (dataSourceAppUser == null) {
			dataSourceAppUser = new AppUserDataSource(this);
		}
		// Clearing before inserting leaves this user as the only stored user, as in the redirect
		// branch of onCreate.
		dataSourceAppUser.deleteAllUsers();
		dataSourceAppUser.insertAppUser(user);
		tblAppUser.setAppUser(user);
		startActivity(new Intent(LoginWithActivity.this,
				MainTabActivity.class));
		LoginWithActivity.this.finish();
	}

	/**
	 * Posts the login map in the background and turns the response string into either LocalLogin
	 * or a toast followed by finish.
	 */
	public class PublicJsonWebServiceAction extends
			AsyncTask<Map, Void, String> {

		public PublicJsonWebServiceAction() {
		}

		@Override
		protected String doInBackground(Map... map) {
			String responseString = null;
			Log.d("Login Thread", Thread.currentThread().getName());
			try {
				// The endpoint is service_url with "User.svc/oauth/login2/" appended.
				String _url = getString(R.string.service_url)
						+ "User.svc/oauth/login2/";

				// Only the first map is sent. Any exception is logged and leaves null, which
				// onPostExecute reports as a connection timeout.
				responseString = JsonWebService.post(_url, map[0]);

			} catch (Exception e) {
				Log.e("Login Thread", String.valueOf(e.getMessage()));
			}

			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			pbLogin.setVisibility(View.GONE);
			if (null != result) {
				// The strings "-10" and "-11" select the timeout and DNS messages. Either way the
				// activity then closes.
				if (result.equals("-10")) {
					Toast.makeText(LoginWithActivity.this,
							getString(R.string.connection_timeout),
							Toast.LENGTH_LONG).show();
					finish();
				} else if (result.equals("-11")) {

					Toast.makeText(LoginWithActivity.this,
							getString(R.string.dns_error), Toast.LENGTH_LONG)
							.show();
					finish();
				} else {
					String[] working = null;
					// A null array means the response could not be read. Otherwise the first
					// element holds the status, and on "success" the second holds the guid.
					working = StringUtil.UserObject(result);
					if (working == null) {
						Toast.makeText(LoginWithActivity.this,
								getString(R.string.login_failed),
								Toast.LENGTH_LONG).show();
						finish();
					} else if (working[0].equals("success")) {
						appUser.setGuid(working[1]);
						LocalLogin();
					} else if (working[0].equals("false")) {
						Toast.makeText(LoginWithActivity.this,
								"Error in authenticating your account.",
								Toast.LENGTH_LONG).show();
						finish();
					}
				}

			} else {
				Toast.makeText(LoginWithActivity.this,
						getString(R.string.connection_timeout),
						Toast.LENGTH_LONG).show();
				finish();
			}

		}
	}

	/**
	 * Gets a Google access token for the signed-in account without blocking the UI thread, then
	 * starts the service login.
	 */
	private class RetrieveTokenTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String accountName = params[0];
			// GoogleAuthUtil expects "oauth2:" followed by space-separated scopes.
			String scopes = "oauth2:profile email";
			String token = null;
			try {
				token = GoogleAuthUtil.getToken(getApplicationContext(),
						accountName, scopes);
			} catch (IOException e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
			} catch (UserRecoverableAuthException e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
			} catch (GoogleAuthException e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
			}
			// Null after any caught failure.
			return token;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			pbLogin.setVisibility(View.GONE);
			// A new AppUser is made for each sign-in. The empty token secret fills the secret
			// parameter that BuildParams takes.
			appUser = new AppUser();
			appUser.setOAuthToken(s);
			appUser.setOAuthType(EnumTypes.OAuthType.Google);
			appUser.setTokenSecret("");
			// Runs on the UI thread and starts the second background task, which does the service
			// login.
			JRAService();
		}
	}
}
