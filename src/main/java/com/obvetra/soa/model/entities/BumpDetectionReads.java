/*
 * Collects three-axis readings into one bump section and summarises it. The first AddBump call
 * fixes the start time, start location, speed and initial peak. Each later call appends a reading
 * and may move the peak. The call that brings the count to the configured per-section maximum
 * records the end location and time and computes the averages. The duration and magnitude getters
 * depend on that closing call, since the end time and average are set only there.
 */
package com.obvetra.soa.model.entities;

import android.content.Context;

import com.obvetra.common.DateFormat;
import com.obvetra.common.Transporter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BumpDetectionReads {
    private LatitudeLongitude mStartLocation;
    private LatitudeLongitude mMaxLocation;
    private LatitudeLongitude mEndLocation;
    private Bump mBumpAverage;
    private Bump mBumpMax;
    private float mSpeed;
    private Date mStartTime;
    private Date mEndTime;
    private List<Bump> mBumps;
    /**
     * Refreshed from Transporter on every AddBump call, so the logging setting can change within a
     * section.
     */
    private Boolean FileLogging = false;

    public int getReadCount() {
        return mBumps.size();
    }

    /**
     * Returns the section length in whole seconds, truncated: 2500 ms gives 2. Before the section
     * closes, mEndTime is null, the subtraction throws, and the result is -1.
     */
    public Long getDuration() {
        Long output = 0L;
        try {
            output = mEndTime.getTime() - mStartTime.getTime();
            output = output / 1000L;
        } catch (Exception e) {
            e.getMessage();
            output = -1L;
        }
        return output;
    }

    private Bump getBumpMax() { return mBumpMax; }
    private void setBumpMax(Bump bumpMax) { mBumpMax = bumpMax; }
    public float getSpeed() { return mSpeed; }
    private void setSpeed(float speed) { mSpeed = speed; }

    /**
     * Walks consecutive pairs of readings, so n readings give n-1 component-wise absolute
     * differences, but it divides their sums by n. For x values 1, 4, 2 the differences are 3 and
     * 2, giving 5/3 ≈ 1.67. It also replaces mBumpMax with the pair difference whose x+y+z sum is
     * largest, starting from (0,0,0). After this call mBumpMax holds a difference, not a raw
     * reading. With a single reading, the averages and the peak are all zero.
     */
    private void setBumpsAverage() {
        float sx = 0;
        float sy = 0;
        float sz = 0;
        setBumpMax(new com.obvetra.soa.model.entities.Bump(0, 0, 0));
        for (int i = 0; i < mBumps.size() - 1; i += 1) {
            sx = sx + Math.abs(mBumps.get(i).x - mBumps.get(i + 1).x);
            sy = sy + Math.abs(mBumps.get(i).y - mBumps.get(i + 1).y);
            sz = sz + Math.abs(mBumps.get(i).z - mBumps.get(i + 1).z);
            float x = Math.abs(mBumps.get(i).x - mBumps.get(i + 1).x);
            float y = Math.abs(mBumps.get(i).y - mBumps.get(i + 1).y);
            float z = Math.abs(mBumps.get(i).z - mBumps.get(i + 1).z);
            com.obvetra.soa.model.entities.Bump bumpMax = getBumpMax();
            if (bumpMax.x + bumpMax.y + bumpMax.z < x + y + z) {
                setBumpMax(new com.obvetra.soa.model.entities.Bump(x,y,z));
            }
        }
        sx = sx / mBumps.size();
        sy = sy / mBumps.size();
        sz = sz / mBumps.size();
        mBumpAverage = new com.obvetra.soa.model.entities.Bump(sx,sy,sz);
    }

    /**
     * Euclidean length of the average difference vector: an average of (3, 4, 0) gives 5.0.
     * mBumpAverage is null until the section closes, so calling this earlier throws.
     */
    public Double getBumpsAveragePolar() {
        Double Displacement = Math.sqrt(
                (mBumpAverage.x * mBumpAverage.x) +
                (mBumpAverage.y * mBumpAverage.y) +
                (mBumpAverage.z * mBumpAverage.z));//Magnitude.
        return Displacement;
    }

    /**
     * Length of the component-wise gap between the average and the peak difference: average (1, 1,
     * 0) and peak (4, 5, 0) give sqrt(9+16) = 5.0.
     */
    public Double getBumpsMaxPolar() {
        com.obvetra.soa.model.entities.Bump displacement = new com.obvetra.soa.model.entities.Bump(
                Math.abs(mBumpAverage.x - mBumpMax.x),
                Math.abs(mBumpAverage.y - mBumpMax.y),
                Math.abs(mBumpAverage.z - mBumpMax.z));
        Double Displacement = Math.sqrt(
                (displacement.x * displacement.x) +
                (displacement.y * displacement.y) +
                (displacement.z * displacement.z));//Magnitude.
        return Displacement;
    }

    private void WriteToLogFile(String Line) {
        if (FileLogging) {
            // ToDo - Write Bump info to file.
        }
    }

    public void AddBump(Context context, Bump bump, LatitudeLongitude location, Date dateTime) {
        FileLogging = Transporter.getLogBumpsDetectionToFile(context);
        if (mBumps == null) { mBumps = new ArrayList<>(); }
        // A null peak marks the first reading of a section, because the peak is set only from here
        // on.
        if (mBumpMax == null) {
            mStartTime = dateTime;
            setStartLocation(location);
            setBumpMax(bump);
            mBumps.add(bump);
            setMaxLocation(location);
            setSpeed(location.getSpeed());
            if (FileLogging) {
                WriteToLogFile(" -------- New Bump Section -------- ");
                DateFormat df = new DateFormat(dateTime);
                WriteToLogFile("DateTime Start: " + df.getDotNetDisplayDate());
                WriteToLogFile("Speed: " + location.getSpeed());
                WriteToLogFile("x\t\t  y\t\t  z");
                WriteToLogFile(String.valueOf(bump.x) + "\t  " + String.valueOf(bump.y) + "\t  " + String.valueOf(bump.z));
            }
        } else {
            // Ranks readings by the plain sum of their components, so a negative component lowers
            // the score; the max location follows the reading with the highest sum.
            if (bump.x + bump.y + bump.z > mBumpMax.x + mBumpMax.y + mBumpMax.z) {
                setBumpMax(bump);
                mBumps.add(bump);
                if (FileLogging) {
                    WriteToLogFile(String.valueOf(bump.x) + "\t  " + String.valueOf(bump.y) + "\t  " + String.valueOf(bump.z));
                }
                setMaxLocation(location);
            } else {
                mBumps.add(bump);
                if (FileLogging) {
                    WriteToLogFile(String.valueOf(bump.x) + "\t  " + String.valueOf(bump.y) + "\t  " + String.valueOf(bump.z));
                }
            }
        }

        Double maximumPerSectionBumpDetection = Transporter.getMaximumPerSectionBumpDetection(context);
        // The Double is unboxed and compared numerically with the int size, so a limit of 10.0
        // closes the section on exactly the tenth reading. Readings added past the limit never
        // match again, and the summary is not recomputed.
        if (maximumPerSectionBumpDetection == mBumps.size()) {
            setEndLocation(location);
            setBumpsAverage();
            mEndTime = dateTime;
            if (FileLogging) {
                WriteToLogFile(" ");
                WriteToLogFile("mBumpAverage: " + String.valueOf(mBumpAverage.x) + "\t  " + String.valueOf(mBumpAverage.y) + "\t  " + String.valueOf(mBumpAverage.z));
                WriteToLogFile("mBumpMax: " + String.valueOf(mBumpMax.x) + "\t  " + String.valueOf(mBumpMax.y) + "\t  " + String.valueOf(mBumpMax.z));
                WriteToLogFile("Average Polar: " + getBumpsAveragePolar());
                WriteToLogFile("Max Polar: " + getBumpsMaxPolar());
                WriteToLogFile("Start GPS: " + mStartLocation.getLatitude() + "\t  " + mStartLocation.getLongitude());
                WriteToLogFile("Max GPS: " + mMaxLocation.getLatitude() + "\t  " + mMaxLocation.getLongitude());
                WriteToLogFile("End GPS: " + mEndLocation.getLatitude() + "\t  " + mEndLocation.getLongitude());
                DateFormat df = new DateFormat(dateTime);
                WriteToLogFile("DateTime End: " + df.getDotNetDisplayDate());
                WriteToLogFile(" ");
                WriteToLogFile(" -------- End Bump Section -------- ");
                WriteToLogFile(" ");
            }
        }
    }

    public LatitudeLongitude getMaxLocation() {return mMaxLocation;}
    private void setMaxLocation(LatitudeLongitude location) {mMaxLocation = location;}

    public LatitudeLongitude getStartLocation() {return mStartLocation;}
    private void setStartLocation(LatitudeLongitude location) {mStartLocation = location;}

    public LatitudeLongitude getEndLocation() {return mEndLocation;}
    private void setEndLocation(LatitudeLongitude location) {mEndLocation = location;}
}
