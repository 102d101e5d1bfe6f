/*
 * Extends ResponseBase with the RatingId integer, read by ratingId(); it is 0 when absent.
 */
package com.obvetra.model;

import com.google.gson.annotations.SerializedName;
import com.obvetra.soa.model.entities.ResponseBase;

public class RateIssueResponse extends ResponseBase {

    @SerializedName("RatingId")
    int ratingId;

    public int ratingId(){
        return ratingId;
    }
}
