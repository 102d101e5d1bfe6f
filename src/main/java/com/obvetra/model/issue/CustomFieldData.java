/*
 * Holds one custom field value and its link type, all fixed at construction.
 */
package com.obvetra.model.issue;

public class CustomFieldData {

	long FieldId;
	String Value;
	String LinkType;
	public CustomFieldData(long FieldId, String Value, String LinkType) {
		this.FieldId = FieldId;
		this.Value = Value;
		this.LinkType = LinkType;
	}
}
