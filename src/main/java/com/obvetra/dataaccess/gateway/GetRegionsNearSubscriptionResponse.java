/*
 * Gson reply model extending ResponseBase that maps the JSON key Regions to a Region list, which
 * getRegions returns unchanged.
 */
package com.obvetra.dataaccess.gateway;

import com.google.gson.annotations.SerializedName;
import com.obvetra.soa.model.entities.Region;
import com.obvetra.soa.model.entities.ResponseBase;

import java.util.List;

public class GetRegionsNearSubscriptionResponse extends ResponseBase {
    @SerializedName("Regions")
    List<Region> regions;

	public List<Region> getRegions() {
		return regions;
	}
}
