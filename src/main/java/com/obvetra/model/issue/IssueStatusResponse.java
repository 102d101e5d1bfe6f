/*
 * Wraps the "Statuses" JSON array as IssueStatusV2 items, each able to report its creation date.
 */
package com.obvetra.model.issue;

import com.google.gson.annotations.SerializedName;
import com.obvetra.soa.model.entities.ResponseBase;

import java.util.List;

public class IssueStatusResponse extends ResponseBase {

	@SerializedName("Statuses")
	public List<IssueStatusV2> Statuses;

}
