/*
 * Maps one attachment record from JSON through Gson: its own id, the IssueId it belongs to, and
 * the AttachmentUrl. It has plain getters and setters, and its Integer fields stay null when the
 * JSON omits them.
 */
package com.obvetra.soa.model.entities;

import com.google.gson.annotations.SerializedName;

public class IssueAttachment {
    @SerializedName("id")
    private Integer mId;
    @SerializedName(value = "IssueId")
    private Integer mIssueId;
    @SerializedName(value = "AttachmentUrl")
    private String mAttachmentUrl;


    public Integer getId() {
        return mId;
    }


    public final void setId(Integer id) {
        mId = id;
    }


    public Integer getIssueId() {
        return mIssueId;
    }


    public final void setIssueId(Integer IssueId) {
        mIssueId = IssueId;
    }


    public String getAttachmentUrl() {
        return mAttachmentUrl;
    }

    public final void setAttachmentUrl(String AttachmentUrl) {
        mAttachmentUrl = AttachmentUrl;
    }

}
