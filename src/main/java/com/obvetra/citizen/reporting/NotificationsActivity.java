/*
 * Lists issue notifications for the user identified by the "Guid" shared preference, and finishes
 * at once if no guid is stored. When a network is available, onCreate shows a spinner and runs
 * NotificationJsonWebServiceAction, which fetches the URL from BuildNotifications in the
 * background. onPostExecute turns error codes into alerts and otherwise posts the JSON to
 * mHandlerNotify. The handler converts the JSON into Issue objects, and doNotificationList shows
 * them in a grid backed by Transporter.mHistoryList. The "LastNotificationTime" preference,
 * rewritten on each item tap, sets the lower time bound of the next request.
 */
package com.obvetra.citizen.reporting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.obvetra.TaskHelper;
import com.obvetra.common.AlertUtil;
import com.obvetra.common.DateUtil;
import com.obvetra.common.FileUtil;
import com.obvetra.common.JsonUtil;
import com.obvetra.common.NetworkUtil;
import com.obvetra.common.NotifyUtil;
import com.obvetra.common.Transporter;
import com.obvetra.model.issue.Issue;
import com.obvetra.soa.call.JsonWebService;
import com.obvetra.soa.model.entities.AppUser;
import com.obvetra.soa.model.entities.Notification;
import com.obvetra.soa.servicemodel.EnumTypes;
import com.obvetra.sqlite.datasource.AppUserDataSource;
import com.obvetra.sqlite.table.tblAppUser;
import com.obvetra.sqlite.table.tblIssue;

import java.util.Date;
import java.util.List;

public class NotificationsActivity extends BaseActivity {
	/**
	 * Static, so the flag is shared by all instances; onResume sets it when another screen has
	 * asked for the history to be reloaded.
	 */
	private static Boolean IssueExecuting = false;

	TextView HistoryInfo;
	List<tblIssue> issues;
	public Handler mHandlerNotify;

