/*
 * Adds no members to ResponseBase; gives one reply its own type.
 */
package com.obvetra.model;

import com.obvetra.soa.model.entities.ResponseBase;

public class LinkIssueResponse extends ResponseBase {

}
