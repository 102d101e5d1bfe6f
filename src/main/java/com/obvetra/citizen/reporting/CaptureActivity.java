/*
 * Lets a user file a new service request or edit an existing one, with a description, an optional
 * sub-category, a location within a region, and up to three photos. The location comes from one of
 * three modes, kept as flags in the shared Transporter state: live fixes delivered to the
 * LocationListener callbacks, a point picked in MapActivity, or a frozen coordinate.
 * SetGPSLocation shows the coordinate and starts GetRegions, which fills the region spinner.
 * Photos live in the static ListImageData.IMAGES list, which other screens also read and change.
 * Submitting runs CaptureAction, which builds an Issue and starts CaptureIssueTask or
 * UpdateIssueTask. On success, InsertBlob resizes each photo and posts it through PushBlobObject
 * and ActionSoapObject, and mHandlerImageUpload shows the confirmation and closes the screen once
 * the last image call returns.
 */
package com.obvetra.citizen.reporting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.obvetra.CitrepStyle;
import com.obvetra.DependencyFactory;
import com.obvetra.TaskHelper;
import com.obvetra.common.AlertUtil;
import com.obvetra.common.DateUtil;
import com.obvetra.common.FileUtil;
import com.obvetra.common.ImageUtil;
import com.obvetra.common.NetworkUtil;
import com.obvetra.common.StringUtil;
import com.obvetra.common.Transporter;
import com.obvetra.dataaccess.NoConnectionException;
import com.obvetra.dataaccess.gateway.GatewayException;
import com.obvetra.model.AsyncResult;
import com.obvetra.model.GetLocationsResponse;
import com.obvetra.model.ImageData;
import com.obvetra.model.ListImageData;
import com.obvetra.model.issue.Issue;
import com.obvetra.model.issue.NewIssueResponse;
import com.obvetra.repository.RepositoryException;
import com.obvetra.soa.model.HistoryItems;
import com.obvetra.soa.model.entities.AppUser;
import com.obvetra.soa.model.entities.SubCategory;
import com.obvetra.soa.servicemodel.EnumTypes;
import com.obvetra.soa.servicemodel.SoapObjectValues;
import com.obvetra.soa.servicemodel.SoapParameters;
import com.obvetra.sqlite.table.tblAppUser;
import com.obvetra.sqlite.table.tblIssue;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * One instance handles both roles: it is the click listener for every tappable view bound in
 * Initialize, and it is the listener that receives location fixes and provider changes.
 */
public class CaptureActivity extends BaseActivity implements View.OnClickListener, LocationListener
{

	/**
	 * Set to this in onCreate. requestLocationUpdates and removeUpdates must receive the same
	 * object, otherwise DisableLocationForm would leave the registration in place.
	 */
	LocationListener locationListenerCapture;
	/**
	 * Created lazily in EnableLocationPage. Initialize and the click handlers call
	 * isProviderEnabled on it with no null check, so EnableLocationPage has to run before either
	 * of them.
	 */
	LocationManager mLocationManagerCapture;
	
	HistoryItems mHistoryItems;
	/**
	 * The last fix from either provider. It is cleared on pause and when a provider is disabled.
	 * When the form switches back to GPS mode, it is replayed through onLocationChanged so the
	 * text updates without waiting for a new fix.
	 */
	Location currentBestGPSLOCATION;
	/**
	 * Title and message of the final confirmation dialog. onCreate replaces both in edit mode, and
	 * the request number is appended to the body when the dialog is shown.
	 */
	String header = "Service Request Captured";
	String body = "Service Request was successfully captured: Reference No: SR";
	
	/**
	 * Issue built by CaptureAction on the UI thread. The submit tasks read its fields later, from
	 * their background threads.
	 */
	private Issue MasterIssue;
	ImageView ImageLocation;
	ImageView MainIssueTypeImage;
	private TextView LocationLatLongText;
	/**
	 * The coordinate submitted when map mode is off. While it is null, CaptureAction refuses to
	 * submit and explains why instead.
	 */
	private LatLng latLong;
	/**
	 * Taken from the edited issue in edit mode, or from the server response after a new capture.
	 * It is used as the issueId for every image upload and shown in the confirmation text.
	 */
	private Integer SRNumber;
	
	private ImageView LocationMapImage;
	private ImageView LocationStaticImage;
	private TextView LocationTypeText;
	
	public Boolean ShowProgressBar;
	/**
	 * The photo currently being taken or picked. It is created before the camera or gallery starts
	 * and completed in onActivityResult, and it is static so it outlives this instance.
	 */
	private static ImageData imagedata;
	/**
	 * Static and reassigned in every onCreate, so upload threads always post to the handler of the
	 * most recently created screen.
	 */
	private static Handler mHandlerImageUpload;
	ProgressDialog mProgressBar;
	private Handler mHandler;
	private Handler handlerLocation;

	/**
	 * Number of images held when editing began. UpdateIssueTask and InsertBlob use it so that only
	 * images added afterwards are uploaded.
	 */
	private Integer originalEditImageCount;
	private String BubbleHeader;
	private Context context;
	private Activity activity;
	
	/**
	 * Request codes passed to startActivityForResult, so onActivityResult can tell which screen
	 * returned.
	 */
	private final int TAKE_PICTURE = 115;
	private final int VIEW_PICTURE = 116;

	private static final int GALLERY_PICTURE = 1;
	private final int SELECT_LOCATION = 120;
	
	private Integer iCurrentSelection;
	/**
	 * Id of the chosen location within the region, where 0 means none. EditForm presets it from
	 * the issue, CaptureAction overwrites it from the spinner, and GetRegions uses it to reselect
	 * the matching entry.
	 */
	private Integer locId = 0;

	private LocationManager locationManager;
	private final String provider = "gps";
	

	ImageView Image1;
	ImageView Image2;
	ImageView Image3;
	ImageView issue_button_image;
	
	TextView IssueType, Town;
	EditText Description;

	LinearLayout capture_activity;
	LinearLayout llSubCategories;
	LinearLayout CaptureIssue;
	private LinearLayout ImageList;
	LinearLayout Camera;
	LinearLayout ll_capture_image1, ll_capture_image2, ll_capture_image3;
	private LinearLayout LocationMap;
	private LinearLayout LocationStatic;
	
	private LinearLayout llLocationWithinRegion;
	private boolean hasRegion;
	private Spinner spLocationWithinRegion;
	private SpinnerArrayAdapter spinnerArrayAdapter;
	
	Spinner subCategoriesList;

	/**
	 * Image count when editing began. onBackPressed trims the shared list back to this size.
	 */
	private Integer InitialEditImageCount = 0;
	Integer CONNECTION_TIMEOUT = 3000;


