/*
 * Gson target for a reply holding a Code, a Description, a Permission flag and a list of Location
 * entities under the Locations key, which getRegions returns.
 */
package com.obvetra.model;

import com.google.gson.annotations.SerializedName;
import com.obvetra.soa.model.entities.Location;

import java.util.List;

public class GetLocationsResponse {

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

    /**
     * Public and primitive, so it reads false when absent and can change directly as well as
     * through setPermission.
     */
    @SerializedName("Permission")
    public boolean Permission;

    @SerializedName("Locations")
    List<Location> regions;

    public List<Location> getRegions() {
        return regions;
    }

    /**
     * @return the permission
     */
    public boolean getPermission() {
        return Permission;
    }

    /**
     * @param permission the permission to set
     */
    public void setPermission(boolean permission) {
        this.Permission = permission;
    }

}
