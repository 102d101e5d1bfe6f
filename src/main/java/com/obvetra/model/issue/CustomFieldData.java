package com.obvetra.model.issue;

/**
 * The constructor stores its arguments unchanged, and the fields have no accessors.
 */
public class CustomFieldData {

	long FieldId;
	String Value;
	String LinkType;
	public CustomFieldData(long FildId, String Value, String LinkType) {
		this.FieldId = FildId;
		this.Value = Value;
		this.LinkType = LinkType;
	}
}
