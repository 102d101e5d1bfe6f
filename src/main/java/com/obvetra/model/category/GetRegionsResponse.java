/*
 * Gson-mapped response that adds the list read from the JSON "Regions" key to the ResponseBase
 * fields; null when the key is absent.
 */
package com.obvetra.model.category;

import com.google.gson.annotations.SerializedName;
import com.obvetra.soa.model.entities.Region;
import com.obvetra.soa.model.entities.ResponseBase;

import java.util.List;

public class GetRegionsResponse extends ResponseBase {

	@SerializedName("Regions")
	public List<Region> Regions;

	public List<Region> getRegions() {
		return Regions;
	}

}
