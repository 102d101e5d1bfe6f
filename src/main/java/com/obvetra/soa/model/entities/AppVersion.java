/*
 * Maps a JSON object with Code and Description keys, through Gson, to an integer code and its
 * text; both fields stay null when their key is absent.
 */
package com.obvetra.soa.model.entities;

import com.google.gson.annotations.SerializedName;

public class AppVersion {
    @SerializedName("Code")
    private Integer mCode;
    @SerializedName("Description")
    private String mDescription;

    public Integer getCode() {
        return mCode;
    }
    public final void setCode(Integer code) {
        mCode = code;
    }

    public String getDescription() {
        return mDescription;
    }
    public final void setDescription(String description) {
        mDescription = description;
    }
}
