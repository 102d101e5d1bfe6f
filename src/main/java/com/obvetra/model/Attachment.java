/*
 * Pairs an attachment's raw bytes with its file name under the keys Attachments and
 * AttachmentsName; Email holds a list of these.
 */
package com.obvetra.model;

import com.google.gson.annotations.SerializedName;

public class Attachment {

	@SerializedName("Attachments")
	private byte[] mAttachments;

	@SerializedName("AttachmentsName")
	private String mAttachmentsName;

	public byte[] getAttachments() {
		return mAttachments;
	}

	public final void setAttachments(byte[] attachments) {
		// Keeps the caller's array itself, so later writes to it show here.
		this.mAttachments = attachments;
	}

	public String getAttachmentsName() {
		return mAttachmentsName;
	}

	public final void setAttachmentsName(String attachmentsName) {
		this.mAttachmentsName = attachmentsName;
	}
	
}
