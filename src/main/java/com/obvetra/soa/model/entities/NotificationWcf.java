package com.obvetra.soa.model.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a notification as received. It uses the same JSON keys as Notification but keeps
 * Created and LastModified as strings, so Gson never parses a date here. Notification.Convert does
 * that.
 */
public class NotificationWcf
{
    @SerializedName("IssueId")
    private Integer mIssueId;
    /**
     * Comment in the JSON becomes Description here. Notification uses the same mapping, so change
     * both together.
     */
    @SerializedName("Comment")
    private String mDescription;
    /**
     * These are primitive doubles, so a missing Latitude or Longitude reads as 0.0, not null.
     */
    @SerializedName("Latitude")
    private double mLatitude;
    @SerializedName("Longitude")
    private double mLongitude;
    @SerializedName("CategoryId")
    private Integer mCategoryId;
    @SerializedName("Created")
    private String mCreated;
    /**
     * The key is LastModified, while the accessors say Modified.
     */
    @SerializedName("LastModified")
    private String mModified;
    @SerializedName("StatusId")
    private Integer mStatusId;
    @SerializedName("StatusDescription")
    private String mStatusDescription;
    @SerializedName("Rating")
    private Integer mRating;


    /**
     *
     * @return
     * The Id
     */
    public Integer getIssueId()
    {
        return mIssueId;
    }

    /**
     *
     * @param IssueId
     * The Id
     */
    public final void setIssueId(Integer IssueId)
    {
        this.mIssueId = IssueId;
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
     * The Created
     */
    public String getCreated()
    {
        return mCreated;
    }

    /**
     *
     * @param Created
     * The Created
     */
    public final void setCreated(String Created)
    {
        this.mCreated = Created;
    }

    /**
     *
     * @return
     * The Modified
     */
    public String getModified()
    {
        return mModified;
    }

    /**
     *
     * @param Modified
     * The Modified
     */
    public final void setModified(String Modified)
    {
        this.mModified = Modified;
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
     * The Rating
     */
    public Integer getRating()
    {
        return mRating;
    }

    /**
     *
     * @param Rating
     * The Rating
     */
    public final void setRating(Integer Rating)
    {
        this.mRating = Rating;
    }
}
