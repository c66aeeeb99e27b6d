/*
 * Wraps Android runtime permission checks and requests. A permission counts as missing when
 * checkSelfPermission does not report it granted. Below API 23 (M) every permission counts as
 * granted, so nothing is ever requested there. The single-permission requestPermission methods
 * record in a named preferences store that a permission has been asked for. canRequestPermission
 * reads that flag: a permission never requested that way is always requestable, and after that it
 * is requestable only while the system rationale flag is true.
 */
package com.ralrevio.support.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.log.Log;
import com.ralrevio.support.managers.StdFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class PermissionHelper {

    private static final String TAG = "PermissionHelper";

    private static final String PERMISSIONS_PREFS_NAME = "PermissionsPrefs";

    private static final String PERMISSIONS_PREFS_HAS_REQUESTED_PREFIX = "hasRequested-";

    /**
     * Only the permissions still missing are put into one system request, and the result arrives
     * in the activity callback with requestCode. Nothing happens when all are already granted.
     */
    public static void checkRequestPermissions(@NonNull Activity activity, int requestCode,
                                               @NonNull String... permissions) {
        // Runtime permissions only required on Android M+
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        Collection<String> missingPermissions = getMissingPermissions(activity, permissions);
        if (missingPermissions.isEmpty()) {
            Log.i(TAG, "checkRequestPermissions permissions ok");
        } else {
            Log.i(TAG, "checkRequestPermissions requesting", Arrays.toString(permissions),
                    requestCode);
            activity.requestPermissions(missingPermissions.toArray(new String[]{}), requestCode);
        }
    }

    /**
     * Returns only the system rationale flag without reading the stored flag, so it is false for a
     * permission that was never requested.
     */
    public static boolean checkRequestPermissionsWillWork(@NonNull Activity activity,
                                                          @NonNull String manifestPermission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, manifestPermission);
    }

    /**
     * The result keeps the argument order, is empty for an empty argument list, and lists a
     * missing permission twice if it was passed twice.
     */
    @NonNull
    public static Collection<String> getMissingPermissions(@NonNull Context context,
                                                           @NonNull String... permissions) {
        // If Android version < M, all permissions are granted
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new ArrayList<>();
        }

        Collection<String> missingPermissions = new ArrayList<>();

        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }

        return missingPermissions;
    }

    // permissions

    public static boolean hasAllPermissions(@NonNull Context context,
                                            @NonNull String... permissions) {
        // An empty permission list has nothing missing, so it counts as all granted.
        return getMissingPermissions(context, permissions).isEmpty();
    }

    public static boolean hasAccessFineLocation(@NonNull Context context) {
        return hasAllPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    // request

    public static boolean canRequestPermission(@NonNull Activity activity,
                                               @NonNull String manifestPermission) {
        // A permission never asked for through requestPermission is always considered requestable.
        if (!hasRequestedPermission(activity, manifestPermission)) {
            return true;
        }

        // After the first request the system reports false here once the user has chosen not to be
        // asked again, so the permission is then treated as not requestable.
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, manifestPermission);
    }

    public static void requestPermission(@NonNull Activity activity,
                                         @NonNull String manifestPermission,
                                         int requestCode) {
        // The flag is written before the request is sent, so canRequestPermission treats the
        // permission as already asked even if no dialog appears.
        if (!hasRequestedPermission(activity, manifestPermission)) {
            setRequestedPermission(activity, manifestPermission);
        }

        activity.requestPermissions(new String[]{manifestPermission}, requestCode);
    }

    // allow callback to fragment rather than activity
    public static void requestPermission(@NonNull Activity activity,
                                         @NonNull StdFragment fragment,
                                         @NonNull String manifestPermission,
                                         int requestCode) {
        if (!hasRequestedPermission(activity, manifestPermission)) {
            setRequestedPermission(activity, manifestPermission);
        }

        // The stored flag is keyed only by permission name, so it is shared with the activity
        // variant above.
        fragment.requestPermissions(new String[]{manifestPermission}, requestCode);
    }

    /**
     * The key is the prefix plus the full permission name, for example
     * "hasRequested-android.permission.CAMERA". The flag is only ever set to true here.
     */
    private static void setRequestedPermission(@NonNull Context context, String permission) {
        getPrefs(context).putBoolean(PERMISSIONS_PREFS_HAS_REQUESTED_PREFIX + permission, true);
    }

    private static boolean hasRequestedPermission(@NonNull Context context, String permission) {
        return getPrefs(context).getBoolean(PERMISSIONS_PREFS_HAS_REQUESTED_PREFIX +
                permission, false);
    }

    /**
     * A new Prefs is built on each call over the same named store, and nothing is cached in this
     * class.
     */
    private static Prefs getPrefs(@NonNull Context context) {
        return new Prefs(context, PERMISSIONS_PREFS_NAME);
    }

}
