/*
 * Gson reply model extending ResponseBase that reads the JSON key Address into a string.
 */
package com.obvetra.dataaccess.gateway;

import com.google.gson.annotations.SerializedName;
import com.obvetra.soa.model.entities.ResponseBase;

public class GetMapAddressResponse extends ResponseBase {

    @SerializedName("Address")
    String address;

	public String getAddress() {
		return address;
	}
}
