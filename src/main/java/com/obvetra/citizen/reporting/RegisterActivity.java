/*
 * Runs a sign-up form that reads first name, surname, email and password, validates them and
 * registers the account on a background task. Register builds the shared appUser field through
 * GetSubmitData, and registerUser then reads that field, so Register must set it first.
 * registerUser URL-encodes the names, hashes the password with StringUtil.getMd5HashUNICODE and
 * shows a spinner. It then starts RegisterUser through TaskHelper. On success, RegisterUser clears
 * the locally stored users and shows an activation prompt that leads to AuthenticationJraActivity.
 */
package com.obvetra.citizen.reporting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetra.CitrepStyle;
import com.obvetra.DependencyFactory;
import com.obvetra.TaskHelper;
import com.obvetra.common.AlertUtil;
import com.obvetra.common.EmailUtil;
import com.obvetra.common.NetworkUtil;
import com.obvetra.common.StringUtil;
import com.obvetra.common.Transporter;
import com.obvetra.dataaccess.gateway.GatewayException;
import com.obvetra.model.AsyncResult;
import com.obvetra.model.issue.CustomFieldData;
import com.obvetra.repository.UserRepository;
import com.obvetra.soa.model.entities.AppUser;
import com.obvetra.soa.model.entities.ResponseBase;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.List;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	// Context
	private Context mContext;

	// Activity
	Activity mActivity;

	LinearLayout Register;
	TextView TermsAndConditions;
	EditText Name, Surname, Email, Password;

	ProgressDialog mProgressBar;

	LinearLayout bottom_footer;
	FrameLayout ShowPassword;
	ImageView show_password_icon;

	/**
	 * Static, so every instance of this screen shares it; Initialize sets it back to false so each
	 * new screen starts with the password masked.
	 */
	private static Boolean IsPasswordShow = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		mContext = this;
		mActivity = this;
		// Must be set before any click, because RegisterUser reads userRepository from its
		// background thread.
		userRepository = DependencyFactory.getInstance(this).getUserRepository();

		Initialize();
	}

	@Override
	protected void onPause() {
		Transporter.setApplicationInBackGround(true);
		super.onPause();
	}

	private UserRepository userRepository;

	/**
	 * Sends the already encoded names and the hashed password to userRepository.registerUser,
	 * passing null for custom fields. A GatewayException becomes the error of the AsyncResult
	 * instead of being thrown.
	 */
	public class RegisterUser extends AsyncTask<AppUser, Void, AsyncResult<ResponseBase>> {
		private final String FirstName;
		private final String LastName;
		private final String Email;
		private final String Password;

		public RegisterUser(String FirstName, String LastName, String Email, String Password,
				List<CustomFieldData> CustomFields) {
			this.FirstName = FirstName;
			this.LastName = LastName;
			this.Email = Email;
			this.Password = Password;
		}

		@Override
		protected AsyncResult<ResponseBase> doInBackground(AppUser... urls) {
			AsyncResult<ResponseBase> result;
			try {
				ResponseBase responseBase = userRepository.registerUser(FirstName, LastName, Email,
						Password, null);
				result = new AsyncResult<ResponseBase>(responseBase);

			} catch (GatewayException e) {
				result = new AsyncResult<ResponseBase>(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(AsyncResult<ResponseBase> result) {
			// Skips all UI work, including dismissing the spinner, when isActive is false.
			if (!isActive)
				return;

			mProgressBar.dismiss();
			if (result.getError() != null) {
				Crouton.makeText(RegisterActivity.this, result.getError().getLocalizedMessage(),
						CitrepStyle.ALERT).show();
			} else {
				// Local users are removed only after the server accepts the registration; a
				// failure leaves them in place.
				dataSourceAppUser.deleteAllUsers();
				AlertUtil
						.confirmationAlert(mContext, "User Activation",
								getString(R.string.please_activate_account),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										startActivity(new Intent(RegisterActivity.this,
												AuthenticationJraActivity.class));
										RegisterActivity.this.finish();
									}
								});
			}
		}
	}

	private void registerUser() {
		String firstName = "", surName = "";
		try {
			firstName = appUser.getFirstName() != null ? appUser.getFirstName() : "";
			// If encoding throws, the catch leaves firstName holding the raw, unencoded value read
			// just above, or "" when the name was null.
			firstName = StringUtil.UrlEncodingValue(firstName);
		} catch (Exception ex) {
			ex.getMessage();
		}

		try {
			surName = appUser.getLastName() != null ? appUser.getLastName() : "";
			surName = StringUtil.UrlEncodingValue(surName);
		} catch (Exception ex) {
			ex.getMessage();
		}

		String password = appUser.getPasswordCurrent();
		// Only the hash reaches RegisterUser, never the typed password.
		String passwordHash = StringUtil.getMd5HashUNICODE(password);

		// Progressbar
		mProgressBar = new ProgressDialog(this);
		// Cancelable, so the user can close the spinner while the task runs; onPostExecute still
		// calls dismiss when the result arrives.
		mProgressBar.setCancelable(true);
		mProgressBar.setMessage("Please wait ...");
		mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressBar.show();
		
		TaskHelper.execute(new RegisterUser(firstName, surName, appUser.getEmail(), passwordHash, null));
	}

	/**
	 * Filled by GetSubmitData on each Register click and read by canSubmit and registerUser
	 * afterwards.
	 */
	AppUser appUser;

	private void Initialize() {
		Register = (LinearLayout) findViewById(R.id.register_button);
		Register.setOnClickListener(this);

		IsPasswordShow = false;

		show_password_icon = (ImageView) findViewById(R.id.show_password_icon);

		Name = (EditText) findViewById(R.id.name);
		Surname = (EditText) findViewById(R.id.surname);
		Email = (EditText) findViewById(R.id.email);
		Password = (EditText) findViewById(R.id.password);

		ShowPassword = (FrameLayout)findViewById(R.id.show_password);
		ShowPassword.setOnClickListener(this);

		TermsAndConditions = (TextView) findViewById(R.id.terms_and_conditions_label);

		// Wraps the existing label text in <u> tags so Html.fromHtml renders it underlined.
		String mString = "<u>" + TermsAndConditions.getText() + "</u>";

		TermsAndConditions.setText(Html.fromHtml(mString));

		TermsAndConditions.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.register_button) {
			Register(v);
		} else if (v.getId() == R.id.show_password) {

			// Switching the input type between plain text and the password variation unmasks or
			// masks the field, and the icon follows the state.
			if (IsPasswordShow) {
				Password.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				show_password_icon.setImageResource(R.drawable.icon_eye_unselected2);
				IsPasswordShow = false;
			} else {
				Password.setInputType(InputType.TYPE_CLASS_TEXT);
				show_password_icon.setImageResource(R.drawable.icon_eye);
				IsPasswordShow = true;
			}
		}
	}

	/**
	 * Marks the new user as active and not awaiting a reset, with every field taken from its
	 * EditText through StringUtil.getEditTextText.
	 */
	private AppUser GetSubmitData() {
		AppUser mAppUser = new AppUser();
		mAppUser.setEmail(StringUtil.getEditTextText(Email));
		mAppUser.setPasswordCurrent(StringUtil.getEditTextText(Password));
		mAppUser.setFirstName(StringUtil.getEditTextText(Name));
		mAppUser.setLastName(StringUtil.getEditTextText(Surname));
		mAppUser.setReset(false);
		mAppUser.setActive(true);
		return mAppUser;
	}

	/**
	 * Checks only that email and password are non-null; whether an empty field counts as null
	 * depends on StringUtil.getEditTextText.
	 */
	private boolean canSubmit() {
		boolean canSubmit = appUser.getEmail() != null;
		canSubmit &= appUser.getPasswordCurrent() != null;

		return canSubmit;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Closes the screen on every resume where hasAllPermissions returns false.
		if (!hasAllPermissions()) {
			this.finish();
		}
	}

	/**
	 * Checks run in order: presence, then email format, then network; only when all three pass
	 * does registerUser run. A missing field shows invalid_email, while a badly formed address
	 * shows email_invalid.
	 */
	private void Register(View view) {
		appUser = GetSubmitData();

		if (canSubmit()) {
			boolean check;
			check = EmailUtil.checkEmail(appUser.getEmail());

			if (check) {
				boolean isNetwork = NetworkUtil.IsNetworkConnectionAvailable(this);
				if (isNetwork) {
					registerUser();
				} else {
					AlertUtil.messageAlert(this, "Register",
							getString(R.string.networkInactiveError));
				}
			} else {
				AlertUtil.messageAlert(this, "Register", getString(R.string.email_invalid));
			}
		} else {
			AlertUtil.messageAlert(this, "Register", getString(R.string.invalid_email));
		}
	}
}
