/*
 * Wraps a Date and splits it into calendar fields to build display strings. The constructor and
 * both DateObject overloads store the date and cache day of week, day of month, one-based month
 * and year. Hour, minute and second are instead recomputed from the stored date on each call, in
 * the default time zone. getDisplayDateTime, getDisplayDate, getDisplayTime and
 * getDotNetDisplayDate compose these values using hmsDisplay padding and the month lookup through
 * getMonthNameShort and getMonthNumber. Setters change only the cached fields, while the hour,
 * minute and second getters keep reading date.
 */
package com.obvetra.common;

import java.util.Calendar;
import java.util.Date;

public class DateFormat {
    /**
     * Calendar.DAY_OF_WEEK value: 1 is Sunday through 7 Saturday.
     */
    private int dayOfWeek;
    private int dayOfMonth;
    /**
     * One-based month, 1 to 12.
     */
    private int monthNo;
    private int year;
    private Date date;

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public void setDayOfMonth(int dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public int getMonthNo() {
        return monthNo;
    }

    public void setMonthNo(int monthNo) {
        this.monthNo = monthNo;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public DateFormat(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int minute = cal.get(Calendar.MINUTE);
        this.date = date;
        setDayOfWeek(cal.get(Calendar.DAY_OF_WEEK));
        setDayOfMonth(cal.get(Calendar.DAY_OF_MONTH));
        // Calendar.MONTH counts from 0, so November (10) is stored as 11.
        setMonthNo(cal.get(Calendar.MONTH) + 1);
        setYear(cal.get(Calendar.YEAR));
    }
    /**
     * Reinitialises this instance in place and returns it for chaining; the Long overload does the
     * same from epoch milliseconds.
     */
    public DateFormat DateObject(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int minute = cal.get(Calendar.MINUTE);
        this.date = date;
        setDayOfWeek(cal.get(Calendar.DAY_OF_WEEK));
        setDayOfMonth(cal.get(Calendar.DAY_OF_MONTH));
        setMonthNo(cal.get(Calendar.MONTH) + 1);
        setYear(cal.get(Calendar.YEAR));
        return this;
    }
    /**
     * A null Long fails with NullPointerException when unboxed by setTime.
     */
    public DateFormat DateObject(Long date) {
        Date newDate = new Date();
        newDate.setTime(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(newDate);
        int minute = cal.get(Calendar.MINUTE);
        this.date = newDate;
        setDayOfWeek(cal.get(Calendar.DAY_OF_WEEK));
        setDayOfMonth(cal.get(Calendar.DAY_OF_MONTH));
        setMonthNo(cal.get(Calendar.MONTH) + 1);
        setYear(cal.get(Calendar.YEAR));
        return this;
    }

    /**
     * Reads HOUR_OF_DAY, 0 to 23, from the stored date each time, not from the cached fields.
     */
    public int getHourOfDay() {
        Calendar cal = Calendar.getInstance();
        Integer Hour = 0;
        cal.setTime(this.date);
        Hour = cal.get(Calendar.HOUR_OF_DAY);
        return Hour;
    }

    public int getMinuteOfDay() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(this.date);
        int minute = cal.get(Calendar.MINUTE);
        return minute;
    }
    public int getSecondOfDay() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(this.date);
        int second = cal.get(Calendar.SECOND);
        return second;
    }


    /**
     * Pads to two digits: 7 gives "07", while 12 and 123 are returned unchanged.
     */
    public String hmsDisplay(int input) {
        String output = "";
        String worker = String.valueOf(input);
        if (input < 10)
            worker = "0" + worker;

        output = worker;
        return output;
    }

    public String getDisplayDateTime() {
        String output = "";
        // Joins date and time with " | ", e.g. "2014/11/09 | 11:50", or "Today | 11:50" for a date
        // on the current calendar day.
        output = (this.getDisplayDate() + " | " + this.getDisplayTime());

        return output;
    }

    public String getDotNetDisplayDate() {
        String output = "";
        try {
            // Builds e.g. "2014-11-09T11:50:57Z" from local time fields; the trailing Z is literal
            // and no conversion to UTC is made.
            output = (this.getYear() + "-" + this.getMonthNumber() + "-" + hmsDisplay(this.getDayOfMonth())+"T"+
                    hmsDisplay(this.getHourOfDay()) + ":" + hmsDisplay(this.getMinuteOfDay())+":" + hmsDisplay(this.getSecondOfDay()) + "Z");

        } catch (Exception e) {
            e.getMessage();
        }
        return output;
    }

    public String getDisplayDate() {
        String output = "";
        try {
            output = (this.getYear() + "/" + this.getMonthNumber() + "/" + hmsDisplay(this.getDayOfMonth()));
            // CompareDate24Hour checks year, month and day only, so any time today turns the whole
            // date part into "Today".
            if (DateUtil.CompareDate24Hour(this.date, DateUtil.getDate())) {
                output = "Today";
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return output;
    }
    public String getDisplayTime() {
        String output = "";
        try {
            output = (hmsDisplay(this.getHourOfDay()) + ":" + hmsDisplay(this.getMinuteOfDay()));

        } catch (Exception e) {
            e.getMessage();
        }
        return output;
    }

    /**
     * Maps the short name back to two digits; == matches here because both sides are the same
     * interned string literals from this class. A month outside 1 to 12 yields an empty string.
     */
    public String getMonthNumber() {
        String output = "";

        if (getMonthNameShort() == "Jan") {
            output = "01";
        } else if (getMonthNameShort() == "Feb") {
            output = "02";
        } else if (getMonthNameShort() == "Mrt") {
            output = "03";
        } else if (getMonthNameShort() == "Apr") {
            output = "04";
        } else if (getMonthNameShort() == "May") {
            output = "05";
        } else if (getMonthNameShort() == "Jun") {
            output = "06";
        } else if (getMonthNameShort() == "Jul") {
            output = "07";
        } else if (getMonthNameShort() == "Aug") {
            output = "08";
        } else if (getMonthNameShort() == "Sep") {
            output = "09";
        } else if (getMonthNameShort() == "Oct") {
            output = "10";
        } else if (getMonthNameShort() == "Nov") {
            output = "11";
        } else if (getMonthNameShort() == "Dec") {
            output = "12";
        }
        return output;
    }

    public String getMonthNameShort() {
        String output = "";
        switch (getMonthNo()) {
            case 1:
                output = "Jan";
                break;
            case 2:
                output = "Feb";
                break;
            // March is spelled "Mrt" here, and getMonthNumber compares against the same spelling,
            // so the round trip still gives "03".
            case 3:
                output = "Mrt";
                break;
            case 4:
                output = "Apr";
                break;
            case 5:
                output = "May";
                break;
            case 6:
                output = "Jun";
                break;
            case 7:
                output = "Jul";
                break;
            case 8:
                output = "Aug";
                break;
            case 9:
                output = "Sep";
                break;
            case 10:
                output = "Oct";
                break;
            case 11:
                output = "Nov";
                break;
            case 12:
                output = "Dec";
                break;
        }
        return output;
    }

    public String getDayNameShort() {
        String output = "";
        // Follows Calendar numbering, where 1 is Sunday; values outside 1 to 7 return an empty
        // string.
        switch (getDayOfWeek()) {
            case 1:
                output = "Sun";
                break;
            case 2:
                output = "Mon";
                break;
            case 3:
                output = "Tue";
                break;
            case 4:
                output = "Wed";
                break;
            case 5:
                output = "Thu";
                break;
            case 6:
                output = "Fri";
                break;
            case 7:
                output = "Sat";
                break;
        }
        return output;
    }
}
