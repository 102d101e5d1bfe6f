/*
 * Shows the signed-in user's issue history in a grid, plus a banner counting issues still queued
 * for upload. onCreate picks a tablet or phone layout and wires a refresh button that runs
 * UploadPendingIssues. When permissions are granted, it also loads the history and the banner.
 * getHistoryList fetches issues off the UI thread, stores them in the shared
 * Transporter.mHistoryList and posts arg1 = 1 to mHandlerList, which binds the grid through
 * ShowHistoryList. The adapter and item clicks read that same shared list, and returning from
 * other screens can trigger a reload.
 */
package com.obvetra.citizen.reporting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvetra.CitrepStyle;
import com.obvetra.DependencyFactory;
import com.obvetra.TaskHelper;
import com.obvetra.common.AlertUtil;
import com.obvetra.common.DeviceUtil;
import com.obvetra.common.NetworkUtil;
import com.obvetra.common.Transporter;
import com.obvetra.dataaccess.NoConnectionException;
import com.obvetra.model.AsyncResult;
import com.obvetra.model.ListImageData;
import com.obvetra.model.issue.Issue;
import com.obvetra.repository.CategoryRepository;
import com.obvetra.repository.RepositoryException;
import com.obvetra.soa.model.entities.AppUser;
import com.obvetra.soa.model.entities.Category;
import com.obvetra.soa.servicemodel.EnumTypes;
import com.obvetra.sqlite.table.tblAppUser;
import com.obvetra.sqlite.table.tblIssue;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.List;

public class HistoryActivity extends BaseActivity {

	TextView HistoryInfo;
	GridView gridview;
	public Handler mHandlerList;
	Context context;
	/**
	 * Request code that onActivityResult checks; under it, a result code of 109 reloads the
	 * history.
	 */
	private final int VIEW_EDIT_DELETE = 102;
	private LinearLayout llPendingIssuesSub, llPendingIssuesProgress;
	private TextView tvSecondaryTitle, tvPendingTitle;
	private ImageButton imageButton;
	private ProgressBar pbLoader;
	private FrameLayout llPending;
	public static EnumTypes.PhoneOrientation orientation;
	List<tblIssue> issues;

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		appSystem = DeviceUtil.GetDeviceInfo(this);
		if (appSystem.getIsDeviceTablet()) {
			setContentView(R.layout.history_tab_p);
		}
		else {
			setContentView(R.layout.history);
		}
		System.gc();
		HistoryInfo = (TextView) findViewById(R.id.history_info);
		gridview = (GridView) findViewById(R.id.history_view);

		// Pending Issues
		llPendingIssuesSub = (LinearLayout) findViewById(R.id.llPendingIssuesSub);
		llPendingIssuesProgress = (LinearLayout) findViewById(R.id.llPendingIssuesSubProgress);
		llPending = (FrameLayout) findViewById(R.id.llPending);
		tvPendingTitle = (TextView) findViewById(R.id.tvPendingTitle);
		tvSecondaryTitle = (TextView) findViewById(R.id.tvSecondaryTitle);
		pbLoader = (ProgressBar) findViewById(R.id.pbHistory);
		imageButton = (ImageButton) findViewById(R.id.ibRefreshPending);

		// Hides the banner text and shows progress before retrying uploads; UploadPendingIssues'
		// onPostExecute then restores the text or rebuilds the banner.
		imageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				llPending.setVisibility(View.VISIBLE);
				llPendingIssuesProgress.setVisibility(View.VISIBLE);
				llPendingIssuesSub.setVisibility(View.GONE);
				pbLoader.setVisibility(View.VISIBLE);
				
