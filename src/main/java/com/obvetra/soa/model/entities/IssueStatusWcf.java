package com.obvetra.soa.model.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Wire form of a status entry. Status and WebUser arrive as text, and Created arrives as a numeric
 * timestamp.
 */
public class IssueStatusWcf {
    @SerializedName(value = "id")
    private Integer mId;
    @SerializedName(value = "Status")
    private String mStatus;
    @SerializedName(value = "Comment")
    private String mComment;
    @SerializedName(value = "WebUser")
    private String mWebUser;
    /**
     * A primitive long, so a missing key leaves 0.
     */
    @SerializedName(value = "Created")
    private long mCreated;
    @SerializedName(value = "AttachmentUrl")
    private String mImageUrl;

    /**
     * @return The id
     */
    public Integer getId() {
        return mId;
    }

    /**
     * @param id The id
     */
    public final void setId(Integer id) {
        mId = id;
    }

    /**
     * @return The Status
     */
    public String getStatus() {
        return mStatus;
    }

    /**
     * @param Status The Status
     */
    public final void setStatus(String Status) {
        mStatus = Status;
    }

    /**
     * @return The Comment
     */
    public String getComment() {
        return mComment;
    }

    /**
     * @param Comment The Comment
     */
    public final void setComment(String Comment) {
        mComment = Comment;
    }

    /**
     * @return The Created
     */
    public long getCreated() {
        // a 10-digit value is in seconds; convert it to milliseconds
        if(String.valueOf(mCreated).length() == 10){
            // The field itself is rewritten, so 1500000000 becomes 1500000000000. That value has
            // 13 digits, so later calls return it unchanged.
            mCreated = mCreated * 1000;
        }
        return mCreated;
    }

    /**
     * @param Created The Created
     */
    public final void setCreated(long Created) {
        mCreated = Created;
    }

    /**
     * @return The WebUser
     */
    public String getWebUser() {
        return mWebUser;
    }

    /**
     * @param WebUser The WebUser
     */
    public final void setWebUser(String WebUser) {
        mWebUser = WebUser;
    }

    /**
     * @return The AttachmentUrl
     */
    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * @param mImageUrl The mImageUrl
     */
    public final void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }
}
