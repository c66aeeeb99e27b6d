/*
 * Chooses the ANT adapter: a custom adapter when one is set, otherwise a lazily created Android
 * adapter. Both methods synchronize on the class, so the Android adapter is created at most once.
 */
package com.ralrevio.connector.conn.devices.ant.abstraction;

import com.ralrevio.common.log.Log;

/**
 * Returns the AntAdapter in use: a custom one when set (e.g. on an emulator), else the Android
 * one.
 */
public class AntAdapterFactory {

    private static final String TAG = "AntAdapterFactory";

    private static AntAdapter sAntAdapterCustom = null;

    private static AntAdapter sAntAdapterAndroid = null;

    public static synchronized AntAdapter getDefaultAdapter() {
        if (sAntAdapterCustom != null) {
            return sAntAdapterCustom;
        }
        // Created on first need and kept even while a custom adapter is set, so clearing the
        // custom adapter returns this same instance.
        if (sAntAdapterAndroid == null) {
            Log.v(TAG, "getDefaultAdapter creating AntAdapterAndroid");
            sAntAdapterAndroid = new AntAdapterAndroid();
        }
        return sAntAdapterAndroid;
    }

    /**
     * Replaces the adapter that all later getDefaultAdapter calls return. Passing null returns to
     * the Android adapter.
     */
    public static synchronized void setAntAdapterCustom(AntAdapter antAdapterCustom) {
        Log.v(TAG, "setAntAdapterCustom", antAdapterCustom);
        sAntAdapterCustom = antAdapterCustom;
    }
}
