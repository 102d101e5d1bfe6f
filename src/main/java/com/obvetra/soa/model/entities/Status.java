package com.obvetra.soa.model.entities;

import com.google.gson.annotations.SerializedName;

/**
 * An issue status as the statuses-with-groups reply gives it, and as it is kept in preferences.
 * The group is one of New, Open, Linked, Closed, Invalid and Fixing.
 */
public class Status {
    @SerializedName("id")
    private int id;
    @SerializedName("Description")
    private String descriptionString;
    @SerializedName("Group")
    private String group;

    public int getId() {
        return id;
    }

    public String getDescriptionString() {
        return descriptionString;
    }

    public void setDescriptionString(String descriptionString) {
        this.descriptionString = descriptionString;
    }

    public String getGroup() {
        return group;
    }

    /**
     * A status the screens can use: it has an id, a description to show and a group that decides
     * the actions allowed on an issue.
     */
    public boolean isValid() {
        return id > 0 && descriptionString != null && group != null;
    }
}
