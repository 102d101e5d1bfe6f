package com.obvetra.soa.model.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Wire form of a rating that keeps "Created" as an unparsed string.
 */
public class IssueRatingWcf extends IssueRating{
    @SerializedName("Created")
    private String mCreated;

    public String getCreatedString() {
        return mCreated;
    }

    public final void setCreatedString(String Created) {
        mCreated = Created;
    }
}
