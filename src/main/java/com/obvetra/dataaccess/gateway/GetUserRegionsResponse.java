/*
 * Gson reply model parsed by DataGateway.getUserRegions; the JSON key UserRegions fills the
 * UserRegion list, which stays null if the key is absent.
 */
package com.obvetra.dataaccess.gateway;

import com.google.gson.annotations.SerializedName;
import com.obvetra.repository.UserRegion;
import com.obvetra.soa.model.entities.ResponseBase;

import java.util.List;

public class GetUserRegionsResponse extends ResponseBase {
    @SerializedName("UserRegions")
    List<UserRegion> userRegions;

	public List<UserRegion> getUserRegions() {
		return userRegions;
	}
}
