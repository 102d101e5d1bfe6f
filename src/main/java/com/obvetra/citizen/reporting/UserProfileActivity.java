/*
 * Lets the signed-in user change their first name, last name and password through a web service.
 * When permissions are granted, onCreate runs Initialize, which binds the views and calls
 * GetAppUser to fetch the current profile on a background task. Every result reaches the
 * displayMessage handler, which stores the fetched names in _oldUser and fills the form. Tapping
 * the update view builds an AppUser from the form, checks with canSubmit that a current password
 * is given and something changed, and then sends an update request. The handler uses arg1 1 with
 * arg2 codes: 1 and 2 show an alert, 3 confirms success and closes, and 4 and 5 fill the form from
 * fetched or empty names.
 */
package com.obvetra.citizen.reporting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetra.TaskHelper;
import com.obvetra.common.AlertUtil;
import com.obvetra.common.JsonUtil;
import com.obvetra.common.MyMessage;
import com.obvetra.common.NetworkUtil;
import com.obvetra.common.StringUtil;
import com.obvetra.common.Transporter;
import com.obvetra.soa.call.JsonWebService;
import com.obvetra.soa.model.entities.AppUser;
import com.obvetra.soa.model.entities.ResponseBase;
import com.obvetra.sqlite.table.tblAppUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UserProfileActivity extends BaseActivity implements OnClickListener {
	/**
	 * True from GetAppUser until the handler processes code 4 or 5.
	 */
	protected boolean ThreadRunningGetUserData;
	/**
	 * Set in UpdateUser and cleared when the handler shows code 2 or 3.
	 */
	protected boolean ThreadRunningUpdateUserData;
	EditText Name;
	EditText Surname;
	TextView Email;
	EditText Password_Old;
	EditText Password_New;
	LinearLayout Update;
	Handler displayMessage;
	/**
	 * These flags are static, so all instances share them. Initialize resets both to false, so a
	 * new screen starts with both passwords masked.
	 */
	private static Boolean IsOldPasswordShow = false;
	private static Boolean IsNewPasswordShow = false;
	private Context mContext;
	ImageView show_password_icon_old;
	ImageView show_password_icon_new;
	FrameLayout ShowPassword_Old;
	FrameLayout ShowPassword_New;
	/**
	 * Stays true until onCreate ends, and EnableButton does nothing while it is true.
	 */
	Boolean AppInitialize = true;
	/**
	 * Holds the names last fetched from the server. canSubmit compares the form against it to
	 * decide whether anything changed.
	 */
	tblAppUser _oldUser = new tblAppUser();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile);

		mContext = this;
		
		// Without permissions the views are never bound, and onResume then finishes the activity.
		if (hasAllPermissions()) {
			Initialize();
		}
		AppInitialize = false;
	}

	@Override
	protected void onPause() {
		Transporter.setApplicationInBackGround(true);
		super.onPause();
	}

	private void Initialize() {
		InitializeProgressBar();
		Update = (LinearLayout) findViewById(R.id.edit_user_profile);
		Update.setOnClickListener(this);
		Update.setBackgroundColor(getResources().getColor(R.color.ColorPrimary));
		IsOldPasswordShow = false;
		IsNewPasswordShow = false;
		Name = (EditText) findViewById(R.id.name);
		Name.setOnClickListener(this);
		Surname = (EditText) findViewById(R.id.surname);
		Surname.setOnClickListener(this);
		Email = (TextView) findViewById(R.id.email);
		Password_Old = (EditText) findViewById(R.id.password_old);
		Password_Old.setOnClickListener(this);
		Password_New = (EditText) findViewById(R.id.password_new);
		Password_New.setOnClickListener(this);
		show_password_icon_old = (ImageView) findViewById(R.id.show_password_icon_old);
		show_password_icon_new = (ImageView) findViewById(R.id.show_password_icon_new);
		ShowPassword_Old = (FrameLayout) findViewById(R.id.show_password_old);
		ShowPassword_Old.setOnClickListener(this);
		ShowPassword_New = (FrameLayout) findViewById(R.id.show_password_new);
		ShowPassword_New.setOnClickListener(this);

		// Created without a Looper, so it runs on the thread that built it, the UI thread.
		// sendMessage only queues, so an alert posted from canSubmit appears after the calling
		// method returns.
		displayMessage = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.arg1 == 1) {
					if (msg.arg2 == 1) {
						mProgressBar.dismiss();
						AlertUtil.messageAlert(UserProfileActivity.this, "User Profile Update", msg.obj.toString());
					} else if (msg.arg2 == 2) {
						//ERROR HAPPENED SO CHANGE TO FALSE
						mProgressBar.hide();
						AlertUtil.messageAlert(UserProfileActivity.this, "User Profile Update", msg.obj.toString());
						ThreadRunningUpdateUserData = false;
					} else if (msg.arg2 == 3) {
						//update succesful - display message then quit form
						AlertUtil.confirmationAlert(mContext, "User Profile Update", msg.obj.toString(), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						});
						ThreadRunningUpdateUserData = false;
					} else if (msg.arg2 == 4) {
						//DISPLAY USER DATA						
						try {
							// A parse failure is swallowed, leaving _oldUser's previous names, and
							// the form is still loaded.
							AppUser appUser = new JsonUtil().StringToAppUser(msg.obj.toString());
							_oldUser.setFirstName(appUser.getFirstName());
							_oldUser.setLastName(appUser.getLastName());
						} catch (Exception ex) {
						} 
						LoadForm();
						mProgressBar.hide();
						ThreadRunningGetUserData = false;
					} else if (msg.arg2 == 5) {
						// With empty stored names, any non-empty name in the form counts as a
						// change in canSubmit.
						_oldUser.setFirstName("");
						_oldUser.setLastName("");
						LoadForm(); 
						mProgressBar.hide();
						ThreadRunningGetUserData = false;
					}
				}

			}
		};
		// The fetch starts last, so the handler already exists when its result arrives.
		GetAppUser();
	}
	
	private void EnableButton(){ 
		if(!AppInitialize){
			// canSubmit also queues alert messages, so each call here can show an alert while it
			// picks the button colour.
			AppUser _appUser = GetSubmitData();	
			Boolean _canSubmit =  canSubmit(_appUser);
			if(_canSubmit){
				Update.setBackgroundColor(getResources().getColor(R.color.ColorPrimary));
			}
			else{
				Update.setBackgroundColor(getResources().getColor(R.color.ColorGreyDisable));	
			}
		}
	}


	protected void GetAppUser() {
		ThreadRunningGetUserData = true;
        // Relies on InitializeProgressBar having run in Initialize. The AppUser passed to the task
        // is ignored by the get task.
        mProgressBar.show();			
		TaskHelper.execute(new JsonWebServiceActionGetUser(), new AppUser[]{new AppUser()});		
	}

	protected void LoadForm() {
		Name.setText(_oldUser.getFirstName());
		Surname.setText(_oldUser.getLastName());
		// The email comes from the locally stored tblAppUser record, not from the fetched reply.
		Email.setText(tblAppUser.getAppUser().getEmail());
	}

	//HANDLE UPDATE AND PASSWORD FIELD
	public void onClick(View v) {
		// This single listener handles every click. The name and password fields are registered
		// too, but match no branch and do nothing.
		if (v.getId() == R.id.edit_user_profile) {
			UpdateUser();
		} else if (v.getId() == R.id.show_password_old) {
			if (IsOldPasswordShow) {
				// Each tap flips the flag. With the password variation the text is masked;
				// TYPE_CLASS_TEXT alone shows it as plain text.
				Password_Old.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				show_password_icon_old.setImageResource(R.drawable.icon_eye_unselected2);
				IsOldPasswordShow = false;
			} else {

				Password_Old.setInputType(InputType.TYPE_CLASS_TEXT);
				show_password_icon_old.setImageResource(R.drawable.icon_eye);
				IsOldPasswordShow = true;
			}
		} else if (v.getId() == R.id.show_password_new) {
			if (IsNewPasswordShow) {
				Password_New.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				show_password_icon_new.setImageResource(R.drawable.icon_eye_unselected2);
				IsNewPasswordShow = false;
			} else {
				Password_New.setInputType(InputType.TYPE_CLASS_TEXT);
				show_password_icon_new.setImageResource(R.drawable.icon_eye);
				IsNewPasswordShow = true;
			}
		}
	}

	//CREATE DATA OBJECT FOR SUBMITTING TO WEB SERVICE
	private AppUser GetSubmitData() {
		AppUser _mAppUser = new AppUser();
		String _old_password = StringUtil.getEditTextText(Password_Old);
		_mAppUser.setPasswordCurrent(_old_password);
		// Both the plain text and its hash are set, but BuildUpdateAppUser sends only the hashes.
		_mAppUser.setPasswordHashCurrent(StringUtil.getMd5HashUNICODE(_old_password));
		String _new_password = StringUtil.getEditTextText(Password_New);
		_mAppUser.setPasswordNew(_new_password);
		_mAppUser.setPasswordHashNew(StringUtil.getMd5HashUNICODE(_new_password));
		_mAppUser.setFirstName(StringUtil.getEditTextText(Name));
		_mAppUser.setLastName(StringUtil.getEditTextText(Surname));
		return _mAppUser;
	}

	//CHECK THAT THE CURRENT PASSWORD IS SET AND SOMETHING CHANGED BEFORE SUBMITTING
	private boolean canSubmit(AppUser _appUser) {		
		// output becomes true when either name differs from _oldUser or a new password is present.
		// For example, a stored "Ann", a form "Ann" and no new password give false plus a
		// nothing_to_update alert.
		Boolean output = false;
			if(_appUser.getPasswordCurrent() != null){
				if (_appUser.getFirstName() != null) { 
					String old_Name = _oldUser.getFirstName();
					String new_Name = _appUser.getFirstName();
					Boolean _result_FirstName = old_Name.equals(new_Name);
					if (!_result_FirstName) {
						output = true;
					}
				}
				if (_appUser.getLastName() != null) {
					String old_LastName = _oldUser.getLastName();
					String new_LastName = _appUser.getLastName();
					Boolean _result_LastName = old_LastName.equals(new_LastName);
					if (!_result_LastName) {
						output = true;
					}
				}
				if (_appUser.getPasswordNew() != null) {
					output = true;
				}
			}
		// A missing current password forces false, whatever changed. Each false result queues a
		// code 2 alert, which hides the progress bar and clears the update flag.
		if(_appUser.getPasswordCurrent() == null){
			displayMessage.sendMessage(new MyMessage().setMessage(1, 2, getString(R.string.existing_password_required_to_update)));
			output = false;
		}
		else if(!output){
			displayMessage.sendMessage(new MyMessage().setMessage(1, 2, getString(R.string.nothing_to_update)));
		}
		return output;
	}
	
	
	public void onResume() {
		super.onResume();
		if (!this.hasAllPermissions()) {
			this.finish();
		}
	}

	protected void UpdateUser() {
		// The flag is set before the check; a failed check clears it again through that check's
		// code 2 message.
		ThreadRunningUpdateUserData = true;
		AppUser _appUser = GetSubmitData();
		if (canSubmit(_appUser)) {
			NetworkUtil networkUtil = new NetworkUtil();
			if (networkUtil.IsNetworkConnectionAvailable(this)) {
				mProgressBar.show();
				TaskHelper.execute(new JsonWebServiceAction(), new AppUser[]{_appUser});
			} else {
				displayMessage.sendMessage(new MyMessage().setMessage(1, 2, getString(R.string.networkInactiveError)));
			}
		}
	}

	public class JsonWebServiceAction extends AsyncTask<AppUser, Void, String> {

		@Override
		protected String doInBackground(AppUser... appUsers) {
			String result = null;
			try {
				// Any exception leaves result null, which onPostExecute reports as a connection
				// timeout.
				result = JsonWebService.get(getBaseContext(), BuildUpdateAppUser(appUsers[0]));
			} catch (Exception ex) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressBar.hide();
			if (result != null) {
				// The strings "-10" and "-11" from JsonWebService.get are shown as the timeout and
				// DNS error messages.
				if (result.equals("-10")) {
					displayMessage.sendMessage(new MyMessage().setMessage(1, 2, getString(R.string.connection_timeout)));
				} else if(result.equals("-11")) {
					displayMessage.sendMessage(new MyMessage().setMessage(1, 2, getString(R.string.dns_error)));
				}
				else {
					ResponseBase userProfileUpdatedWcf = new JsonUtil().StringToUserProfileUpdatedWcf(result);
					// The server's "Passwords do not match" text is replaced by the app's own
					// string before it is shown.
					if (userProfileUpdatedWcf.getDescription().equals("Passwords do not match")) {
						userProfileUpdatedWcf.setDescription(getString(R.string.current_password_incorrect_no_update));
					}
					// Codes 0 and -1 show the description as an error alert, and code 1 shows the
					// success alert that closes the screen.
					if (userProfileUpdatedWcf.getCode() == 0) {
						displayMessage.sendMessage(new MyMessage().setMessage(1, 2, userProfileUpdatedWcf.getDescription()));
					} else if (userProfileUpdatedWcf.getCode() == 1) {
						displayMessage.sendMessage(new MyMessage().setMessage(1, 3, userProfileUpdatedWcf.getDescription()));
					} else if (userProfileUpdatedWcf.getCode() == -1) {
						displayMessage.sendMessage(new MyMessage().setMessage(1, 2, userProfileUpdatedWcf.getDescription()));
					}
				}
			} else {
				displayMessage.sendMessage(new MyMessage().setMessage(1, 2,getString(R.string.connection_timeout)));
			}
		}
	}
	
	public class JsonWebServiceActionGetUser extends AsyncTask<AppUser, Void, String> {

		@Override
		protected String doInBackground(AppUser... appUsers) {
			String result = null;
			try {
				result = JsonWebService.get(mContext, BuildGetAppUser());
			} catch (Exception ex) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				if (result.equals("-10")) {
					displayMessage.sendMessage(new MyMessage().setMessage(1, 2, getString(R.string.connection_timeout)));
				} else if(result.equals("")) {
					displayMessage.sendMessage(new MyMessage().setMessage(1, 2, getString(R.string.dns_error)));
				} else if(result.equals("-11")) {
					displayMessage.sendMessage(new MyMessage().setMessage(1, 2, getString(R.string.dns_error)));
				}
				else {
					// The return skips the code 5 message below, so a successful fetch loads the
					// form only once.
					displayMessage.sendMessage(new MyMessage().setMessage(1, 4, result));
					return;
				}
				// The form is still filled, with empty names, after an error.
				displayMessage.sendMessage(new MyMessage().setMessage(1, 5, null));
			} else {
				// A null reply sends code 5 with no alert, and the form loads with empty names.
				displayMessage.sendMessage(new MyMessage().setMessage(1, 5, result));
			}
		}
	}

	private String BuildGetAppUser() {
		String url = mContext.getString(R.string.service_url) + "User.svc/user/?userGUID="	+ tblAppUser.getAppUser().getGuid();
		return url;
	}
	
	private String BuildUpdateAppUser(AppUser appUser) {
		// Null names become "", because URLEncoder.encode throws on null.
		if (appUser.getFirstName() == null) { appUser.setFirstName(""); }
		if (appUser.getLastName() == null) { appUser.setLastName(""); }
		String firstName = appUser.getFirstName();
		try {
			// Spaces become "+", so "Anne Marie" is sent as "Anne+Marie". UTF-8 is always
			// supported in Java, so the catch is not reached.
			firstName = URLEncoder.encode(firstName, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String lastName = appUser.getLastName();
		try {
			lastName = URLEncoder.encode(lastName, "utf-8");			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String url = mContext.getString(R.string.service_url) + "User.svc/update/?userGUID="
				+ tblAppUser.getAppUser().getGuid() + "&";
		String firstNamePart = "firstName=" + firstName + "&";
		String lastNamePart = "lastName=" + lastName + "&";
		// The password parameters carry hashes. newPassword is appended only when one was entered,
		// giving for example
		// ...update/?userGUID=G&firstName=A&lastName=B&oldPassword=H1&newPassword=H2.
		String oldPasswordPart = "oldPassword=" + appUser.getPasswordHashCurrent();
		String newPasswordPart = "";
		if (appUser.getPasswordNew() != null) {
			newPasswordPart = "&newPassword=" + appUser.getPasswordHashNew();
		}
		return url + firstNamePart + lastNamePart + oldPasswordPart + newPasswordPart;
	}

}
