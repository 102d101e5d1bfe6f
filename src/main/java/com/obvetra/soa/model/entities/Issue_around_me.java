package com.obvetra.soa.model.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of an issue near a location. Unlike History, it carries RegionId and StatusId as
 * numbers instead of Region and Status text.
 */
public class Issue_around_me {
    /**
     * Lowercase "id" key, while the other keys are capitalised.
     */
    @SerializedName("id")
    private Integer mId;
    @SerializedName("Description")
    private String mDescription;
    /**
     * Primitive doubles, so a missing coordinate reads as 0.0.
     */
    @SerializedName("Latitude")
    private double mLatitude;
    @SerializedName("Longitude")
    private double mLongitude;
    @SerializedName("CategoryId")
    private Integer mCategoryId;
    @SerializedName("RegionId")
    private Integer mRegionId;
    @SerializedName("UserId")
    private Integer mUserId;
    /**
     * Created and Modified are kept as raw strings and are not parsed here.
     */
    @SerializedName("Created")
    private String mCreated;
    @SerializedName(value = "Modified")
    private String mModified;
    /**
     * Boxed Boolean, so an absent key gives null.
     */
    @SerializedName(value = "Active")
    private Boolean mActive;
    @SerializedName(value = "LinkedIssueId")
    private Integer mLinkedIssueId;
    @SerializedName(value = "StatusId")
    private Integer mStatusId;
    /**
     * Boxed Integer, so Rating is null when it is not sent.
     */
    @SerializedName(value = "Rating")
    private Integer mRating;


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
     * @return The Description
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * @param Description The Description
     */
    public final void setDescription(String description) {
        this.mDescription = description;
    }

    /**
     * @return The Latitude
     */
    public double getLatitude() {
        return mLatitude;
    }

    /**
     * @param Latitude The Latitude
     */
    public final void setLatitude(double latitude) {
        this.mLatitude = latitude;
    }

    /**
     * @return The Longitude
     */
    public double getLongitude() {
        return mLongitude;
    }

    /**
     * @param Longitude The Longitude
     */
    public final void setLongitude(double longitude) {
        this.mLongitude = longitude;
    }

    /**
     * @return The CategoryId
     */
    public Integer getCategoryId() {
        return mCategoryId;
    }

    /**
     * @param CategoryId The CategoryId
     */
    public final void setCategoryId(Integer categoryId) {
        this.mCategoryId = categoryId;
    }

    /**
     * @return The RegionId
     */
    public Integer getRegionId() {
        return mRegionId;
    }

    /**
     * @param RegionId The RegionId
     */
    public final void setRegionId(Integer regionId) {
        this.mRegionId = regionId;
    }

    /**
     * @return The UserId
     */
    public Integer getUserId() {
        return mUserId;
    }

    /**
     * @param UserId The UserId
     */
    public final void setUserId(Integer userId) {
        this.mUserId = userId;
    }

    /**
     * @return The Created
     */
    public String getCreated() {
        return mCreated;
    }

    /**
     * @param Created The Created
     */
    public final void setCreated(String created) {
        this.mCreated = created;
    }

    /**
     * @return The Modified
     */
    public String getModified() {
        return mModified;
    }

    /**
     * @param Modified The Modified
     */
    public final void setModified(String modified) {
        this.mModified = modified;
    }


    /**
     * @return The Active
     */
    public Boolean getActive() {
        return mActive;
    }

    /**
     * @param Active The Active
     */
    public final void setActive(Boolean active) {
        this.mActive = active;
    }


    /**
     * @return The LinkedIssueId
     */
    public Integer getLinkedIssueId() {
        return mLinkedIssueId;
    }

    /**
     * @param LinkedIssueId The LinkedIssueId
     */
    public final void setLinkedIssueId(Integer linkedIssueId) {
        this.mLinkedIssueId = linkedIssueId;
    }


    /**
     * @return The StatusId
     */
    public Integer getStatusId() {
        return mStatusId;
    }

    /**
     * @param StatusId The StatusId
     */
    public final void setStatusId(Integer StatusId) {
        this.mStatusId = StatusId;
    }

    /**
     * @return The Rating
     */
    public Integer getRating() {
        return mRating;
    }

    /**
     * @param Rating The Rating
     */
    public final void setRating(Integer Rating) {
        this.mRating = Rating;
    }


}
