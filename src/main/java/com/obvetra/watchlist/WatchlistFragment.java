package com.obvetra.watchlist;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetra.BaseFragment;
import com.obvetra.CitrepStyle;
import com.obvetra.DependencyFactory;
import com.obvetra.TaskHelper;
import com.obvetra.citizen.reporting.GenericListener;
import com.obvetra.citizen.reporting.MapActivity;
import com.obvetra.citizen.reporting.R;
import com.obvetra.citizen.reporting.Utils;
import com.obvetra.common.Constants;
import com.obvetra.common.Transporter;
import com.obvetra.dataaccess.gateway.GatewayException;
import com.obvetra.dataaccess.persistantstorage.CategoryPersistantStorage;
import com.obvetra.issue.IssueDetailActivity;
import com.obvetra.issue.NewsFlashActivity;
import com.obvetra.model.AreaSubscription;
import com.obvetra.model.AsyncResult;
import com.obvetra.model.CategoryGroup;
import com.obvetra.model.issue.Issue;
import com.obvetra.model.issue.Sortable;
import com.obvetra.repository.CategoryRepository;
import com.obvetra.repository.ImageCache;
import com.obvetra.repository.RepositoryException;
import com.obvetra.repository.UserRegion;
import com.obvetra.soa.model.entities.AppUser;
import com.obvetra.soa.model.entities.Category;
import com.obvetra.soa.model.entities.GeoLocation;
import com.obvetra.soa.model.entities.NewsFlash;
import com.obvetra.soa.model.entities.NewsFlashV2;
import com.obvetra.soa.model.entities.Region;
import com.obvetra.soa.model.entities.ResponseBase;
import com.obvetra.sqlite.table.tblAppUser;
import com.obvetra.sqlite.table.tblIssue;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Expects its arguments bundle to carry JSON strings under watchlist, watchlistList and
 * currCoordinates, the isCurrLocation flag and optionally currLat and currLon; onCreateView
 * dereferences currWatchlist whenever isCurrLocation is false, so that mode needs a watchlist
 * argument.
 */
public class WatchlistFragment extends BaseFragment
{
    /**
     * Description given to the synthetic region with id 0 that GetWatchlists puts first in
     * userRegions.
     */
    private static final String AROUND_ME = "Around Me";
    /**
     * Null until getMapAsync delivers the map; refreshMap does nothing while it is null, and the
     * map listeners are only installed when a location permission is granted.
     */
    private GoogleMap mMap;
    private ListView listView;
    private ProgressBar pbWatchlist;
    private FloatingActionButton fabEditWatchlist;
    private FrameLayout flWatchlist;
    private RegisterRegions regionsAsyncTask;
    /**
     * Transparent overlay above the map; its touch listener tells svWatchlist not to intercept
     * drags that start on the map area.
     */
    private View vTransparent;

    /**
     * Watched area parsed from the watchlist argument; its coordinates seed the issue search, its
     * pin is drawn on the map and its id is sent when the user removes it.
     */
    private AreaSubscription currWatchlist;
    /**
     * Parsed from the watchlistList argument; removeWatchlist deletes entries from it by id.
     */
    private List<AreaSubscription> currWatchlistList;
    /**
     * Area outline vertices from the currCoordinates argument; drawn as a polygon in refreshMap
     * and included in every camera fit.
     */
    private List<GeoLocation> currCoordinates;
    /**
     * Last successful GetIssues results; the info-window listener searches them by id and the
     * expand button serializes the issues for MapActivity.
     */
    private List<Issue> currentIssues;
    private List<NewsFlashV2> currentNewsFlashes;
    private ArrayList<UserRegion> userRegions;
    private LinearLayout llResizable;
    /**
     * Assigned in refreshList before any row is built; setUIElements and setNewsflashUIElements
     * format dates with it.
     */
    private SimpleDateFormat simpleDateFormat;
    private CategoryRepository categoryLogic;
    private ImageCache imageCache;

    /**
     * True when the screen searches around the device rather than a saved watchlist; it picks the
     * menu, the visible button and the camera-fit rules.
     */
    private boolean isCurrLocation = false;
    /**
     * Known device position: set from currLat and currLon when given, then overwritten by each map
     * location update. While it is null in current-location mode, the first update starts the
     * search.
     */
    private Location currentLocation = null;

    private CategoryPersistantStorage categoryPersistantStorage;
    private SpinnerArrayAdapter spinnerAdapter;
    private Marker watchlistMarker;
    private Button ibExpand;
    private LinearLayout llSwitch;
    private Switch swWatchlist;
    private ScrollView svWatchlist;
    private boolean isLoading;
    private FloatingActionButton fabSubscribeWatchlist;
    private FloatingActionButton faMoreOptions;

    public WatchlistFragment()
    {
        // Required empty public constructor
    }

