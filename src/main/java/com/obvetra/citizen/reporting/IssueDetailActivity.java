/*
 * Shows one reported issue, the one held in Transporter.getIssues(), with its category,
 * description, coordinates, date, SR number, status history, up to three attachment thumbnails and
 * star rating, and offers flag, edit, delete, map and rating actions. onCreate creates three
 * main-thread Handlers, then Initialize binds the views and ShowData and SetEditUpdateLayout fill
 * them, and only after that does getStatusList start GetIssueTransactions, which needs the
 * progress dialog that Initialize builds. That task reads the status history from the repository
 * and posts it as JSON to mGridHandler, which parses it, may update the issue's status and sizes
 * the history grid; the task then calls getIssueImages, which starts one download per attachment.
 * Background work and the UI share state through Transporter, the static ListImageData.IMAGES
 * list, the static LoadImage1 to LoadImage3 paths, the ImagesHave counter and the ConnectTimeOut
 * flag.
 */
package com.obvetra.citizen.reporting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.obvetra.CitrepStyle;
import com.obvetra.DependencyFactory;
import com.obvetra.TaskHelper;
import com.obvetra.common.AlertUtil;
import com.obvetra.common.DateFormat;
import com.obvetra.common.DownloadImageTaskCached1;
import com.obvetra.common.FileUtil;
import com.obvetra.common.ImageUtil;
import com.obvetra.common.JsonUtil;
import com.obvetra.common.NetworkUtil;
import com.obvetra.common.StringUtil;
import com.obvetra.common.Transporter;
import com.obvetra.dataaccess.gateway.GatewayException;
import com.obvetra.model.AsyncResult;
import com.obvetra.model.ImageData;
import com.obvetra.model.ListImageData;
import com.obvetra.model.issue.IssueStatusResponse;
import com.obvetra.model.issue.IssueStatusV2;
import com.obvetra.repository.IssueRepository;
import com.obvetra.repository.RepositoryException;
import com.obvetra.soa.call.JsonWebService;
import com.obvetra.soa.model.entities.AppUser;
import com.obvetra.soa.model.entities.Category;
import com.obvetra.soa.model.entities.IssueAttachment;
import com.obvetra.soa.model.entities.IssueStatusWcf;
import com.obvetra.soa.model.entities.ResponseBase;
import com.obvetra.soa.servicemodel.EnumTypes;
import com.obvetra.sqlite.table.tblAppUser;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One onClick serves every button and thumbnail that Initialize registers, and it dispatches on
 * the clicked view's id.
 */
