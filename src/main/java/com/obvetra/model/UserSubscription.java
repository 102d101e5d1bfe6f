/*
 * Pairs a GUID and a service token with one AreaSubscription, each under its JSON key; each of the
 * three fields has a plain getter and setter.
 */
package com.obvetra.model;

import com.google.gson.annotations.SerializedName;

public class UserSubscription {


    @SerializedName("GUID")
    String GUID;
    @SerializedName("ServiceToken")
    String ServiceToken;
    /**
     * The JSON key Subscription, not AreaSubscription, names this nested object.
     */
    @SerializedName("Subscription")
    AreaSubscription areaSubscription;

    public AreaSubscription getAreaSubscription() {
        return areaSubscription;
    }

    public void setAreaSubscription(AreaSubscription areaSubscription) {
        this.areaSubscription = areaSubscription;
    }


    public String getServiceToken() {
        return ServiceToken;
    }

    public void setServiceToken(String serviceToken) {
        ServiceToken = serviceToken;
    }

    public String getGUID() {
        return GUID;
    }

    public void setGUID(String GUID) {
        this.GUID = GUID;
    }
}
