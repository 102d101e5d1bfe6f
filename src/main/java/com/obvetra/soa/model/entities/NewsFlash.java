/*
 * Holds a news item: position, radius, priority, region, active flag, Date timestamps and an
 * attachment URL, under the Gson keys shown. An instance comes either straight from Gson or from
 * Convert. Convert builds one from a NewsFlashWcf by copying its fields and parsing its Created
 * and Modified values with DateUtil.JsonDateStringToDate, and ConvertList applies Convert to a
 * whole list. Neither conversion method reads or changes the receiver, so any instance, even an
 * empty one, can be used to call them.
 */
package com.obvetra.soa.model.entities;

import com.google.gson.annotations.SerializedName;
import com.obvetra.common.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsFlash {


    @SerializedName(value = "id")
    private Integer mId;
    /**
     * This field is primitive, so a missing JSON value reads as 0.0; the boxed id and Active flag
     * read as null instead.
     */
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
     * When Gson builds this class directly, it fills the Date itself, following that Gson
     * instance's date handling. Convert fills it from DateUtil instead.
     */
    @SerializedName(value = "Created")
    private Date mCreated;
    @SerializedName(value = "Modified")
    private Date mModified;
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
    public Date getCreated() {
        // Returns the stored Date itself, not a copy, so a caller that changes it changes this
        // entity.
        return mCreated;
    }

    /**
     * @param Created The Created
     */
    public final void setCreated(Date created) {
        this.mCreated = created;
    }

    /**
     * @return The Modified
     */
    public Date getModified() {
        return mModified;
    }

    /**
     * @param Modified The Modified
     */
    public final void setModified(Date modified) {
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

    /**
     * Builds a new ArrayList with one converted entry per input, in input order. An empty input
     * gives an empty list, and a null input throws NullPointerException at size().
     */
    public List<NewsFlash> ConvertList(List<NewsFlashWcf> newsFlashWcfList) {
        List<NewsFlash> newsFlashList = new ArrayList<NewsFlash>();
        for (int i = 0; i < newsFlashWcfList.size(); i++) {
            // A null element is passed on to Convert, which dereferences it and throws.
            NewsFlash newsFlash = Convert(newsFlashWcfList.get(i));
            newsFlashList.add(newsFlash);
        }
        return newsFlashList;
    }


    /**
     * Every field of the result comes from the argument. Created and Modified are the only values
     * transformed; the rest are copied as the NewsFlashWcf getters return them.
     */
    public NewsFlash Convert(NewsFlashWcf newsFlashWcf) {

        NewsFlash localNewsFlash = new NewsFlash();
        localNewsFlash.setId(newsFlashWcf.getId());
        localNewsFlash.setDescription(newsFlashWcf.getDescription());
        localNewsFlash.setLatitude(newsFlashWcf.getLatitude());
        localNewsFlash.setLongitude(newsFlashWcf.getLongitude());
        localNewsFlash.setActive(newsFlashWcf.getActive());
        localNewsFlash.setRegion(newsFlashWcf.getRegion());
        // Parses the WCF date form into a Date. Whatever DateUtil returns for a missing or
        // unparseable value is stored as it is.
        localNewsFlash.setCreated(DateUtil.JsonDateStringToDate(newsFlashWcf.getCreated()));
        localNewsFlash.setModified(DateUtil.JsonDateStringToDate(newsFlashWcf.getModified()));
        localNewsFlash.setActive(newsFlashWcf.getActive());
        localNewsFlash.setRadius(newsFlashWcf.getRadius());
        localNewsFlash.setPriority(newsFlashWcf.getPriority());
        localNewsFlash.setImageUrl(newsFlashWcf.getImageUrl());

        return localNewsFlash;
    }


}
