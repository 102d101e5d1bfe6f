/*
 * Keeps objects in memory under string keys and returns each one only while it is at most five
 * minutes old. Subclasses write with setCachedObject and read with getCachedObject, and each
 * instance has its own map, so separate cache objects never see each other's entries.
 */
package com.obvetra.dataaccess.cache;

import java.util.Date;
import java.util.HashMap;

public class CacheBase {

    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private static final long REFRESH_TIME= 5 * 60 * 1000;
    private HashMap<String, CacheObject> cachedObjects = new HashMap<String, CacheObject>();

    public CacheBase(){
    }

    protected Object getCachedObject(String objectId){
        Object result = null;
        Date currentDate = new Date();
        CacheObject cacheObject = cachedObjects.get(objectId);
        // Expired entries stay in the map but read as null; an entry stored at 10:00:00 is still
        // returned at exactly 10:05:00 and is null one millisecond later.
        if(cacheObject != null && currentDate.getTime() <= cacheObject.dateLastUpdated.getTime() + REFRESH_TIME){
            result = cacheObject.cachedObject;
        }
        return result;
    }

    protected void setCachedObject(String objectId, Object cacheObject){
        Date currentDate = new Date();
        CacheObject co = new CacheObject();
        co.dateLastUpdated = currentDate;
        co.cachedObject = cacheObject;
        cachedObjects.put(objectId, co);
    }
}
