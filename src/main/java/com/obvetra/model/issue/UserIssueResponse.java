/*
 * Response listing the Issue objects that Gson reads from the JSON "Issues" array.
 */
package com.obvetra.model.issue;

import com.google.gson.annotations.SerializedName;
import com.obvetra.soa.model.entities.ResponseBase;

import java.util.List;

public class UserIssueResponse extends ResponseBase {

	@SerializedName("Issues")
	public List<Issue> Issues;

}
