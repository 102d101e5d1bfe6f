/*
 * Shows a read-only detail screen for one news flash item, passed as JSON in the launching
 * intent's "NewsFlashNew" extra. onCreate builds two message handlers and then calls Initialize,
 * which binds the views, reads the extras and deserialises the item with Gson. ShowData then fills
 * the text fields and starts an asynchronous image download, or finishes the activity when no item
 * was passed. Taps on the image open ViewImageActivity with a local copy path. Taps on the
 * location row publish the coordinates through Transporter and open MapActivity.
 */
package com.obvetra.citizen.reporting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.obvetra.TaskHelper;
import com.obvetra.common.DateFormat;
import com.obvetra.common.DownloadImageTaskCached1;
import com.obvetra.common.FileUtil;
import com.obvetra.common.JsonUtil;
import com.obvetra.common.StringUtil;
import com.obvetra.common.Transporter;
import com.obvetra.model.ListImageData;
import com.obvetra.soa.model.entities.IssueAttachment;
import com.obvetra.soa.model.entities.IssueStatusWcf;
import com.obvetra.soa.model.entities.NewsFlashV2;
import com.obvetra.soa.servicemodel.EnumTypes;
import com.obvetra.sqlite.table.tblAppUser;

import java.util.List;

public class NewsFlashActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static, so the three image fields are shared by every instance of this screen; onCreate
	 * resets all of them to null each time the screen is created.
	 */
	private static String LoadImage1 = null;
	private static String LoadImage2 = null;
	private static String LoadImage3 = null;
	TextView IssueType;
	TextView latitude_longitude;
	TextView SRNumber;
	ImageView Image1;
	TextView IssueDate;
	TextView IssueStatus;
	TextView DescriptionReadOnly;
	ImageView MainIssueTypeImage;
	Context context;
	Activity activity;
	List<IssueAttachment> issueAttachment;
	LinearLayout ll_description;
	Boolean ShowImageLinearLayOut = false;
	Boolean HasImage1 = false;
	Boolean HasImage2 = false;
	Boolean HasImage3 = false;
	Integer ImagesHave = 0;
	String _ImageLocalPath;
	Boolean ConnectTimeOut = false;
	NewsFlashV2 newsFlash;
	private NewsFlashV2 newsFlashNew;
	LinearLayout edit_button_text;
	LinearLayout location_map_click_group;
	LinearLayout location_map_click;
	LinearLayout detail_view_date_ll;
	LinearLayout linear_layout_edit_group;
	LinearLayout linear_layout_edit;
	LinearLayout delete_button_text;
	Handler mGridHandler;
	Handler mDeleteHandler;
	Handler displayImage;

	/**
	 * Lazily turns a null FromMapView into false. Initialize assigns the raw extra, which is null
	 * when the launching intent carried no "FromMapView" value, so callers here always get a
	 * non-null Boolean.
	 */
	private Boolean getIsFromMapView() {
		if (FromMapView == null)
			FromMapView = false;
		return FromMapView;
	}

	private Boolean FromMapView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_flash_view);
		System.gc();
		context = this;
		LoadImage1 = null;
		LoadImage2 = null;
		LoadImage3 = null;
		activity = this;
		if (ConnectTimeOut == null) {
			ConnectTimeOut = false;
		}
		// Only a message with arg1 == 1 is acted on: msg.obj is parsed as a JSON list of
		// IssueStatusWcf, and the history grid gets a HistoryIssue adapter only when that list is
		// non-empty. Any parse or view error is caught, so the grid is left as it was.
		mGridHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (msg.arg1 == 1) {
						List<IssueStatusWcf> issueStatus = new JsonUtil()
								.StringToIssueStatusWcfList(msg.obj.toString());
						if (issueStatus != null && issueStatus.size() > 0) {
							GridView gridview = (GridView) findViewById(R.id.history_view);
							gridview.setAdapter(new HistoryIssue(
									NewsFlashActivity.this.context, issueStatus));
						}
					}
				} catch (Exception e) {
					e.getMessage();
				}
			}
		};

		// A message with arg1 == 1 sets Transporter's reload-history flag and closes this screen,
		// so the screen underneath can see that its list needs refreshing.
		mDeleteHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (msg.arg1 == 1 && !msg.toString().equals("")) {
						Transporter.setReloadHistory(true);
						NewsFlashActivity.this.finish();
					}
				} catch (Exception e) {
					e.getMessage();
				}
			}
		};
		// Runs after both handlers exist, so anything Initialize or ShowData starts can already
		// post to them.
		Initialize();
	}

	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}

	private void Initialize() {
		// Transporter holds process-wide state, so this screen always opens with the edit-issue
		// action switched off, whatever an earlier screen left there.
		Transporter.setEditIssueAction(false); // set to false
		IssueType = (TextView) findViewById(R.id.issue_type);
		latitude_longitude = (TextView) findViewById(R.id.latitude_longitude);
		ll_description = (LinearLayout) findViewById(R.id.ll_description);
		DescriptionReadOnly = (TextView) findViewById(R.id.description_readonly);
		Image1 = (ImageView) findViewById(R.id.news_image1);
		Image1.setOnClickListener(this);
		MainIssueTypeImage = (ImageView) findViewById(R.id.issue_type_image);
		IssueDate = (TextView) findViewById(R.id.issue_date);
		IssueStatus = (TextView) findViewById(R.id.issue_status);

		SRNumber = (TextView) findViewById(R.id.sr_number);

		Intent intent = getIntent();
		// The cast accepts null, which is what getSerializableExtra returns when the extra is
		// absent.
		FromMapView = (Boolean) intent.getSerializableExtra("FromMapView");
		// Without this extra, newsFlash stays null and ShowData closes the activity straight away.
		if (intent.getStringExtra("NewsFlashNew") != null) {
			newsFlash = new Gson().fromJson(
					intent.getStringExtra("NewsFlashNew"), NewsFlashV2.class);
		}

		location_map_click = (LinearLayout) findViewById(R.id.location_map_click_group);
		location_map_click = (LinearLayout) findViewById(R.id.location_map_click);
		// onClick matches R.id.location_map_click, which is the view that gets the listener.
		location_map_click.setOnClickListener(this);

		ShowData();
	}

	private void ShowData() {
		if (newsFlash != null) {
			DescriptionReadOnly.setText(newsFlash.getDescription());
			// getDescription() is dereferenced here, so a news flash is expected to carry a
			// non-null description; an empty one hides the whole description row.
			if (newsFlash.getDescription().toString().length() == 0) {
				ll_description.setVisibility(View.GONE);
			}
			MainIssueTypeImage.setImageResource(R.drawable.icon_newsflash);
			// Each coordinate goes through StringUtil.getRoundedNumber with 4 as the precision
			// argument, and the two results are joined by two spaces on one line.
			String _latitude_longitude = StringUtil.getRoundedNumber(
					newsFlash.getLatitude(), 4)
					+ "  "
					+ StringUtil
							.getRoundedNumber(newsFlash.getLongitude(), 4);
			latitude_longitude.setText(_latitude_longitude);
			// Without a created date, the date field keeps whatever text the layout gives it.
			if (newsFlash.getCreatedDate() != null) {
				DateFormat format = new DateFormat(newsFlash.getCreatedDate());
				IssueDate.setText(format.getDisplayDateTime());
			}
			// Any exception thrown while reading the active flag is caught, and the status text
			// then stays as the layout set it.
			try {
				if (newsFlash.getActive()) {
					IssueStatus.setText("Active");
				} else {
					IssueStatus.setText("Inactive");
				}
			} catch (Exception e) {
				e.getMessage();
			}
			// The service request number is the id with an "NF" prefix, e.g. an id of 57 is shown
			// as "NF57".
			SRNumber.setText("NF" + newsFlash.getId().toString());
			// Only a non-empty URL starts a download. DownloadImageTaskCached1 is given Image1 and
			// the URL through TaskHelper, so the image fills in after this method returns.
			if (!newsFlash.getImageUrl().equals("")) {
				TaskHelper
						.execute(
								new DownloadImageTaskCached1(Image1, this),
								newsFlash.getImageUrl());
			}
		} else {
			finish();
		}
	}

	/**
	 * Both branches read newsFlash, which Initialize sets from the intent before any click can
	 * arrive.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.news_image1) {
			if (!newsFlash.getImageUrl().equals("")) {
				Intent intent = new Intent(this, ViewImageActivity.class);
				// The local file name is the last 40 characters of the image URL, or all of a
				// shorter one, appended to the local image directory.
				_ImageLocalPath = FileUtil.getLocalCopyPath(this, newsFlash.getImageUrl());
				intent.putExtra("ImagePath", _ImageLocalPath);
				System.gc();
				startActivity(intent);
			}
		} else if (v.getId() == R.id.location_map_click) {
			Intent mapIntent = new Intent(context, MapActivity.class);
			// The coordinates are handed over through the shared Transporter.SelectLocationResult
			// field, while the location-only mode and the news flash id travel as intent extras.
			Transporter.SelectLocationResult = new LatLng(newsFlash.getLatitude(), newsFlash.getLongitude());
			mapIntent.putExtra("ViewNewsFlashLocationOnly", true);
			mapIntent.putExtra("NewsFlashId", newsFlash.getId());
			startActivity(mapIntent);
		}
	}

	/**
	 * Clears the shared ListImageData.IMAGES before going back, so the next screen does not find
	 * this screen's images there.
	 */
	public void onBackPressed() {
		ListImageData.IMAGES = null;
		System.gc();
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		// The map group is always hidden on this screen. The user-profile group stays visible only
		// when the stored app user signed in with the Jra OAuth type.
		menu.setGroupVisible(R.id.menu_main_map, false);
		if (tblAppUser.getAppUser().getOAuthType() != EnumTypes.OAuthType.Jra) {
			menu.setGroupVisible(R.id.menu_main_user_profile, false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu choice clears the shared image list before BaseActivity handles the item.
		ListImageData.IMAGES = null;
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// hasAllPermissions comes from BaseActivity. If any permission is missing when the screen
		// comes back, it closes instead of showing stale data.
		if(!hasAllPermissions()){
			finish();
		}
	}

	@Override
	protected void onPause() {
		// Marks the application as backgrounded in Transporter on every pause, including when this
		// screen opens the image or map screens.
		Transporter.setApplicationInBackGround(true);
		super.onPause();
	}

}
