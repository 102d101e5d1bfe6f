/*
 * Gson reply model that extends ResponseBase and maps the JSON key Issues to a list of Issue
 * objects, null when absent.
 */
package com.obvetra.dataaccess.gateway;

import com.google.gson.annotations.SerializedName;
import com.obvetra.model.issue.Issue;
import com.obvetra.soa.model.entities.ResponseBase;

import java.util.List;

public class GetAroundIssuesResponse extends ResponseBase {
    @SerializedName("Issues")
    List<Issue> issues;

	public List<Issue> getIssues() {
		return issues;
	}
}
