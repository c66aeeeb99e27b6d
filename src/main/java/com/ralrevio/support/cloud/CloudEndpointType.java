/*
 * Names the cloud endpoints as int constants numbered 0 to 46 and turns each number back into its
 * constant name for logging. The constants are used as plain ints, with a source-only annotation
 * to mark parameters that take them, so nothing at compile time restricts such a parameter to this
 * range. toString therefore handles numbers outside the set itself, returning a fallback name
 * instead of throwing.
 */
package com.ralrevio.support.cloud;

import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CloudEndpointType {

    /**
     * Values run without gaps from 0 to 46; when adding an endpoint, take the next unused number
     * and add a matching case to toString, or the new value will be reported through the
     * unknown-value fallback.
     */
    public static final int ANDROID_MODEL_SEARCHES = 0;
    public static final int APPS = 1;
    public static final int APP_FWU_RESULTS = 2;
    public static final int DASHBOARD = 3;
    public static final int DEVICES = 4;
    public static final int DEVICE_APP_LOGS = 5;
    public static final int DEVICE_BATT_STATS = 6;
    public static final int DEVICE_FS_STATS = 7;
    public static final int EMAILS = 8;
    public static final int GPS_PA_FILES = 9;
    public static final int KICKR_BIKE_PROFILE_EVENTS = 10;
    public static final int LIVE_TRACK = 11;
    public static final int LIVE_TRACK_LINK = 12;
    public static final int LIVE_TRACK_LINKS = 13;
    public static final int LIVE_TRACK_SEARCHES = 14;
    public static final int PASSWORD_RESETS = 15;
    public static final int ROUTE = 16;
    public static final int ROUTES = 17;
    public static final int SESSIONS = 18;
    public static final int SPINDOWN_RESULTS = 19;
    public static final int SUMMARY_UPLOAD_LOCKS = 20;
    public static final int SUMMARY_WORKOUT_UPLOADS = 21;
    public static final int USER = 22;
    public static final int USERS = 23;
    public static final int USER_APP_LOGS = 24;
    public static final int USER_CRASH_LOGS = 25;
    public static final int USER_DAILY_FILES = 26;
    public static final int USER_DAILY_SUMMARIES = 27;
    public static final int USER_DISPLAY_PREFS = 28;
    public static final int USER_HR_ZONES = 29;
    public static final int USER_PWR_ZONES = 30;
    public static final int USER_SHARE_SETTINGS = 31;
    public static final int USER_SUMMARIES = 32;
    public static final int USER_SUMMARY_TARGETS = 33;
    public static final int USER_WORKOUTS = 34;
    public static final int WORKOUT = 35;
    public static final int WORKOUT_FILES = 36;
    public static final int WORKOUT_PARTICIPANT = 37;
    public static final int WORKOUT_PARTICIPANTS = 38;
    public static final int WORKOUT_SUMMARIES = 39;
    public static final int WORKOUT_SUMMARY = 40;
    public static final int WORKOUT_UPLOAD_LOCK = 41;
    /**
     * These five entries follow the alphabetical block instead of being placed within it, so a
     * constant's position in name order does not tell its value.
     */
    public static final int FWU_REQUESTS = 42;
    public static final int AUTO_SPINDOWN_RESULTS = 43;
    public static final int RIDER_PROFILE_INDOORS = 44;
    public static final int STATISTICS_247 = 45;
    public static final int SUBSCRIPTIONS = 46;

    /**
     * SOURCE retention means the annotation is discarded at compile time; it only marks, for
     * readers and source tools, which int parameters expect one of these constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CloudEndpointTypeEnum {
    }

    /**
     * Each of the 47 constants has a case returning its own name, e.g. 6 gives "DEVICE_BATT_STATS"
     * and 46 gives "SUBSCRIPTIONS".
     */
    public static String toString(@CloudEndpointTypeEnum int endpointType) {
        switch (endpointType) {
            case ANDROID_MODEL_SEARCHES:
                return "ANDROID_MODEL_SEARCHES";
            case APPS:
                return "APPS";
            case APP_FWU_RESULTS:
                return "APP_FWU_RESULTS";
            case DASHBOARD:
                return "DASHBOARD";
            case DEVICES:
                return "DEVICES";
            case DEVICE_APP_LOGS:
                return "DEVICE_APP_LOGS";
            case DEVICE_BATT_STATS:
                return "DEVICE_BATT_STATS";
            case DEVICE_FS_STATS:
                return "DEVICE_FS_STATS";
            case EMAILS:
                return "EMAILS";
            case GPS_PA_FILES:
                return "GPS_PA_FILES";
            case KICKR_BIKE_PROFILE_EVENTS:
                return "KICKR_BIKE_PROFILE_EVENTS";
            case LIVE_TRACK:
                return "LIVE_TRACK";
            case LIVE_TRACK_LINK:
                return "LIVE_TRACK_LINK";
            case LIVE_TRACK_LINKS:
                return "LIVE_TRACK_LINKS";
            case LIVE_TRACK_SEARCHES:
                return "LIVE_TRACK_SEARCHES";
            case PASSWORD_RESETS:
                return "PASSWORD_RESETS";
            case ROUTE:
                return "ROUTE";
            case ROUTES:
                return "ROUTES";
            case SESSIONS:
                return "SESSIONS";
            case SPINDOWN_RESULTS:
                return "SPINDOWN_RESULTS";
            case SUMMARY_UPLOAD_LOCKS:
                return "SUMMARY_UPLOAD_LOCKS";
            case SUMMARY_WORKOUT_UPLOADS:
                return "SUMMARY_WORKOUT_UPLOADS";
            case USER:
                return "USER";
            case USERS:
                return "USERS";
            case USER_APP_LOGS:
                return "USER_APP_LOGS";
            case USER_CRASH_LOGS:
                return "USER_CRASH_LOGS";
            case USER_DAILY_FILES:
                return "USER_DAILY_FILES";
            case USER_DAILY_SUMMARIES:
                return "USER_DAILY_SUMMARIES";
            case USER_DISPLAY_PREFS:
                return "USER_DISPLAY_PREFS";
            case USER_HR_ZONES:
                return "USER_HR_ZONES";
            case USER_PWR_ZONES:
                return "USER_PWR_ZONES";
            case USER_SHARE_SETTINGS:
                return "USER_SHARE_SETTINGS";
            case USER_SUMMARIES:
                return "USER_SUMMARIES";
            case USER_SUMMARY_TARGETS:
                return "USER_SUMMARY_TARGETS";
            case USER_WORKOUTS:
                return "USER_WORKOUTS";
            case WORKOUT:
                return "WORKOUT";
            case WORKOUT_PARTICIPANT:
                return "WORKOUT_PARTICIPANT";
            case WORKOUT_PARTICIPANTS:
                return "WORKOUT_PARTICIPANTS";
            case WORKOUT_SUMMARIES:
                return "WORKOUT_SUMMARIES";
            case WORKOUT_SUMMARY:
                return "WORKOUT_SUMMARY";
            case WORKOUT_UPLOAD_LOCK:
                return "WORKOUT_UPLOAD_LOCK";
            // WORKOUT_FILES (36) is listed after WORKOUT_UPLOAD_LOCK (41) here; the order of cases
            // has no effect on the result.
            case WORKOUT_FILES:
                return "WORKOUT_FILES";
            case FWU_REQUESTS:
                return "FWU_REQUESTS";
            case AUTO_SPINDOWN_RESULTS:
                return "AUTO_SPINDOWN_RESULTS";
            case RIDER_PROFILE_INDOORS:
                return "RIDER_PROFILE_INDOORS";
            case STATISTICS_247:
                return "STATISTICS_247";
            case SUBSCRIPTIONS:
                return "SUBSCRIPTIONS";
        }

        // Any number without a case, such as -1 or 47, triggers Log.assert_ with that number and
        // then still returns a string such as "UNKNOWN_47" rather than throwing.
        Log.assert_(endpointType);
        return "UNKNOWN_" + endpointType;
    }

}
