/*
 * Holds state shared across screens as static fields with accessors, and a set of settings
 * persisted through FileUtil shared preferences. In-memory values (category, chosen issue,
 * locations, flags, news flashes, marker issues) last only as long as the process, since every
 * member is static. Several Boolean getters turn a stored null into a default on read, so callers
 * get false (or true for closed issues) without setting anything first. The preference getters
 * take a Context, parse the stored string, and return a fixed default when the key is absent or
 * parsing fails. Nothing is synchronized, so each reader sees whatever value was last written,
 * from any thread.
 */
package com.obvetra.common;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.obvetra.citizen.reporting.BumpDetectionListener;
import com.obvetra.model.ImageData;
import com.obvetra.model.issue.Issue;
import com.obvetra.soa.model.entities.Category;
import com.obvetra.soa.model.entities.NewsFlash;
import com.obvetra.sqlite.table.tblIssue;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static, so there is one copy of each value per process, shared by all callers.
 */
public class Transporter {
	
	/**
	 * Starts false, but the setter accepts null and the getter returns it unchanged, so unboxing a
	 * null read would throw.
	 */
	private static Boolean _reloadHistory=false;
	private static Category mCategory;
	/**
	 * setCategoryId changes this alone, so it can differ from mCategory's id until setCategory
	 * runs again.
	 */
	private static Integer mCategoryId;
	private static int _position;
	
	private static tblIssue _issues;
	private static View _currentClass;
    
    /**
     * These public fields have no accessors or defaults and stay null until some caller assigns
     * them.
     */
    public static Integer AppVersionCodeGooglePlay;
    public static String AppVersionDescriptionGooglePlay;
    public static String LastNotificationTime;
    public static String LastAppUpdateCheck;
        
    public static LatLng LastKnownGpsLatLong;
    public static LatLng latLong;
    public static ImageData imagedata;
    public static LatLng MiniMapLocation;
    public static LatLng SelectLocationResult;
	
	public static List<tblIssue> mHistoryList;
	public static List<Issue> NotificationIssues;

	public static Integer getCategoryId(){
		return mCategoryId;
	}
	public static void setCategoryId(Integer categoryId){
		mCategoryId=categoryId;
	}
	public static Category getCategory(){
		return mCategory;
	}
	/**
	 * Keeps the id in step with the category: a null category clears the id, otherwise the id is
	 * copied from getId().
	 */
	public static void setCategory(Category category){
		if (category!=null)
			mCategoryId=category.getId();
		else
			mCategoryId=null;
		
		mCategory=category;
	}
	
	public static int getPosition(){
		return _position;
	}
	
	public static void setPosition(int position){
		_position=position;
		
	}

	public static tblIssue getIssues(){
		return _issues;
	}
	
	public static void setIssue(tblIssue issues){
		_issues=issues;
	}

	
	public static Boolean getReloadHistory(){
		return _reloadHistory;
	}
	
	public static void setReloadHistory(Boolean reloadHistory){
		_reloadHistory=reloadHistory;
	}
	public static View getCurrentView(){
		return _currentClass;
	}
	
	public static void setCurrentView(View currentClass){
		_currentClass=currentClass;
	}	
    /**
     * Starts null and is only changed by direct assignment from outside this class.
     */
    public static Context BumpReceiverContext=null;
    public static BumpDetectionListener mListener;
	private static Boolean _notificationServiceRunning;
	private static Boolean _bumpNotificationServiceRunning;
    public static boolean show_jra_region;
    public static List<LatLng> JRA_REGION;
	
	
	/**
	 * Lazily defaults to false, and a later set to null is reset to false on the next read.
	 */
	public static Boolean getIsNotificationServiceRunning(){
		if (_notificationServiceRunning==null)
			_notificationServiceRunning=false;
		return _notificationServiceRunning;
	}
	public static void setIsNotificationServiceRunning(Boolean notificationServiceRunning){
		_notificationServiceRunning=notificationServiceRunning;
	}
	
	public static Boolean getIsBumpNotificationServiceRunning(){
		if (_bumpNotificationServiceRunning==null)
			_bumpNotificationServiceRunning=false;
		return _bumpNotificationServiceRunning;
	}
	public static void setIsBumpNotificationServiceRunning(Boolean bumpNotificationServiceRunning){
		_bumpNotificationServiceRunning=bumpNotificationServiceRunning;
	}
	
	/***
	 * This setting is used to determine of where or not closed issues should be rendered on the main map screen
	 */
	private static Boolean _showClosedIssues =true;
	
	/**
	 * The default is true both at declaration and here, so a null set through the setter reads
	 * back as true.
	 */
	public static Boolean getShowClosedIssues(){
		if (_showClosedIssues ==null)
			_showClosedIssues =true;
		return _showClosedIssues;
	}
	