				TaskHelper.execute(new UploadPendingIssues());

			}
		});
		context = this;

		// Created in onCreate on the UI thread, so handleMessage runs there; arg1 == 1 means
		// Transporter.mHistoryList is filled and the grid can be bound, while arg1 == 0 does
		// nothing.
		mHandlerList = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.arg1 == 1) {
					ShowHistoryList();
				} else if (msg.arg1 == 0) {
				}
			}
		};

		// Without permissions nothing loads here, and onResume then finishes the activity.
		if (hasAllPermissions()) {
			getHistoryList();
			getPendingIssues();
		}
	}
	/**
	 * Retries every queued upload in the background, then refreshes the banner or shows the error;
	 * the Category type carries no data, since success returns an AsyncResult with a null result.
	 */
	public class UploadPendingIssues extends AsyncTask<AppUser, Void, AsyncResult>

	{

		@Override
		protected AsyncResult<List<Category>> doInBackground(AppUser... urls) {
			AsyncResult<List<Category>> result = null;
			try {
				DependencyFactory.getInstance(HistoryActivity.this).getIssueRepository().retryPendingIssues();
				result = new AsyncResult<List<Category>>(null);
			} catch (RepositoryException e) {
				e.printStackTrace();
				result = new AsyncResult<List<Category>>(e);
			} catch (NoConnectionException e) {
				e.printStackTrace();
				result = new AsyncResult<List<Category>>(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(AsyncResult result) {
			pbLoader.setVisibility(View.GONE);

			// On failure the banner returns to its text with the old count. On success
			// getPendingIssues recounts and leaves the banner hidden if nothing is still queued.
			if (result.getError() != null) {
				llPendingIssuesProgress.setVisibility(View.GONE);
				llPendingIssuesSub.setVisibility(View.VISIBLE);
				if(result.getError() instanceof NoConnectionException)
					Crouton.makeText(HistoryActivity.this, "You have no internet connection.", CitrepStyle.ALERT).show();
				else
				Crouton.makeText(HistoryActivity.this, result.getError().getLocalizedMessage(), CitrepStyle.ALERT).show();

			} else {
				getPendingIssues();
			}
		}
	}

	/**
	 * Reads the local queue of issues awaiting upload, e.g. 3 queued gives "You have 3 issues
	 * queued for submission". The banner is hidden first, so a null or empty list, or a
	 * RepositoryException, leaves it hidden.
	 */
	private void getPendingIssues() {
		llPending.setVisibility(View.GONE);

		try {
			List <tblIssue> issues= DependencyFactory.getInstance(HistoryActivity.this).getIssueRepository().getPendingUploadIssues();
			if (issues != null && issues.size() > 0) {

				if(issues.size() == 1) {
					tvPendingTitle.setText("You have 1 issue queued for submission");
				}
				else {
					tvPendingTitle.setText("You have " + String.valueOf(issues.size()) + " issues queued for submission");
				}
				tvSecondaryTitle.setText("Please check your internet connection and try again");
				llPending.setVisibility(View.VISIBLE);
				llPendingIssuesProgress.setVisibility(View.GONE);
				llPendingIssuesSub.setVisibility(View.VISIBLE);
			}
		}
		catch (RepositoryException e) {
			e.printStackTrace();
		}
	}
	

	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Marks the app as backgrounded in shared state every time this screen pauses.
		Transporter.setApplicationInBackGround(true);
		super.onPause();
	}

	/**
	 * The new adapter reads Transporter.mHistoryList, so the list must already be set. The touch
	 * listener returns false, so touches still reach the grid's own scrolling and clicks.
	 */
	private void ShowHistoryList() {
		gridview.setAdapter(new HistoryCustomActivity(context));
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
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				try{

					// save instance for action of position and host item
					Transporter.setPosition(position);

					// The position indexes the same shared list the adapter draws from, so the
					// clicked row matches this issue only while that list is unchanged since
					// binding.
					tblIssue selectedIssue = Transporter.mHistoryList.get(position);
					Transporter.setIssue(selectedIssue);
					CategoryRepository _categoryLogic = DependencyFactory.getInstance(HistoryActivity.this).getCategoryRepository();

					// The issue, its position and its category are left in Transporter for the
					// detail screen; the issue also travels in the intent as Gson JSON under the
					// key "issue".
					Category category = _categoryLogic.getCategoryById(selectedIssue.getCategoryId());
					Transporter.setCategory(category);

					Intent issueIntent =  new Intent(HistoryActivity.this, com.obvetra.issue.IssueDetailActivity.class);

					Gson gson = new Gson();
					String json = gson.toJson(selectedIssue);

					issueIntent.putExtra("issue", json);

					// ISSUE_DETAIL is matched in onActivityResult, which reloads the history
					// when the result is RESULT_OK.
					HistoryActivity.this.startActivityForResult(issueIntent, com.obvetra.issue.IssueDetailActivity.ISSUE_DETAIL);
					System.gc();
				}
				catch(Exception e){
					// Any failure here, such as a null list or a failed category lookup, shows an
					// alert and the detail screen is not opened.
					Crouton.showText(HistoryActivity.this, "There was a problem opening this issue", CitrepStyle.ALERT) ;
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			// VIEW_EDIT_DELETE (102) reloads only on result code 109, and ISSUE_DETAIL reloads only on
			// RESULT_OK. Any exception raised here is swallowed.
			if (requestCode == VIEW_EDIT_DELETE) {
				if (resultCode == 109) {
					getHistoryList();
				}
			} 
			else if (requestCode == com.obvetra.issue.IssueDetailActivity.ISSUE_DETAIL) {
				if (resultCode == RESULT_OK) {
					getHistoryList();
				}
			}
		}
		catch(Exception e) {
			e.getMessage();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Clears the shared image list and edit flag, and reloads only when the reload flag is
		// set. The flag is cleared before loading, so a later resume does not load again.
		if (hasAllPermissions()) {
			ListImageData.IMAGES = null;
			Transporter.setEditIssueAction(false);

			if (Transporter.getReloadHistory()) {
				Transporter.setReloadHistory(false);
				getHistoryList();
			}
		}
		else {
			finish();
		}
	}

	// get history list method
	private void getHistoryList() {

		// With no network, the info text and an alert are shown and no fetch starts. Otherwise a
		// cancelable spinner appears; cancelling only hides it, the task keeps running and
		// onPostExecute dismisses it.
		NetworkUtil ni = new NetworkUtil();
		if (ni.IsNetworkConnectionAvailable(this)) {
			// show progress dialog
			mProgressBar = new ProgressDialog(context);
			mProgressBar.setMessage("Please wait ...");
			mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressBar.setCancelable(true);
			mProgressBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mProgressBar.hide();
				}
			});
			mProgressBar.show();
			
			// The user GUID is read from the local user table on the UI thread and passed through
			// the constructor, so execute is called with no AppUser arguments.
			TaskHelper.execute(new JsonWebServiceActionGetHistory(tblAppUser.getAppUser().getGuid()));

		} 
		else {
			HistoryInfo.setVisibility(View.VISIBLE); 
			AlertUtil.messageAlert(this, "Issue logged", getString(R.string.networkInactiveError));
		}
	}

	/**
	 * Fetches the user's issues off the UI thread; a RepositoryException becomes an error result,
	 * and any other exception is not caught here.
	 */
	public class JsonWebServiceActionGetHistory extends AsyncTask<AppUser, Void, AsyncResult<List<Issue>>>
	{

		private final String GUID;

		public JsonWebServiceActionGetHistory(String GUID) {
			this.GUID = GUID;
		
		}

		@Override
		protected AsyncResult<List<Issue>> doInBackground(AppUser... urls) {

			AsyncResult<List<Issue>> result = null;
			try {
				List<Issue> issues = DependencyFactory.getInstance(HistoryActivity.this).getIssueRepository().getIssues(GUID);
				 result = new AsyncResult<List<Issue>>(issues);
			}
			catch (RepositoryException e) {
				result = new AsyncResult<List<Issue>>(e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(AsyncResult<List<Issue>> result) {

			// When isActive is false the result is dropped entirely, including dismissing the
			// dialog.
			if (isActive) {
				mProgressBar.dismiss();
				if (result.getError() == null) { // no Error return

					// An empty result clears the list and the grid and shows the info text.
					// getResult() is assumed to be non-null when there is no error.
					if (result.getResult().size()>0) {

						// Converts the service Issue models into the tblIssue rows the adapter and
						// click handler read, then hands binding to mHandlerList with arg1 = 1.
						Transporter.mHistoryList = (new Issue().ConvertList(result.getResult()));
						Message msg = new Message();
						msg.arg1 = 1;
						mHandlerList.sendMessage(msg);
					} 
					else {
						 Transporter.mHistoryList = null;
						 gridview.setAdapter(null);
						 HistoryInfo.setVisibility(View.VISIBLE);
					
					}
				} 
				else {
					Crouton.showText(HistoryActivity.this,result.getError().getLocalizedMessage(), CitrepStyle.ALERT);
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);

		menu.setGroupVisible(R.id.menu_main_map, false);
		// The user-profile group stays visible only for the Jra OAuth type, and the map group is
		// hidden in every case.
		boolean jra = tblAppUser.getAppUser().getOAuthType()== EnumTypes.OAuthType.Jra;
		if (jra == false) {
			menu.setGroupVisible(R.id.menu_main_user_profile, false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {



		super.onBackPressed();

	}

}
