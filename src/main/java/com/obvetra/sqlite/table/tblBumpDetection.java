/*
 * Plain holder for one bump-detection record: an id, a sync flag, a speed, start, end and max
 * coordinates, a duration, an axis and several measured values. Each value is set and read through
 * its own getter and setter, with no checks or derived values. All fields except speed are boxed
 * and stay null until set, so callers must allow for null before unboxing.
 */
package com.obvetra.sqlite.table;

public class tblBumpDetection
{
    /**
     * Null until a setter assigns it.
     */
    private Integer mId;

    private Boolean mSynced;

    /**
     * Primitive float, so an unset speed reads as 0 rather than null.
     */
    private float mSpeed;

    private Double mStartLatitude;
    private Double mStartLongitude;
    private Double mEndLatitude;
    private Double mEndLongitude;

    /**
     * Boxed Long, so a missing duration is null, not 0.
     */
    private Long mDuration;
    private Double mPSR;
    private Double mMaxLatitude;
    private Double mMaxLongitude;
    private String mAxis;
    private Double mValue;

    public Integer getId()
    {
        return mId;
    }

    /**
     * Setters are final, so a subclass cannot change how a value is stored.
     */
    public final void setId(Integer id)
    {
        mId = id;
    }

    public Boolean getSynced()
    {
        return mSynced;
    }

    public final void setSynced(Boolean synced)
    {
        mSynced = synced;
    }

    public float getSpeed()
    {
        return mSpeed;
    }

    public final void setSpeed(float speed)
    {
        mSpeed = speed;
    }

    public Double getStartLatitude()
    {
        return mStartLatitude;
    }

    public final void setStartLatitude(Double latitude)
    {
        mStartLatitude = latitude;
    }

    public Double getStartLongitude()
    {
        return mStartLongitude;
    }

    public final void setStartLongitude(Double longitude)
    {
        mStartLongitude = longitude;
    }

    public Double getEndLatitude()
    {
        return mEndLatitude;
    }

    public final void setEndLatitude(Double latitude)
    {
        mEndLatitude = latitude;
    }

    public Double getEndLongitude()
    {
        return mEndLongitude;
    }

    public final void setEndLongitude(Double end)
    {
        mEndLongitude = end;
    }

    public Long getDuration()
    {
        return mDuration;
    }

    public final void setDuration(Long duration)
    {
        mDuration = duration;
    }

    public Double getPSR()
    {
        return mPSR;
    }

    public final void setPSR(Double psr)
    {
        mPSR = psr;
    }

    public Double getMaxLatitude()
    {
        return mMaxLatitude;
    }

    public final void setMaxLatitude(Double latitude)
    {
        mMaxLatitude = latitude;
    }

    public Double getMaxLongitude()
    {
        return mMaxLongitude;
    }

    public final void setMaxLongitude(Double longitude)
    {
        mMaxLongitude = longitude;
    }

    public String getAxis()
    {
        return mAxis;
    }

    public final void setAxis(String axis)
    {
        mAxis = axis;
    }

    public Double getValue()
    {
        return mValue;
    }

    public final void setValue(Double value)
    {
        mValue = value;
    }
}
