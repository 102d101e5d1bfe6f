package com.obvetra.soa.model.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one history entry. Each field is filled from the JSON key in its annotation, so a
 * field can be renamed freely, but changing a key string breaks parsing.
 */
public class History {
    /**
     * The key is lowercase "id", unlike the capitalised keys below. Gson matches key names
     * exactly.
     */
    @SerializedName("id")
    private Integer mId;
    @SerializedName(value = "LocationId")
    private Integer mLocationId;
    @SerializedName(value = "Description")
    private String mDescription;
    /**
     * Latitude and Longitude are primitive doubles, so a missing key leaves them at 0.0 instead of
     * null. An absent coordinate cannot be told apart from a real zero.
     */
    @SerializedName(value = "Latitude")
    private double mLatitude;
    @SerializedName(value = "Longitude")
    private double mLongitude;
    /**
     * The flag fields are kept as the strings sent, not as booleans.
     */
    @SerializedName(value = "FlaggedResolvedByUser")
    private String mFlaggedResolvedByUser;
    @SerializedName(value = "SubCategoryId")
    private Integer mSubCategoryId;
    @SerializedName(value = "FlaggedInvalidByUser")
    private String mFlaggedInvalidByUser;
    @SerializedName(value = "CategoryId")
    private Integer mCategoryId;
    @SerializedName(value = "Category")
    private String mCategory;
    @SerializedName(value = "Region")
    private String mRegion;
    @SerializedName(value = "UserId")
    private Integer mUserId;
    /**
     * Created and Modified stay as the raw JSON strings. No date parsing happens in this class.
     */
    @SerializedName(value = "Created")
    private String mCreated;
    @SerializedName(value = "Modified")
    private String mModified;
    /**
     * Boxed Boolean, so a missing key gives null, and unboxing it in a condition throws
     * NullPointerException.
     */
    @SerializedName(value = "Active")
    private Boolean mActive;
    @SerializedName(value = "LinkedIssueId")
    private Integer mLinkedIssueId;
    @SerializedName(value = "Status")
    private String mStatus;
    @SerializedName(value = "UserGuid")
    private String mUserGuid;
    /**
     * Rating and the id fields are boxed Integers, so they are null when the key is absent.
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
     * @return The mLocationId
     */
    public Integer getLocationId() {
        return mLocationId;
    }

    /**
     * @param id The id
     */
    public final void setLocationId(Integer id) {
        mLocationId = id;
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
     * @return The FlaggedResolvedByUser
     */
    public String getFlaggedResolvedByUser() {
        return mFlaggedResolvedByUser;
    }

    /**
     * @param FlaggedResolvedByUser The FlaggedResolvedByUser
     */
    public final void setFlaggedResolvedByUser(String flaggedResolvedByUser) {
        this.mFlaggedResolvedByUser = flaggedResolvedByUser;
    }

    /**
     * @return The SubCategoryId
     */
    public Integer getSubCategoryId() {
        return mSubCategoryId;
    }

    /**
     * @param SubCategoryId The SubCategoryId
     */
    public void setSubCategoryId(Integer SubCategoryId) {
        this.mSubCategoryId = SubCategoryId;
    }

    /**
     * @return The FlaggedInvalidByUser
     */
    public String getFlaggedInvalidByUser() {
        return mFlaggedInvalidByUser;
    }

    /**
     * @param FlaggedInvalidByUser The FlaggedInvalidByUser
     */
    public final void setFlaggedInvalidByUser(String flaggedInvalidByUser) {
        this.mFlaggedInvalidByUser = flaggedInvalidByUser;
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

    public String getCategory() { return mCategory; }

    /**
     * @param category The Category
     */
    public final void setCategory(String category) {
        this.mCategory = category;
    }

    /**
     * @return The Region
     */
    public String getRegion() {
        return mRegion;
    }

    /**
     * @param Region The Region
     */
    public final void setRegion(String region) {
        this.mRegion = region;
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
     * @return The Status
     */
    public String getStatus() {
        return mStatus;
    }

    /**
     * @param status The Status
     */
    public final void setStatus(String Status) {
        this.mStatus = Status;
    }

    /**
     * @return The UserGuid
     */
    public String getUserGuid() {
        return mUserGuid;
    }

    /**
     * @param userGuid The UserGuid
     */
    public final void setUserGuid(String userGuid) {
        this.mUserGuid = userGuid;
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