public class IssueDetailActivity extends BaseActivity implements
		View.OnClickListener {

	LinearLayout location_map_click;
	LinearLayout edit_button_text;
	LinearLayout delete_button_text;
	LinearLayout ll_description;
	LinearLayout ll_invalid;
	LinearLayout ll_resolved;
	LinearLayout ImageList;
	LinearLayout ImageListBottomLine;
	LinearLayout linear_layout_edit;
	TextView latitude_longitude;
	GridView history_view;
	ImageView MainIssueTypeImage;
	ImageView Image1;
	ImageView Image2;
	ImageView Image3;
	TextView DescriptionReadOnly;
	Handler mDeleteHandler;
	Handler mImageHandler;
	Handler mGridHandler;
	TextView IssueType;
	TextView IssueDate;
	TextView IssueStatus;
	TextView SRNumber;
	LinearLayout RateResolution;
	/**
	 * Set in onClick before the confirmation dialog opens, then passed to the flag task when the
	 * user confirms.
	 */
	private EnumTypes.FlagType Flagging;
	/**
	 * The request codes that onActivityResult matches against: edit, rating and picture viewing.
	 */
	private final int EDIT_ISSUE = 91;
	private final int RATE_RESOLUTION = 127;
	private final int VIEW_PICTURE = 116;
	/**
	 * Read from the "FromMapView" intent extra; a missing extra leaves null, which
	 * getIsFromMapView turns into false.
	 */
	private Boolean FromMapView;
	/**
	 * Set to true by the response helpers on an empty, "-10", "-11" or null service reply; the
	 * history task checks it to skip loading images after a failed call.
	 */
	Boolean ConnectTimeOut;
	/**
	 * Becomes true once a thumbnail bitmap has been set; after that, a null attachment reply no
	 * longer hides the image row.
	 */
	Boolean ShowImageLinearLayOut = false;
	/**
	 * Counts attachments handled, whether shown or failed; when it equals issueAttachment.size()
	 * the progress dialog is dismissed.
	 */
	Integer ImagesHave = 0;
	Context context;
	Activity activity;
	/**
	 * These are static, so they outlive the activity instance: background loaders write a slot's
	 * local path here and mImageHandler reads it back by slot number.
	 */
	private static String LoadImage1;
	private static String LoadImage2;
	private static String LoadImage3;
	/**
	 * The parsed status history; mGridHandler fills it, and the grid click listener indexes it by
	 * row position.
	 */
	List<IssueStatusWcf> issueStatus= null;
	/**
	 * The attachment list from the history task; its size is the count that ImagesHave must reach
	 * before the progress dialog closes.
	 */
	List<IssueAttachment> issueAttachment;

	private ImageView Star1;
	private ImageView Star2;
	private ImageView Star3;
	private ImageView Star4;
	private ImageView Star5;
	private IssueRepository issueRepo;

	/**
	 * Replaces null with false on first use, so callers can unbox the result without a null check.
	 */
	private Boolean getIsFromMapView() {
		if (FromMapView == null) {
			FromMapView = false;
		}
		return FromMapView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_view);
		System.gc();
		context = this;
		// The slots are static, so they are cleared here so that paths from an earlier issue are
		// not shown in this one.
		LoadImage1 = null;
		LoadImage2 = null;
		LoadImage3 = null;
		activity = this;
		// Gives the flag a value before any background task unboxes it in a check such as
		// !ConnectTimeOut.
		if (ConnectTimeOut == null) {
			ConnectTimeOut = false;
		}

		// The repository that GetIssueTransactions and GetIssueAttachments query off the main
		// thread.
		issueRepo = DependencyFactory.getInstance(this).getIssueRepository();

		// Created on the main thread, so it runs messages there; background loaders post the slot
		// number in arg1 because only the main thread may change the ImageViews.
		mImageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					ImageList.setVisibility(View.VISIBLE);
					ImageListBottomLine.setVisibility(View.VISIBLE);
					// Values 1 to 3 pick Image1 to Image3 with the path stored for that slot; any
					// other value only makes the image row visible.
					if (msg.arg1 == 1) {
						ReloadTheImageList(1, LoadImage1);
					} else if (msg.arg1 == 2) {
						ReloadTheImageList(2, LoadImage2);
					} else if (msg.arg1 == 3) {
						ReloadTheImageList(3, LoadImage3);
					}
				} catch (Exception ex) {
					ex.getMessage();
				}
				System.gc();
			}
		};

		// Kept final so that the handler and the click listener below can use it.
		final GridView gridview = (GridView) findViewById(R.id.history_view);
		// Receives the status history as JSON text in msg.obj, with arg1 set to 1 for a usable
		// reply.
		mGridHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (msg.arg1 == 1) {
						// The JSON comes from GetIssueTransactions, which serializes IssueStatusV2
						// entries with Gson, or from the raw web service text; both are parsed by
						// the same JsonUtil call.
						issueStatus = new JsonUtil()
								.StringToIssueStatusWcfList(msg.obj.toString());
						if (issueStatus != null && issueStatus.size() > 0) {
							// The first history entry is treated as the current status, and its
							// name is mapped to a numeric status id.
							Integer baseStatusId = EnumTypes
									.StatusTypeByName(issueStatus.get(0).getStatus());
							// When the issue has no created date, the timestamp of the list's last
							// entry, read as epoch milliseconds, is shown as the issue date.
							if(Transporter.getIssues().getCreatedDate() == null){
								Date date = new Date();
								date.setTime(Long.parseLong(String.valueOf(issueStatus.get(issueStatus.size() - 1).getCreated())));
								IssueDate
										.setText(new DateFormat(date).getDisplayDateTime());
							}
							// Adopts the server status unless the server reports 1 while the local
							// status is 2, or the two already match. Example: server 3 and local 1
							// sets 3 and rebuilds the buttons; server 1 and local 2 keeps 2.
							if (!(baseStatusId == 1  
									& (Transporter.getIssues().getStatusId() == 2))  
									&& baseStatusId != Transporter.getIssues().getStatusId()) {
								Transporter.getIssues().setStatusId(baseStatusId);
								SetEditUpdateLayout();
							}
							gridview.setAdapter(new HistoryIssue(context,
									issueStatus));
						}
						
					}
				} catch (Exception ex) {
					ex.getMessage();
				}

				// The listener is only attached when a history list was parsed; rows without an
				// image URL ignore the click.
				if (issueStatus != null) {
					// The click handler opens the image stored under the same 40-character URL
					// suffix that the download code saves with (a shorter URL whole).
					gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View v,
								int position, long id) {
							try {
								if (issueStatus.get(position).getImageUrl() != null) {
									Intent it = new Intent(
											IssueDetailActivity.this,
											ViewImageActivity.class);
									String temp = FileUtil.getLocalCopyPath(IssueDetailActivity.this,
											issueStatus.get(position).getImageUrl());
									it.putExtra("ImagePath", temp);
									startActivity(it);
									System.gc();
								}
							} catch (Exception ex) {
							}
						}

					});
				}

				// The grid does not scroll inside the page, so its height is computed from the row
				// count, the comment lengths and the screen density.
				Integer _width = history_view.getLayoutParams().width;
				if (issueStatus != null) {
					float _extraLines = 0;
					// ConversionFactor scales pixel sizes designed for 480 dpi. Example: density
					// 2.0 gives 320 dpi and a factor of 320/480 = 0.6667.
					int densityDpi = (int) (IssueDetailActivity.this
							.getResources().getDisplayMetrics().density * 160f);
					float densityDpiStandard = 480f;
					float ConversionFactor = densityDpi / densityDpiStandard;
					// Each comment adds one extra line per full 46 characters. Example: a
					// 100-character comment gives 100/46 = 2 lines, adding 2 × 77 × 0.6667 ≈ 102.7
					// pixels.
					for (int i = 0; i < issueStatus.size(); i++) {
						int CommentLength = issueStatus.get(i).getComment()
								.length();
						// whole extra lines only
						float Lines = CommentLength / 46;

						if (Lines > 0) {
							_extraLines = _extraLines
									+ (Lines * (77 * ConversionFactor));
						}
					}
					// Each row is 230 scaled pixels. Example at factor 0.6667 with two rows and
					// the comment above: 306.7 + 102.7 = 409.3.
					float height = issueStatus.size()
							* (230 * ConversionFactor) + _extraLines;
					// A visible first thumbnail adds 120 scaled pixels, which is 80 at factor
					// 0.6667, giving 489.3 in the example.
					if (Image1.getVisibility() == View.VISIBLE) {
						height = height + (120 * ConversionFactor);
					}
					// Below 480 dpi the total shrinks by 10% times the factor: 489.3 − 489.3 ×
					// 0.0667 ≈ 456.7, which becomes 457 after the 0.5 rounding below.
					if (ConversionFactor < 1) {
						height = (float) (height - (height * .1 * ConversionFactor));
					}

					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							_width, (int) (0.5F + height));
					history_view.setLayoutParams(lp);
				}
			}
		};

		// Handles the delete reply. arg1 of 1 means the service returned usable text; the handler
		// then raises Transporter's reload-history flag and closes the screen.
		mDeleteHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (msg.arg1 == 1 & !msg.toString().equals("")) {
						System.gc();
						Transporter.setReloadHistory(true);
						finish();
					}
				} catch (Exception ex) {
					ex.getMessage();
				}
			}
		};

		// Must run before getStatusList, because getStatusList shows the progress dialog that
		// Initialize creates.
		Initialize();
		// Only call the service if there is an active Data or WiFi connection
		getStatusList();
	}

	private void getIssueImageAttachments(){
		TaskHelper.execute(new GetIssueAttachments(Transporter.getIssues().getId()));
	}
	
	protected void onDestroy(){
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Without a network, only an alert is shown and the history grid stays empty; otherwise the
	 * dialog stays up until GetIssueTransactions dismisses it.
	 */
	private void getStatusList() {
		NetworkUtil _n = new NetworkUtil();
		if (_n.IsNetworkConnectionAvailable(this)) {
			mProgressBar.show();
			TaskHelper.execute(new GetIssueTransactions(Transporter.getIssues().getId()));
		} else {
			AlertUtil.messageAlert(this, "Issue detail",
					getString(R.string.networkInactiveError));
		}
	}

	/**
	 * Binds every view and listener, builds the progress dialog and resets the edit-issue flag;
	 * SetEditUpdateLayout and ShowData come last because they use the views bound here.
	 */
	private void Initialize() {
		Transporter.setEditIssueAction(false);
		IssueType = (TextView) findViewById(R.id.issue_type);
		latitude_longitude = (TextView) findViewById(R.id.latitude_longitude);
		mProgressBar = new ProgressDialog(context);
		mProgressBar.setCancelable(true);
		mProgressBar.setMessage("Please wait ...");
		mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Cancelling, for example with the back key, only hides the dialog; the background tasks
		// still call dismiss when they finish.
		mProgressBar.setOnCancelListener((new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface arg0) {
				mProgressBar.hide();
			}
		}));
		
		ll_invalid = (LinearLayout) findViewById(R.id.flag_invalid_button_text);
		ll_invalid.setOnClickListener(this);
		ll_resolved = (LinearLayout) findViewById(R.id.flag_resolved_button_text);
		ll_resolved.setOnClickListener(this);
		ll_description = (LinearLayout) findViewById(R.id.ll_description);
		DescriptionReadOnly = (TextView) findViewById(R.id.description_readonly);
		ImageList = (LinearLayout) findViewById(R.id.image_list);
		ImageList.setVisibility(View.GONE);
		ImageListBottomLine = (LinearLayout) findViewById(R.id.image_list_bottom_line);
		ImageListBottomLine.setVisibility(View.GONE);
		Image1 = (ImageView) findViewById(R.id.capture_image1);
		Image1.setOnClickListener(this);
		Image2 = (ImageView) findViewById(R.id.capture_image2);
		Image2.setOnClickListener(this);
		Image3 = (ImageView) findViewById(R.id.capture_image3);
		Image3.setOnClickListener(this);
		RateResolution = (LinearLayout) findViewById(R.id.rate_resolution);
		if (!getIsFromMapView()) {
			RateResolution.setOnClickListener(this);
		}

		MainIssueTypeImage = (ImageView) findViewById(R.id.issue_type_image);
		linear_layout_edit = (LinearLayout) findViewById(R.id.linear_layout_edit);
		IssueDate = (TextView) findViewById(R.id.issue_date);
		IssueStatus = (TextView) findViewById(R.id.issue_status);
		SRNumber = (TextView) findViewById(R.id.sr_number);

		// A missing extra gives null, which getIsFromMapView later reads as false.
		FromMapView = (Boolean) getIntent().getSerializableExtra(
				"FromMapView");
		history_view = (GridView) findViewById(R.id.history_view);
		history_view.setVisibility(View.VISIBLE);
		delete_button_text = (LinearLayout) findViewById(R.id.delete_button_text);
		delete_button_text.setOnClickListener(this);
		edit_button_text = (LinearLayout) findViewById(R.id.edit_button_text);
		edit_button_text.setOnClickListener(this);

		location_map_click = (LinearLayout) findViewById(R.id.location_map_click);
		location_map_click.setOnClickListener(this);
		Star1 = (ImageView) findViewById(R.id.star_id1);
		Star2 = (ImageView) findViewById(R.id.star_id2);
		Star3 = (ImageView) findViewById(R.id.star_id3);
		Star4 = (ImageView) findViewById(R.id.star_id4);
		Star5 = (ImageView) findViewById(R.id.star_id5);
		SetEditUpdateLayout();
		ShowData();

	}

	/**
	 * Sets the status text and shows or hides each action from the status id: 1 and 2 allow
	 * flagging, 1 allows edit and delete, and 3 shows the rating. Called from Initialize and again
	 * by mGridHandler when the server status changes.
	 */
	private void SetEditUpdateLayout() {
		try {
			// This will set the current issue status
			if (Transporter.getIssues().getStatusId() != null) {
				if (Transporter.getIssues().getStatusId() > 0) {
					Integer statusId = Transporter.getIssues().getStatusId();
					// The status description comes from the local category storage; any failure is
					// swallowed and leaves the previous status text.
					com.obvetra.soa.model.entities.Status status = DependencyFactory
							.getInstance(this).getCategoryPersistantStorage()
							.getStatus(statusId);
					String statusDec = status.getDescriptionString();
					IssueStatus.setText(statusDec);
				}
			}
		} catch (Exception ex) {
			ex.getMessage();
		}

		// Statuses 1 and 2 are flaggable. On the owner's view the invalid flag is hidden; from the
		// map view the resolved flag is hidden, and the invalid flag is also hidden when the issue
		// belongs to the signed-in user.
		if (Transporter.getIssues().getStatusId() == 1
				| Transporter.getIssues().getStatusId() == 2) {
			
				if (!getIsFromMapView()) {
					((LinearLayout) findViewById(R.id.flag_invalid_button_text))
							.setVisibility(View.GONE);
				} else {
					if(Transporter.getIssues().getUserId() == tblAppUser.getAppUser().getId()){
						((LinearLayout) findViewById(R.id.flag_invalid_button_text))
						.setVisibility(View.GONE);
					}
					((LinearLayout) findViewById(R.id.flag_resolved_button_text))
							.setVisibility(View.GONE);
				}

			// A flag the user has already set is not offered again.
			if (Transporter.getIssues().getFlaggedInvalidByUser()) {
				((LinearLayout) findViewById(R.id.flag_invalid_button_text))
						.setVisibility(View.GONE);
			}
			if (Transporter.getIssues().getFlaggedResolvedByUser()) {
				((LinearLayout) findViewById(R.id.flag_resolved_button_text))
						.setVisibility(View.GONE);
			}
		} else {
			((LinearLayout) findViewById(R.id.flag_resolved_button_text))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.flag_invalid_button_text))
					.setVisibility(View.GONE);
		}

		// Edit and delete are only offered while the status is 1.
		if (Transporter.getIssues().getStatusId() != 1) {
			((LinearLayout) findViewById(R.id.edit_button_text))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.delete_button_text))
					.setVisibility(View.GONE);
		}

		// The rating row only appears for status 3; a null rating is stored as 0, so setStarRating
		// draws grey unrated stars.
		if (Transporter.getIssues().getStatusId() != 3) {
			RateResolution.setVisibility(View.GONE);
		} else {
			if (Transporter.getIssues().getRating() == null) {
				Transporter.getIssues().setRating(0);
			}
			setStarRating(Transporter.getIssues().getRating());
		}

		// From the map view, edit and delete are always hidden, and the rating row is also hidden
		// when no rating has been given.
		if (!getIsFromMapView()) {
			if (Transporter.getIssues().getStatusId() != 1) {
				edit_button_text.setVisibility(View.GONE);
				delete_button_text.setVisibility(View.GONE);
			} else {
				edit_button_text.setVisibility(View.VISIBLE);
				delete_button_text.setVisibility(View.VISIBLE);
			}
		} else {
			((LinearLayout) findViewById(R.id.edit_button_text))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.delete_button_text))
					.setVisibility(View.GONE);
			if (Transporter.getIssues().getRating() == null || Transporter.getIssues().getRating() == 0) {
				RateResolution.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Maps slot 1 to 3 onto Image1 to Image3; any other slot keeps a new ImageView that is never
	 * shown, so its bitmap is discarded. A missing file leaves the view unchanged.
	 */
	private void ReloadTheImageList(Integer position, String path) {
		ImageView iw = new ImageView(this);
		switch (position) {
		case 1:
			iw = Image1;
			break;
		case 2:
			iw = Image2;
			break;
		case 3:
			iw = Image3;
			break;
		}

		try {
			
			if (FileUtil.DoesFileExist(path)) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					// Asks ImageUtil for a 100 by 100 bitmap from the file and marks that at least
					// one thumbnail is on screen.
					iw.setImageBitmap(new ImageUtil().getBitmap(path, 100,
							100));
					ShowImageLinearLayOut = true;
				} else {
					iw.setImageBitmap(new ImageUtil().getBitmap(path, 100,
							100));
					ShowImageLinearLayOut = true;
				}
			} 
		} catch (Exception ex) {
			ex.getMessage();
		}
	}

	/**
	 * Redraws the thumbnails from the shared image list in order, entry 0 into slot 1; run after
	 * the picture viewer returns 1001.
	 */
	private void ReloadImages() {

		for (int i = 0; i < ListImageData.IMAGES.size(); i++) {
			ReloadTheImageList(i + 1, ListImageData.IMAGES.get(i)
					.getFullImagePath());
		}
	}

	/**
	 * 0 draws every star in grey. Otherwise all stars are reset and the switch falls through on
	 * purpose: 3 lights stars 3, 2 and 1. Values above 5 or below 0 leave every star unselected.
	 */
	protected void setStarRating(int rating) {
		if (rating == 0) {
			ClearAllStarsToGrey();
		} else {
			ClearAllStars();
			switch (rating) {
			case 5:
				Star5.setImageResource(R.drawable.star_selected);
			case 4:
				Star4.setImageResource(R.drawable.star_selected);
			case 3:
				Star3.setImageResource(R.drawable.star_selected);
			case 2:
				Star2.setImageResource(R.drawable.star_selected);
			case 1:
				Star1.setImageResource(R.drawable.star_selected);
			}
		}
	}

	/**
	 * Draws every star with the unselected image, which differs from the grey unrated image used
	 * for a rating of 0.
	 */
	protected void ClearAllStars() {
		try{
			// Remove all stars
			Star5.setImageResource(R.drawable.star_unselected);
			Star4.setImageResource(R.drawable.star_unselected);
			Star3.setImageResource(R.drawable.star_unselected);
			Star2.setImageResource(R.drawable.star_unselected);
			Star1.setImageResource(R.drawable.star_unselected);
		}catch (Exception e) {
			e.getMessage();
		}
	}
	
	protected void ClearAllStarsToGrey() {
		// Remove all stars
		Star5.setImageResource(R.drawable.star_un_rated_v3);
		Star4.setImageResource(R.drawable.star_un_rated_v3);
		Star3.setImageResource(R.drawable.star_un_rated_v3);
		Star2.setImageResource(R.drawable.star_un_rated_v3);
		Star1.setImageResource(R.drawable.star_un_rated_v3);
	}

	/**
	 * Fills the static fields from the current issue, or closes the screen when no issue is held.
	 * The created date may still be empty here; mGridHandler fills it later from the history.
	 */
	private void ShowData() {
		
		if(Transporter.getIssues()!= null){
			// --- Text Content ---
			DescriptionReadOnly.setText(Transporter.getIssues().getDescription());
			// An empty description hides its whole section rather than showing a blank box.
			if (Transporter.getIssues().getDescription().toString().length() == 0) {
				ll_description.setVisibility(View.GONE);
			}
	
			// Get the category name and set it to the header
			try {
				// A category lookup failure is shown to the user as a Crouton alert; the header
				// image lookup below fails silently.
				Category category = DependencyFactory.getInstance(this)
						.getCategoryRepository()
						.getCategoryById(Transporter.getIssues().getCategoryId());
				IssueType.setText(category.getDescription());
			} catch (RepositoryException e) {
				e.printStackTrace();
				Crouton.showText(this, e.getLocalizedMessage(), CitrepStyle.ALERT);
			}
	
			// --- Images ---
	
			// Set the cached image header
			try {
				Category category = DependencyFactory.getInstance(this)
						.getCategoryRepository()
						.getCategoryById(Transporter.getIssues().getCategoryId());
				DependencyFactory
						.getInstance(this)
						.getImageCache()
						.getImageInto(category.getImageUrl(),
								MainIssueTypeImage);
			} catch (RepositoryException e) {
				e.printStackTrace();
			}
	
			// Rounds both coordinates to 4 decimals and separates them with two spaces.
			String _latitude_longitude = StringUtil.getRoundedNumber(Transporter
					.getIssues().getLatitude(), 4)
					+ "  "
					+ StringUtil.getRoundedNumber(Transporter.getIssues()
							.getLongitude(), 4);
			latitude_longitude.setText(_latitude_longitude);
	
			if (Transporter.getIssues().getCreatedDate() != null) {
				IssueDate.setText(new DateFormat(Transporter.getIssues()
						.getCreatedDate()).getDisplayDateTime());
			}
	
			// Example: issue id 1234 is shown as "SR1234".
			SRNumber.setText("SR"
					+ Transporter.getIssues().getId().toString());
		} else {
			finish();
		}
	}

	public void onClick(View v) {
		// The flag kind is stored before the dialog opens; on OK the issue is marked locally and
		// the button hidden before the request runs, so the flag is not offered again even if the
		// request fails.
		if (v.getId() == R.id.flag_invalid_button_text) {
			Flagging = EnumTypes.FlagType.Invalid;
			AlertUtil.decisionAlert(context, "Issue flagging",
					"Do you want to flag the Issue as invalid?",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:

								Transporter.getIssues()
										.setFlaggedInvalidByUser(true);
								((LinearLayout) findViewById(R.id.flag_invalid_button_text))
										.setVisibility(View.GONE);
								TaskHelper.execute(new JsonServiceInvalid(), Flagging);
								dialog.dismiss();
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								dialog.dismiss();
								break;
							}
						}
					}, "Ok,Cancel");
		} else if (v.getId() == R.id.flag_resolved_button_text) {
			// Closing uses the same JsonServiceInvalid task; only the FlagType passed to it
			// differs.
			Flagging = EnumTypes.FlagType.Closed;
			AlertUtil.decisionAlert(context, "Issue flagging",
					"Do you want to flag the Issue as closed?",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:

								Transporter.getIssues()
										.setFlaggedResolvedByUser(true);
								((LinearLayout) findViewById(R.id.flag_resolved_button_text))
										.setVisibility(View.GONE);
								TaskHelper.execute(new JsonServiceInvalid(), Flagging);
								dialog.dismiss();
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								dialog.dismiss();
								break;
							}
						}
					}, "Ok,Cancel");
		} else if (v.getId() == R.id.edit_button_text) {

			// CaptureActivity is started in edit mode through both an intent extra and
			// Transporter's edit flag; its result arrives under EDIT_ISSUE.
			Intent editIntent = new Intent(context, CaptureActivity.class);
			Transporter
					.setCategoryId(Transporter.getIssues().getCategoryId());
			Transporter.setEditIssueAction(true);
			editIntent.putExtra("EditIssue", true);
			startActivityForResult(editIntent, EDIT_ISSUE);
		} else if (v.getId() == R.id.delete_button_text) {
			AlertUtil.decisionAlert(activity, "Issue logged",
					"Do you want to remove the selected issue from your list?",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// The progress dialog is shown first;
								// JsonWebServiceActionDeleteIssue dismisses it. Without a
								// signed-in app user, LogOut runs instead of the request.
								mProgressBar.show();
								if (tblAppUser.getAppUser() == null) {
									LogOut();
								} else {
									TaskHelper.execute(new JsonWebServiceActionDeleteIssue());
								}
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								dialog.cancel();
								break;
							}
						}
					}, "Ok,Cancel");
		} else if (v.getId() == R.id.capture_image1) {
			// Each thumbnail opens the matching entry of the shared image list, index 0 for
			// Image1, and only when that entry exists.
			if (ListImageData.IMAGES.size() > 0) {
				Intent pictureIntent = new Intent(this,
						ViewImageActivity.class);
				pictureIntent.putExtra("ImagePath",
						ListImageData.IMAGES.get(0).getFullImagePath());
				System.gc();
				startActivityForResult(pictureIntent, VIEW_PICTURE);
			}
		} else if (v.getId() == R.id.capture_image2) {
			if (ListImageData.IMAGES.size() > 1) {
				Intent pictureIntent = new Intent(this,
						ViewImageActivity.class);
				pictureIntent.putExtra("ImagePath",
						ListImageData.IMAGES.get(1).getFullImagePath());
				System.gc();
				startActivityForResult(pictureIntent, VIEW_PICTURE);
			}
		} else if (v.getId() == R.id.capture_image3) {
			if (ListImageData.IMAGES.size() > 2) {
				Intent pictureIntent = new Intent(this,
						ViewImageActivity.class);
				pictureIntent.putExtra("ImagePath",
						ListImageData.IMAGES.get(2).getFullImagePath());
				System.gc();
				startActivityForResult(pictureIntent, VIEW_PICTURE);
			}
		} else if (v.getId() == R.id.location_map_click) {
			Intent mainIntent;
			mainIntent = new Intent(this, MapActivity.class);
			Transporter
					.setCategoryId(Transporter.getIssues().getCategoryId());
			// The map screen receives the issue position through Transporter.SelectLocationResult,
			// which onResume clears again on return.
			Transporter.SelectLocationResult = new LatLng(Transporter
					.getIssues().getLatitude(), Transporter.getIssues()
					.getLongitude());
			mainIntent.putExtra("ViewIssueLocationOnly", true);
			startActivity(mainIntent);
		} else if (v.getId() == R.id.rate_resolution) {
			System.gc();
			Intent i = new Intent(this, RateResolutionActivity.class);
			startActivityForResult(i, RATE_RESOLUTION);
		}
	}

	/**
	 * Drops the shared image list before leaving, so entries for this issue do not remain in it.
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
		menu.setGroupVisible(R.id.menu_main_map, false);
		// The user-profile menu group is only shown for the Jra OAuth type.
		if (tblAppUser.getAppUser().getOAuthType() != EnumTypes.OAuthType.Jra) {
			menu.setGroupVisible(R.id.menu_main_user_profile, false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu choice also drops the shared image list.
		ListImageData.IMAGES = null;
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Resets the location and edit flags that onClick sets before it opens the map or capture
	 * screens, so they are not left set after returning here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Transporter.SelectLocationResult = null;
		Transporter.setSelectLocation(false);
		Transporter.setEditIssueAction(false);
		Transporter.setSelectLocationStatic(false);
	}

	/**
	 * Runs on the GetIssueTransactions worker thread. It rebuilds the shared image list in
	 * attachment order from local copy paths, then starts one download per attachment into its
	 * slot.
	 */
	private void getIssueImages() {
		try {
			final List<IssueAttachment> issueAttachments = DependencyFactory.getInstance(this)
					.getIssueRepository().getIssueAttachments(Transporter.getIssues().getId());
			// The thumbnails open this issue's images, in order, from the local copies that their
			// downloads keep.
			ListImageData.IMAGES = new ArrayList<ImageData>();
			for(int i = 0; i < issueAttachments.size(); i++) {
				// Attachments after the second all target Image3.
				final ImageView iw;
				if(i == 0) {
					iw = Image1;
				} else if (i == 1) {
					iw = Image2;
				} else {
					iw = Image3;
				}
				// A final copy of the index, so the Runnable below can read it.
				final int finalI = i;
				ImageData _data = new ImageData();
				_data.setFullImagePath(FileUtil.getLocalCopyPath(this, issueAttachments.get(i).getAttachmentUrl()));
				ListImageData.IMAGES.add(_data);
				// AsyncTask must be started from the main thread, so the download and the row's
				// visibility change are posted with runOnUiThread.
				runOnUiThread(new Runnable() { public void run() {
					TaskHelper.execute(new DownloadImageTaskCached1(iw, IssueDetailActivity.this), issueAttachments.get(finalI).getAttachmentUrl());
					// show mosaic
					ImageList.setVisibility(View.VISIBLE);
					ImageListBottomLine.setVisibility(View.VISIBLE);
				}});
			}
		} catch(GatewayException e) {
			e.printStackTrace();
		}
	}

    @Override
    protected void onPause() {
        // Marks the app as in the background in Transporter before the framework pauses the
        // screen.
        Transporter.setApplicationInBackGround(true);
        super.onPause();
    }

    /**
     * EDIT_ISSUE with 1001 passes result 109 back with this activity's own intent and closes;
     * VIEW_PICTURE with 1001 redraws the thumbnails; RATE_RESOLUTION with 1003 redraws the stars
     * from the rating now held in Transporter. Other codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                case EDIT_ISSUE:
                    if (resultCode == 1001) {
                        Intent k = getIntent();
                        setResult(109, k);
                        finish();
                    }
                    break;
                case VIEW_PICTURE:
                    if (resultCode == 1001) {
                        ReloadImages();
                        System.gc();
                    }
                    break;
                case RATE_RESOLUTION:
                    if (resultCode == 1003) {
                        setStarRating(Transporter.getIssues().getRating());
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

	
	/**
	 * Example: issue 42 with flag value 2 gives service_url +
	 * "Issue.svc/flag/?userGUID=<guid>&issueId=42&flagType=2", where the GUID is the signed-in
	 * user's.
	 */
	private String BuildUrlFlag(Integer flagType) {
		String url = context.getString(R.string.service_url);
		url = url + "Issue.svc/flag/?userGUID="
				+ tblAppUser.getAppUser().getGuid() + "&issueId="
				+ Transporter.getIssues().getId().toString() + "&flagType="
				+ flagType.toString();
		return url;
	}

	/**
	 * Unlike the flag and delete URLs, the history and attachment URLs identify the caller by the
	 * app's service token rather than by a user GUID.
	 */
	private String BuildUrlHistory() {
		String url = context.getString(R.string.service_url);
		url = url + "Issue.svc/statuses/?serviceToken="
				+ context.getString(R.string.service_token) + "&issueId="
				+ Transporter.getIssues().getId();
		return url;
	}

	private String BuildUrlImages() {
		String url = context.getString(R.string.service_url);
		url = url + "Issue.svc/attachments/?serviceToken="
				+ context.getString(R.string.service_token) + "&issueId="
				+ Transporter.getIssues().getId();
		return url;
	}

	/**
	 * Sends the flag request for the FlagType passed to execute and toasts the description from
	 * the service's reply.
	 */
	public class JsonServiceResolved extends
			AsyncTask<EnumTypes.FlagType, Void, String> {
		@Override
		protected String doInBackground(
				EnumTypes.FlagType... flag) {
			Log.d("Login Thread", Thread.currentThread().getName());
			String Response = null;
			try {
				// Any exception leaves the reply null, and onPostExecute then shows nothing.
				Response = JsonWebService.get(context, BuildUrlFlag(flag[0].getValue()));
			} catch (Exception ex) {
			}
			return Response;
		}

		@Override
		protected void onPostExecute(final String result) {
			if (result != null) {
				// Empty, "-10" and "-11" are the markers that the other tasks report as a timeout
				// ("" and "-10") or a DNS error ("-11"); only other text is parsed.
				if (!result.equals("-10") & !result.equals("")
						& !result.equals("-11")) {
					// Following method is to get Object from String
					JsonUtil _j = new JsonUtil();
					ResponseBase flagResponse = _j
							.StringToWcfSimpleReturn(result);
					// Show the service's response to the user
					Toast.makeText(context, flagResponse.getDescription(),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * The task onClick uses for both the invalid and the closed flag; Flagging decides which
	 * flagType value the URL carries.
	 */
	public class JsonServiceInvalid extends
			AsyncTask<EnumTypes.FlagType, Void, String> {

		@Override
		protected String doInBackground(
				EnumTypes.FlagType... flag) {
			Log.d("Login Thread", Thread.currentThread().getName());
			String Response = null;
			try {
				// A failed call gives null, so no toast appears.
				Response = JsonWebService.get(context, BuildUrlFlag(flag[0].getValue()));
			} catch (Exception ex) {
			}
			return Response;
		}

		@Override
		protected void onPostExecute(final String result) {
			if (result != null) {
				if (!result.equals("-10") & !result.equals("")
						& !result.equals("-11")) {
					// Following method is to get Object from String
					JsonUtil _j = new JsonUtil();
					ResponseBase flagResponse = _j
							.StringToWcfSimpleReturn(result);
					// Show the service's response to the user
					Toast.makeText(context, flagResponse.getDescription(),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Reads the attachments for the issue id given to the constructor, wrapping either the list or
	 * the GatewayException in an AsyncResult.
	 */
	public class GetIssueAttachments extends AsyncTask<AppUser, Void, AsyncResult<List<IssueAttachment>>> {

		private final int issueId;

		public GetIssueAttachments(int issueId) {
			this.issueId = issueId;
		}

		@Override
		protected AsyncResult<List<IssueAttachment>> doInBackground(AppUser... urls) {
            AsyncResult<List<IssueAttachment>> result;
            try {
                List<IssueAttachment> attachments = issueRepo.getIssueAttachments(issueId);
                result = new AsyncResult<List<IssueAttachment>>(attachments);
            } catch (GatewayException e) {
                result = new AsyncResult<List<IssueAttachment>>(e);
            }
            return result;
		}

		@Override
		protected void onPostExecute(final AsyncResult<List<IssueAttachment>> result) {

		}
	}

	/**
	 * Fetches the attachment list text for the current issue off the main thread; any exception
	 * gives null.
	 */
	public class _JsonWebServiceActionGetImages extends
			AsyncTask<AppUser, Void, String> {

		@Override
		protected String doInBackground(AppUser... urls) {
			Log.d("Login Thread", Thread.currentThread().getName());
			String Response = null;
			try {
				Response = JsonWebService.get(context, BuildUrlImages());
			} catch (Exception ex) {
			}
			return Response;
		}
	}

	/**
	 * Calls the delete service off the main thread, then on the main thread dismisses the dialog
	 * shown by onClick and either reports the error marker or hands the reply to mDeleteHandler.
	 */
	public class JsonWebServiceActionDeleteIssue extends
			AsyncTask<AppUser, Void, String> {

		@Override
		protected String doInBackground(AppUser... urls) {
			Log.d("Login Thread", Thread.currentThread().getName());
			String Response = null;
			try {
				Response = JsonWebService.get(context, BuildUrlDeleteIssue());
			} catch (Exception ex) {
			}
			return Response;
		}

		@Override
		protected void onPostExecute(final String result) {
			mProgressBar.dismiss();
			if (result != null) {
				// Empty, "-10", "-11" and null replies all set ConnectTimeOut; only other text
				// reaches mDeleteHandler, which closes the screen.
				if (result.equals("")) {
					Toast.makeText(context,
							getString(R.string.connection_timeout),
							Toast.LENGTH_SHORT).show();
					ConnectTimeOut = true;
				} else if (result.equals("-10")) {
					AlertUtil.messageAlert(IssueDetailActivity.this,
							"Issue detail",
							getString(R.string.connection_timeout));
					Toast.makeText(context,
							getString(R.string.connection_timeout),
							Toast.LENGTH_SHORT).show();
					ConnectTimeOut = true;
				} else if (result.equals("-11")) {
					ConnectTimeOut = true;
					AlertUtil.messageAlert(IssueDetailActivity.this,
							"Issue detail", getString(R.string.dns_error));
				} else {
					// This is the message that will be sent to the handler, so
					// that it can be processed after the services call has
					// completed
					Message msg = new Message();
					msg.arg1 = 1;
					msg.obj = result;
					mDeleteHandler.sendMessage(msg);
				}
			} else {
				ConnectTimeOut = true;
				AlertUtil.messageAlert(IssueDetailActivity.this,
						"Issue detail", getString(R.string.connection_timeout));
			}
		}

		/**
		 * Delete is authorized by the signed-in user's GUID, in the same form as the flag URL.
		 */
		private String BuildUrlDeleteIssue() {
			String url = context.getString(R.string.service_url);
			url = url + "Issue.svc/delete/?userGUID="
					+ tblAppUser.getAppUser().getGuid() + "&issueId="
					+ Transporter.getIssues().getId();
			return url;

		}
	}

	/**
	 * Loads the status history and then the attachment list from the web service in sequence; the
	 * attachment call is skipped when the history call has already set ConnectTimeOut.
	 */
	public class JsonWebServiceActionGetHistory extends
			AsyncTask<AppUser, Void, String> {

		@Override
		protected String doInBackground(AppUser... urls) {
			Log.d("Login Thread", Thread.currentThread().getName());
			try {
				// Get the Issue Status Information
				String re = JsonWebService.get(context, BuildUrlHistory());
				LoadStatusUpdates(re);
				// if there has not been a connection timeout
				if (!ConnectTimeOut) {
					// Get the Issue Images Information
					re = JsonWebService.get(context, BuildUrlImages());
					// ProcessImagesList returns null on an error marker or on unparseable text,
					// which takes the path that dismisses the dialog.
					issueAttachment = ProcessImagesList(re);
					// If a list of Issue Images was returned
					if (issueAttachment != null && issueAttachment.size() > 0) {
						if (!ConnectTimeOut) {
							// Load the images into the image holders
							for (int i = 0; i < issueAttachment.size(); i++) {
								// List index i goes to slot i + 1; index 0 fills Image1.
								ReloadTheImageListWcf(i, issueAttachment
										.get(i).getAttachmentUrl());
							}
						}
					} else {
						// No Images returned, dismiss the progress bar - so
						// everything can be displayed to the user
						mProgressBar.dismiss();
					}
				} else {
					// Connection has timed out - shut progress down and
					// continue
					mProgressBar.dismiss();
				}
			} catch (Exception ex) {
				Log.e("Login Thread", String.valueOf(ex.getMessage()));
			}
			// Results reach the UI only through the handlers, so the task returns nothing.
			return null;
		}

		/**
		 * Maps each failure marker to a message and sets ConnectTimeOut; only usable text is
		 * passed to mGridHandler with arg1 = 1.
		 */
		private void LoadStatusUpdates(String result) {
			if (result != null) {
				if (result.equals("")) {
					Toast.makeText(context,
							getString(R.string.connection_timeout),
							Toast.LENGTH_SHORT).show();
					ConnectTimeOut = true;
				} else if (result.equals("-10")) {
					AlertUtil.messageAlert(IssueDetailActivity.this,
							"Issue detail",
							getString(R.string.connection_timeout));
					Toast.makeText(context,
							getString(R.string.connection_timeout),
							Toast.LENGTH_SHORT).show();
					ConnectTimeOut = true;
				} else if (result.equals("-11")) {
					ConnectTimeOut = true;
					AlertUtil.messageAlert(IssueDetailActivity.this,
							"Issue detail", getString(R.string.dns_error));
				} else {
					// This is the message that will be sent to the handler, so
					// that it can be processed after the services call has
					// completed
					Message msg = new Message();
					msg.arg1 = 1;
					msg.obj = result;
					mGridHandler.sendMessage(msg);
				}
			} else {
				mProgressBar.dismiss();
				ConnectTimeOut = true;
				AlertUtil.messageAlert(IssueDetailActivity.this,
						"Issue detail", getString(R.string.connection_timeout));
			}
		}

		/**
		 * A null reply hides the image row unless a thumbnail has already been shown; every
		 * failure marker also dismisses the progress dialog.
		 */
		private List<IssueAttachment> ProcessImagesList(String result) {
			List<IssueAttachment> _issueAttachment = null;
			if (result != null) {
				if (result.equals("")) {
					ConnectTimeOut = true;
					mProgressBar.dismiss();
					Toast.makeText(context,
							getString(R.string.connection_timeout),
							Toast.LENGTH_SHORT).show();
				} else if (result.equals("-10")) {
					mProgressBar.dismiss();
					ConnectTimeOut = true;
					AlertUtil.messageAlert(IssueDetailActivity.this,
							"Issue detail",
							getString(R.string.connection_timeout));
					Toast.makeText(context,
							getString(R.string.connection_timeout),
							Toast.LENGTH_SHORT).show();
				} else if (result.equals("-11")) {
					mProgressBar.dismiss();
					ConnectTimeOut = true;
					AlertUtil.messageAlert(IssueDetailActivity.this,
							"Issue capture", getString(R.string.dns_error));
				} else {
					JsonUtil _j = new JsonUtil();
					_issueAttachment = _j.StringToIssueAttachmentWcfList(result);
				}
			} else {
				mProgressBar.dismiss();
				ConnectTimeOut = true;
				if (!ShowImageLinearLayOut) {
					ImageList.setVisibility(View.GONE);
					ImageListBottomLine.setVisibility(View.GONE);
				}
			}

			return _issueAttachment;
		}

		/**
		 * Attachment position 0 to 2 maps to Image1..Image3. The local file name is the last 40
		 * characters of the URL, or a shorter URL whole.
		 */
		private void ReloadTheImageListWcf(Integer position, String path) {
			// A cached file is used at once; otherwise the image is downloaded. From index 3 on,
			// the throwaway ImageView matches no slot, so msg.arg1 stays 0 and the handler only
			// shows the row.
			String localImagePath = FileUtil.getLocalCopyPath(IssueDetailActivity.this, path);
			ImageView iw = new ImageView(context);
			switch (position + 1) {
			case 1:
				iw = Image1;
				break;
			case 2:
				iw = Image2;
				break;
			case 3:
				iw = Image3;
				break;
			}
			if (FileUtil.DoesFileExist(localImagePath)) {
				ImageData _data = new ImageData();
				_data.setFullImagePath(localImagePath);
				ListImageData.IMAGES.add(_data);
				Message msg = new Message();
				if (iw.equals(Image1)) {
					LoadImage1 = localImagePath;
					ImagesHave = ImagesHave + 1;
					msg.arg1 = 1;
				} else if (iw.equals(Image2)) {
					LoadImage2 = localImagePath;
					ImagesHave = ImagesHave + 1;
					msg.arg1 = 2;
				} else if (iw.equals(Image3)) {
					LoadImage3 = localImagePath;
					ImagesHave = ImagesHave + 1;
					msg.arg1 = 3;
				}
				// Example: with three attachments, two cached and one downloaded, the count
				// reaches 1, 2 and then 3, and the dialog closes on the third.
				if (issueAttachment.size() == ImagesHave) {
					mProgressBar.dismiss();
				}
				mImageHandler.sendMessage(msg);
			} else {
				try {
					LoadTheImagesFromWeb(iw, path);
				} catch (Exception ex) {
					ex.getMessage();
				}
			}
		}

		/**
		 * Makes sure the shared list exists, then downloads the image. A success stores the path
		 * in its slot and posts it; a failure or a null URL still counts, so the dialog can close.
		 */
		private void LoadTheImagesFromWeb(ImageView mImageView, String mUrl) {
			try {
				System.gc();
				String ImagePath = null;
				Message msg = new Message();
				if (ListImageData.IMAGES == null) {
					ListImageData.IMAGES = new ArrayList<ImageData>();
				}
				// An OutOfMemoryError while decoding is caught as well, leaving ImagePath null.
				if (mUrl != null) {
						try {
						    ImagePath = getLocalPathFromWebURL(mUrl);
						} catch (Exception ex) {
						} catch (OutOfMemoryError e) {
							e.getMessage();
						}
					
					if (ImagePath != null) {
						if (mImageView.equals(Image1)) {
							LoadImage1 = ImagePath;
							ImagesHave = ImagesHave + 1;
							msg.arg1 = 1;
						} else if (mImageView.equals(Image2)) {
							LoadImage2 = ImagePath;
							ImagesHave = ImagesHave + 1;
							msg.arg1 = 2;
						} else if (mImageView.equals(Image3)) {
							LoadImage3 = ImagePath;
							ImagesHave = ImagesHave + 1;
							msg.arg1 = 3;
						}
						if (issueAttachment.size() == ImagesHave) {
							mProgressBar.dismiss();
						}
						mImageHandler.sendMessage(msg);
					} else {
						// The failed image is still counted so that ImagesHave can reach the
						// attachment count.
						ImagesHave = ImagesHave + 1;
						if (issueAttachment.size() == ImagesHave) {
							mProgressBar.dismiss();
						}
					}
				} else {
					ImagesHave = ImagesHave + 1;
					if (issueAttachment.size() == ImagesHave) {
						mProgressBar.dismiss();
					}
				}

			} catch (Exception ex) {
				Log.e("Login Thread", String.valueOf(ex.getMessage()));
			}
		}

		/**
		 * Downloads and decodes the image, saves it with quality 99 under its local copy path if
		 * no file is there yet, adds that path to the shared list and returns it; an IOException
		 * returns null.
		 */
		private String getLocalPathFromWebURL(String src) {
			try{
			Log.e("src", src);
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap myBitmap = BitmapFactory.decodeStream(input);
			src = FileUtil.getLocalCopyPath(IssueDetailActivity.this, src);
			if (!FileUtil.DoesFileExist(src)) {
				new ImageUtil().saveBitmap(myBitmap, src, 99);
			}
			ImageData _data = new ImageData();
			_data.setFullImagePath(src);
			ListImageData.IMAGES.add(_data);
			return src;
			} catch(IOException e){
				e.printStackTrace();
				Log.e("Exception", String.valueOf(e.getMessage()));
				return null;
			}
		}
	}
	/**
	 * The task onCreate starts. It loads the status history from the repository, passes it to
	 * mGridHandler, loads the attachments through getIssueImages, and then dismisses the progress
	 * dialog.
	 */
	public class GetIssueTransactions extends
			AsyncTask<Void, Void, Void> {
		private final int issueId;

		public GetIssueTransactions(int issueId) {
			this.issueId = issueId;
		}

		@Override
		protected Void doInBackground(Void... thisVoid) {
			try {
				IssueStatusResponse issueStatusResponse = issueRepo.getIssueTransactions(issueId);
                // Goes through the List overload below, which serializes the statuses for the grid
                // handler.
                LoadStatusUpdates(issueStatusResponse.Statuses);

                getIssueImages();

                // The dialog belongs to the main thread, so it is dismissed there after the
                // history and image work has been queued.
                runOnUiThread(new Runnable() { public void run() {
                    mProgressBar.dismiss();
                }});
			} catch (GatewayException e) {
				// A repository failure is shown as a Crouton alert on the main thread.
				runOnUiThread(new Runnable() { public void run() {
					Crouton.showText(IssueDetailActivity.this, e.getLocalizedMessage(), CitrepStyle.ALERT);
                }});
			}
			return null;
		}

		/**
		 * Serializes the statuses with Gson so mGridHandler can parse them the same way it parses
		 * service text; arg1 = 1 marks them as usable.
		 */
		private void LoadStatusUpdates(List<IssueStatusV2> statuses) {
            Gson gson = new Gson();
            Message msg = new Message();
            msg.arg1 = 1;
            msg.obj = gson.toJson(statuses);
            mGridHandler.sendMessage(msg);
		}

		/**
		 * String overload with the same failure-marker handling as
		 * JsonWebServiceActionGetHistory.LoadStatusUpdates.
		 */
		private void LoadStatusUpdates(String result) {
			if (result != null) {
				if (result.equals("")) {
					Toast.makeText(context,
							getString(R.string.connection_timeout),
							Toast.LENGTH_SHORT).show();
					ConnectTimeOut = true;
				} else if (result.equals("-10")) {
					AlertUtil.messageAlert(IssueDetailActivity.this,
							"Issue detail",
							getString(R.string.connection_timeout));
					Toast.makeText(context,
							getString(R.string.connection_timeout),
							Toast.LENGTH_SHORT).show();
					ConnectTimeOut = true;
				} else if (result.equals("-11")) {
					ConnectTimeOut = true;
					AlertUtil.messageAlert(IssueDetailActivity.this,
							"Issue detail", getString(R.string.dns_error));
				} else {
					// This is the message that will be sent to the handler, so
					// that it can be processed after the services call has
					// completed
					Message msg = new Message();
					msg.arg1 = 1;
					msg.obj = result;
					mGridHandler.sendMessage(msg);
				}
			} else {
				mProgressBar.dismiss();
				ConnectTimeOut = true;
				AlertUtil.messageAlert(IssueDetailActivity.this,
						"Issue detail", getString(R.string.connection_timeout));
			}
		}

		/**
		 * Same marker handling as the history task: a null reply hides the image row unless a
		 * thumbnail is already shown.
		 */
		private List<IssueAttachment> ProcessImagesList(String result) {
			List<IssueAttachment> _issueAttachment = null;
			if (result != null) {
				if (result.equals("")) {
					ConnectTimeOut = true;
					mProgressBar.dismiss();
					Toast.makeText(context,
							getString(R.string.connection_timeout),
							Toast.LENGTH_SHORT).show();
				} else if (result.equals("-10")) {
					mProgressBar.dismiss();
					ConnectTimeOut = true;
					AlertUtil.messageAlert(IssueDetailActivity.this,
							"Issue detail",
							getString(R.string.connection_timeout));
					Toast.makeText(context,
							getString(R.string.connection_timeout),
							Toast.LENGTH_SHORT).show();
				} else if (result.equals("-11")) {
					mProgressBar.dismiss();
					ConnectTimeOut = true;
					AlertUtil.messageAlert(IssueDetailActivity.this,
							"Issue capture", getString(R.string.dns_error));
				} else {
					JsonUtil _j = new JsonUtil();
					_issueAttachment = _j.StringToIssueAttachmentWcfList(result);
				}
			} else {
				mProgressBar.dismiss();
				ConnectTimeOut = true;
				if (!ShowImageLinearLayOut) {
					ImageList.setVisibility(View.GONE);
					ImageListBottomLine.setVisibility(View.GONE);
				}
			}

			return _issueAttachment;
		}

		/**
		 * Slots 0 to 2 map to Image1 to Image3; a cached file is posted at once, and anything else
		 * is downloaded.
		 */
		private void ReloadTheImageListWcf(Integer position, String path) {
			String localImagePath = FileUtil.getLocalCopyPath(IssueDetailActivity.this, path);
			ImageView iw = new ImageView(context);
			switch (position + 1) {
			case 1:
				iw = Image1;
				break;
			case 2:
				iw = Image2;
				break;
			case 3:
				iw = Image3;
				break;
			}
			if (FileUtil.DoesFileExist(localImagePath)) {
				ImageData _data = new ImageData();
				_data.setFullImagePath(localImagePath);
				ListImageData.IMAGES.add(_data);
				Message msg = new Message();
				if (iw.equals(Image1)) {
					LoadImage1 = localImagePath;
					ImagesHave = ImagesHave + 1;
					msg.arg1 = 1;
				} else if (iw.equals(Image2)) {
					LoadImage2 = localImagePath;
					ImagesHave = ImagesHave + 1;
					msg.arg1 = 2;
				} else if (iw.equals(Image3)) {
					LoadImage3 = localImagePath;
					ImagesHave = ImagesHave + 1;
					msg.arg1 = 3;
				}
				// The dialog closes once ImagesHave reaches the attachment count.
				if (issueAttachment.size() == ImagesHave) {
					mProgressBar.dismiss();
				}
				mImageHandler.sendMessage(msg);
			} else {
				try {
					LoadTheImagesFromWeb(iw, path);
				} catch (Exception ex) {
					ex.getMessage();
				}
			}
		}

		/**
		 * Failed or null URLs still add to ImagesHave so the progress dialog can reach its closing
		 * count.
		 */
		private void LoadTheImagesFromWeb(ImageView mImageView, String mUrl) {
			try {
				System.gc();
				String ImagePath = null;
				Message msg = new Message();
				if (ListImageData.IMAGES == null) {
					ListImageData.IMAGES = new ArrayList<ImageData>();
				}
				if (mUrl != null) {
						try {
						    ImagePath = getLocalPathFromWebURL(mUrl);
						} catch (Exception ex) {
						} catch (OutOfMemoryError e) {
							e.getMessage();
						}
					
					if (ImagePath != null) {
						if (mImageView.equals(Image1)) {
							LoadImage1 = ImagePath;
							ImagesHave = ImagesHave + 1;
							msg.arg1 = 1;
						} else if (mImageView.equals(Image2)) {
							LoadImage2 = ImagePath;
							ImagesHave = ImagesHave + 1;
							msg.arg1 = 2;
						} else if (mImageView.equals(Image3)) {
							LoadImage3 = ImagePath;
							ImagesHave = ImagesHave + 1;
							msg.arg1 = 3;
						}
						if (issueAttachment.size() == ImagesHave) {
							mProgressBar.dismiss();
						}
						mImageHandler.sendMessage(msg);
					} else {
						ImagesHave = ImagesHave + 1;
						if (issueAttachment.size() == ImagesHave) {
							mProgressBar.dismiss();
						}
					}
				} else {
					ImagesHave = ImagesHave + 1;
					if (issueAttachment.size() == ImagesHave) {
						mProgressBar.dismiss();
					}
				}

			} catch (Exception ex) {
				Log.e("Login Thread", String.valueOf(ex.getMessage()));
			}
		}

		/**
		 * Saves the decoded download only when no local copy exists yet, and returns null on an
		 * IOException.
		 */
		private String getLocalPathFromWebURL(String src) {
			try{
			Log.e("src", src);
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap myBitmap = BitmapFactory.decodeStream(input);
			src = FileUtil.getLocalCopyPath(IssueDetailActivity.this, src);
			if (!FileUtil.DoesFileExist(src)) {
				new ImageUtil().saveBitmap(myBitmap, src, 99);
			}
			ImageData _data = new ImageData();
			_data.setFullImagePath(src);
			ListImageData.IMAGES.add(_data);
			return src;
			} catch(IOException e){
				e.printStackTrace();
				Log.e("Exception", String.valueOf(e.getMessage()));
				return null;
			}
		}
	}

}
