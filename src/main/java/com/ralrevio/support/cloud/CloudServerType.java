/*
 * Builds the cloud endpoints for two server environments, production and staging, which callers
 * pass around as the plain int constants declared here. Almost every public getter builds a path
 * from ids and query values and hands it to the private getUrl. getUrl prefixes the environment's
 * base address from getBaseUrl and wraps the result, with a numeric tag, in a CloudUrl. getBaseUrl
 * and getPubSubUrl report an unknown environment through Log.assert_ and then fall back to the
 * production address. Every member is static and nothing is stored between calls, so the getters
 * can be called in any order.
 */
package com.ralrevio.support.cloud;

import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Acts as a namespace of static helpers; the environment always arrives as an int argument rather
 * than as instance state.
 */
public class CloudServerType {

    /**
     * Environment identifiers. isProduction treats only 0 as production, while getBaseUrl and
     * getPubSubUrl serve the production address for any value other than these two.
     */
    public static final int PRODUCTION = 0;
    public static final int STAGING = 1;

    /**
     * Written into the per_page query parameter by getUserWorkoutsUrl, so each paged workout
     * request asks for 50 items per page.
     */
    public static final int GET_WORKOUTS_PER_PAGE = 50;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CloudServerTypeEnum {
    }

    /**
     * The first getUrl argument is an opaque tag stored in the CloudUrl next to the address.
     * Several getters share a tag: both getRoutesUrl overloads use 17, and getUserWorkoutsUrl and
     * getWorkoutsUrl both use 34.
     */
    public static CloudUrl getAndroidModelSearchesUrl(@CloudServerTypeEnum int cloudServerType) {
        return getUrl(0,
                "/api/v1/android_model_searches",
                cloudServerType);
    }

    /**
     * The app id is inserted with String.valueOf. For example, id 7 on staging yields the staging
     * base followed by "api/v1/apps/7/firmware_update_results", tagged 2.
     */
    public static CloudUrl getAppsFirmwareUpdateResultsUrl(int appCloudId,
                                                           @CloudServerTypeEnum int cloudServerType) {
        return getUrl(2,
                "api/v1/apps/" + String.valueOf(appCloudId) + "/firmware_update_results",
                cloudServerType);
    }

    public static CloudUrl getFirmwareUpdateRequestsUrl(@CloudServerTypeEnum int cloudServerType) {
        return getUrl(42,
                "api/v1/firmware_update_requests",
                cloudServerType);
    }

    public static CloudUrl getAppsUrl(@CloudServerTypeEnum int cloudServerType) {
        return getUrl(1,
                "/api/v1/apps/",
                cloudServerType);
    }

    /**
     * Resolves an environment to the base address that every CloudUrl getter prefixes onto its
     * path; each returned base ends with a slash.
     */
    public static String getBaseUrl(@CloudServerTypeEnum int cloudServerType) {
        switch (cloudServerType) {
            case CloudServerType.PRODUCTION:
                return "https://www.fitcloud.example/";
            case CloudServerType.STAGING:
                return "https://staging.fitcloud.example/";
            // An unknown value is reported through Log.assert_ and then given the production base,
            // so a bad environment id still yields an address rather than null.
            default:
                Log.assert_(cloudServerType);
                return "https://www.fitcloud.example/";
        }
    }

    /**
     * The path carries its own query string with productType appended as a number. For example,
     * product type 3 ends the address with "product_type_ready=3", tagged 3.
     */
    public static CloudUrl getDashboardUrl(@CloudServerTypeEnum int cloudServerType, int productType) {
        return getUrl(3,
                "dashboard?platform=android&product_type_ready=" + productType,
                cloudServerType);
    }

    /**
     * The device id goes into the path: device 12 gives "api/v1/devices/12/application_logs" after
     * the base, tagged 5.
     */
    public static CloudUrl getDevicesApplicationLogsUrl(int deviceCloudId,
                                                        @CloudServerTypeEnum int cloudServerType) {
        return getUrl(5,
                "api/v1/devices/" + String.valueOf(deviceCloudId) + "/application_logs",
                cloudServerType);
    }

