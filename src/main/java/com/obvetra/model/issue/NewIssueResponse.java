/*
 * Reply to creating an issue, where Gson fills the private SRID field that the getter and setter
 * expose.
 */
package com.obvetra.model.issue;

import com.google.gson.annotations.SerializedName;
import com.obvetra.soa.model.entities.ResponseBase;

public class NewIssueResponse extends ResponseBase{
    @SerializedName("SRID")
    private int SRID;

	public int getSRID() {
		return SRID;
	}

	public void setSRID(int sRID) {
		SRID = sRID;
	}   
}
