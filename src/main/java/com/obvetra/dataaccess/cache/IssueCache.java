/*
 * Caches the category list and the hybrid page list under separate keys in one shared map, each
 * read back as null once it is missing or older than five minutes. Storing one list does not
 * refresh the other's timestamp, so they expire independently.
 */
package com.obvetra.dataaccess.cache;

import com.obvetra.model.issue.HybridPage;
import com.obvetra.soa.model.entities.Category;

import java.util.List;

public class IssueCache extends CacheBase {

    public IssueCache(){
    }

    public List<Category> getCategories(){
        List<Category> result = null;
        if(getCachedObject("Categories") != null)
        {
            result = (List<Category>)getCachedObject("Categories");
        }
        return result;
    }

    public void setCategories(List<Category> categories){
        // Empty lists are skipped, so an earlier non-empty list keeps being served until it
        // expires; the argument must not be null.
        if(categories.size() > 0)
        {
            setCachedObject("Categories", categories);
        }
    }

    public List<HybridPage> getHybridPage(){
        List<HybridPage> result = null;
        if(getCachedObject("Hybrid") != null)
        {
            result = (List<HybridPage>)getCachedObject("Hybrid");
        }
        return result;
    }

    public void setHybridPages(List<HybridPage> hybridPages){
        // Same rule as for categories: an empty list is not stored and the argument must not be
        // null.
        if(hybridPages.size() > 0)
        {
            setCachedObject("Hybrid", hybridPages);
        }
    }
}
