/*
 * Caches a UserRegion list under the key "Watchlists", returning null once it is missing or older
 * than five minutes.
 */
package com.obvetra.dataaccess.cache;

import com.obvetra.repository.UserRegion;

import java.util.List;

public class WatchlistCache extends CacheBase {

    public WatchlistCache(){
    }

    public List<UserRegion> getWatchlists(){
        List<UserRegion> result = null;
        if(getCachedObject("Watchlists") != null)
        {
            result = (List<UserRegion>)getCachedObject("Watchlists");
        }
        return result;
    }

    public void setUserRegions(List<UserRegion> userRegions){
        // Unlike the other caches, a null list is ignored here as well as an empty one, so neither
        // replaces a stored list.
        if(userRegions != null && userRegions.size() > 0)
        {
            setCachedObject("Watchlists", userRegions);
        }
    }
}
