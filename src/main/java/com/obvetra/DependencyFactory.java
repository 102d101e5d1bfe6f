/*
 * Builds and hands out the app's repositories, gateways, caches and storage objects, creating each
 * lazily on first request and then returning the same instance from its field, except
 * getImageCache, which builds a new object on every call. Getters call one another to assemble
 * object graphs, so one ServiceClient is shared by all four gateways, one IssueCache by the
 * category and issue repositories, and one UserGateway by the user and watchlist repositories.
 * getInstance keeps a single static factory, so callers across the app reach the same objects.
 * Objects that take a Context receive the application context, not the caller's activity.
 */
package com.obvetra;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvetra.citizen.reporting.R;
import com.obvetra.dataaccess.ServiceClient;
import com.obvetra.dataaccess.cache.DataCache;
import com.obvetra.dataaccess.cache.IssueCache;
import com.obvetra.dataaccess.cache.WatchlistCache;
import com.obvetra.dataaccess.gateway.DataGateway;
import com.obvetra.dataaccess.gateway.IssueGateway;
import com.obvetra.dataaccess.gateway.MapGateway;
import com.obvetra.dataaccess.gateway.UserGateway;
import com.obvetra.dataaccess.persistantstorage.CategoryPersistantStorage;
import com.obvetra.dataaccess.persistantstorage.IssueStorage;
import com.obvetra.location.LocationListener;
import com.obvetra.repository.CategoryRepository;
import com.obvetra.repository.ImageCache;
import com.obvetra.repository.ImageCacheImplementation;
import com.obvetra.repository.IssueRepository;
import com.obvetra.repository.MapRepository;
import com.obvetra.repository.NotificationRepository;
import com.obvetra.repository.UserRepository;
import com.obvetra.repository.WatchlistRepository;
import com.obvetra.sqlite.datasource.CategoryDataSource;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.squareup.okhttp.OkHttpClient;

import java.net.MalformedURLException;

/**
 * Class for wiring up dependencies
 */
public class DependencyFactory {

    //instance of this class
    private static DependencyFactory container;

    //application context
    private final Context appContext;

    //concrete instances of classes
    private IssueCache issueCache;
    /**
     * A getter builds its field only while the field is null and reuses it afterwards, so each of
     * these fields stays null until its getter first runs.
     */
    private CategoryRepository categoryRepository;
    private DataGateway dataGateway;
    private ServiceClient serviceClient;
    private CategoryPersistantStorage categoryPersistantStorage;
    private MobileServiceClient mobileServiceClient;
    private IssueGateway issueGateway;
    private IssueStorage issueStorage;
    private DataCache dataCache;
    private WatchlistCache watchlistCache;
    private MapGateway mapGateway;
    private IssueRepository issueRepo;
    private UserRepository userRepository;

    private UserGateway userGateway;
    private MapRepository mapRepository;
    private NotificationRepository notificationRepo;
    private WatchlistRepository watchlistRepo;
    private LocationListener locationListener;

    /**
     * Keeps only the application context, so passing an activity here does not tie the factory's
     * long-lived objects to that activity's lifetime.
     */
    public DependencyFactory(Context appContext) {
        this.appContext = appContext.getApplicationContext();
    }

    /**
     * Get instance of Logic Abstraction
     * @return the categoryLogic dependency
     */
    public CategoryRepository getCategoryRepository() {
        if (categoryRepository == null) {
            // The category repository needs five other dependencies, and each getter creates its
            // object on first use. Asking for this repository first therefore also builds the
            // service client, data gateway, both caches, the data cache and category storage.
            categoryRepository = new CategoryRepository(
                    getDataGateway(), getIssueCache(), getCategoryPersistantStorage(), appContext,
                    getWatchlistCache(), getDataCache());
        }
        return categoryRepository;
    }

    private WatchlistCache getWatchlistCache() {
        if (watchlistCache == null) {
            watchlistCache = new WatchlistCache();
        }
        return watchlistCache;
    }

    /**
     * Stored data for filtering issues
     * @return the dataCache dependency
     */
    public DataCache getDataCache() {
        if (dataCache == null) {
            dataCache = new DataCache();
        }
        return dataCache;
    }

    private IssueCache getIssueCache() {
        if (issueCache == null) {
            issueCache = new IssueCache();
        }
        return issueCache;
    }

