/*
 * Drives the category dashboard. onCreate parses the categoryGroup argument from JSON, and
 * onCreateView splits its categories into a main grid of major ones and a minor grid of the rest;
 * each card opens IssueDetailActivity for its category. View setup also starts background tasks
 * that load the outside region polygon, fetch statuses and report device details with the
 * installed version code for the signed-in user. A Handler saves a store version posted by
 * JsonWebServiceAction into static Transporter fields, and each onResume compares it with the
 * installed code and may raise an update dialog. Much of the state is static and shared, so it is
 * reset on click and on resume.
 */
package com.obvetra.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.obvetra.BaseFragment;
import com.obvetra.CitrepStyle;
import com.obvetra.DependencyFactory;
import com.obvetra.TaskHelper;
import com.obvetra.citizen.reporting.AuthenticationMainActivity;
import com.obvetra.citizen.reporting.BaseActivity;
import com.obvetra.citizen.reporting.IExplorerActivity;
import com.obvetra.citizen.reporting.ImageAdapterMainMenu;
import com.obvetra.citizen.reporting.R;
import com.obvetra.common.AlertUtil;
import com.obvetra.common.DeviceUtil;
import com.obvetra.common.FileUtil;
import com.obvetra.common.General;
import com.obvetra.common.GpsUtil;
import com.obvetra.common.JsonUtil;
import com.obvetra.common.Polygons;
import com.obvetra.common.StringUtil;
import com.obvetra.common.Transporter;
import com.obvetra.dataaccess.gateway.GatewayException;
import com.obvetra.dataaccess.persistantstorage.CategoryPersistantStorage;
import com.obvetra.dataaccess.persistantstorage.IssueStorage;
import com.obvetra.issue.IssueDetailActivity;
import com.obvetra.model.AppSystem;
import com.obvetra.model.AsyncResult;
import com.obvetra.model.CategoryGroup;
import com.obvetra.model.ListImageData;
import com.obvetra.repository.CategoryRepository;
import com.obvetra.repository.RepositoryException;
import com.obvetra.soa.call.JsonWebService;
import com.obvetra.soa.model.entities.AppUser;
import com.obvetra.soa.model.entities.ResponseBase;
import com.obvetra.soa.model.entities.Category;
import com.obvetra.soa.model.entities.Status;
import com.obvetra.soa.servicemodel.EnumTypes;
import com.obvetra.sqlite.datasource.AppUserDataSource;
import com.obvetra.sqlite.table.tblAppUser;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.List;

public class HudFragment extends BaseFragment {

    private GridView gridView;
    private ImageButton ibRefresh;
    private ProgressBar pbHud;
    private RelativeLayout rlRefresh;
    private CardView cvMain;
    private CardView cvMinor;
    private GridView gridViewMinor;

    /**
     * Last location given through setLocation. Only the main grid's click forwards it, as JSON.
     * While it is null, no location extra is added.
     */
    Location location = null;

    private Context mContext;

    private CategoryGroup categoryGroup;

    private CategoryRepository dashboardLogic;

    /**
     * True while the update dialog is up, so onResume raises no second one. The update and
     * negative buttons set it back to false, while the neutral button leaves it true.
     * Initialize(view) clears it for each new view.
     */
    private boolean dialogCommon;

    private CategoryPersistantStorage categoryPersistantStorage;

    private AppUserDataSource dataSourceAppUser;

    private IssueStorage issueStorage;

    private AppSystem appSystem;

    /**
     * Built in onCreateView on the main thread, so posted messages are handled there; only
     * messages with arg1 == 1 are used.
     */
    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The categoryGroup argument must hold a CategoryGroup as JSON. If it is absent, Gson
        // returns null and Initialize(view) cannot fill the grids.
        String catGroupString = getArguments().getString("categoryGroup");
        categoryGroup = new Gson().fromJson(catGroupString, CategoryGroup.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_hud, container, false);

        mContext = getActivity();

        // Device info read here is also read again in Initialize(). checkDeviceVersion,
        // CheckAppVersion and BuildUrlDevice all use it.
        appSystem = DeviceUtil.GetDeviceInfo(getActivity());
        categoryPersistantStorage = DependencyFactory.getInstance(mContext).getCategoryPersistantStorage();
        dashboardLogic = DependencyFactory.getInstance(mContext).getCategoryRepository();

        cvMain = (CardView) view.findViewById(R.id.cvMainGrid);
        cvMinor = (CardView) view.findViewById(R.id.cvMinorGrid);
        gridViewMinor = (GridView) view.findViewById(R.id.gvMinor);
        gridView = (GridView) view.findViewById(R.id.gridViewMainMenu);

