/*
 * Response whose JSON "Rating" object Gson maps to an IssueRating alongside the ResponseBase
 * fields.
 */
package com.obvetra.model.issue;

import com.google.gson.annotations.SerializedName;
import com.obvetra.soa.model.entities.IssueRating;
import com.obvetra.soa.model.entities.ResponseBase;

public class GetIssueRatingResponse extends ResponseBase {

	@SerializedName("Rating")
	public IssueRating rating;

}
