/*
 * Holds one issue notification with its dates as Date objects, and builds such objects from
 * NotificationWcf, whose dates arrive as strings. ConvertList walks a list in order and hands each
 * element to Convert, which copies every field across and passes the two date strings through
 * DateUtil.JsonDateStringToDate. Both converters are instance methods that read no field of the
 * receiving object, so any Notification, even an empty one, can serve as the converter.
 */
package com.obvetra.soa.model.entities;

import com.google.gson.annotations.SerializedName;
import com.obvetra.common.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Notification
{
    @SerializedName("IssueId")
    private Integer mIssueId;
    /**
     * The JSON key Comment, not Description, fills this field, the same key NotificationWcf uses.
     */
    @SerializedName("Comment")
    private String mDescription;
    /**
     * Latitude and Longitude are primitive doubles, so when their keys are absent they stay 0.0
     * rather than null.
     */
    @SerializedName("Latitude")
    private double mLatitude;
    @SerializedName("Longitude")
    private double mLongitude;
    @SerializedName("CategoryId")
    private Integer mCategoryId;
    /**
     * Convert fills this from the Created string of NotificationWcf after parsing it.
     */
    @SerializedName("Created")
    private Date mCreated;
    /**
     * The LastModified key maps to this field, which is read and written as getModified and
     * setModified.
     */
    @SerializedName("LastModified")
    private Date mModified;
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

    /**
     * Returns a new ArrayList with one converted Notification per input element, in input order.
     * An empty input gives an empty list, and a null input throws NullPointerException at
     * list.size(). For a list of three items the loop runs for i = 0, 1 and 2, and the result has
     * three entries.
     */
    public List<Notification> ConvertList(List<NotificationWcf> list)
    {
        List<Notification> rList = new ArrayList<>();

        for (int i = 0; i < list.size(); i++)
        {
            Notification notification = Convert(list.get(i));
            rList.add(notification);
        }

        return rList;
    }

    /**
     * Builds a fresh Notification and only reads from value; a null value throws
     * NullPointerException at the first getter. Boxed fields such as CategoryId and Rating are
     * copied as they are, so nulls pass through, while Latitude and Longitude are copied as
     * doubles.
     */
    public Notification Convert(NotificationWcf value)
    {
        Notification result = new Notification();

        result.setCategoryId(value.getCategoryId());
        // Only the two date fields are transformed; whatever DateUtil.JsonDateStringToDate returns
        // is stored unchanged.
        result.setCreated(DateUtil.JsonDateStringToDate(value.getCreated()));
        result.setDescription(value.getDescription());
        result.setIssueId(value.getIssueId());
        result.setLatitude(value.getLatitude());
        result.setLongitude(value.getLongitude());
        result.setModified(DateUtil.JsonDateStringToDate(value.getModified()));
        result.setRating(value.getRating());
        result.setStatusDescription(value.getStatusDescription());
        result.setStatusId(value.getStatusId());

        return result;
    }

}