	/**
	 * Returns 0 instead of null when the count was never recorded, which is the case for a new
	 * capture.
	 */
	private Integer getOriginalEditImageCount()
	{
		if (originalEditImageCount == null)
			originalEditImageCount = 0;
		return originalEditImageCount;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Both handlers are created before Initialize, because the submit and upload paths post to
		// them.
		super.onCreate(savedInstanceState);
		// Marks the app as in the foreground; onPause sets the flag back.
		Transporter.setApplicationInBackGround(false);
		setContentView(R.layout.capture);

		activity = this;
		context = this;
		locationListenerCapture = this;
		// Registers for location updates now, because Initialize reads mLocationManagerCapture
		// right away.
		EnableLocationPage(context);
		
		Location slocation = null;

		// A coordinate left in Transporter by an earlier screen seeds latLong, so the form can
		// show a position before any fix arrives.
		if (Transporter.latLong != null)
		{
			latLong = Transporter.latLong;
			slocation = new Location("Transporter");
			slocation.setLatitude(latLong.latitude);
			slocation.setLongitude(latLong.longitude);
		}

		// Rebuilds latLong from the same latitude and longitude; slocation is only non-null when
		// Transporter supplied a coordinate.
		if (slocation != null)
		{
			latLong = new LatLng(slocation.getLatitude(), slocation.getLongitude());
			System.out.println("Provider " + provider + " has been selected.");
		}

		// Created once and reused by CaptureAction, both submit tasks and the upload handler.
		mProgressBar = new ProgressDialog(context);
		mProgressBar.setCancelable(false);
		mProgressBar.setMessage("Please wait ...");
		mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressBar.setCancelable(true);

		// arg1 set to 1 shows the progress dialog and sets ShowProgressBar, and 0 hides it and
		// clears the flag; any other value, including 10, does nothing. NetworkChecker posts the 0
		// message.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.arg1 == 1)
				{
					mProgressBar.show();
					ShowProgressBar = true;
				}
				else if (msg.arg1 == 0)
				{
					mProgressBar.hide();
					ShowProgressBar = false;
				}
				else if (msg.arg1 == 10)
				{

				}
			}
		};

		// The flag is read as Transporter holds it at this point; IsEditForm copies the intent's
		// value into it only later, inside Initialize.
		if (Transporter.getEditIssueAction())
		{
			header = "Service Request Updated";
			body = "Service Request was successfully updated: Reference No: SR";
			SRNumber = Transporter.getIssues().getId();
		}

		// Receives the end-of-submission signal, arg1 = 1, from the submit tasks, ActionSoapObject
		// or InsertBlob. It replaces the progress dialog with the confirmation dialog.
		mHandlerImageUpload = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.arg1 == 1)
				{
					mProgressBar.dismiss();
					
					AlertUtil.confirmationAlert(
							CaptureActivity.this, 
							header, 
							body + SRNumber.toString(),
							new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// After a new capture the screen opens MainTabActivity and
									// finishes. In edit mode it returns result 1001 to its caller
									// with its own intent. Both paths stop location updates first.
									if (!Transporter.getEditIssueAction())
									{
										Intent i = new Intent(CaptureActivity.this, MainTabActivity.class);
										DisableLocationForm();	
										startActivity(i);
										finish();
									}
									else
									{
										DisableLocationForm();	
										Intent i = getIntent();
										setResult(1001, i);
										finish();
									}
								}
					});
				}
			}
		};

		Initialize();
		
		// Only warns here; CaptureAction checks the network again before it submits anything.
		NetworkUtil nw = new NetworkUtil();

		if (!nw.IsNetworkConnectionAvailable(CaptureActivity.this))
		{
			AlertUtil.messageAlert(
					CaptureActivity.this, 
					BubbleHeader, 
					getString(R.string.networkInactiveError));
		}
	}
	
	/**
	 * Returns false in map mode or frozen mode, so live fixes stop changing the displayed
	 * coordinate and stop starting region lookups. For example, with map mode off and freeze on,
	 * the result is false.
	 */
	private Boolean CanUpdateGPS()
	{
		Boolean update = true;
		if (Transporter.getSelectLocation())
			update = false;

		if (update)
		{
			if (Transporter.getSelectLocationStatic()) 
				update = false;
		}	

		return update;
	}

	// =================================================================== //
	// LOCATION MANAGER AND PROVIDER METHODS
	// =================================================================== //

	@Override
	public void onLocationChanged(Location location)
	{
		// GPS and network fixes are handled the same way, and fixes from any other provider are
		// ignored. latLong is replaced on every fix whatever the mode; CanUpdateGPS only holds
		// back the display and the region lookup.
		if (location.getProvider().equals("gps"))
		{
			currentBestGPSLOCATION = location;
			latLong = new LatLng(location.getLatitude(), location.getLongitude());

			if (CanUpdateGPS() && latLong != null)
			{
				SetGPSLocation(latLong);
			}
		}
		else if (location.getProvider().equals("network"))
		{
			currentBestGPSLOCATION = location;
			latLong = new LatLng(location.getLatitude(), location.getLongitude());
			if (CanUpdateGPS() && latLong != null)
			{
				SetGPSLocation(latLong);
			}
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	/**
	 * Registers for updates again, which may switch to the network provider. Outside map mode it
	 * toasts which providers are usable. In GPS mode it then resets the coordinate to "Finding"
	 * and replays the last fix, if one exists.
	 */
	@Override
	public void onProviderEnabled(String provider)
	{
		EnableLocationPage(context);
		
		if (!Transporter.getSelectLocation())
		{
		
			boolean isGPSEnabled = mLocationManagerCapture.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isGPSMobEnabled = mLocationManagerCapture.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	
			if (isGPSEnabled && isGPSMobEnabled)
			{
				Toast.makeText(this, "Use Gps & Network provider", Toast.LENGTH_SHORT).show();
			}
			else if (isGPSEnabled)
			{
				Toast.makeText(this, "Use Gps provider only,\nGps provider available", Toast.LENGTH_SHORT).show();
			}
			else if (isGPSMobEnabled)
			{
				Toast.makeText(this, "Use only Network provider", Toast.LENGTH_SHORT).show();
			}
		}

		// latLong is cleared before the replay, so it stays null when no earlier fix is cached.
		if (!Transporter.getSelectLocation() && 
				!Transporter.getSelectLocationStatic())
		{
			
			boolean isGPSEnabled = mLocationManagerCapture.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isGPSMobEnabled = mLocationManagerCapture.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			latLong = null;

			if (isGPSEnabled || isGPSMobEnabled)
			{
				LocationLatLongText.setText("Finding");
				if (currentBestGPSLOCATION != null)
				{
					onLocationChanged(currentBestGPSLOCATION);
				}
			}
			else
			{
				LocationLatLongText.setText("GPS Disabled");
			}
		}
	}

	/**
	 * In GPS mode, clearing both the cached fix and latLong blocks submission until a provider
	 * delivers a new fix.
	 */
	@Override
	public void onProviderDisabled(String provider)
	{
		currentBestGPSLOCATION = null;
		
		if (!Transporter.getSelectLocation())
			Toast.makeText(this, "Gps provider disabled", Toast.LENGTH_SHORT).show();

		if (!Transporter.getSelectLocation() &&
				!Transporter.getSelectLocationStatic())
		{
			
			boolean isGPSEnabled = mLocationManagerCapture.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isGPSMobEnabled = mLocationManagerCapture.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			
			latLong = null;

			if (isGPSEnabled || isGPSMobEnabled)
			{
				LocationLatLongText.setText("Finding");
			}
			else
			{
				LocationLatLongText.setText("GPS Disabled");
			}
		}
	}

	/**
	 * Stops location updates. It is called on pause, on back, before any menu action, and before
	 * the screen finishes after a submission. Any exception is swallowed.
	 */
	public void DisableLocationForm()
	{
		try
		{
			if (mLocationManagerCapture != null)
				mLocationManagerCapture.removeUpdates(locationListenerCapture);
		}
		catch (Exception ex)
		{
			ex.getMessage();
		}
	}

	@Override
	public void onBackPressed()
	{
		// The base call finishes the screen, but the rest of this method still runs in the same
		// call.
		super.onBackPressed();
		
		// EDIT ISSUE
		// => IF
		//		SOME IMAGES HAS BEEN ADDED
		if (Transporter.getEditIssueAction())
		{
			// Removes the images added during this edit from the end of the shared list. For
			// example, with 1 image at the start and 3 now, indexes 2 and then 1 are removed.
			if (InitialEditImageCount != ListImageData.IMAGES.size())
			{
				for (int i = ListImageData.IMAGES.size(); i > InitialEditImageCount; i--)
				{	
					ListImageData.IMAGES.remove(i - 1);	
				}				
			}
		}
		DisableLocationForm();
		System.gc();
	}

	// =================================================================== //
	// EVENT METHODS
	// =================================================================== //

	@Override
	public void onResume()
	{
		// Registers again for the updates that onPause removed.
		super.onResume();
		EnableLocationPage(context);
	}

	/**
	 * Prefers the network provider whenever it is enabled and falls back to GPS otherwise, even
	 * when GPS is off. Any failure, such as a missing permission, is only printed.
	 */
	public void EnableLocationPage(Context context)
	{
		Transporter.setApplicationInBackGround(false);
		try
		{
			if (mLocationManagerCapture == null)
				mLocationManagerCapture = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

			boolean isGPSEnabled = mLocationManagerCapture.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isGPSMobEnabled = mLocationManagerCapture.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			if (isGPSMobEnabled)
			{
				mLocationManagerCapture.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 
						MIN_TIME_BW_UPDATES.longValue(),
						MIN_DISTANCE_CHANGE_FOR_UPDATES.longValue(), 
						locationListenerCapture);
			}
			else
			{
				mLocationManagerCapture.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 
						MIN_TIME_BW_UPDATES.longValue(),
						MIN_DISTANCE_CHANGE_FOR_UPDATES.longValue(), 
						locationListenerCapture);
			} 
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	// =================================================================== //
	// LOCATION BUTTONS WHERE CLICKED
	// =================================================================== //
	private void UpdateLocationButtons()
	{
		// A map left without a point chosen, and none chosen before, goes back to GPS.
		if (Transporter.getSelectLocation() && Transporter.SelectLocationResult == null)
		{
			// Both flags are cleared, so the form drops back to live GPS mode below.
			Transporter.setSelectLocation(false);
			Transporter.setSelectLocationStatic(false);
		}
		// Map mode shows the point returned by MapActivity and starts a region lookup for it.
		if (Transporter.getSelectLocation())
		{
			LocationTypeText.setText("Map Location");
			LocationMapImage.setImageResource(R.drawable.location_map_active_70x70);
			LocationStaticImage.setImageResource(R.drawable.location_lock_active_70x70);

			LocationTypeText.setTextColor(getResources().getColor(R.color.ColorPrimary));

			latLong = Transporter.SelectLocationResult;
			SetGPSLocation(latLong);
		}
		else
		{
			// A new capture goes back to live GPS. An edit restores the issue's stored coordinate
			// and freezes it, as EditForm does.
			if (!Transporter.getEditIssueAction())
			{
				boolean isGPSEnabled = mLocationManagerCapture.isProviderEnabled(LocationManager.GPS_PROVIDER);
				boolean isGPSMobEnabled = mLocationManagerCapture.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

				LocationTypeText.setText("Gps Location");

				if (isGPSEnabled || isGPSMobEnabled)
				{
					LocationLatLongText.setText("Finding");
					if (currentBestGPSLOCATION != null)
					{
						onLocationChanged(currentBestGPSLOCATION);
					}
				}
				else
				{
					LocationLatLongText.setText("GPS Disabled");
				}

				LocationMapImage.setImageResource(R.drawable.location_map_70x70_white);
				LocationStaticImage.setImageResource(R.drawable.location_lock_70x70_white);

				LocationTypeText.setTextColor(getResources().getColor(R.color.ColorBlack));
			}
			else
			{
				// The issue's coordinate is also stored as the selection result.
				latLong = new LatLng(
						Transporter.getIssues().getLatitude(), 
						Transporter.getIssues().getLongitude());

				SetGPSLocation(latLong);

				Transporter.SelectLocationResult = latLong;

				LocationStaticImage.setImageResource(R.drawable.location_lock_active_70x70);
				LocationMapImage.setImageResource(R.drawable.location_map_70x70_white);
				LocationTypeText.setTextColor(getResources().getColor(R.color.ColorPrimary));
				LocationTypeText.setText("Freeze Location");
				Transporter.setSelectLocationStatic(true);
			}
		}
	}

	@Override
	protected void onPause()
	{
		// The cached fix is dropped here so a stale position is not replayed after the screen
		// resumes.
		Transporter.setApplicationInBackGround(true);
		currentBestGPSLOCATION = null;
		super.onPause();
		DisableLocationForm();
	}

	/**
	 * Appends only while fewer than five images are held; any exception is swallowed.
	 */
	public void Add(ImageData image)
	{
		try
		{
			if (ListImageData.IMAGES.size() < 5)
				ListImageData.IMAGES.add(image);
		}
		catch (Exception ex)
		{
			ex.getMessage();
		}
	}

	/**
	 * Redraws one thumbnail per image, then shows as many of the three slots as there are images.
	 * For example, 2 images show slots 1 and 2 and hide slot 3. Counts above three match no case,
	 * so slot visibility is left unchanged.
	 */
	private void ReloadImages()
	{
		for (int i=0; i<ListImageData.IMAGES.size(); i++)
		{
			ReloadTheImageList(i, true);
		}

		switch (ListImageData.IMAGES.size())
		{
		case 0:
			ll_capture_image3.setVisibility(View.GONE);
			ll_capture_image2.setVisibility(View.GONE);
			ll_capture_image1.setVisibility(View.GONE);
			break;
		case 1:
			ll_capture_image3.setVisibility(View.GONE);
			ll_capture_image2.setVisibility(View.GONE);
			ll_capture_image1.setVisibility(View.VISIBLE);
			break;
		case 2:
			ll_capture_image3.setVisibility(View.GONE);
			ll_capture_image2.setVisibility(View.VISIBLE);
			ll_capture_image1.setVisibility(View.VISIBLE);
			break;
		case 3:
			ll_capture_image3.setVisibility(View.VISIBLE);
			ll_capture_image2.setVisibility(View.VISIBLE);
			ll_capture_image1.setVisibility(View.VISIBLE);
			break;
		}		
	}

	/**
	 * Indexes 0 to 2 map to Image1 to Image3. Any other index falls back to the new ImageView
	 * created below, which is not in the layout, so nothing on screen changes.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void ReloadTheImageList(int currentIndex, Boolean add)
	{
		ImageView image = new ImageView(this);
		
		switch (currentIndex + 1)
		{
		case 1: image = Image1; break;
		case 2: image = Image2; break;
		case 3: image = Image3; break;
		}
		

		// Decodes the file at the requested size 100 by 100. If decoding fails, the error is
		// printed and the slot keeps its previous bitmap.
		if (add)
		{
			try{
				image.setImageBitmap(
						new ImageUtil().getBitmap(
								ListImageData.IMAGES.get(currentIndex).getFullImagePath(), 
								100, 
								100));
			}
			catch (Exception ex){
				ex.printStackTrace();
			}
		}
		else
		{
			// Collapses the view to zero size and clears its bitmap; both SDK branches do the same
			// thing.
			image.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			{
				image.setImageBitmap(null);
			}
			else
			{
				image.setImageBitmap(null);
			}
		}
	}

	private void Initialize()
	{
		// IsEditForm runs first, so EditForm further down sees the edit flag from the intent.
		// Transporter.getCategory() must already be set, since it is read without a null check.
		handlerLocation = new Handler();
		IsEditForm();

		llLocationWithinRegion = (LinearLayout) findViewById(R.id.llRegionLocation);
		spLocationWithinRegion = (Spinner) findViewById(R.id.spLocationRegion);
		
		subCategoriesList = (Spinner) findViewById(R.id.sub_categories_list);
		llSubCategories = (LinearLayout) findViewById(R.id.ll_sub_categories);
		
		capture_activity = (LinearLayout) findViewById(R.id.capture_activity);
		IssueType = (TextView) findViewById(R.id.issue_type);

		
		IssueType.setText(Transporter.getCategory().getDescription());
		
		Town = (TextView) findViewById(R.id.town);
		LocationLatLongText = (TextView) findViewById(R.id.latitude_longitude);
		Description = (EditText) findViewById(R.id.description);

		Camera = (LinearLayout) findViewById(R.id.camera);
		Camera.setOnClickListener(this);

		ImageList = (LinearLayout) findViewById(R.id.image_list);
		ImageList.setOnClickListener(this);

		Image1 = (ImageView) findViewById(R.id.capture_image1);
		Image2 = (ImageView) findViewById(R.id.capture_image2);
		Image3 = (ImageView) findViewById(R.id.capture_image3);

		ll_capture_image1 = (LinearLayout) findViewById(R.id.ll_capture_image1);
		ll_capture_image1.setOnClickListener(this);

		ll_capture_image2 = (LinearLayout) findViewById(R.id.ll_capture_image2);
		ll_capture_image2.setOnClickListener(this);

		ll_capture_image3 = (LinearLayout) findViewById(R.id.ll_capture_image3);
		ll_capture_image3.setOnClickListener(this);

		LocationMap = (LinearLayout) findViewById(R.id.location_map);
		LocationMap.setOnClickListener(this);

		LocationStatic = (LinearLayout) findViewById(R.id.location_static);
		LocationStatic.setOnClickListener(this);

		LocationMapImage = (ImageView) findViewById(R.id.location_map_image);
		LocationStaticImage = (ImageView) findViewById(R.id.location_static_image);
		LocationTypeText = (TextView) findViewById(R.id.location_type_text);
		
		// A flag that was never set, null, is drawn the same as false. The map block runs last, so
		// it decides the text colour: with freeze on and map off, the text ends up black.
		if (Transporter.getSelectLocationStatic() == null)
		{
			LocationStaticImage.setImageResource(R.drawable.location_lock_70x70_white);
			LocationTypeText.setTextColor(getResources().getColor(R.color.ColorBlack));
		}
		else
		{
			if (Transporter.getSelectLocationStatic())
			{
				LocationStaticImage.setImageResource(R.drawable.location_lock_active_70x70);
				LocationTypeText.setTextColor(getResources().getColor(R.color.ColorPrimary));
			}
			else
			{
				LocationStaticImage.setImageResource(R.drawable.location_lock_70x70_white);
				LocationTypeText.setTextColor(getResources().getColor(R.color.ColorBlack));
			}
		}

		if (Transporter.getSelectLocation() == null)
		{
			LocationMapImage.setImageResource(R.drawable.location_map_70x70_white);
			LocationTypeText.setTextColor(getResources().getColor(R.color.ColorBlack));
		}
		else
		{
			if (Transporter.getSelectLocation())
			{
				LocationMapImage.setImageResource(R.drawable.location_map_active_70x70);
				LocationTypeText.setTextColor(getResources().getColor(R.color.ColorPrimary));
			}
			else
			{
				LocationMapImage.setImageResource(R.drawable.location_map_70x70_white);
				LocationTypeText.setTextColor(getResources().getColor(R.color.ColorBlack));
			}
		}

		LocationLatLongText = (TextView) findViewById(R.id.latitude_longitude);
		
		MainIssueTypeImage = (ImageView) findViewById(R.id.issue_type_image);
		// Loads the category icon from its URL into the header image through the shared image
		// cache.
		DependencyFactory.getInstance(this).getImageCache().getImageInto(Transporter.getCategory().getImageUrl(), MainIssueTypeImage);
		
		MainIssueTypeImage.setOnClickListener(this);

		CaptureIssue = (LinearLayout) findViewById(R.id.main_button_general_issue);
		CaptureIssue.setOnClickListener(this);
		CaptureIssue.setEnabled(true);
		
		issue_button_image = (ImageView) findViewById(R.id.issue_button_image);

		// LOCATION MANAGER
		
		boolean isGPSEnabled = mLocationManagerCapture.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isGPSMobEnabled = mLocationManagerCapture.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		
		// Only a notice; the form still opens with both providers off.
		if (!isGPSEnabled && !isGPSMobEnabled)
			Toast.makeText(this, "Location services like GPS cannot be detected\nPlease enable these services on your device.", Toast.LENGTH_SHORT).show();
		
		// Transporter's coordinate takes priority over any value set so far.
		if (Transporter.latLong != null)
		{
			latLong = Transporter.latLong;
		}

		if (latLong != null)
		{
			SetGPSLocation(latLong);
		}
		else
		{
			LocationLatLongText.setText("Finding");
			if (currentBestGPSLOCATION != null)
			{
				onLocationChanged(currentBestGPSLOCATION);
			}
		}
		
		// In GPS mode this replaces the coordinate shown above with "Finding" or "GPS Disabled",
		// depending on the providers.
		if (!Transporter.getSelectLocation() && 
				!Transporter.getSelectLocationStatic())
		{
			if (isGPSEnabled || isGPSMobEnabled)
			{
				LocationLatLongText.setText("Finding");
				if (currentBestGPSLOCATION != null)
				{
					onLocationChanged(currentBestGPSLOCATION);
				}
			}
			else
			{
				LocationLatLongText.setText("GPS Disabled");
			}
		}

		// Devices without a camera lose the whole picture section.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
		{
			((LinearLayout) findViewById(R.id.picture_group)).setVisibility(View.GONE);
		}
		
		// The sub-category row appears only when the category has entries. Otherwise
		// spinnerArrayAdapter stays null, EditForm skips the selection, and the submitted
		// sub-category id is 0.
		List<SubCategory> subCategories = Transporter.getCategory().getSubCategoryList();
		if (subCategories != null && subCategories.size() > 0)
		{
			llSubCategories.setVisibility(View.VISIBLE);
			spinnerArrayAdapter = new SpinnerArrayAdapter(this, R.layout.spinner_item, subCategories);
			subCategoriesList.setAdapter(spinnerArrayAdapter);			
		}
		
		// EditForm needs spinnerArrayAdapter from the step above. ReloadImages then draws whatever
		// the shared list holds, including an edited issue's existing images.
		EditForm();
		ReloadImages();
	}
	
	private void EditForm()
	{
		// Fills the form from the issue in Transporter, freezes its coordinate, and records the
		// image count at the start of the edit.
		if (Transporter.getEditIssueAction())
		{
			// Both counters take the same size here: one limits uploads, the other limits trimming
			// on back.
			originalEditImageCount = ListImageData.IMAGES.size();
			((TextView) findViewById(R.id.log_issue_header)).setText("Issue Edit");
			((TextView) findViewById(R.id.log_issue_button_text)).setText("Update Issue");
			BubbleHeader ="Issue Edit"; 

			DependencyFactory.getInstance(this).getImageCache().getImageInto(Transporter.getCategory().getImageUrl(), MainIssueTypeImage);
						
			tblIssue issue = Transporter.getIssues();
			Description.setText(issue.getDescription());
			latLong = new LatLng(issue.getLatitude(), issue.getLongitude());
			
			// Selects the issue's sub-category only if it is still in this category's list.
			if(spinnerArrayAdapter != null)
			{
				SubCategory selected = spinnerArrayAdapter.getSubCategoryForId(issue.getSubCategoryId()); 
				if (selected != null)
				{
					subCategoriesList.setSelection(
							spinnerArrayAdapter.getPosition(selected));
				}
			}
			
			// Remembered so GetRegions can preselect the issue's location once the region list
			// arrives.
			locId = issue.getLocationId();
			SetGPSLocation(latLong);
			Transporter.SelectLocationResult = latLong;
			
			LocationStaticImage.setImageResource(R.drawable.location_lock_active_70x70);
			LocationTypeText.setTextColor(getResources().getColor(R.color.ColorPrimary));
			LocationTypeText.setText("Freeze Location");
			Transporter.setSelectLocationStatic(true);

			
			issue_button_image.setImageResource(R.drawable.edit_70x70);

			InitialEditImageCount = ListImageData.IMAGES.size();
		}
		else
		{
			issue_button_image.setImageResource(R.drawable.icon_logissue_white);
			BubbleHeader ="Issue Capture"; 
		}
	}

	private void IsEditForm()
	{
		Intent intent = getIntent();
		// The flag changes only when the extra is present; otherwise whatever Transporter held
		// before is kept.
		if (intent.getSerializableExtra("EditIssue") != null)
			Transporter.setEditIssueAction((Boolean) intent.getSerializableExtra("EditIssue"));
	}

	private void GetLocation()
	{
		// The worker thread only posts back to handlerLocation, which was created on the UI thread
		// in Initialize. latLong is read when the posted task runs there, not when the thread
		// starts.
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				handlerLocation.post(new Runnable()
				{
					public void run()
					{
						if (latLong != null)
						{
							SetGPSLocation(latLong);
						}
					}
				});
			}
		};

		new Thread(runnable).start();
	}

	public HistoryItems getHistoryItems()
	{

		// Read from the intent's "History" extra on first use and cached afterwards.
		if (mHistoryItems == null)
			mHistoryItems = (HistoryItems) getIntent().getSerializableExtra("History");
		return mHistoryItems;
	}
	
	/**
	 * Joins the image paths with semicolons, for example "a.jpg;b.jpg". With no images it returns
	 * an empty string.
	 */
	private String getIssueImageList()
	{
		String output = "";
		
		for (int i=0; i < ListImageData.IMAGES.size(); i++)
		{
			if (output.length() > 0)
				output = output + ";" + ListImageData.IMAGES.get(i).getFullImagePath();
			else
				output = ListImageData.IMAGES.get(i).getFullImagePath();
		}
		
		return output;
	}

	@Override
	public void onClick(View v)
	{
		// Clicks on the category icon are ignored; every other view is dispatched by its id.
		if (v.getId() != R.id.issue_type_image)
		{
			if (v.getId() == R.id.location_map)
			{ 
				// The first tap sets both the map and freeze flags, so live fixes stop changing
				// the display, then opens MapActivity. UpdateLocationButtons handles the result.
				if (!Transporter.getSelectLocation())
				{
					Transporter.setSelectLocation(true);
					LocationTypeText.setText("Map Location");
					LocationMapImage.setImageResource(R.drawable.location_map_active_70x70);
					LocationStaticImage.setImageResource(R.drawable.location_lock_active_70x70);
					LocationTypeText.setTextColor(getResources().getColor(R.color.ColorPrimary));
					Transporter.setSelectLocationStatic(true);
					Intent mIntent = new Intent(context, MapActivity.class);
					mIntent.putExtra("Select_Location", true);
					startActivityForResult(mIntent, SELECT_LOCATION);
				}
				else
				{
					// A later tap offers a choice: the positive button, the first label "Map",
					// opens the map again, and the negative button, "Gps", goes back to live
					// location.
					AlertUtil.decisionAlert(
							activity, 
							"Capture issue", 
							"Would you like to select a different location from the map, or revert to the current GPS location?",
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which){
									case DialogInterface.BUTTON_POSITIVE:
										Transporter.setSelectLocation(true);
										Transporter.setSelectLocationStatic(true);
										LocationTypeText.setText("Map Location");
										LocationMapImage.setImageResource(R.drawable.location_map_active_70x70);
										LocationStaticImage.setImageResource(R.drawable.location_lock_active_70x70);
										LocationTypeText.setTextColor(getResources().getColor(R.color.ColorPrimary));

										Intent mIntent = new Intent(context, MapActivity.class);
										mIntent.putExtra("Select_Location", true);
										startActivityForResult(mIntent, SELECT_LOCATION);
										break;

									// The cached fix is replayed before latLong is set to null, so
									// latLong stays null until the next fix arrives.
									case DialogInterface.BUTTON_NEGATIVE:
										LocationTypeText.setText("Gps Location");
										LocationMapImage.setImageResource(R.drawable.location_map_70x70_white);
										LocationStaticImage.setImageResource(R.drawable.location_lock_70x70_white);

										LocationTypeText.setTextColor(getResources().getColor(R.color.ColorBlack));
										boolean isGPSEnabled = mLocationManagerCapture.isProviderEnabled(LocationManager.GPS_PROVIDER);
										boolean isGPSMobEnabled = mLocationManagerCapture.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

										if (isGPSEnabled || isGPSMobEnabled)
										{
											LocationLatLongText.setText("Finding");
											if (currentBestGPSLOCATION != null)
											{
												onLocationChanged(currentBestGPSLOCATION);
											}
										}
										else
										{
											LocationLatLongText.setText("GPS Disabled");
										}

										latLong = null;
										Transporter.setSelectLocation(false);
										Transporter.SelectLocationResult = null;
										Transporter.setSelectLocationStatic(false);
										EnableLocationPage(context);

										dialog.cancel();
										break;
									}
								}}
							,
						"Map,Gps");
				}
			}
			else if (v.getId() == R.id.location_static)
			{ 
				// Freezing keeps the coordinate already shown. Unfreezing also leaves map mode,
				// clears the coordinate and registers for updates again.
				if (!Transporter.getSelectLocationStatic())
				{
					LocationStaticImage.setImageResource(R.drawable.location_lock_active_70x70);
					LocationTypeText.setTextColor(getResources().getColor(R.color.ColorPrimary));
					LocationTypeText.setText("Freeze Location");
					Transporter.setSelectLocationStatic(true);
				}
				else
				{
					LocationStaticImage.setImageResource(R.drawable.location_lock_70x70_white);
					LocationMapImage.setImageResource(R.drawable.location_map_70x70_white);
					LocationTypeText.setTextColor(getResources().getColor(R.color.ColorBlack));
					LocationTypeText.setText("Gps Location");
					boolean isGPSEnabled = mLocationManagerCapture.isProviderEnabled(LocationManager.GPS_PROVIDER);
					boolean isGPSMobEnabled = mLocationManagerCapture.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
					
					if (isGPSEnabled || isGPSMobEnabled)
					{
						LocationLatLongText.setText("Finding");
						if (currentBestGPSLOCATION != null)
						{
							onLocationChanged(currentBestGPSLOCATION);
						}
					}
					else
					{
						LocationLatLongText.setText("GPS Disabled");
					}

					latLong = null;
					Transporter.setSelectLocation(false);
					Transporter.SelectLocationResult = null;
					Transporter.setSelectLocationStatic(false);

					EnableLocationPage(context);
				}
			}
			else if (v.getId() == R.id.ll_capture_image1)
			{
				// Each thumbnail opens ViewImageActivity for its path. A result of 1001 makes
				// onActivityResult redraw the list.
				if (ListImageData.IMAGES.size() > 0)
				{
					Intent imageDialog = new Intent(this, ViewImageActivity.class);
					imageDialog.putExtra("ImagePath", ListImageData.IMAGES.get(0).getFullImagePath());
					System.gc();
					startActivityForResult(imageDialog, VIEW_PICTURE);
				}
			}
			else if (v.getId() == R.id.ll_capture_image2)
			{
				if (ListImageData.IMAGES.size() > 1)
				{
					Intent imageDialog = new Intent(this, ViewImageActivity.class);
					imageDialog.putExtra("ImagePath", ListImageData.IMAGES.get(1).getFullImagePath());
					System.gc();
					startActivityForResult(imageDialog, VIEW_PICTURE);
				}
			}
			else if (v.getId() == R.id.ll_capture_image3)
			{
				if (ListImageData.IMAGES.size() > 2)
				{
					Intent imageDialog = new Intent(this, ViewImageActivity.class);
					imageDialog.putExtra("ImagePath", ListImageData.IMAGES.get(2).getFullImagePath());
					System.gc();
					startActivityForResult(imageDialog, VIEW_PICTURE);
				}
			}
			else if (v.getId() == R.id.main_button_general_issue)
			{
				CaptureAction(v);
			}
			else if (v.getId() == R.id.camera)
			{
				// The camera and gallery buttons both stop at three images, matching the three
				// thumbnail slots.
				if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
				{
					// this device has a camera 

					if (ListImageData.IMAGES.size() < 3)
					{

						TakePictureAction();

					}
					else
					{
						AlertUtil.messageAlert(
								CaptureActivity.this, 
								BubbleHeader, 
								getString(R.string.image_max_count));
					}

				}
			}
			else if (v.getId() == R.id.camera_lib)
			{
				// Picks an existing image instead of taking a new one, under the same three-image
				// limit.
				if (ListImageData.IMAGES.size() < 3)
				{
					BrowserGallery();
				}
				else
				{
					AlertUtil.messageAlert(
							CaptureActivity.this, 
							BubbleHeader, 
							getString(R.string.image_max_count));
				}
			}
		}
	}

	/**
	 * Prepares imagedata with a new guid and a .jpg path under the local image folder, then starts
	 * the camera. Unlike TakePictureAction, it passes no output file.
	 */
	@SuppressWarnings("deprecation")
	private void TakePictureAction_old()
	{
		// GETTING AND IMAGE FROM CAMERA
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		imagedata = new ImageData();
		imagedata.setImageGuid(ListImageData.newGuid());
		imagedata.setFullImagePath(ListImageData.getLocalImagePath(this) + imagedata.getImageGuid() + ".jpg");

		File photo = new File(ListImageData.getLocalImagePath(this), imagedata.getImageGuid() + ".jpg");

		// 4 * 1024 * 1024 = 4194304 bytes.
		intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 4 * 1024 * 1024);

		intent.putExtra(MediaStore.ACTION_IMAGE_CAPTURE, "PNG");
		imagedata.setImagePath(Uri.fromFile(photo));

		startActivityForResult(intent, TAKE_PICTURE);
	}
	
	/**
	 * The camera writes the full-size photo straight to <local image folder>/<guid>.jpg. The entry
	 * is added to the list only when onActivityResult sees RESULT_OK.
	 */
	private void TakePictureAction()
	{
		// GETTING AND IMAGE FROM CAMERA
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		imagedata = new ImageData();
		imagedata.setImageGuid(ListImageData.newGuid());
		imagedata.setFullImagePath(ListImageData.getLocalImagePath(this) + imagedata.getImageGuid() + ".jpg");

		File photo = new File(ListImageData.getLocalImagePath(this), imagedata.getImageGuid() + ".jpg");

		// The same file is recorded as the image's URI below.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(photo));
		
		imagedata.setImagePath(Uri.fromFile(photo));

		startActivityForResult(intent, TAKE_PICTURE);
	}

	/**
	 * Only a guid is set here; the full path is filled from the returned URI through getPath.
	 */
	private void BrowserGallery()
	{
		Intent intent = new Intent();
		imagedata = new ImageData();
		imagedata.setImageGuid(ListImageData.newGuid());

		intent.setType("image/jpeg");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Select Picture"), GALLERY_PICTURE);
	}

	private void SetGPSLocation(LatLng latLong)
	{
		// Each axis is passed to StringUtil.getRoundedNumber with 4 places.
		LocationLatLongText.setText(StringUtil.getRoundedNumber(latLong.latitude, 4) + " " + StringUtil.getRoundedNumber(latLong.longitude, 4));

		// Every call starts a separate lookup, and whichever lookup finishes last sets the region
		// spinner.
		TaskHelper.execute(new GetRegions(latLong));
	}

	public void onActivityResult_old(int requestCode, int resultCode, Intent data) 
	{
		try
		{
			// Any exception in this handler is swallowed, leaving whatever state was reached.
			super.onActivityResult(requestCode, resultCode, data);
			
			switch (requestCode)
			{ 
			case GALLERY_PICTURE:
				if (resultCode == RESULT_OK) { 

					Uri selectedImageUri = data.getData(); 
					String selectedImagePath = getPath(selectedImageUri);

					imagedata.setFullImagePath(selectedImagePath);

					try
					{
						imagedata.setImageCount(ListImageData.IMAGES.size() + 1);
						ListImageData.IMAGES.add(imagedata);
						ReloadImages();
					}
					catch (Exception ex)
					{
						AlertUtil.messageAlert(
								CaptureActivity.this, 
								"Selected Image no. " + imagedata.getImageCount().toString(), 
								"Selected Image not supported:\n" + 
								imagedata.getFullImagePath() + 
								"\n\nPlease make sure the Image exists on the device.");
					}
				} 
				break;
	
			case TAKE_PICTURE:
				if (resultCode == RESULT_OK)
				{					
					// Uses the bitmap returned in the "data" extra: it saves it at quality 100 to
					// the planned path, then deletes the file the returned URI points to.
					Bitmap mBitmap = (Bitmap) data.getExtras().get("data");
	
					ImageUtil iu = new ImageUtil();
					iu.saveBitmap(mBitmap, imagedata.getFullImagePath(), 100);
	
					String selectedImagePath;
					Uri selectedImageUri;
					selectedImageUri = data.getData();
					selectedImagePath = getPath(selectedImageUri);
	
					FileUtil.DeleteImageFile(selectedImagePath);
	
					imagedata.setImageCount(ListImageData.IMAGES.size() + 1);
					ListImageData.IMAGES.add(imagedata);
	
					ReloadImages();
	
					mBitmap = null;
					System.gc(); 
				}
				break;
				
			case SELECT_LOCATION:
				UpdateLocationButtons();
				break;
			}
		}
		catch (Exception ex)
		{
			ex.getMessage();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		try
		{
			// Any exception in these steps is swallowed, so a failing step leaves whatever partial
			// state it reached.
			super.onActivityResult(requestCode, resultCode, data);
			
			switch (requestCode)
			{ 
			case GALLERY_PICTURE:
				if (resultCode == RESULT_OK) { 

					Uri selectedImageUri = data.getData(); 
					String selectedImagePath = getPath(selectedImageUri);

					imagedata.setFullImagePath(selectedImagePath);

					try
					{
						// The count is 1-based. For example, with 2 images held, the new one
						// becomes number 3.
						imagedata.setImageCount(ListImageData.IMAGES.size() + 1);
						ListImageData.IMAGES.add(imagedata);
						ReloadImages();
					}
					catch (Exception ex)
					{
						AlertUtil.messageAlert(
								CaptureActivity.this, 
								"Selected Image no. " + imagedata.getImageCount().toString(), 
								"Selected Image not supported:\n" + 
								imagedata.getFullImagePath() + 
								"\n\nPlease make sure the Image exists on the device.");
					}
				} 
				break;
	
			case VIEW_PICTURE:
				// ViewImageActivity returns 1001 when the list should be redrawn.
				if (resultCode == 1001)
				{
					ReloadImages();
					System.gc();
				}
				break;
				
			case TAKE_PICTURE:
				if (resultCode == RESULT_OK) 
				{
					// The entry is added before the file is rewritten, so it stays in the list
					// even if rewriting fails.
					imagedata.setImageCount(ListImageData.IMAGES.size() + 1);
					ListImageData.IMAGES.add(imagedata);
					
					Bitmap mBitmap = new ImageUtil().getBitmapOriginal(imagedata.getFullImagePath());
					
					// Landscape or square photos are resized with 600, and portrait photos, where
					// height is greater than width, with 800. For example, a 3000x4000 photo uses
					// 800. Quality 99 is passed, and the result overwrites the captured file.
					int newHeight = 600;
					if (mBitmap.getHeight() > mBitmap.getWidth())
					{
						newHeight = 800;
					}
					
					byte[] resized = ImageUtil.resizeImage(mBitmap, newHeight, 99);
					FileUtil.WriteFile(resized, imagedata.getFullImagePath());

					System.gc();
					
					ReloadImages();

					mBitmap = null;
					System.gc(); 
				}
				break;
				
			case SELECT_LOCATION:
				UpdateLocationButtons();
				break;
			}
		}
		catch (Exception ex)
		{
			ex.getMessage();
		}
	}

	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// Asks the content resolver for the file path column of the URI; a null cursor yields
		// null.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// An empty cursor makes getString throw, and onActivityResult's catch swallows that.
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} else
			return null;
	}

	private void CaptureAction(final View view)
	{
		// THIS IS THE ACTION FOR CAPTURE ACTION PAGE THE SAVE/UPDATE ISSUES BUTTON
		NetworkUtil nw = new NetworkUtil();

		// Submission needs both a network connection and a known coordinate; otherwise an alert
		// explains what is missing.
		if (nw.IsNetworkConnectionAvailable(CaptureActivity.this))
		{
			// The message depends on whether both providers are off or a fix is simply not
			// available yet.
			if (latLong == null)
			{
				boolean isGPSEnabled = mLocationManagerCapture.isProviderEnabled(LocationManager.GPS_PROVIDER);
				boolean isGPSMobEnabled = mLocationManagerCapture.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

				latLong = null;

				if (!isGPSEnabled && !isGPSMobEnabled)
				{
					AlertUtil.confirmationAlert(
							CaptureActivity.this, 
							BubbleHeader, 
							getString(R.string.location_service_gps_off), 
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							});
				}
				else
				{
					AlertUtil.confirmationAlert(
							CaptureActivity.this, 
							BubbleHeader, 
							getString(R.string.location_service_error), 
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							});
				}
			}
			else
			{

				// The button stays disabled until a task's onPostExecute enables it again, which
				// blocks a second submission in the meantime.
				mProgressBar.show();
				CaptureIssue.setEnabled(false);

				Issue mIssue = new Issue();

				// In map mode the point chosen on the map is sent instead of latLong.
				if (!Transporter.getSelectLocation())
				{
					mIssue.setLatitude(latLong.latitude);
					mIssue.setLongitude(latLong.longitude);
				}
				else
				{
					mIssue.setLatitude(Transporter.SelectLocationResult.latitude);
					mIssue.setLongitude(Transporter.SelectLocationResult.longitude);
				}
				
				mIssue.setRegionId(4);
				mIssue.setActive(true);
				mIssue.setCategoryId(Transporter.getCategoryId());

				// Copies DateUtil's date through its millisecond value into a new Date holding the
				// same instant.
				Date date = DateUtil.getDate();
				long mLong = date.getTime();
				date = new Date();
				date.setTime(mLong);

				mIssue.setStatusId(1);
				mIssue.setCreated(date);
				String str;
				try{
					// A null text becomes an empty string, and any failure while reading or
					// trimming also gives an empty description.
					if(StringUtil.getEditTextText(Description) == null){
						str = "";
					}else{
						str = StringUtil.getEditTextText(Description);
					}
					
					mIssue.setDescription(str.trim());
				}
				catch (Exception ex){
					mIssue.setDescription("");
				}

		          // Without a stored user, LogOut runs and nothing is submitted.
		          if (tblAppUser.getAppUser() == null) {
		        	  LogOut();
		          } else {
		        	  mIssue.setUserId(tblAppUser.getAppUser().getId());
		        	  mIssue.setUserGuid(tblAppUser.getAppUser().getGuid());

		        	  MasterIssue = mIssue;
		        	  
		        	  // Stays 0 when no sub-category is selected, which includes a category
		        	  // without sub-categories.
		        	  int subCatId = 0;
		        	  SubCategory subCat = (SubCategory) subCategoriesList.getSelectedItem();
		        	  if (subCat != null){
		        		  subCatId = subCat.getId();
		        	  }

		        	  // The region spinner overrides locId only when it has entries; otherwise the
		        	  // edited issue's value, or 0, is sent.
		        	  if (spLocationWithinRegion.getAdapter() != null) {
		         		if (spLocationWithinRegion.getAdapter().getCount() > 0) {
		         		 	 com.obvetra.soa.model.entities.Location loc = (com.obvetra.soa.model.entities.Location)spLocationWithinRegion.getSelectedItem();
		         		 	 locId = loc.getId();
		         		}
		         	  }
		        	  
		        	  // The edit flag decides between creating a new request and updating the
		        	  // issue held in Transporter.
		        	  if (!Transporter.getEditIssueAction()) {
		        		  TaskHelper.execute(new CaptureIssueTask(locId, subCatId));
		        	  }
		        	  else{
		        		  TaskHelper.execute(new UpdateIssueTask(locId, subCatId));
		        	  }
		        	  
		          }
			}
		}
		else
		{
			// Offline: resets the progress dialog and button and shows the network error.
			mProgressBar.dismiss();
			CaptureIssue.setEnabled(true);
			AlertUtil.messageAlert(
					CaptureActivity.this, 
					BubbleHeader, 
					getString(R.string.networkInactiveError));
		}
	}

	public SoapObjectValues PushBlobObject(String ApplicationRefID, String blobCode, byte[] byteData, Integer ImageCounter)
	{
		// Describes one PostBlob call. Its four parameters are the service token, the issue id,
		// the image guid and the image bytes, typed "byte[]". ImageCounter is the image's 1-based
		// position, which ActionSoapObject compares with the list size to detect the last upload.
		// On an exception it logs and returns whatever was built, possibly null.
		SoapObjectValues sov = null;

		try
		{
			sov = new SoapObjectValues(context);
			sov.setMETHOD_NAME("PostBlob");
			sov.setSOAP_ACTION("http://schemas.jra.cloudapp.net/blob/Blob/PostBlob");
			sov.setURL(context.getString(R.string.images_url));
			sov.setImageCounter(ImageCounter);

			List<SoapParameters> parameterList = new ArrayList<SoapParameters>();

			SoapParameters parameter = new SoapParameters();
			parameter.setNAME("serviceToken");
			parameter.setTYPE("String");
			parameter.setVALUE(context.getString(R.string.service_token));
			parameterList.add(parameter);

			parameter = new SoapParameters();
			parameter.setNAME("issueId");
			parameter.setTYPE("String");
			parameter.setVALUE(ApplicationRefID);
			parameterList.add(parameter);

			parameter = new SoapParameters();
			parameter.setNAME("imageGuid");
			parameter.setTYPE("String");
			parameter.setVALUE(blobCode);
			parameterList.add(parameter);
			
			parameter = new SoapParameters();
			parameter.setNAME("byteArray");
			parameter.setTYPE("byte[]");
			parameter.setVALUE(byteData);
			parameterList.add(parameter);
			
			// The parameter order here is the order ActionSoapObject adds the properties to the
			// request.
			sov.setSOAP_PARAMETERS(parameterList);
			
		} catch (Exception ex)
		{
			Log.e("TAG ", ex.getMessage() + "\n" + ex.getStackTrace());
		}

		return sov;
	}

	private Object ActionSoapObject(SoapObjectValues sov)
	{
		// Sends one request and returns the response body's text, or null when building, sending
		// or reading fails.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		SoapObject input;
		HttpTransportSE http;
		String body;

		try
		{
			input = new SoapObject(sov.getNAMESPACE(), sov.getMETHOD_NAME());

			// Registering the marshal lets "byte[]" parameters be written as base64 in the
			// envelope.
			new MarshalBase64().register(envelope);

			if (sov.getSOAP_PARAMETERS() != null)
			{
				for (int i = 0; i < sov.getSOAP_PARAMETERS().size(); i++)
				{
					// Each parameter type maps to a property kind: "String", "Integer" and "Long"
					// are cast and added directly, "hex" and "base64" as string-typed
					// PropertyInfo, "AppUser" unchanged, and "byte[]" as a base64 byte array. Any
					// other type is dropped.
					if (sov.getSOAP_PARAMETERS().get(i).getTYPE().equals("String"))
					{
						input.addProperty(sov.getSOAP_PARAMETERS().get(i).getNAME(), (String) sov.getSOAP_PARAMETERS().get(i).getVALUE());
					}
					else if (sov.getSOAP_PARAMETERS().get(i).getTYPE().equals("hex"))
					{
						PropertyInfo hex = new PropertyInfo();
						hex.setName(sov.getSOAP_PARAMETERS().get(i).getNAME());
						hex.setType("class java.lang.String");
						hex.setValue(sov.getSOAP_PARAMETERS().get(i).getVALUE());

						input.addProperty(hex);
					}
					else if (sov.getSOAP_PARAMETERS().get(i).getTYPE().equals("AppUser"))
					{
						input.addProperty(sov.getSOAP_PARAMETERS().get(i).getNAME(), sov.getSOAP_PARAMETERS().get(i).getVALUE());

					}
					else if (sov.getSOAP_PARAMETERS().get(i).getTYPE().equals("base64"))
					{
						PropertyInfo blob = new PropertyInfo();
						blob.setName(sov.getSOAP_PARAMETERS().get(i).getNAME());
						blob.setType("class java.lang.String");
						blob.setValue(sov.getSOAP_PARAMETERS().get(i).getVALUE());

						input.addProperty(blob);
					}
					else if (sov.getSOAP_PARAMETERS().get(i).getTYPE().equals("Integer"))
					{
						input.addProperty(sov.getSOAP_PARAMETERS().get(i).getNAME(), (Integer) sov.getSOAP_PARAMETERS().get(i).getVALUE());
					}
					else if (sov.getSOAP_PARAMETERS().get(i).getTYPE().equals("Long"))
					{
						input.addProperty(sov.getSOAP_PARAMETERS().get(i).getNAME(), (Long) sov.getSOAP_PARAMETERS().get(i).getVALUE());
					}
					else if (sov.getSOAP_PARAMETERS().get(i).getTYPE().equals("byte[]"))
					{
						PropertyInfo byteData = new PropertyInfo();
						byteData.setName(sov.getSOAP_PARAMETERS().get(i).getNAME());
						byteData.setType(MarshalBase64.BYTE_ARRAY_CLASS);
						byteData.setValue(sov.getSOAP_PARAMETERS().get(i).getVALUE());
						
						input.addProperty(byteData);
					}
				}
			}

			// Uses .NET-style serialization with a SOAP 1.1 envelope.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(input);
			envelope.encodingStyle = "http://www.w3.org/2001/XMLSchema";

			// the request body carries the service token, so only the method name is logged
			Log.d("Body", String.valueOf(sov.getMETHOD_NAME()));

			http = new HttpTransportSE(sov.getURL());
			
			System.gc();
			
			try
			{
				http.call(sov.getSOAP_ACTION(), envelope);
				// This runs on InsertBlob's worker thread, so the one-second pause delays only the
				// next upload, not the UI.
				Thread.sleep(1000);
				
				// Whether the call succeeds or fails, the upload whose counter equals the list
				// size finishes the submission. For example, a new capture with 3 images sends
				// counters 1, 2 and 3, and counter 3 triggers the dialog.
				if (sov.getImageCounter() == ListImageData.IMAGES.size())
				{
					Message message = new Message();
					message.arg1 = 1;
					mHandlerImageUpload.sendMessage(message);
				}
			}
			catch (Exception ex)
			{
				if (sov.getImageCounter() == ListImageData.IMAGES.size())
				{
					Message message = new Message();
					message.arg1 = 1;
					mHandlerImageUpload.sendMessage(message);
				}
				ex.getMessage();
			}

			// If the call failed, bodyIn may be null; the resulting exception is caught below and
			// null is returned.
			body = envelope.bodyIn.toString();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			body = null;
		}

		return body;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Hides the map and debug groups and the closed-items entry. The profile group is hidden
		// for a stored user whose OAuth type differs from the one checked.
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.main_menu, menu);

		menu.setGroupVisible(R.id.menu_main_map, false);
		menu.setGroupVisible(R.id.menu_main_debug, false);
		
		if (tblAppUser.getAppUser() != null){  
			if (tblAppUser.getAppUser().getOAuthType() != EnumTypes.OAuthType.Jra){
				menu.setGroupVisible(R.id.menu_main_user_profile, false);
			}
		}

		menu.removeItem(R.id.menu_item_show_closed);

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Location updates are removed before the item is handled by the base class.
		DisableLocationForm();
		return super.onOptionsItemSelected(item);
	}
	
	private String addExtras(String url)
	{
		// Appends the selected location and sub-category ids as query parameters, refreshing locId
		// from the region spinner first. For example, "x?a=1" with location 7 and sub-category 3
		// becomes "x?a=1&locId=7&subCatId=3". The text starts with '&', so the url must already
		// contain a query.
		String subCatId = "0";
		SubCategory subCat = (SubCategory) subCategoriesList.getSelectedItem();
		if (subCat != null)
			subCatId = subCat.getId().toString();

		if (spLocationWithinRegion.getAdapter() != null)
		{
			if (spLocationWithinRegion.getAdapter().getCount() > 0)
			{
				com.obvetra.soa.model.entities.Location loc = (com.obvetra.soa.model.entities.Location) spLocationWithinRegion.getSelectedItem();
				locId = loc.getId();
			}
		}
			
		return url + "&locId=" + locId + "&subCatId=" + subCatId;
	}

	//---------------------------------------------------------------------------------------
	//UI Classes
	
	private class SpinnerArrayAdapter extends ArrayAdapter<SubCategory>
	{
		/**
		 * Holds the same list that is passed to the base adapter. Positions in getView and
		 * getDropDownView index into it.
		 */
		List<SubCategory> values = null;

		public SpinnerArrayAdapter(Context context, int textViewResourceId, List<SubCategory> objects) {
			super(context, textViewResourceId, objects);
			values = objects;
		}
		
	    // This view is used to display the SELECTED spinner item (The default view)
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // Builds a new label on every call instead of reusing convertView. The closed spinner
	        // shows black text.
	        TextView label = new TextView(context);
	        label.setTextColor(Color.BLACK);
	        label.setText(values.get(position).getDescription());
	        return label;
	    }
		
		/**
		 * Linear search that returns the first sub-category with the given id, or null if none has
		 * it.
		 */
		public SubCategory getSubCategoryForId(int subCategoryId){
			for(SubCategory pl : values){
				if(pl.getId() == subCategoryId){
					return pl;
				}
			}
			return null;
		}
	    
	    // This view is used to display the DROPDOWN spinner items
	    @Override
	    public View getDropDownView(int position, View convertView, ViewGroup parent) {
	        // Dropdown rows use white text at size 20 (scaled pixels by default), with equal
	        // padding on all four sides.
	        TextView label = new TextView(context);
	        label.setTextColor(Color.WHITE);
	        label.setText(values.get(position).getDescription());
	        label.setTextSize(20);
	        int dp = Utils.getPixelsForDP(CaptureActivity.this, 8);
	        label.setPadding(dp,dp,dp,dp);
	        return label;
	    }
	}
	
	//---------------------------------------------------------------------------------------
	//End UI Classes
	
	//---------------------------------------------------------------------------------------
	//Async Classes

	/**
	 * Get the regions from the supplied location
	 */
	public class GetRegions extends AsyncTask<AppUser, Void, AsyncResult<List<com.obvetra.soa.model.entities.Location>>> {
		/**
		 * The point is fixed when the task is created. The task asks the category repository for
		 * the stored user's locations around that point. A GatewayException becomes an error
		 * result, and the execute parameters are not used.
		 */
		private final LatLng location;
		
		public GetRegions(LatLng location){
			this.location = location;
		}
		
		@Override
		protected AsyncResult<List<com.obvetra.soa.model.entities.Location>> doInBackground(AppUser... urls) {
			// Reads the stored user's guid without a null check.
			try {
				GetLocationsResponse response = DependencyFactory.getInstance(CaptureActivity.this).getCategoryRepository()
						.getLocations(tblAppUser.getAppUser().getGuid(), location.latitude, location.longitude);
				return new AsyncResult<List<com.obvetra.soa.model.entities.Location>>(response.getRegions());
			} catch (GatewayException e) {
				e.printStackTrace();
				return new AsyncResult<List<com.obvetra.soa.model.entities.Location>>(e);
			}
		}
		
		@Override
		protected void onPostExecute(AsyncResult<List<com.obvetra.soa.model.entities.Location>> result){
			// Errors appear as an alert banner. An empty or null list leaves the region row and
			// spinner as they were.
			if (result.getError() != null){
				Crouton.showText(CaptureActivity.this, result.getError().getLocalizedMessage(), CitrepStyle.ALERT);
			}
			else if (result.getResult() != null && result.getResult().size() > 0){
				llLocationWithinRegion.setVisibility(View.VISIBLE);
				ArrayAdapter<com.obvetra.soa.model.entities.Location> arrayAdapterLoc = new ArrayAdapter<com.obvetra.soa.model.entities.Location>(CaptureActivity.this, R.layout.spinner_item, result.getResult());
				spLocationWithinRegion.setAdapter(arrayAdapterLoc);
				
				// Preselects the entry whose id matches locId; with locId at 0 the spinner keeps
				// its first entry.
				if(locId != 0){
					for (com.obvetra.soa.model.entities.Location loc : result.getResult()) {
		               	if (loc.getId() == locId.intValue()){
		               		spLocationWithinRegion.setSelection(result.getResult().indexOf(loc));
		               		break;
		               	}
		            }
				}
			}
		}
	}
	
	/**
	 * CaptureIssueTask
	 */
	public class CaptureIssueTask extends AsyncTask<Issue, Void, AsyncResult<NewIssueResponse>> {

		/**
		 * Ids are captured when the task is created, so later spinner changes do not affect this
		 * submission.
		 */
		private final int locationId;
		private final int subCatId;
		
		public CaptureIssueTask(int locationId, int subCatId){
			this.locationId = locationId;
			this.subCatId = subCatId;
		}
		
		@Override
		protected AsyncResult<NewIssueResponse> doInBackground(Issue... urls) {
			try {
				// Sends the fields of MasterIssue, the ids and the semicolon-joined image paths;
				// the execute parameters are not used.
				NewIssueResponse response = DependencyFactory.getInstance(getApplicationContext())
						.getIssueRepository().captureIssue(
								tblAppUser.getAppUser().getId(), 
								tblAppUser.getAppUser().getGuid(), 
								MasterIssue.getDescription(), 
								MasterIssue.getLatitude(), 
								MasterIssue.getLongitude(), 
								MasterIssue.getCreatedDate(), 
								MasterIssue.getCategoryId(), 
								subCatId, 
								locationId, 
								getIssueImageList(), 
								null);
				
				return new AsyncResult<NewIssueResponse>(response);
			} catch (RepositoryException e) {
				return new AsyncResult<NewIssueResponse>(e);
			} catch (NoConnectionException e) {
				// The connection error is replaced with an offline message. onPostExecute shows it
				// in the info style rather than as an alert.
				return new AsyncResult<NewIssueResponse>(new NoConnectionException("You are offline. Please retry submitting issue."));
			}
		}
		
		@Override
	    protected void onPostExecute(AsyncResult<NewIssueResponse> response) {
			// The button is enabled again on both outcomes; the progress dialog is closed here
			// only on error.
			CaptureIssue.setEnabled(true);
			if (response.getError() != null){
				mProgressBar.dismiss();
				
				if (response.getError().getClass() == NoConnectionException.class){
					Crouton.showText(
							CaptureActivity.this, 
							response.getError().getLocalizedMessage(), 
							CitrepStyle.INFO);
				}
				else{
					Crouton.showText(
							CaptureActivity.this, 
							response.getError().getLocalizedMessage(), 
							CitrepStyle.ALERT);
				}
			}
			else{
				// The request number returned by the server becomes SRNumber, which InsertBlob
				// sends as the issue id of each image.
				MasterIssue.setUserGuid(tblAppUser.getAppUser().getGuid());
				MasterIssue.setId(response.getResult().getSRID());

				SRNumber = response.getResult().getSRID();
				
				// Passes the shared list itself, so InsertBlob reads it on its worker thread. With
				// no images, the submission finishes at once.
				if (ListImageData.IMAGES.size() > 0){
					TaskHelper.execute(new InsertBlob(), new List[]{ListImageData.IMAGES});
				}
				else{
					Message message = new Message();
					message.arg1 = 1;
					mHandlerImageUpload.sendMessage(message);
				}
			}
		}
	}
	
	/**
	 * UpdateIssueTask
	 */
	public class UpdateIssueTask extends AsyncTask<Issue, Void, AsyncResult<NewIssueResponse>> {

		/**
		 * Updates the issue whose id is held in Transporter. Any exception becomes an error
		 * result.
		 */
		private final int locationId;
		private final int subCatId;
		
		public UpdateIssueTask(int locationId, int subCatId){
			this.locationId = locationId;
			this.subCatId = subCatId;
		}
		
		@Override
		protected AsyncResult<NewIssueResponse> doInBackground(Issue... urls) {
			try {
				// Sends the same fields as a new capture, minus the image list and user change,
				// plus the existing issue id first.
				NewIssueResponse response = DependencyFactory.getInstance(getApplicationContext())
						.getIssueRepository().updateIssue(
								Transporter.getIssues().getId(), 
								tblAppUser.getAppUser().getId(), 
								tblAppUser.getAppUser().getGuid(), 
								MasterIssue.getDescription(), 
								MasterIssue.getLatitude(), 
								MasterIssue.getLongitude(), 
								MasterIssue.getCreatedDate(), 
								MasterIssue.getCategoryId(), 
								subCatId, 
								locationId, 
								null);
				
				return new AsyncResult<NewIssueResponse>(response);
			} catch (Exception e) {
				return new AsyncResult<NewIssueResponse>(e);
			}
		}
		
		@Override
	    protected void onPostExecute(AsyncResult<NewIssueResponse> response) {
			// Both outcomes enable the button again. A failure dismisses the progress dialog; a
			// success keeps it until mHandlerImageUpload runs.
			CaptureIssue.setEnabled(true);
			if (response.getError() != null){
				mProgressBar.dismiss();
				Crouton.showText(CaptureActivity.this, response.getError().getLocalizedMessage(), CitrepStyle.ALERT);
			}
			else{
				// A positive response code counts as success; zero or below shows the
				// update-failed message.
				if (response.getResult().getCode() > 0){
					// Uploads only when images were added since editing began. For example, 2 at
					// the start and 2 now finishes without any upload.
					if (originalEditImageCount < ListImageData.IMAGES.size())
						TaskHelper.execute(new InsertBlob(), new List[]{ListImageData.IMAGES});
					else
					{
						Message message = new Message();
						message.arg1 = 1;
						mHandlerImageUpload.sendMessage(message);
					}
				}
				else{
					mProgressBar.dismiss();
					AlertUtil.messageAlert(
							CaptureActivity.this, 
							BubbleHeader, 
							getString(R.string.update_issue_unsuccessful));
				}
			}
		}
	}
	
	//---------------------------------------------------------------------------------------
	//End Async Classes
	
	//---------------------------------------------------------------------------------------
	//Local Network Classes
	
	public class NetworkChecker extends AsyncTask<String, Void, String>{

		/**
		 * Returns an empty string; the work is done by the method below.
		 */
		@Override
		protected String doInBackground(String... key)
		{
			return "";
		}

		/**
		 * Polls while ShowProgressBar is true. Each round sleeps sixteen times for 2 seconds, 32
		 * seconds in all, and after the last sleep asks mHandler to hide the dialog, which sets
		 * the flag false and so ends the loop.
		 */
		public void NetworkChecker()
		{
			while (ShowProgressBar)
			{
				for (int i=0; i<16; i++)
				{
					try
					{
						Thread.sleep(2000);
					}
					catch (Exception ex)
					{
						ex.getMessage();
					}
					if (i == 15)
					{
						Message msg = new Message();
						msg.arg1 = 0;
						mHandler.sendMessage(msg);
					}
				}
			}
		}
	}
	
	/**
	 * Uploads images one at a time on a worker thread. Each call blocks until it returns, and the
	 * last one signals the end of the submission. The task always returns false.
	 */
	private class InsertBlob extends AsyncTask<List<ImageData>, Void, Boolean> {

		@Override
		protected Boolean doInBackground(List<ImageData>... image) {

			// The single list passed by the submit task's onPostExecute.
			List<ImageData> listImageBlob = image[0];
			
			Log.d("Login Thread", Thread.currentThread().getName());
			try {
				// A new capture uploads every image, numbered 1 upwards.
				if (!Transporter.getEditIssueAction()){	
					for (int i = 0; i < listImageBlob.size(); i++){
						
						Bitmap mBitmap = new ImageUtil().getBitmapOriginal(listImageBlob.get(i).getFullImagePath());
						
						// Landscape or square images are resized with 480 and portrait ones with
						// 640, at quality 70. For example, a 4000x3000 photo uses 480.
						int newHeight = 480;
						if (mBitmap.getHeight() > mBitmap.getWidth())
						{
							newHeight = 640;
						}
						
						byte[] resized = ImageUtil.resizeImage(mBitmap, newHeight, 70);
	
						System.gc();
						
						// The counter i + 1 matches the list size only for the last image, which
						// is how ActionSoapObject knows to finish.
						SoapObjectValues sov = PushBlobObject(
								SRNumber.toString(), 
								listImageBlob.get(i).getImageGuid(), 
								resized,
								i + 1);
						
						// Called directly, so images upload in order and each waits for the
						// previous call to finish.
						ActionSoapObject(sov);
					}
				}else{
					// In edit mode uploading starts at the count recorded when editing began, and
					// never below zero, so only the images added since are sent. For example, with
					// 2 original images and 3 now, index 2 is sent with counter 3.
					int counter = originalEditImageCount;
					if (counter < 0)
						counter = 0;
					
					for(int i = counter; i < listImageBlob.size(); i++){
						
						Bitmap mBitmap = new ImageUtil().getBitmapOriginal(listImageBlob.get(i).getFullImagePath());
						
						int newHeight = 480;
						if (mBitmap.getHeight() > mBitmap.getWidth())
						{
							newHeight = 640;
						}
						
						byte[] resized = ImageUtil.resizeImage(mBitmap, newHeight, 70);
					
						SoapObjectValues sov = PushBlobObject(
								SRNumber.toString(), 
								listImageBlob.get(i).getImageGuid(), 
								resized,
								i + 1);
						
						ActionSoapObject(sov);
					}
				}
			} catch (Exception ex){
				// Any failure stops the remaining uploads.
				Log.e("Login Thread", String.valueOf(ex.getMessage()));
				// An image that cannot be read still ends the upload, as a failed call does.
				Message message = new Message();
				message.arg1 = 1;
				mHandlerImageUpload.sendMessage(message);
			}
			return false;
		}
	}

}
