/*
 * Shared base for the app's screens: it gates setup on seven runtime permissions, routes menu
 * picks and EventBus navigation events to other activities, and runs the sign-out sequence.
 * onCreate either sets up at once or requests the permissions, and onRequestPermissionsResult
 * repeats the same setup once the user grants them all. onResume registers with the event bus and
 * onPause unregisters, so events reach this activity only while it is resumed. onResume also posts
 * a SIGNOUT event to itself if a permission is missing. The menu, SIGNOUT, the auth-failure dialog
 * and the mHandler message all lead to clearing the stored user, and background AsyncTasks call
 * the user repository to deregister the device or log out of the web session.
 */
package com.obvetra.citizen.reporting;

import android.Manifest.permission;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.obvetra.CitrepStyle;
import com.obvetra.DependencyFactory;
import com.obvetra.TaskHelper;
import com.obvetra.about.AboutActivity;
import com.obvetra.common.DeviceUtil;
import com.obvetra.common.ExceptionHandelUtil;
import com.obvetra.common.FileUtil;
import com.obvetra.common.General;
import com.obvetra.common.Transporter;
import com.obvetra.dataaccess.gateway.GatewayException;
import com.obvetra.dataaccess.persistantstorage.IssueStorage;
import com.obvetra.issue.IssueHistoryActivity;
import com.obvetra.model.AppSystem;
import com.obvetra.model.ImageData;
import com.obvetra.model.ListImageData;
import com.obvetra.profile.ProfileActivity;
import com.obvetra.pubsub.AuthFailedEvent;
import com.obvetra.pubsub.NavigationAction;
import com.obvetra.pubsub.NavigationEvent;
import com.obvetra.soa.servicemodel.EnumTypes;
import com.obvetra.sqlite.datasource.AppUserDataSource;
import com.obvetra.sqlite.table.tblAppUser;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.List;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

/**
 * Base for the app's activities. Data sources, device info and mHandler are created only once all
 * seven runtime permissions are granted; until then those fields stay null.
 */
