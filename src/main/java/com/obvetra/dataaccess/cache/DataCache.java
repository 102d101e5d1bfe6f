/*
 * Caches the region list under the key "Regions", returning null once it is missing or older than
 * five minutes.
 */
package com.obvetra.dataaccess.cache;

import com.obvetra.soa.model.entities.Region;

import java.util.List;

public class DataCache extends CacheBase {

    public DataCache(){
    }

    public List<Region> getRegions(){
        List<Region> result = null;
        if(getCachedObject("Regions") != null)
        {
            result = (List<Region>)getCachedObject("Regions");
        }
        return result;
    }

    public void setRegions(List<Region> userRegions){
        // An empty list is not stored, so the previous list keeps being served until it expires;
        // the argument must not be null.
        if(userRegions.size() > 0)
        {
            setCachedObject("Regions", userRegions);
        }
    }
}