	public static void setShowClosedIssues(Boolean showClosedIssues){
		_showClosedIssues =showClosedIssues;
	}
	
	private static LatLng _latLongGPS;

	/**
	 * GPS, mobile LatLng and mobile Location values are stored separately, and nothing here
	 * derives one from another.
	 */
	public static LatLng getLocationGPS(){
		
		return _latLongGPS;
	}
	
	public static void setLocationGPS(LatLng latLong){
		_latLongGPS=latLong;
	}
	private static LatLng _latLongMobile;

	public static LatLng getLocationMobile(){
		return _latLongMobile;
	}
	
	public static void setLocationMobile(LatLng latLong){
		_latLongMobile=latLong;
	}
    private static Location _MyMobileLocation;
	
	public static Location getMyMobileLocation(){
		return _MyMobileLocation;
	}
	
	public static void setMyMobileLocation(Location myMobileLocation){
		_MyMobileLocation=myMobileLocation;
	}

    private static Boolean _requestLocationUpdates;
	
	/**
	 * Unlike the flags around it, this has no default and returns null until set.
	 */
	public static Boolean getRequestLocationUpdates(){

		return _requestLocationUpdates;
	}
	
	public static void setRequestLocationUpdates(Boolean requestLocationUpdates){
		_requestLocationUpdates=requestLocationUpdates;
	}
    private static Boolean _SelectLocationStatic;
	
	/**
	 * This and the next three flags (select location, edit issue action, background state) all
	 * read as false while unset or null.
	 */
	public static Boolean getSelectLocationStatic(){
		if (_SelectLocationStatic==null)
			_SelectLocationStatic=false;
		return _SelectLocationStatic;
	}
	
	public static void setSelectLocationStatic(Boolean SelectLocationStatic){
		_SelectLocationStatic=SelectLocationStatic;
	}
    private static Boolean _SelectLocation;
	
	public static Boolean getSelectLocation(){
		if (_SelectLocation==null)
			_SelectLocation=false;
		return _SelectLocation;
	}
	
	public static void setSelectLocation(Boolean selectLocation){
		_SelectLocation=selectLocation;
	}
	private static Boolean _editIssueAction;
	
	public static Boolean getEditIssueAction(){
		if (_editIssueAction==null)
			_editIssueAction=false;
		return _editIssueAction;
	}
	
	public static void setEditIssueAction(Boolean editIssueAction){
		_editIssueAction=editIssueAction;
	}	
	private static Boolean _ApplicationInBackGround;
	
	public static Boolean getApplicationInBackGround(){
		if (_ApplicationInBackGround==null)
			_ApplicationInBackGround=false;
		return _ApplicationInBackGround;
	}
	
	public static void setApplicationInBackGround(Boolean ApplicationInBackGround){
		_ApplicationInBackGround=ApplicationInBackGround;
	}
	
	private static List<NewsFlash> _newsFlash;
	
	public static List<NewsFlash> getNewsFlash(){
		return _newsFlash;
	}
	
	public static void setNewsFlash(List<NewsFlash> newsFlash){
		_newsFlash=newsFlash;
	}
	
	/**
	 * Linear scan that returns the first element whose id equals the argument. For example, ids
	 * [3, 7] and argument 7 give the second element. It returns null when nothing matches, and
	 * throws if setNewsFlash was never called, because size() is read on a null list.
	 */
	public static NewsFlash GetNewsFlashById(Integer newsFlashId){
		
		NewsFlash _returnValue = null;
		for (Integer i = 0; i < _newsFlash.size(); i++) {
			if (_newsFlash.get(i).getId().equals(newsFlashId)) {
				_returnValue = _newsFlash.get(i);
				break;
			}
		}
		
		return _returnValue;
	}
	
	private static List<Issue> _markerIssueList;

	/**
	 * Lazily creates an empty list, so addMarkerIssueList always has a list to append to. A
	 * setMarkerIssueList(null) is replaced with a new empty list on the next read.
	 */
	public static List<Issue> getMarkerIssueList(){
		if (_markerIssueList==null)
			_markerIssueList=new ArrayList<Issue>();
		return _markerIssueList;
	}
	
	public static void setMarkerIssueList(List<Issue> markerIssueList){
		_markerIssueList=markerIssueList;
	}
	
	public static void addMarkerIssueList(Issue markerIssueList){
		getMarkerIssueList().add(markerIssueList);
	}
	
