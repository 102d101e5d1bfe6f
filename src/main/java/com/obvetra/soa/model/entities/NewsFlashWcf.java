package com.obvetra.soa.model.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one news flash as the service sends it. Created and Modified stay as raw strings,
 * and Region is a plain string rather than a Region object.
 */
public class NewsFlashWcf
{
    @SerializedName("Active")
    private Boolean mActive;
    @SerializedName("Created")
    private String mCreated;
    @SerializedName("Description")
    private String mDescription;
    /**
     * The key is lowercase id, unlike the other keys, so its case must match the JSON exactly.
     */
    @SerializedName("id")
    private Integer mId;
    /**
     * The JSON key is AttachmentUrl, but the field and its accessors use the name ImageUrl.
     */
    @SerializedName("AttachmentUrl")
    private String mImageUrl;
    /**
     * Latitude, Longitude, Priority and Radius are primitive doubles, so a missing key leaves them
     * at 0.0. Active and Id are boxed and stay null instead.
     */
    @SerializedName("Latitude")
    private double mLatitude;
    @SerializedName("Longitude")
    private double mLongitude;
    @SerializedName("Modified")
    private String mModified;
    /**
     * Priority is held as a double, not an integer.
     */
    @SerializedName("Priority")
    private double mPriority;
    @SerializedName("Radius")
    private double mRadius;
    @SerializedName("Region")
    private String mRegion;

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
     * The Priority
     */
    public double getPriority()
    {
        return mPriority;
    }

    /**
     *
     * @param Priority
     * The Priority
     */
    public final void setPriority(double Priority)
    {
        this.mPriority = Priority;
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
     * The Region
     */
    public String getRegion()
    {
        return mRegion;
    }

    /**
     *
     * @param Region
     * The Region
     */
    public final void setRegion(String Region)
    {
        this.mRegion = Region;
    }

    /**
     *
     * @return
     * The Radius
     */
    public double getRadius()
    {
        return mRadius;
    }

    /**
     *
     * @param Radius
     * The Radius
     */
    public final void setRadius(double Radius)
    {
        this.mRadius = Radius;
    }

    /**
     *
     * @return
     * The Active
     */
    public Boolean getActive()
    {
        // Returns null when Active was absent, and unboxing it directly then throws
        // NullPointerException.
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
     * The ImageUrl
     */
    public String getImageUrl()
    {
        return mImageUrl;
    }

    /**
     *
     * @param ImageUrl
     * The ImageUrl
     */
    public final void setImageUrl(String ImageUrl)
    {
        this.mImageUrl = ImageUrl;
    }
}
