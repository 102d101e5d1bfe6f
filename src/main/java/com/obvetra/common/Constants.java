/*
 * Holds app-wide constant values plus helpers for the About page. BuildDate reads the modification
 * time of classes.dex inside the installed APK and formats it with DateFormat.
 * getBuildStringAboutPage prefixes the version name taken from DeviceUtil.
 */
package com.obvetra.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.google.android.gms.maps.model.LatLng;
import com.obvetra.model.AppSystem;

import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Constants {

    /**
     * Keeps the application context rather than the passed one, so holding a Constants instance
     * doesn't keep an Activity alive.
     */
    private final Context context;

    public Constants(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Read only through getMaxClosedIssuesDays.
     */
    private static int maxClosedIssuesDays = 7;
    public static final String MainDev = "";
    public static final String AppDev = "";
    public static final String AppDevTeam = "";
    public static final String BumpDetectionLogFile = "BumpDetection.txt";
    public static final String FACEBOOK_RETURN_URL = "http://localhost/";
    public static final String FACEBOOK_AUTH_URL = "https://www.facebook.com/dialog/oauth?redirect_uri={0}&scope=public_profile,email&client_id={1}";

    public static final String GOOGLE_AUTH_URL = "https://accounts.google.com/o/oauth2/auth?scope=email%20profile&redirect_uri={0}&response_type=code&client_id={1}";
    public static final String GOOGLE_RETURN_URL = "http://localhost";

    public static LatLng NoMapLocation = new LatLng(-26.09856369481368, 28.057881742715836);

    /*
        Reads the build date from the timestamp of classes.dex in the APK
     */
    public static String BuildDate(Context context) {
        String output = "";
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), 0);
            // ai.sourceDir is the path of the installed APK, which is opened as a zip only to read
            // entry metadata.
            ZipFile zf = new ZipFile(ai.sourceDir);
            ZipEntry ze = zf.getEntry("classes.dex");
            long time = ze.getTime();
            Date date = new Date(time);
            zf.close();
            // getDisplayDateTime gives e.g. "2014/11/09 | 11:50", or "Today | 11:50" when the
            // entry's date is the current day.
            DateFormat df = new DateFormat(date);
            output = df.getDisplayDateTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return output;
    }

    public static int getMaxClosedIssuesDays() {
        return maxClosedIssuesDays;
    }

    public static String getBuildStringAboutPage(Activity activity) {
        String output = "";
        AppSystem appSystem = DeviceUtil.GetDeviceInfo(activity);
        // Gives e.g. "v:2.3" for version name 2.3.
        output = "v:" + appSystem.getAppVersionName();
        return output;
    }
}