    private DataGateway getDataGateway() {
        if (dataGateway == null) {
            // Uses the same ServiceClient as the issue, map and user gateways.
            dataGateway = new DataGateway(getServiceClient(), appContext);
        }
        return dataGateway;
    }

    public ImageCache getImageCache() {
        // Keeps no reference to the new ImageCacheImplementation, so two calls return two separate
        // objects.
        return new ImageCacheImplementation(appContext);
    }

    private ServiceClient getServiceClient() {
        if (serviceClient == null) {
            // One OkHttpClient is created here and wrapped once, and every gateway reaches the
            // network through this one ServiceClient.
            serviceClient = new ServiceClient(new OkHttpClient(), appContext);
        }

        return serviceClient;
    }

    public CategoryPersistantStorage getCategoryPersistantStorage() {
        if (categoryPersistantStorage == null) {
            // Category storage pairs a private SharedPreferences file, whose name comes from a
            // string resource, with a CategoryDataSource from the sqlite package.
            SharedPreferences sharedPref = appContext.getSharedPreferences(
                    appContext.getString(R.string.preference_file_key),
                    Context.MODE_PRIVATE);

            CategoryDataSource cat = new CategoryDataSource(appContext);
            categoryPersistantStorage = new CategoryPersistantStorage(cat, sharedPref);
        }
        return categoryPersistantStorage;
    }

    /**
     * Get the client that communicates with the issue service
     * @return the mobileServiceClient dependency
     */
    public MobileServiceClient getMobileServiceClient() {
        // If the URL is malformed, the exception is only printed, the field stays null and null is
        // returned. The next call then tries to build the client again.
        try {
            if (mobileServiceClient == null) {
                String mobServUrl = appContext.getString(R.string.mobile_service_url);
                // The service URL and the app key both come from string resources.
                mobileServiceClient = new MobileServiceClient(
                        mobServUrl,
                        appContext.getString(R.string.mobileServiceAppKey),
                        appContext.getApplicationContext());
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return mobileServiceClient;
    }

    public NotificationRepository getNotificationRepository() {
        if (notificationRepo == null) {
            notificationRepo = new NotificationRepository();
        }
        return notificationRepo;
    }

    public IssueGateway getIssueGateway() {
        if (issueGateway == null) {
            issueGateway = new IssueGateway(getServiceClient(), appContext);
        }
        return issueGateway;
    }

    public UserRepository getUserRepository() {
        if (userRepository == null) {
            // Uses the same UserGateway instance that getWatchlistRepository passes to the
            // watchlist repository.
            userRepository = new UserRepository(getUserGateway());
        }
        return userRepository;
    }

    /**
     * Get the repository for searching for places
     * @return the mapRepository dependency
     */
    public MapRepository getMapRepository() {
        if (mapRepository == null) {
            mapRepository = new MapRepository(getMapGateway());
        }
        return mapRepository;
    }

    private MapGateway getMapGateway() {
        if (mapGateway == null) { mapGateway = new MapGateway(getServiceClient(), appContext); }
        return mapGateway;
    }

    private UserGateway getUserGateway() {
        if (userGateway == null) {
            userGateway = new UserGateway(getServiceClient(), appContext);
        }
        return userGateway;
    }

    public IssueRepository getIssueRepository() {
        // Gets the IssueCache held for the category repository, so both repositories work on one
        // IssueCache instance.
        if (issueRepo == null) { issueRepo = new IssueRepository(
                getIssueGateway(), getIssueStorage(), getIssueCache()); }
        return issueRepo;
    }

    private IssueStorage getIssueStorage() {
        if (issueStorage == null) { issueStorage = new IssueStorage(appContext); }
        return issueStorage;
    }

    public WatchlistRepository getWatchlistRepository() {
        if (watchlistRepo == null) { watchlistRepo = new WatchlistRepository(getUserGateway()); }
        return watchlistRepo;
    }

    public LocationListener getLocationListener() {
        // There is one listener per factory, built with the application context.
        if (locationListener == null) { locationListener = new LocationListener(appContext); }
        return locationListener;
    }

    /**
     * Get class instance of this DependencyFactory
     * @return the instance
     */
    public static DependencyFactory getInstance(Context applicationContext) {
        // The context is used only when the first instance is created. Later calls return the
        // existing factory and ignore their argument.
        if (container == null) {
            container = new DependencyFactory(applicationContext);
        }
        return container;
    }
}
