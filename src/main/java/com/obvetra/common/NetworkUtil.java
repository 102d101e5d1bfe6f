/*
 * Answers connectivity questions through ConnectivityManager and WifiManager: whether any network
 * is up, the current Wi-Fi SSID, and whether the device is on a recognised development Wi-Fi.
 * IsDevNetwork builds on getWifiSSID and on device info from DeviceUtil. The two availability
 * checks stand alone and differ in strictness: the public one accepts any network that is
 * connected or connecting, including the active one, while the private one counts connections only
 * when some network also reports itself available.
 */
package com.obvetra.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.obvetra.model.AppSystem;

public class NetworkUtil {
    /**
     * Returns true when Wi-Fi, mobile or WiMAX is connected or connecting, or when the active
     * network is; any exception, such as one from a null context, leaves the result false.
     */
    public static boolean IsNetworkConnectionAvailable(Context context) {
        Boolean IsConnected = false;
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wiMaxInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            if (wifiNetwork != null && wifiNetwork.isConnectedOrConnecting()) {
                IsConnected = true;
            } else if (mobileNetwork != null && mobileNetwork.isConnectedOrConnecting()) {
                IsConnected = true;
            } else if (wiMaxInfo != null && wiMaxInfo.isConnectedOrConnecting()) {
                IsConnected = true;
            }

            // Runs even when a type check above already matched; it can only turn false into true,
            // covering network types the three checks do not ask about.
            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                IsConnected = true;
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
        return IsConnected;
    }

    /**
     * Returns null unless Wi-Fi is connected or connecting. The platform may report the SSID
     * wrapped in quotes, which is why IsDevNetwork matches it with contains rather than equals.
     */
    public static String getWifiSSID(Activity activity) {
        ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mwifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        String val = null;
        if (mwifiInfo != null && mwifiInfo.isConnectedOrConnecting()) {
            WifiManager wifiMgr = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            val = wifiInfo.getSSID();
        }
        return val;
    }

    /**
     * An emulated device, as reported by the DeviceUtil info, is never treated as a development
     * network. Otherwise the SSID is tested against two markers: the first with case kept, the
     * second after upper-casing, so the second matches whatever the case.
     */
    public static Boolean IsDevNetwork(Activity activity){
        AppSystem as = DeviceUtil.GetDeviceInfo(activity);
        Boolean devUser = false;
        if(!as.getIsEmulated()) {
           String WifiName =  getWifiSSID(activity);
            if(WifiName !=null){
                devUser = getWifiSSID(activity).contains("DEVLAB");
                if(devUser == false)
                    devUser = getWifiSSID(activity).toUpperCase().contains("EXAMPLECORP");
            }else{
                devUser = false;
            }
        }
        return devUser;
    }
    /**
     * Synchronized on the NetworkUtil class, so concurrent callers run one at a time. A null
     * context or manager yields false. Connected states are read only if at least one of the three
     * types reports isAvailable, and then all three are read, so Wi-Fi available plus mobile
     * connecting returns true.
     */
    private static synchronized boolean _IsNetworkConnectionAvailable(Context context) {
        boolean isNetAvailable = false;
        if (context != null) {
            ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mgr != null) {
                boolean mobileNetwork = false;
                boolean wifiNetwork = false;
                boolean wiMaxNetwork = false;

                boolean mobileNetworkConnected = false;
                boolean wifiNetworkConnected = false;
                boolean wiMaxNetworkConnected = false;

                NetworkInfo mobileInfo = mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiInfo = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo wiMaxInfo = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

                if (mobileInfo != null) {
                    mobileNetwork = mobileInfo.isAvailable();
                }
                if (wifiInfo != null) {
                    wifiNetwork = wifiInfo.isAvailable();
                }
                if (wiMaxInfo != null) {
                    wiMaxNetwork = wiMaxInfo.isAvailable();
                }

                if (wifiNetwork || mobileNetwork || wiMaxNetwork) {
                    if (mobileInfo != null) {
                        mobileNetworkConnected = mobileInfo.isConnectedOrConnecting();
                    }
                    if (wifiInfo != null) {
                        wifiNetworkConnected = wifiInfo.isConnectedOrConnecting();
                    }
                    if (wiMaxInfo != null) {
                        wiMaxNetworkConnected = wiMaxInfo.isConnectedOrConnecting();
                    }
                }

                if (mobileNetworkConnected || wifiNetworkConnected || wiMaxNetworkConnected) {
                    isNetAvailable = true;
                } else {
                    isNetAvailable = false;
                }
            } else {
                isNetAvailable = false;
            }
        } else {
            isNetAvailable = false;
        }
        return isNetAvailable;
    }
}