        // Set the callback for when a card is clicked.
        gridView.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    // Clicks are ignored until the host activity reports that every permission is
                    // granted.
                    BaseActivity ba = (BaseActivity) getActivity();
                    if (!ba.hasAllPermissions()) {
                        return;
                    }

                    // Clears static data shared with the issue screens so a new report starts
                    // empty. Initialize() recreates the image list when it finds it null.
                    Transporter.mHistoryList = null;
                    ListImageData.IMAGES = null;

                    Category cat = (Category)parent.getItemAtPosition(position);
                    // The chosen category reaches the detail screen both as a static on
                    // Transporter and as the categoryId extra.
                    Transporter.setCategory(cat);

                    Intent intent = new Intent(HudFragment.this.getActivity(),IssueDetailActivity.class);
                    intent.putExtra("categoryId", cat.getId());

                    if (location != null) {
                        intent.putExtra("location", new Gson().toJson(location));
                    }

                    getActivity().startActivity(intent);
                }
            }

        );

        // Same flow as the main grid, except that no location extra is sent.
        gridViewMinor.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                        BaseActivity ba = (BaseActivity) getActivity();
                        if (!ba.hasAllPermissions()) {
                            return;
                        }

                        Transporter.mHistoryList = null;
                        ListImageData.IMAGES = null;

                        Category cat = (Category)parent.getItemAtPosition(position);
                        Transporter.setCategory(cat);

                        Intent intent = new Intent(HudFragment.this.getActivity(), IssueDetailActivity.class);
                        intent.putExtra("categoryId", cat.getId());
                        getActivity().startActivity(intent);
                    }
                }
        );

        TaskHelper.execute(new LoadRegionDataServiceAction());

        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Store the Play Store version details

                if (msg.arg1 == 1) {

                    try {

                        // The posted string is parsed as a ResponseBase, whose code and
                        // description become the store version. A parse failure is swallowed and
                        // keeps the earlier values; Initialize(view) sets the code to -1 when it
                        // is null.
                        ResponseBase appVersion = new JsonUtil().StringToAppVersion(msg.obj.toString());
                        Transporter.AppVersionCodeGooglePlay = appVersion.getCode();
                        Transporter.AppVersionDescriptionGooglePlay = appVersion.getDescription();
                    }
                    catch(Exception e) {

                    }

                }

            }
        };

        // Initialize(view) runs first because it finds pbHud and rlRefresh and fills both grids
        // from the argument data. Initialize() then creates dataSourceAppUser, which the update
        // dialog's negative button needs.
        Initialize(view);

        Initialize();

        getStatusses();

        // Runs last. If Initialize(view) found no signed-in user, the activity is already
        // finishing and the version report is skipped, because it needs that user.
        checkDeviceVersion();

        return view;
    }

    /**
     * Builds the pipe-separated device string and, for a signed-in user, sends it with the user
     * guid and installed version code through CheckVersion in the background.
     */
    private void checkDeviceVersion() {

        String code = "";

        LatLng latlng = new GpsUtil().getMyLocation(getActivity());
        String deviceInfo;

        if (latlng != null) {

            try {

                // Each coordinate is printed, stripped of its point and minus sign, and cut to six
                // digits before StringUtil.Reverse; negatives also get an m prefix. For example,
                // -33.918861 strips to 33918861, keeps 339188, and gets the m. A value with fewer
                // than six digits, such as 0.5, makes substring throw, and the catch keeps
                // whatever code was built so far.
                if (latlng.latitude < 0) {
                    code = "m" + StringUtil.Reverse(String.valueOf(latlng.latitude).replace(".","")
                            .replace("-", "").substring(0, 6));
                } else {
                    code = StringUtil.Reverse(String.valueOf(latlng.latitude).replace(".", "")
                            .replace("-", "").substring(0, 6));
                }

                if (latlng.longitude < 0) {
                    code += "m" + StringUtil.Reverse(String.valueOf(latlng.longitude).replace(".", "")
                            .replace("-", "").substring(0, 6));
                } else {
                    code += StringUtil.Reverse(String.valueOf(latlng.longitude).replace(".", "")
                            .replace("-", "").substring(0, 6));
                }

            }
            catch (Exception e) {

            }
        }

        // Format is
        // Manufacturer:..|Name:..|ScreenInch:..|Java:..|AndroidOS:..|AndroidSDK:..|Code:..; the
        // screen size is rounded to one decimal, and Code stays empty without a location.
        deviceInfo =    "Manufacturer:" + appSystem.getManufacturer() + "|" +
                "Name:" + appSystem.getDeviceModel() + "|" +
                "ScreenInch:" + StringUtil.getRoundedNumber(appSystem.getScreenInch(), 1) + "|" +
                "Java:" + appSystem.getJavaVer() + "|" +
                "AndroidOS:" + appSystem.getAndroidOsVer() + "|" +
                "AndroidSDK:" + appSystem.getAndroidSdkVer() + "|" +
                "Code:" + code;

        // Sent only for a signed-in app user, whose guid goes together with the device string and
        // the installed version code.
        if (tblAppUser.getAppUser() != null) {
            TaskHelper.execute(new CheckVersion(tblAppUser.getAppUser().getGuid(),deviceInfo, appSystem.getAppVersionCode()));
        }
    }

    /**
     * Fetches the URL from BuildUrlDevice in the background and passes a usable reply to mHandler.
     * Any exception leaves the result null.
     */
    public class JsonWebServiceAction extends AsyncTask<AppUser, Void, String> {

        protected String doInBackground(AppUser... users) {

            Log.d("Login Thread", Thread.currentThread().getName());

            String result = null;

            try {

                result = JsonWebService.get(mContext, BuildUrlDevice());

            } catch (Exception e) {
            }

            return result;
        }

        protected void onPostExecute(final String result) {

            // Null, empty, -10 and -11 replies are dropped, so the stored store version stays
            // unchanged.
            if (result != null && !result.equals("-10") && !result.equals("") && !result.equals("-11")) {

                Message msg = new Message();
                msg.arg1 = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Passes the guid, device string and installed version code to the user repository's
     * checkVersion off the main thread. A GatewayException is only printed, and nothing reaches
     * the UI.
     */
    public class CheckVersion extends AsyncTask<AppUser, Void, Void> {

        private final String guid;
        private final String deviceDetails;
        private final Integer version;

        public CheckVersion(String guid, String deviceDetails, Integer version) {

            this.guid = guid;
            this.deviceDetails = deviceDetails;
            this.version = version;
        }

        protected Void doInBackground(AppUser... users) {

            try {

                DependencyFactory.getInstance(getActivity()).getUserRepository().checkVersion(guid,deviceDetails,version);

            } catch (GatewayException e) {

                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * A location must be set before a main-grid click for that click to send it.
     */
    public void setLocation(Location location) {

        this.location = location;
    }

    /**
     * Creates the shared image list and the storage helpers only when they are missing, so a
     * repeat call keeps the existing ones; the device info is always read again.
     */
    private void Initialize() {

        if (ListImageData.IMAGES == null) {
            ListImageData.IMAGES = new ArrayList<>();
        }

        if (dataSourceAppUser == null) {

            dataSourceAppUser = new AppUserDataSource(getActivity());
        }

        if (issueStorage == null) {
            issueStorage = new IssueStorage(getActivity());
        }

        appSystem = DeviceUtil.GetDeviceInfo(getActivity());
    }

    /**
     * Fills Transporter.JRA_REGION only while it is still null. A failure is swallowed and leaves
     * it null, so a later run of this task tries again.
     */
    public class LoadRegionDataServiceAction extends AsyncTask<AppUser, Void, String> {

        protected String doInBackground(AppUser... users) {

            Log.d("Login Thread", Thread.currentThread().getName());

            try {

                if (Transporter.JRA_REGION == null) {
                    Transporter.JRA_REGION = Polygons.GetOutsidePolygon(mContext);
                }
            }
            catch (Exception ex) {
            }

            return null;
        }
    }

    private void getStatusses() {

        TaskHelper.execute(new GetStatusses());
    }

    /**
     * Hides the refresh panel before reloading. GetCategories shows it again on failure if the
     * main grid is still empty.
     */
    private void getCategories() {

        rlRefresh.setVisibility(View.GONE);

        TaskHelper.execute(new GetCategories());
    }

    /**
     * Wraps either the statuses or the RepositoryException in an AsyncResult, so the background
     * thread never throws.
     */
    public class GetStatusses extends AsyncTask<AppUser, Void, AsyncResult<List<Status>>> {

        protected AsyncResult<List<com.obvetra.soa.model.entities.Status>> doInBackground(AppUser... users) {

            AsyncResult<List<com.obvetra.soa.model.entities.Status>> ar;

            try {
                final List<com.obvetra.soa.model.entities.Status> result = dashboardLogic.getStatusses();
                ar = new AsyncResult<List<com.obvetra.soa.model.entities.Status>>(result);

            } catch (RepositoryException e) {

                ar =  new AsyncResult<List<com.obvetra.soa.model.entities.Status>>(e);
            }

            return ar;
        }

        protected void onPostExecute(final AsyncResult<List<com.obvetra.soa.model.entities.Status>> result) {
        }
    }

    public class GetCategories extends AsyncTask<AppUser, Void, AsyncResult<List<Category>>> {

        /**
         * Same wrapping as GetStatusses, here for the category list used by the refresh button.
         */
        protected AsyncResult<List<Category>> doInBackground(AppUser... users) {

            AsyncResult<List<Category>> ar;

            try {
                final List<Category> result = dashboardLogic.getCategories();

                ar = new AsyncResult<List<Category>>(result);

            } catch (RepositoryException e) {

                ar =  new AsyncResult<List<Category>>(e);
            }

            return ar;

        }

        protected void onPostExecute(final AsyncResult<List<Category>> result) {

            // Stops when isActive() is false, before any view is touched.
            if (!isActive())
                return;

            pbHud.setVisibility(View.GONE);

            if (result.getError() != null) {

                // The refresh panel appears only when the main grid shows nothing; otherwise the
                // old cards stay and only the Crouton alert is shown. The adapter exists because
                // Initialize(view) set it.
                if (gridView.getAdapter().getCount() == 0) {
                    rlRefresh.setVisibility(View.VISIBLE);
                }

                Crouton.makeText(getActivity(), result.getError().getLocalizedMessage(), CitrepStyle.ALERT).show();
            }
            else {

                List<Category> listCategories = result.getResult();

                // An empty list keeps the current grids instead of clearing them.
                if (listCategories.size() > 0 ) {
                    refreshAdapter(listCategories);
                }
            }
        }
    }

    /**
     * Wires the refresh button, finds the progress bar and refresh panel, checks for a signed-in
     * user, and fills the grids from the argument data.
     */
    private void Initialize(View view) {

        ibRefresh = (ImageButton) view.findViewById(R.id.ibRefresh);
        ibRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCategories();
            }
        });

        // -1 marks the store version as unknown, and CheckAppVersion compares nothing while it
        // holds that value.
        if (Transporter.AppVersionCodeGooglePlay == null){

            Transporter.AppVersionCodeGooglePlay = -1;
        }

        pbHud = (ProgressBar) view.findViewById(R.id.pbHud);
        rlRefresh = (RelativeLayout) view.findViewById(R.id.rlRefresh);

        // Without a signed-in user, the login screen starts and the activity finishes. The method
        // does not return, so the grids are still filled below.
        if (tblAppUser.getAppUser() == null) {

            getActivity().startActivity(new Intent(getActivity(), AuthenticationMainActivity.class));
            getActivity().finish();
        }

        dialogCommon = false;
        General.gpsEnableWarningCount = 0;

        if (tblAppUser.getAppUser() != null) {

            // The user guid is also stored in shared preferences under the key Guid.
            FileUtil.setSharePreference(getActivity(),"Guid",tblAppUser.getAppUser().getGuid());
        }

        refreshAdapter(categoryGroup.getCategoryWithOrder());
    }

    /**
     * Clears the static location-selection and edit flags and the GPS warning count, so each
     * return to the dashboard starts from the same state. System.gc only requests a collection.
     */
    private void ResetObjects() {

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

        ResetObjects();

        // The version check repeats on every resume unless the update dialog is already showing.
        if (!dialogCommon) {
            CheckAppVersion();
        }
    }

    /**
     * Opens the standard URL resolved for this context inside the in-app IExplorerActivity.
     */
    public void WebLink(EnumTypes.StandardUrl standardUrl) {

        Intent webIntent = new Intent(getActivity(), IExplorerActivity.class);
        webIntent.putExtra("url", EnumTypes.getStandardUrl(standardUrl, mContext));
        startActivity(webIntent);

    }

    /**
     * Hands the URL to any app able to view it; with none installed, startActivity throws
     * ActivityNotFoundException.
     */
    public void WebLink(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    private void CheckAppVersion() {

        // For example, installed code 12 against store code 14 raises the dialog, while 14 against
        // 14 does not.
        if (Transporter.AppVersionCodeGooglePlay != -1) {

            if (appSystem.getAppVersionCode() < Transporter.AppVersionCodeGooglePlay) {

                dialogCommon = true;

                DialogInterface.OnClickListener arDialog = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {

                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:

                                WebLink(EnumTypes.StandardUrl.GooglePlay);

                                dialogCommon = false;
                                break;
                            // Does nothing and leaves dialogCommon true, so later resumes in this
                            // view do not ask again.
                            case DialogInterface.BUTTON_NEUTRAL:

                                break;
                            // Signs the user out: the stored users are deleted, the static app
                            // user is cleared, the login screen is started, and this activity
                            // finishes.
                            case DialogInterface.BUTTON_NEGATIVE:
                                // Need to dismiss it now

                                dataSourceAppUser.deleteAllUsers();

                                dialog.cancel();

                                tblAppUser.setAppUser(null);
                                dataSourceAppUser.deleteAllUsers();
                                startActivity(new Intent(mContext, AuthenticationMainActivity.class));
                                getActivity().finish();

                                dialogCommon = false;
                                break;
                        }
                    }
                };

                // The button captions go to AlertUtil.decisionAlert as one comma-separated string.
                AlertUtil.decisionAlert(mContext, "Application Version","There's a newer version of the application available " +
                        "version:" + Transporter.AppVersionDescriptionGooglePlay
                        + " on Google play store, please update before continuing."
                        , arDialog, "Update,Cancel");
            }
        }
    }

    /**
     * Splits categories by getMajor into the main and minor grids and keeps their order. For
     * example, five categories with three major give a main grid of three and a visible minor card
     * of two; with no minor categories, the minor card is hidden. A null list changes nothing. The
     * method is synchronized on the fragment, so two refreshes cannot interleave.
     */
    private synchronized void refreshAdapter(List<Category> categories) {

        if (categories != null) {

            List<Category> listMainCategory = new ArrayList<Category>();
            List<Category> listMinorCategory = new ArrayList<Category>();

            for (Category c : categories) {

                if (c.getMajor()) {

                    listMainCategory.add(c);
                }
                else {

                    listMinorCategory.add(c);
                }
            }

            gridView.setAdapter(new ImageAdapterMainMenu(getActivity(), listMainCategory, true));

            if (listMinorCategory.size() == 0) {
                cvMinor.setVisibility(View.GONE);
            }
            else {
                cvMinor.setVisibility(View.VISIBLE);
                gridViewMinor.setAdapter(new ImageAdapterMainMenu(getActivity(), listMinorCategory, false));
            }

        }
    }

    /**
     * Builds the version URL on the service base with the user guid and the same device string as
     * checkDeviceVersion, both URL-encoded, followed by platformType=1 and the installed version
     * code. It requires a signed-in user.
     */
    private String BuildUrlDevice() {

        String code = "";

        LatLng latlng = new GpsUtil().getMyLocation(getActivity());
        String deviceInfo;

        if (latlng != null) {

            try {

                if (latlng.latitude < 0) {
                    code = "m" + StringUtil.Reverse(String.valueOf(latlng.latitude).replace(".","")
                            .replace("-", "").substring(0, 6));
                } else {
                    code = StringUtil.Reverse(String.valueOf(latlng.latitude).replace(".", "")
                            .replace("-", "").substring(0, 6));
                }

                if (latlng.longitude < 0) {
                    code += "m" + StringUtil.Reverse(String.valueOf(latlng.longitude).replace(".", "")
                            .replace("-", "").substring(0, 6));
                } else {
                    code += StringUtil.Reverse(String.valueOf(latlng.longitude).replace(".", "")
                            .replace("-", "").substring(0, 6));
                }

            }
            catch (Exception e) {

            }
        }

        deviceInfo =    "Manufacturer:" + appSystem.getManufacturer() + "|" +
                        "Name:" + appSystem.getDeviceModel() + "|" +
                        "ScreenInch:" + StringUtil.getRoundedNumber(appSystem.getScreenInch(), 1) + "|" +
                        "Java:" + appSystem.getJavaVer() + "|" +
                        "AndroidOS:" + appSystem.getAndroidOsVer() + "|" +
                        "AndroidSDK:" + appSystem.getAndroidSdkVer() + "|" +
                        "Code:" + code;

        String isStoreVersion;

        // isStoreV is 1 when DeviceUtil reports a store build and 0 otherwise.
        if (!DeviceUtil.isStoreVersion(mContext)) {
            isStoreVersion = "0";
        }
        else {
            isStoreVersion = "1";
        }

        String url = mContext.getString(R.string.service_url) + "User.svc/guid/version/?" +
                "userGUID=" + StringUtil.UrlEncodingValue(tblAppUser.getAppUser().getGuid()) + "&platformType=1" +
                "&deviceDetails=" + StringUtil.UrlEncodingValue(deviceInfo) +
                "&appVersion=" + String.valueOf(appSystem.getAppVersionCode()  +
                "&isStoreV=" + isStoreVersion);

        return url;
    }

}