	/**
	 * Reads the "lat:lng" string. For example, "51.5:-0.12" splits into two parts and gives
	 * LatLng(51.5, -0.12). Any other part count leaves the result null, as does a missing key. A
	 * number that fails to parse throws, is caught, and also gives null.
	 */
	public static LatLng getLastKnownMapLocation(Context context){

		String _LastKnownMapLocation;
		LatLng _latLong = null;
		
		try
		{
			_LastKnownMapLocation=FileUtil.getSharePreference(context,"LastKnowMapLocation");
			if (_LastKnownMapLocation!=null){
				String[] _splitter=_LastKnownMapLocation.split(":");
				if (_splitter.length==2){
					_latLong=new LatLng(Double.parseDouble(_splitter[0]),Double.parseDouble(_splitter[1]));					
				}
					
			}
				
		} catch (Exception e){
			
		}
		
		return _latLong;
	}
	
	public static void setLastKnownMapLocation(Context context, LatLng lastKnownMapLocation){
		// This writes the "lat:lng" form that getLastKnownMapLocation splits on. A null location
		// throws here when its latitude is read.
		FileUtil.setSharePreference(context, "LastKnowMapLocation", lastKnownMapLocation.latitude + ":" + lastKnownMapLocation.longitude);
	}


	/***
	 * Returns true if the user has been asked if they want to side load the application.
	 */
	public static Boolean getSIDE_LOAD_ASKED(Activity mActivity){
		// The key is the prefix plus the current app version name, so each version has its own
		// flag and a newly installed version reads false until it is set.
		String outputTemp = FileUtil.getSharePreference(mActivity, "SIDE_LOAD_ASKED" + DeviceUtil.GetDeviceInfo(mActivity).getAppVersionName());
		Boolean returnValue = false;
		if (outputTemp != null)
		{
			try {
				// parseBoolean gives true only for "true" in any letter case, and false for any
				// other text.
				returnValue = Boolean.parseBoolean(outputTemp);
			}
			catch (Exception ex)
			{
				ex.getMessage();
			}
		}
		
		return returnValue;
	}


	/***
	 * Stores, per application version, whether the user has been asked about side loading.
	 */
	public static void setSIDE_LOAD_ASKED(Activity mActivity,Boolean sideLoadedAsked){
			// The result of this first call is unused; the key is built from the second call's
			// version name.
			DeviceUtil.GetDeviceInfo(mActivity);		
			FileUtil.setSharePreference(mActivity, "SIDE_LOAD_ASKED" + DeviceUtil.GetDeviceInfo(mActivity).getAppVersionName(), String.valueOf(sideLoadedAsked));		
	}

	/**
	 * Returns false when the key is missing or reading fails, and true only when the stored text
	 * is "true" in any case. The next three boolean settings follow the same pattern with their
	 * own keys.
	 */
	public static Boolean getAllowBumpDetection(Context context){
		Boolean output = false;		
		try
		{
			
			String worker = FileUtil.getSharePreference(context,"AllowBumpDetection");
			if (worker != null)
				output = Boolean.parseBoolean(worker);
				
		} catch (Exception e){
			
		}
		return output;
	}

	public static void setAllowBumpDetection(Context context,Boolean allow){
		// String.valueOf writes "true", "false" or, for a null argument, "null", which the getter
		// reads back as false.
		FileUtil.setSharePreference(context,"AllowBumpDetection",String.valueOf(allow));
	}


	/**
	 * Same missing-key and parse rules as getAllowBumpDetection, for the log-to-file setting.
	 */
	public static Boolean getLogBumpsDetectionToFile(Context context){
		Boolean output = false;		
		try
		{
			
			String worker = FileUtil.getSharePreference(context, "LogBumpsDetectionToFile");
			if (worker != null)
				output = Boolean.parseBoolean(worker);
				
		} catch (Exception e){
			
		}
		return output;
	}
	
	public static void setLogBumpsDetectionToFile(Context context,Boolean allow){
		FileUtil.setSharePreference(context, "LogBumpsDetectionToFile", String.valueOf(allow));
	}

	
	/**
	 * Same missing-key and parse rules as getAllowBumpDetection, for the data sync setting.
	 */
	public static Boolean getAllowBumpDataSync(Context context){
		Boolean output = false;		
		try
		{
			
			String worker = FileUtil.getSharePreference(context, "AllowBumpDataSync");
			if (worker != null)
				output = Boolean.parseBoolean(worker);
				
		} catch (Exception e){
			
		}
		return output;
	}
	
	public static void setAllowBumpDataSync(Context context,Boolean allow){
		FileUtil.setSharePreference(context, "AllowBumpDataSync", String.valueOf(allow));
	}
		

