/*
 * Keeps category reference data in two places. Categories go to the SQLite-backed
 * CategoryDataSource, while category groups and statuses are stored as Gson JSON strings in
 * SharedPreferences. Saving categories or groups also records a save time in seconds, and the
 * stale checks compare that time against a fixed window to decide whether a refresh is due.
 * Readers return null when nothing has been saved yet, except getStatus, which falls back to a
 * placeholder.
 */
package com.obvetra.dataaccess.persistantstorage;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetra.model.CategoryGroup;
import com.obvetra.soa.model.entities.Category;
import com.obvetra.soa.model.entities.Status;
import com.obvetra.sqlite.datasource.CategoryDataSource;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class CategoryPersistantStorage {
    private static final String CATEGORYGROUPS = "CATGROUPS";
    private static final String STATUSSES = "STATUSSES";
    private static final String CATEGORIES_LAST_UPDATED_TIME_KEY = "CATEGORY_LAST_UPDATED";
    private static final String CATEGORIES_GROUP_LAST_UPDATED_TIME_KEY = "CATEGORY_GROUP_LAST_UPDATED";
    /**
     * Window in seconds, because stored times and the current time are both divided by 1000 before
     * they are compared; 3000 seconds is 50 minutes.
     */
    private static final long REFRESH_TIME = 3000L;
    private final CategoryDataSource categoryDataSource;
    private final SharedPreferences sharedPreferences;

    public CategoryPersistantStorage(CategoryDataSource categoryDataSource, SharedPreferences sharedPreferences) {
        this.categoryDataSource = categoryDataSource;
        this.sharedPreferences = sharedPreferences;
    }

    public void deleteCategories(){
        this.categoryDataSource.deleteCategories();
    }

    public List<Category> getCategories() {
        return this.categoryDataSource.getCategoryAll();
    }

    /**
     * Returns null, not an empty list, until setCategoryGroups has stored something. The TypeToken
     * gives Gson the element type, so it builds CategoryGroup objects rather than generic maps.
     */
    public List<com.obvetra.model.CategoryGroup> getCategoryGroups() {
        List<CategoryGroup> categoryGroup = null;
        String groups = this.sharedPreferences.getString(CATEGORYGROUPS, null);
        if (groups != null) {
            Type type = new TypeToken<List<CategoryGroup>>() {}.getType();
            Gson gson = new Gson();
            categoryGroup = gson.fromJson(groups, type);
        }
        return categoryGroup;
    }

    public List<Status> getStatusses(){
        List<Status> statuses = null;
        Gson gson = new Gson();
        String statusString = this.sharedPreferences.getString(STATUSSES, null);

        if(statusString != null){
            Type type = new TypeToken<ArrayList<Status>>() {}.getType();
            statuses = gson.fromJson(statusString, type);
        }

        return statuses;
    }

    /**
     * Searches the freshly deserialized status list in order. When no statuses are stored or none
     * has the id, it returns a new Status described as "Unknown", so callers get a usable object
     * instead of null.
     */
    public Status getStatus(int id){
        List<Status>statuses = this.getStatusses();
        if (statuses != null) {
            for (Status statusIterator : statuses) {
                if(statusIterator.getId() == id) {
                    return statusIterator;
                }
            }
        }

        Status status = new Status();
        status.setDescriptionString("Unknown");

        return status;
    }

    /**
     * An empty list does nothing: old rows are not deleted and the save time is left alone, so the
     * cached rows and their staleness stay as they were. Rows are inserted one call at a time.
     */
    public void setCategories(List<Category> Categories, boolean clearOldData) {
        if(Categories.size() > 0) {
            if (clearOldData) {
                this.categoryDataSource.deleteCategories();
            }
            for (Category category : Categories) {
                this.categoryDataSource.insertCategory(category);
            }

            SharedPreferences.Editor editor = this.sharedPreferences.edit();
            // Save time in whole seconds since the epoch, which is the unit isCategoriesStale
            // compares in.
            editor.putLong(CATEGORIES_LAST_UPDATED_TIME_KEY, new Date().getTime() / 1000);
            editor.commit();
        }
    }

    public void setCategoryGroups(List<CategoryGroup> categoryGroup, boolean clearOldData){
        SharedPreferences.Editor editor = this.sharedPreferences.edit();

        if(clearOldData)
            editor.remove(CATEGORYGROUPS);

        editor.putString(CATEGORYGROUPS, new Gson().toJson(categoryGroup));
        editor.putLong(CATEGORIES_GROUP_LAST_UPDATED_TIME_KEY, new Date().getTime() / 1000);
        editor.commit();
    }

    /**
     * As in setCategories, an empty list leaves the stored statuses unchanged; no save time is
     * recorded for statuses.
     */
    public void saveStatusses(List<Status> statuses) {
        if (statuses.size() > 0) {
            Gson gson = new Gson();
            SharedPreferences.Editor editor = this.sharedPreferences.edit();
            editor.putString(STATUSSES, gson.toJson(statuses));
            editor.commit();
        }
    }

    /**
     * A missing key reads as 0, so categories that were never saved count as stale. For example,
     * categories saved at second 1000 become stale once the current second passes 4000.
     */
    public boolean isCategoriesStale() {
        long categoriesLastUpdatedDateTime = sharedPreferences.getLong(CATEGORIES_LAST_UPDATED_TIME_KEY, 0);
        boolean older = (new Date().getTime() / 1000) > (categoriesLastUpdatedDateTime + REFRESH_TIME);

        return older;
    }

    /**
     * Applies the same rule as isCategoriesStale to the time that setCategoryGroups records.
     */
    public boolean isCategoriesGroupsStale() {
        long categoriesLastUpdatedDateTime = sharedPreferences.getLong(CATEGORIES_GROUP_LAST_UPDATED_TIME_KEY, 0);
        boolean older = (new Date().getTime() / 1000) > (categoriesLastUpdatedDateTime + REFRESH_TIME);
        return older;
    }

    /**
     * Returns seconds since the epoch, or 0 if categories were never saved.
     */
    public long getCategoriesLastUpdatedDate() {
        return sharedPreferences.getLong(CATEGORIES_LAST_UPDATED_TIME_KEY, 0);
    }

    public long getCategoriesGroupLastUpdatedDate() {
        return sharedPreferences.getLong(CATEGORIES_GROUP_LAST_UPDATED_TIME_KEY, 0);
    }
}
