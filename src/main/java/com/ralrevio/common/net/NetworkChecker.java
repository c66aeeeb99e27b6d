/*
 * Answers whether the device's active network is connected, optionally only when it is WiFi or
 * Ethernet, using the ConnectivityManager system service.
 */
package com.ralrevio.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

/**
 * The device's network state.
 */
public class NetworkChecker {

    /**
     * @return true when a network is connected
     */
    public static boolean isNetworkAvailable(@NonNull Context context) {
        return isNetworkAvailable(context, false);
    }

    /**
     * @param wifiOnly count only WiFi (or Ethernet) networks, not mobile data
     * @return true when such a network is connected
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(@NonNull Context context, boolean wifiOnly) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service counts as no network.
        if (cm == null) {
            return false;
        }
        // Only the active network is checked, so with wifiOnly a connected WiFi that is not the
        // active network is not seen.
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network still connecting is not connected, so this gives false.
        if (info == null || !info.isConnected()) {
            return false;
        }
        if (wifiOnly) {
            int type = info.getType();
            return type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET;
        }
        return true;
    }
}
