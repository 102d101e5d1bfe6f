/*
 * Builds the main reporting screen. onCreate wires the toolbar, navigation drawer and profile
 * button, starts the notification service (and the push-registration service when
 * checkPlayServices returns true), shows a progress bar and launches two background tasks.
 * GetCategoryGroups loads category groups and either fills a tabbed ViewPager with one HudFragment
 * per group, or puts a single HudFragment into the menu container. GetHybridPage loads link
 * entries and adds one tappable row per entry to a custom area; each row opens a web view.
 * Location listening follows the activity lifecycle, and onActivityResult sends watchlist results
 * to the pager adapter's item at index 1.
 */
package com.obvetra.citizen.reporting;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvetra.CitrepStyle;
import com.obvetra.DependencyFactory;
import com.obvetra.TaskHelper;
import com.obvetra.common.Transporter;
import com.obvetra.dataaccess.gateway.GatewayException;
import com.obvetra.location.LocationSubscriber;
import com.obvetra.model.AsyncResult;
import com.obvetra.model.CategoryGroup;
import com.obvetra.model.issue.HybridPage;
import com.obvetra.pubsub.NavigationAction;
import com.obvetra.pubsub.NavigationEvent;
import com.obvetra.profile.ProfileActivity;
import com.obvetra.push.RegistrationIntentService;
import com.obvetra.repository.ImageCache;
import com.obvetra.repository.RepositoryException;
import com.obvetra.repository.UserRegion;
import com.obvetra.soa.model.entities.AppUser;
import com.obvetra.soa.model.entities.Region;
import com.obvetra.watchlist.ManageWatchlistFragment;
import com.obvetra.watchlist.WatchlistFragment;
import com.obvetra.web.WebViewActivity;
import com.obvetra.widget.HudFragment;
import com.obvetra.widget.MainFragmentPagerAdapter;
import com.obvetra.widget.SlidingTabLayout;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class MainTabActivity extends BaseActivity implements LocationSubscriber, ManageWatchlistFragment.ManageWatchlistFragmentInteractionListener {
    /**
     * Request code matched first in onActivityResult. If it ever equalled one of
     * ManageWatchlistFragment's request codes, this branch would take that result instead.
     */
    public static final int WATCHLISTCHANGES = 153;

    public ViewPager tabPager;
    /**
     * Rebuilt on each successful category load. It gets one HudFragment per group only when there
     * is more than one group, and stays empty in the single-group case.
     */
    List<Fragment> fragmentList;

    private List<CategoryGroup> categories;
    public SlidingTabLayout slidingTabLayout;
    Toolbar toolbar;

    private boolean refreshData;
    private LocationManager locationManager;
    private Location mCurrentLocation;
    private LinearLayout llCustomItem;
    private View vDividerHome;
    private FrameLayout ivProfile;
    private LocationListener locationListener;
    private FrameLayout flMenuRoot;
    private FrameLayout flPager;
    private ProgressBar pbRoot;
    /**
     * Stays null unless GetCategoryGroups succeeds with more than one group, since only that
     * branch creates it. onActivityResult and checkShouldRefreshWatchlist read it through
     * getItem(1).
     */
    private MainFragmentPagerAdapter fragmentPagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Loads the SQLCipher native libraries before the background tasks start, so they are in
        // place before any SQLCipher database is opened in this process.
        SQLiteDatabase.loadLibs(getApplicationContext());
        setContentView(com.obvetra.citizen.reporting.R.layout.root_fragment_pager_activity_white);

        flMenuRoot = (FrameLayout) findViewById(R.id.flMenuContainer);
        flPager = (FrameLayout) findViewById(R.id.flPager);
        pbRoot = (ProgressBar) findViewById(R.id.pbRoot);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        tabPager = (ViewPager) findViewById(R.id.fragment_pager);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Ties the drawer to the toolbar's home button. Registering it as the drawer listener on
        // the next line lets it follow the drawer's open and close state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                com.obvetra.citizen.reporting.R.string.drawer_open, com.obvetra.citizen.reporting.R.string.drawer_open);
        drawerLayout.setDrawerListener(drawerToggle);
        setTitle("Log a New Issue");

        llCustomItem = (LinearLayout) findViewById(R.id.llCustomArea);
        vDividerHome = findViewById(R.id.vDividerHome);
        ivProfile = (FrameLayout) findViewById(R.id.ivProfile);
        ivProfile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(MainTabActivity.this, ProfileActivity.class));
            }
        });

        if (checkPlayServices())
        {
            // Start IntentService to register this application for push notifications.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
        // Started on every create, whatever the Play services check returns.
        startService(new Intent(this, NotificationService.class));

        // The progress bar stays visible until GetCategoryGroups' onPostExecute hides it, on
        // success or error, but only when isActive is true.
        pbRoot.setVisibility(View.VISIBLE);

        // The fragment manager is taken here on the UI thread and handed to the task, which uses
        // it to build the pager adapter.
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The two tasks update separate views: the pager and menu container for categories, and
        // llCustomItem for hybrid pages.
        TaskHelper.execute(new GetCategoryGroups(fragmentManager));
        TaskHelper.execute(new GetHybridPage());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main_tab, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // HistoryActivity opens only when hasAllPermissions returns true. Either way the item
        // still goes to super.
        if (id == R.id.action_issueslogged && hasAllPermissions())
        {
            startActivity(new Intent(this, HistoryActivity.class));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Transporter.setApplicationInBackGround(true);
        // Paired with startLocationListening in onResume, so updates to positionChanged arrive
        // only while the activity is in the foreground.
        DependencyFactory.getInstance(this).getLocationListener().stopLocationListening();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DependencyFactory.getInstance(this).getLocationListener().startLocationListening(this);
    }

    @Override
    public void positionChanged(Location location)
    {
    }

    /**
     * A drawer entry was tapped: its tag names the NavigationAction to post.
     */
    public void onNavigationItemClick(View view)
    {
        // The tag must be a String spelled exactly as a NavigationAction constant. Otherwise
        // valueOf throws instead of posting an event.
        EventBus.getDefault().post(new NavigationEvent(NavigationAction.valueOf((String) view.getTag())));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results are routed by request code, and each branch acts only on RESULT_OK.
        if (requestCode == WATCHLISTCHANGES) {
            if (resultCode == Activity.RESULT_OK) {
                Fragment fragment = fragmentPagerAdapter.getItem(1);
                ((WatchlistFragment)fragment).refreshWatchlist();
            }
        }
        else if (requestCode == ManageWatchlistFragment.REQUEST_ADD_REGION) {
            if (resultCode == Activity.RESULT_OK) {
                // The region comes back as a JSON string under the "region" extra and is turned
                // back into a Region with Gson.
                String regionJson = data.getStringExtra("region");
                Region region = new Gson().fromJson(regionJson, Region.class);

                Fragment fragment = fragmentPagerAdapter.getItem(1);
            }
        }
        else if (requestCode == ManageWatchlistFragment.REQUEST_MANAGEWATCHLIST) {
            if (resultCode == Activity.RESULT_OK) {
                // Whether to refresh is left to the flag carried in the returned Intent.
                checkShouldRefreshWatchlist(data);
            }
        }
    }

    private void checkShouldRefreshWatchlist(Intent data)
    {
        // A result that lacks the "shouldRefresh" extra reads as false, so it triggers no refresh.
        boolean shouldRefresh = data.getBooleanExtra("shouldRefresh", false);
        if (shouldRefresh)
        {
                Fragment fragment = fragmentPagerAdapter.getItem(1);
                ((ManageWatchlistFragment)fragment).refreshWatchlist();
        }
    }

    @Override
    public void onWatchlistItemSelected(UserRegion region)
    {

    }

    /**
     * Loads category groups on a background thread and ignores its AppUser parameters. The list or
     * the RepositoryException is wrapped in one AsyncResult, so onPostExecute on the UI thread
     * only has to check getError.
     */
    public class GetCategoryGroups extends AsyncTask<AppUser, Void, AsyncResult<List<CategoryGroup>>>
    {
        private final FragmentManager fragmentManager;

        public GetCategoryGroups(FragmentManager fragmentManager)
        {
            this.fragmentManager = fragmentManager;
        }

        @Override
        protected AsyncResult<List<CategoryGroup>> doInBackground(AppUser... params) {
            AsyncResult<List<CategoryGroup>> result;
            try {
                List<CategoryGroup> response = DependencyFactory.getInstance(MainTabActivity.this).getCategoryRepository().getCategoryGroups();
                result = new AsyncResult<List<CategoryGroup>>(response);
            } catch (RepositoryException e) {
                e.printStackTrace();
                // The failure is stored rather than rethrown, so the UI thread can show its
                // message.
                result = new AsyncResult<List<CategoryGroup>>(e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(final AsyncResult<List<CategoryGroup>> result) {
            // Views change only while the inherited isActive flag is true. Otherwise the whole
            // result is dropped, including hiding the progress bar.
            if (isActive) {
                pbRoot.setVisibility(View.GONE);
                if (result.getError() != null) {
                    // On error the message is shown as an alert Crouton, and neither the pager nor
                    // the menu container is filled.
                    Crouton.showText(MainTabActivity.this, result.getError().getLocalizedMessage(), CitrepStyle.ALERT);
                } else {
                    fragmentList = new ArrayList<Fragment>();
                    categories = result.getResult();
                    // With more than one group, each group gets its own tab. A single group's
                    // fragment goes straight into the menu container and no tabs are shown; no
                    // group shows nothing.
                    if (categories.size() > 1)
                    {
                        for (CategoryGroup group : result.getResult())
                        {
                            Fragment fragment = new HudFragment();
                            Bundle args = new Bundle();
                            // Each group reaches its HudFragment as a Gson JSON string under
                            // "categoryGroup" in the fragment's arguments.
                            args.putString("categoryGroup", new Gson().toJson(group));
                            fragment.setArguments(args);

                            fragmentList.add(fragment);
                        }

                        // Fragments and categories are built from the same result list in the same
                        // order. For example, three groups give three pages, each with its own
                        // tab.
                        fragmentPagerAdapter = new MainFragmentPagerAdapter(fragmentManager, fragmentList, categories);
                        tabPager.setAdapter(fragmentPagerAdapter);

                        // White tab indicator, with the tabs sharing the strip width evenly.
                        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(android.R.color.white));
                        slidingTabLayout.setDistributeEvenly(true);
                        slidingTabLayout.setViewPager(tabPager);
                        // Multi-group mode shows the pager and hides the single-fragment
                        // container; the single-group branch does the reverse.
                        flMenuRoot.setVisibility(View.GONE);
                        flPager.setVisibility(View.VISIBLE);
                    }
                    else if (categories.size() == 1)
                    {
                        CategoryGroup categoryGroup = result.getResult().get(0);
                        Fragment fragment = new HudFragment();
                        Bundle args = new Bundle();
                        args.putString("categoryGroup", new Gson().toJson(categoryGroup));
                        fragment.setArguments(args);

                        // replace swaps out any fragment already in flMenuContainer, so a repeat
                        // load does not stack fragments.
                        getSupportFragmentManager().beginTransaction().replace(R.id.flMenuContainer,fragment).commit();

                        flMenuRoot.setVisibility(View.VISIBLE);
                        flPager.setVisibility(View.GONE);
                    }
                }
            }
        }
    }



    /**
     * Loads hybrid page entries in the background and turns each one into a row in llCustomItem
     * that opens WebViewActivity.
     */
    public class GetHybridPage extends AsyncTask<AppUser, Void, AsyncResult<List<HybridPage>>> {
        private final ImageCache imageCache;

        public GetHybridPage() {
            // The image cache is looked up once, when the task is constructed in onCreate, and
            // shared by every row's image load.
            imageCache = DependencyFactory.getInstance(MainTabActivity.this).getImageCache();
        }

        @Override
        protected AsyncResult<List<HybridPage>> doInBackground(AppUser... params) {
            AsyncResult<List<HybridPage>> result;
            try {
                List<HybridPage> response = DependencyFactory.getInstance(MainTabActivity.this).getIssueRepository().getHybridPageDetails();
                result = new AsyncResult<List<HybridPage>>(response);
            } catch (GatewayException e) {
                e.printStackTrace();
                result = new AsyncResult<List<HybridPage>>(e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(final AsyncResult<List<HybridPage>> result) {
            if (isActive) {
                if (result.getError() != null) {
                    Crouton.showText(MainTabActivity.this, result.getError().getLocalizedMessage(), CitrepStyle.ALERT);
                } else {
                    // Rows are cleared before being added so a repeat load does not duplicate
                    // them. An empty list leaves the area cleared with its visibility unchanged.
                    llCustomItem.removeAllViews();
                    if (result.getResult().size() > 0) {
                        llCustomItem.setVisibility(View.VISIBLE);
                        vDividerHome.setVisibility(View.VISIBLE);
                        for (final HybridPage hybridPage : result.getResult())
                        {
                            // Inflated with no parent, so the layout params are built and set by
                            // hand below.
                            View view = LayoutInflater.from(MainTabActivity.this).inflate(R.layout.row_hybrid, null);
                            LinearLayout.LayoutParams viewLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // Side margins are 0 dp and top and bottom margins are 8 dp.
                            // LinearLayout margins add up, so two neighbouring rows sit 16 dp
                            // apart.
                            int pad = Utils.getPixelsForDP(MainTabActivity.this, 0);
                            int padBottom = Utils.getPixelsForDP(MainTabActivity.this, 8);
                            viewLayoutParam.setMargins(pad, padBottom, pad, padBottom);
                            view.setLayoutParams(viewLayoutParam);

                            ImageView ivCustomItem = (ImageView)view.findViewById(R.id.ivCustomItem);
                            TextView tvCustomItemText = (TextView)view.findViewById(R.id.tvCustomItemText);
                            // The cache fills the row's ImageView from the entry's ImageUrl.
                            imageCache.getImageInto(hybridPage.ImageUrl, ivCustomItem);
                            tvCustomItemText.setText(hybridPage.Description);

                            // The entry is final, so each row's listener keeps its own entry. A
                            // tap passes that entry's Url and Description as the "url" and "title"
                            // extras.
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(MainTabActivity.this, WebViewActivity.class);
                                    i.putExtra("url", hybridPage.Url);
                                    i.putExtra("title", hybridPage.Description);
                                    startActivity(i);
                                }
                            });

                            llCustomItem.addView(view);
                        }
                    }
                }
            }
        }

    }
}
