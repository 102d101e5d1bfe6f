package com.obvetra.model.issue;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Sorted by creation time through getCreatedDate, which applies the seconds-to-milliseconds check.
 */
public class IssueStatusV2 implements Sortable {

    @SerializedName("id")
    public int id;

    @SerializedName("Status")
    public String Status;

    @SerializedName("Comment")
    public String Comment;

    /**
     * The value may be seconds or milliseconds. setCreated stores it raw, and getCreated
     * normalizes it on read.
     */
    @SerializedName("Created")
    public long Created;

    @SerializedName("WebUser")
    public String WebUser;

    @SerializedName("AttachmentUrl")
    public String AttachmentUrl;

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return Status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		Status = status;
	}

	/**
	 * @return the comment
	 */
	public String getComment() {
		return Comment;
	}

	/**
	 * @param comment the comment to set
	 */
	public void setComment(String comment) {
		Comment = comment;
	}

	/**
	 * @return the created
	 */
	public long getCreated() {
		// A 10-digit value is in seconds; convert to milliseconds
		if(String.valueOf(Created).length() == 10)
		{
			// The result is stored back, so the next call sees 13 digits and skips the multiply.
			// For example, 1500000000 becomes 1500000000000.
			Created = Created * 1000;
		}
		return Created;
	}

	/**
	 * @param created the created to set
	 */
	public void setCreated(long created) {
		Created = created;
	}

	/**
	 * @return the webUser
	 */
	public String getWebUser() {
		return WebUser;
	}

	/**
	 * @param webUser the webUser to set
	 */
	public void setWebUser(String webUser) {
		WebUser = webUser;
	}

	/**
	 * @return the attachmentUrl
	 */
	public String getAttachmentUrl() {
		return AttachmentUrl;
	}

	/**
	 * @param attachmentUrl the attachmentUrl to set
	 */
	public void setAttachmentUrl(String attachmentUrl) {
		AttachmentUrl = attachmentUrl;
	}

	@Override
	public Date getCreatedDate() {
		// Goes through getCreated so that a seconds value is converted before the Date is built.
		return new Date(this.getCreated());
	}

}