    /**
     * Takes the environment first and the device id second, the reverse of
     * getDevicesApplicationLogsUrl. Both are ints, so swapped arguments compile without complaint.
     */
    public static CloudUrl getDevicesBatteryStatsUrl(@CloudServerTypeEnum int cloudServerType,
                                                     int deviceCloudId) {
        return getUrl(6,
                "/api/v1/devices/" + String.valueOf(deviceCloudId) + "/battery_stats",
                cloudServerType);
    }

    /**
     * Same argument order as the battery-stats getter: environment, then device id; tagged 7.
     */
    public static CloudUrl getDevicesFileSystemStatsUrl(@CloudServerTypeEnum int cloudServerType,
                                                        int deviceCloudId) {
        return getUrl(7,
                "api/v1/devices/" + String.valueOf(deviceCloudId) + "/file_system_stats",
                cloudServerType);
    }

    public static CloudUrl getDevicesUrl(@CloudServerTypeEnum int cloudServerType) {
        return getUrl(4,
                "/api/v1/devices",
                cloudServerType);
    }

    public static CloudUrl getDevicesAutoSpindownResultsUrl(@CloudServerTypeEnum int cloudServerType,
                                                            int deviceCloudId) {
        return getUrl(43,
                "api/v1/devices/" + String.valueOf(deviceCloudId) + "/auto_spindown_results ",
                cloudServerType);
    }

    public static CloudUrl getEmailsUrl(@CloudServerTypeEnum int cloudServerType) {
        return getUrl(8,
                "/api/v1/emails",
                cloudServerType);
    }

    public static CloudUrl getGpsPosAssFilesUrl(@CloudServerTypeEnum int cloudServerType) {
        return getUrl(9,
                "/api/v1/gps_pa_files",
                cloudServerType);
    }

    /**
     * The user id is placed between "users/" and "heart_rate_zones/"; tagged 29.
     */
    public static CloudUrl getHrZonesUrl(int userCloudId,
                                         @CloudServerTypeEnum int cloudServerType) {
        return getUrl(29,
                "/api/v1/users/" + String.valueOf(userCloudId) + "/heart_rate_zones/",
                cloudServerType);
    }

    public static CloudUrl getKickrBikeProfileEventsUrl(@CloudServerTypeEnum int cloudServerType) {
        return getUrl(10,
                "api/v1/kickr_bike_profile_events",
                cloudServerType);
    }

    /**
     * The no-id overload addresses the whole livetrack_links collection and uses tag 13, while the
     * id overload below addresses one link and uses tag 12. Choosing an overload therefore also
     * changes the tag carried by the CloudUrl.
     */
    public static CloudUrl getLiveTrackLinksUrl(@CloudServerTypeEnum int cloudServerType) {
        return getUrl(13,
                "/api/v1/livetrack_links",
                cloudServerType);
    }

    public static CloudUrl getLiveTrackLinksUrl(int liveTrackLinkCloudId,
                                                @CloudServerTypeEnum int cloudServerType) {
        return getUrl(12,
                "/api/v1/livetrack_links/" + String.valueOf(liveTrackLinkCloudId),
                cloudServerType);
    }

    public static CloudUrl getLiveTrackSearchesUrl(@CloudServerTypeEnum int cloudServerType) {
        return getUrl(14,
                "/api/v1/livetrack_searches",
                cloudServerType);
    }

    /**
     * Takes an unannotated int environment, but still resolves it through the same getBaseUrl
     * fallback as the annotated getters; tagged 11.
     */
    public static CloudUrl getLiveTrackUrl(int cloudServerType) {
        return getUrl(11,
                "/api/v1/livetrack",
                cloudServerType);
    }

    /**
     * Chooses the endpoint by logType. Type 1 goes to the user's crash_logs with tag 25, while
     * types 0 and 2 share the user's application_logs with tag 24.
     */
    public static CloudUrl getLogUploadUrl(int logType,
                                           @CloudServerTypeEnum int cloudServerType,
                                           int userCloudId) {
        switch (logType) {
            case 1:
                return getUrl(25,
                        "api/v1/users/" + String.valueOf(userCloudId) + "/crash_logs",
                        cloudServerType);
            case 0:
            case 2:
                return getUrl(24,
                        "api/v1/users/" + String.valueOf(userCloudId) + "/application_logs",
                        cloudServerType);
            // Any other logType is reported through Log.assert_ and then sent to application_logs
            // with tag 24, the same result as types 0 and 2.
            default:
                Log.assert_(logType);
                return getUrl(24,
                        "api/v1/users/" + String.valueOf(userCloudId) + "/application_logs",
                        cloudServerType);
        }
    }

