/*
 * Gson fills the same "Regions" key as GetRegionsResponse, but with RegionV2 items.
 */
package com.obvetra.model.category;

import com.google.gson.annotations.SerializedName;
import com.obvetra.soa.model.entities.RegionV2;
import com.obvetra.soa.model.entities.ResponseBase;

import java.util.List;

public class GetRegionsV2Response extends ResponseBase{
	@SerializedName("Regions")
	public List<RegionV2> Regions;

    /**
     * Returns the field as is, so null when the reply has no "Regions" key.
     */
    public List<RegionV2> getRegions() {
        return Regions;
    }	
}
