/*
 * Lets the user create or edit an area subscription, which is a named point to watch, by choosing
 * a spot on a small Google map and saving it through the watchlist repository. When an
 * AreaSubscription arrives as JSON in the fragment arguments the screen edits it; otherwise it
 * starts from the device's location. Each map pick or first location fix starts background tasks
 * through TaskHelper: one checks whether any region covers the point and shows an overlay if none
 * does, and another reverse-geocodes the point into the name field. Other tasks load a region's
 * issues and newsflashes, list them newest first and plot them as markers whose info windows open
 * detail screens. Each task's onPostExecute returns early when isActive() is false and hides the
 * shared progress bar, and most show a failure as a Crouton in flWatchlist.
 */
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
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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
import com.obvetra.soa.model.entities.Status;
import com.obvetra.sqlite.table.tblAppUser;
import com.obvetra.sqlite.table.tblIssue;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AddWatchlistFragment extends BaseFragment {

    /**
     * Label of the synthetic first entry that GetWatchlists puts at the front of userRegions,
     * ahead of the regions the repository returns.
     */
    private static final String AROUND_ME = "Around Me";
    /**
     * Request code for the MapActivity picker started in selectLocation; the result is delivered
     * to the host activity, which has to match this value.
     */
    public static final int SELECT_LOCATION = 120;
    private CategoryRepository categoryLogic;
    private ImageCache imageCache;

    private RegisterRegions regionsAsyncTask;
    private SpinnerArrayAdapter spinnerAdapter;
    private Switch swWatchlist;
    private FloatingActionButton fabNext;
    /**
     * Rebuilt by GetWatchlists on success: the "Around Me" entry with id 0 at index 0, then any
     * regions from the repository.
     */
    private ArrayList<UserRegion> userRegions;
    /**
     * List that removeWatchlist edits in place; it must be non-null before removeWatchlist is
     * called.
     */
    private List<UserRegion> currWatchlistList;
    /**
     * Region whose issues refreshIssues loads; refreshIssues does nothing while this is null.
     */
    private UserRegion currWatchlist;
    private GoogleMap mMap;
    private FrameLayout flLocationInvalid;
    private FrameLayout flWatchlist;
    private LinearLayout llResizable;
    private View vTransparent;
    private Button ibExpand;
    /**
     * Chooses which options menu is inflated, whether refreshMap zooms when there are no markers,
     * and whether zoomToFit includes the map's own location.
     */
    private boolean isCurrLocation = false;
    private ScrollView svWatchlist;
    private LinearLayout llSwitch;
    /**
     * Latest fix from the map's my-location listener, null until the first fix arrives; used as
     * the save position when no marker was picked.
     */
    private Location currentLocation = null;
    private AutoCompleteTextView atvWatchlist;
    /**
     * Subscription being edited, parsed from the arguments; null when a new watchlist is being
     * created.
     */
    private AreaSubscription areaSubscription = null;
    /**
     * Marker at the chosen point; when set, its position wins over currentLocation on save.
     */
    private Marker locationSelected = null;
    private ProgressBar pbWatchlist;
    private boolean isLoading;
    private ListView listView;
    /**
     * Last issues loaded; an issue marker's info window is matched against this list by id.
     */
    private List<Issue> currentIssues;
    /**
     * Last newsflashes loaded; a newsflash marker's info window is matched against this list by
     * id.
     */
    private List<NewsFlashV2> currentNewsFlashes;
    /**
     * Region outline that refreshMap draws as a polygon and zoomToFit adds to the camera bounds;
     * null or empty means no outline.
     */
    private List<GeoLocation> currCoordinates;
    private CategoryPersistantStorage categoryPersistantStorage;
    /**
     * Created in refreshList before any row is built, because setUIElements and
     * setNewsflashUIElements format dates with it.
     */
    private SimpleDateFormat simpleDateFormat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A non-null result puts the screen into edit mode: onCreateView copies the name and
            // notify flag into the widgets, and onMapLoaded pins the stored position.
            areaSubscription = new Gson().fromJson(getArguments().getString("areaSubscription"), AreaSubscription.class);
            // As on the watchlist screen, the options menu is enabled only when arguments were
            // supplied.
            setHasOptionsMenu(true);
        }
    }

    /**
     * Centres the camera on the point at fixed zoom level 12 with moveCamera, which jumps instead
     * of animating; mMap must already be set.
     */
    private void zoomToFitEasy(Location location) {
        CameraUpdate cu =
                CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 12);
        mMap.moveCamera(cu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_watchlist, container, false);

        // These repositories must be set before any row is built, because setUIElements reads
        // categoryLogic and imageCache.
        categoryLogic = DependencyFactory.getInstance(getActivity()).getCategoryRepository();
        imageCache = DependencyFactory.getInstance(getActivity()).getImageCache();
        flLocationInvalid = (FrameLayout) view.findViewById(R.id.flInvalidRegion);
        swWatchlist = (Switch) view.findViewById(R.id.swWatchlist);
        llSwitch = (LinearLayout) view.findViewById(R.id.llSwitch);
        fabNext = (FloatingActionButton) view.findViewById(R.id.fabAddWatchlistNext);
        fabNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless the name and a location pass isPageValid; the message for
                // the failing check is shown instead.
                if (isPageValid()) {
                    AreaSubscription updatedAreaSubscription = new AreaSubscription();

                    // A picked marker takes priority; otherwise currentLocation is used, and
                    // isPageValid has already rejected the case where both are null.
                    if (locationSelected != null) {
                        updatedAreaSubscription.setLatitude(locationSelected.getPosition().latitude);
                        updatedAreaSubscription.setLongitude(locationSelected.getPosition().longitude);
                    } else {
                        updatedAreaSubscription.setLatitude(currentLocation.getLatitude());
                        updatedAreaSubscription.setLongitude(currentLocation.getLongitude());
                    }

                    updatedAreaSubscription.setDescription(atvWatchlist.getText().toString());
                    updatedAreaSubscription.setNotifyMe(swWatchlist.isChecked());
                    // The existing id is copied only in edit mode, so the request refers to the
                    // same subscription; a new watchlist leaves the id unset.
                    if (areaSubscription != null) {
                        updatedAreaSubscription.setId(areaSubscription.getId());
                    }
                    // The bar shown here is hidden by SubscribeToArea.onPostExecute, on success or
                    // failure.
                    setLoading(true);
                    TaskHelper.execute(new SubscribeToArea(updatedAreaSubscription));
                }
            }
        });
        atvWatchlist = (AutoCompleteTextView) view.findViewById(R.id.atvWatchlistname);
        svWatchlist = (ScrollView) view.findViewById(R.id.svWatchlist);

        categoryPersistantStorage = DependencyFactory.getInstance(getActivity()).getCategoryPersistantStorage();
        // The callback runs once the map tiles have loaded, so camera moves and markers in it act
        // on a ready map.
        setUpMapIfNeeded(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                if (areaSubscription != null) {
                    // A bare Location is built only to carry the stored coordinates into
                    // zoomToFitEasy.
                    Location location = new Location("");
                    location.setLatitude(areaSubscription.getLatitude());
                    location.setLongitude(areaSubscription.getLongitude());
                    // The default marker is kept in locationSelected, so saving without picking
                    // again keeps the stored point.
                    locationSelected = mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(areaSubscription.getLatitude(), areaSubscription.getLongitude())));
                    zoomToFitEasy(location);
                } else {
                    // For a new watchlist with a fix already known, the address lookup fills the
                    // name field and the camera centres on the fix; with no fix yet, nothing
                    // happens here.
                    if (currentLocation != null) {
                        setLoading(true);
                        TaskHelper.execute(new GetMapAddress(currentLocation.getLatitude(), currentLocation.getLongitude()));

                        Location location = new Location("");
                        location.setLatitude(currentLocation.getLatitude());
                        location.setLongitude(currentLocation.getLongitude());
                        zoomToFitEasy(location);
                    }
                }
            }
        });

        ibExpand = (Button) view.findViewById(R.id.ibSelectLocation);
        ibExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLocation();
            }
        });
        flWatchlist = (FrameLayout) view.findViewById(R.id.flMangeWatchlist);
        listView = (ListView) view.findViewById(R.id.lvAroundMeIssues);
        llResizable = (LinearLayout) view.findViewById(R.id.llResizable);
        pbWatchlist = (ProgressBar) view.findViewById(R.id.pbWatchlist);
        // When a location is already known while the view is built, region coverage is checked at
        // once; the invalid-region overlay is hidden first and shown again only if
        // RegionsNearSubscription finds no region.
        if (currentLocation != null) {
            AreaSubscription areaSubscription = new AreaSubscription();
            areaSubscription.setLatitude(currentLocation.getLatitude());
            areaSubscription.setLongitude(currentLocation.getLongitude());
            flLocationInvalid.setVisibility(View.INVISIBLE);
            TaskHelper.execute(new RegionsNearSubscription(areaSubscription));
        }

        if (areaSubscription != null) {
            swWatchlist.setChecked(areaSubscription.isNotifyMe());
            atvWatchlist.setText(areaSubscription.getDescription());
        } else if (currentLocation != null) {
        }

        return view;
    }

    /**
     * Entry point for a point picked elsewhere; a null LatLng is ignored. mMap.clear removes every
     * marker and polygon, so only the new pin remains. Both tasks started here call
     * setLoading(false) when they finish.
     */
    public void locationSelected(LatLng latLng) {
        if (latLng != null) {
            mMap.clear();
            // The pin is resized to the pixel size of 50dp for this screen, so it looks the same
            // on every screen density.
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(Utils.resize(R.drawable.watchlist_pin, Utils.getPixelsForDP(getActivity(), 50), getActivity()));
            locationSelected = mMap.addMarker(new MarkerOptions().position(latLng).icon(bitmapDescriptor));
            Location l = new Location("");
            l.setLatitude(latLng.latitude);
            l.setLongitude(latLng.longitude);
            zoomToFitEasy(l);
            AreaSubscription areaSubscription = new AreaSubscription();
            areaSubscription.setLatitude(latLng.latitude);
            areaSubscription.setLongitude(latLng.longitude);
            flLocationInvalid.setVisibility(View.INVISIBLE);
            TaskHelper.execute(new RegionsNearSubscription(areaSubscription));
            setLoading(true);
            TaskHelper.execute(new GetMapAddress(latLng.latitude, latLng.longitude));
        }
    }

    /**
     * Checks the name first and then the location, and shows one message for the first failing
     * check. Only an exactly empty name is rejected, so a name of three spaces passes.
     */
    private boolean isPageValid() {
        if (atvWatchlist.getText().toString().equals("")) {
            Crouton.showText(getActivity(), "Watchlist name is required", CitrepStyle.INFO, R.id.flWatchlist);
        } else if (locationSelected == null && currentLocation == null) {
            Crouton.showText(getActivity(), "Unable to find your location", CitrepStyle.INFO, R.id.flWatchlist);
        } else {
            return true;
        }
        return false;
    }

    /**
     * The Transporter flags are set before MapActivity starts, so it opens in picking mode, and
     * the category is cleared. The activity is started on the host activity, so the result goes to
     * the host's onActivityResult rather than to this fragment's.
     */
    private void selectLocation() {
        Transporter.setSelectLocation(true);
        Transporter.setSelectLocationStatic(true);
        Transporter.setCategory(null);
        Intent intent = new Intent(getActivity(), MapActivity.class);
        intent.putExtra("Select_Location", true);
        getActivity().startActivityForResult(intent, SELECT_LOCATION);
    }

    /**
     * Removes the first entry whose id matches. The break is needed: carrying on with the for-each
     * after remove would normally throw ConcurrentModificationException.
     */
    private void removeWatchlist(UserRegion currWatchlist) {
        for (UserRegion userRegion : currWatchlistList) {
            if (userRegion.getId() == currWatchlist.getId()) {
                currWatchlistList.remove(userRegion);
                break;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so exactly one of the two watchlist
        // menus is shown; isCurrLocation chooses which one.
        menu.clear();
        if (!isCurrLocation) {
            inflater.inflate(R.menu.menu_watchlist, menu);
        } else {
            inflater.inflate(R.menu.menu_watchlist_subscribe, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Removal asks for confirmation first; the task starts only from the dialog's positive
        // button.
        if (item.getItemId() == R.id.action_remove_watchlist) {
            new MaterialDialog.Builder(getActivity())
                    .title("Remove watchlist")
                    .content("Are you sure you want remove this watchlist")
                    .positiveColorRes(R.color.white)
                    .positiveText("Yes")
                    .negativeText("No")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);

                            // The watchlist on this screen is the area subscription being edited;
                            // removing it unsubscribes it. A new one has nothing to remove.
                            if (areaSubscription != null) {
                                setLoading(true);
                                TaskHelper.execute(new RemoveWatchlist(Collections.singletonList(areaSubscription.getId())));
                            }
                        }
                    })
                    .show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * INVISIBLE rather than GONE keeps the bar's space, so the layout does not jump when loading
     * starts or stops.
     */
    private void setLoading(boolean b) {
        pbWatchlist.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The null check makes the async map request happen once; mMap is set only in onMapReady, so
     * code that runs earlier has to check it for null, as refreshMap does. R.id.smallMap must be a
     * child SupportMapFragment of this fragment's layout.
     */
    private void setUpMapIfNeeded(final GoogleMap.OnMapLoadedCallback onmapLoadedCallback) {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            SupportMapFragment m = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.smallMap);
            m.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap googleMap) {
                    mMap = googleMap;
                    // setMyLocationEnabled throws SecurityException without a location permission,
                    // so it and the listeners below, including the map-loaded callback, are
                    // attached only when fine or coarse location is granted.
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        mMap.setMyLocationEnabled(true);
                        mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                            @Override
                            public void onMyLocationChange(Location location) {
                                // Only the first fix starts a region check; later fixes just
                                // update currentLocation.
                                if (currentLocation == null) {
                                    AreaSubscription areaSubscription = new AreaSubscription();
                                    areaSubscription.setLatitude(location.getLatitude());
                                    areaSubscription.setLongitude(location.getLongitude());
                                    flLocationInvalid.setVisibility(View.INVISIBLE);
                                    TaskHelper.execute(new RegionsNearSubscription(areaSubscription));
                                }
                                currentLocation = location;
                            }
                        });

                        mMap.setOnMapLoadedCallback(onmapLoadedCallback);

                        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                            @Override
                            public void onInfoWindowClick(Marker marker) {
                                // Newsflash markers carry the title "Newsflash" and their id in
                                // the snippet; a snippet of "17" becomes 17, and the newsflash
                                // with that id is opened.
                                if (marker.getTitle().equals("Newsflash")) {
                                    int newsFlashId = Integer.valueOf(marker.getSnippet());
                                    if (currentNewsFlashes != null && currentNewsFlashes.size() > 0) {
                                        for (NewsFlashV2 newsFlashV2 : currentNewsFlashes) {
                                            if (newsFlashV2.getId() == newsFlashId) {
                                                Intent intent = new Intent(getActivity(), NewsFlashActivity.class);
                                                intent.putExtra("FromMapView", true);
                                                intent.putExtra("NewsFlashNew", new Gson().toJson(newsFlashV2));
                                                startActivity(intent);
                                                return;
                                            }
                                        }
                                    }
                                } else {
                                    // Issue markers are titled "SR" plus the id, so substring(2)
                                    // removes the prefix: "SR42" becomes "42". A parse failure
                                    // leaves thisIssue null, and the loop does not stop at a
                                    // match, so the last matching issue is the one opened.
                                    String title = marker.getTitle().substring(2);
                                    Issue thisIssue = null;
                                    if (currentIssues != null && currentIssues.size() > 0) {
                                        for (Issue issue : currentIssues) {
                                            try {
                                                int number = Integer.parseInt(title);
                                                if (issue.getId() == number) {
                                                    thisIssue = issue;
                                                }
                                            } catch (Exception e) {

                                            }
                                        }
                                    }
                                    if (thisIssue != null) {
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
     * The issue, converted to a tblIssue, and its category are placed on Transporter before
     * IssueDetailActivity starts. If the category lookup throws, a null category is stored.
     */
    private void showDetailsPage(Issue thisIssue) {
        if (thisIssue != null) {
            tblIssue tblIssue = new Issue().Convert(thisIssue);
            Transporter.setIssue(tblIssue);
            Category category = null;
            try {
                category = DependencyFactory.getInstance(getActivity()).getCategoryRepository().getCategoryById(thisIssue.getCategoryId());
            } catch (RepositoryException e) {
                e.printStackTrace();
            }
            Transporter.setCategory(category);

            Intent intent = new Intent(getActivity(), IssueDetailActivity.class);
            intent.putExtra("issue", new Gson().toJson(thisIssue));
            // ISSUE_DETAIL goes through the activity, so the result comes back to the host
            // activity.
            getActivity().startActivityForResult(intent, IssueDetailActivity.ISSUE_DETAIL);
        }
    }

    /**
     * The bar is hidden again by GetWatchlists.onPostExecute.
     */
    public void refreshWatchlist() {
        setLoading(true);
        TaskHelper.execute(new GetWatchlists());
    }

    /**
     * Loads issues and newsflashes for currWatchlist; nothing is loaded and the bar stays hidden
     * while no watchlist is set.
     */
    public void refreshIssues() {
        if (currWatchlist != null) {
            setLoading(true);
            TaskHelper.execute(new GetIssues(currWatchlist.getId()));
        }
    }

    public void onRegionAdd(Region region) {

    }

    /**
     * Copies a NewsFlashV2 field by field into a NewsFlash for Transporter. For the modified time,
     * 1600000000 becomes 1600000000000, and a 13-digit value is passed through unchanged.
     */
    private NewsFlash convertNewsFlash(NewsFlashV2 newsFlash) {
        NewsFlash n = new NewsFlash();
        n.setActive(newsFlash.getActive());
        n.setCreated(newsFlash.getCreatedDate());
        n.setDescription(newsFlash.getDescription());
        n.setId(newsFlash.getId());
        n.setImageUrl(newsFlash.getImageUrl());
        n.setLatitude(newsFlash.getLatitude());
        n.setLongitude(newsFlash.getLongitude());
        long mCreated = newsFlash.getModified();
        // A 10-digit value is in seconds; convert to milliseconds
        if (String.valueOf(mCreated).length() == 10) {
            mCreated = mCreated * 1000;
        }
        n.setModified(new Date(mCreated));
        n.setPriority(newsFlash.getPriority());
        n.setRadius(newsFlash.getRadius());
        n.setRegion(newsFlash.getRegion());

        return n;
    }

    /**
     * Rebuilds llResizable from scratch on each call, merging issues and newsflashes into one
     * Sortable list; both lists must be non-null because addAll is called on each.
     */
    private void refreshList(List<Issue> result, List<NewsFlashV2> newsFlashList) {
        LayoutInflater li = LayoutInflater.from(getActivity());
        llResizable.removeAllViews();
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<Sortable> sortableList = new ArrayList<>();
        sortableList.addAll(result);
        sortableList.addAll(newsFlashList);
        // Comparing rhs to lhs sorts newest first: when lhs is older, rhs.compareTo(lhs) is
        // positive, so lhs goes after rhs.
        Collections.sort(sortableList, new Comparator<Sortable>() {
            @Override
            public int compare(Sortable lhs, Sortable rhs) {
                return rhs.getCreatedDate().compareTo(lhs.getCreatedDate());
            }
        });
        for (Sortable sortable : sortableList) {


            // Each row gets 8dp side margins and 2dp top and bottom margins, converted to pixels.
            LinearLayout.LayoutParams viewLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            int margin = Utils.getPixelsForDP(getActivity(), 8);
            int marginTopBottom = Utils.getPixelsForDP(getActivity(), 2);
            viewLayoutParam.setMargins(margin, marginTopBottom, margin, marginTopBottom);

            // An exact class match decides the row type; anything that is not exactly an Issue is
            // cast to NewsFlashV2.
            if (sortable.getClass() == Issue.class) {
                final Issue thisIssue = (Issue) sortable;
                View view = li.inflate(R.layout.row_issue_detail, null);
                view.setLayoutParams(viewLayoutParam);
                llResizable.addView(setUIElements(view, thisIssue));
            } else {
                final NewsFlashV2 newsFlashV2 = (NewsFlashV2) sortable;
                View view = li.inflate(R.layout.row_newsflash_detail, null);
                view.setLayoutParams(viewLayoutParam);
                llResizable.addView(setNewsflashUIElements(view, newsFlashV2));
            }
        }
    }

    /**
     * Fills an inflated issue row and makes a tap open the detail page. If the category lookup
     * throws, the title and icon stay empty but the other fields are still filled.
     */
    private View setUIElements(View rowView, final Issue issue) {
        ImageView ivCategory = (ImageView) rowView.findViewById(R.id.ivCategory);
        TextView tvTitle = (TextView) rowView.findViewById(R.id.tvIssueTitle);
        TextView tvNr = (TextView) rowView.findViewById(R.id.tvIssueNr);
        TextView tvDescription = (TextView) rowView.findViewById(R.id.tvIssueDescription);
        TextView tvStatus = (TextView) rowView.findViewById(R.id.tvStatusDescription);
        TextView tvDate = (TextView) rowView.findViewById(R.id.tvIssueDate);

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailsPage(issue);
            }
        });

        try {
            final Category category = categoryLogic.getCategoryById(issue.getCategoryId());
            // With more than one category group the title is "group-category"; a group "Roads" and
            // a category "Potholes" give "Roads-Potholes". With a single group only the category
            // is shown.
            if (categoryLogic.getCategoryGroupCount() > 1) {
                CategoryGroup categoryGroup = categoryLogic.getCategoryGroupForCategory(category);
                tvTitle.setText(categoryGroup.getDescription() + "-" + category.getDescription());
            } else {
                tvTitle.setText(category.getDescription());
            }
            // The icon loads asynchronously; a failed load leaves the ImageView blank.
            imageCache.getImageAsync(category.getImageUrl(), new GenericListener<Bitmap>() {
                @Override
                public void onSuccess(Bitmap response) {
                    ivCategory.setImageBitmap(response);
                }

                @Override
                public void onError(Exception error) {

                }
            });
        } catch (RepositoryException e) {
            e.printStackTrace();
        }
        if (issue.getDescription() != null && !issue.getDescription().equals("")) {
            tvDescription.setText(issue.getDescription());
        } else {
            tvDescription.setText("No description");
        }
        // simpleDateFormat was set by refreshList just before this row was built, giving
        // "yyyy-MM-dd HH:mm:ss".
        tvDate.setText(simpleDateFormat.format(issue.getCreatedDate()));
        tvNr.setText("Ref No: " + issue.getId().toString());
        // The status comes from local category storage; an id with no stored status shows
        // "Unknown".
        Status status = categoryPersistantStorage.getStatus(issue.getStatusId());
        if (status != null) {
            tvStatus.setText(status.getDescriptionString());
        } else {
            tvStatus.setText("Unknown");
        }
        return rowView;
    }

    /**
     * Reuses the issue row's views for a newsflash: the title is fixed, the number is the bare id
     * with no "Ref No:" prefix, and there is no status or icon. A tap sends the same extras as the
     * newsflash info window.
     */
    private View setNewsflashUIElements(View rowView, final NewsFlashV2 newsFlashV2) {
        TextView tvTitle = (TextView) rowView.findViewById(R.id.tvIssueTitle);
        tvTitle.setText("Newsflash");
        TextView tvNr = (TextView) rowView.findViewById(R.id.tvIssueNr);
        TextView tvDescription = (TextView) rowView.findViewById(R.id.tvIssueDescription);
        TextView tvStatus = (TextView) rowView.findViewById(R.id.tvStatusDescription);
        TextView tvDate = (TextView) rowView.findViewById(R.id.tvIssueDate);

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NewsFlashActivity.class);
                intent.putExtra("FromMapView", true);
                intent.putExtra("NewsFlashNew", new Gson().toJson(newsFlashV2));

                startActivity(intent);
            }
        });
        if (newsFlashV2.getDescription() != null && !newsFlashV2.getDescription().equals("")) {
            tvDescription.setText(newsFlashV2.getDescription());
        } else {
            tvDescription.setText("No description");
        }
        tvDate.setText(simpleDateFormat.format(newsFlashV2.getCreatedDate()));
        tvNr.setText(newsFlashV2.getId().toString());

        return rowView;
    }

    /**
     * Does nothing until the map is ready. Clearing removes the picked pin as well; in edit mode a
     * default marker is placed again at the saved position, but it is not stored in
     * locationSelected.
     */
    private void refreshMap(List<Issue> thisresult, List<NewsFlashV2> newsFlashList) {
        if (mMap != null) {
            mMap.clear();
            if (areaSubscription != null) {
                Location location = new Location("");
                location.setLatitude(areaSubscription.getLatitude());
                location.setLongitude(areaSubscription.getLongitude());
                mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(areaSubscription.getLatitude(), areaSubscription.getLongitude())));
            }
            List<LatLng> latLngs = new ArrayList<>();

            if (currCoordinates != null && currCoordinates.size() > 0) {
                for (GeoLocation geoLocation : currCoordinates) {
                    latLngs.add(new LatLng(geoLocation.Latitude, geoLocation.Longitude));
                }
                // The outline uses the primary colour with a 0.5 alpha stroke and a 0.3 alpha
                // fill.
                mMap.addPolygon(new PolygonOptions()
                        .addAll(latLngs)
                        .strokeColor(Utils.getColorWithAlpha(getResources().getColor(R.color.ColorPrimary), 0.5f))
                        .fillColor(Utils.getColorWithAlpha(getResources().getColor(R.color.ColorPrimary), 0.3f))
                        .strokeWidth(1));
            }

            List<Marker> markers = new ArrayList<>();
            // All issue markers start with one shared placeholder icon; loadPinImage then swaps in
            // each category's own pin as it downloads.
            if (thisresult != null && thisresult.size() != 0) {
                final float sizeR = 50;
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(Utils.resize(R.drawable.pin_placeholder, sizeR, getActivity()));
                for (Issue issue : thisresult) {
                    Marker myMarker = mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(issue.getLatitude(), issue.getLongitude()))
                            .title("SR" + issue.getId().toString())
                            .snippet(issue.getDescription())
                            .icon(bitmapDescriptor)
                    );
                    loadPinImage(issue.getCategoryId(), myMarker);
                    markers.add(myMarker);
                }
                if (markers.size() > 0 || isCurrLocation) {
                    zoomToFit(markers);
                }

            } else {
                // With no issues, an info message is shown, and the camera fits the outline or own
                // location when either applies.
                Crouton.showText(getActivity(), "No issues found for your current selection", CitrepStyle.INFO, R.id.flWatchlist);

                if (isCurrLocation || latLngs.size() > 0) {
                    zoomToFit(null);
                }
            }

            if (newsFlashList != null && newsFlashList.size() > 0) {
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(Utils.resize(R.drawable.newsflash_pin, Utils.getPixelsForDP(getActivity(), 50), getActivity()));
                for (NewsFlashV2 newsflash : newsFlashList) {
                    // A newsflash is skipped when either coordinate is exactly 0, so (0, 25) is
                    // not plotted.
                    if (newsflash.getLatitude() != 0 && newsflash.getLongitude() != 0) {
                        Marker myMarker = mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(newsflash.getLatitude(), newsflash.getLongitude()))
                                .title("Newsflash")
                                .snippet(String.valueOf(newsflash.getId()))
                                .icon(bitmapDescriptor)
                        );
                        markers.add(myMarker);
                    }
                }
            }
            // This zoom covers issue and newsflash markers together, so it replaces the camera
            // position set by the earlier zoom.
            if (markers.size() > 0 || isCurrLocation) {
                zoomToFit(markers);
            }
        }
    }

    /**
     * Keeps the placeholder icon when the category has no pin URL or the lookup throws; otherwise
     * Picasso loads the pin into a PoiTarget tied to this marker.
     */
    private void loadPinImage(int categoryId, Marker marker) {
        try {
            Category category = DependencyFactory.getInstance(getActivity()).getCategoryRepository().getCategoryById(categoryId);
            if (category.getmPinUrl() != null && !category.getmPinUrl().equals("")) {
                Picasso.with(getActivity())
                        .load(category.getmPinUrl())
                        .into(new PoiTarget(marker));
            }
        } catch (RepositoryException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds bounds from the markers, the region outline and, when isCurrLocation is set, the
     * device location, then fits them with 100 pixels of padding. Callers must make sure at least
     * one point is included, because build() throws IllegalStateException when none was.
     */
    private void zoomToFit(List<Marker> mapMarkers) {
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        if (mapMarkers != null && mapMarkers.size() > 0) {
            for (Marker m : mapMarkers) {
                b.include(new LatLng(m.getPosition().latitude, m.getPosition().longitude));
            }
        }
        if (currCoordinates != null) {
            for (GeoLocation geoLocation : currCoordinates) {
                b.include(new LatLng(geoLocation.getLatitude(), geoLocation.getLongitude()));
            }
        }
        if (mMap != null && mMap.getMyLocation() != null && isCurrLocation) {
            b.include(new LatLng(mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude()));
        }
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(b.build(), 100);
        mMap.moveCamera(cu);
    }

    /**
     * Implemented by the host activity; RegisterRegions casts getActivity() to it to report a
     * successful change.
     */
    public interface WatchlistFragmentInteractionListener {
        void onWatchlistChanged();
    }

    /**
     * Shows region descriptions with black text in the closed spinner and in larger white padded
     * text in the dropdown; a new TextView is created on each call instead of reusing convertView.
     */
    private class SpinnerArrayAdapter extends ArrayAdapter<UserRegion> {
        private final Context context;
        List<UserRegion> values = null;

        public SpinnerArrayAdapter(Context context, int textViewResourceId,
                                   List<UserRegion> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            values = objects;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView label = new TextView(context);
            label.setTextColor(Color.BLACK);

            label.setText(values.get(position).getDescription());

            return label;
        }

        /**
         * Linear search by id over the adapter's list; returns null when no region matches.
         */
        public UserRegion getRegionForId(int id) {
            for (UserRegion region : values) {
                if (region.getId() == id) {
                    return region;
                }
            }
            return null;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView label = new TextView(context);
            label.setTextColor(Color.WHITE);

            label.setText(values.get(position).getDescription());
            label.setTextSize(20);
            int dps = Utils.getPixelsForDP(getActivity(), 8);
            label.setPadding(dps, dps, dps, dps);

            return label;
        }
    }

    /**
     * Loads the user's regions in the background and, on success, rebuilds userRegions with
     * "Around Me" first.
     */
    public class GetWatchlists extends AsyncTask<AppUser, Void, AsyncResult<List<UserRegion>>> {

        @Override
        protected AsyncResult<List<UserRegion>> doInBackground(AppUser... urls) {

            AsyncResult asyncResult = null;
            try {
                List<UserRegion> regions = DependencyFactory.getInstance(getActivity()).getCategoryRepository().getUserRegions(false);

                asyncResult = new AsyncResult<List<UserRegion>>(regions);
            } catch (GatewayException e) {
                e.printStackTrace();
                asyncResult = new AsyncResult<List<UserRegion>>(e);
            }
            return asyncResult;
        }

        @Override
        protected void onPostExecute(AsyncResult<List<UserRegion>> result) {
            if (!isActive()) {
                return;
            }

            setLoading(false);

            if (result.getError() != null) {
                // There is an error
                Crouton.showText(getActivity(), result.getError().getLocalizedMessage(), CitrepStyle.ALERT, R.id.flWatchlist);
            } else {
                userRegions = new ArrayList<>();
                // "Around Me" is added even when the repository returns an empty or null list, so
                // a successful result leaves at least one entry.
                UserRegion aroundMeUserRegion = new UserRegion(0, false);
                aroundMeUserRegion.setDescription(AROUND_ME);
                userRegions.add(aroundMeUserRegion);
                if (result.getResult() != null && result.getResult().size() > 0) {
                    userRegions.addAll(result.getResult());
                }
            }


        }
    }

    /**
     * Picasso callback that replaces one marker's icon with the downloaded category pin, resized
     * to 50dp in pixels, but only while the fragment is active; failures keep the placeholder.
     */
    class PoiTarget implements Target {
        private Marker m;

        public PoiTarget(Marker m) {
            this.m = m;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (isActive()) {
                m.setIcon(BitmapDescriptorFactory.fromBitmap(Utils.resizeBitmap(bitmap, Utils.getPixelsForDP(getActivity(), 50))));
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }


    /**
     * Fetches issues around currentLocation, which must be non-null when the task runs, and shows
     * them on the map and in the list with no newsflashes.
     */
    public class GetAroundMeIssues extends AsyncTask<AppUser, Void, AsyncResult<List<Issue>>> {

        @Override
        protected AsyncResult<List<Issue>> doInBackground(AppUser... urls) {

            AsyncResult<List<Issue>> result = null;
            try {
                List<Issue> issues = DependencyFactory.getInstance(getActivity()).getMapRepository()
                        .getIssuesAroundMe(tblAppUser.getAppUser().getGuid(), currentLocation.getLatitude(),
                                currentLocation.getLongitude(), 1421, 0, Transporter.getShowClosedIssues(), Constants.getMaxClosedIssuesDays());
                result = new AsyncResult<List<Issue>>(issues);
            } catch (GatewayException e) {
                result = new AsyncResult<List<Issue>>(e);
            }
            return result;

        }

        @Override
        protected void onPostExecute(AsyncResult<List<Issue>> result) {
            if (!isActive()) {
                return;
            }
            // The expand button is hidden first and shown again only when at least one issue came
            // back.
            ibExpand.setVisibility(View.INVISIBLE);
            setLoading(false);

            if (result.getError() == null) {
                currentIssues = result.getResult();
                refreshMap(result.getResult(), new ArrayList<NewsFlashV2>());
                refreshList(result.getResult(), new ArrayList<NewsFlashV2>());
                svWatchlist.smoothScrollTo(0, 0);
                if (currentIssues.size() > 0) {
                    ibExpand.setVisibility(View.VISIBLE);
                }
            } else {
                Crouton.showText(getActivity(), result.getError().getLocalizedMessage(), CitrepStyle.ALERT, R.id.flWatchlist);
            }
        }
    }

    /**
     * Fetches a region's issues and newsflashes in one background pass and shows both.
     */
    public class GetIssues extends AsyncTask<AppUser, Void, AsyncResult<List<Object>>> {
        private final int RegionId;

        public GetIssues(int regionId) {
            RegionId = regionId;
        }

        @Override
        protected AsyncResult<List<Object>> doInBackground(AppUser... urls) {

            AsyncResult<List<Object>> result = null;
            try {
                List<Issue> issues = DependencyFactory.getInstance(getActivity()).getMapRepository()
                        .getIssuesByRegion(tblAppUser.getAppUser().getGuid(), RegionId);
                List<NewsFlashV2> newsFlashes = DependencyFactory.getInstance(getActivity()).getWatchlistRepository().getRegionNewsFlashes(RegionId);
                // The result is positional: index 0 holds the issues and index 1 the newsflashes,
                // and onPostExecute casts by these indexes, so the order must stay the same.
                List<Object> list = new ArrayList<>();
                list.add(issues);
                list.add(newsFlashes);
                // Transporter is given converted newsflashes only when some exist; an empty result
                // leaves its previous value in place.
                if (newsFlashes != null && newsFlashes.size() > 0) {
                    List<NewsFlash> newsFlashs = new ArrayList<>();
                    for (NewsFlashV2 newsFlashV2 : newsFlashes) {
                        newsFlashs.add(convertNewsFlash(newsFlashV2));
                    }
                    Transporter.setNewsFlash(newsFlashs);
                }
                result = new AsyncResult<List<Object>>(list);
            } catch (GatewayException e) {
                result = new AsyncResult<List<Object>>(e);
            }
            return result;

        }

        @Override
        protected void onPostExecute(AsyncResult<List<Object>> result) {
            if (!isActive()) {
                return;
            }
            ibExpand.setVisibility(View.INVISIBLE);
            setLoading(false);

            if (result.getError() == null) {
                currentIssues = (List<Issue>) result.getResult().get(0);
                currentNewsFlashes = (List<NewsFlashV2>) result.getResult().get(1);
                refreshMap(currentIssues, currentNewsFlashes);
                refreshList(currentIssues, currentNewsFlashes);
                if (currentIssues.size() > 0) {
                    ibExpand.setVisibility(View.VISIBLE);
                }
            } else {
                Crouton.showText(getActivity(), result.getError().getLocalizedMessage(), CitrepStyle.ALERT, R.id.flWatchlist);
            }
        }
    }

    /**
     * Issue list adapter using the view-holder pattern, with its own repositories and a date
     * format without seconds.
     */
    private class IssueAdapter extends ArrayAdapter<Issue> {
        private final CategoryRepository categoryLogic;

        private final ImageCache imageCache;
        private Context mContext;
        private List<Issue> issues;
        private Set<Integer> selectedItems = new HashSet<Integer>();
        private final SimpleDateFormat simpleDateFormat;

        public IssueAdapter(Context context, int resource, List<Issue> objects) {
            super(context, resource, objects);
            mContext = context;
            issues = objects;
            categoryLogic = DependencyFactory.getInstance(getActivity()).getCategoryRepository();
            imageCache = DependencyFactory.getInstance(getActivity()).getImageCache();
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }

        class RowViewHolder {
            public TextView tvTitle;
            public TextView tvDescription;
            public TextView tvNr;
            public TextView tvDate;
            public ImageView ivCategory;
            public TextView tvStatus;
            public ImageView ivStatus;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            // Inflates and looks up the views only when no recycled row is given; the holder
            // stored as the tag is reused afterwards.
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.row_issue_detail, null);
                RowViewHolder viewHolder = new RowViewHolder();
                viewHolder.ivCategory = (ImageView) rowView.findViewById(R.id.ivCategory);
                viewHolder.ivStatus = (ImageView) rowView.findViewById(R.id.ivActiveNotActive);
                viewHolder.tvTitle = (TextView) rowView.findViewById(R.id.tvIssueTitle);
                viewHolder.tvNr = (TextView) rowView.findViewById(R.id.tvIssueNr);
                viewHolder.tvDescription = (TextView) rowView.findViewById(R.id.tvIssueDescription);
                viewHolder.tvStatus = (TextView) rowView.findViewById(R.id.tvStatusDescription);
                viewHolder.tvDate = (TextView) rowView.findViewById(R.id.tvIssueDate);

                rowView.setTag(viewHolder);
            }

            RowViewHolder holder = (RowViewHolder) rowView.getTag();
            Issue issue = issues.get(position);
            try {
                Category category = categoryLogic.getCategoryById(issue.getCategoryId());
                holder.tvTitle.setText(category.getDescription());
                imageCache.getImageInto(category.getImageUrl(), holder.ivCategory);
            } catch (RepositoryException e) {
                e.printStackTrace();
            }
            if (issue.getDescription() != null && !issue.getDescription().equals("")) {
                holder.tvDescription.setText(issue.getDescription());
            } else {
                holder.tvDescription.setText("No description");
            }
            holder.tvDate.setText(simpleDateFormat.format(issue.getCreatedDate()));
            holder.tvNr.setText("Ref No: " + issue.getId().toString());
            // Status text comes from persistent storage, with "Unknown" for ids it does not hold.
            Status status = DependencyFactory.getInstance(mContext).getCategoryPersistantStorage().getStatus(issue.getStatusId());
            if (status != null) {
                holder.tvStatus.setText(status.getDescriptionString());
            } else {
                holder.tvStatus.setText("Unknown");
            }

            return rowView;
        }
    }


    /**
     * Registers the given regions; on success the host activity, which must implement
     * WatchlistFragmentInteractionListener or the cast throws ClassCastException, is told about
     * the change.
     */
    public class RegisterRegions extends AsyncTask<AppUser, Void, AsyncResult<Boolean>> {
        private final List<UserRegion> userRegions;

        public RegisterRegions(List<UserRegion> userRegions) {
            this.userRegions = userRegions;
        }

        @Override
        protected AsyncResult<Boolean> doInBackground(AppUser... urls) {

            AsyncResult<Boolean> result = null;
            try {
                DependencyFactory.getInstance(getActivity()).getWatchlistRepository().registerRegion(userRegions);
                result = new AsyncResult<>(true);
            } catch (GatewayException e) {
                e.printStackTrace();
                result = new AsyncResult<Boolean>(e);
            }
            return result;

        }

        @Override
        protected void onPostExecute(AsyncResult<Boolean> result) {
            if (!isActive()) {
                return;
            }
            setLoading(false);

            if (result.getError() == null) {
                ((WatchlistFragmentInteractionListener) getActivity()).onWatchlistChanged();
                Crouton.showText(getActivity(), "Successfuly updated watchlist", CitrepStyle.CONFIRM, R.id.flWatchlist);
            } else {
                Crouton.showText(getActivity(), result.getError().getLocalizedMessage(), CitrepStyle.ALERT, R.id.flWatchlist);
            }
        }
    }

    /**
     * Unsubscribes the given ids; on success the host activity finishes with RESULT_OK and a
     * "shouldRefresh" extra so its caller can reload.
     */
    public class RemoveWatchlist extends AsyncTask<AppUser, Void, AsyncResult<Boolean>> {
        private final List<Integer> areaSubscriptionIds;

        public RemoveWatchlist(List<Integer> areaSubscriptionIds) {
            this.areaSubscriptionIds = areaSubscriptionIds;
        }

        @Override
        protected AsyncResult<Boolean> doInBackground(AppUser... urls) {

            AsyncResult<Boolean> result = null;
            try {
                DependencyFactory.getInstance(getActivity()).getWatchlistRepository().unsubscribeSubscription(areaSubscriptionIds);
                result = new AsyncResult<>(true);
            } catch (GatewayException e) {
                e.printStackTrace();
                result = new AsyncResult<Boolean>(e);
            }
            return result;

        }

        @Override
        protected void onPostExecute(AsyncResult<Boolean> result) {
            if (!isActive()) {
                return;
            }
            setLoading(false);

            if (result.getError() == null) {
                Intent intent = new Intent();
                intent.putExtra("shouldRefresh", true);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                Crouton.showText(getActivity(), result.getError().getLocalizedMessage(), CitrepStyle.ALERT, R.id.flWatchlist);
            }
        }
    }

    /**
     * Reverse-geocodes a point through the map repository; a non-empty answer replaces whatever is
     * in the name field, and an empty answer leaves the typed name.
     */
    public class GetMapAddress extends AsyncTask<AppUser, Void, AsyncResult<String>> {
        private final double lat;
        private final double lon;

        public GetMapAddress(double lat, double lon) {

            this.lat = lat;
            this.lon = lon;
        }

        @Override
        protected AsyncResult<String> doInBackground(AppUser... urls) {

            AsyncResult<String> result = null;
            try {
                String response = DependencyFactory.getInstance(getActivity()).getMapRepository().getMapAddress(tblAppUser.getAppUser().getGuid(), lat, lon);
                result = new AsyncResult<String>(response);
            } catch (GatewayException e) {
                e.printStackTrace();
                result = new AsyncResult<String>(e);
            }
            return result;

        }

        @Override
        protected void onPostExecute(AsyncResult<String> result) {
            if (!isActive()) {
                return;
            }
            setLoading(false);

            if (result.getError() != null) {
                Crouton.showText(getActivity(), result.getError().getLocalizedMessage(), CitrepStyle.ALERT, R.id.flWatchlist);
            } else {
                if (!result.getResult().equals("")) {
                    atvWatchlist.setText(result.getResult());
                }
            }
        }
    }

    /**
     * Asks which regions lie near the point; an empty list shows the invalid-region overlay, and
     * an error leaves the overlay hidden.
     */
    public class RegionsNearSubscription extends AsyncTask<AppUser, Void, AsyncResult<List<Region>>> {
        private final AreaSubscription areaSubscription;

        public RegionsNearSubscription(AreaSubscription areaSubscription) {

            this.areaSubscription = areaSubscription;
        }

        @Override
        protected AsyncResult<List<Region>> doInBackground(AppUser... urls) {

            AsyncResult<List<Region>> result = null;
            try {
                List<Region> response = DependencyFactory.getInstance(getActivity()).getWatchlistRepository().regionsNearSubscription(areaSubscription);
                result = new AsyncResult<List<Region>>(response);
            } catch (GatewayException e) {
                e.printStackTrace();
                result = new AsyncResult<List<Region>>(e);
            }
            return result;

        }

        @Override
        protected void onPostExecute(AsyncResult<List<Region>> result) {
            if (!isActive()) {
                return;
            }
            setLoading(false);

            if (result.getError() == null && result.getResult().size() == 0) {
                flLocationInvalid.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends the new or edited subscription; on success the host activity finishes with RESULT_OK
     * and no extras, and on failure the screen stays open with an alert.
     */
    public class SubscribeToArea extends AsyncTask<AppUser, Void, AsyncResult<Boolean>> {
        private final AreaSubscription areaSubscription;

        public SubscribeToArea(AreaSubscription areaSubscription) {

            this.areaSubscription = areaSubscription;
        }

        @Override
        protected AsyncResult<Boolean> doInBackground(AppUser... urls) {

            AsyncResult<Boolean> result = null;
            try {
                DependencyFactory.getInstance(getActivity()).getWatchlistRepository().subscribeToWatchlist(areaSubscription);
                result = new AsyncResult<>(true);
            } catch (GatewayException e) {
                e.printStackTrace();
                result = new AsyncResult<Boolean>(e);
            }
            return result;

        }

        @Override
        protected void onPostExecute(AsyncResult<Boolean> result) {
            if (!isActive()) {
                return;
            }
            setLoading(false);

            if (result.getError() == null) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else {
                Crouton.showText(getActivity(), result.getError().getLocalizedMessage(), CitrepStyle.ALERT, R.id.flWatchlist);
            }
        }
    }
}
