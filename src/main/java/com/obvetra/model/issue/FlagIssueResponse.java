/*
 * Flag-issue reply that adds no fields beyond those of ResponseBase.
 */
package com.obvetra.model.issue;

import com.obvetra.soa.model.entities.ResponseBase;

public class FlagIssueResponse extends ResponseBase {

}
