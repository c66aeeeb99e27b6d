/*
 * Reads the battery charge from the sticky battery broadcast without keeping any receiver
 * registered.
 */
package com.ralrevio.common.android;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import androidx.annotation.NonNull;

/**
 * The device's own battery.
 */
public class BatteryHelper {

    /**
     * @return the charge in percent (0..100) from the last battery broadcast, or -1 when unknown
     */
    public static float getBatteryPercent(@NonNull Context context) {
        // A null receiver returns the sticky ACTION_BATTERY_CHANGED intent without registering.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1f;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // A missing extra reads as -1, and a scale of 0 would divide by zero, so both report
        // unknown.
        if (level < 0 || scale <= 0) {
            return -1f;
        }
        // Example: level 45 of scale 50 gives 90.0.
        return 100f * level / scale;
    }
}
