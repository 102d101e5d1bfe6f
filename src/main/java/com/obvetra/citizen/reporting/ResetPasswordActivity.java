/*
 * Resets a password with a temporary credential. It logs in with the email and the MD5-hashed
 * temporary password, then, if the server marks the account for reset, sets the new hashed
 * password using the returned GUID. LoginAction validates the form and starts LoginUser. LoginUser
 * chains into NewPassword, which on success stores the user locally and opens
 * AuthenticationJraActivity. JsonWebServiceAction performs the same two steps through hand-built
 * service URLs and reports its outcome through the displayMessage handler. A layout listener hides
 * or shows the bottom footer on phones depending on the keyboard and orientation.
 */
package com.obvetra.citizen.reporting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvetra.CitrepStyle;
import com.obvetra.DependencyFactory;
import com.obvetra.TaskHelper;
import com.obvetra.common.AlertUtil;
import com.obvetra.common.DeviceUtil;
import com.obvetra.common.EmailUtil;
import com.obvetra.common.MyMessage;
import com.obvetra.common.NetworkUtil;
import com.obvetra.common.StringUtil;
import com.obvetra.common.Transporter;
import com.obvetra.dataaccess.gateway.GatewayException;
import com.obvetra.model.AsyncResult;
import com.obvetra.model.user.LoginResponse;
import com.obvetra.model.user.NewPasswordResponse;
import com.obvetra.repository.UserRepository;
import com.obvetra.soa.call.JsonWebService;
import com.obvetra.soa.model.entities.AppUser;
import com.obvetra.soa.servicemodel.EnumTypes;
import com.obvetra.sqlite.table.tblAppUser;

