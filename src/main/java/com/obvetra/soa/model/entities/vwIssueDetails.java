package com.obvetra.soa.model.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Gson model of issue details. Unlike Notification, Created and Modified are read straight into
 * Date fields, so parsing depends on how the Gson instance handles dates.
 */
public class vwIssueDetails
{

    /**
     *
     * @return
     * The Id
     */
    public Integer getId()
    {
        return mId;
    }

    /**
     *
     * @param Id
     * The Id
     */
    public final void setId(Integer Id)
    {
        this.mId = Id;
    }

    /**
     *
     * @return
     * The Description
     */
    public String getDescription()
    {
        return mDescription;
    }

    /**
     *
     * @param Description
     * The Description
     */
    public final void setDescription(String Description)
    {
        this.mDescription = Description;
    }

    /**
     *
     * @return
     * The Latitude
     */
    public double getLatitude()
    {
        return mLatitude;
    }

    /**
     *
     * @param Latitude
     * The Latitude
     */
    public final void setLatitude(double Latitude)
    {
        this.mLatitude = Latitude;
    }

    /**
     *
     * @return
     * The Longitude
     */
    public double getLongitude()
    {
        return mLongitude;
    }

    /**
     *
     * @param Longitude
     * The Longitude
     */
    public final void setLongitude(double Longitude)
    {
        this.mLongitude = Longitude;
    }

    /**
     *
     * @return
     * The CategoryId
     */
    public Integer getCategoryId()
    {
        return mCategoryId;
    }

    /**
     *
     * @param CategoryId
     * The CategoryId
     */
    public final void setCategoryId(Integer CategoryId)
    {
        this.mCategoryId = CategoryId;
    }

    /**
     *
     * @return
     * The RegionId
     */
    public Integer getRegionId()
    {
        return mRegionId;
    }

    /**
     *
     * @param RegionId
     * The RegionId
     */
    public final void setRegionId(Integer RegionId)
    {
        this.mRegionId = RegionId;
    }

    /**
     *
     * @return
     * The UserId
     */
    public Integer getUserId()
    {
        return mUserId;
    }

    /**
     *
     * @param UserId
     * The UserId
     */
    public final void setUserId(Integer UserId)
    {
        this.mUserId = UserId;
    }

    /**
     *
     * @return
     * The Created
     */
    public Date getCreated()
    {
        return mCreated;
    }

    /**
     *
     * @param Created
     * The Created
     */
    public final void setCreated(Date Created)
    {
        this.mCreated = Created;
    }

    /**
     *
     * @return
     * The Modified
     */
    public Date getModified()
    {
        return mModified;
    }

    /**
     *
     * @param Modified
     * The Modified
     */
    public final void setModified(Date Modified)
    {
        this.mModified = Modified;
    }

    /**
     *
     * @return
     * The Active
     */
    public Boolean getActive()
    {
        // Returns null when Active was absent, and unboxing it then throws NullPointerException.
        return mActive;
    }

    /**
     *
     * @param Active
     * The Active
     */
    public final void setActive(Boolean Active)
    {
        this.mActive = Active;
    }

    /**
     *
     * @return
     * The LinkedIssueId
     */
    public Integer getLinkedIssueId()
    {
        return mLinkedIssueId;
    }

    /**
     *
     * @param LinkedIssueId
     * The LinkedIssueId
     */
    public final void setLinkedIssueId(Integer LinkedIssueId)
    {
        this.mLinkedIssueId = LinkedIssueId;
    }

    /**
     *
     * @return
     * The StatusDescription
     */
    public String getStatusDescription()
    {
        return mStatusDescription;
    }

    /**
     *
     * @param StatusDescription
     * The StatusDescription
     */
    public final void setStatusDescription(String StatusDescription)
    {
        this.mStatusDescription = StatusDescription;
    }

    /**
     *
     * @return
     * The StatusId
     */
    public Integer getStatusId()
    {
        return mStatusId;
    }

    /**
     *
     * @param StatusId
     * The StatusId
     */
    public final void setStatusId(Integer StatusId)
    {
        this.mStatusId = StatusId;
    }

    /**
     * The fields sit after the accessors. Gson maps them by annotation, so their position does not
     * matter.
     */
    @SerializedName("id")
    private Integer mId;
    @SerializedName("Description")
    private String mDescription;
    /**
     * Latitude and Longitude are primitive doubles and read as 0.0 when absent. The Integer and
     * Boolean fields stay null.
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
    @SerializedName("Created")
    private Date mCreated;
    /**
     * The key here is Modified, not LastModified as in Notification.
     */
    @SerializedName("Modified")
    private Date mModified;
    @SerializedName("Active")
    private Boolean mActive;
    @SerializedName("LinkedIssueId")
    private Integer mLinkedIssueId;
    @SerializedName("StatusDescription")
    private String mStatusDescription;
    @SerializedName("StatusId")
    private Integer mStatusId;

}
