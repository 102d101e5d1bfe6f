package com.obvetra.soa.model.entities;

import com.google.gson.annotations.SerializedName;
import com.obvetra.model.issue.Sortable;

import java.util.Date;

/**
 * News flash with numeric timestamps. It satisfies Sortable through getCreatedDate.
 */
public class NewsFlashV2 implements Sortable {

    @SerializedName(value = "id")
    private Integer mId;
    @SerializedName("Priority")
    private double mPriority;
    @SerializedName("Description")
    private String mDescription;
    @SerializedName("Latitude")
    private double mLatitude;
    @SerializedName("Longitude")
    private double mLongitude;
    @SerializedName("Region")
    private String mRegion;
    @SerializedName(value = "Radius")
    private double mRadius;
    @SerializedName(value = "Active")
    private Boolean mActive;
    /**
     * Created and Modified are primitive longs, so they are 0 when absent.
     */
    @SerializedName(value = "Created")
    private long mCreated;
    @SerializedName(value = "Modified")
    private long mModified;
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
     * @return The Priority
     */
    public double getPriority() {
        return mPriority;
    }

    /**
     * @param Priority The Priority
     */
    public final void setPriority(double priority) {
        mPriority = priority;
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
     * @return The Region
     */
    public String getRegion() {
        return mRegion;
    }

    /**
     * @param Region The Region
     */
    public final void setRegion(String Region) {
        mRegion = Region;
    }

    /**
     * @return The Radius
     */
    public double getRadius() {
        return mRadius;
    }

    /**
     * @param Radius The Radius
     */
    public final void setRadius(double Radius) {
        this.mRadius = Radius;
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
     * @return The Created
     */
    public long getCreated() {
        // Returns the stored number without any conversion. It may still be in seconds if
        // getCreatedDate has not yet run.
        return mCreated;
    }

    @Override
    public Date getCreatedDate() {
        // a 10-digit value is in seconds; convert it to milliseconds
        if (String.valueOf(mCreated).length() == 10) {
            // Rewrites the field, so 1500000000 becomes 1500000000000. The 13-digit result is not
            // multiplied again on later calls.
            mCreated = mCreated * 1000;
        }
        // Any length other than 10 digits is taken as milliseconds, so 0 gives the epoch.
        Date date = new Date(mCreated);
        return date;
    }

    /**
     * @param Created The Created
     */
    public final void setCreated(long created) {
        this.mCreated = created;
    }

    /**
     * @return The Modified
     */
    public long getModified() {
        // Modified never gets the seconds-to-milliseconds conversion.
        return mModified;
    }

    public final void setModified(long modified) {
        this.mModified = modified;
    }


    /**
     * @return The ImageUrl
     */
    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * @param ImageUrl The ImageUrl
     */
    public final void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }


}
