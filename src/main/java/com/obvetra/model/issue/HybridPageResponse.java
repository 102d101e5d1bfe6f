/*
 * Response holding an Id and the list of HybridPage entries parsed from "HybridPages".
 */
package com.obvetra.model.issue;

import com.google.gson.annotations.SerializedName;
import com.obvetra.soa.model.entities.ResponseBase;

import java.util.List;

public class HybridPageResponse  extends ResponseBase{

	/**
	 * Numeric here, unlike the string Id of each HybridPage.
	 */
	@SerializedName("Id")
	public int Id;	
	
	@SerializedName("HybridPages")
	public List<HybridPage> HybridPages;
	
}