import de.keyboardsurfer.android.widget.crouton.Crouton;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

	Context context;
	Activity mActivity;

	LinearLayout ResetPassword, bottom_footer;
	EditText Email, etPassword, TempPassword;
	FrameLayout ShowPassword;
	ImageView show_password_icon;

	Handler displayMessage;

	private UserRepository userRepository;

	/**
	 * Static and shared across instances; Initialize resets it so the new password field starts
	 * masked.
	 */
	private static Boolean IsPasswordShow = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password);
		
		context = this;
		mActivity = this;
		
		userRepository = DependencyFactory.getInstance(this).getUserRepository();

		Initialize();
	}

	private void Initialize() {

		ResetPassword = (LinearLayout) findViewById(R.id.reset_button);
		ResetPassword.setOnClickListener(this);

		IsPasswordShow = false;

		Email = (EditText) findViewById(R.id.email);
		etPassword = (EditText) findViewById(R.id.password);
		TempPassword = (EditText) findViewById(R.id.temp_password);
		show_password_icon = (ImageView) findViewById(R.id.show_password_icon);
		ShowPassword = (FrameLayout) findViewById(R.id.show_password);
		ShowPassword.setOnClickListener(this);

		bottom_footer = (LinearLayout)findViewById(R.id.bottom_footer);

		final LinearLayout view = (LinearLayout) findViewById(R.id.activityRoot);
		// Runs on every layout pass, so footer visibility is recomputed whenever the keyboard
		// opens or closes or the screen rotates.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				
				// Tablets skip this block, so their footer visibility is never changed here.
				if (!DeviceUtil.GetDeviceInfo(mActivity).getIsDeviceTablet()) { // Phone devices
					int heightDiff = view.getRootView().getHeight() - view.getHeight();
					
					// The keyboard counts as open when the root view is taller than this layout by
					// over a third. For example, a root of 1920 and a layout of 1200 give a
					// difference of 720, which exceeds 640, so the footer is hidden.
					if (heightDiff > view.getRootView().getHeight() / 3) {	// Keyboard is open
						bottom_footer.setVisibility(View.GONE);
					} else {
						// With the keyboard closed, the footer is shown only in landscape and is
						// hidden in portrait.
						boolean isLandscape = DeviceUtil.GetPhoneOrientation(mActivity) == EnumTypes.PhoneOrientation.Horizontal;
						if (!isLandscape) {
							bottom_footer.setVisibility(View.GONE);
						} else {
							bottom_footer.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});

		// Lets background code post messages that are then shown as dialogs on this handler's
		// thread.
		displayMessage = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only messages whose arg1 is 1 are shown. An arg2 of 1 also dismisses the
				// progress dialog first, and msg.obj supplies the text.
				if (msg.arg1 == 1) {
					if (msg.arg2 == 1)
						mProgressBar.dismiss();
					AlertUtil.messageAlert(ResetPasswordActivity.this, "Reset password", msg.obj.toString());
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.reset_button) {
			LoginAction(v);
		} else if (v.getId() == R.id.show_password) {

			if (IsPasswordShow) {
				etPassword.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				show_password_icon.setImageResource(R.drawable.icon_eye_unselected2);
				IsPasswordShow = false;
			} else {
				etPassword.setInputType(InputType.TYPE_CLASS_TEXT);
				show_password_icon.setImageResource(R.drawable.icon_eye);
				IsPasswordShow = true;
			}
		}
	}

	@Override
	protected void onPause() {
		Transporter.setApplicationInBackGround(true);
		super.onPause();
	}

	/**
	 * Logs in with the email and the already hashed temporary password. A GatewayException is
	 * turned into the error of the AsyncResult.
	 */
	public class LoginUser extends AsyncTask<AppUser, Void, AsyncResult<LoginResponse>> {
		private final String currEmail;
		private final String Password;

		public LoginUser(String Email, String Password) {
			currEmail = Email;
			this.Password = Password;
		}

		@Override
		protected AsyncResult<LoginResponse> doInBackground(AppUser... urls) {
			AsyncResult<LoginResponse> result;
			try {
				LoginResponse responseBase = userRepository.loginUser(currEmail, Password);
				result = new AsyncResult<LoginResponse>(responseBase);

			} catch (GatewayException e) {
				result = new AsyncResult<LoginResponse>(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(AsyncResult<LoginResponse> result) {
			// When isActive is false, the result is dropped and the spinner is left as it is.
			if (!isActive)
				return;

			mProgressBar.dismiss();
			if (result.getError() != null) {
				Crouton.makeText(ResetPasswordActivity.this, result.getError().getLocalizedMessage(),
						CitrepStyle.ALERT).show();
			} else {
				// successful Login
				if (result.getResult().isReset()) {
					// The new password is read from the field now, not when the task started, and
					// is hashed before it is sent.
					String encryptedString = StringUtil.getMd5HashUNICODE(etPassword.getText().toString());
					// The GUID from the login response identifies the account for the password
					// change.
					TaskHelper.execute(new NewPassword(encryptedString, result.getResult().getGUID(), currEmail));
				} else {
					// A successful login whose account is not flagged for reset counts as a
					// failure here.
					Crouton.makeText(ResetPasswordActivity.this, "Assigning new password failed",
							CitrepStyle.ALERT).show();
				}
			}
		}
	}

	/**
	 * Sends the hashed new password for the given GUID and, on success, saves the user and moves
	 * on to authentication.
	 */
	public class NewPassword extends AsyncTask<AppUser, Void, AsyncResult<NewPasswordResponse>> {
		private final String Password;
		private final String guid;
		private final String curremail;

		public NewPassword(String Password, String GUID, String curremail) {

			this.Password = Password;
			guid = GUID;
			this.curremail = curremail;
		}

		@Override
		protected AsyncResult<NewPasswordResponse> doInBackground(AppUser... urls) {
			AsyncResult<NewPasswordResponse> result;
			try {
				NewPasswordResponse responseBase = userRepository.newPassword(guid, Password);
				result = new AsyncResult<NewPasswordResponse>(responseBase);

			} catch (GatewayException e) {
				result = new AsyncResult<NewPasswordResponse>(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(AsyncResult<NewPasswordResponse> result) {
			if (!isActive)
				return;

			mProgressBar.dismiss();
			if (result.getError() != null) {
				Crouton.makeText(ResetPasswordActivity.this, result.getError().getLocalizedMessage(),
						CitrepStyle.ALERT).show();
			} else {
				// The saved local user gets the GUID, the hashed new password, the email and the
				// Jra OAuth type, and is marked active.
				tblAppUser user = new tblAppUser();

				user.setGuid(guid);
				user.setPasswordCurrent(Password);
				user.setEmail(curremail);
				user.setOAuthType(EnumTypes.OAuthType.Jra);
				user.setActive(true);
				dataSourceAppUser.insertAppUser(user);
				// Also makes this user the current app user, after the database insert.
				tblAppUser.setAppUser(user);
				mProgressBar.dismiss();
				startActivity(new Intent(ResetPasswordActivity.this, AuthenticationJraActivity.class));
				
				ResetPasswordActivity.this.finish();
			}
		}
	}

	/**
	 * All three fields must be non-null, the email must pass EmailUtil.checkEmail and a network
	 * must be available before anything is sent. Each failed check shows its own alert instead.
	 */
	private void LoginAction(View view) {

		String curremail = StringUtil.getEditTextText(Email);
		String currTempPassword = StringUtil.getEditTextText(TempPassword);
		String currPassword = StringUtil.getEditTextText(etPassword);

		if (curremail != null && currTempPassword != null && currPassword != null) {
			boolean chkemail = EmailUtil.checkEmail(curremail);

			if (chkemail) {
				boolean isNetwork = NetworkUtil.IsNetworkConnectionAvailable(this);
				if (isNetwork) {

					// Progressbar
					mProgressBar = new ProgressDialog(view.getContext());
					// Not cancelable, so the spinner stays until a task's onPostExecute dismisses
					// it.
					mProgressBar.setCancelable(false);
					mProgressBar.setMessage("Please wait ...");
					mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mProgressBar.show();
					
					// The server compares the hash, so the temporary password is never sent as
					// typed.
					String encryptedTempPasswordString = StringUtil.getMd5HashUNICODE(currTempPassword);
					TaskHelper.execute(new LoginUser(curremail, encryptedTempPasswordString));
				} else {
					AlertUtil.messageAlert(this, "Reset password",
							getString(R.string.networkInactiveError));
				}
			} else {
				AlertUtil.messageAlert(this, "Reset password", getString(R.string.email_invalid));
			}
		} else {
			AlertUtil.messageAlert(this, "Reset password",
					getString(R.string.required_field_missing));
		}
	}

	/**
	 * Builds the GET login URL. Only the email is URL-encoded; the temporary password goes in as
	 * typed.
	 */
	private String BuildUrlLogin() {
		/*
		 * The server URL is taken from the service_url value
		 * in string.xml.
		 */

		String currTempPassword = StringUtil.getEditTextText(TempPassword);
		String email = StringUtil.getEditTextText(Email);

		email = StringUtil.UrlEncodingValue(email);
		String url = context.getString(R.string.service_url)
				+ "User.svc/guid/login/?serviceToken="
				+ context.getString(R.string.service_token) + "&email=" + email + "&password="
				+ currTempPassword;
		return url;
	}

	/**
	 * Hashes the new password, URL-encodes the GUID and puts both into the newpassword URL.
	 */
	private String BuildUrlSetNewPassword(final String guid) {
		/*
		 * The server URL is taken from the service_url value
		 * in string.xml.
		 */

		final String currPassword = StringUtil.getEditTextText(etPassword);

		String setPass = StringUtil.getMd5HashUNICODE(currPassword);

		String mGuid = StringUtil.UrlEncodingValue(guid);

		String url = context.getString(R.string.service_url) + "User.svc/newpassword/?userGUID="
				+ mGuid + "&password=" + setPass;
		return url;
	}

	/**
	 * Does both steps in one background run with raw GET calls. It never touches views directly
	 * for errors but routes every message through displayMessage.
	 */
	public class JsonWebServiceAction extends AsyncTask<AppUser, Void, String> {

		@Override
		protected String doInBackground(AppUser... urls) {
			try {
				String result = "";
				try {
					// An exception here is swallowed and leaves result as "", which then goes on
					// to StringUtil.UserObject.
					result = JsonWebService.get(context, BuildUrlLogin());
				} catch (Exception ex) {
				}

				// A null result skips parsing, dismisses the spinner and reports a connection
				// timeout.
				if (result != null) {
					if (result.equals("-10")) {
						displayMessage.sendMessage(new MyMessage()
								.setMessage(getString(R.string.dns_error)));
					} else if (result.equals("-11")) {
						displayMessage.sendMessage(new MyMessage()
								.setMessage(getString(R.string.dns_error)));
					} else {
						// Get User information
						String[] working = StringUtil.UserObject(result);

						// A null parse means the response could not be read as a user, which is
						// reported as a failed reset.
						if (working == null) {
							displayMessage.sendMessage(new MyMessage()
									.setMessage(getString(R.string.reset_password_failed)));

						} else {
							// Here working[0] holds the status and working[1] holds the GUID used
							// for the new password call.
							if (working[0].equals("reset")) {
								String output = "";
								try {
									output = JsonWebService.get(context, BuildUrlSetNewPassword(working[1]));
								} catch (Exception ex) {
								}

								if (output != null) {
									if (output.equals("-10")) {
										displayMessage.sendMessage(new MyMessage()
												.setMessage(getString(R.string.connection_timeout)));
									} else if (output.equals("-11")) {
										displayMessage.sendMessage(new MyMessage()
												.setMessage(getString(R.string.dns_error)));
									} else {
										// Boolean.parseBoolean yields true only for "true" in any
										// letter case; any other text counts as failure.
										Boolean parser = Boolean.parseBoolean(output);

										if (parser) {
											tblAppUser user = new tblAppUser();

											user.setGuid(working[1]);
											// Stores the password text as typed in the field, not
											// its hash.
											user.setPasswordCurrent(StringUtil
													.getEditTextText(etPassword));
											user.setEmail(StringUtil.getEditTextText(Email));
											user.setOAuthType(EnumTypes.OAuthType.Jra);
											user.setActive(true);
											dataSourceAppUser.insertAppUser(user);
											tblAppUser.setAppUser(user);

											mProgressBar.dismiss();
											startActivity(new Intent(ResetPasswordActivity.this,
													AuthenticationJraActivity.class));
											
											ResetPasswordActivity.this.finish();
										} else {
											displayMessage.sendMessage(new MyMessage()
													.setMessage("Assigning new password failed"));
										}
									}
								} else {
									displayMessage
											.sendMessage(new MyMessage()
													.setMessage("Invalid email and temporary password combination"));
								}
							} else if (working[0].equals("false")) {
								displayMessage.sendMessage(new MyMessage()
										.setMessage(getString(R.string.login_invalid)));
							}
						}
					}
				} else {
					mProgressBar.dismiss();
					displayMessage.sendMessage(new MyMessage()
							.setMessage(getString(R.string.connection_timeout)));
				}
			} catch (Exception ex) {
				mProgressBar.dismiss();
				Log.e("Login Thread", String.valueOf(ex.getMessage()));
			}
			return null;
		}
	}
}
