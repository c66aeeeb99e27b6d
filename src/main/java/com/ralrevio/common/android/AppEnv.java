/*
 * Gathers facts about the running app and device for callers that only hold a Context. Version and
 * package lookups go through PackageManager, the country comes from TelephonyManager, and the
 * Android ID comes from secure settings. Most lookups turn failure into a fixed fallback instead
 * of throwing: -1, "", "APP", null or false. The debuggable flag is the only state kept between
 * calls. It is cached in a static field by isDebug, and isEmulator reads it through that method.
 */
package com.ralrevio.common.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Misc static methods to get Android environment info.
 */
@SuppressWarnings("unused")
public class AppEnv {

    private static final String TAG = "AppEnv";

    /**
     * Both two- and three-letter codes are listed because matching is exact and case-sensitive
     * against the upper-cased result of getUserCountry, so a SIM value of "gb" becomes "GB" and
     * matches.
     */
    private static final List<String> DEFAULT_IMPERIAL_COUNTRY_CODES = Arrays.asList(new String[] {
            "US", "USA",  // United States
            "LR", "LBR",  // Liberia
            "MM", "MMR",  // Myanmar
            "GB", "GBR"   // United Kingdom
    });

    /**
     * Null until isDebug first finds an ApplicationInfo. After that it is shared by every caller
     * in the process.
     */
    @Nullable
    private static Boolean sIsDebug;

    /**
     * @return the Android ID, never null
     */
    @NonNull
    public static String getAndroidId(@NonNull Context context) {
        // Settings.Secure.getString can return null; mapping it to "" keeps the non-null promise
        // and lets getAndroidIdLong test for emptiness.
        String chipset = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return chipset == null ? "" : chipset;
    }

    /**
     * @return the Android ID parsed as hex, 0 if unavailable
     */
    public static long getAndroidIdLong(@NonNull Context context) {
        String androidId = getAndroidId(context);
        if (TextUtils.isEmpty(androidId)) {
            return 0;
        } else {
            // The ID is parsed as base 16, so "ff" gives 255. longValue keeps only the low 64
            // bits, so an ID of sixteen hex digits above 7fffffffffffffff comes out negative, for
            // example "ffffffffffffffff" gives -1.
            BigInteger bigInteger = new BigInteger(androidId, 16);
            return bigInteger.longValue();
        }
    }

    /**
     * @return "APP" if it can't fine out the app name
     */
    @NonNull
    public static String getAppName(@NonNull Context context) {
        String appName = "APP";
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        if (applicationInfo == null) {
            return appName;
        }

        // A labelRes of 0 means no string resource, so the raw nonLocalizedLabel is used. A
        // resource label is resolved through getString and so follows the current locale.
        if (applicationInfo.labelRes == 0) {
            if (applicationInfo.nonLocalizedLabel == null) {
                return appName;
            } else {
                return applicationInfo.nonLocalizedLabel.toString();
            }
        } else {
            return context.getString(applicationInfo.labelRes);
        }
    }

    /**
     * @return -1 if can't find out the version code
     */
    public static int getAppVersionCode(@NonNull Context context) {
        // Each failure logs and returns -1; a NameNotFoundException is also printed to stderr.
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                Log.e(TAG, "getAppVersionCode no packageManager");
                return -1;
            }

