/*
 * Gathers facts about the device and this install. GetDeviceInfo fills an AppSystem with app
 * version, screen size and class, hardware, OS and VM details, while the other static helpers
 * answer single questions: install source, orientation, a speed conversion, or starting the
 * uninstall prompt.
 */
package com.obvetra.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import com.obvetra.model.AppSystem;
import com.obvetra.soa.servicemodel.EnumTypes;

/**
 * Facts about this device and this install of the app.
 */
public class DeviceUtil {
    /**
     * Installer package name the Play Store reports; any other installer, or none, counts as not
     * from the store.
     */
    private static final String PLAY_STORE_INSTALLER = "com.android.vending";

    public static AppSystem GetDeviceInfo(Context context) {
        AppSystem appSystem = new AppSystem();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appSystem.setAppVersionName(info.versionName);
            appSystem.setAppVersionCode(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, the version fields stay unset but the other fields are
            // still filled.
            e.printStackTrace();
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Configuration configuration = context.getResources().getConfiguration();
        // Tablet means the smallest width is at least 600 dp, whatever the current orientation.
        appSystem.setIsDeviceTablet(configuration.smallestScreenWidthDp >= 600);
        appSystem.setScreenWidth(metrics.widthPixels);
        appSystem.setScreenHeight(metrics.heightPixels);
        // Diagonal in inches from each axis's pixels over its dpi: 1080 px and 1920 px at 420 dpi
        // give about 5.245, stored after rounding as 5.2.
        double inches = Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi);
        appSystem.setScreenInch(Math.round(inches * 10) / 10.0);
        appSystem.setManufacturer(Build.MANUFACTURER);
        appSystem.setDeviceModel(Build.MODEL);
        appSystem.setAndroidOsVersion(Build.VERSION.RELEASE);
        appSystem.setAndroidSdkVersion(String.valueOf(Build.VERSION.SDK_INT));
        appSystem.setJavaVersion(System.getProperty("java.vm.version", ""));
        // The emulator flag is a guess from the build fingerprint alone.
        appSystem.setIsEmulated(Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator"));
        return appSystem;
    }

    /** Installed from the Play Store, as opposed to side-loaded. */
    public static Boolean isStoreVersion(Context context) {
        return PLAY_STORE_INSTALLER.equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }

    public static EnumTypes.PhoneOrientation GetPhoneOrientation(Activity activity) {
        switch (activity.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                return EnumTypes.PhoneOrientation.Horizontal;
            case Configuration.ORIENTATION_PORTRAIT:
                return EnumTypes.PhoneOrientation.Vertical;
            default:
                // Any orientation other than landscape or portrait, such as undefined, maps to
                // None.
                return EnumTypes.PhoneOrientation.None;
        }
    }

    /**
     * The developer's name, where the app knows one; it keeps none, so every user is an ordinary
     * one and gets "".
     */
    public static String getUsername() {
        return "";
    }

    public static float MpsToKmH(float metresPerSecond) {
        // 1 m/s is 3.6 km/h, so 10 m/s gives 36.
        return metresPerSecond * 3.6f;
    }

    /** Asks the user to uninstall this app. */
    public static void DeleteThisApp(Activity activity) {
        // Opens the system uninstall prompt for this package; the user still has to confirm.
        activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + activity.getPackageName())));
    }
}
