/*
 * Static check of whether the device is idle in Doze.
 */
package com.ralrevio.common.android;

import android.content.Context;
import android.os.PowerManager;

import androidx.annotation.NonNull;

/**
 * The device's power state.
 */
public class PowerHelper {

    /**
     * @return true while the device is in Doze (idle) mode, when background network access is
     *         held back
     */
    public static boolean isDozeMode(@NonNull Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager service reads as not in Doze.
        return pm != null && pm.isDeviceIdleMode();
    }
}
