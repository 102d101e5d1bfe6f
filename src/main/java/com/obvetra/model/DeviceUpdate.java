/*
 * Bundles a platform name, a handle and a list of tags under the JSON keys Platform, Handle and
 * Tags. Only the constructor sets them, since there are no setters; the tag list is kept by
 * reference.
 */
package com.obvetra.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeviceUpdate {


    @SerializedName("Platform")
    String Platform;
    @SerializedName("Handle")
    String Handle;
    @SerializedName("Tags")
    List<String> Tags;

    public DeviceUpdate(String Platform, String Handle, List<String> Tags) {
        this.Platform = Platform;
        this.Handle = Handle;
        this.Tags = Tags;
    }


    public List<String> getTags() {
        return Tags;
    }

    public String getHandle() {
        return Handle;
    }

    public String getPlatform() {
        return Platform;
    }
}
