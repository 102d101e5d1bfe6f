/*
 * Adds to ResponseBase the Issues list from the reply, which getIssues returns as is.
 */
package com.obvetra.model;

import com.google.gson.annotations.SerializedName;
import com.obvetra.model.issue.Issue;
import com.obvetra.soa.model.entities.ResponseBase;

import java.util.List;

public class GetRegionIssuesResponse extends ResponseBase {
    @SerializedName("Issues")
    List<Issue> issues;

    public List<Issue> getIssues() {
        return issues;
    }
}