public class BaseActivity extends AppCompatActivity
 {

    /**
     * Built in both permission setup paths on the main thread; a message with arg1 == 1 wipes the
     * stored users and sends the user to AuthenticationJraActivity.
     */
    public Handler mHandler;
     public DrawerLayout drawerLayout;

     /**
      * Set to this in onCreate; InitializeProgressBar, showEmailClient and LogOut read it, so they
      * must run after onCreate.
      */
     private Context mContext;
     /**
      * True between onStart and onStop, that is, while the activity is visible.
      */
     protected boolean isActive;
    private Thread.UncaughtExceptionHandler androidDefaultUEH;
    public ProgressDialog mProgressBar;
    public AppSystem appSystem;
    public IssueStorage issueStorage;
    public AppUserDataSource dataSourceAppUser;
    // The minimum time between updates in milliseconds
     Long MIN_TIME_BW_UPDATES = 200L;
    // The minimum distance to change Updates in meters
     Long MIN_DISTANCE_CHANGE_FOR_UPDATES = 1L;
     /**
      * The default greenrobot bus, fetched in onCreate, registered in onResume and unregistered in
      * onPause.
      */
     private EventBus eventBus;

    /**
     * Crash handler that writes a report to the log file, then starts AuthenticationMainActivity
     * before ending the process.
     */
    private Thread.UncaughtExceptionHandler handler = new ExceptionHandelUtil(this).handler;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        androidDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
         mContext = this;
        // Runs before the bus is fetched; onResume always follows onCreate, so eventBus is set by
        // the time it registers.
        checkForPermissions();
        this.eventBus = EventBus.getDefault();
    }

    /**
     * Queries each of the seven permissions with no early exit and returns false if any one is not
     * granted.
     */
    public boolean hasAllPermissions() {
        boolean all = true;
        if (ContextCompat.checkSelfPermission(this, permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            all = false;
        }
        if (ContextCompat.checkSelfPermission(this, permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            all = false;
        }
        if (ContextCompat.checkSelfPermission(this, permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            all = false;
        }
        if (ContextCompat.checkSelfPermission(this, permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            all = false;
        }
        if (ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            all = false;
        }
        if (ContextCompat.checkSelfPermission(this, permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            all = false;
        }
        if (ContextCompat.checkSelfPermission(this, permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            all = false;
        }
        return all;
    }

    public void askForPermissions() {
        // The result arrives in onRequestPermissionsResult under request code 2, which re-checks
        // through hasAllPermissions rather than reading grantResults.
        ActivityCompat.requestPermissions(this, new String[]{permission.INTERNET, permission.CAMERA, permission.ACCESS_WIFI_STATE, permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE, permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION}, PERMISSIONS_REQUEST);
    }

    private static final int PERMISSIONS_REQUEST = 2;
    private void checkForPermissions() {
        // When everything is already granted, Initialize and the handler are set up right away;
        // otherwise both wait for onRequestPermissionsResult.
        if (!hasAllPermissions()) {
            askForPermissions();
        } else {
            Initialize();
            this.mHandler = new Handler()
            {
                public void handleMessage(Message msg)
                {
                    // arg1 == 1 is the sign-out signal posted by LogMeOut; any other message is
                    // ignored.
                    if (msg.arg1 == 1)
                    {
                        tblAppUser.setAppUser(null);
                        dataSourceAppUser.deleteAllUsers();
                        // Skips relaunching AuthenticationJraActivity when this activity is
                        // already that class, but finishes it in either case.
                        if(!getClass().toString().equals(AuthenticationJraActivity.class.toString()))
                        {
                            Intent intent = new Intent(getBaseContext(), AuthenticationJraActivity.class);
                            startActivity(intent);
                        }
                        finish();
                    }
                }
            };
        }
    }

    public void InitializeProgressBar()
    {
        // Builds a cancelable spinner but does not show it; callers show and dismiss mProgressBar
        // themselves.
        mProgressBar = new ProgressDialog(mContext);
        mProgressBar.setMessage("Please wait ...");
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressBar.setCancelable(true);
    }



    //This is for opening a web in an embedded web browser
    public void WebLink(EnumTypes.StandardUrl standardUrl)
    {
        Intent myIntent = null;
        myIntent = new Intent(this, IExplorerActivity.class);
        myIntent.putExtra("url", EnumTypes.getStandardUrl(standardUrl,mContext));
        this.startActivity(myIntent);
    }

    //This opens a url in an external viewer
    public void WebLink(String url)
    {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

	   /**
	    * Opens a chooser of mail apps prefilled with the feedback address and subject from
	    * resources; if no app can handle the intent, an alert Crouton is shown instead of letting
	    * the exception escape.
	    */
	   protected void showEmailClient() {
		   Intent intent = new Intent(Intent.ACTION_SENDTO);
		   intent.setType("message/rfc822");
		   intent.setData(Uri.parse("mailto:"));
		   intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mContext.getString(R.string.feedback_email)});
		   intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.feedbacksubject));
		   intent.putExtra(Intent.EXTRA_TEXT, "Feedback : ");

		   try {
			   startActivity(Intent.createChooser(intent, "Send Email"));
		   } catch (ActivityNotFoundException ex) {
				   Crouton.makeText(this, "No email client available", CitrepStyle.ALERT ).show();
			   }
	   }

    //This is the generic menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

	    // Starts as true. History and profile return false after starting their activity, and
	    // unknown items fall through to the superclass.
	    boolean handled = true;
        int thisItem = item.getItemId();

        if(thisItem == R.id.menu_item_feedback)
        {
		    showEmailClient();
	    } else if (thisItem == R.id.menu_item_hud) {
		    startActivity(new Intent(this, MainTabActivity.class));
	    } else if (thisItem == R.id.menu_item_about) {
		    startActivity(new Intent(this, AboutActivity.class));
	    } else if (thisItem == R.id.menu_item_history) {
		    startActivity(new Intent(this, IssueHistoryActivity.class));
		    handled = false;
	    } else if (thisItem == R.id.menu_item_user_profile) {
		    // Profile opens only for users signed in with the Jra OAuth type, and getAppUser()
		    // must be non-null when this item is picked.
		    if (tblAppUser.getAppUser().getOAuthType() == EnumTypes.OAuthType.Jra) {
			    startActivity(new Intent(this, ProfileActivity.class));
		    }
		    handled = false;
	    } else if (thisItem == R.id.menu_item_map) {
		    // Resets the shared GPS-enable warning counter to 0 before opening the map with
		    // NormalMap set to true.
		    General.gpsEnableWarningCount = 0;
		    System.gc();
		    //To explicitly open map activity
		    Intent myIntent = new Intent(this, MapActivity.class);
		    myIntent.putExtra("NormalMap", true);
		    startActivity(myIntent);
	    } else if (thisItem == R.id.menu_item_settings) {
		    startActivity(new Intent(this, SettingsActivity.class));
	    } else if (thisItem == R.id.menu_item_logout) {
		    LogOut();
	    } else {
		    handled = super.onOptionsItemSelected(item);
	    }
	    return handled;

    }


    /**
     * Clears the cached user in every case and does nothing more inside
     * AuthenticationMainActivity. Otherwise it deletes stored users when the data source exists,
     * which is only after permission setup, and then deletes the app folder. Outside
     * LoginWithActivity it also deregisters the device, resets the saved preferences and moves to
     * LoginWithActivity.
     */
    public void LogOut(){
	    tblAppUser.setAppUser(null);
	    if (this instanceof AuthenticationMainActivity) {
		    return;
	    }
	    if (dataSourceAppUser != null) {
		    dataSourceAppUser.deleteAllUsers();
	    }
	    FileUtil.DeleteAppFolder(this);

	    if (!(this instanceof LoginWithActivity)) {
		    // The Guid is read here, before the next line blanks it, so the background
		    // deregistration still receives the old value.
		    TaskHelper.execute(new DeregisterDevice(FileUtil.getSharePreference(this, "Guid")));
		    FileUtil.setSharePreference(mContext, "Guid", "");
		    FileUtil.setSharePreference(mContext, "LastNotificationTime", "0");
		    Intent myIntent = new Intent(this, LoginWithActivity.class);
		    startActivity(myIntent);
		    BaseActivity.this.finish();
	    }

	    // Reached both inside LoginWithActivity and after finish() was requested above, so the web
	    // logout page always opens in an external viewer.
	    String url = this.getString(R.string.weblogout_url);
	    Intent i = new Intent(Intent.ACTION_VIEW);
	    i.setData(Uri.parse(url));
	    startActivity(i);

    }

    	private void Initialize() {
		    // On repeat calls the shared static image list and both data sources are reused; only
		    // appSystem is read again from DeviceUtil each time.
		    if (ListImageData.IMAGES == null) {
			    ListImageData.IMAGES = new ArrayList<ImageData>();
		    }

		    if (dataSourceAppUser == null) {
			    dataSourceAppUser = new AppUserDataSource(this);
		    }
		    if (issueStorage == null) {
			    issueStorage = new IssueStorage(this);
		    }
		    appSystem = DeviceUtil.GetDeviceInfo(this);
	    }

	    @Override
	    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
		    // Only request code 2 is handled. The handler built here duplicates the one in
		    // checkForPermissions, so a change belongs in both places.
		    switch (requestCode) {
			    case PERMISSIONS_REQUEST:
				    if (hasAllPermissions()) {
					    Initialize();
					    this.mHandler = new Handler() {
						    public void handleMessage(Message msg) {
							    if (msg.arg1 == 1) {
								    tblAppUser.setAppUser(null);
								    dataSourceAppUser.deleteAllUsers();
								    if (!getClass().toString().equals(AuthenticationJraActivity.class.toString())) {
									    Intent intent = new Intent(getBaseContext(), AuthenticationJraActivity.class);
									    startActivity(intent);
								    }
								    finish();
							    }
						    }
					    };
				    } else {
					    // While any permission is still denied, only an alert is shown and the
					    // fields stay null; onResume will then post SIGNOUT outside
					    // LoginWithActivity.
					    Crouton.showText(this, getString(R.string.acceptPermissions), CitrepStyle.ALERT);
				    }
				    break;
			    default:
				    break;
		    }
	    }


    @Override
    protected void onResume()
    {
        super.onResume();

        // Must stay paired with the unregister in onPause.
        eventBus.register(this);

        Transporter.setApplicationInBackGround(false);
        // HockeyApp crash reporting is registered only when the shouldIncludeHockey resource flag
        // is true; onPause checks the same flag.
        if(getResources().getBoolean(R.bool.shouldIncludeHockey)) {
            checkForCrashes();
        }

        // This activity has just registered, so it receives the SIGNOUT event itself and ends in
        // LogOut. LoginWithActivity is exempt from this check.
        if (!hasAllPermissions() && !(BaseActivity.this instanceof LoginWithActivity)) {
            EventBus.getDefault().post(new NavigationEvent(NavigationAction.SIGNOUT));
        }
    }



	    @Override
	    protected void onPostCreate(Bundle savedInstanceState) {
		    super.onPostCreate(savedInstanceState);

		    // Sync the toggle state after onRestoreInstanceState has occurred.
		    if (drawerToggle != null)
			    drawerToggle.syncState();
	    }

	    protected ActionBarDrawerToggle drawerToggle;





    private final static int REQUEST_CODE_RECOVER_PLAY_SERVICES = 41;

    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-resolvable error shows the Play
     * services dialog with request code 41 and then returns false; any other error returns false
     * with no UI.
     */
    protected boolean checkPlayServices() {
	    GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
	    int result = googleAPI.isGooglePlayServicesAvailable(this);

	    if (result != ConnectionResult.SUCCESS) {
		    if (googleAPI.isUserResolvableError(result)) {
			    googleAPI.getErrorDialog(this, result, REQUEST_CODE_RECOVER_PLAY_SERVICES).show();
		    }
		    return false;
	    }

	    return true;
    }
    @Override
    protected void onPause() {
        super.onPause();
        if(getResources().getBoolean(R.bool.shouldIncludeHockey)) {
            UpdateManager.unregister();
        }
	    eventBus.unregister(this);
    }

	 private void checkForCrashes() {
		 CrashManager.register(this, getString(R.string.hockey_app_id));
	 }

	 @Override
	 protected void onStart() {
		 super.onStart();
		 isActive = true;
	 }

	 @Override
	 protected void onStop() {
		 super.onStop();
		 isActive = false;
	 }



    private boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            Package topActivity = tasks.get(0).getClass().getPackage();
            if (!topActivity.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

	public void onEvent(AuthFailedEvent authFailedEvent) {
		// greenrobot calls onEvent on the posting thread, which may be a background thread, so the
		// dialog is built on the UI thread. Back presses and outside taps cannot dismiss it, and
		// its only button runs LogOut.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new MaterialDialog.Builder(BaseActivity.this)
					.title("Access Denied")
					.content("Your session has been denied access due to a timeout or other access rules. Please sign-in again.")
					.positiveText("OK")
					.cancelable(false)
					.positiveColorRes(R.color.white)
					.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(MaterialDialog dialog) {
							super.onPositive(dialog);
							LogOut();
						}
					})
					.canceledOnTouchOutside(false)
					.show();
			}
		});
	}

	public void onEventMainThread(NavigationEvent navigationEvent) {
		// FEEDBACK and SIGNOUT are handled here; every other action opens its activity class
		// unless shouldNavigate finds this activity is already that class.
		closeDrawer();
		final NavigationAction action = navigationEvent.getNavigationAction();
		if (action == NavigationAction.FEEDBACK) {
			showEmailClient();
		} else if (action == NavigationAction.SIGNOUT) {
			LogOut();
		} else {
			final Intent navigationIntent = new Intent(this, action.getActivityClass());
			if (shouldNavigate(action)) {
				if (navigationEvent.getBundle() != null) {
					navigationIntent.putExtras(navigationEvent.getBundle());
				}
				if (action == NavigationAction.HOME) {
					// HOME goes back up to the target with navigateUpTo instead of starting a new
					// instance.
					navigateUpTo(navigationIntent);
				} else {
					// Other targets start 200 ms later on a main-thread Handler with NEW_TASK and
					// CLEAR_TOP, so an existing instance on the stack is brought forward and the
					// activities above it are cleared.
					navigationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							startActivity(navigationIntent);
						}
					}, 200L);
				}
			}
		}
	}

	protected void closeDrawer() {
		if (drawerLayout != null) {
			drawerLayout.closeDrawers();
		}
	}

	protected boolean shouldNavigate(NavigationAction navigationAction) {
		// Compares exact runtime classes, so a subclass of the target class still navigates.
		return (getClass() != navigationAction.getActivityClass());
	}

    /**
     * Sleeps ten times for 2000 ms, about 20 seconds in all, ignores any interruption and returns
     * an empty string.
     */
    private class ServiceSleeper extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... key) {
            ServiceSleeper();
            return "";
        }

        public void ServiceSleeper()
        {
            for(int i = 0 ; i < 10 ; i++)
            {
                try
                {
                    Thread.sleep(2000);
                }
                catch(Exception ex) { ex.getMessage();}
            }
        }
    }

      /**
       * Deregisters the given GUID through the user repository off the UI thread; a
       * GatewayException is only printed, so sign-out goes on regardless.
       */
      public class DeregisterDevice extends AsyncTask<Void, Void, Void> {
	      private final String GUID;

	      public DeregisterDevice(String GUID) {
		      this.GUID = GUID;
	      }

	      @Override
	      protected Void doInBackground(Void... params) {
		      try {
			      DependencyFactory.getInstance(BaseActivity.this).getUserRepository().deregisterDevice(GUID,BaseActivity.this);
		      } catch (GatewayException e) {
			      e.printStackTrace();
		      }
		      return null;
	      }
      }

	 /**
	  * Calls the repository's web logout off the UI thread; failures are printed and otherwise
	  * ignored.
	  */
	 public class WebLogout extends AsyncTask<Void, Void, Void> {

		 @Override
		 protected Void doInBackground(Void... params) {
			 try {
				 DependencyFactory.getInstance(BaseActivity.this).getUserRepository().weblogout();
			 } catch (GatewayException e) {
				 e.printStackTrace();
			 }
			 return null;
		 }
	 }

    /**
     * Three 500 ms sleeps take about 1.5 s in all. It relies on appSystem and mHandler, which
     * exist only after permission setup, and the message is handled on the main thread, where the
     * actual wipe happens.
     */
    public class LogMeOut extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... key) {
            LogMeOut();
            return "";
        }

        public void LogMeOut()
        {
            for(int i = 0 ; i < 3 ; i++)
            {
                try
                {
                    Thread.sleep(500);
                }
                catch(Exception ex) { ex.getMessage();}
                // On phones, ask the UI handler to sign the user out on the second pass
                if(i == 1 && !appSystem.getIsDeviceTablet())
                {
                    Message msg = new Message();
                    msg.arg1 = 1;
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

}
