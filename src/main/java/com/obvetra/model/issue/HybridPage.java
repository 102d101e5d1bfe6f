/*
 * Plain Gson-mapped record of one page entry, where each public field takes the JSON key of the
 * same name.
 */
package com.obvetra.model.issue;

import com.google.gson.annotations.SerializedName;

public class HybridPage {
	@SerializedName("Description")
	public String Description;
	
	@SerializedName("ImageUrl")
	public String ImageUrl;
	
	@SerializedName("Url")
	public String Url;
		
	@SerializedName("SubDomain")
	public String SubDomain;	

	@SerializedName("Id")
	public String Id;	
	
}
