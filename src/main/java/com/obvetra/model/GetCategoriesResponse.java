/*
 * Gson target for a reply with an int Code, a Description text and a list of Category entities
 * from com.obvetra.soa.model.entities, not com.obvetra.model.Category.
 */
package com.obvetra.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetCategoriesResponse {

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

    @SerializedName("Categories")
    List<com.obvetra.soa.model.entities.Category> categories;

    public List<com.obvetra.soa.model.entities.Category> getCategories() {
        return categories;
    }
}
