/*
 * Reports whether the device has a connected network. It asks ConnectivityManager for the mobile
 * and Wi-Fi network types separately and returns true when either one is CONNECTED.
 */
package com.cymetra.haj.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionChecker {

    public static boolean hasNetwork(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // devices without a given radio report null for that network type
        NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Intermediate states such as CONNECTING count as not connected.
        return (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED)
                ||
                (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED);
    }
}
