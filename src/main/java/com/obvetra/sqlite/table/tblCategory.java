/*
 * Category with a static slot holding one shared tblCategory, null until setCategory stores one.
 */
package com.obvetra.sqlite.table;

import com.obvetra.soa.model.entities.Category;
import com.obvetra.soa.model.entities.SubCategory;

import java.util.List;

public class tblCategory extends Category
{
    private static tblCategory mCategory;

    /**
     * Passes every argument straight to the Category constructor.
     */
    public tblCategory(Integer id, String description, Boolean major, String imageUrl, String pathData, List<SubCategory> categories, String pinUrl, int catGroupId) {
        super(id, description, major, imageUrl, pathData, categories, pinUrl, catGroupId);
    }

    public static tblCategory getCategory()
    {
        return mCategory;
    }

    public static void setCategory(tblCategory category)
    {
        mCategory = category;
    }
}
