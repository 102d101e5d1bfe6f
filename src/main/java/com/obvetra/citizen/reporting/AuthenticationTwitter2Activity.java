/*
 * Signs a user in through Twitter, registers the resulting token with a remote login service and
 * stores the signed-in user in the local database. onCreate builds the TwitterApp client, the UI
 * handler and the log-in and log-out flags from the intent, and onResume then either logs out or
 * starts authorization. When authorization completes, the listener fills the shared appUser and
 * JRAService posts it on a background task. A "success" reply stores the returned guid and
 * messages the handler, which runs LocalLogin to replace the stored user and open the main
 * authentication screen.
 */
package com.obvetra.citizen.reporting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import com.obvetra.TaskHelper;
import com.obvetra.common.AlertUtil;
import com.obvetra.common.MyMessage;
import com.obvetra.common.StringUtil;
import com.obvetra.common.Twitter.TwitterApp;
import com.obvetra.soa.call.JsonWebService;
import com.obvetra.soa.model.entities.AppUser;
import com.obvetra.soa.servicemodel.EnumTypes;
import com.obvetra.sqlite.table.tblAppUser;

import java.util.Date;
import java.util.Map;

public class AuthenticationTwitter2Activity extends BaseActivity {
	private TwitterApp mTwitter;

	private CheckBox mTwitterBtn;

	Context mContext;

	private Handler twUiSync;

	Boolean doLogOut = false;

	Boolean doLogIn = false;

	AppUser appUser = new AppUser();

