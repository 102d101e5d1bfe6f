/*
 * Pairs a stored value with the moment it was stored.
 */
package com.obvetra.dataaccess.cache;

import java.util.Date;

public class CacheObject {

    public Date dateLastUpdated;
    public Object cachedObject;
}