	/**
	 * Same missing-key and parse rules as getAllowBumpDetection, for the map display setting.
	 */
	public static Boolean getShowBumpDataOnMap(Context context){
		Boolean output = false;		
		try
		{
			
			String worker = FileUtil.getSharePreference(context, "ShowBumpDataOnMap");
			if (worker != null)
				output = Boolean.parseBoolean(worker);
				
		} catch (Exception e){
			
		}
		return output;
	}

	public static void setShowBumpDataOnMap(Context context,Boolean allow){
		FileUtil.setSharePreference(context, "ShowBumpDataOnMap", String.valueOf(allow));
	}
	

	
	/**
	 * Defaults to 30 when the key is missing. A stored "45.0" gives 45.0, while "1500" gives 30.0
	 * through the check below. Text that is not a number throws, is caught, and leaves the
	 * default. Only the upper bound is checked, so zero or negative values are returned as stored.
	 */
	public static Double getMinimumSpeedBumpDetection(Context context){
		Double output = 30.;		
		try
		{
			
			String worker = FileUtil.getSharePreference(context, "MinimumSpeedBumpDetection");
			if (worker != null)
			{
				output = Double.parseDouble(worker);
				if (output > 1000)
					output = 30.; //Values above 1000 fall back to the default.

			}
				
		} catch (Exception e){
			
		}
		return output;
	}
	
	public static void setMinimumSpeedBumpDetection(Context context,Double speed){
		// String.valueOf writes a value such as "45.0" that parseDouble reads back. A null speed
		// writes "null", which fails to parse, so the getter returns its default.
		FileUtil.setSharePreference(context, "MinimumSpeedBumpDetection", String.valueOf(speed));
	}
		
	/**
	 * Same parse-and-fallback rules as the minimum speed, with a default of 100. Nothing here
	 * keeps the maximum above the minimum.
	 */
	public static Double getMaximumSpeedBumpDetection(Context context){
		Double output = 100.;		
		try
		{
			String worker = FileUtil.getSharePreference(context, "MaximumSpeedBumpDetection");
			if (worker != null)
			{
				output = Double.parseDouble(worker);
				if (output > 1000)
					output = 100.; //Values above 1000 fall back to the default.

			}
			
				
		} catch (Exception e){
			
		}
		return output;
	}
	
	public static void setMaximumSpeedBumpDetection(Context context,Double speed){
		FileUtil.setSharePreference(context, "MaximumSpeedBumpDetection", String.valueOf(speed));
	}

	/**
	 * Same parse-and-fallback rules, with a default of 50.
	 */
	public static Double getMaximumPerSectionBumpDetection(Context context){
		Double output = 50.;		
		try
		{
			String worker = FileUtil.getSharePreference(context,"MaximumPerSectionBumpDetection");
			if (worker != null)
			{
				output = Double.parseDouble(worker);
				if (output > 1000)
					output = 50.; //Values above 1000 fall back to the default.
			}
			
		} catch (Exception e){
			
		}
		return output;
	}
	
	public static void setMaximumPerSectionBumpDetection(Context context,Double maximum){
		FileUtil.setSharePreference(context, "MaximumPerSectionBumpDetection", String.valueOf(maximum));
	}
	
	/**
	 * Same parse-and-fallback rules, with a default of 200.
	 */
	public static Double getMaximumSectionsPerBlockBumpDetection(Context context){
		Double output = 200.;		
		try
		{
			String worker = FileUtil.getSharePreference(context, "MaximumSectionsPerBlockBumpDetection");
			if (worker != null)
			{
				output = Double.parseDouble(worker);
				if (output > 1000)
					output = 200.; //Values above 1000 fall back to the default.

			}
			
				
		} catch (Exception e){
			
		}
		return output;
	}
	
	public static void setMaximumSectionsPerBlockBumpDetection(Context context,Double maximum){
		FileUtil.setSharePreference(context, "MaximumSectionsPerBlockBumpDetection", String.valueOf(maximum));
	}
	
	/**
	 * Same parse-and-fallback rules, with a default of 100. Any stored value above 1000 is
	 * replaced by 100.
	 */
	public static Double getTimeBetweenBumpDetection(Context context){
		Double output = 100.;		
		try
		{
			String worker = FileUtil.getSharePreference(context, "TimeBetweenBumpDetection");
			if (worker != null)
			{
				output = Double.parseDouble(worker);
				if (output > 1000)
					output = 100.; //Values above 1000 fall back to the default.
			}
			
				
		} catch (Exception e){
			
		}
		return output;
	}	
	

	/**
	 * The stored text must parse as a double and be at most 1000, or the getter ignores it.
	 */
	public static void setTimeBetweenBumpDetection(Context context,Double time){
		FileUtil.setSharePreference(context, "TimeBetweenBumpDetection", String.valueOf(time));
	}


}