    /**
     * Returns a plain websocket address string rather than a CloudUrl. It does not go through
     * getBaseUrl and has its own production fallback for unknown environments.
     */
    public static String getPubSubUrl(@CloudServerTypeEnum int cloudServerType) {
        switch (cloudServerType) {
            case CloudServerType.PRODUCTION:
                return "wss://mb.fitcloud.example/faye";
            case CloudServerType.STAGING:
                return "wss://mb.staging.fitcloud.example/faye";
            default:
                Log.assert_(cloudServerType);
                return "wss://mb.fitcloud.example/faye";
        }
    }

    public static CloudUrl getPwrZonesUrl(int userCloudId,
                                          @CloudServerTypeEnum int cloudServerType) {
        return getUrl(30,
                "/api/v1/users/" + String.valueOf(userCloudId) + "/power_zones/",
                cloudServerType);
    }

    public static CloudUrl getRecoverPasswordUrl(@CloudServerTypeEnum int cloudServerType) {
        return getUrl(15,
                "/api/v1/password_resets/",
                cloudServerType);
    }

    public static CloudUrl getRiderProfileIndoorsUrl(int userCloudId,
                                                     @CloudServerTypeEnum int cloudServerType) {
        return getUrl(44,
                "/api/v1/users/" + String.valueOf(userCloudId) + "/profile_rider_indoors",
                cloudServerType);
    }

    /**
     * The route id is appended to the routes path with tag 16; like getLiveTrackUrl, it takes an
     * unannotated environment int.
     */
    public static CloudUrl getRouteUrl(int routeCloudId, int cloudServerType) {
        return getUrl(16,
                "/api/v1/routes/" + String.valueOf(routeCloudId),
                cloudServerType);
    }

    public static CloudUrl getRoutesUrl(@CloudServerTypeEnum int cloudServerType) {
        return getUrl(17,
                "/api/v1/routes/",
                cloudServerType);
    }

    /**
     * Builds a filtered route listing by appending query parameters in a fixed order: deleted,
     * then the optional updated_after, then the optional route_provider_type. It keeps tag 17 from
     * the plain overload.
     */
    public static CloudUrl getRoutesUrl(@CloudServerTypeEnum int cloudServerType,
                                        long after,
                                        boolean isDeleted,
                                        Integer provider_type) {
        // isDeleted maps to "1" or "0". Because this parameter is always present, the string
        // already holds the "?" and every later parameter joins with "&".
        String url = "/api/v1/routes?deleted=" + (isDeleted ? "1" : "0");

        // after is a time in milliseconds. Zero or a negative value means no lower bound and
        // leaves the parameter out; a positive value is turned into text by
        // CloudObject.getTimeStrFromTimeMs.
        if (after > 0)
            url = url + "&updated_after=" +
                    CloudObject.getTimeStrFromTimeMs(after);

        // A null provider type omits the filter. For example, isDeleted false, after 0 and
        // provider 5 give "/api/v1/routes?deleted=0&route_provider_type=5".
        if (provider_type != null)
            url = url + "&route_provider_type=" + provider_type;

        return getUrl(17,
                url,
                cloudServerType);
    }

    public static CloudUrl getSessionsUrl(@CloudServerTypeEnum int cloudServerType) {
        return getUrl(18,
                "/api/v1/sessions/",
                cloudServerType);
    }

    public static CloudUrl getShareSettingsUrl(int userCloudId,
                                               @CloudServerTypeEnum int cloudServerType) {
        return getUrl(31,
                "/api/v1/users/" + String.valueOf(userCloudId) + "/share_settings",
                cloudServerType);
    }

    public static CloudUrl getUserSubscriptionsUrl(int userCloudId,
                                                   @CloudServerTypeEnum int cloudServerType) {
        return getUrl(46,
                "/api/v1/subscriptions/",
                cloudServerType);
    }

