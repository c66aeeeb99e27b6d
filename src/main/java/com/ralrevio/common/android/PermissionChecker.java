/*
 * Static helpers that turn ContextCompat permission checks into booleans.
 */
package com.ralrevio.common.android;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks.
 */
public class PermissionChecker {

    /**
     * @return true if the app holds permission
     */
    public static boolean has(@NonNull Context context, @NonNull String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return true if the app holds at least one of the permissions
     */
    public static boolean hasAny(@NonNull Context context, @NonNull String... permissions) {
        // Stops at the first granted permission; an empty argument list returns false.
        for (String permission : permissions) {
            if (has(context, permission)) {
                return true;
            }
        }
        return false;
    }
}
