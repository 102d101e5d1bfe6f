/*
 * Extends ResponseBase with the UserAreaSubscriptions list of AreaSubscription objects, returned
 * by getUserAreaSubscriptions; null when the key is absent.
 */
package com.obvetra.model;

import com.google.gson.annotations.SerializedName;
import com.obvetra.soa.model.entities.ResponseBase;

import java.util.List;

public class GetUserAreaSubscriptionResponse extends ResponseBase {
    @SerializedName("UserAreaSubscriptions")
    List<AreaSubscription> userAreaSubscriptions;

    public List<AreaSubscription> getUserAreaSubscriptions() {
        return userAreaSubscriptions;
    }
}
