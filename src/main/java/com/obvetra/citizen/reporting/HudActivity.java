/*
 * Runs the home screen: a grid of report categories, buttons that open the request history and the
 * map, and a refresh panel for when categories fail to load. onCreate wires the grid and starts
 * background tasks that load the region polygon, the statuses and the stored categories, and, when
 * DeviceUtil.isStoreVersion is false, a version request. onResume clears shared selection state,
 * may show the update dialog, and reloads categories from the repository. Each task hands its
 * result back on the UI thread in onPostExecute, and the version reply passes through mHandler
 * into static Transporter fields that CheckAppVersion reads later.
 */
package com.obvetra.citizen.reporting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.LatLng;
import com.obvetra.CitrepStyle;
import com.obvetra.DependencyFactory;
import com.obvetra.TaskHelper;
import com.obvetra.common.AlertUtil;
import com.obvetra.common.DeviceUtil;
import com.obvetra.common.FileUtil;
import com.obvetra.common.General;
import com.obvetra.common.GpsUtil;
import com.obvetra.common.JsonUtil;
import com.obvetra.common.Polygons;
import com.obvetra.common.StringUtil;
import com.obvetra.common.SyncUtil;
import com.obvetra.common.Transporter;
import com.obvetra.dataaccess.persistantstorage.CategoryPersistantStorage;
import com.obvetra.model.AsyncResult;
import com.obvetra.model.ListImageData;
import com.obvetra.push.RegistrationIntentService;
import com.obvetra.repository.CategoryRepository;
import com.obvetra.repository.RepositoryException;
import com.obvetra.soa.call.JsonWebService;
import com.obvetra.soa.model.entities.AppUser;
import com.obvetra.soa.model.entities.ResponseBase;
import com.obvetra.soa.model.entities.Category;
import com.obvetra.soa.servicemodel.EnumTypes;
import com.obvetra.sqlite.table.tblAppUser;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.List;

public class HudActivity extends BaseActivity implements View.OnClickListener
{
    LinearLayout MapView;
    LinearLayout MyServiceRequests;
    Context mContext;
    SyncUtil sync;
    Handler mHandler;
    GridView gridView;
    private CategoryRepository dashboardLogic;
    private CategoryPersistantStorage categoryPersistantStorage;

