/*
 * Describes an email message for Gson: sender address and name, recipient address list, subject,
 * body and Attachment list, each under its SerializedName key. Nothing is checked or copied:
 * setters store whatever they receive, including null or empty lists.
 */
package com.obvetra.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Email {	
	
	@SerializedName("FromAddress")
	private String mFromAddress;
	
	@SerializedName("FromName")
	private String mFromName;
	
	@SerializedName("ToAddress")
	private List<String> mToAddress;
	
	@SerializedName("Subject")
	private String mSubject;
	
	@SerializedName("Message")
	private String mMessage;

	@SerializedName("Attachments")
	private List<Attachment> mAttachments;

	public String getFromAddress() {
		return mFromAddress;
	}

	public final void setFromAddress(String fromAddress) {
		this.mFromAddress = fromAddress;
	}

	public String getFromName() {
		return mFromName;
	}

	public final void setFromName(String fromName) {
		this.mFromName = fromName;
	}

	public List<String> getToAddress() {
		return mToAddress;
	}

	/**
	 * The list object itself is stored, so entries added to it afterwards also appear in
	 * getToAddress.
	 */
	public final void setToAddress(List<String> toAddress) {
		this.mToAddress = toAddress;
	}

	public String getSubject() {
		return mSubject;
	}

	public final void setSubject(String subject) {
		this.mSubject = subject;
	}

	public String getMessage() {
		return mMessage;
	}

	public final void setMessage(String message) {
		this.mMessage = message;
	}

	public List<Attachment> getAttachments() {
		return mAttachments;
	}

	public final void setAttachments(List<Attachment> attachments) {
		this.mAttachments = attachments;
	}
	
}
