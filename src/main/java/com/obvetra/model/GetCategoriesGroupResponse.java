/*
 * Gson target for a reply carrying an int Code, a Description text and a CategoryGroup list; Code
 * reads 0 when the key is absent.
 */
package com.obvetra.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetCategoriesGroupResponse {

    @SerializedName("Code")
    int code;

    public int getCode() {
        return code;
    }

    public String getDescriptionString() {
        return descriptionString;
    }

    @SerializedName("Description")
    String descriptionString;

    @SerializedName("CategoryGroups")
    List<CategoryGroup> categoryGroups;

    public List<CategoryGroup> getCategories() {
        return categoryGroups;
    }
}