            String packageName = context.getPackageName();
            if (packageName == null) {
                Log.e(TAG, "getAppVersionCode no packageName");
                return -1;
            }
            // Flags 0 ask for no optional package sections, since only the version fields are
            // read.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo == null) {
                Log.e(TAG, "getAppVersionCode no packageInfo");
                return -1;
            }
            return packageInfo.versionCode;
        } catch (NameNotFoundException e) {
            Log.e(TAG, "getAppVersionCode NameNotFoundException", e);
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * @return null if can't find out the package info
     */
    @Nullable
    public static PackageInfo getPackageInfo(@NonNull Context context, @NonNull String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                Log.e(TAG, "getPackageInfo no packageManager");
                return null;
            }

            // NameNotFoundException maps to null, so a null return means the package was not
            // found.
            return packageManager.getPackageInfo(packageName, 0);
        } catch (NameNotFoundException e) {
            return null;
        }
    }

    @NonNull
    public static String getPackageName(@NonNull Context context) {
        // Reads the name from ApplicationInfo rather than from context.getPackageName as the
        // version methods do.
        return context.getApplicationInfo().packageName;
    }

    /**
     * @return upper-case ISO country code of the country where the user is currently present, null if
     *         unknown
     */
    @SuppressLint("MissingPermission")
    @Nullable
    public static String getUserCountry(@NonNull Context context) {
        // The SIM country is tried first, then the network country unless the phone type is CDMA.
        // Any exception, such as a missing telephony service, is logged and leaves the result
        // null.
        String country = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null) {
                // Check for SIM card availability
                country = simCountry;
                Log.d(TAG, "getUserCountry SIM country code", country);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                // Device is not CDMA, check for Network availability
                final String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null) {
                    country = networkCountry;
                    Log.d(TAG, "getUserCountry NETWORK country code", country);
                } else {
                    Log.w(TAG, "getUserCountry NETWORK country unavailable due to 3G");
                }
            } else {
                Log.w(TAG, "getUserCountry no SIM nor NETWORK country available");
            }

        } catch (Exception e) {
            Log.e(TAG, "getUserCountry", e.getMessage());
            e.printStackTrace();
        }
        // Upper-casing with Locale.US keeps the result independent of the device locale, so "us"
        // becomes "US".
        return country == null ? null : country.toUpperCase(Locale.US).trim();
    }

    /**
     * @return -1 if error
     */
    public static int getVersionCode(@NonNull Context context) {
        // Runs the same checks as getAppVersionCode, except that the exception is not printed to
        // stderr.
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                Log.e(TAG, "getVersionCode no packageManager");
                return -1;
            }

            String packageName = context.getPackageName();
            if (packageName == null) {
                Log.e(TAG, "getVersionCode no packageName");
                return -1;
            }
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo == null) {
                Log.e(TAG, "getVersionCode no packageInfo");
                return -1;
            }
            return packageInfo.versionCode;
        } catch (NameNotFoundException e) {
            Log.e(TAG, "getVersionCode NameNotFoundException", e);
            return -1;
        }
    }

    /**
     * @return "" if error
     */
    @NonNull
    public static String getVersionName(@NonNull Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                Log.e(TAG, "getVersionName no packageManager");
                return "";
            }

            String packageName = context.getPackageName();
            if (packageName == null) {
                Log.e(TAG, "getVersionName no packageName");
                return "";
            }
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            // A missing versionName is treated like missing package info so the return stays
            // non-null.
            if (packageInfo == null || packageInfo.versionName == null) {
                Log.e(TAG, "getVersionName no packageInfo");
                return "";
            }

            return packageInfo.versionName;
        } catch (NameNotFoundException e) {
            Log.e(TAG, "getVersionName NameNotFoundException", e);
            return "";
        }
    }

    /**
     * @return {@code true} if the given permission is granted to the caller or this app
     */
    public static boolean hasPermission(@NonNull Context context, @NonNull String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @param activity
     *            Activity tied to the context
     * @param intent
     *            Intent to check for availability
     * @return {@code true} if the supplied {@link Intent} can be resolved to at least one {@link Activity}, see
     *         {@link PackageManager#queryIntentActivities(Intent, int)}, otherwise {@code false}
     */
    public static boolean isActivityAvailable(@NonNull Activity activity, @NonNull Intent intent) {
        PackageManager packageManager = activity.getPackageManager();
        if (packageManager == null)
            return false;
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, the ones an
        // implicit startActivity can reach; an empty list gives false.
        List<ResolveInfo> actList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return actList.size() > 0;
    }

    /**
     * @return whether the default metric or imperial setting for a country.
     */
    public static boolean isCountryMetric(@NonNull Context context) {
        String countryCode = AppEnv.getUserCountry(context);
        // An unknown (null) country is not in the list, so it counts as metric, while "US" gives
        // false.
        boolean isMetric = !DEFAULT_IMPERIAL_COUNTRY_CODES.contains(countryCode);

        Log.d(TAG, "isMetricFromLocale countryCode=", countryCode, "isMetric=", isMetric);

        return isMetric;
    }

    /**
     * @return {@code true} if the app is debuggable
     */
    public static boolean isDebug(@NonNull Context context) {
        // Computed only once. Later calls return the cached value whatever context they pass.
        if (sIsDebug == null) {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo != null) {
                sIsDebug = (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            }
        }
        return sIsDebug;
    }

    /**
     * @return {@code true} if running on the emulator
     */
    public static boolean isEmulator(@NonNull Context context) {
        // Needs a debuggable app as well as "generic" in the build fingerprint, so a
        // non-debuggable build always reports false.
        return isDebug(context) && Build.FINGERPRINT != null && Build.FINGERPRINT.contains("generic");
    }

    /**
     * @return whether a package is installed and enable on the phone
     */
    public static boolean isPackageEnabled(@NonNull Context context, @NonNull String packageName) {
        boolean isAppEnabled = false;

        // A package that is not found gives null here and so reports false; otherwise the enabled
        // flag of its ApplicationInfo decides.
        PackageInfo packageInfo = getPackageInfo(context, packageName);
        if (packageInfo != null && packageInfo.applicationInfo != null) {
            isAppEnabled = packageInfo.applicationInfo.enabled;
        } 

        return isAppEnabled;
    }

}
