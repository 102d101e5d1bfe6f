/*
 * Gson reply model mapping the JSON key Regions to a Region list held package-private, with no
 * accessor.
 */
package com.obvetra.dataaccess.gateway;

import com.google.gson.annotations.SerializedName;
import com.obvetra.soa.model.entities.Region;
import com.obvetra.soa.model.entities.ResponseBase;

import java.util.List;

public class GetUserSubscribedToRegionsResponse extends ResponseBase {
    @SerializedName("Regions")
    List<Region> regionList;
}