	/**
	 * The value "onBackPressed" means the Twitter dialog was left with Back, so the activity
	 * closes; any other value is treated as a finished authorization.
	 */
	private final TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {
		@Override
		public void onComplete(String value) {
			if (value.equals("onBackPressed")) {
				finish();
			} else {

				String username = mTwitter.getUsername();
				// An empty name is shown as "No Name", but the email below takes the raw username,
				// so it can still be empty.
				username = (username.equals("")) ? "No Name" : username;

				mTwitterBtn.setText("  Twitter  (" + username + ")");
				mTwitterBtn.setChecked(true);
				mTwitterBtn.setTextColor(Color.WHITE);

				// The server call happens only with a token; without one the box stays checked and
				// nothing is sent.
				if (mTwitter.hasAccessToken()) {
					appUser.setOAuthToken(mTwitter.getToken());
					appUser.setOAuthType(EnumTypes.OAuthType.Twitter);
					appUser.setTokenSecret(mTwitter.getTokenSecret());
					appUser.setEmail(mTwitter.getUsername());
					appUser.setFirstName(username);
					appUser.setLastName("");

					// Show please wait
					mProgressBar = new ProgressDialog(mContext);
					mProgressBar.setCancelable(false);
					mProgressBar.setMessage("Please wait ...");
					mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mProgressBar.setCancelable(true);
					mProgressBar.show();

					// Runs after every appUser field is set, since JRAService reads them to build
					// the request.
					JRAService();
				}
			}
		}

		@Override
		public void onError(String value) {
			// An error unchecks the box; the user gets no message.
			mTwitterBtn.setChecked(false);
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_twitter7);
		mContext = this;

		mTwitterBtn = (CheckBox) findViewById(R.id.twitterCheck);
		// The box is hidden, so sign-in is started from onResume through the doLogIn flag rather
		// than by a click.
		mTwitterBtn.setVisibility(View.GONE);		

		mTwitterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTwitterClick();
			}
		});

		// Create the UI handler
		Initialize();

		// Check if this is a log out/off request ....
		Intent _intent = getIntent();
		// Only the presence of each extra is tested, so putExtra("doLogIn", false) still sets the
		// flag.
		doLogOut = _intent.getSerializableExtra("doLogOut") != null;
		doLogIn = _intent.getSerializableExtra("doLogIn") != null;

		// The listener is attached here, before onResume can call authorize, so the completion
		// callback is never missed.
		mTwitter = new TwitterApp(this);
		mTwitter.setListener(mTwLoginDialogListener);

		if (mTwitter.hasAccessToken()) {
			mTwitterBtn.setChecked(true);
			String username = mTwitter.getUsername();
			username = (username.equals("")) ? "Unknown" : username;
			mTwitterBtn.setText("  Twitter (" + username + ")");
			mTwitterBtn.setTextColor(Color.WHITE);
		}
	}

	/**
	 * With a token, it drops the token and relaunches this activity with "doLogIn" set. Without a
	 * token, it unchecks the box and starts the Twitter sign-in.
	 */
	private void onTwitterClick() {
		if (mTwitter.hasAccessToken()) {
			mTwitter.resetAccessToken();

			mTwitterBtn.setChecked(false);
			mTwitterBtn.setText("  Twitter (Not connected)");
			mTwitterBtn.setTextColor(Color.GRAY);

			// The relaunched instance sees doLogIn, finds no token and goes straight to
			// authorization, giving a fresh sign-in.
			Intent twIntent = new Intent(this,AuthenticationTwitter2Activity.class);
			twIntent.putExtra("doLogIn", true);
			startActivity(twIntent);
			finish();
		} else {
			mTwitterBtn.setChecked(false);
			mTwitter.authorize();
		}
	}

	private void Initialize() {
		// Created in onCreate, so the handler belongs to the main thread; only arg1 1 with arg2 2
		// does anything, running LocalLogin.
		twUiSync = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.arg1 == 1) {
					switch (msg.arg2) {
					case 2:
						LocalLogin();
						break;
					}
				}
			}
		};
	}

	// After the ui thread is done with service call - send results to here ...
	private void LocalLogin() {

		// The guid was stored in appUser by onPostExecute just before the handler message was
		// sent.
		tblAppUser user = new tblAppUser();
		user.setGuid(appUser.getGuid());
		user.setEmail(appUser.getEmail());
		user.setOAuthToken(appUser.getOAuthToken());
		user.setOAuthType(appUser.getOAuthType());
		user.setFirstName(appUser.getFirstName());
		user.setLastName(appUser.getLastName());
		user.setActive(true);

		Date date = new Date();
		// Stores the current time in milliseconds since the epoch.
		user.setLastNotificationTime(date.getTime());
		
		
		// Delete the current users ...
		dataSourceAppUser.deleteAllUsers();

		// Add the logged in user to local db
		dataSourceAppUser.insertAppUser(user);

		// Set the user
		tblAppUser.setAppUser(user);

		Intent startIntent = new Intent(this, AuthenticationMainActivity.class);
		startActivity(startIntent);
		finish();
	}

	private void Logout() {
		mTwitter.resetAccessToken();

		mTwitterBtn.setChecked(false);
		mTwitterBtn.setText("  Twitter (Not connected)");
		mTwitterBtn.setTextColor(Color.GRAY);

		Intent startIntent = new Intent(this, AuthenticationMainActivity.class);

		startActivity(startIntent);
		finish();
	}

	private void JRAService() {
		AuthenticationPublicService authenticationService = new AuthenticationPublicService(
				mContext);

		// Builds the request map from the token, secret, type and names gathered in the listener.
		Map params = authenticationService.BuildParams(appUser.getOAuthToken(),
				appUser.getTokenSecret(), appUser.getOAuthType(),
				appUser.getFirstName(), appUser.getLastName());

		// The single map is wrapped in an array; doInBackground reads only params[0].
		TaskHelper.execute(new PublicJsonWebServiceAction(), new Map[]{params});

	}

	public class PublicJsonWebServiceAction extends AsyncTask<Map, Void, String> {
		@Override
		protected String doInBackground(Map... params) {
			String result = null;

			Log.d("Login Thread", Thread.currentThread().getName());

			try {

				// The endpoint is the service_url string resource with the login path appended.
				String url = mContext.getString(R.string.service_url) + "User.svc/oauth/login2/";

				result = JsonWebService.post(url, params[0]);

			} catch (Exception e) {
				// Any failure becomes a null result, which onPostExecute shows as a connection
				// timeout.
				Log.e("Login Thread", String.valueOf(e.getMessage()));
				result = null;
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			if (result != null) {
				// "-10" is shown as a connection timeout and "-11" as a DNS error.
				if (result.equals( "-10" ) ){
					AlertUtil.confirmationAlert(AuthenticationTwitter2Activity.this,
							"Twitter login", AuthenticationTwitter2Activity.this
							.getString(R.string.connection_timeout),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									
									LogOut();
									
								}
							});
					
				}
				else if (result.equals( "-11" ) ){
					AlertUtil.confirmationAlert(AuthenticationTwitter2Activity.this,
							"Twitter login", AuthenticationTwitter2Activity.this
							.getString(R.string.dns_error),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									
									LogOut();
									
								}
							});
				}
				else 

				{
					// A null array means the reply could not be read and shows a login failure;
					// otherwise element 0 is the status and, on success, element 1 is the guid.
					String[] working = StringUtil.UserObject(result);
					if (working == null) {
						AlertUtil.confirmationAlert(AuthenticationTwitter2Activity.this, "Twitter login", getString(R.string.login_failed),	new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								LogOut();
							}
						});
					} 
					else {

						// Only "success" and "false" are handled; any other status leaves the
						// progress dialog and shows no alert.
						if (working[0].equals("success")) {
							appUser.setGuid(working[1]);
							// LocalLogin runs later through the handler's message queue, not
							// inside this callback.
							twUiSync.sendMessage(new MyMessage().setMessage(1, 2, null));
						} else if (working[0].equals("false")) {
							AlertUtil.confirmationAlert(AuthenticationTwitter2Activity.this, "Twitter login", "Error in authenticating your Twitter account.",	new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,	int which) {
									LogOut();
								}
							});
						}

					}
				}
			}
			else
			{
				AlertUtil.confirmationAlert(AuthenticationTwitter2Activity.this,
						"Twitter login", AuthenticationTwitter2Activity.this
						.getString(R.string.connection_timeout),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
								LogOut();
								
							}
						});
				
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Kick the user back to start ...
		super.onBackPressed();
		// After the default Back handling, the main authentication screen is opened.
		Intent startIntent = new Intent(this, AuthenticationMainActivity.class);
		startActivity(startIntent);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Are we just here to log out ?
		if (doLogOut) {
			Logout();
		} else if (doLogIn) {
			onTwitterClick();
			// The flag is cleared so that returning to this screen after authorization does not
			// start sign-in again.
			doLogIn = false;
		}
	}
}