    public static CloudUrl getSpindownResultsUrl(@CloudServerTypeEnum int cloudServerType) {
        return getUrl(19,
                "/api/v1/spindown_results ",
                cloudServerType);
    }

    /**
     * The path has no api prefix, so this address is the base followed directly by "statistics",
     * tagged 45.
     */
    public static CloudUrl get247StatisticsUrl(@CloudServerTypeEnum int cloudServerType) {
        return getUrl(45,
                "statistics",
                cloudServerType);
    }

    /**
     * Addresses the workout_files collection under the given workout id, tagged 36.
     */
    public static CloudUrl getSummaryFileUrl(int workoutCloudId,
                                             @CloudServerTypeEnum int cloudServerType) {
        return getUrl(36,
                "/api/v1/workouts/" + String.valueOf(workoutCloudId) +
                        "/workout_files",
                cloudServerType);
    }

    public static CloudUrl getSummaryTargetUrl(@CloudServerTypeEnum int cloudServerType) {
        return getUrl(33,
                "/api/v1/user_summary_targets",
                cloudServerType);
    }

    public static CloudUrl getUserDailyFileUrl(@CloudServerTypeEnum int cloudServerType) {
        return getUrl(26,
                "api/v1/user_daily_files",
                cloudServerType);
    }

    /**
     * A positive after adds "?after=" with the converted time, while zero or a negative value
     * leaves the bare collection path. Both cases use tag 27.
     */
    public static CloudUrl getUserDailySummariesUrl(@CloudServerTypeEnum int cloudServerType, long after) {
        return getUrl(27,
                (after > 0) ?
                        "/api/v1/user_daily_summaries" + "?after=" + CloudObject.getTimeStrFromTimeMs(after) :
                        "/api/v1/user_daily_summaries",
                cloudServerType);
    }

    /**
     * Takes the user id, then the workout id, in the same order they appear in the path. Both are
     * ints, so a swapped pair compiles.
     */
    public static CloudUrl getUserSummariesUrl(int userCloudId,
                                               int workoutCloudId,
                                               @CloudServerTypeEnum int cloudServerType) {
        return getUrl(32,
                "/api/v1/users/" + String.valueOf(userCloudId) +
                        "/workout_summaries/" + String.valueOf(workoutCloudId),
                cloudServerType);
    }

    public static CloudUrl getUserUrl(int userCloudId,
                                      @CloudServerTypeEnum int cloudServerType) {
        return getUrl(22,
                "/api/v1/users/" + String.valueOf(userCloudId),
                cloudServerType);
    }

    /**
     * Paged workout listing. For example, user 12, page 3 and no time give
     * "/api/v1/users/12/workouts?deleted=true&per_page=50&page=3". The page value is passed
     * through unchanged, so the caller decides the numbering.
     */
    public static CloudUrl getUserWorkoutsUrl(int userCloudId,
                                              @CloudServerTypeEnum int cloudServerType,
                                              long updated_after_time,
                                              int page) {
        String url = "/api/v1/users/" + String.valueOf(userCloudId) +
                "/workouts" + "?deleted=true&per_page=" + GET_WORKOUTS_PER_PAGE + "&page=" + page;

        // Only a positive time adds updated_after, and it is appended after the page parameter.
        if (updated_after_time > 0)
            url = url + "&updated_after=" +
                    CloudObject.getTimeStrFromTimeMs(updated_after_time);

        // Shares tag 34 with getWorkoutsUrl, which addresses the same user workouts path without
        // any query parameters.
        return getUrl(34,
                url,
                cloudServerType);
    }

    public static CloudUrl getUsersDisplayPreferencesUrl(int userCloudId,
                                                         @CloudServerTypeEnum int cloudServerType) {
        return getUrl(28,
                "/api/v1/users/" + String.valueOf(userCloudId) + "/display_preferences",
                cloudServerType);
    }

    public static CloudUrl getUsersUrl(@CloudServerTypeEnum int cloudServerType) {
        return getUrl(23,
                "/api/v1/users/",
                cloudServerType);
    }

