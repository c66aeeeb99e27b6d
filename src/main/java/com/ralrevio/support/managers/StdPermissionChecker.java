/*
 * Static checks of system settings that affect the app but are not granted through the runtime
 * permission dialog.
 */
package com.ralrevio.support.managers;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

/**
 * Checks of permissions that are not runtime permissions.
 */
public class StdPermissionChecker {

    /**
     * True when the app is excluded from battery optimisation (doze), so it keeps running and
     * using the network with the screen off. Before Android M there is no doze, so always true.
     */
    public static boolean hasDozePermissions(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing power service counts as not excluded, so the result is false rather than an
        // exception.
        if (powerManager == null) {
            return false;
        }
        return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }
}