    /**
     * The host activity must implement this: RegisterRegions casts getActivity() to it after a
     * successful update and calls onWatchlistChanged.
     */
    public interface WatchlistFragmentInteractionListener
    {
        void onWatchlistChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without arguments every state field keeps its default and no options menu is requested.
        if (getArguments() != null)
        {
            String watchlistList = getArguments().getString("watchlistList");
            String watchlist = getArguments().getString("watchlist");
            String coordinates = getArguments().getString("currCoordinates");
            isCurrLocation = getArguments().getBoolean("isCurrLocation");

            if (isCurrLocation)
            {
                // getDouble returns 0.0 for a missing key, so presence is tested with get() first;
                // without currLat the location stays null and is supplied later by the map's first
                // location fix.
                if (getArguments().get("currLat") != null)
                {
                    currentLocation = new Location("Default");
                    currentLocation.setLatitude(getArguments().getDouble("currLat"));
                    currentLocation.setLongitude(getArguments().getDouble("currLon"));
                }
            }
            // Gson returns null for a null JSON string, so an absent watchlist key leaves
            // currWatchlist null.
            this.currWatchlist = new Gson().fromJson(watchlist, AreaSubscription.class);

            // The anonymous TypeToken subclass keeps the generic element type that erasure would
            // drop from a class literal, so Gson builds GeoLocation objects instead of generic
            // maps.
            Type geolistType = new TypeToken<ArrayList<GeoLocation>>()
            {
            }.getType();
            currCoordinates = new Gson().fromJson(coordinates, geolistType);

            Type listType = new TypeToken<ArrayList<UserRegion>>()
            {
            }.getType();
            this.currWatchlistList = new Gson().fromJson(watchlistList, listType);
            this.setHasOptionsMenu(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_watchlist, container, false);
        // Repositories come from the shared DependencyFactory; categoryLogic and imageCache are
        // read later by setUIElements when rows are built.
        categoryLogic = DependencyFactory.getInstance(getActivity()).getCategoryRepository();
        imageCache = DependencyFactory.getInstance(getActivity()).getImageCache();

        // The faMoreOptions view acts as the edit button: it opens AddWatchlistActivity with the
        // current watchlist serialized as JSON under areaSubscription.
        fabEditWatchlist = (FloatingActionButton) view.findViewById(R.id.faMoreOptions);
        fabEditWatchlist.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent addWatchlistIntent = new Intent(getActivity(), AddWatchlistActivity.class);
                String json = new Gson().toJson(currWatchlist);
                addWatchlistIntent.putExtra("areaSubscription", json);
                // Started on the activity, so request code 422 reaches the host's onActivityResult
                // rather than this fragment.
                getActivity().startActivityForResult(addWatchlistIntent, 422);
            }
        });

        swWatchlist = (Switch) view.findViewById(R.id.swWatchlist);
        llSwitch = (LinearLayout) view.findViewById(R.id.llSwitch);
        svWatchlist = (ScrollView) view.findViewById(R.id.svWatchlist);
        vTransparent = view.findViewById(R.id.vTransparent);

        // On down and move the scroll view is asked not to intercept and false is returned, so the
        // event is not consumed here and can reach the map below; on up interception is allowed
        // again and the event is consumed.
        vTransparent.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                int action = event.getAction();
                boolean result = false;
                switch (action)
                {
                    case MotionEvent.ACTION_DOWN:
                        svWatchlist.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        svWatchlist.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        svWatchlist.requestDisallowInterceptTouchEvent(false);
                        result = true;
                        break;
                    default:
                        result = true;
                }

                return result;
            }
        });

        categoryPersistantStorage = DependencyFactory.getInstance(getActivity()).getCategoryPersistantStorage();

        // The callback passed here runs only once the map has loaded and a location permission was
        // granted; with a watchlist it drops the watchlist pin and centers the camera on it
        // through zoomToFitEasy.
        setUpMapIfNeeded(new GoogleMap.OnMapLoadedCallback()
        {
            @Override
            public void onMapLoaded()
            {
                if (currWatchlist != null)
                {
                    Location location = new Location("");//provider name is unecessary
                    location.setLatitude(currWatchlist.getLatitude());
                    location.setLongitude(currWatchlist.getLongitude());
                    // Pin is the watchlist drawable resized to 50 dp converted to pixels for this
                    // screen.
                    BitmapDescriptor icon =
                            BitmapDescriptorFactory.fromBitmap(Utils.resize(
                                    R.drawable.watchlist_pin,
                                    Utils.getPixelsForDP
                                            (getActivity(),
                                             50), getActivity()));

                    mMap.addMarker(new MarkerOptions()
                                           .position(new LatLng(currWatchlist.getLatitude(),
                                                                currWatchlist.getLongitude()))
                                           .icon(icon));
                    zoomToFitEasy(location);
                }
            }
        });

        ibExpand = (Button) view.findViewById(R.id.ibExpand);
        ibExpand.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Issues are passed only when there are at least two; with zero or one,
                // MapActivity opens without the points extra.
                Intent mapIntent = new Intent(getActivity(), MapActivity.class);

                if (currentIssues != null && currentIssues.size() > 1)
                {
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(currentIssues);
                    mapIntent.putExtra("points", jsonString);
                }
                getActivity().startActivity(mapIntent);
            }
        });

        flWatchlist = (FrameLayout) view.findViewById(R.id.flMangeWatchlist);
        listView = (ListView) view.findViewById(R.id.lvAroundMeIssues);
        llResizable = (LinearLayout) view.findViewById(R.id.llResizable);
        pbWatchlist = (ProgressBar) view.findViewById(R.id.pbWatchlist);
        fabSubscribeWatchlist = (FloatingActionButton) view.findViewById(R.id.fabSubscribe);

        fabSubscribeWatchlist.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent addWatchlistIntent = new Intent(getActivity(), AddWatchlistActivity.class);
                getActivity().startActivityForResult(addWatchlistIntent, 422);
            }
        });

        // Current-location mode swaps the edit button for the subscribe button, and the search
        // starts here only if a location came in the arguments.
        if (isCurrLocation)
        {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Current location");
            fabEditWatchlist.setVisibility(View.GONE);
            fabSubscribeWatchlist.setVisibility(View.VISIBLE);
            setLoading(true);

            if (currentLocation != null)
            {
                TaskHelper.execute(new GetIssues(currentLocation.getLatitude(), currentLocation.getLongitude()));
            }
            else
            {
                // Otherwise a one-shot 50 ms timer shows a locating message; the search itself
                // starts from the map's first location fix, set up in setUpMapIfNeeded.
                new CountDownTimer(50, 50)
                {
                    @Override
                    public void onTick(long millisUntilFinished)
                    {
                    }

                    @Override
                    public void onFinish()
                    {
                        Crouton.showText(getActivity(), "We are finding your location...", CitrepStyle.INFO, R.id.flWatchlist);
                    }
                }.start();
            }

        }
        else
        {
            // Watchlist mode searches around the watchlist's stored coordinates, titles the screen
            // with its description and mirrors its notifyMe flag on the switch.
            setLoading(true);
            TaskHelper.execute(new GetIssues(currWatchlist.getLatitude(), currWatchlist.getLongitude()));
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(currWatchlist.getDescription());
            getActivity().setTitle(currWatchlist.getDescription());
            swWatchlist.setChecked(currWatchlist.isNotifyMe());
        }

        return view;
    }

    /**
     * Removes the first entry whose id matches and stops; breaking right after remove also ends
     * the for-each before its iterator would move on over the changed list.
     */
    private void removeWatchlist(AreaSubscription currWatchlist)
    {
        for (AreaSubscription userRegion : this.currWatchlistList)
        {
            if (userRegion.getId() == currWatchlist.getId())
            {
                this.currWatchlistList.remove(userRegion);
                break;
            }
        }
    }

    /**
     * Centers on one point at fixed zoom level 12 without fitting any markers or the area outline.
     */
    private void zoomToFitEasy(Location location)
    {
        LatLng latLng =
                new LatLng(location.getLatitude(), location.getLongitude());
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, 12);

        mMap.moveCamera(cu);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Clearing first drops items already in the menu, so only this fragment's menu remains:
        // the watchlist menu for a saved watchlist, the subscribe menu for current location.
        menu.clear();
        if (!this.isCurrLocation)
        {
            inflater.inflate(R.menu.menu_watchlist, menu);
        }
        else
        {
            inflater.inflate(R.menu.menu_watchlist_subscribe, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            // Only the remove item is handled here; every item, handled or not, still goes to the
            // superclass afterwards.
            case R.id.action_remove_watchlist:
                MaterialDialog.Builder removeWatchlistBuilder = new MaterialDialog.Builder(getActivity());
                removeWatchlistBuilder.title("Remove watchlist")
                        .content("Are you sure you want remove this watchlist")
                        .positiveColorRes(R.color.white)
                        .negativeColor(Color.parseColor("#DDDDDD"))
                        .positiveText("Yes")
                        .negativeText("No").callback(new MaterialDialog.ButtonCallback()
                {
                    @Override
                    public void onPositive(MaterialDialog dialog)
                    {
                        super.onPositive(dialog);
                        // Yes shows the progress bar and sends the single watchlist id to
                        // UnsubscribeWatchlists, which finishes the host activity on success; No
                        // just closes the dialog.
                        setLoading(true);
                        List<Integer> lst = new ArrayList<Integer>();
                        lst.add(currWatchlist.getId());
                        TaskHelper.execute(new UnsubscribeWatchlists(lst));
                    }
                }).show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * INVISIBLE rather than GONE keeps the bar's space in the layout, so nothing shifts when
     * loading toggles.
     */
    private void setLoading(boolean loading)
    {
        pbWatchlist.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
    }

    private void setUpMapIfNeeded(final GoogleMap.OnMapLoadedCallback onmapLoadedCallback)
    {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null)
        {
            // The map arrives asynchronously; mMap is assigned in the callback, and code that
            // needs it earlier is skipped by its own null check.
            final SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.smallMap);

            mapFragment.getMapAsync(new OnMapReadyCallback()
            {
                @Override
                public void onMapReady(GoogleMap googleMap)
                {
                    mMap = googleMap;
                    // All listeners below, including the loaded callback passed in, are set only
                    // when fine or coarse location permission is granted; without either the map
                    // still shows, but info-window taps do nothing and that callback never runs.
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED
                            ||
                            ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) ==
                                    PackageManager.PERMISSION_GRANTED)
                    {
                        mMap.setMyLocationEnabled(true);

                        mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener()
                        {
                            @Override
                            public void onMyLocationChange(android.location.Location location)
                            {
                                // The null check runs before the assignment, so only the first fix
                                // in current-location mode starts a search, and only when no
                                // location came in the arguments; later fixes just update
                                // currentLocation.
                                if (currentLocation == null && isCurrLocation)
                                {
                                    TaskHelper.execute(new GetIssues(location.getLatitude(), location.getLongitude()));
                                }
                                currentLocation = location;
                            }
                        });

                        mMap.setOnMapLoadedCallback(onmapLoadedCallback);

                        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
                        {
                            @Override

                            public void onInfoWindowClick(Marker marker)
                            {
                                // Newsflash markers are titled Newsflash with their id as snippet;
                                // issue markers are titled SR followed by the id, both as written
                                // in refreshMap.
                                if (marker.getTitle().equals("Newsflash"))
                                {
                                    // Integer.valueOf throws on a snippet that is not a number;
                                    // refreshMap writes String.valueOf of the id into every
                                    // Newsflash marker's snippet.
                                    int newsFlashId = Integer.valueOf(marker.getSnippet());
                                    if (currentNewsFlashes != null && currentNewsFlashes.size() > 0)
                                    {
                                        for (NewsFlashV2 currentNewsFlash : currentNewsFlashes)
                                        {
                                            if (currentNewsFlash.getId() == newsFlashId)
                                            {
                                                Intent newsflashIntent = new Intent(getActivity(), NewsFlashActivity.class);

                                                newsflashIntent.putExtra("FromMapView", true);

                                                String j = new Gson().toJson(currentNewsFlash);
                                                newsflashIntent.putExtra("NewsFlashNew", j);
                                                startActivity(newsflashIntent);
                                                break;
                                            }
                                        }
                                    }

                                }
                                else
                                {
                                    String title = marker.getTitle();
                                    // Strips the two-letter SR prefix, so a title of SR123 becomes
                                    // 123 before parsing.
                                    title = title.substring(2);
                                    Issue thisIssue = null;

                                    if (currentIssues != null && currentIssues.size() > 0)
                                    {
                                        for (Issue issue : currentIssues)
                                        {
                                            // Parsing sits inside the loop's try, so a title that
                                            // is not a number is skipped for every issue and
                                            // nothing opens. The loop never breaks, so with
                                            // duplicate ids the last match wins.
                                            try
                                            {
                                                int number = Integer.parseInt(title);
                                                if (issue.getId() == number)
                                                {
                                                    thisIssue = issue;
                                                }
                                            }
                                            catch (Exception exc)
                                            {

                                            }
                                        }
                                    }

                                    if (thisIssue != null)
                                    {
                                        showDetailsPage(thisIssue);
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Does nothing for null. Stores the issue, converted to its table form, and its category in
     * Transporter before launching the detail screen; the stored category is null when the lookup
     * throws.
     */
    private void showDetailsPage(Issue thisIssue)
    {
        if (thisIssue != null)
        {
            tblIssue tblIssue = new Issue().Convert(thisIssue);
            Transporter.setIssue(tblIssue);

            Category category = null;
            try
            {
                category = DependencyFactory.getInstance(getActivity()).getCategoryRepository().getCategoryById(thisIssue.getCategoryId());
            }
            catch (RepositoryException e)
            {
                e.printStackTrace();
            }
            Transporter.setCategory(category);
            Intent myIntent = new Intent(getActivity(), IssueDetailActivity.class);
            String json = new Gson().toJson(thisIssue);
            myIntent.putExtra("issue", json);

            // ISSUE_DETAIL comes back to the host activity's onActivityResult, not to this
            // fragment.
            getActivity().startActivityForResult(myIntent, IssueDetailActivity.ISSUE_DETAIL);
        }
    }

    /**
     * Reloads the user's regions into userRegions, with the progress bar shown until GetWatchlists
     * finishes.
     */
    public void refreshWatchlist()
    {
        setLoading(true);
        TaskHelper.execute(new GetWatchlists());
    }

    /**
     * Reruns the search around the watchlist's coordinates; when currWatchlist is null nothing
     * happens and the progress bar is left as it is.
     */
    public void refreshIssues()
    {
        if (this.currWatchlist != null)
        {
            setLoading(true);
            TaskHelper.execute(new GetIssues(this.currWatchlist.getLatitude(), this.currWatchlist.getLongitude()));
        }
    }

    public void onRegionAdd(Region region)
    {

    }

    /**
     * Takes coordinates at construction; the AppUser parameters are not read, the user guid comes
     * from tblAppUser instead.
     */
    public class GetIssues extends AsyncTask<AppUser, Void, AsyncResult<List<Object>>>
    {
        private final double lat;
        private final double lon;

        public GetIssues(double lat, double lon)
        {
            this.lat = lat;
            this.lon = lon;
        }

        @Override
        protected AsyncResult<List<Object>> doInBackground(AppUser... params)
        {
            AsyncResult<List<Object>> result;
            try
            {
                // Issues are fetched with the stored user guid, the closed-issue setting from
                // Transporter and the max closed-issue age from Constants; newsflashes are fetched
                // by position alone.
                List<Issue> issues = DependencyFactory.getInstance(getActivity())
                        .getMapRepository()
                        .getIssuesAroundMe(tblAppUser.getAppUser().getGuid(), lat, lon,
                                           1421, 0, Transporter.getShowClosedIssues(), Constants.getMaxClosedIssuesDays());
                List<NewsFlashV2> newsFlashes = DependencyFactory.getInstance(getActivity())
                        .getWatchlistRepository()
                        .getNewsFlashes(lat, lon);

                // The result list has a fixed layout, issues at index 0 and newsflashes at index
                // 1, which onPostExecute reads back by position and casts.
                List<Object> list = new ArrayList<>();
                list.add(issues);

                list.add(newsFlashes);
                // Converted copies go to Transporter only when newsflashes exist, so a null or
                // empty result leaves earlier stored ones in place.
                if (newsFlashes != null && newsFlashes.size() > 0)
                {
                    List<NewsFlash> newsFlashs = new ArrayList<>();
                    for (NewsFlashV2 n : newsFlashes)
                    {
                        newsFlashs.add(convertNewsFlash(n));
                    }
                    Transporter.setNewsFlash(newsFlashs);
                }

                result = new AsyncResult<>(list);
            }
            catch (GatewayException e)
            {
                result = new AsyncResult<>(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(AsyncResult<List<Object>> result)
        {
            // Skipped unless isActive() returns true, so a result arriving after the fragment has
            // gone touches no views.
            if (isActive())
            {
                // The expand button is hidden up front and shown again only when at least one
                // issue came back; an error leaves it hidden.
                ibExpand.setVisibility(View.INVISIBLE);

                setLoading(false);
                if (result.getError() != null)
                {
                    Crouton.showText(getActivity(), result.getError().getLocalizedMessage(), CitrepStyle.ALERT, R.id.flWatchlist);
                }
                else
                {
                    currentIssues = (List<Issue>) result.getResult().get(0);
                    currentNewsFlashes = (List<NewsFlashV2>) result.getResult().get(1);

                    // Map first, then list; both read the two lists just stored in the fields.
                    refreshMap(currentIssues, currentNewsFlashes);
                    refreshList(currentIssues, currentNewsFlashes);
                    if (currentIssues.size() > 0)
                    {
                        ibExpand.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Copies a NewsFlashV2 field by field into the NewsFlash type that Transporter stores, turning
     * the numeric modified value into a Date.
     */
    private NewsFlash convertNewsFlash(NewsFlashV2 newsFlash)
    {
        NewsFlash newsFlashX = new NewsFlash();
        newsFlashX.setActive(newsFlash.getActive());
        newsFlashX.setCreated(newsFlash.getCreatedDate());
        newsFlashX.setDescription(newsFlash.getDescription());
        newsFlashX.setId(newsFlash.getId());
        newsFlashX.setImageUrl(newsFlash.getImageUrl());
        newsFlashX.setLatitude(newsFlash.getLatitude());
        newsFlashX.setLongitude(newsFlash.getLongitude());
        long modifiedTicks = newsFlash.getModified();
        String modifiedString = String.valueOf(modifiedTicks);

        // A 10 digit value is in seconds, convert to milliseconds
        if (modifiedString.length() == 10)
        {
            // For example 1234567890 becomes 1234567890000; a value of any other length, such as
            // 13 digits, is passed to Date unchanged.
            modifiedTicks *= 1000;
        }
        newsFlashX.setModified(new Date(modifiedTicks));
        newsFlashX.setPriority(newsFlash.getPriority());
        newsFlashX.setRadius(newsFlash.getRadius());
        newsFlashX.setRegion(newsFlash.getRegion());
        return newsFlashX;
    }

    /**
     * Rebuilds the row container from scratch: old rows are removed, issues and newsflashes are
     * merged into one list and sorted newest first. Both lists must be non-null, since addAll
     * rejects null.
     */
    private void refreshList(List<Issue> result, List<NewsFlashV2> newsFlashList)
    {
        LayoutInflater li = LayoutInflater.from(getActivity());
        llResizable.removeAllViews();

        // Must be set before the row builders below run, since both format dates through this
        // field; the pattern shows minutes but no seconds.
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        //Sort issues and newsflash by dateCreated
        List<Sortable> sortableList = new ArrayList<>();
        sortableList.addAll(result);
        sortableList.addAll(newsFlashList);

        Collections.sort(sortableList, new Comparator<Sortable>()
        {
            @Override
            public int compare(Sortable lhs, Sortable rhs)
            {
                // Swapping the operands gives descending order, so a row created later comes
                // before an earlier one.
                return rhs.getCreatedDate().compareTo(lhs.getCreatedDate());
            }
        });

        for (Sortable sortable : sortableList)
        {
            // 8 dp side margins and 2 dp top and bottom margins, converted to pixels, are set on a
            // fresh params object for each row.
            LinearLayout.LayoutParams viewLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int margin = Utils.getPixelsForDP(getActivity(), 8);
            int marginTopBottom = Utils.getPixelsForDP(getActivity(), 2);
            viewLayoutParam.setMargins(margin, marginTopBottom, margin, marginTopBottom);

            // Exact class match: any item whose class is not exactly Issue is cast to NewsFlashV2.
            if (sortable.getClass() == Issue.class)
            {
                Issue thisIssue = (Issue) sortable;
                View issueView = li.inflate(R.layout.row_issue_detail, null);
                issueView.setLayoutParams(viewLayoutParam);
                llResizable.addView(setUIElements(issueView, thisIssue));
            }
            else
            {
                NewsFlashV2 thisNewsFlash = (NewsFlashV2) sortable;
                View viewNewsFlash = li.inflate(R.layout.row_newsflash_detail, null);
                viewNewsFlash.setLayoutParams(viewLayoutParam);
                llResizable.addView(setNewsflashUIElements(viewNewsFlash, thisNewsFlash));
            }
        }
    }

    /**
     * Fills one inflated issue row and makes it open the detail page on tap. The title joins group
     * and category with a hyphen only when more than one category group exists, so Roads and
     * Pothole give Roads-Pothole. A RepositoryException skips title and icon, but the rest of the
     * row is still filled.
     */
    private View setUIElements(View rowView, final Issue issue)
    {
        final ImageView ivCategory = (ImageView) rowView.findViewById(R.id.ivCategory);
        TextView tvTitle = (TextView) rowView.findViewById(R.id.tvIssueTitle);
        TextView tvNr = (TextView) rowView.findViewById(R.id.tvIssueNr);
        TextView tvDescription = (TextView) rowView.findViewById(R.id.tvIssueDescription);
        TextView tvStatus = (TextView) rowView.findViewById(R.id.tvStatusDescription);
        TextView tvDate = (TextView) rowView.findViewById(R.id.tvIssueDate);

        rowView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDetailsPage(issue);
            }
        });

        try
        {

            Category category = categoryLogic.getCategoryById(issue.getCategoryId());

            if (categoryLogic.getCategoryGroupCount() > 1)
            {
                CategoryGroup categoryGroup = categoryLogic.getCategoryGroupForCategory(category);
                tvTitle.setText(categoryGroup.getDescription() + "-" + category.getDescription());
            }
            else
            {
                tvTitle.setText(category.getDescription());
            }

            if (category.getImageUrl() != null && !category.getImageUrl().equals(""))
            {
                // The icon loads asynchronously into the captured ImageView; a load error leaves
                // the row's default image.
                this.imageCache.getImageAsync(category.getImageUrl(), new GenericListener<Bitmap>()
                {
                    @Override
                    public void onSuccess(Bitmap response)
                    {
                        ivCategory.setImageBitmap(response);
                    }

                    @Override
                    public void onError(Exception error)
                    {

                    }
                });
            }
        }
        catch (RepositoryException e)
        {
            e.printStackTrace();
        }

        if (issue.getDescription() != null && !issue.getDescription().equals(""))
        {
            tvDescription.setText(issue.getDescription());
        }
        else
        {
            tvDescription.setText("No description");
        }

        // Relies on simpleDateFormat having been set by refreshList.
        tvDate.setText(simpleDateFormat.format(issue.getCreatedDate()));
        tvNr.setText("Ref No: " + issue.getId().toString());

        // Status text comes from local category storage; an id with no stored status shows
        // Unknown.
        com.obvetra.soa.model.entities.Status status = this.categoryPersistantStorage.getStatus(issue.getStatusId());
        if (status != null)
        {
            tvStatus.setText(status.getDescriptionString());
        }
        else
        {
            tvStatus.setText("Unknown");
        }
        return rowView;
    }

    /**
     * Newsflash rows reuse the issue row's view ids with a fixed title and the bare id as number;
     * a tap opens NewsFlashActivity with the same extras the map's info-window click sends.
     */
    private View setNewsflashUIElements(View rowView, final NewsFlashV2 newsFlashV2)
    {
        TextView tvTitle = (TextView) rowView.findViewById(R.id.tvIssueTitle);
        tvTitle.setText("Newsflash");
        TextView tvNr = (TextView) rowView.findViewById(R.id.tvIssueNr);
        TextView tvDescription = (TextView) rowView.findViewById(R.id.tvIssueDescription);
        TextView tvStatus = (TextView) rowView.findViewById(R.id.tvStatusDescription);
        TextView tvDate = (TextView) rowView.findViewById(R.id.tvIssueDate);

        rowView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent newsflashIntent = new Intent(getActivity(), NewsFlashActivity.class);

                newsflashIntent.putExtra("FromMapView", true);

                String j = new Gson().toJson(newsFlashV2);
                newsflashIntent.putExtra("NewsFlashNew", j);
                startActivity(newsflashIntent);

            }
        });

        if (newsFlashV2.getDescription() != null && !newsFlashV2.getDescription().equals(""))
        {
            tvDescription.setText(newsFlashV2.getDescription());
        }
        else
        {
            tvDescription.setText("No description");
        }

        tvDate.setText(simpleDateFormat.format(newsFlashV2.getCreatedDate()));
        tvNr.setText(newsFlashV2.getId().toString());

        return rowView;
    }

    /**
     * Redraws the whole map: clear() also removes the outline and the pin added by the map-loaded
     * callback, so both are added again here.
     */
    private void refreshMap(List<Issue> thisresult, List<NewsFlashV2> newsFlashList)
    {

        if (mMap != null)
        {

            mMap.clear();
            List<LatLng> latLngs = new ArrayList();
            // latLngs stays empty without coordinates, which the no-issue branch below checks
            // before fitting the camera.
            if (currCoordinates != null && currCoordinates.size() > 0)
            {
                for (GeoLocation geoLocation : currCoordinates)
                {
                    latLngs.add(new LatLng(geoLocation.Latitude, geoLocation.Longitude));
                }
                mMap.addPolygon(
                        new PolygonOptions().addAll(latLngs)
                                .strokeColor(Utils.getColorWithAlpha(getResources().getColor(R.color
                                                                             .ColorPrimary), 0.5f))
                                .fillColor(Utils.getColorWithAlpha(getResources().getColor(R.color.ColorPrimary), 0.3f))
                                .strokeWidth(1.0f));
            }
            List<Marker> markers = new ArrayList<Marker>();

            if (thisresult != null && thisresult.size() != 0)
            {
                // One placeholder icon is shared by every issue marker; loadPinImage may later
                // replace each with its category's pin.
                BitmapDescriptor icon =
                        BitmapDescriptorFactory.fromBitmap
                                (Utils.resize(R
                                                      .drawable.pin_placeholder, 50, getActivity()
                                                        ));

                for (Issue issue : thisresult)
                {
                    // The title SR plus id is what the info-window listener parses to find this
                    // issue again.
                    Marker myMarker = mMap.addMarker(new MarkerOptions()
                                                             .position(new LatLng(issue
                                                                                          .getLatitude(),
                                                                                  issue
                                                                                          .getLongitude()))
                                                             .title("SR" + issue
                                                                     .getId().toString())
                                                             .snippet(issue
                                                                              .getDescription
                                                                                      ())
                                                             .icon(icon));
                    loadPinImage(issue.getCategoryId(), myMarker);
                    markers.add(myMarker);
                }

                // This fit covers issue markers only; the fit after the newsflash loop runs again
                // with newsflash markers added, and its camera move is the one left in place.
                if (markers.size() > 0 || this.isCurrLocation)
                {
                    zoomToFit(markers);
                }
            }
            else
            {
                // With no issues a message is shown, and the camera fits only the area outline or,
                // in current-location mode, the device location.
                Crouton.showText(getActivity(), "No issues found for your current selection", CitrepStyle.INFO, R.id.flWatchlist);
                if (this.isCurrLocation || latLngs.size() > 0)
                {
                    zoomToFit(null);
                }
            }

            if (newsFlashList != null && newsFlashList.size() > 0)
            {
                BitmapDescriptor newsflashIcon =
                        BitmapDescriptorFactory.fromBitmap
                                (Utils.resize(R
                                                      .drawable.newsflash_pin,
                                              Utils.getPixelsForDP
                                                      (getActivity(),
                                                       50), getActivity()));
                Marker myMarker;

                for (NewsFlashV2 newsflash : newsFlashList)
                {

                    // Newsflashes with a latitude or longitude of exactly 0 get no marker and do
                    // not count in the camera fit.
                    if (newsflash.getLatitude() != 0 && newsflash.getLongitude() != 0)
                    {
                        myMarker = mMap.addMarker(new MarkerOptions()
                                                          .position(new LatLng(newsflash
                                                                                       .getLatitude(),
                                                                               newsflash
                                                                                       .getLongitude()))
                                                          .title("Newsflash")
                                                          .snippet(String.valueOf(newsflash
                                                                                          .getId()))
                                                          .icon(newsflashIcon));
                        markers.add(myMarker);
                    }
                }
            }

            // The watchlist pin is drawn but not added to markers, so it does not widen the camera
            // fit.
            if (this.currWatchlist != null)
            {
                BitmapDescriptor watchlistIcon =
                        BitmapDescriptorFactory.fromBitmap(Utils.resize(
                                R.drawable.watchlist_pin, Utils.getPixelsForDP(getActivity(),
                                                                               50), getActivity()));
                mMap.addMarker(new MarkerOptions()
                                                                .position(new LatLng(currWatchlist
                                                                                             .getLatitude(),
                                                                                     currWatchlist
                                                                                             .getLongitude()))
                                                                .icon(watchlistIcon));
            }
            if (markers.size() > 0 || this.isCurrLocation)
            {
                zoomToFit(markers);
            }

        }

    }

    /**
     * Looks up the issue's category and, when it has a pin URL, loads that image with Picasso into
     * a PoiTarget that swaps the marker's icon; an empty URL or a lookup error keeps the
     * placeholder.
     */
    private void loadPinImage(int categoryId, Marker marker)
    {
        try
        {
            Category category = DependencyFactory
                    .getInstance(getActivity())
                    .getCategoryRepository()
                    .getCategoryById(categoryId);
            if (category.getmPinUrl() != null && !category.getmPinUrl().equals(""))
            {
                Picasso.with(getActivity())
                        .load(category.getmPinUrl())
                        .into(new PoiTarget(marker));
            }
        }
        catch (RepositoryException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Fits the camera around every given marker, every outline vertex and, in current-location
     * mode, the device location; callers reach it only from refreshMap, after mMap was checked.
     */
    private void zoomToFit(List<Marker> mapMarkers)
    {
        //Find center of all markers and Zoom level

        LatLngBounds.Builder b = new LatLngBounds.Builder();
        if (mapMarkers != null && mapMarkers.size() > 0)
        {
            for (Marker m : mapMarkers)
            {
                b.include(new LatLng(m.getPosition().latitude, m.getPosition().longitude));
            }
        }

        if (currCoordinates != null)
        {
            for (GeoLocation geoLocation : currCoordinates)
            {
                b.include(new LatLng(geoLocation.getLatitude(), geoLocation.getLongitude()));
            }
        }

        if (mMap != null && mMap.getMyLocation() != null && isCurrLocation)
        {
            b.include(new LatLng(mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude()));
        }

        // build() needs at least one included point. Markers, watchlist coordinates, or, in
        // current-location mode, the device location supply one; with none there is nothing to
        // fit.
        LatLngBounds bounds;
        try
        {
            bounds = b.build();
        }
        catch (IllegalStateException nothingToFit)
        {
            return;
        }

        // The padding of 100 is in pixels, kept on each side between the fitted area and the map's
        // edge.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 100);

        mMap.moveCamera(cu);
    }

    /**
     * Loads the user's regions for the region list; the AppUser parameters are not read.
     */
    public class GetWatchlists extends AsyncTask<AppUser, Void, AsyncResult<List<UserRegion>>>
    {
        @Override
        protected AsyncResult<List<UserRegion>> doInBackground(AppUser... params)
        {
            AsyncResult<List<UserRegion>> result;
            try
            {
                List<UserRegion> regions = DependencyFactory.getInstance(
                        getActivity()).getCategoryRepository().getUserRegions
                        (false);
                result = new AsyncResult<>(regions);
            }
            catch (GatewayException e)
            {
                e.printStackTrace();
                result = new AsyncResult<>(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(AsyncResult<List<UserRegion>> result)
        {
            if (isActive())
            {
                setLoading(false);
                if (result.getError() != null)
                {
                    Crouton.showText(getActivity(), result
                            .getError()
                            .getLocalizedMessage(), CitrepStyle.ALERT, R.id.flWatchlist);
                }
                else
                {
                    // A fresh list always starts with the synthetic Around Me region, id 0,
                    // followed by the server regions; a null or empty result leaves just that
                    // entry, and an error leaves userRegions unchanged.
                    userRegions = new ArrayList<>();
                    UserRegion aroundMeUserRegion = new UserRegion(0, false);
                    aroundMeUserRegion.setDescription(AROUND_ME);
                    userRegions.add(aroundMeUserRegion);

                    if (result.getResult() != null && result.getResult().size() > 0)
                    {
                        userRegions.addAll(result.getResult());
                    }
                }
            }
        }
    }

    /**
     * Sends one area subscription; success only shows a confirmation, nothing is reloaded.
     */
    public class SubscribeToArea extends AsyncTask<AppUser, Void, AsyncResult<Boolean>>
    {
        private final AreaSubscription areaSubscription;

        public SubscribeToArea(AreaSubscription areaSubscription)
        {
            this.areaSubscription = areaSubscription;
        }

        @Override
        protected AsyncResult<Boolean> doInBackground(AppUser... params)
        {
            AsyncResult<Boolean> result;
            try
            {
                DependencyFactory.getInstance(
                        getActivity()).getWatchlistRepository().subscribeToWatchlist(this.areaSubscription);

                result = new AsyncResult<>(true);
            }
            catch (GatewayException e)
            {
                e.printStackTrace();
                result = new AsyncResult<>(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(AsyncResult<Boolean> result)
        {
            if (isActive())
            {
                setLoading(false);
                if (result.getError() != null)
                {
                    Crouton.showText(getActivity(), result.getError
                            ().getLocalizedMessage(), CitrepStyle.ALERT, R.id.flWatchlist);
                }
                else
                {
                    Crouton.showText(getActivity(), "Successfuly subscribed to area", CitrepStyle.CONFIRM, R.id.flWatchlist);
                }
            }
        }
    }

    /**
     * Registers a list of regions; on success the host is notified before the confirmation shows,
     * and a host that does not implement WatchlistFragmentInteractionListener throws
     * ClassCastException here.
     */
    public class RegisterRegions extends AsyncTask<AppUser, Void, AsyncResult<Boolean>>
    {
        private final List<UserRegion> userRegions;

        public RegisterRegions(List<UserRegion> userRegions)
        {
            this.userRegions = userRegions;
        }

        @Override
        protected AsyncResult<Boolean> doInBackground(AppUser... params)
        {
            AsyncResult<Boolean> result;
            try
            {
                DependencyFactory.getInstance(
                        getActivity()).getWatchlistRepository().registerRegion
                        (this.userRegions);

                result = new AsyncResult<>(true);
            }
            catch (GatewayException e)
            {
                e.printStackTrace();
                result = new AsyncResult<>(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(AsyncResult<Boolean> result)
        {
            if (isActive())
            {
                setLoading(false);
                if (result.getError() != null)
                {
                    Crouton.showText(getActivity(), result.getError
                            ().getLocalizedMessage(), CitrepStyle.ALERT, R.id.flWatchlist);
                }
                else
                {
                    ((WatchlistFragmentInteractionListener) getActivity()).onWatchlistChanged();
                    Crouton.showText(getActivity(), "Successfuly updated " +
                                             "watchlist", CitrepStyle.CONFIRM, R.id.flWatchlist);
                }
            }
        }
    }

    /**
     * Picasso target bound to one marker: a loaded bitmap becomes the marker's icon scaled to 50
     * dp, while failure and preparation do nothing, so the placeholder stays.
     */
    class PoiTarget implements Target
    {
        private Marker m;

        public PoiTarget(Marker m)
        {
            this.m = m;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
        {
            // Skipped once the fragment is no longer active, since getActivity() is needed for the
            // dp conversion.
            if (isActive())
            {
                m.setIcon(BitmapDescriptorFactory.fromBitmap(
                        Utils.resizeBitmap(bitmap, Utils.getPixelsForDP(getActivity(), 50))));
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable)
        {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable)
        {

        }
    }

    /**
     * ArrayAdapter for issue rows using a view holder: views are looked up once per inflated row,
     * cached in its tag, then refilled for each position.
     */
    private class IssueAdapter extends ArrayAdapter<Issue>
    {
        private List<Issue> issues;
        private Context mContext;
        private Set<Integer> selectedItems = new HashSet<>();
        private final CategoryRepository categoryLogic;
        private final ImageCache imageCache;
        private final SimpleDateFormat simpleDateFormat;

        public IssueAdapter(Context context, int resource, List<Issue> objects)
        {
            super(context, resource, objects);
            this.mContext = context;
            this.issues = objects;
            this.categoryLogic = DependencyFactory.getInstance(getActivity()).getCategoryRepository();
            this.imageCache = DependencyFactory.getInstance(getActivity()).getImageCache();
            // Unlike refreshList, this format includes seconds.
            this.simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View rowView = convertView;
            RowViewHolder viewHolder;
            // Only a new row is inflated and tagged; a recycled convertView already carries its
            // holder.
            if (rowView == null)
            {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.row_issue_detail, null);

                viewHolder = new RowViewHolder();
                viewHolder.ivCategory = (ImageView) rowView.findViewById(R.id.ivCategory);
                viewHolder.ivStatus = (ImageView) rowView.findViewById(R.id.ivActiveNotActive);
                viewHolder.tvTitle = (TextView) rowView.findViewById(R.id.tvIssueTitle);
                viewHolder.tvNr = (TextView) rowView.findViewById(R.id.tvIssueNr);
                viewHolder.tvDescription = (TextView) rowView.findViewById(R.id.tvIssueDescription);
                viewHolder.tvStatus = (TextView) rowView.findViewById(R.id.tvStatusDescription);
                viewHolder.tvDate = (TextView) rowView.findViewById(R.id.tvIssueDate);

                rowView.setTag(viewHolder);
            }

            viewHolder = (RowViewHolder) rowView.getTag();
            Issue issue = this.issues.get(position);
            try
            {
                Category category = this.categoryLogic.getCategoryById(issue.getCategoryId());

                viewHolder.tvTitle.setText(category.getDescription());
                // The category image goes straight into the row's ImageView through the image
                // cache, so a recycled row is refilled with the new position's image.
                this.imageCache.getImageInto(category.getImageUrl(), viewHolder.ivCategory);
            }
            catch (RepositoryException e)
            {
                e.printStackTrace();
            }
            if (issue.getDescription() != null && !issue.getDescription().equals(""))
            {
                viewHolder.tvDescription.setText(issue.getDescription());
            }
            else
            {
                viewHolder.tvDescription.setText("No description");
            }
            viewHolder.tvDate.setText(this.simpleDateFormat.format(issue.getCreatedDate()));
            viewHolder.tvNr.setText("Ref No: " + issue.getId().toString());

            // Status comes from local category storage on each call; an id with no stored status
            // shows Unknown.
            com.obvetra.soa.model.entities.Status status = DependencyFactory.getInstance(this.mContext).getCategoryPersistantStorage()
                    .getStatus(issue.getStatusId());
            if (status != null)
            {
                viewHolder.tvStatus.setText(status.getDescriptionString());
            }
            else
            {
                viewHolder.tvStatus.setText("Unknown");
            }

            return rowView;
        }

        class RowViewHolder
        {
            public ImageView ivCategory;
            public ImageView ivStatus;
            public TextView tvTitle;
            public TextView tvNr;
            public TextView tvDescription;
            public TextView tvStatus;
            public TextView tvDate;
        }
    }

    /**
     * Region adapter: the closed spinner shows black text, the dropdown white 20 sp text with 8 dp
     * padding; both build a new TextView on every call instead of reusing convertView.
     */
    private class SpinnerArrayAdapter extends ArrayAdapter<UserRegion>
    {
        List<UserRegion> values = null;
        private final Context context;

        public SpinnerArrayAdapter(Context context, int textViewResourceId,
                                   List<UserRegion> objects)
        {
            super(context, textViewResourceId, objects);
            this.context = context;
            this.values = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            TextView label = new TextView(this.context);
            label.setTextColor(Color.BLACK);
            label.setText(this.values.get(position).getDescription());

            return label;
        }

        /**
         * Linear scan returning the first region with the given id, or null when none matches or
         * the list is empty.
         */
        public UserRegion getRegionForId(int id)
        {
            UserRegion result = null;
            for (UserRegion sub : values)
            {
                if (sub.getId() == id)
                {
                    result = sub;
                    break;
                }
            }
            return result;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            TextView label = new TextView(this.context);
            label.setTextColor(Color.WHITE);
            label.setText(this.values.get(position).getDescription());
            label.setTextSize(20);
            int dps = Utils.getPixelsForDP(getActivity(), 8);
            label.setPadding(dps, dps, dps, dps);
            return label;
        }
    }

    /**
     * Unsubscribes a list of watchlist ids; on success the host activity finishes with RESULT_OK
     * and shouldRefresh set to true, so whoever started it can reload its watchlists.
     */
    public class UnsubscribeWatchlists extends AsyncTask<AppUser, Void, AsyncResult<ResponseBase>>
    {
        private final List<Integer> watchlistIds;

        public UnsubscribeWatchlists(List<Integer> unsubscribeWatchlist)
        {
            this.watchlistIds = unsubscribeWatchlist;
        }

        @Override
        protected AsyncResult<ResponseBase> doInBackground(AppUser... params)
        {
            AsyncResult<ResponseBase> result;
            try
            {
                ResponseBase responseBase = DependencyFactory
                        .getInstance(getActivity())
                        .getWatchlistRepository()
                        .unsubscribeSubscription(this.watchlistIds);
                result = new AsyncResult<>(responseBase);
            }
            catch (GatewayException e)
            {
                e.printStackTrace();
                result = new AsyncResult<>(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(AsyncResult<ResponseBase> result)
        {
            if (isActive())
            {
                setLoading(false);
                if (result.getError() != null)
                {
                    Crouton.showText(getActivity(), result
                            .getError()
                            .getLocalizedMessage(), CitrepStyle.ALERT, R.id.flWatchlist);
                }
                else
                {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("shouldRefresh", true);
                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                    getActivity().finish();
                }
            }
        }
    }
}
