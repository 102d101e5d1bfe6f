package com.obvetra.soa.model.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A location inside a region, as listed by regionlocations. It shows by name in a plain adapter.
 */
public class Location {
    @SerializedName("id")
    private int id;
    @SerializedName("Name")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
