/*
 * Holds a rating, a comment, an attachment URL and a creation time. The creation time comes in two
 * forms: the raw "Created" string that Gson fills, and a parsed Date set through setCreated. The
 * string field is package-private so that the IssueRatingWcf subclass can read it.
 */
package com.obvetra.soa.model.entities;

import com.google.gson.annotations.SerializedName;
import com.obvetra.common.DateUtil;

import java.util.Date;

public class IssueRating {
    @SerializedName("Rating")
    private Integer mRating;
    @SerializedName(value = "Comment")
    private String mComment;
    @SerializedName("AttachmentUrl")
    private String mAttachmentUrl;
    @SerializedName("Created")
    String created;
    /**
     * Has no SerializedName and is filled only through setCreated.
     */
    private Date mCreatedDate;


    public String getAttachmentUrl() {
        return mAttachmentUrl;
    }

    public final void setAttachmentUrl(String AttachmentUrl) {
        mAttachmentUrl = AttachmentUrl;
    }


    public Integer getRating() {
        return mRating;
    }

    public final void setRating(Integer Rating) {
        mRating = Rating;
    }


    public String getComment() {
        return mComment;
    }

    public final void setComment(String Comment) {
        mComment = Comment;
    }

    /**
     * The date set, else the raw "Created" string parsed through DateUtil on every call. The
     * result is not cached.
     */
    public Date getCreated() {
        return mCreatedDate != null ? mCreatedDate : DateUtil.JsonDateStringToDate(created);
    }

    public final void setCreated(Date createdDate) {
        mCreatedDate = createdDate;
    }


    /**
     * Does not read the receiver. The string is parsed once here, so the new instance's getCreated
     * returns the stored Date. If parsing gives null, getCreated falls back to the new instance's
     * own created string, which Convert never sets.
     */
    public IssueRating Convert(IssueRatingWcf issueRatingWcf){
        IssueRating issueRating = new IssueRating();
        issueRating.setRating(issueRatingWcf.getRating());
        issueRating.setComment(issueRatingWcf.getComment());
        issueRating.setAttachmentUrl(issueRatingWcf.getAttachmentUrl());
        issueRating.setCreated(DateUtil.JsonDateStringToDate(issueRatingWcf.getCreatedString()));
        return issueRating;
    }
}
