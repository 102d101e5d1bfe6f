/*
 * Static helpers that convert between Date values, date strings and millisecond counts. Several
 * methods take apart Date.toString() text by splitting on spaces. They read token 1 as the month
 * name, 2 as the day, 3 as the time and 5 as the year. getMonthNumber turns the month abbreviation
 * into two digits. Patterns carry a literal Z, so times are written and parsed in the device's
 * default time zone. The parsing methods return the current time when SimpleDateFormat rejects the
 * text.
 */
package com.obvetra.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    public static Date getDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        return cal.getTime();
    }

    /**
     * Formats the current local time as e.g. "2014-11-09T11:50:57Z"; the Z is literal, not a UTC
     * conversion.
     */
    public static String now() {
        String output = "";
        String DATE_FORMAT_NOW = "yyyy-MM-dd'T'HH:mm:ss'Z'";

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
        output = sdf.format(cal.getTime());
        return output;
    }

    public static String getShortDateForAppUpdate(Date input) {
        String output = "";
        // "Sun Nov 09 11:50:57 SAST 2014" gives "2014-11-09".
        String[] parts = input.toString().split(" ");
        output = (parts[5] + "-" + getMonthNumber(parts[1]) + "-" + parts[2]);
        return output;
    }

    public static String getShortDotNetDate(Date input) {
        String output = "";
        // Date.toString() form, e.g. "Sun Nov 09 11:50:57 SAST 2014"
        String[] parts = input.toString().split(" ");
        // The example above gives "2014-11-09T11:50:57Z".
        output = (parts[5] + "-" + getMonthNumber(parts[1]) + "-" + parts[2] + "T" + parts[3] + "Z");
        return output;
    }

    public static Long getMinutesExecution(Integer minutes) {
        // Multiplies in int before widening to Long. For example, 5 gives 300000. Inputs above
        // 35791 wrap around, and a null Integer throws on unboxing.
        return Long.valueOf((minutes * 1000 * 60));
    }

    public static Long getSecondsExecution(Integer seconds) {
        // Also computed in int: 30 gives 30000, and inputs above 2147483 wrap around.
        return Long.valueOf((seconds * 1000));
    }

    public static String getShortDateCustom(Date input) {
        String output = "";
        String[] parts = input.toString().split(" ");
        // Drops separators and seconds: "Sun Nov 09 11:50:57 SAST 2014" gives "20141109T1150".
        output = (parts[5] + getMonthNumber(parts[1]) + parts[2] + "T" + parts[3].replace(":","").substring(0, 4));
        return output;
    }

    /**
     * Expects the English abbreviations produced by Date.toString(); any other text, including
     * "Mrt", returns an empty string, and null throws.
     */
    public static String getMonthNumber(String monthName) {
        String output = "";
        if (monthName.equals("Jan")) {
            output = "01";
        } else if (monthName.equals("Feb")) {
            output = "02";
        } else if (monthName.equals("Mar")) {
            output = "03";
        } else if (monthName.equals("Apr")) {
            output = "04";
        } else if (monthName.equals("May")) {
            output = "05";
        } else if (monthName.equals("Jun")) {
            output = "06";
        } else if (monthName.equals("Jul")) {
            output = "07";
        } else if (monthName.equals("Aug")) {
            output = "08";
        } else if (monthName.equals("Sep")) {
            output = "09";
        } else if (monthName.equals("Oct")) {
            output = "10";
        } else if (monthName.equals("Nov")) {
            output = "11";
        } else if (monthName.equals("Dec")) {
            output = "12";
        }
        return output;
    }

    public static Date dotNetDateString(String input) {
        String output = "";
        // Date.toString() form, e.g. "Sun Nov 09 11:50:57 SAST 2014"
        String[] parts = input.split(" ");
        // Rebuilds the toString() form as e.g. "2014-11-09T11:50:57Z", then parses it back as
        // local time.
        output = (parts[5] + "-" + getMonthNumber(parts[1]) + "-" + parts[2] + "T" + parts[3] + "Z");
        String dtStart = output;
        Date date = new Date();
        // A ParseException leaves date as the current time; input with fewer than six tokens
        // throws ArrayIndexOutOfBoundsException, which isn't caught here.
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            if (dtStart != null)
                date = format.parse(dtStart);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Strips "/Date(" and ")/" and the offset, adds the two hours of a "+0200" offset, then
     * subtracts 7200000 ms (2 hours). "/Date(1415526657000+0000)/" gives 1415519457000, and
     * "/Date(1415526657000+0200)/" gives 1415526657000. Any failure returns the current time.
     */
    public static Date JsonDateStringToDate(String input) {
        Date date;
        try {
            date = null;
            String g = input.replace("/Date(", "").replace(")/", "");
            if (g != null) {
                String t = g.replace("+0000", "").replace("+0200", "");
                Long epochTime = Long.parseLong(t);
                if (g.contains("+0000")) {
                } else if (g.contains("+0200")) {
                    epochTime = epochTime + 7200000L;
                }
                epochTime = epochTime - 7200000L;
                date = new Date(epochTime);
            }
        } catch (Exception e)
        { date = new Date();}

        return date;
    }

    public static Date notificationDateStringToDate(String input) {
        // input e.g. "2014-10-15T09:27:37Z"
        String dtStart = "1900-01-01T00:00:01Z";
        Date date = new Date();
        try {
            // Keeps the first 19 characters, dropping fractions or offsets, so
            // "2014-10-15T09:27:37.123Z" becomes "2014-10-15T09:27:37Z". Shorter input throws
            // StringIndexOutOfBoundsException, which isn't caught.
            String g = input.substring(0, 19) + "Z";
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            if (g != null)
                date = format.parse(g);
            else
                date = format.parse(dtStart);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static Date stringToDate(String input) {
        // input e.g. "Sun Nov 09 11:50:57 SAST 2014"
        String dtStart = "1900-01-01T00:00:01Z";
        Date date = new Date();
        try {
            // Only text with the literal zone SAST matches; day and month names are parsed in the
            // default locale, and a ParseException returns the current time.
            SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss 'SAST' yyyy");
            // For null input the fallback string doesn't fit this pattern, so the current time is
            // returned.
            if (input != null)
                date = format.parse(input);
            else
                date = format.parse(dtStart);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
    /**
     * True when both dates fall on the same calendar day in the default time zone, whatever their
     * times; for example, 00:01 and 23:59 on one day match.
     */
    public static boolean CompareDate24Hour(Date date1, Date date2)
    {
        Boolean output = false;
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        if( cal1.get( Calendar.YEAR ) ==  cal2.get( Calendar.YEAR ) &&
                cal1.get( Calendar.MONTH ) == cal2.get( Calendar.MONTH ) &&
                cal1.get( Calendar.DAY_OF_MONTH ) == cal2.get( Calendar.DAY_OF_MONTH ) )
        {
            output = true;
        }
        return output;
    }

    public static Date toDate(int year, int month, int day) {
        String stDate = "";
        // A zero in any part selects 1900-01-01T00:00:01Z.
        if (day == 0 | month == 0 | year == 0) {
            //will have a start date = 1900-01-01T00:00:01Z
            stDate = "1900-01-01T00:00:01Z";
        } else {
            // Month is one-based and unpadded, e.g. (2014, 3, 5) gives "2014-3-5T00:00:01Z". The
            // lenient default parser accepts single digits and rolls over out-of-range values, so
            // month 13 of 2014 becomes January 2015.
            stDate = String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(day) + "T00:00:01Z";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        Date date = new Date();
        try {
            date = format.parse(stDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
