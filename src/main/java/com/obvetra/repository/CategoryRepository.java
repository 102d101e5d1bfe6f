/*
 * Serves categories, category groups, regions, user watch regions and statuses. It reads local
 * storage or caches first and goes to the data gateway only when these are empty, stale or a
 * refresh is forced. Results fetched from the gateway are written back so later calls can answer
 * locally. The category and status methods turn gateway failures into RepositoryException, while
 * the location, region and user-region methods let GatewayException through. getCategories and
 * getCategoryGroups are synchronized on the repository, so two threads cannot refresh and rewrite
 * the stored categories at the same time.
 */
package com.obvetra.repository;

import android.content.Context;

import com.obvetra.citizen.reporting.R;
import com.obvetra.dataaccess.cache.DataCache;
import com.obvetra.dataaccess.cache.IssueCache;
import com.obvetra.dataaccess.cache.WatchlistCache;
import com.obvetra.dataaccess.gateway.DataGateway;
import com.obvetra.dataaccess.gateway.GatewayException;
import com.obvetra.dataaccess.persistantstorage.CategoryPersistantStorage;
import com.obvetra.model.CategoryGroup;
import com.obvetra.model.GetCategoriesGroupResponse;
import com.obvetra.model.GetCategoriesResponse;
import com.obvetra.model.GetLocationsResponse;
import com.obvetra.pubsub.NavigationAction;
import com.obvetra.pubsub.NavigationEvent;
import com.obvetra.soa.model.entities.Category;
import com.obvetra.soa.model.entities.GeoLocation;
import com.obvetra.soa.model.entities.Region;
import com.obvetra.soa.model.entities.Status;
import com.obvetra.sqlite.table.tblAppUser;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CategoryRepository {

    private final DataGateway dataGateway;
    private final IssueCache issueCache;
    private final CategoryPersistantStorage categoryPersistantStorage;
    private final Context context;
    private final WatchlistCache watchlistCache;
    private final DataCache dataCache;

    public CategoryRepository(DataGateway dataGateway, IssueCache issueCache, CategoryPersistantStorage categoryPersistantStorage, Context context, WatchlistCache watchlistCache, DataCache dataCache) {
        this.dataGateway = dataGateway;
        this.issueCache = issueCache;
        this.categoryPersistantStorage = categoryPersistantStorage;
        this.context = context;
        this.watchlistCache = watchlistCache;
        this.dataCache = dataCache;
    }

    /**
     * Goes to the gateway when nothing is stored or the stored list is stale. An empty store asks
     * for everything with updatedSince 0; otherwise only changes since the stored last-updated
     * date are requested.
     */
    public synchronized List<Category> getCategories() throws RepositoryException {
        List<Category> cats = categoryPersistantStorage.getCategories();
        if (cats.size() == 0 || (cats.size() > 0 && categoryPersistantStorage.isCategoriesStale())) {
            try {
                long updatedSince = cats.size() == 0 ? 0L : categoryPersistantStorage.getCategoriesLastUpdatedDate();

                GetCategoriesResponse categoriesResponse = dataGateway.getCategories(updatedSince);
                // A response described as "Up to date", or one with no category list, keeps the
                // stored list. In every case cats is saved back with the second argument true.
                if (categoriesResponse.getDescriptionString() == null || !categoriesResponse.getDescriptionString().equals("Up to date")) {
                    if (categoriesResponse.getCategories() != null) {
                        cats = categoriesResponse.getCategories();
                    }
                }
                categoryPersistantStorage.setCategories(cats, true);

            } catch (GatewayException e) {
                // Only the gateway's message is carried into the RepositoryException.
                throw new RepositoryException(e.getMessage());
            }
        }
        return cats;
    }

    /**
     * Refreshes when no groups are stored, the groups are stale, or no categories are stored. The
     * gateway is always asked for the full set, with 0 as the since value.
     */
    public synchronized List<CategoryGroup> getCategoryGroups() throws RepositoryException {
        List<CategoryGroup> categoryGroups = categoryPersistantStorage.getCategoryGroups();
        List<Category> categories = categoryPersistantStorage.getCategories();
        if (categoryGroups == null || categoryPersistantStorage.isCategoriesGroupsStale() || ((categories == null || categories.size() <= 0))) {
            try {
                GetCategoriesGroupResponse categoriesGroupsResponse = dataGateway.getCategoryGroup(0L);
                categoryPersistantStorage.setCategoryGroups(categoriesGroupsResponse.getCategories(), true);
                // Stored categories are deleted and then rebuilt from each group's
                // getCategoryWithOrder list, with one write per group and the second argument
                // false.
                categoryPersistantStorage.deleteCategories();

                for (CategoryGroup catGroup : categoriesGroupsResponse.getCategories()) {
                    categoryPersistantStorage.setCategories(catGroup.getCategoryWithOrder(), false);
                }

                categoryGroups = categoriesGroupsResponse.getCategories();

            } catch (GatewayException e) {
                throw new RepositoryException(e.getMessage());
            }
        }
        return categoryGroups;
    }

    /**
     * Counts only the stored groups and never calls the gateway; when no groups are stored the
     * count is 0.
     */
    public int getCategoryGroupCount() {
        List<CategoryGroup> categoryGroupList = categoryPersistantStorage.getCategoryGroups();
        return categoryGroupList == null ? 0 : categoryGroupList.size();
    }

    public CategoryGroup getCategoryGroupForCategory(Category category) {
        List<CategoryGroup> categoryGroupList = categoryPersistantStorage.getCategoryGroups();

        CategoryGroup categoryGroup = null;

        // Returns null when no groups are stored or no group has the category's group id.
        if (categoryGroupList == null) return null;
        // The first group whose id equals the category's group id is returned.
        for (CategoryGroup item : categoryGroupList) {
            if (item.getId().intValue() == category.getCategoryGroupId()) {
                categoryGroup = item;
                break;
            }
        }
        return categoryGroup;
    }

    /**
     * Passes straight through to the gateway with no caching, wrapping the coordinates in a
     * GeoLocation.
     */
    public GetLocationsResponse getLocations(String guid, double latitude, double longitude) throws GatewayException {
        return dataGateway.getLocations(guid, new GeoLocation(latitude, longitude));
    }

    /**
     * Cached regions are used unless forceUpdate is set or the cache is null or empty. Otherwise
     * the gateway is queried with an empty string, and whatever it returns is cached, even an
     * empty list.
     */
    public List<Region> getRegions(boolean forceUpdate) throws GatewayException {
        List<Region> regionList = dataCache.getRegions();
        if (forceUpdate || regionList == null || regionList.size() == 0) {
            regionList = dataGateway.getRegions("");
            dataCache.setRegions(regionList);
        }

        return regionList;
    }

    /**
     * When there is no app user, a SIGNOUT navigation event is posted to the default EventBus. The
     * cached watchlists, possibly null, are then returned without a gateway call.
     */
    public List<UserRegion> getUserRegions(boolean forceUpdate) throws GatewayException {
        List<UserRegion> userRegions = watchlistCache.getWatchlists();

        if (tblAppUser.getAppUser() == null) {
            //Log the user out
            EventBus.getDefault().post(new NavigationEvent(NavigationAction.SIGNOUT, null));
        } else if (forceUpdate || (userRegions == null || userRegions.size() == 0)) {
            userRegions = dataGateway.getUserRegions(tblAppUser.getAppUser().getGuid());
            // A null gateway result is not cached, and that null is returned to the caller.
            if (userRegions != null) {
                watchlistCache.setUserRegions(userRegions);
            }
        }
        return userRegions;
    }

    /**
     * Always asks the gateway. Only statuses whose isValid is true are kept, saved to storage and
     * returned, so three statuses with one invalid yield two.
     */
    public List<Status> getStatusses() throws RepositoryException {
        try {
            List<Status> statusList = dataGateway.getStatusses();
            List<Status> result = new ArrayList<>();
            for (Status status : statusList) {
                if (status.isValid()) {
                    result.add(status);
                }
            }

            categoryPersistantStorage.saveStatusses(result);
            return result;
        } catch (GatewayException e) {
            e.printStackTrace();
            throw new RepositoryException(e.getMessage());
        }
    }

    /**
     * Looks up a stored category by id without contacting the gateway. The loop does not stop at a
     * match, so if ids repeat the last match is returned. When nothing matches, it throws
     * RepositoryException with the categoryNotFound string.
     */
    public Category getCategoryById(int categoryId) throws RepositoryException{
        Category cat = null;

        List<Category> categories = categoryPersistantStorage.getCategories();

        for (Category category : categories) {
            if (category.getId().intValue() == categoryId) {
                cat = category;
            }
        }

        if (cat == null) {
            throw new RepositoryException(context.getString(R.string.categoryNotFound));
        }

        return cat;
    }
}
