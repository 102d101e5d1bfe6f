/*
 * Converts stored rows of type tblBumpDetection into Gson-serializable detection objects. A row's
 * start and end coordinates become LatitudeLongitude values, and its duration and PSR are copied.
 * Its peak value, axis and coordinates are packed into a MaxAcceleration. The list Convert calls
 * the single-row Convert on each element in order, so the output has the same length and order as
 * the input.
 */
package com.obvetra.soa.model.entities;

import com.google.gson.annotations.SerializedName;
import com.obvetra.sqlite.table.tblBumpDetection;

import java.util.ArrayList;
import java.util.List;

public class BumpDetection {
    @SerializedName("Start")
    private LatitudeLongitude mStart;
    @SerializedName("End")
    private LatitudeLongitude mEnd;
    @SerializedName("Duration")
    private Long mDuration;
    @SerializedName("PSR")
    private Double mPSR;
    @SerializedName("MaxAcceleration")
    private MaxAcceleration mMaxAcceleration;

    public LatitudeLongitude getStart() {
        return mStart;
    }
    public final void setStart(LatitudeLongitude start) { mStart = start; }

    public LatitudeLongitude getEnd() {
        return mEnd;
    }
    public final void setEnd(LatitudeLongitude end) { mEnd = end; }

    public Long getDuration() {
        return mDuration;
    }
    public final void setDuration(Long duration) { mDuration = duration; }

    public Double getPSR() {
        return mPSR;
    }
    public final void setPSR(Double PSR) {
        mPSR = PSR;
    }

    public MaxAcceleration getMaxAcceleration() {
        return mMaxAcceleration;
    }
    public final void setMaxAcceleration(MaxAcceleration maxAcceleration) {
        mMaxAcceleration = maxAcceleration;
    }

    /**
     * Needs an instance only to reach the row converter. A null input list throws, an empty one
     * gives an empty list, and rows that fail to convert appear as null entries.
     */
    public List<BumpDetection> Convert(List<tblBumpDetection> tblBumpDetections) {
        List<BumpDetection> output = new ArrayList<>();
        for (int i = 0; i < tblBumpDetections.size(); i += 1) {
            output.add(Convert(tblBumpDetections.get(i)));
        }
        return output;
    }

    public BumpDetection Convert(tblBumpDetection tblBump) {
        BumpDetection detection = null;
        try {
            detection = new BumpDetection();
            LatitudeLongitude latitudeLongitude = new LatitudeLongitude(tblBump.getStartLatitude(), tblBump.getStartLongitude());
            detection.setStart(latitudeLongitude);
            latitudeLongitude = new LatitudeLongitude(tblBump.getEndLatitude(), tblBump.getEndLongitude());
            detection.setEnd(latitudeLongitude);
            detection.setDuration(tblBump.getDuration());
            detection.setPSR(tblBump.getPSR());
            MaxAcceleration maxAcceleration = new MaxAcceleration();
            maxAcceleration.setValue(tblBump.getValue());
            maxAcceleration.setAxis(tblBump.getAxis());
            latitudeLongitude = new LatitudeLongitude(tblBump.getMaxLatitude(), tblBump.getMaxLongitude());
            maxAcceleration.setLocation(latitudeLongitude);
            detection.setMaxAcceleration(maxAcceleration);
        } catch (Exception e) {
            e.getMessage();
            detection = null;
        }
        return detection;
    }
}
