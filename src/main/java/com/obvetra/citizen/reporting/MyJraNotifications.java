/*
 * Polls the issue service in the background for updates for the stored user Guid, and raises one
 * fixed-text system notification whenever a poll returns any. The constructor starts a single
 * polling task, guarded by Transporter's notification running flag. The task waits 15 seconds,
 * then alternates a GET of the URL from BuildNotifications with a random 5 to 30 minute sleep.
 */
package com.obvetra.citizen.reporting;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obvetra.TaskHelper;
import com.obvetra.common.DateUtil;
import com.obvetra.common.FileUtil;
import com.obvetra.common.JsonUtil;
import com.obvetra.common.NotifyUtil;
import com.obvetra.common.Transporter;
import com.obvetra.soa.call.JsonWebService;
import com.obvetra.soa.model.entities.AppUser;
import com.obvetra.soa.model.entities.Notification;
import com.obvetra.sqlite.datasource.AppUserDataSource;

import java.util.Date;
import java.util.List;
import java.util.Random;

public class MyJraNotifications extends BaseActivity {

	private static String TAG = "JRA Notification Service: ";

	Context mContext = null;
	Context _context;

	AppUserDataSource dataSourceAppUser = null;

	private int nextRandom;
	private String guid;

	/**
	 * Polling starts only when a Guid is stored and the flag is not yet set. The flag is set
	 * before the task launches, so a second instance starts nothing.
	 */
	public MyJraNotifications(Context context) {

		mContext = context;

		_context = this;

		// Do Get User Details
		guid = FileUtil.getSharePreference(mContext, "Guid");

		if (guid != null) {

			// Is the Service not running already
			if (Transporter.getIsNotificationServiceRunning() != true) {

				Transporter.setIsNotificationServiceRunning(true);

				this.StartPolling();

			}

		}

	}

	private void StartPolling() {

		Thread.currentThread().getName();

		NotificationJsonWebServiceAction actionWeb = new MyJraNotifications.NotificationJsonWebServiceAction();

		TaskHelper.execute(actionWeb);

	}

	public class NotificationJsonWebServiceAction extends
			AsyncTask<AppUser, Void, String> {

		@Override
		protected String doInBackground(AppUser... urls) {

			Log.d("Login Thread", Thread.currentThread().getName());

			try {

				Thread.sleep(15000);

			} catch (Exception ex) {

				ex.getMessage();
			}

			// The loop ends when the flag is cleared or when building or fetching the request
			// throws, which clears the flag so that a later start polls again. Unlike the bump
			// loops, it does not retry.
			while (true) {

				try {

					// Is the Service Running
					if (Transporter.getIsNotificationServiceRunning() == true) {

						String result = JsonWebService.get(mContext,
								BuildNotifications());

						// Replies that are null, empty, "-10" or "-11" are skipped without
						// parsing; any other text is parsed as a notification list.
						if (result != null && result.equals("") == false
								&& result.equals("-10") == false
								&& result.equals("-11") == false) {

							try {

								JsonUtil jsonUtil = new JsonUtil();

								Notification notification = new Notification();

								// Read and convert the full Notification List
								List<Notification> notifications = notification.ConvertList(jsonUtil
										.StringToNotificationListWcf(result));

								// Check if any information for notifications
								// have been found
								if (notifications != null
										&& notifications.size() > 0) {

									NotifyUtil notifyUtil = new NotifyUtil();

									notifyUtil.Notify(
											mContext,
											"Issue Update",
											"An Issue was updated, please review the Issue notification list");

								}

							} catch (Exception ex2) {

								ex2.getMessage();

							}

						}
					} else {

						break;
					}

				} catch (Exception ex) {

					Transporter.setIsNotificationServiceRunning(false);
					break;

				}

				try {

					// An interrupted sleep is ignored, so the next poll follows at once.
					Thread.sleep(GetExecutionTime());

				} catch (Exception ex3) {

					ex3.getMessage();

				}

			}

			return null;

		}

	}

	/**
	 * For example, a draw of 7 gives 12 * 60000 = 720000 ms.
	 */
	private Integer GetExecutionTime() {

		Random rn = new Random();
		int min = 5;
		int max = 30;
		int range = max - min + 1;

		nextRandom = rn.nextInt(range) + min;

		// Convert minutes to MS for thread sleep
		int rtn = nextRandom * 60000;

		return rtn;

	}

	/**
	 * The LastNotificationTime preference is read as epoch milliseconds, and the current time is
	 * used when it is absent.
	 */
	private String BuildNotifications() {

		String rtn = "";

		Date LastNotificationTime = new Date();
		String _lastNotificationTime = FileUtil.getSharePreference(mContext,
				"LastNotificationTime");

		if (_lastNotificationTime != null) {

			Long _tempTime = Long.parseLong(_lastNotificationTime);
			LastNotificationTime = new Date(_tempTime);

		}
		rtn = mContext.getString(R.string.service_url) + "Issue.svc/"
				+ "usernotifications/?userGUID=" + guid
				+ "&lastUpdateDatetime="
				+ DateUtil.getShortDotNetDate(LastNotificationTime);

		return rtn;

	}
}