    /**
     * The workout id and the user id appear in the path in argument order, with the user placed
     * under the workout's participants.
     */
    public static CloudUrl getWorkoutParticipantUrl(int workoutCloudId,
                                                    int userCloudId,
                                                    @CloudServerTypeEnum int cloudServerType) {
        return getUrl(37,
                "/api/v1/workouts/" + String.valueOf(workoutCloudId) +
                        "/participants/" + String.valueOf(userCloudId),
                cloudServerType);
    }

    public static CloudUrl getWorkoutParticipantsUrl(int workoutCloudId,
                                                     @CloudServerTypeEnum int cloudServerType) {
        return getUrl(38,
                "/api/v1/workouts/" + String.valueOf(workoutCloudId) +
                        "/participants",
                cloudServerType);
    }

    public static CloudUrl getWorkoutSummariesUrl(int workoutCloudId,
                                                  @CloudServerTypeEnum int cloudServerType) {
        return getUrl(39,
                "/api/v1/workouts/" + String.valueOf(workoutCloudId) +
                        "/workout_summaries",
                cloudServerType);
    }

    public static CloudUrl getWorkoutSummaryUrl(int workoutCloudId,
                                                int workoutSummaryCloudId,
                                                @CloudServerTypeEnum int cloudServerType) {
        return getUrl(40,
                "/api/v1/workouts/" + String.valueOf(workoutCloudId) +
                        "/workout_summaries/" + String.valueOf(workoutSummaryCloudId),
                cloudServerType);
    }

    /**
     * Addresses one lock by its own id with tag 41. getWorkoutUploadLockUrl instead addresses the
     * lock collection under a workout summary id with tag 20.
     */
    public static CloudUrl getWorkoutUploadLockDeleteUrl(int workoutUploadLockCloudId,
                                                         @CloudServerTypeEnum int cloudServerType) {
        return getUrl(41,
                "/api/v1/workout_upload_locks/" +
                        String.valueOf(workoutUploadLockCloudId),
                cloudServerType);
    }

    public static CloudUrl getWorkoutUploadLockUrl(int workoutSummaryCloudId,
                                                   @CloudServerTypeEnum int cloudServerType) {
        return getUrl(20,
                "/api/v1/workout_summaries/" + String.valueOf(workoutSummaryCloudId) +
                        "/workout_upload_locks",
                cloudServerType);
    }

    public static CloudUrl getWorkoutUploadUrl(int workoutSummaryCloudId,
                                               @CloudServerTypeEnum int cloudServerType) {
        return getUrl(21,
                "/api/v1/workout_summaries/" + String.valueOf(workoutSummaryCloudId) +
                        "/workout_uploads",
                cloudServerType);
    }

    public static CloudUrl getWorkoutUrl(int workoutCloudId,
                                         @CloudServerTypeEnum int cloudServerType) {
        return getUrl(35,
                "/api/v1/workouts/" + String.valueOf(workoutCloudId),
                cloudServerType);
    }

    public static CloudUrl getWorkoutsUrl(int userCloudId,
                                          @CloudServerTypeEnum int cloudServerType) {
        return getUrl(34,
                "/api/v1/users/" + String.valueOf(userCloudId) +
                        "/workouts",
                cloudServerType);
    }

    /**
     * Gives a readable environment name. Unknown values keep their number, so 7 becomes
     * "UNKNOWN_7", and unlike getBaseUrl this method does not call Log.assert_.
     */
    public static String toString(int cloudServerType) {
        switch (cloudServerType) {
            case CloudServerType.PRODUCTION:
                return "PRODUCTION";
            case CloudServerType.STAGING:
                return "STAGING";
            default:
                return "UNKNOWN_" + cloudServerType;
        }
    }

    /**
     * Single assembly point for every CloudUrl getter. The base is joined to urlEndPart by plain
     * concatenation with no slash handling, so each path is used exactly as its getter writes it.
     */
    private static CloudUrl getUrl(int appUrlType,
                                   String urlEndPart,
                                   @CloudServerTypeEnum int cloudServerType) {
        return new CloudUrl(appUrlType, getBaseUrl(cloudServerType) + urlEndPart);
    }

    /**
     * Only the exact value 0 counts. Staging and unknown values return false, even though
     * getBaseUrl serves unknown values the production address.
     */
    public static boolean isProduction(int cloudServerType) {
        return cloudServerType == CloudServerType.PRODUCTION;
    }
}