	/**
	 * Read from the "Guid" shared preference in onCreate; a null or empty value closes the screen
	 * before any request is made.
	 */
	private String guid = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification);
		HistoryInfo = (TextView) findViewById(R.id.history_info);
		guid = FileUtil.getSharePreference(this, "Guid");
		if (guid != null && !guid.equals("")) {
			// Created with no-argument Handler on the UI thread, so handleMessage runs there and
			// may touch views. onPostExecute sets arg1 to 1 only for a response that is not an
			// error code.
			mHandlerNotify = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.arg1 == 1) {
						// The JSON is converted in two steps, first to Notification objects and
						// then to Issue objects. A null or empty result only reveals the
						// HistoryInfo text.
						List<Notification> NotificationIssues = new Notification()
								.ConvertList(new JsonUtil()
										.StringToNotificationListWcf(msg.obj
												.toString()));
						List<Issue> issueList = new Issue()
								.ConvertNotifications(NotificationIssues);
						if (NotificationIssues != null
								&& NotificationIssues.size() > 0) {
							doNotificationList(issueList);
						} else {
							HistoryInfo.setVisibility(View.VISIBLE);
						}
					}
				}
			};
			// When this flag is true and there is no network, the user gets a system notification
			// asking them to review issue details. When the flag is false or absent and there is
			// no network, nothing is fetched and no message appears.
			Boolean ResetNotificationTimer = (Boolean) getIntent()
					.getSerializableExtra("ResetNotificationTimer");
			if (ResetNotificationTimer != null && ResetNotificationTimer) {

				if (NetworkUtil.IsNetworkConnectionAvailable(this)) {
					// mProgressBar is inherited from BaseActivity and is hidden again at the end
					// of onPostExecute.
					mProgressBar = new ProgressDialog(this);
					mProgressBar.setCancelable(true);
					mProgressBar.setMessage("Please wait ...");
					mProgressBar
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mProgressBar.show();
					TaskHelper
							.execute(new NotificationJsonWebServiceAction());
				} else {
					NotifyUtil mNotifyUtil = new NotifyUtil();
					mNotifyUtil.Notify(this, "Issue Update",
							"An Issue was updated, please review the Issue details list");
				}

			} else {
				if (NetworkUtil.IsNetworkConnectionAvailable(this)) {
					mProgressBar = new ProgressDialog(this);
					mProgressBar.setCancelable(true);
					mProgressBar.setMessage("Please wait ...");
					mProgressBar
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mProgressBar.show();
					TaskHelper
							.execute(new NotificationJsonWebServiceAction());
				}

			}
		} else {
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The reload request is consumed once: clearing it stops later resumes from acting on the
		// same request.
		if (Transporter.getReloadHistory()) {
			Transporter.setReloadHistory(false);
			IssueExecuting = true;
		}
	}

	private void doNotificationList(List<Issue> NotificationIssues) {
		// When the screen was not opened from the app menu, the current time is saved as this
		// guid's last notification time in the local AppUserDataSource.
		Boolean IsFromAppMenu = (Boolean) getIntent().getSerializableExtra(
				"FromMenu");
		if (IsFromAppMenu == null)
			IsFromAppMenu = false;
		if (!IsFromAppMenu) {
			AppUserDataSource dataSource = new AppUserDataSource(this);
			dataSource.updateLastNotificationTime(guid, DateUtil.getDate()
					.getTime());
		}
		if (NotificationIssues != null && NotificationIssues.size() > 0) {
			// The issues are kept in this field for click lookup and also placed in
			// Transporter.mHistoryList before the adapter is built from the activity alone.
			issues = new Issue().ConvertList(NotificationIssues);
			Transporter.mHistoryList = issues;
			GridView gridview = (GridView) findViewById(R.id.history_view);
			gridview.setAdapter(new HistoryCustomActivity(this));
			// Returning false lets the grid carry on with its own scrolling and item-click
			// handling.
			gridview.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});

			gridview.setAnimationCacheEnabled(false);
			gridview.setDrawingCacheEnabled(false);
			gridview.setAlwaysDrawnWithCacheEnabled(false);

			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					try {
						// The tapped position and issue are stored in Transporter for
						// IssueDetailActivity. Saving the current time as "LastNotificationTime"
						// makes the next fetch ask only for updates after this tap.
						Transporter.setPosition(position);
						Transporter
								.setIssue(issues.get(position));
						Intent intent = new Intent(NotificationsActivity.this,
								IssueDetailActivity.class);
						intent.putExtra("FromMapView", true);
						FileUtil.setSharePreference(
								NotificationsActivity.this,
								"LastNotificationTime",
								String.valueOf(new Date().getTime()));
						startActivity(intent);
					} catch (Exception e) {
						AlertUtil.messageAlert(NotificationsActivity.this,
								"Notifications", e.getMessage());
					}
				}
			});
		} else {
			// Reached when the converted list is empty; the user then sees the network-inactive
			// error text.
			HistoryInfo.setVisibility(View.VISIBLE);
			AlertUtil.messageAlert(this, "Notifications",
					getString(R.string.networkInactiveError));
		}
	}

	/**
	 * The AppUser parameters are never read. Any exception during the request is swallowed, so
	 * doInBackground returns null, which onPostExecute treats as "no results".
	 */
	public class NotificationJsonWebServiceAction extends
			AsyncTask<AppUser, Void, String> {
		@Override
		protected String doInBackground(AppUser... params) {
			Log.d("Login Thread", Thread.currentThread().getName());

			String response = null;
			try {
				response = JsonWebService.get(NotificationsActivity.this,
						BuildNotifications());
			} catch (Exception e) {

			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			// "-10" and an empty string both show the connection-timeout alert, "-11" shows the
			// DNS error, and null only reveals HistoryInfo. Every other string goes to the
			// handler, and the spinner is hidden in all cases.
			if (result != null) {
				if (result.equals("-10")) {
					HistoryInfo.setVisibility(View.VISIBLE);
					AlertUtil.messageAlert(NotificationsActivity.this,
							"Notifications",
							getString(R.string.connection_timeout));
				} else if (result.equals("")) {
					HistoryInfo.setVisibility(View.VISIBLE);
					AlertUtil.messageAlert(NotificationsActivity.this,
							"Notifications",
							getString(R.string.connection_timeout));
				} else if (result.equals("-11")) {
					HistoryInfo.setVisibility(View.VISIBLE);
					AlertUtil.messageAlert(NotificationsActivity.this,
							"Notifications", getString(R.string.dns_error));
				} else {
					try {
						Message msg = new Message();
						msg.arg1 = 1;
						msg.obj = result;
						// mHandlerNotify is only created when a guid exists, and this task only
						// runs in that case.
						mHandlerNotify.sendMessage(msg);
					} catch (Exception e) {
						e.getMessage();
					}
				}
			} else {
				HistoryInfo.setVisibility(View.VISIBLE);
			}
			mProgressBar.hide();
		}
	}

	private String BuildNotifications() {
		// With no saved preference, the request asks for notifications since the moment this
		// method runs.
		Date LastNotificationTime = new Date();
		String _lastNotificationTime = FileUtil.getSharePreference(this,
				"LastNotificationTime");
		if (_lastNotificationTime != null) {
			// The preference holds epoch milliseconds as a decimal string. A non-numeric value
			// throws NumberFormatException, which doInBackground catches, ending with a null
			// response.
			Long _tempTime = Long.parseLong(_lastNotificationTime);
			LastNotificationTime = new Date(_tempTime);
		}
		// The result is the configured service_url followed by
		// "Issue.svc/usernotifications/?userGUID=" plus the guid and "&lastUpdateDatetime=" plus
		// the time formatted by DateUtil.getShortDotNetDate.
		String url = getString(R.string.service_url)
				+ "Issue.svc/usernotifications/?userGUID=" + guid
				+ "&lastUpdateDatetime="
				+ DateUtil.getShortDotNetDate(LastNotificationTime);
		return url;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		// Same rule as the other screens: the map group is hidden, and the user-profile group is
		// shown only to Jra OAuth users.
		menu.setGroupVisible(R.id.menu_main_map, false);
		if (tblAppUser.getAppUser().getOAuthType() != EnumTypes.OAuthType.Jra) {
			menu.setGroupVisible(R.id.menu_main_user_profile, false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
}