    ProgressBar pbHud;
    RelativeLayout rlRefresh ;
    ImageButton ibRefresh;
    /**
     * Stays null until Initialize sets it to false, and is true while the update dialog is open;
     * onResume unboxes it, so Initialize must run before the first onResume.
     */
    Boolean dialogCommon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hud);

        mContext = this;

        this.categoryPersistantStorage = DependencyFactory.getInstance(HudActivity.this).getCategoryPersistantStorage();

        this.dashboardLogic  = DependencyFactory.getInstance(HudActivity.this).getCategoryRepository();

        this.gridView = (GridView) findViewById(R.id.gridViewMainMenu);

        this.gridView.setOnItemClickListener(handleGridClick);

        TaskHelper.execute(new LoadRegionDataServiceAction());

        // Handles the version reply that JsonWebServiceAction posts with arg1 = 1; Initialize
        // starts that task on the next lines, after this handler already exists.
        mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // process incoming messages here
                if (msg.arg1 == 1)
                    try {
                        // If parsing fails, the exception is swallowed and the previous code
                        // stays, which is -1 on first start, so CheckAppVersion shows nothing.
                        ResponseBase appVersion = new JsonUtil().StringToAppVersion(msg.obj.toString());
                        Transporter.AppVersionCodeGooglePlay = appVersion.getCode();
                        Transporter.AppVersionDescriptionGooglePlay = appVersion.getDescription();

                    } catch (Exception ex) {
                    }
            } // handleMessage;
        };

        Initialize();
        getStatusses();

        if (checkPlayServices()) {
            // Start IntentService to register this application for push notifications.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    /**
     * Statuses load once per creation, but categories reload on every resume.
     */
    private void getStatusses() { TaskHelper.execute(new GetStatusses()); }

    private void getCategories(){
        // Hides the refresh panel before each reload; GetCategories shows it again only if loading
        // fails while the grid is still empty.
        this.rlRefresh.setVisibility(View.GONE);
        TaskHelper.execute(new GetCategories());
    }

    private  void Initialize()
    {
        this.ibRefresh = (ImageButton) findViewById(R.id.ibRefresh);
        this.ibRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCategories();
            }
        });

        // -1 means no store version is known yet, and CheckAppVersion skips the comparison for
        // that value.
        if (Transporter.AppVersionCodeGooglePlay == null)
            Transporter.AppVersionCodeGooglePlay = -1;

        this.pbHud = (ProgressBar) findViewById(R.id.pbHud);
        this.rlRefresh = (RelativeLayout) findViewById(R.id.rlRefresh);

        MyServiceRequests = (LinearLayout) findViewById(R.id.main_my_service_requests);
        MyServiceRequests.setOnClickListener(this);

        MapView = (LinearLayout) findViewById(R.id.main_view_on_map);
        MapView.setOnClickListener(this);

        //check if user is authenticated, if not navigate the user to AuthenticationMainActivity.
        if (tblAppUser.getAppUser() == null) {
            // With no stored user, login opens and this activity finishes, so nothing below may
            // assume a user exists.
            startActivity(new Intent(this, AuthenticationMainActivity.class));
            this.finish();
        }

        if (dialogCommon == null)
            dialogCommon = false;

        General.gpsEnableWarningCount = 0;
        // Checked again because the redirect above does not return early.
        if (tblAppUser.getAppUser() != null) {
            FileUtil.setSharePreference(this, "Guid", tblAppUser.getAppUser().getGuid());

        }
        Boolean isStoreApp = DeviceUtil.isStoreVersion(this);
        if (!isStoreApp) {
            TaskHelper.execute(new JsonWebServiceAction());
        }

        // Fills the grid from stored categories right away. GetCategories from onResume also calls
        // refreshAdapter, and whichever task finishes last sets the adapter.
        TaskHelper.execute(new GetCategoriesStorage());
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        Transporter.setApplicationInBackGround(true);
    }
    public void onClick(View v)
    {
        Transporter.mHistoryList = null;
        ListImageData.IMAGES = null;
        if (v.getId() == R.id.main_my_service_requests)
        {
            Intent intent = new Intent(this, HistoryActivity.class);
            startActivity(intent);
        }
        else if (v.getId() == R.id.main_view_on_map)
        {
            // The map opens only when GpsUtil.CanNavigateToMapActivity returns true; otherwise the
            // click does nothing here.
            Boolean HasPlayService = GpsUtil.CanNavigateToMapActivity(this);
            if (HasPlayService) {
                System.gc();
                Intent intent = new Intent(this, MapActivity.class);
                intent.putExtra("NormalMap", true); // normal GoogleMap Point
                startActivity(intent);
            }
        }
    }
    @Override
    public void onBackPressed()
    {
        // Back sends the user to the launcher home screen instead of finishing this activity.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);

        homeIntent.addCategory(Intent.CATEGORY_HOME);

        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(homeIntent);

        System.gc();
    }

    /**
     * Compares the installed version code with the one the server reported. For example, installed
     * 12 and reported 14 shows the dialog, and a reported -1 skips the check entirely. Because the
     * reply arrives asynchronously, the dialog appears on a resume that comes after the reply has
     * been stored.
     */
    private void CheckAppVersion() {
        if (Transporter.AppVersionCodeGooglePlay != -1) {
            if (appSystem.getAppVersionCode() < Transporter.AppVersionCodeGooglePlay) {
                dialogCommon = true;
                // the current app version is older than the store's, so the user is asked to update.
                AlertUtil.decisionAlert(mContext, "Application Version", "There's a newer version of the application available version:" + Transporter.AppVersionDescriptionGooglePlay + " on Google play store, please update before continuing.", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Update
                                WebLink(EnumTypes.StandardUrl.GooglePlay);
                                dialogCommon = false;
                                break;
                            // Cancel deletes the stored users and clears the current user, so the
                            // user has to authenticate again before coming back here.
                            case DialogInterface.BUTTON_NEGATIVE:
                                // Close user, restart login and authentication.
                                dataSourceAppUser.deleteAllUsers();
                                dialog.cancel();
                                tblAppUser.setAppUser(null);
                                dataSourceAppUser.deleteAllUsers();
                                Intent intent = new Intent(mContext, AuthenticationMainActivity.class);
                                startActivity(intent);
                                HudActivity.this.finish();
                                dialogCommon = false;
                                break;
                            default:
                                break;
                        }
                    }
                }, "Update,Cancel");

            }
        }
    }

    /**
     * Clears location-selection and edit-issue flags that other screens leave in Transporter, so
     * each return here starts with no pending selection.
     */
    private void ResetObjects()
    {
        System.gc();
        Transporter.setSelectLocation(false);
        Transporter.SelectLocationResult = null;
        Transporter.setSelectLocationStatic(false);
        General.gpsEnableWarningCount = 0;
        Transporter.setEditIssueAction(false);
    }
    @Override
    public void onResume() {
        super.onResume();

        this.ResetObjects();

        // Skips the check while a dialog is already showing, so repeated resumes do not stack
        // dialogs.
        if (!dialogCommon)
            CheckAppVersion();

        // GetCategories hides this progress bar again in onPostExecute, whether the load succeeds
        // or fails.
        this.pbHud.setVisibility(View.VISIBLE);

        getCategories();
    }

    /**
     * A null list is ignored. Any other list replaces the whole adapter, and true selects the main
     * cell layout.
     */
    private synchronized void refreshAdapter(List<Category> result) {
        if(result != null){
            this.gridView.setAdapter(new ImageAdapterMainMenu(HudActivity.this, result,true));
        }
    }

    /**
     * Passes the tapped category to CaptureActivity through shared Transporter state, not through
     * intent extras.
     */
    private AdapterView.OnItemClickListener handleGridClick = new AdapterView.OnItemClickListener(){
        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        {
            Transporter.mHistoryList = null;
            ListImageData.IMAGES = null;

            Transporter.setCategory((Category) parent.getItemAtPosition(position));

            startActivity(new Intent(v.getContext(), CaptureActivity.class));
        }
    };

    /**
     * Builds the GET URL for the version endpoint from the user GUID, pipe-separated device
     * details, the app version code and a store flag. It requires a stored user, because the GUID
     * is read without a null check.
     */
    private String BuildUrlDevice()
    {
        GpsUtil gpsLocation = new GpsUtil();
        LatLng latLng = gpsLocation.getMyLocation(this);
        String _code = "";

        // Each coordinate loses its '.' and '-', is cut to 6 characters and reversed, and gets an
        // "m" prefix when negative. For example, latitude -33.91245 gives "3391245", then
        // "339124", then "m421933". If a digit string is shorter than 6 characters, substring
        // throws, and _code keeps only the parts built before that point.
        if (latLng != null)
        {
            try {
                if (latLng.latitude < 0.0)
                    _code = "m" + StringUtil.Reverse(String.valueOf(latLng.latitude).replace(".", "").replace("-", "").substring(0, 6));
                else
                    _code = StringUtil.Reverse(String.valueOf(latLng.latitude).replace(".", "").replace("-", "").substring(0, 6));

                if (latLng.longitude < 0.0)
                    _code += "m" + StringUtil.Reverse(String.valueOf(latLng.longitude).replace(".", "").replace("-", "").substring(0, 6));
                else
                    _code += StringUtil.Reverse(String.valueOf(latLng.longitude).replace(".", "").replace("-", "").substring(0, 6));

            } catch (Exception ex) {
            }
        }

        String details = "Manufacturer:" + appSystem.getManufacturer() + "|Name:" + appSystem.getDeviceModel() + "|ScreenInch:" + StringUtil.getRoundedNumber(appSystem.getScreenInch(), 1) + "|Java:" + appSystem.getJavaVer() + "|AndroidOS:" + appSystem.getAndroidOsVer() + "|AndroidSDK:" + appSystem.getAndroidSdkVer() + "|Code:" + _code;
        String isStoreV = "0";
        if (DeviceUtil.isStoreVersion(mContext))
            isStoreV = "1";

        String url = mContext.getString(R.string.service_url) + "User.svc/guid/version/?userGUID=" + StringUtil.UrlEncodingValue(tblAppUser.getAppUser().getGuid()) + "&platformType=1&deviceDetails=" + StringUtil.UrlEncodingValue(details) + "&appVersion=" + String.valueOf(appSystem.getAppVersionCode() + "&isStoreV=" + isStoreV);
        return url;
    }

    public class JsonWebServiceAction extends AsyncTask<AppUser, Void, String> {

        @Override
        protected String doInBackground(AppUser... urls) {
            Log.d("Login Thread", Thread.currentThread().getName());

            String _result = null;

            try {

                // Any failure, including a missing user, leaves the result null, and onPostExecute
                // then ignores it.
                _result = JsonWebService.get(mContext, BuildUrlDevice());

            } catch (Exception ex) {
            }
            return _result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Null, empty, "-10" and "-11" replies are dropped, and any other reply goes to
            // mHandler for parsing.
            if (result != null && !result.equals("-10") && !result.equals("") && !result.equals("-11"))
            {
                Message msg = new Message();
                msg.arg1 = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Loads the outside polygon into static Transporter.JRA_REGION only when it is unset. A
     * failure leaves it null, so the next creation of this activity tries again.
     */
    public class LoadRegionDataServiceAction extends AsyncTask<AppUser, Void, String> {
        @Override
        protected String doInBackground(AppUser... urls) {
            Log.d("Login Thread", Thread.currentThread().getName());
            try
            {
                if (Transporter.JRA_REGION == null)
                    Transporter.JRA_REGION = Polygons.GetOutsidePolygon(mContext);
            }
            catch (Exception ex)
            { }
            return null;
        }
    }

    /**
     * Wraps a RepositoryException into the AsyncResult so that onPostExecute can report it on the
     * UI thread.
     */
    public class GetCategories extends AsyncTask<AppUser, Void, AsyncResult<List<Category>>> {

        @Override
        protected AsyncResult<List<Category>> doInBackground(AppUser... urls) {

            AsyncResult<List<Category>> result = null;

            try {
                List<Category> categories = dashboardLogic.getCategories();

                result = new AsyncResult<List<Category>>(categories);

            } catch (RepositoryException e) {
                result = new AsyncResult<List<Category>>(e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(AsyncResult<List<Category>> result) {
            pbHud.setVisibility(View.GONE);
            // On error, the refresh panel shows only when the grid has no items, so categories
            // already shown stay visible. The message appears as a Crouton.
            if(result.getError() != null){
                if(gridView.getAdapter() == null || gridView.getAdapter().getCount() == 0){
                    rlRefresh.setVisibility(View.VISIBLE);
                }

                Crouton.makeText(HudActivity.this,result.getError().getLocalizedMessage(), CitrepStyle.ALERT).show();
            }else if(result.getResult().size() > 0){
                refreshAdapter(result.getResult());
            }
        }
    }

    /**
     * Reads the stored categories with no error wrapping; a null result is ignored by
     * refreshAdapter.
     */
    public class GetCategoriesStorage extends AsyncTask<Void, Void, List<Category>> {

        @Override
        protected List<Category> doInBackground(Void... params) {
            return categoryPersistantStorage.getCategories();
        }

        @Override
        protected void onPostExecute(List<Category> categories) {
            refreshAdapter(categories);
        }
    }

    /**
     * Loads statuses through the category repository, wrapping a RepositoryException into the
     * AsyncResult as GetCategories does.
     */
    public class GetStatusses extends AsyncTask<AppUser, Void, AsyncResult<List<com.obvetra.soa.model.entities.Status>>> {

        @Override
        protected AsyncResult<List<com.obvetra.soa.model.entities.Status>> doInBackground(AppUser... urls) {

            AsyncResult<List<com.obvetra.soa.model.entities.Status>> result = null;

            try {
                List<com.obvetra.soa.model.entities.Status> statusses = dashboardLogic.getStatusses();

                result = new AsyncResult<List<com.obvetra.soa.model.entities.Status>>(statusses);

            } catch (RepositoryException e) {
                result = new AsyncResult<List<com.obvetra.soa.model.entities.Status>>(e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(AsyncResult<List<com.obvetra.soa.model.entities.Status>> result) {


        }
    }


}
