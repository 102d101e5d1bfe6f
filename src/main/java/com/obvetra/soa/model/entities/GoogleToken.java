/*
 * Receives an OAuth 2.0 token response through Gson, whose standard keys map one to one onto the
 * fields. Only the access token has accessors here; the other four fields are filled by Gson but
 * have no getters.
 */
package com.obvetra.soa.model.entities;

import com.google.gson.annotations.SerializedName;

public class GoogleToken {
    @SerializedName("access_token")
    private String mAccess_token;
    @SerializedName("token_type")
    private String mtoken_type;
    @SerializedName("expires_in")
    private Integer mexpires_in;
    @SerializedName("id_token")
    private String mid_token;
    @SerializedName("refresh_token")
    private String mrefresh_token;

    public String getAccessToken() { return mAccess_token; }
    public final void setAccessToken(String access_token) {
        mAccess_token = access_token;
    }
}
