/*
 * Stores and serves user, app, app-profile and sensor configuration in key-value preference
 * stores: one local store, plus one per remote app token. The first read of a missing key fills it
 * with a computed default. The typed getters and setters all route through getValue and setValue.
 * These map each StdCfgType or StdSensorCfgType to a preference key, a value type and a per-key
 * update time. Every write that the store reports as a change updates the shared StdTrackCfg and
 * sends a local broadcast, which Listener subclasses decode. System locale, time and timezone
 * broadcasts copy the system locale and time format into the config, and a broadcast command
 * receiver can set, reset or dump values as CSV.
 */
package com.ralrevio.support.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.avg.ZoneTracker;
import com.ralrevio.common.codecs.Decode;
import com.ralrevio.common.codecs.Encode;
import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.IUserInfo;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.datatypes.Weight;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.intents.LocaleIntentListener;
import com.ralrevio.common.intents.TimeIntentListener;
import com.ralrevio.common.log.CsvLogger;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.LocaleUtils;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.codecs.bolt.CruxBoltPmsCfg;
import com.ralrevio.crux.codecs.bolt.CruxBoltRaceRunCfg;
import com.ralrevio.crux.codecs.bolt.CruxBoltRadarCfg;
import com.ralrevio.crux.codecs.bolt.CruxBoltRiderProfile;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId;
import com.ralrevio.crux.codecs.clm.CruxClmTypeList;
import com.ralrevio.crux.data_types.CruxAppProfileType;
import com.ralrevio.crux.data_types.CruxAutoLapCfg;
import com.ralrevio.crux.data_types.CruxBikeGearCfg;
import com.ralrevio.cruxjni.crux.track.CruxCfgDefaults;
import com.ralrevio.crux.track.CruxTrackCfg;
import com.ralrevio.crux.track.CruxWorkoutType;
import com.ralrevio.crux.track.CruxWorkoutTypeUtils;
import com.ralrevio.crux.utility.CruxDefnResources;
import com.ralrevio.crux.workout.CruxWorkoutWorkRestCfg;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.resources.StdZoneHeartrate;
import com.ralrevio.support.resources.StdZonePower;
import com.ralrevio.support.share.ShareSiteType;
import com.ralrevio.support.share.TodaysPlanWorldTourClient;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.support.stdworkout.StdSessionWorkout;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Implements IUserInfo by reading user-centric values from the local store under
 * MASTER_PROFILE_ID. Most public methods are synchronized on the instance, so the read,
 * default-init and write steps on a store are not interleaved between threads. Internal calls
 * re-enter the same lock freely.
 */
@SuppressWarnings("unused")
public class StdCfgManager extends StdManager implements IUserInfo {

    private static final String TAG = "StdCfgManager";

    /**
     * Profile id under which user-centric and app-wide values are keyed. getValue always lists it
     * last in PROFILE_IDS, and it is the current profile whenever no PROFILE_ID has been stored
     * yet.
     */
    public static final int MASTER_PROFILE_ID = 65535;

    /**
     * Fallback for WORK_REST_CFG and RACE_RUNNING_CFG reads when nothing is stored. Callers treat
     * a zero-length array as "no value" and build a default object instead of decoding.
     */
    protected static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

    private static final Logger L = new Logger(TAG);

    //
    // Singleton
    //

    private static StdCfgManager sInstance;

    /**
     * Lazily fetches the instance registered with StdApp and caches it. Synchronized, so
     * concurrent first calls resolve to the same object. No instance is built here, so a
     * registered manager (or initForUnitTest) must exist before the first call.
     */
    public synchronized static StdCfgManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdCfgManager.class);
        }
        return sInstance;
    }

    /**
     * Test harness only - do not use.
     */
    public synchronized static void initForUnitTest(Context context) {
        // The first instance wins; later calls return without touching it, whatever context they
        // pass.
        if (sInstance != null) return; // Already init'd - there can be only one

        // Prefers the instance StdApp already manages; a standalone manager is built on the given
        // context only when there is none.
        sInstance = StdApp.optManager(StdCfgManager.class);

        if (sInstance == null) {
            sInstance = new StdCfgManager(context);
        }
    }

    /**
     * Process-wide flag read by isDefaultAutoPauseSpeedEnabled only when AUTO_PAUSE_SPEED is first
     * initialised for a bike profile. Changing it later does not alter speeds already stored.
     */
    private static boolean sDefaultAutoPauseEnabled = true;

    public synchronized static void setDefaultAutoPauseEnabled(boolean enabled) {
        Log.v(TAG, "setDefaultAutoPauseEnabled", enabled);
        sDefaultAutoPauseEnabled = enabled;
    }

    //
    // Manager
    //

    private final Map<String, Prefs> mRemotePrefs = new HashMap<>();

    /**
     * Store used whenever appToken is null: the local app's own settings and all user-centric
     * values. Stores for remote tokens live in mRemotePrefs and are created lazily by getPrefs.
     */
    private final Prefs mLocalPrefs;

    /**
     * In-process track cfg, kept in step by onStdCfgChanged and onStdSensorCfgChanged before each
     * change broadcast and exposed through getCruxTrackCfg.
     */
    private final StdTrackCfg mStdTrackCfg = new StdTrackCfg();

    public StdCfgManager(@NonNull Context context) {
        super(context);
        // Named by TAG; remote stores use the same name with "-" and the app token appended, so
        // the two kinds never share a file name.
        mLocalPrefs = new Prefs(getContext(), TAG);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onStart() {
        L.d("onStart");
        Context context = getContext();

        // The three receivers are started before the initial sync below, so a locale or time
        // change that arrives right after start is not lost.
        mLocaleIntentListener.start(context);
        mTimeIntentListener.start(context);
        mTestReceiver.start(context);

        // Copies the system locale, time format and first day of week into the config once at
        // start, so stored values match the system before any change broadcast arrives.
        checkSetCfgLocaleAndTimeFmtFromSystem("onStart");
    }

    @Override
    public void onAllStarted() {
        // Keep the logger's level in sync with the stored cfg
        int appLogLevel = getAppLogLevel(null);
        Log.v(TAG, "onAllStarted init log level", ToString.logLevel(appLogLevel));
        // Applies the stored LOG_LEVEL to the process logger. The value defaults to 5 from
        // initDefault, and debug builds may replace it with 2 through the helper near setValue.
        Log.setLogLevel(fixLogLevel(getContext(), appLogLevel));
    }

    @Override
    protected void onStop() {
        L.d("onStop");
        // Stops the receivers started in onStart, in the same order.
        mLocaleIntentListener.stop();
        mTimeIntentListener.stop();
        mTestReceiver.stop();
    }

    /**
     * Each system locale change triggers a full resync of locale, time format and first day of
     * week, not only the locale.
     */
    private final LocaleIntentListener mLocaleIntentListener = new LocaleIntentListener() {
        @Override
        protected void onLocaleChanged() {
            Log.i(TAG, "<< LocaleIntentListener onLocaleChanged");
            checkSetCfgLocaleAndTimeFmtFromSystem("onLocaleChanged");
        }
    };

    /**
     * Both time and timezone changes run the same resync, which ends by firing a TIME_ZONE change
     * so listeners re-read time-dependent values.
     */
    private final TimeIntentListener mTimeIntentListener = new TimeIntentListener() {
        @Override
        protected void onTimeChanged() {
            Log.i(TAG, "<< TimeIntentListener onTimeChanged");
            checkSetCfgLocaleAndTimeFmtFromSystem("onTimeChanged");
        }

        @Override
        protected void onTimeZoneChanged() {
            Log.i(TAG, "<< TimeIntentListener onTimeZoneChanged");
            checkSetCfgLocaleAndTimeFmtFromSystem("onTimeZoneChanged");
        }
    };

    @SuppressLint("InlinedApi")
    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

        // The prefix is the fully qualified class name plus a dot, so a full action reads like
        // "...StdCfgManager.RESET".
        static final String PREFIX = "com.ralrevio.support.database.StdCfgManager.";

        static final String DUMP_CSV = PREFIX + "DUMP_CSV";
        static final String RESET = PREFIX + "RESET";
        static final String ALLOW_STAGING_SERVER = PREFIX + "ALLOW_STAGING_SERVER";

        static final String SET_RELEASE_CHANNEL = PREFIX + "SET_RELEASE_CHANNEL";
        static final String SET_APP_PROFILE = PREFIX + "SET_APP_PROFILE";
        static final String SET_LOG_LEVEL = PREFIX + "SET_LOG_LEVEL";

        static final String SET_SENSOR_BOOL = PREFIX + "SET_SENSOR_BOOL";
        static final String SET_SENSOR_INT = PREFIX + "SET_SENSOR_INT";

        static final String SET_USER_INT = PREFIX + "SET_USER_INT";
        static final String SET_USER_BOOL = PREFIX + "SET_USER_BOOL";

        static final String SELECT_PROFILE = PREFIX + "SELECT_PROFILE";

        static final String LOG_TAG_DENY = PREFIX + "LOG_TAG_DENY";
        static final String LOG_TAG_ALLOW_ALL = PREFIX + "LOG_TAG_ALLOW_ALL";

        @Override
        protected void populateFilter(@NonNull IntentFilter filter) {
            // Only actions registered here reach onReceive. A new command needs a constant, a line
            // here and a case in onReceive.
            filter.addAction(RESET);
            filter.addAction(SET_APP_PROFILE);
            filter.addAction(SET_RELEASE_CHANNEL);
            filter.addAction(SET_LOG_LEVEL);

            filter.addAction(LOG_TAG_ALLOW_ALL);
            filter.addAction(LOG_TAG_DENY);

            filter.addAction(ALLOW_STAGING_SERVER);

            filter.addAction(SELECT_PROFILE);

            filter.addAction(SET_USER_BOOL);
            filter.addAction(SET_USER_INT);

            filter.addAction(SET_SENSOR_BOOL);
            filter.addAction(SET_SENSOR_INT);

            filter.addAction(DUMP_CSV);
        }

        /**
         * <pre>
         * adb shell am broadcast -a com.ralrevio.support.database.StdCfgManager.LOG_TAG_DENY 
         * --es tag log,sharesite,bika
         * </pre>
         */

        /**
         * <pre>
         * adb shell am broadcast -a com.ralrevio.support.database.StdCfgManager.RESET
         * </pre>
         */

        /**
         * <pre>
         * adb shell am broadcast -a com.ralrevio.support.database.StdCfgManager.SET_RELEASE_CHANNEL
         * --es releaseChannel SNAPSHOT
         * </pre>
         */

        /**
         * <pre>
         * adb shell am broadcast -a com.ralrevio.support.database.StdCfgManager.SET_APP_PROFILE
         * --es profile 7777
         * </pre>
         */

        /**
         * <pre>
         * adb shell am broadcast -a com.ralrevio.support.database.StdCfgManager.SET_LOG_LEVEL
         * --ei level 6
         * </pre>
         */

        /**
         * <pre>
         * adb shell am broadcast -a com.ralrevio.support.database.StdCfgManager.SET_SENSOR_INT
         * --ei sensorId 12345 --ei stdSensorCfgTypeCode 3 --ei value 2097
         * </pre>
         */

        /**
         * <pre>
         * adb shell am broadcast -a com.ralrevio.support.database.StdCfgManager.SET_SENSOR_BOOL
         * --ei sensorId 12345 --ei stdSensorCfgTypeCode 6 --ei value 1
         * </pre>
         */

        /**
         * <pre>
         * adb shell am broadcast -a com.ralrevio.support.database.StdCfgManager.SET_USER_INT
         * --ei stdCfgTypeCode 6 --ei value 150
         * </pre>
         */

        /**
         * <pre>
         * adb shell am broadcast -a com.ralrevio.support.database.StdCfgManager.SET_USER_BOOL
         * --ei stdCfgTypeCode 13 --ei value 1
         * </pre>
         */

        /**
         * <pre>
         * adb shell am broadcast -a com.ralrevio.support.database.StdCfgManager.ALLOW_STAGING_SERVER
         * --ei allowed 1
         * </pre>
         */

        /**
         * <pre>
         * adb shell am broadcast -a com.ralrevio.support.database.StdCfgManager.SELECT_PROFILE
         * --ei profileId 7777
         * </pre>
         */

        /**
         * <pre>
         * adb shell am broadcast -a com.ralrevio.support.database.StdCfgManager.DUMP_CSV
         * adb pull /sdcard/StdCfgManager.csv
         * </pre>
         */

        @Override
        protected void onReceive(@NonNull String action, @NonNull Intent intent) {
            // Logs every command at warning level, then dispatches on the action. A handler that
            // finds a missing or invalid extra logs an error and returns without writing anything.
            L.w("onReceive", action);

            switch (action) {
                case RESET:
                    // RESET clears only the local store (null token). Stores for remote tokens are
                    // left as they are.
                    resetAllCfg(null);
                    break;

                case SELECT_PROFILE: {
                    // -1 is the sentinel for a missing extra, so profile id -1 itself can never be
                    // selected this way.
                    int profileId = intent.getIntExtra("profileId", -1);
                    if (profileId == -1) {
                        L.e("onReceive invalid profileId", profileId);
                        return;
                    }
                    // Only changes which profile is current. It does not check that the id appears
                    // in PROFILE_IDS.
                    setAppProfileId(null, profileId);
                    break;
                }
                case SET_USER_BOOL:
                // Both boolean commands share one body. SET_USER_BOOL needs stdCfgTypeCode;
                // SET_SENSOR_BOOL needs sensorId and stdSensorCfgTypeCode. "value" must be the int
                // 0 or 1, as mapped by getBoolean.
                case SET_SENSOR_BOOL: {
                    int sensorId;
                    StdSensorCfgType stdSensorCfgType;

                    int userCfgCode;
                    StdCfgType userCfgType;

                    Boolean value;
                    if (action.equals(SET_USER_BOOL)) {
                        sensorId = -1;
                        stdSensorCfgType = null;
                        userCfgCode = intent.getIntExtra("stdCfgTypeCode", -1);
                        userCfgType = StdCfgType.fromCode(userCfgCode);
                        value = getBoolean(intent, "value");
                        if (userCfgType == null || value == null) {
                            L.e("onReceive invalid args");
                            return;
                        }
                    } else {
                        // sensorId is not validated. Without the extra it stays -1 and the value
                        // is written under the key built for sensor id -1.
                        sensorId = intent.getIntExtra("sensorId", -1);
                        stdSensorCfgType = StdSensorCfgType
                                .fromCode(intent.getIntExtra("stdSensorCfgTypeCode", -1));
                        userCfgType = null;
                        value = getBoolean(intent, "value");
                        if (stdSensorCfgType == null || value == null) {
                            L.e("onReceive invalid args");
                            return;
                        }
                    }

                    // userCfgType is non-null only on the user branch, so it alone picks between
                    // the user write and the sensor write.
                    if (userCfgType != null) {
                        setUserValue(userCfgType, value, null);
                    } else {
                        // Uses the int-sensor overload of setValue, which also fires
                        // onStdSensorCfgChanged when the store reports a change.
                        setValue(null, sensorId, stdSensorCfgType, value, null);
                    }
                    break;
                }

                case SET_USER_INT:
                case SET_SENSOR_INT: {
                    int sensorId;
                    StdSensorCfgType stdSensorCfgType;

                    int userCfgCode;
                    StdCfgType userCfgType;

                    Integer value;

                    if (action.equals(SET_USER_INT)) {
                        sensorId = -1;
                        stdSensorCfgType = null;
                        userCfgCode = intent.getIntExtra("stdCfgTypeCode", -1);
                        userCfgType = StdCfgType.fromCode(userCfgCode);
                        // Integer.MAX_VALUE marks a missing "value" extra, so that exact number
                        // cannot be set with this command. Any other int, negative ones included,
                        // passes.
                        value = intent.getIntExtra("value", Integer.MAX_VALUE);
                        if (userCfgType == null || value == Integer.MAX_VALUE) {
                            L.e("onReceive invalid args");
                            return;
                        }
                    } else {
                        sensorId = intent.getIntExtra("sensorId", -1);
                        stdSensorCfgType = StdSensorCfgType
                                .fromCode(intent.getIntExtra("stdSensorCfgTypeCode", -1));
                        userCfgType = null;
                        // Same sentinel as the user branch. The int is passed boxed, so sensor
                        // types stored as float or long fail their cast inside setValue and write
                        // nothing.
                        value = intent.getIntExtra("value", Integer.MAX_VALUE);
                        if (stdSensorCfgType == null || value == Integer.MAX_VALUE) {
                            L.e("onReceive invalid args");
                            return;
                        }
                    }

                    if (userCfgType != null) {
                        setUserValue(userCfgType, value, null);
                    } else {
                        setValue(null, sensorId, stdSensorCfgType, value, null);
                    }
                    break;
                }

                case SET_RELEASE_CHANNEL: {
                    // Stores whatever string is given for the local app; it is not checked against
                    // a list of channels.
                    String releaseChannel = intent.getStringExtra("releaseChannel");
                    if (releaseChannel == null) {
                        L.e("onReceive no releaseChannel arg");
                        return;
                    }
                    setAppReleaseChannel(null, releaseChannel);
                    break;
                }

                case SET_APP_PROFILE: {
                    String profile = intent.getStringExtra("profile");
                    if (profile == null) {
                        L.e("onReceive no profile arg");
                        return;
                    }
                    // The extra is a key string that CruxAppProfileType.fromKey maps to an int.
                    // Keys it does not know give null and are rejected.
                    Integer profileInt = CruxAppProfileType.fromKey(profile);
                    if (profileInt == null) {
                        L.e("onReceive invalid profile", profile);
                        return;
                    }
                    setAppProfile(null, profileInt);
                    break;
                }

                case SET_LOG_LEVEL: {
                    // -1 is the missing-extra sentinel. Because the token is null, setAppLogLevel
                    // also applies the new level to the running logger.
                    int level = intent.getIntExtra("level", -1);
                    if (level == -1) {
                        L.e("onReceive invalid level", level);
                        return;
                    }
                    setAppLogLevel(null, level);
                    break;
                }

                case LOG_TAG_ALLOW_ALL: {
                    // Undoes every earlier LOG_TAG_DENY in one call.
                    Log.allowAllTags();
                    break;
                }

                case LOG_TAG_DENY: {
                    String tag = intent.getStringExtra("tag");
                    if (tag == null) {
                        Log.e(TAG, "onReceive invalid args ");
                        return;
                    }

                    Log.e(TAG, "onReceive", action, tag);

                    // The tag extra is comma separated and each piece is trimmed, so "a, b" denies
                    // "a" and "b" separately.
                    for (String denyTag : tag.split(",")) {
                        denyTag = denyTag.trim();
                        Log.e(TAG, "onReceive", action, denyTag);
                        Log.denyTag(denyTag);
                    }

                    break;
                }

                case ALLOW_STAGING_SERVER: {
                    // Uses the same 0/1 convention as the other boolean commands and writes the
                    // user-level staging permission flag.
                    Boolean value = getBoolean(intent, "allowed");
                    if (value == null) {
                        L.e("onReceive invalid args");
                        return;
                    }
                    setUserValue(StdCfgType.WAHOOCLOUD_STAGING_PERMITTED, value, null);
                    break;
                }

                case DUMP_CSV: {
                    List<String> appTokens = new ArrayList<>();
                    // null selects the local store in getPrefs, so the dump covers the local app
                    // first and then every sensor that reports an app token. A token shared by two
                    // sensors is dumped twice.
                    appTokens.add(null); // Local app

                    for (StdSensor stdSensor : StdSensorManager.get().getSensors()) {
                        String sensorAppToken = stdSensor.getAppToken();
                        if (sensorAppToken != null) {
                            appTokens.add(sensorAppToken);
                        }
                    }

                    // The output path is fixed; the usage notes pull this file from the device
                    // after sending the broadcast.
                    File logFile = new File("/sdcard/StdCfgManager.csv");

                    CsvLogger.Builder builder = new CsvLogger.Builder(logFile, false);
                    builder.addColumn("appToken");
                    builder.addColumn("stdCfgCategory");
                    builder.addColumn("stdCfgType");
                    builder.addColumn("value");
                    builder.addColumn("updateTime");

                    try {
                        CsvLogger log = builder.build();

                        for (String appToken : appTokens) {
                            // The local app is looked up with a null appToken
                            String appTokenCell = appToken != null ? appToken
                                    : "LocalApp:" + StdDeviceIdManager.get().getAppToken();

                            for (StdCfgType stdCfgType : StdCfgType.VALUES) {
                                log.setCell("appToken", appTokenCell);
                                log.setCell("stdCfgType", stdCfgType);

                                // Category 0 rows use getUserValue, which always reads the local
                                // store, so each token repeats the local user values. Category 1
                                // reads the token's app value. Category 2 writes one row per
                                // profile of that token, excluding the master and 65534 ids. Every
                                // read goes through getValue, so dumping also stores defaults for
                                // keys that were missing.
                                switch (stdCfgType.getStdCfgCategory()) {
                                    case 0:
                                        log.setCell("stdCfgCategory", "user-centric");
                                        log.setCell("value", getUserValue(stdCfgType));
                                        log.setCellTimeMs("updateTime", getUpdateTimeMs(stdCfgType));
                                        log.newLine();
                                        break;

                                    case 1:
                                        log.setCell("stdCfgCategory", "app-centric");
                                        log.setCell("value", getAppValue(appToken, stdCfgType));
                                        // The single-argument update-time overload always reads
                                        // the local store under MASTER_PROFILE_ID, even for rows
                                        // that belong to a remote token.
                                        log.setCellTimeMs("updateTime",
                                                getUpdateTimeMs(stdCfgType));
                                        log.newLine();
                                        break;

                                    case 2:
                                        for (int profileId : getAppProfileIds(appToken, false,
                                                false)) {
                                            log.setCell("stdCfgCategory",
                                                    "app-profile-centric:" + profileId);
                                            log.setCell("value",
                                                    getAppProfileValue(appToken, profileId,
                                                            stdCfgType));
                                            log.setCellTimeMs("updateTime", getUpdateTimeMs(
                                                    appToken, profileId, stdCfgType));
                                            log.newLine();
                                        }
                                        break;
                                }
                            }
                        }
                        // Reached only on success. An IOException from build or from a write skips
                        // close and is logged with its stack trace.
                        log.close();
                    } catch (IOException e) {
                        Log.e(TAG, "onReceive IOException", e);
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }

        // Maps an int extra to three states: 0 is false, 1 is true, and anything else, including
        // the -1 used when the extra is absent, is null, which every caller rejects.
        Boolean getBoolean(@NonNull Intent intent, @NonNull String key) {
            int i = intent.getIntExtra(key, -1);
            switch (i) {
                case 0:
                    return false;
                case 1:
                    return true;
                default:
                    return null;
            }
        }
    };

    // StdCfg

    public synchronized int getAppAutoLapMode(@Nullable String appToken,
            @Nullable Integer profileId) {
        // A null profileId means the current profile, resolved inside getValue. The cast relies on
        // the int branch getValue uses for AUTO_LAP_MODE.
        return (Integer) getValue(appToken, profileId, StdCfgType.AUTO_LAP_MODE);
    }

    public synchronized void setAppAutoLapMode(@Nullable String appToken, int profileId,
            int autoLapMode) {
        // Passes null time and tag: the update time becomes now and the change broadcast carries
        // no intentTag.
        setValue(appToken, profileId, StdCfgType.AUTO_LAP_MODE, autoLapMode, null, null);
    }

    public synchronized float getAppAutoPauseSpeed(@Nullable String appToken,
            @Nullable Integer profileId) {
        // Speed in metres per second. 0 means auto-pause is off, which isAppAutoPauseEnabled
        // relies on.
        return (Float) getValue(appToken, profileId, StdCfgType.AUTO_PAUSE_SPEED);
    }

    public synchronized void setAppAutoPauseSpeed(@Nullable String appToken, int profileId,
            float speedMps) {
        setValue(appToken, profileId, StdCfgType.AUTO_PAUSE_SPEED, speedMps, null, null);
    }

    public synchronized Distance getAppAutoLapDistance(@Nullable String appToken,
            @Nullable Integer profileId) {
        // Stored as whole metres, so a stored 1000 becomes Distance.fromMeters(1000).
        int distanceMeters = (int) getValue(appToken, profileId, StdCfgType.AUTO_LAP_DIST);
        return Distance.fromMeters(distanceMeters);
    }

    public synchronized void setAppAutoLapDistance(@Nullable String appToken, int profileId,
            Distance distance) {
        // Truncated to whole metres before storing: 1609.34 m is stored as 1609.
        setValue(appToken, profileId, StdCfgType.AUTO_LAP_DIST, (int) distance.asM(), null,
                null);
    }

    public synchronized TimePeriod getAppAutoLapTime(@Nullable String appToken,
            @Nullable Integer profileId) {
        // Stored as whole seconds. A fresh profile gets 600 from initDefault.
        int durationSec = (int) getValue(appToken, profileId, StdCfgType.AUTO_LAP_TIME);
        return TimePeriod.fromSeconds(durationSec);
    }

    public synchronized void setAppAutoLapTime(@Nullable String appToken, int profileId,
            TimePeriod period) {
        // Fractional seconds are truncated: 90.9 s is stored as 90.
        setValue(appToken, profileId, StdCfgType.AUTO_LAP_TIME, (int) period.asSeconds(), null,
                null);
    }

    public synchronized boolean isAppAutoPauseEnabled(@Nullable String appToken,
            @Nullable Integer profileId) {
        // Any positive speed counts as enabled; only an exact 0 reads as disabled.
        return getAppAutoPauseSpeed(appToken, profileId) > 0.0f;
    }

    public void setAppAutoPauseEnabled(@Nullable String appToken, int profileId,
            boolean isAutoEnabled) {
        // Enabling always overwrites a custom speed with the default for the profile's workout
        // type. Disabling writes 0, so the previous speed is not kept anywhere.
        if (isAutoEnabled) {
            setAppAutoPauseSpeed(appToken, profileId,
                    getDefaultEnabledAutoPauseSpeedMps(appToken, profileId));
        } else {
            setAppAutoPauseSpeed(appToken, profileId, 0.0f);
        }
    }

    private synchronized float getDefaultEnabledAutoPauseSpeedMps(@Nullable String appToken,
            int profileId) {
        // Bike workout types get the bike default. Every other code, unknown ones included, gets
        // the general default.
        int workoutTypeCode = getAppWorkoutType(appToken, profileId);
        if (CruxWorkoutType.isBike(workoutTypeCode)) {
            return StdCfgDefaults.DEFAULT_ENABLED_AUTO_PAUSE_SPEED_BIKE_MPS;
        } else {
            return StdCfgDefaults.DEFAULT_ENABLED_AUTO_PAUSE_SPEED_MPS;
        }
    }

    private synchronized boolean isDefaultAutoPauseSpeedEnabled(@Nullable String appToken,
            int profileId) {
        // Only bike profiles can start with auto-pause on, and only while sDefaultAutoPauseEnabled
        // is true. Reading WORKOUT_TYPE here may itself initialise that key to 0, which is not a
        // bike type unless CruxWorkoutType says so.
        if (CruxWorkoutType.isBike(getAppWorkoutType(appToken, profileId))) {
            return sDefaultAutoPauseEnabled;
        }
        return false;
    }

    public boolean isAppPlansAutoLapOnInterval(@Nullable String appToken,
            @Nullable Integer profileId) {
        // Boxed read of a profile-scoped flag; a fresh profile starts at true from initDefault.
        return (Boolean) getValue(appToken, profileId, StdCfgType.PLAN_AUTO_LAP_ON_INTERVAL);
    }

    // Profiles

    public synchronized List<Integer> getAppProfileIds(@Nullable String appToken,
            boolean incMaster, boolean incDefault) {
        // PROFILE_IDS is stored once per token under MASTER_PROFILE_ID. getValue returns it with
        // the master id moved to the end, and the filters below remove entries from that returned
        // list.
        List<Integer> profileIds = (List<Integer>) getValue(appToken, MASTER_PROFILE_ID,
                StdCfgType.PROFILE_IDS);

        // The cast to Object selects List.remove(Object) instead of remove(int index); without it
        // the call would try to remove index 65535 rather than the value.
        if (!incMaster) profileIds.remove((Object) MASTER_PROFILE_ID);

        // 65534 is dropped unless incDefault is set. getValue does not add it, so it appears only
        // if it was stored.
        if (!incDefault) profileIds.remove((Object) 65534);

        return profileIds;
    }

    public boolean setAppProfileIds(@Nullable String appToken, List<Integer> profileIds) {
        // Stores the list as given. The next read moves the master id to the end, and adds it if
        // the caller left it out.
        return setValue(appToken, MASTER_PROFILE_ID, StdCfgType.PROFILE_IDS, profileIds, null,
                null);
    }

    /**
     * @return next new unique appProfileId
     */
    private synchronized int nextAppProfileId(@Nullable String appToken) {
        // Read-then-increment under the instance lock: returns the stored next id and stores id +
        // 1. The first read seeds PROFILE_ID_NEXT from the legacy "nextProfileId" key, or 1, so a
        // fresh store hands out 1, then 2, and so on.
        int profileId = (int) getValue(appToken, MASTER_PROFILE_ID, StdCfgType.PROFILE_ID_NEXT);
        setValue(appToken, MASTER_PROFILE_ID, StdCfgType.PROFILE_ID_NEXT, profileId + 1, null,
                null);
        return profileId;
    }

    /**
     * @return profileId of the first profile with the given workoutType - or a new profile of
     *         this type
     */
    private int registerAppProfile(@Nullable String appToken, int workoutType) {
        // Matches on workout type only and returns the first match in list order. A new profile is
        // named with the localised string for the workout type.
        for (int profileId : getAppProfileIds(appToken, false, false)) {
            int profileWorkoutType = getAppWorkoutType(appToken, profileId);
            if (workoutType == profileWorkoutType) {
                return profileId;
            }
        }

        String profileName = CruxWorkoutTypeUtils.getString(getContext(), workoutType);
        return addAppProfile(appToken, profileName, workoutType);
    }

    /**
     * @return appProfileId added
     */
    public synchronized int addAppProfile(@Nullable String appToken, @NonNull String name,
            int workoutType) {
        // The id is reserved before the list is touched, so it stays consumed even if a later step
        // fails.
        final int nextAppProfileId = nextAppProfileId(appToken);

        L.d("addAppProfile", appToken, nextAppProfileId, name, workoutType);

        // Reads the full list, master and 65534 included, so writing it back does not drop them.
        List<Integer> profileIds = getAppProfileIds(appToken, true, true);
        profileIds.add(nextAppProfileId);
        setAppProfileIds(appToken, profileIds);
        // Name and type are written right after listing the id. Other category-2 values of the new
        // profile are created on first read by initDefault, and some of them (auto-lap mode and
        // distance, default name) derive from the WORKOUT_TYPE written here.
        setAppProfileName(appToken, nextAppProfileId, name);
        setAppWorkoutType(appToken, nextAppProfileId, workoutType);

        return nextAppProfileId;
    }

    /**
     * <pre>
     *  Add a new App Profile with the given appProfileId.
     *
     *  appToken - null for user cfg
     *  appProfileId - id of the new profile
     *  name - profile name
     *  profileType - workout type of the new profile
     * </pre>
     */
    public void addAppProfileWithId(@Nullable String appToken, int appProfileId, @NonNull String name, int profileType) {
        // Unlike addAppProfile, this uses the caller's id. The method as a whole is not
        // synchronized, though each call it makes is.
        L.v("addAppProfileWithId", appToken, appProfileId, name, profileType);

        // Keep the next appProfileId beyond the given one
        int nextId = (int) getValue(appToken, MASTER_PROFILE_ID, StdCfgType.PROFILE_ID_NEXT);
        // Keeps future ids above the given one. With PROFILE_ID_NEXT at 5, adding id 9 moves it to
        // 10, while adding id 3 leaves it at 5.
        if (appProfileId >= nextId) {
            setValue(appToken, MASTER_PROFILE_ID, StdCfgType.PROFILE_ID_NEXT, appProfileId + 1, null, null);
        }

        List<Integer> profileIds = getAppProfileIds(appToken, true, true);
        profileIds.add(appProfileId);
        setAppProfileIds(appToken, profileIds);
        setAppProfileName(appToken, appProfileId, name);
        setAppWorkoutType(appToken, appProfileId, profileType);
    }

    public synchronized int addPmsCfg(@Nullable String appToken, String name, int pmsCfgType,
            List<Integer> legProfileIds) {
        // pmsCfgType selects the preset. Only type 0 gets automatic transitions; transition
        // sessions are always on.
        CruxBoltPmsCfg pmsCfg = new CruxBoltPmsCfg(pmsCfgType);
        int profileId = nextAppProfileId(appToken);
        // The container profile gets its own new id and workout type 62. Its legs stay separate
        // profiles that the config refers to by id.
        addAppProfileWithId(appToken, profileId, name, 62);
        pmsCfg.setAutoTransitionsEnabled(pmsCfgType == 0);
        pmsCfg.setTransitionSessionsEnabled(true);
        for (Integer legProfileId : legProfileIds) {
            int legId = legProfileId;
            // Each leg records its profile id together with that profile's workout type at this
            // moment.
            pmsCfg.addProfileId(legId, getAppWorkoutType(appToken, legId));
        }
        // The config is encoded to bytes and stored under the container profile; an encode failure
        // is logged and leaves the profile without PMS data.
        setAppPmsCfg(appToken, profileId, pmsCfg);
        return profileId;
    }

    public synchronized int addPmsCfg(@Nullable String appToken, String name,
            CruxBoltPmsCfg pmsCfg) {
        // Accepts only custom configs (type 255); presets must use the other overload. -1 signals
        // rejection, and no profile is created.
        if (pmsCfg.getPmsCfgType() != 255) {
            Log.e(TAG,
                    "addPmsCfg - attempted to save a preconfigured non-custom CruxBoltPmsCfg. Please use the other overload.");
            return -1;
        }
        // At least two legs must be listed by getProfileIds(false); otherwise -1 is returned and
        // nothing is stored.
        if (pmsCfg.getProfileIds(false).size() < 2) {
            Log.e(TAG,
                    "addPmsCfg - attempted to save a preconfigured CruxBoltPmsCfg with < 2 legs. At least 2 legs are required.");
            return -1;
        }
        int profileId = nextAppProfileId(appToken);
        addAppProfileWithId(appToken, profileId, name, 62);
        setAppPmsCfg(appToken, profileId, pmsCfg);
        return profileId;
    }

    public synchronized void removeAppProfile(@Nullable String appToken, int profileId) {
        // Reads the full list so the master and 65534 ids stay listed after the removal is saved.
        List<Integer> profileIds = getAppProfileIds(appToken, true, true);
        profileIds.remove((Object) profileId);
        setAppProfileIds(appToken, profileIds);

        // If we deleted the current profile - select next best profile
        int currentProfileId = getAppProfileId(appToken);
        // When the removed profile was current, the first remaining listed id becomes current.
        // Removing current 3 from [3, 7, 65535] selects 7; removing it from [3, 65535] selects the
        // master id.
        if (profileId == currentProfileId) {
            if (profileIds.size() > 0) {
                setAppProfileId(appToken, (int) profileIds.toArray()[0]);
            } else {
                setAppProfileId(appToken, MASTER_PROFILE_ID);
            }
        }

        // Deletes every profile-scoped key of the removed id and its update time, without change
        // broadcasts. A later read for that id would create fresh defaults.
        Prefs prefs = getPrefs(appToken);
        for (StdCfgType cfgType : StdCfgType.VALUES) {
            final String cfgKey = cfgType.getKey(profileId);
            final String updateTimeKey = cfgType.getUpdateTimeKey(profileId);

            prefs.remove(cfgKey);
            prefs.remove(updateTimeKey);
        }
    }

    /**
     * True if profileId represents a sub-profile of a PMS workout i.e. a profile that cannot be
     * deleted on its own.
     */
    public boolean isMultisportSubProfile(@Nullable String appToken, int profileId) {
        // Scans the other listed profiles. For each with a multisport workout type, it checks
        // whether that profile's PMS legs, from getProfileIds(false), include profileId. The first
        // hit returns true.
        for (int subProfileId : getAppProfileIds(appToken, false, false)) {
            if (subProfileId == profileId)
                continue;

            int subProfileWorkoutTypeCode = getAppWorkoutType(appToken, subProfileId);
            if (CruxWorkoutType.isMultiSport(subProfileWorkoutTypeCode)) {
                CruxBoltPmsCfg pmsCfg = getAppPmsCfg(appToken, subProfileId);
                if (pmsCfg == null) {
                    Log.e(TAG, "requestDeleteProfile expected CruxBoltPmsCfg but found null");
                    // A multisport profile with no stored PMS data is skipped, not treated as
                    // owning profileId.
                    continue;
                }

                if (pmsCfg.getProfileIds(false).contains(profileId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public int cloneAppProfile(@Nullable String appToken, int fromProfileId) {
        Log.v(TAG, "cloneAppProfile", appToken, fromProfileId);

        // The clone takes the source name unchanged, so both profiles show the same name until one
        // is renamed.
        String cloneName = getAppProfileName(appToken, fromProfileId);
        int cloneType = getAppWorkoutType(appToken, fromProfileId);
        int profileId = addAppProfile(appToken, cloneName, cloneType);

        // Copies only category-2 (app-profile-centric) values. Reading the source can store
        // defaults on it first. Values are copied in the form getValue returns, such as the
        // DOUBLE_TAP_ACTION enum or raw PMS_CFG bytes, which setValue accepts for the same types.
        for (StdCfgType stdCfgType : StdCfgType.VALUES) {
            // 2 is the app-profile-centric category
            if (stdCfgType.getStdCfgCategory() != 2) {
                continue;
            }

            Object value = getValue(appToken, fromProfileId, stdCfgType);
            setValue(appToken, profileId, stdCfgType, value, null, null);
        }

        return profileId;
    }

    public void copyCfgFromProfileToProfile(@Nullable String appToken, int toProfileId,
            int fromProfileId) {
        // Same copy as cloneAppProfile, into an existing profile. Each value is written separately
        // and fires its own change broadcast when the store reports a change.
        for (StdCfgType stdCfgType : StdCfgType.VALUES) {
            if (stdCfgType.getStdCfgCategory() != 2) {
                continue;
            }

            Object value = getValue(appToken, fromProfileId, stdCfgType);
            setValue(appToken, toProfileId, stdCfgType, value, null, null);
        }
    }

    @Nullable
    public synchronized Object getAppProfileValue(@Nullable String appToken, int profileId,
            @NonNull StdCfgType stdCfgType) {
        // Returns the raw Object from getValue; its runtime type depends on the StdCfgType branch
        // there.
        return getValue(appToken, profileId, stdCfgType);
    }

    public synchronized boolean setAppProfileValue(@Nullable String appToken, int profileId,
            @NonNull StdCfgType stdCfgType, @NonNull Object value) {
        return setValue(appToken, profileId, stdCfgType, value, null, null);
    }

    @Override
    public synchronized int getUserHrMax() {
        // HR_MAX starts at 220 minus the user's age when first read: age 30 gives 190.
        return (int) getUserValue(StdCfgType.HR_MAX);
    }

    public synchronized boolean setUserHrMax(int hrMax) {
        return setUserValue(StdCfgType.HR_MAX, hrMax, null);
    }

    @Override
    public synchronized int getUserHrResting() {
        return (int) getUserValue(StdCfgType.HR_RESTING);
    }

    public synchronized boolean setUserHrResting(int hrResting) {
        return setUserValue(StdCfgType.HR_RESTING, hrResting, null);
    }

    @Override
    public synchronized int getUserHrBurn() {
        return (int) getUserValue(StdCfgType.HR_BURN_RATE);
    }

    public synchronized boolean setUserHrBurn(int hrBurn) {
        return setUserValue(StdCfgType.HR_BURN_RATE, hrBurn, null);
    }

    @Override
    public synchronized int getUserHrBurst() {
        return (int) getUserValue(StdCfgType.HR_BURST_RATE);
    }

    public synchronized boolean setUserHrBurst(int hrBurst) {
        return setUserValue(StdCfgType.HR_BURST_RATE, hrBurst, null);
    }

    @Override
    public synchronized ZoneTracker.ZoneDef[] getUserBbZoneDefs() {
        // Burn and burst rates default from resting and max HR in initDefault. Rest 60 and max 190
        // give burn 151 and burst 179, so the zones are 141–156 and 174 upward.
        int hrBurn = getUserHrBurn();
        int hrBurst = getUserHrBurst();
        return new ZoneTracker.ZoneDef[] { new ZoneTracker.ZoneDef(hrBurn - 10, hrBurn + 5),
                new ZoneTracker.ZoneDef(hrBurst - 5, Integer.MAX_VALUE) };
    }

    /**
     * Set an HR zone ceiling, correcting the other ceilings so they stay ascending
     */
    public synchronized void checkFixHrCeilSetValue(@NonNull StdCfgType stdCfgType_hr_zone_ceil,
            int hrZoneCeilBpm, @Nullable Long updateTime) {
        // Reads the four stored ceilings, puts in the new one, then walks upward and raises any
        // ceiling that is not above the one below it. The edited zone is raised to one bpm above
        // its neighbour and any other zone to ten above.
        Log.d(TAG, "checkFixHrCeilSetValue", stdCfgType_hr_zone_ceil, hrZoneCeilBpm, updateTime);

        int zone1Ceil = (int) getUserValue(StdCfgType.HR_ZONE_1_CEIL);
        int zone2Ceil = (int) getUserValue(StdCfgType.HR_ZONE_2_CEIL);
        int zone3Ceil = (int) getUserValue(StdCfgType.HR_ZONE_3_CEIL);
        int zone4Ceil = (int) getUserValue(StdCfgType.HR_ZONE_4_CEIL);

        final int[] oldCeils = new int[] { zone1Ceil, zone2Ceil, zone3Ceil, zone4Ceil };

        final int newZone;

        // Only the four HR ceiling types are accepted; anything else asserts and nothing is
        // written.
        switch (stdCfgType_hr_zone_ceil) {
            case HR_ZONE_1_CEIL:
                newZone = 0;
                zone1Ceil = hrZoneCeilBpm;
                break;
            case HR_ZONE_2_CEIL:
                newZone = 1;
                zone2Ceil = hrZoneCeilBpm;
                break;
            case HR_ZONE_3_CEIL:
                newZone = 2;
                zone3Ceil = hrZoneCeilBpm;
                break;
            case HR_ZONE_4_CEIL:
                newZone = 3;
                zone4Ceil = hrZoneCeilBpm;
                break;
            default:
                Log.assert_("Invalid HR ceiling " + stdCfgType_hr_zone_ceil);
                return;
        }

        int[] newCeils = new int[] { zone1Ceil, zone2Ceil, zone3Ceil, zone4Ceil };

        // Example: stored 120, 140, 160, 180 with zone 1 set to 150 gives 150, 160, 170, 180. Zone
        // 2 at 140 rises to 160, zone 3 then ties at 160 and rises to 170, and zone 4 at 180
        // already clears it.
        for (int zone = 1; zone < 4; ++zone) {
            if (newCeils[zone] <= newCeils[zone - 1]) {
                if (zone == newZone)
                    newCeils[zone] = newCeils[zone - 1] + 1;
                else
                    newCeils[zone] = newCeils[zone - 1] + 10;
            }
            // Leaves room for one bpm per zone above, within 255: zone 2 is capped at 253, zone 3
            // at 254 and zone 4 at 255. Zone 1 has no cap.
            int zoneDiffBefore = (4 - zone) - 1;
            newCeils[zone] = Math.min(newCeils[zone], 255 - zoneDiffBefore);
        }

        long nowMs = TimeInstant.nowMs();
        // A caller-supplied time is used until the first corrected zone. From then on every later
        // zone is stamped with now, and so is every zone when no time was given.
        long updateTimeMs = updateTime == null ? nowMs : updateTime;

        for (int zone = 0; zone < 4; ++zone) {
            boolean modified = newCeils[zone] != oldCeils[zone];

            if (updateTime == null || modified) {
                updateTimeMs = nowMs;
            }

            if (modified) {
                Log.d(TAG, "checkFixHrCeilSetValue corrected zone", zone, newCeils[zone],
                        updateTimeMs);
            }

            // Only corrected zones and the edited zone are written, so the other ceilings keep
            // their own update times.
            if (modified || zone == newZone) {
                StdCfgType type = null;
                switch (zone) {
                    case 0:
                        type = StdCfgType.HR_ZONE_1_CEIL;
                        break;
                    case 1:
                        type = StdCfgType.HR_ZONE_2_CEIL;
                        break;
                    case 2:
                        type = StdCfgType.HR_ZONE_3_CEIL;
                        break;
                    case 3:
                        type = StdCfgType.HR_ZONE_4_CEIL;
                        break;
                }

                setUserValue(type, newCeils[zone], updateTimeMs);
            }
        }
    }

    /**
     * Set a power zone ceiling, correcting the other ceilings so they stay ascending
     */
    public synchronized void checkFixPwrCeilSetValue(@NonNull StdCfgType stdCfgType_pwr_zone_ceil,
            int zoneCeilWatts, @Nullable Long updateTime) {
        // Same ascending correction as the HR version, over seven power ceilings and with no upper
        // cap.
        Log.d(TAG, "checkFixPwrCeilSetValue", stdCfgType_pwr_zone_ceil, zoneCeilWatts);

        int zone1Ceil = (int) getUserValue(StdCfgType.PWR_ZONE_1_CEIL);
        int zone2Ceil = (int) getUserValue(StdCfgType.PWR_ZONE_2_CEIL);
        int zone3Ceil = (int) getUserValue(StdCfgType.PWR_ZONE_3_CEIL);
        int zone4Ceil = (int) getUserValue(StdCfgType.PWR_ZONE_4_CEIL);
        int zone5Ceil = (int) getUserValue(StdCfgType.PWR_ZONE_5_CEIL);
        int zone6Ceil = (int) getUserValue(StdCfgType.PWR_ZONE_6_CEIL);
        int zone7Ceil = (int) getUserValue(StdCfgType.PWR_ZONE_7_CEIL);

        final int[] oldCeils = new int[] { zone1Ceil, zone2Ceil, zone3Ceil, zone4Ceil, zone5Ceil,
                zone6Ceil, zone7Ceil };

        final int newZone;

        switch (stdCfgType_pwr_zone_ceil) {
            case PWR_ZONE_1_CEIL:
                newZone = 0;
                zone1Ceil = zoneCeilWatts;
                break;
            case PWR_ZONE_2_CEIL:
                newZone = 1;
                zone2Ceil = zoneCeilWatts;
                break;
            case PWR_ZONE_3_CEIL:
                newZone = 2;
                zone3Ceil = zoneCeilWatts;
                break;
            case PWR_ZONE_4_CEIL:
                newZone = 3;
                zone4Ceil = zoneCeilWatts;
                break;
            case PWR_ZONE_5_CEIL:
                newZone = 4;
                zone5Ceil = zoneCeilWatts;
                break;
            case PWR_ZONE_6_CEIL:
                newZone = 5;
                zone6Ceil = zoneCeilWatts;
                break;
            case PWR_ZONE_7_CEIL:
                newZone = 6;
                zone7Ceil = zoneCeilWatts;
                break;
            default:
                Log.assert_("Invalid PWR ceiling " + stdCfgType_pwr_zone_ceil);
                return;
        }

        int[] newCeils = new int[] { zone1Ceil, zone2Ceil, zone3Ceil, zone4Ceil, zone5Ceil,
                zone6Ceil, zone7Ceil };

        // Example: ceilings 100, 150, 200, 250, 300, 350, 400 with zone 2 set to 300 become 100,
        // 300, 310, 320, 330, 350, 400. Zones 3 to 5 were not above their neighbour, so each rises
        // by ten; zone 6 at 350 already clears 330.
        for (int zone = 1; zone < 7; ++zone) {
            if (newCeils[zone] <= newCeils[zone - 1]) {
                if (zone == newZone) {
                    // The edited zone rises by only one: setting zone 3 to 140 in the same
                    // starting set stores 151, just above zone 2.
                    newCeils[zone] = newCeils[zone - 1] + 1;
                } else {
                    newCeils[zone] = newCeils[zone - 1] + 10;
                }
            }
        }

        long nowMs = TimeInstant.nowMs();
        long updateTimeMs = updateTime == null ? nowMs : updateTime;

        for (int zone = 0; zone < 7; ++zone) {
            boolean corrected = newCeils[zone] != oldCeils[zone];

            // Time stamping follows the HR version: the caller's time holds until the first
            // correction, then now.
            if (updateTime == null || corrected) {
                updateTimeMs = nowMs;
            }

            if (corrected) {
                Log.d(TAG, "checkFixPwrCeilSetValue corrected ceiling:", zone + 1, newCeils[zone],
                        updateTimeMs);
            }

            if (corrected || zone == newZone) {
                StdCfgType zoneCfgType = null;
                switch (zone) {
                    case 0:
                        zoneCfgType = StdCfgType.PWR_ZONE_1_CEIL;
                        break;
                    case 1:
                        zoneCfgType = StdCfgType.PWR_ZONE_2_CEIL;
                        break;
                    case 2:
                        zoneCfgType = StdCfgType.PWR_ZONE_3_CEIL;
                        break;
                    case 3:
                        zoneCfgType = StdCfgType.PWR_ZONE_4_CEIL;
                        break;
                    case 4:
                        zoneCfgType = StdCfgType.PWR_ZONE_5_CEIL;
                        break;
                    case 5:
                        zoneCfgType = StdCfgType.PWR_ZONE_6_CEIL;
                        break;
                    case 6:
                        zoneCfgType = StdCfgType.PWR_ZONE_7_CEIL;
                        break;
                }
                setUserValue(zoneCfgType, newCeils[zone], updateTimeMs);
            }
        }
    }

    public synchronized boolean isAppAutoUploadEnabled(@Nullable String appToken) {
        // App-wide flag under MASTER_PROFILE_ID. A fresh store has it true, except in debug builds
        // where it starts false.
        return (Boolean) getValue(appToken, MASTER_PROFILE_ID, StdCfgType.AUTO_UPLOAD_ENABLED);
    }

    public synchronized void setAppAutoUploadEnabled(@Nullable String appToken, boolean enabled) {
        setValue(appToken, MASTER_PROFILE_ID, StdCfgType.AUTO_UPLOAD_ENABLED, enabled, null, null);
    }

    /**
     * Default is true.
     */
    public synchronized boolean isAppCustomAlertsEnabled(@Nullable String appToken) {
        // Defaults to true both in initDefault and in getValue's fallback.
        return (Boolean) getValue(appToken, MASTER_PROFILE_ID, StdCfgType.CUSTOM_ALERTS_ENABLED);
    }

    /**
     * @param enabled if true, display all alerts, if false, display no alerts. Default is true.
     */
    public void setAppCustomAlertsEnabled(@Nullable String appToken, boolean enabled) {
        setValue(appToken, MASTER_PROFILE_ID, StdCfgType.CUSTOM_ALERTS_ENABLED, enabled, null,
                null);
    }

    /**
     * Dark mode is only reported for app product type 7 when the system night mode is on.
     */
    public boolean isAppDarkMode() {
        // Compares the product-type code from StdDeviceIdManager with 7; for any other code this
        // returns false without checking the UI mode.
        if (StdDeviceIdManager.get().getCruxWahooProductTypeApp() == 7) {
            Resources resources = getContext().getResources();
            if (resources != null) {
                Configuration configuration = resources.getConfiguration();
                // Masks out the night bits of uiMode, so only an explicit night-yes counts;
                // night-undefined reads as not dark.
                if (configuration != null
                        && (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized StdDoubleTapActionType getAppStdDoubleTapAction(@Nullable String appToken,
            @Nullable Integer profileId) {
        // Stored as an int code. getValue maps an unknown code to NONE after logging it.
        return (StdDoubleTapActionType) getValue(appToken, profileId,
                StdCfgType.DOUBLE_TAP_ACTION);
    }

    public synchronized boolean setAppStdDoubleTapAction(@Nullable String appToken, int profileId,
            @NonNull StdDoubleTapActionType stdDoubleTapActionType) {
        return setValue(appToken, profileId, StdCfgType.DOUBLE_TAP_ACTION,
                stdDoubleTapActionType, null, null);
    }

    /**
     * @return gps|!gps based upon the profile's gps override, or its workout type by default
     */
    public synchronized boolean isGpsEnabled(@Nullable String appToken,
            @Nullable Integer profileId) {
        // Override 0 follows the workout type (outdoor types on), 1 forces GPS on and 2 forces it
        // off. Any other stored code asserts and then behaves like 0.
        int gpsOverrideMode = (Integer) getValue(appToken, profileId, StdCfgType.GPS_OVERRIDE);
        switch (gpsOverrideMode) {
            case 0:
                int workoutTypeCode = getAppWorkoutType(appToken, profileId);
                return CruxWorkoutType.isOutdoor(workoutTypeCode);

            case 1:
                return true;

            case 2:
                return false;

            default:
                Log.assert_(gpsOverrideMode);
                int workoutType = getAppWorkoutType(appToken, profileId);
                return CruxWorkoutType.isOutdoor(workoutType);
        }
    }

    public synchronized void setGpsOverride(@Nullable String appToken, int profileId,
            int gpsOverrideMode) {
        setValue(appToken, profileId, StdCfgType.GPS_OVERRIDE, gpsOverrideMode, null, null);
    }

    public synchronized int getAppWorkoutStartCountdownSec(@Nullable String appToken,
            @Nullable Integer profileId) {
        // Profile-scoped; a fresh profile starts at 0 seconds.
        return (Integer) getValue(appToken, profileId, StdCfgType.WORKOUT_START_COUNTDOWN_SEC);
    }

    public synchronized void setAppWorkoutStartCountdownSec(@Nullable String appToken,
            int profileId, int appWorkoutStartCountdownSec) {
        setValue(appToken, profileId, StdCfgType.WORKOUT_START_COUNTDOWN_SEC,
                appWorkoutStartCountdownSec, null, null);
    }

    public synchronized int getAppWorkoutType(@Nullable String appToken,
            @Nullable Integer profileId) {
        // Stored code. A stored -1 is logged and read as 0, and a fresh profile starts at 0.
        return (int) getValue(appToken, profileId, StdCfgType.WORKOUT_TYPE);
    }

    public synchronized void setAppWorkoutType(@Nullable String appToken, int profileId,
            int appWorkoutType) {
        // Values already derived from the workout type, such as auto-lap mode and distance or the
        // default profile name, are not recomputed when it changes.
        setValue(appToken, profileId, StdCfgType.WORKOUT_TYPE, appWorkoutType, null, null);
    }

    public synchronized boolean isAppIncludeZerosInAvgCadence(@Nullable String appToken) {
        // App-wide flag; a fresh store has zeros excluded from the cadence average, while the
        // power flag starts included.
        return (boolean) getValue(appToken, MASTER_PROFILE_ID,
                StdCfgType.INCLUDE_ZERO_IN_AVG_CADENCE);
    }

    public synchronized void setAppIncludeZerosInAvgCadence(@Nullable String appToken,
            boolean include) {
        setValue(appToken, MASTER_PROFILE_ID, StdCfgType.INCLUDE_ZERO_IN_AVG_CADENCE, include,
                null, null);
    }

    public synchronized boolean isAppIncludeZerosInAvgPower(@Nullable String appToken) {
        return (boolean) getValue(appToken, MASTER_PROFILE_ID, StdCfgType.INCLUDE_ZERO_IN_AVG_POWER);
    }

    public synchronized void setAppIncludeZerosInAvgPower(@Nullable String appToken,
            boolean include) {
        setValue(appToken, MASTER_PROFILE_ID, StdCfgType.INCLUDE_ZERO_IN_AVG_POWER, include, null,
                null);
    }

    private CruxAutoLapCfg getAppCruxAutoLapCfg(@Nullable String appToken,
            @Nullable Integer profileId) {
        // Mode 1 builds a distance lap and 2 a duration lap; 0 and any unknown code turn auto-lap
        // off. Distance and duration are read only in their own mode, so the unused key is not
        // initialised.
        switch (getAppAutoLapMode(appToken, profileId)) {
            case 1:
                return CruxAutoLapCfg
                        .createDistance((int) getAppAutoLapDistance(appToken, profileId).asM());
            case 0:
                return CruxAutoLapCfg.OFF;
            case 2:
                return CruxAutoLapCfg
                        .createDuration((int) getAppAutoLapTime(appToken, profileId).asSeconds());
            default:
                return CruxAutoLapCfg.OFF;
        }
    }

    public CruxClmTypeList getAppEnabledClmTypes(@Nullable String appToken) {
        // The default bytes come from StdCfgDefaults. A zero-length array gives an empty list, and
        // a failed decode is logged but the list is still returned.
        byte[] data = (byte[]) getValue(appToken, MASTER_PROFILE_ID, StdCfgType.ENABLED_CLM_TYPES);
        if (data.length == 0) {
            return new CruxClmTypeList();
        }
        CruxClmTypeList clmTypeList = new CruxClmTypeList();
        if (!clmTypeList.decode(data)) {
            Log.e(TAG, "getAppEnabledClmTypes decode FAILED");
        }
        return clmTypeList;
    }

    public void setAppEnabledClmTypes(@Nullable String appToken, CruxClmTypeList clmTypeList) {
        Log.d(TAG, "setAppEnabledClmTypes", appToken, clmTypeList.getLength());
        // A null encode leaves the stored value untouched.
        byte[] data = clmTypeList.encode();
        if (data == null) {
            Log.e(TAG, "setAppEnabledClmTypes encode FAILED");
            return;
        }
        setValue(appToken, MASTER_PROFILE_ID, StdCfgType.ENABLED_CLM_TYPES, data, null, null);
    }

    public synchronized int getAppLogLevel(@Nullable String appToken) {
        // App-wide value under MASTER_PROFILE_ID. With a null token getValue first consults
        // getAppTokenOverride, which returns null in this class.
        return (Integer) getAppValue(appToken, StdCfgType.LOG_LEVEL);
    }

    public synchronized boolean setAppLogLevel(@Nullable String appToken, int level) {
        // For the null token setValue also applies the level to the running logger.
        return setAppValue(appToken, StdCfgType.LOG_LEVEL, level);
    }

    @Nullable
    public CruxBoltPmsCfg getAppPmsCfg(@Nullable String appToken, @Nullable Integer profileId) {
        // Empty bytes mean no PMS config and give null. Otherwise the object starts as custom type
        // 255 and decode fills it. A failed decode is logged, but the object is still returned.
        byte[] data = (byte[]) getValue(appToken, profileId, StdCfgType.PMS_CFG);
        if (data.length == 0) {
            return null;
        }
        CruxBoltPmsCfg pmsCfg = new CruxBoltPmsCfg(255);
        if (!pmsCfg.decode(data)) {
            Log.e(TAG, "getAppPmsCfg decode FAILED");
        }
        return pmsCfg;
    }

    public void setAppPmsCfg(@Nullable String appToken, int profileId, CruxBoltPmsCfg pmsCfg) {
        byte[] data = pmsCfg.encode();
        if (data == null) {
            Log.e(TAG, "setAppPmsCfg encode FAILED");
            return;
        }
        setValue(appToken, profileId, StdCfgType.PMS_CFG, data, null, null);
    }

    public CruxBoltRadarCfg getAppRadarCfg(@Nullable String appToken) {
        // Empty data gives a default-constructed config; a failed decode is logged and the object
        // returned anyway.
        byte[] data = (byte[]) getValue(appToken, MASTER_PROFILE_ID, StdCfgType.RADAR_CFG);
        if (data.length == 0) {
            return new CruxBoltRadarCfg();
        }
        CruxBoltRadarCfg radarCfg = new CruxBoltRadarCfg();
        if (!radarCfg.decode(data)) {
            Log.e(TAG, "getAppRadarCfg decode FAILED");
        }
        return radarCfg;
    }

    public void setAppRadarCfg(@Nullable String appToken, CruxBoltRadarCfg radarCfg) {
        byte[] data = radarCfg.encode();
        if (data == null) {
            Log.e(TAG, "setAppRadarCfg encode FAILED");
            return;
        }
        setValue(appToken, MASTER_PROFILE_ID, StdCfgType.RADAR_CFG, data, null, null);
    }

    public CruxWorkoutWorkRestCfg getAppWorkRestCfg(@Nullable String appToken, int profileId) {
        // initDefault stores an encoded default work/rest cfg when encoding yields bytes. If
        // nothing was stored, the empty fallback is logged and CruxWorkoutWorkRestCfg(0) returned.
        byte[] data = (byte[]) getValue(appToken, profileId, StdCfgType.WORK_REST_CFG);
        CruxWorkoutWorkRestCfg workRestCfg = new CruxWorkoutWorkRestCfg(0);
        if (data.length == 0) {
            Log.e(TAG, "getAppWorkRestCfg no WORK_REST_CFG in prefs");
            return workRestCfg;
        }
        if (!workRestCfg.decode(data)) {
            Log.e(TAG, "getAppWorkRestCfg decode FAILED");
        }
        return workRestCfg;
    }

    public void setAppWorkRestCfg(@Nullable String appToken, int profileId,
            CruxWorkoutWorkRestCfg workRestCfg) {
        byte[] data = workRestCfg.encode();
        if (data == null) {
            Log.e(TAG, "setAppWorkRestCfg encode FAILED");
            return;
        }
        setValue(appToken, profileId, StdCfgType.WORK_REST_CFG, data, null, null);
    }

    public CruxBoltRaceRunCfg getAppRaceRunCfg(@Nullable String appToken, int profileId) {
        byte[] data = (byte[]) getValue(appToken, profileId, StdCfgType.RACE_RUNNING_CFG);
        // The fallback is built with the user's metric preference, the same way initDefault builds
        // the stored default.
        boolean metric = isUserMetric_SpeedDistance();
        CruxBoltRaceRunCfg raceRunCfg = new CruxBoltRaceRunCfg(metric);
        if (data.length == 0) {
            Log.e(TAG, "getAppRaceRunCfg no RACE_RUN_CFG in prefs");
            return raceRunCfg;
        }
        if (!raceRunCfg.decode(data)) {
            Log.e(TAG, "getAppRaceRunCfg decode FAILED");
        }
        return raceRunCfg;
    }

    public void setAppRaceRunCfg(@Nullable String appToken, int profileId,
            CruxBoltRaceRunCfg raceRunCfg) {
        byte[] data = raceRunCfg.encode();
        if (data == null) {
            Log.e(TAG, "setAppRaceRunCfg encode FAILED");
            return;
        }
        setValue(appToken, profileId, StdCfgType.RACE_RUNNING_CFG, data, null, null);
    }

    public synchronized int getAppProfile(@Nullable String appToken) {
        // App-wide profile type, starting at 0; a separate value from the current profile id
        // below.
        return (int) getAppValue(appToken, StdCfgType.APP_PROFILE);
    }

    public synchronized boolean setAppProfile(@Nullable String appToken, int profileType) {
        return setAppValue(appToken, StdCfgType.APP_PROFILE, profileType);
    }

    public synchronized int getAppProfileId(@Nullable String appToken) {
        // The current profile id. Every getter called with a null profileId resolves through here,
        // and a fresh store starts at MASTER_PROFILE_ID.
        return (int) getValue(appToken, MASTER_PROFILE_ID, StdCfgType.PROFILE_ID);
    }

    public synchronized boolean setAppProfileId(@Nullable String appToken, int profileId) {
        return setValue(appToken, MASTER_PROFILE_ID, StdCfgType.PROFILE_ID, profileId, null, null);
    }

    public synchronized String getAppProfileName(@Nullable String appToken,
            @Nullable Integer profileId) {
        // A fresh profile's name is the localised string for its workout type.
        return (String) getValue(appToken, profileId, StdCfgType.PROFILE_NAME);
    }

    public synchronized boolean setAppProfileName(@Nullable String appToken, int profileId,
            String name) {
        return setValue(appToken, profileId, StdCfgType.PROFILE_NAME, name, null, null);
    }

    public String getAppReleaseChannel(@Nullable String appToken) {
        // Starts as the empty string.
        return (String) getAppValue(appToken, StdCfgType.RELEASE_CHANNEL);
    }

    public boolean setAppReleaseChannel(@Nullable String appToken, String releaseChannel) {
        return setAppValue(appToken, StdCfgType.RELEASE_CHANNEL, releaseChannel);
    }

    public synchronized int getCruxBoltType(@Nullable String appToken) {
        // Starts at 255 on first read.
        return (Integer) getAppValue(appToken, StdCfgType.CRUX_BOLT_TYPE);
    }

    public synchronized void setCruxBoltType(@Nullable String appToken, int cruxBoltType) {
        setAppValue(appToken, StdCfgType.CRUX_BOLT_TYPE, cruxBoltType);
    }

    public CruxTrackCfg getCruxTrackCfg() {
        return mStdTrackCfg.getCruxTrackCfg();
    }

    public synchronized StdSessionWorkout.Parent getStdSessionWorkoutParent() {
        // Captures every value once, for the local app and its current profile. The returned
        // Parent serves these snapshots, so later config changes are not seen by it; only
        // getContext is read live.
        final int ftp = getUserFtp();
        final boolean includeZerosInAvgCadence = isAppIncludeZerosInAvgCadence(null);
        final boolean includeZerosInAvgPower = isAppIncludeZerosInAvgPower(null);
        final CruxAutoLapCfg cruxAutoLapCfg = getAppCruxAutoLapCfg(null, null);
        final ZoneTracker.ZoneDef[] hrZoneDefs = getUserHrZoneDefs();
        final ZoneTracker.ZoneDef[] bbZoneDefs = getUserBbZoneDefs();
        final ZoneTracker.ZoneDef[] pwrZoneDefs = getUserPwrZoneDefs();
        final int hrMaxBpm = getUserHrMax();
        final int hrRestBpm = getUserHrResting();
        final int ageYears = getUserAgeYears();
        final Distance height = getUserHeight();
        final Weight weight = getUserWeight();
        final int lifestyle = getUserLifestyle();
        final int genderType = getUserGenderType();
        return new StdSessionWorkout.Parent() {
            @Override
            public double getAgeYears() {
                return ageYears;
            }

            @Override
            public ZoneTracker.ZoneDef[] getBbZoneDefs() {
                return bbZoneDefs;
            }

            @Override
            public Context getContext() {
                return StdCfgManager.this.getContext();
            }

            @Override
            public CruxAutoLapCfg getCruxAutoLapCfg() {
                return cruxAutoLapCfg;
            }

            @Override
            public int getFtp() {
                return ftp;
            }

            @Override
            public int getGenderType() {
                return genderType;
            }

            @Override
            public Distance getHeight() {
                return height;
            }

            @Override
            public int getHrMaxBpm() {
                return hrMaxBpm;
            }

            @Override
            public int getHrRestBpm() {
                return hrRestBpm;
            }

            @Override
            public ZoneTracker.ZoneDef[] getHrZoneDefs() {
                return hrZoneDefs;
            }

            @Override
            public int getLifestyle() {
                return lifestyle;
            }

            @Override
            public ZoneTracker.ZoneDef[] getPwrZoneDefs() {
                return pwrZoneDefs;
            }

            @Override
            public Weight getWeight() {
                return weight;
            }

            @Override
            public boolean isIncludeZerosInAvgCadence() {
                return includeZerosInAvgCadence;
            }

            @Override
            public boolean isIncludeZerosInAvgPower() {
                return includeZerosInAvgPower;
            }
        };
    }

    /**
     * @return chargeCount - 65535 if not supported
     */
    public synchronized int getSensorChargeCount(@Nullable String appToken, int sensorId) {
        // 65535 (0xFFFF) is stored on first read, so a sensor reports "unsupported" until a real
        // count is set.
        return (int) getValue(appToken, sensorId, StdSensorCfgType.CHARGE_COUNT);
    }

    public synchronized void setSensorChargeCount(@Nullable String appToken, int sensorId,
            int chargeCount) {
        setValue(appToken, sensorId, StdSensorCfgType.CHARGE_COUNT, chargeCount, null);
    }

    public boolean isSupportsChargingCount(@Nullable String appToken, int sensorId) {
        return getSensorChargeCount(appToken, sensorId) != 65535;
    }

    /**
     * @return sensorCloudDeviceId - return -1 if unknown sensorId
     */
    public synchronized int getSensorCloudDeviceId(@Nullable String appToken, int sensorId) {
        // -1 is stored on first read for an unknown sensor.
        return (int) getValue(appToken, sensorId, StdSensorCfgType.CLOUD_DEVICE_ID);
    }

    public synchronized void setSensorCloudDeviceId(@Nullable String appToken, int sensorId,
            int deviceId) {
        setValue(appToken, sensorId, StdSensorCfgType.CLOUD_DEVICE_ID, deviceId, null);
    }

    /**
     * @return sensorCloudDeviceId - return -1 if unknown sensorId
     */
    public synchronized int getSensorCloudDeviceId(@Nullable String appToken, CruxBoltSensorId id) {
        // Keyed by StdSensorCfgType.getKey(CruxBoltSensorId), a separate key builder from the
        // int-sensorId overload.
        return (int) getValue(appToken, id, StdSensorCfgType.CLOUD_DEVICE_ID);
    }

    public synchronized void setSensorCloudDeviceId(@Nullable String appToken, CruxBoltSensorId id,
            int deviceId) {
        // Unlike the int-sensorId overload, this write does not call onStdSensorCfgChanged, so no
        // sensor change broadcast or track cfg update follows.
        setValue(appToken, id, StdSensorCfgType.CLOUD_DEVICE_ID, deviceId, null);
    }

    /**
     * @return sensorOdometerM - 4294967295 if not supported
     */
    public synchronized long getSensorOdometerM(@Nullable String appToken, int sensorId) {
        // 4294967295 is written on first read, and a stored -1 is removed and read back as
        // 4294967295.
        return (long) getValue(appToken, sensorId, StdSensorCfgType.ODOMETER_M);
    }

    public synchronized void setSensorOdometerM(@Nullable String appToken, int sensorId,
            long sensorOdometerM) {
        setValue(appToken, sensorId, StdSensorCfgType.ODOMETER_M, sensorOdometerM, null);
    }

    public boolean isSupportsOdometer(@Nullable String appToken, int sensorId) {
        return getSensorOdometerM(appToken, sensorId) != 4294967295L;
    }

    /**
     * @return sensorHasDircon? return false if unknown sensorId or non-kickr
     */
    public synchronized boolean isSensorHasDircon(@Nullable String appToken, int sensorId) {
        return (boolean) getValue(appToken, sensorId, StdSensorCfgType.HAS_DIRCON);
    }

    public synchronized void setSensorHasDircon(@Nullable String appToken, int sensorId,
            @NonNull ProductType sensorType) {
        // Only true is ever written here. Product types for which isKickr(false) is false are
        // refused with a log, and nothing is stored.
        if (!sensorType.isKickr(false)) {
            Log.e(TAG, "setSensorHasDircon for non-Kickr", appToken, sensorId, sensorType);
            return;
        }
        setValue(appToken, sensorId, StdSensorCfgType.HAS_DIRCON, true, null);
    }

    /**
     * @return sensorHasClimb? return false if unknown sensorId or non-kickr
     */
    public synchronized boolean isSensorHasClimb(@Nullable String appToken, int sensorId) {
        return (boolean) getValue(appToken, sensorId, StdSensorCfgType.HAS_CLIMB);
    }

    public synchronized void setSensorHasClimb(@Nullable String appToken, int sensorId,
            @NonNull ProductType sensorType) {
        if (!sensorType.isKickr(false)) {
            Log.e(TAG, "setSensorHasClimb for non-Kickr", appToken, sensorId, sensorType);
            return;
        }
        setValue(appToken, sensorId, StdSensorCfgType.HAS_CLIMB, true, null);
    }

    /**
     * @return wheel auto calibration enabled? return true if unknown sensorId
     */
    public synchronized boolean isSensorWheelAutoCalibration(@Nullable String appToken,
            int sensorId) {
        // True on first read for an unknown sensor.
        return (boolean) getValue(appToken, sensorId, StdSensorCfgType.WHEEL_CIRC_AUTO_CAL);
    }

    public synchronized void setSensorWheelAutoCalibration(@Nullable String appToken, int sensorId,
            boolean autoCal) {
        setValue(appToken, sensorId, StdSensorCfgType.WHEEL_CIRC_AUTO_CAL, autoCal, null);
    }

    /**
     * @return sensorLocation - return 255 if unknown sensorId
     */
    public synchronized int getSensorLocation(@Nullable String appToken, int sensorId) {
        // 255 is stored on first read; getValue's own fallback of 0 applies only if that store
        // failed.
        return (int) getValue(appToken, sensorId, StdSensorCfgType.SENSOR_LOCATION);
    }

    /**
     * @return ctf offset - negative stored values are reset to 0
     */
    public synchronized double getSensorCtfOffsetHz(@Nullable String appToken, int sensorId) {
        // A negative stored offset is overwritten with 0, which fires a sensor change, and 0 is
        // returned. A stored -5 reads as 0.0 from then on.
        int ctfOffsetHz = (int) getValue(appToken, sensorId, StdSensorCfgType.CTF_OFFSET_HZ);
        if (ctfOffsetHz < 0) {
            setSensorCtfOffsetHz(appToken, sensorId, 0);
            return 0.0;
        } else {
            return ctfOffsetHz;
        }
    }

    public synchronized void setSensorCtfOffsetHz(@Nullable String appToken, int sensorId,
            int ctfOffsetHz) {
        setValue(appToken, sensorId, StdSensorCfgType.CTF_OFFSET_HZ, ctfOffsetHz, null);
    }

    /**
     * @return ctf slope - negative stored values are reset to 0
     */
    public synchronized double getSensorCtfSlopeNmHz(@Nullable String appToken, int sensorId) {
        // Same reset rule as the offset: a negative slope is stored as 0 and returned as 0.0.
        float ctfSlopeNmHz = (float) getValue(appToken, sensorId,
                StdSensorCfgType.CTF_SLOPE_NM_HZ);
        if (ctfSlopeNmHz < 0) {
            setSensorCtfSlopeNmHz(appToken, sensorId, 0.0f);
            return 0.0;
        } else {
            return ctfSlopeNmHz;
        }
    }

    public synchronized void setSensorCtfSlopeNmHz(@Nullable String appToken, int sensorId,
            float ctfSlopeNmHz) {
        setValue(appToken, sensorId, StdSensorCfgType.CTF_SLOPE_NM_HZ, ctfSlopeNmHz, null);
    }

    public synchronized void setSensorLocation(@Nullable String appToken, int sensorId,
            int sensorLocation) {
        setValue(appToken, sensorId, StdSensorCfgType.SENSOR_LOCATION, sensorLocation, null);
    }

    /**
     * @return sensorCrankLength - return 0 if unknown sensorId
     */
    public synchronized Distance getSensorCrankLength(@Nullable String appToken, int sensorId) {
        // Stored in metres as a float; 0 until set.
        float length = (float) getValue(appToken, sensorId, StdSensorCfgType.CRANK_LENGTH_M);
        return Distance.fromMeters(length);
    }

    public synchronized void setSensorCrankLength(@Nullable String appToken, int sensorId,
            Distance sensorCrankLength) {
        setValue(appToken, sensorId, StdSensorCfgType.CRANK_LENGTH_M,
                (float) sensorCrankLength.asM(), null);
    }

    /**
     * @return sensorDisplayName - return empty if unknown sensorId
     */
    public synchronized String getSensorDisplayName(@Nullable String appToken, int sensorId) {
        // Starts as the empty string for an unknown sensor.
        return (String) getValue(appToken, sensorId, StdSensorCfgType.DISPLAY_NAME);
    }

    public synchronized void setSensorDisplayName(@Nullable String appToken, int sensorId,
            String displayName) {
        setValue(appToken, sensorId, StdSensorCfgType.DISPLAY_NAME, displayName, null);
    }

    /**
     * @return enabledClmTypes - return empty if unknown sensorId
     */
    public synchronized List<Integer> getSensorEnabledClmTypes(@Nullable String appToken,
            int sensorId) {
        // Starts empty. getValue substitutes an empty list if the stored list cannot be read.
        return (List<Integer>) getValue(appToken, sensorId, StdSensorCfgType.ENABLED_CLM_TYPES);
    }

    public synchronized void setSensorEnabledClmTypes(@Nullable String appToken, int sensorId,
            List<Integer> enabledClmTypes) {
        setValue(appToken, sensorId, StdSensorCfgType.ENABLED_CLM_TYPES, enabledClmTypes, null);
    }

    /**
     * @param gearPosition 0 for front, 1 for rear
     */
    public synchronized CruxBikeGearCfg getSensorCruxBikeGearCfg(@Nullable String appToken,
            int sensorId, int gearPosition) {
        // Position 0 reads the front config and 1 the rear. Any other position, and any config
        // with zero cogs, yields null, so callers see null instead of the placeholder getValue
        // builds for missing or undecodable bytes.
        CruxBikeGearCfg cruxBikeGearCfg = null;
        switch (gearPosition) {
            case 0:
                cruxBikeGearCfg = (CruxBikeGearCfg) getValue(appToken, sensorId,
                        StdSensorCfgType.FRONT_GEAR_CFG);
                break;

            case 1:
                cruxBikeGearCfg = (CruxBikeGearCfg) getValue(appToken, sensorId,
                        StdSensorCfgType.REAR_GEAR_CFG);
                break;
            default:
                break;
        }

        return (cruxBikeGearCfg == null || cruxBikeGearCfg.getCogCount() == 0) //
                ? null
                : cruxBikeGearCfg;
    }

    public synchronized void setSensorCruxBikeGearCfg(@Nullable String appToken, int sensorId,
            int gearPosition, CruxBikeGearCfg cruxBikeGearCfg) {
        // Positions other than 0 and 1 are ignored without a log.
        switch (gearPosition) {
            case 0:
                setValue(appToken, sensorId, StdSensorCfgType.FRONT_GEAR_CFG, cruxBikeGearCfg,
                        null);
                break;

            case 1:
                setValue(appToken, sensorId, StdSensorCfgType.REAR_GEAR_CFG, cruxBikeGearCfg, null);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the wheel circumference in meters for the specified bike speed&cadence device.<br>
     * <br>
     * If none is stored, a default for the sensorType is stored and returned.
     */
    public synchronized double getSensorWheelCircM(@Nullable String appToken, int sensorId,
            ProductType sensorType) {
        // Stored in whole millimetres: a stored 2096 gives 2.096 m.
        int wheelCircMillis = (int) getValue(appToken, sensorId, StdSensorCfgType.WHEEL_CIRC_MM);
        double wheelCircM = Distance.mm_to_m(wheelCircMillis);

        // A non-positive value means no circumference yet. A product-type default is chosen,
        // stored and returned; 2.075 m is stored as 2075 mm.
        if (wheelCircM > 0) {
            return wheelCircM;
        } else {
            switch (sensorType) {
                case WAHOO_KICKR_SNAP:
                    wheelCircM = 2.075; // Snap
                    break;

                case GENERIC_LEV:
                    // GENERIC_LEV stores 0, so every later call comes back to this branch and
                    // writes 0 again.
                    wheelCircM = 0.0;
                    break;

                default:
                    wheelCircM = 2.07;
                    break;
            }

            setSensorWheelCircM(appToken, sensorId, wheelCircM, null);

            return wheelCircM;
        }
    }

    /**
     * Set the wheel/tire circumference in meters for the specified bike speed&cadence sensor.
     */
    public synchronized void setSensorWheelCircM(@Nullable String appToken, int sensorId,
            double wheelCircumM, String trigger) {
        // Rounded to the nearest millimetre: 2.0704 m is stored as 2070 mm.
        int wheelCircumMm = (int) Math.round(Distance.m_to_mm(wheelCircumM));
        setValue(appToken, sensorId, StdSensorCfgType.WHEEL_CIRC_MM, wheelCircumMm, trigger);
    }

    public synchronized boolean hasSensorWheelCirc(@Nullable String appToken, int sensorId) {
        // The value read is in millimetres despite the variable name; any positive value counts as
        // present.
        int circM = (int) getValue(appToken, sensorId, StdSensorCfgType.WHEEL_CIRC_MM);
        return circM > 0;
    }

    @Override
    public synchronized TimeInstant getUserDob() {
        // A fresh store dates the birth 9125 days before the first read.
        return (TimeInstant) getUserValue(StdCfgType.DOB);
    }

    public synchronized void setUserDob(TimeInstant dob) {
        // Truncated to the previous midnight before storing, so only the date is kept.
        setUserValue(StdCfgType.DOB, dob.getPreviousMidnight(), null);
    }

    @Override
    public synchronized int getUserAgeYears() {
        return getUserDob().getAgeInYears();
    }

    @Override
    public int getUserGenderType() {
        // Stored int. The first read migrates the legacy boolean key "29": true or absent gives 0,
        // false gives 1.
        return (int) getUserValue(StdCfgType.GENDER);
    }

    public synchronized boolean isUserMale1() {
        // Any code other than 1, unknown codes included, counts as male here.
        int genderType = getUserGenderType();
        // Gender type 1 is female
        return genderType != 1;
    }

    public synchronized void setUserGenderType(int genderType) {
        setUserValue(StdCfgType.GENDER, genderType, null);
    }

    public synchronized int getUserHeightCm() {
        // Starts at 180.
        return (int) getUserValue(StdCfgType.HEIGHT_CM);
    }

    @Override
    public synchronized Distance getUserHeight() {
        return Distance.fromCm(getUserHeightCm());
    }

    public synchronized void setUserHeight(Distance height) {
        // Truncated to whole centimetres.
        setUserValue(StdCfgType.HEIGHT_CM, (int) height.asCm(), null);
    }

    public synchronized void setUserWeight(Weight weight) {
        // Stored in hectograms, truncated: 72.38 kg is stored as 723.
        setUserValue(StdCfgType.WEIGHT_HG, (int) weight.asHg(), null);
    }

    @Override
    public synchronized Weight getUserWeight() {
        // Starts at 750 hg, which Weight.fromHg turns into 75 kg.
        int weightHg = (int) getUserValue(StdCfgType.WEIGHT_HG);
        return Weight.fromHg(weightHg);
    }

    @Override
    public synchronized double getUserWeightKg() {
        int weightHg = (int) getUserValue(StdCfgType.WEIGHT_HG);
        return Weight.hg_to_kg(weightHg);
    }

    public synchronized int getUserPwrZoneCount() {
        // Starts at 6.
        return (int) getUserValue(StdCfgType.PWR_ZONE_COUNT);
    }

    public synchronized void setUserPwrZoneCount(int zoneCount) {
        // An invalid count asserts and nothing is stored.
        if (!isValidPwrZoneCount(zoneCount)) {
            Log.assert_("Invalid zoneCount " + zoneCount);
            return;
        }

        setUserValue(StdCfgType.PWR_ZONE_COUNT, zoneCount, null);
    }

    public static boolean isValidPwrZoneCount(int zoneCount) {
        // Only 6, 7 and 8 zones are valid. n zones use n-1 ceilings, and seven ceilings are
        // stored.
        return zoneCount == 6 || zoneCount == 7 || zoneCount == 8;
    }

    public synchronized ZoneTracker.ZoneDef[] getUserPwrZoneDefs() {
        final int zoneCount = getUserPwrZoneCount();

        // An out-of-range count is reported through assert_, and building the zones continues.
        if (zoneCount < 6 || zoneCount > 8) {
            Log.assert_("Invalid zoneCount " + zoneCount);
        }

        int zone1Ceil = (int) getUserValue(StdCfgType.PWR_ZONE_1_CEIL);
        int zone2Ceil = (int) getUserValue(StdCfgType.PWR_ZONE_2_CEIL);
        int zone3Ceil = (int) getUserValue(StdCfgType.PWR_ZONE_3_CEIL);
        int zone4Ceil = (int) getUserValue(StdCfgType.PWR_ZONE_4_CEIL);
        int zone5Ceil = (int) getUserValue(StdCfgType.PWR_ZONE_5_CEIL);
        int zone6Ceil = (int) getUserValue(StdCfgType.PWR_ZONE_6_CEIL);
        int zone7Ceil = (int) getUserValue(StdCfgType.PWR_ZONE_7_CEIL);

        int[] ceils = { zone1Ceil, zone2Ceil, zone3Ceil, zone4Ceil, zone5Ceil, zone6Ceil,
                zone7Ceil };

        // Zone 1 runs from 0 to the first ceiling, the top zone from the last used ceiling upward,
        // and each middle zone between neighbouring ceilings. With 6 zones and ceilings 112, 152,
        // 182, 212, 242 the zones are 0–112, 112–152, 152–182, 182–212, 212–242 and 242 upward;
        // ceilings 6 and 7 are ignored.
        ZoneTracker.ZoneDef[] zoneDefs = new ZoneTracker.ZoneDef[zoneCount];

        zoneDefs[0] = new ZoneTracker.ZoneDef(0, ceils[0]);
        zoneDefs[zoneCount - 1] = new ZoneTracker.ZoneDef(ceils[zoneCount - 2], Integer.MAX_VALUE);

        for (int i = 1; i < zoneCount - 1; ++i) {
            zoneDefs[i] = new ZoneTracker.ZoneDef(ceils[i - 1], ceils[i]);
        }

        return zoneDefs;
    }

    public synchronized int getUserFirstDayOfWeek() {
        // Starts at Calendar.MONDAY; the system sync later writes 2, which is the same constant.
        return (int) getUserValue(StdCfgType.FIRST_DAY_OF_WEEK);
    }

    public synchronized void setUserFirstDayOfWeek(int firstDayOfWeek) {
        setUserValue(StdCfgType.FIRST_DAY_OF_WEEK, firstDayOfWeek, null);
    }

    @Override
    public synchronized int getUserLifestyle() {
        // Starts at 1.
        return (int) getUserValue(StdCfgType.LIFESTYLE);
    }

    public synchronized boolean setUserLifestyle(int lifestyle) {
        return setUserValue(StdCfgType.LIFESTYLE, lifestyle, null);
    }

    @Override
    public synchronized boolean isUserMetric_SpeedDistance() {
        // Starts false, so speeds and distances are non-metric until set.
        return (boolean) getUserValue(StdCfgType.METRIC_SPEED_DISTANCE);
    }

    public synchronized void setUserMetric_SpeedDistance(boolean metric) {
        setUserValue(StdCfgType.METRIC_SPEED_DISTANCE, metric, null);
    }

    public synchronized boolean isUserMetric_Elevation() {
        return (boolean) getUserValue(StdCfgType.METRIC_ELEVATION);
    }

    public synchronized void setUserMetric_Elevation(boolean metric) {
        setUserValue(StdCfgType.METRIC_ELEVATION, metric, null);
    }

    @Override
    public synchronized boolean isUserMetric_Temperature() {
        return (boolean) getUserValue(StdCfgType.METRIC_TEMPERATURE);
    }

    public synchronized void setUserMetric_Temperature(boolean metric) {
        setUserValue(StdCfgType.METRIC_TEMPERATURE, metric, null);
    }

    public synchronized boolean isUserMetric_Weight() {
        return (boolean) getUserValue(StdCfgType.METRIC_WEIGHT);
    }

    public synchronized void setUserMetric_Weight(boolean metric) {
        setUserValue(StdCfgType.METRIC_WEIGHT, metric, null);
    }

    public synchronized void setUserCalibrationRun(byte[] calibrationRun) {
        // Always stamped with the current time, not left to setValue's default.
        setUserValue(StdCfgType.CALIBRATION_RUN, calibrationRun, TimeInstant.nowMs());
    }

    public synchronized CruxBoltRiderProfile get4dpIndoor() {
        // Empty data gives a default-constructed profile; otherwise the bytes go to the data
        // constructor.
        byte[] data = (byte[]) getUserValue(StdCfgType.RIDER_PROFILE_INDOOR);
        if (data.length == 0) {
            return new CruxBoltRiderProfile();
        }
        return new CruxBoltRiderProfile(data);
    }

    public synchronized void setUserFtp(int ftp) {
        // Starts at 200 W.
        setUserValue(StdCfgType.POWER_FTP, ftp, null);
    }

    @Override
    public synchronized int getUserFtp() {
        return (int) getUserValue(StdCfgType.POWER_FTP);
    }

    public synchronized void resetHrMaxFromAge() {
        L.d("resetHrMaxFromAge");
        // Uses the age from the stored birth date: age 35 gives 185. The zone ceilings are not
        // recomputed.
        setUserHrMax(220 - getUserAgeYears());
    }

    public synchronized void resetHrZonesFromMax() {
        L.d("resetHrZonesFromMax");
        // Keeps max and resting as stored and recomputes only the four zone ceilings.
        resetUserHrZones(false, false);
    }

    /**
     * Reset HR zones from age
     */
    public synchronized void resetUserHrFromAgeExcludeResting() {
        L.d("resetUserHrFromAgeExcludeResting");
        // Recomputes max from age and the zones from it, keeping the resting rate.
        resetUserHrZones(true, false);
    }

    /**
     * Reset HR zones from age
     */
    public synchronized void resetUserHrFromAge() {
        L.d("resetUserHrFromAge");
        // Also resets resting to 60.
        resetUserHrZones(true, true);
    }

    /**
     * Reset user heart rate zones, optionally resetting max from age and resting to 60
     */
    public synchronized void resetUserHrZones(boolean resetMax, boolean resetResting) {
        L.d("resetUserHrZones", resetMax, resetResting);

        // When resetMax is false the stored max is used, or its age-based default if none is
        // stored.
        int hrMax = getUserHrMax();

        if (resetMax) {
            hrMax = 220 - getUserAgeYears();
        }

        // Rounded percentages of max: 65, 75, 85 and 95 percent. Max 200 gives 130, 150, 170, 190.
        int hrZone1Ceil = Math.round(0.65f * hrMax);
        int hrZone2Ceil = Math.round(0.75f * hrMax);
        int hrZone3Ceil = Math.round(0.85f * hrMax);
        int hrZone4Ceil = Math.round(0.95f * hrMax);

        // One timestamp shared by every value written in this reset.
        long updateTimeMs = TimeInstant.nowMs();

        if (resetMax) {
            setUserValue(StdCfgType.HR_MAX, hrMax, updateTimeMs);
        }

        setUserValue(StdCfgType.HR_ZONE_1_CEIL, hrZone1Ceil, updateTimeMs);
        setUserValue(StdCfgType.HR_ZONE_2_CEIL, hrZone2Ceil, updateTimeMs);
        setUserValue(StdCfgType.HR_ZONE_3_CEIL, hrZone3Ceil, updateTimeMs);
        setUserValue(StdCfgType.HR_ZONE_4_CEIL, hrZone4Ceil, updateTimeMs);

        if (resetResting) {
            // The same 60 bpm initDefault uses for a fresh store.
            setUserValue(StdCfgType.HR_RESTING, 60, updateTimeMs);
        }
    }

    public synchronized void resetUserBbZonesFromRestMax() {
        L.d("resetUserBbZonesFromRestMax");

        // Removing the keys makes the next read recompute burn and burst from the current resting
        // and max HR through initDefault. Each removal fires a change broadcast only if a value
        // existed.
        removeUserValue(StdCfgType.HR_BURN_RATE);
        removeUserValue(StdCfgType.HR_BURST_RATE);
    }

    @Override
    public synchronized ZoneTracker.ZoneDef[] getUserHrZoneDefs() {
        int hrZone1Ceil = (int) getUserValue(StdCfgType.HR_ZONE_1_CEIL);
        int hrZone2Ceil = (int) getUserValue(StdCfgType.HR_ZONE_2_CEIL);
        int hrZone3Ceil = (int) getUserValue(StdCfgType.HR_ZONE_3_CEIL);
        int hrZone4Ceil = (int) getUserValue(StdCfgType.HR_ZONE_4_CEIL);

        int[] ceils = new int[] { hrZone1Ceil, hrZone2Ceil, hrZone3Ceil, hrZone4Ceil };

        // Five zones from four ceilings: 130, 150, 170, 190 give 0–130, 130–150, 150–170, 170–190
        // and 190 upward.
        ZoneTracker.ZoneDef[] zoneDefs = new ZoneTracker.ZoneDef[5];

        zoneDefs[0] = new ZoneTracker.ZoneDef(0, ceils[0]);
        zoneDefs[1] = new ZoneTracker.ZoneDef(ceils[0], ceils[1]);
        zoneDefs[2] = new ZoneTracker.ZoneDef(ceils[1], ceils[2]);
        zoneDefs[3] = new ZoneTracker.ZoneDef(ceils[2], ceils[3]);
        zoneDefs[4] = new ZoneTracker.ZoneDef(ceils[3], Integer.MAX_VALUE);

        return zoneDefs;
    }

    public synchronized void resetUserPowerZonesFromFtp() {
        // Reads the count through get(), the shared instance, instead of this.
        final int zoneCount = get().getUserPwrZoneCount();

        // Counts outside 6 to 8 log an error, and nothing is written.
        if (zoneCount < 6 || zoneCount > 8) {
            Log.e(TAG, "resetUserPowerZonesFromFtp range check fail", zoneCount);
            return;
        }

        int ftp = getUserFtp();

        int zone1Ceil;
        int zone2Ceil;
        int zone3Ceil;
        int zone4Ceil;
        int zone5Ceil;
        int zone6Ceil;
        int zone7Ceil;

        // Ceilings are percentages of FTP truncated to whole watts; unused upper ceilings get 2000
        // and 2001 so they stay ascending. FTP 200 with 6 zones gives 112, 152, 182, 212, 242,
        // 2000, 2001.
        if (zoneCount == 6) {
            zone1Ceil = (int) (0.56 * ftp);
            zone2Ceil = (int) (0.76 * ftp);
            zone3Ceil = (int) (0.91 * ftp);
            zone4Ceil = (int) (1.06 * ftp);
            zone5Ceil = (int) (1.21 * ftp);
            zone6Ceil = 2000;
            zone7Ceil = 2001;
        } else if (zoneCount == 7) {
            zone1Ceil = (int) (0.50 * ftp);
            zone2Ceil = (int) (0.87 * ftp);
            zone3Ceil = (int) (0.95 * ftp);
            zone4Ceil = (int) (1.00 * ftp);
            zone5Ceil = (int) (1.11 * ftp);
            zone6Ceil = (int) (3.00 * ftp);
            zone7Ceil = 2000;
        } else {
            zone1Ceil = (int) (0.50 * ftp);
            zone2Ceil = (int) (0.74 * ftp);
            zone3Ceil = (int) (0.88 * ftp);
            zone4Ceil = (int) (0.95 * ftp);
            zone5Ceil = (int) (1.05 * ftp);
            zone6Ceil = (int) (1.30 * ftp);
            zone7Ceil = (int) (1.50 * ftp);
        }

        // One timestamp for all seven writes, unused ceilings included.
        long updateTimeMs = TimeInstant.nowMs();

        setUserValue(StdCfgType.PWR_ZONE_1_CEIL, zone1Ceil, updateTimeMs);
        setUserValue(StdCfgType.PWR_ZONE_2_CEIL, zone2Ceil, updateTimeMs);
        setUserValue(StdCfgType.PWR_ZONE_3_CEIL, zone3Ceil, updateTimeMs);
        setUserValue(StdCfgType.PWR_ZONE_4_CEIL, zone4Ceil, updateTimeMs);
        setUserValue(StdCfgType.PWR_ZONE_5_CEIL, zone5Ceil, updateTimeMs);
        setUserValue(StdCfgType.PWR_ZONE_6_CEIL, zone6Ceil, updateTimeMs);
        setUserValue(StdCfgType.PWR_ZONE_7_CEIL, zone7Ceil, updateTimeMs);
    }

    public synchronized ZoneTracker.ZoneDef[] getUserSpdZones() {
        // Ceilings in metres per second, from StdCfgDefaults on first read. The top zone is open
        // up to Float.MAX_VALUE.
        float z1CeilMps = (float) getUserValue(StdCfgType.SPD_ZONE_1_CEIL);
        float z2CeilMps = (float) getUserValue(StdCfgType.SPD_ZONE_2_CEIL);
        float z3CeilMps = (float) getUserValue(StdCfgType.SPD_ZONE_3_CEIL);
        float z4CeilMps = (float) getUserValue(StdCfgType.SPD_ZONE_4_CEIL);

        ZoneTracker.ZoneDef[] zoneDefs = new ZoneTracker.ZoneDef[5];

        zoneDefs[0] = new ZoneTracker.ZoneDef(0, z1CeilMps);
        zoneDefs[1] = new ZoneTracker.ZoneDef(z1CeilMps, z2CeilMps);
        zoneDefs[2] = new ZoneTracker.ZoneDef(z2CeilMps, z3CeilMps);
        zoneDefs[3] = new ZoneTracker.ZoneDef(z3CeilMps, z4CeilMps);
        zoneDefs[4] = new ZoneTracker.ZoneDef(z4CeilMps, Float.MAX_VALUE);

        return zoneDefs;
    }

    public synchronized StdZoneHeartrate[] getUserStdHeartrateZones() {
        return StdZoneHeartrate.fromZoneDefs(getUserHrZoneDefs());
    }

    public synchronized StdZonePower[] getUserStdPowerZones() {
        return StdZonePower.fromZoneDefs(getUserPwrZoneDefs());
    }

    /**
     * Reads the cfg auto-upload mask bit for the given {@link ShareSiteType}
     * 
     * @return true if auto-upload is enabled for this site, false otherwise
     */
    public synchronized boolean isUserAutoUploadEnabled(ShareSiteType shareSiteType) {
        // The bit index is the share site's code; the starting mask comes from StdCfgDefaults.
        byte[] mask = (byte[]) getUserValue(StdCfgType.AUTO_UPLOAD_MASK);
        return Decode.bit(mask, shareSiteType.getCode());
    }

    /**
     * Sets the cfg auto-upload mask bit for the given {@link ShareSiteType}
     */
    public synchronized void setUserAutoUploadMask(ShareSiteType shareSiteType, boolean enabled) {
        byte[] mask = (byte[]) getUserValue(StdCfgType.AUTO_UPLOAD_MASK);

        int shareSiteCode = shareSiteType.getCode();
        // No write when the bit already matches, so the update time and broadcast are left alone.
        if (Decode.bit(mask, shareSiteCode) == enabled)
            return;

        // Encode.bit changes the array returned by getUserValue, which is then stored back.
        Encode.bit(mask, shareSiteCode, enabled);
        setUserValue(StdCfgType.AUTO_UPLOAD_MASK, mask, null);
    }

    @Deprecated
    public synchronized void setUserAutoPostLtLinkToTwitter(boolean enabled) {
        setUserValue(StdCfgType.AUTO_POST_LT_URL_TO_TWITTER, false, null);
    }

    @Deprecated
    public synchronized void setUserAutoPostLtLinkToFacebook(boolean enabled) {
        setUserValue(StdCfgType.AUTO_POST_LT_URL_TO_FACEBOOK, false, null);
    }

    public synchronized void setUserAutoPostLtLinkEmails(Set<String> emails) {
        setUserValue(StdCfgType.AUTO_POST_LT_URL_TO_EMAILS, emails, null);
    }

    public synchronized Set<String> getUserAutoPostLtLinkEmails() {
        // Empty strings are dropped from the returned set; the stored set itself is not rewritten
        // here.
        Set<String> emails = (Set<String>) getUserValue(StdCfgType.AUTO_POST_LT_URL_TO_EMAILS);
        emails.remove("");
        return emails;
    }

    public synchronized boolean setCloudSubscriptionType(int subscriptionType) {
        return setUserValue(StdCfgType.CLOUD_SUBSCRIPTION_TYPE, subscriptionType, null);
    }

    public synchronized int getCloudSubscriptionType() {
        return (int) getUserValue(StdCfgType.CLOUD_SUBSCRIPTION_TYPE);
    }

    public boolean isUserTodaysPlanWorldTour() {
        return (boolean) getUserValue(StdCfgType.TODAYS_PLAN_WORLD_TOUR);
    }

    public boolean setUserTodaysPlanWorldTourPermitted(boolean permitted) {
        // Returns whether the stored flag reported a change. Revoking permission always calls
        // deauthorize on a newly built client, even if the flag was already false.
        final boolean syncToWorldTour = setUserValue(StdCfgType.TODAYS_PLAN_WORLD_TOUR, permitted,
                null);
        if (!permitted) {
            L.d("setUserTodaysPlanWorldTourPermitted deauthorize");
            new TodaysPlanWorldTourClient(getContext()).deauthorize();
        }
        return syncToWorldTour;
    }

    public synchronized void setUserAutoRivalDataBroadcast(boolean enabled, long updateTimeMs) {
        // The caller supplies the update time instead of letting setValue use now.
        setUserValue(StdCfgType.AUTO_RIVAL_DATA_BROADCAST, enabled, updateTimeMs);
    }

    public synchronized boolean isUserAutoRivalDataBroadcastEnabled() {
        return (boolean) getUserValue(StdCfgType.AUTO_RIVAL_DATA_BROADCAST);
    }

    public boolean isUserWahooCloudStagingPermitted() {
        // Also true when the sd cfg file "cfg_AllowStagingServer" exists, whatever the stored flag
        // says. The flag itself starts true in debug builds.
        return ((boolean) getUserValue(StdCfgType.WAHOOCLOUD_STAGING_PERMITTED))
                || StdFileManager.isSdCfgFileExists("cfg_AllowStagingServer");
    }

    /**
     * @return the cfg value for {@link StdCfgType#LIVE_TRACK_SHOW_ON_MAP}
     */
    public synchronized boolean isUserLiveTrackShowOnMap() {
        return (boolean) getUserValue(StdCfgType.LIVE_TRACK_SHOW_ON_MAP);
    }

    /**
     * @param locationInfo value to set for {@link StdCfgType#LIVE_TRACK_SHOW_ON_MAP}
     */
    public synchronized void setUserLiveTrackShowOnMap(boolean locationInfo) {
        setUserValue(StdCfgType.LIVE_TRACK_SHOW_ON_MAP, locationInfo, null);
    }

    /**
     * @return true if user enabled live tracking
     */
    public synchronized boolean isUserLiveTrackEnabled() {
        // Reads the local store with the master profile, the same key setUserLiveTrackEnabled
        // writes. initDefault stores false for a fresh store, although getValue's own fallback is
        // true.
        return (boolean) getValue(null, MASTER_PROFILE_ID, StdCfgType.LIVE_TRACKING_ENABLED);
    }

    /**
     * Update the user live track enabled value
     * 
     * @param enabled value to set for {@link StdCfgType#LIVE_TRACKING_ENABLED}
     */
    public synchronized void setUserLiveTrackEnabled(boolean enabled) {
        setUserValue(StdCfgType.LIVE_TRACKING_ENABLED, enabled, null);
    }

    public synchronized Locale getUserLocale() {
        // Rebuilt each call from the stored "language" or "language_COUNTRY" string.
        return (Locale) getUserValue(StdCfgType.LOCALE);
    }

    public synchronized void setUserLocale(Locale locale) {
        setUserValue(StdCfgType.LOCALE, locale, null);
    }

    public synchronized void setUserEmail(String email) {
        setUserValue(StdCfgType.EMAIL, email, null);
    }

    public synchronized String getUserEmail() {
        return (String) getUserValue(StdCfgType.EMAIL);
    }

    public synchronized boolean setUserFirstName(String firstName) {
        return setUserValue(StdCfgType.FIRST_NAME, firstName, null);
    }

    public synchronized String getUserFirstName() {
        return (String) getUserValue(StdCfgType.FIRST_NAME);
    }

    public synchronized boolean setUserLastName(String lastName) {
        return setUserValue(StdCfgType.LAST_NAME, lastName, null);
    }

    public synchronized void setUserAvatarPath(String path) {
        setUserValue(StdCfgType.AVATAR_PATH, path, null);
    }

    public synchronized String getUserAvatarPath() {
        return (String) getUserValue(StdCfgType.AVATAR_PATH);
    }

    public synchronized String getUserLastName() {
        return (String) getUserValue(StdCfgType.LAST_NAME);
    }

    /**
     * @return user displayName as f|f l or last if present or first if present or defaultValue
     */
    public synchronized String getUserDisplayName(boolean fullSurname, @NonNull String defaultUserString) {
        final String firstName = getUserFirstName();
        final String lastName = getUserLastName();
        // Splits the lookup from the formatting so the static overload can format names that are
        // not stored here.
        return getUserDisplayName(firstName, lastName, fullSurname, defaultUserString);
    }

    /**
     * @return user name
     */
    public static String getUserDisplayName(String firstName, String lastName, boolean fullSurname, @NonNull String defaultUserString) {
        // TextUtils.isEmpty treats null and "" alike, so a null name counts as absent.
        final boolean hasFirstName = !TextUtils.isEmpty(firstName);
        final boolean hasLastName = !TextUtils.isEmpty(lastName);

        if (hasFirstName && hasLastName) {
            if (fullSurname) {
                return firstName + " " + lastName;
            } else {
                // With fullSurname false only the first letter of the surname is kept: "Ann" and
                // "Lee" give "Ann L"; with true, "Ann Lee".
                return firstName + " " + lastName.substring(0, 1);
            }
        } else if (hasFirstName) {
            return firstName;
        } else if (hasLastName) {
            return lastName;
        } else {
            return defaultUserString;
        }
    }

    public String getUserTimeFormat() {
        // Starts as the device's localised time pattern at first read, and the system sync
        // overwrites it on start and on locale or time changes.
        return (String) getUserValue(StdCfgType.TIME_FMT);
    }

    public synchronized void setUserTimeFormat(String timeFormat) {
        setUserValue(StdCfgType.TIME_FMT, timeFormat, null);
    }

    public synchronized boolean setUserValue(@NonNull StdCfgType stdCfgType, Object value,
            Long updateTime) {
        // User values always live in the local store under MASTER_PROFILE_ID; a null updateTime
        // stamps now.
        return setValue(null, MASTER_PROFILE_ID, stdCfgType, value, updateTime, null);
    }

    @Nullable
    public synchronized Object getUserValue(@NonNull StdCfgType stdCfgType) {
        return getValue(null, MASTER_PROFILE_ID, stdCfgType);
    }

    public synchronized void removeUserValue(@NonNull StdCfgType stdCfgType) {
        removeValue(null, MASTER_PROFILE_ID, stdCfgType);
    }

    //
    //
    //

    @Nullable
    public synchronized Object getAppValue(@Nullable String appToken,
            @NonNull StdCfgType stdCfgType) {
        // App-wide values share the master profile key with user values; only the token differs.
        return getValue(appToken, MASTER_PROFILE_ID, stdCfgType);
    }

    public synchronized boolean setAppValue(@Nullable String appToken,
            @NonNull StdCfgType stdCfgType, Object value) {
        return setValue(appToken, MASTER_PROFILE_ID, stdCfgType, value, null, null);
    }

    /**
     * A null profileId means the app's current profile.
     */
    @Nullable
    public synchronized Object getValue(@Nullable String appToken, @Nullable Integer profileId,
            @NonNull StdCfgType cfgType) {
        // A null token may be redirected by getAppTokenOverride. This class returns null, so the
        // local store is used.
        if (appToken == null) {
            appToken = getAppTokenOverride(cfgType);
        }

        final Prefs prefs = getPrefs(appToken);

        // Resolved after the token override, so the current profile comes from the same store as
        // the value.
        if (profileId == null) {
            profileId = getAppProfileId(appToken);
        }

        final String cfgKey = cfgType.getKey(profileId);
        // A missing key is filled by initDefault before reading, so a read can store a default. It
        // may also read and initialise keys that default depends on, such as WORKOUT_TYPE or
        // HR_MAX. Types initDefault does not handle stay missing and use the fallback in their
        // branch below.
        final boolean needsInit = !prefs.contains(cfgKey);

        if (needsInit) {
            initDefault(prefs, appToken, profileId, cfgType);
        }

        // Each branch fixes the stored value type for its StdCfgType; setValue must use the
        // matching put for the same type.
        switch (cfgType) {
            case INCLUDE_ZERO_IN_AVG_CADENCE:
            case INCLUDE_ZERO_IN_AVG_POWER:
            case WAHOOCLOUD_STAGING_PERMITTED:
            case AUTO_UPLOAD_ENABLED:
            case TODAYS_PLAN_WORLD_TOUR:
            case AUTO_RIVAL_DATA_BROADCAST:
            case LIVE_TRACK_SHOW_ON_MAP:
            case AUTO_POST_LT_URL_TO_FACEBOOK:
            case AUTO_POST_LT_URL_TO_TWITTER:
            case PLAN_AUTO_LAP_ON_INTERVAL:
            case METRIC_TEMPERATURE:
            case METRIC_SPEED_DISTANCE:
            case METRIC_ELEVATION:
            case METRIC_WEIGHT:
                return prefs.getBoolean(cfgKey, false);

            case HR_ZONE_1_CEIL:
            case HR_ZONE_2_CEIL:
            case HR_ZONE_3_CEIL:
            case HR_ZONE_4_CEIL:

            case PWR_ZONE_1_CEIL:
            case PWR_ZONE_2_CEIL:
            case PWR_ZONE_3_CEIL:
            case PWR_ZONE_4_CEIL:
            case PWR_ZONE_5_CEIL:
            case PWR_ZONE_6_CEIL:
            case PWR_ZONE_7_CEIL:

            case CLOUD_SUBSCRIPTION_TYPE:
            case AUTO_LAP_MODE:
            case AUTO_LAP_DIST:
                // NOTE - Assumes AUTO_LAP_DIST cfgs in meters
            case AUTO_LAP_TIME:
                // NOTE - Assumes AUTO_LAP_TIME cfgs in seconds

            case HEIGHT_CM:

            case HR_MAX:
            case HR_RESTING:
            case HR_BURN_RATE:
            case HR_BURST_RATE:

            case POWER_FTP:

            case WEIGHT_HG:
                // NOTE - Assumes WEIGHT_HG in hectograms

            case PWR_ZONE_COUNT:

            case FIRST_DAY_OF_WEEK:

            case LIFESTYLE:
            case TARGET_DAILY_CALORIES:
            case TARGET_WEEKLY_CALORIES:
            case TARGET_WEEKLY_ACTIVE_TIME:

            case PROFILE_ID_NEXT:
            case GPS_OVERRIDE:

            case WORKOUT_START_COUNTDOWN_SEC:

            case PMS_SESSION_INDEX:

            case APP_PROFILE:
            case LOG_LEVEL:

            case GENDER:

            case CRUX_BOLT_TYPE: {
                // Shared int branch. The 0 fallback applies only when initDefault stored nothing.
                int value = prefs.getInt(cfgKey, 0);
                return value;
            }

            case DOUBLE_TAP_ACTION: {
                // A missing code reads as -1; it and any other unknown code are logged and mapped
                // to NONE.
                int code = prefs.getInt(cfgKey, -1);
                StdDoubleTapActionType doubleTapActionType = StdDoubleTapActionType.fromCode(code);
                if (doubleTapActionType != null) {
                    return doubleTapActionType;
                }
                L.e("getValue", cfgType, "invalid code", code);
                return StdDoubleTapActionType.NONE;
            }

            case AUTO_POST_LT_URL_TO_EMAILS:
                return prefs.getStringSet(cfgKey);

            case PROFILE_IDS:
                // The master profile is always present, and always last
                List<Integer> profileIds = prefs.getIntegerListNonNull(cfgKey);
                profileIds.remove((Object) MASTER_PROFILE_ID);
                profileIds.add(MASTER_PROFILE_ID);
                return profileIds;

            case TARGET_DAILY_STEPS:
            case TARGET_WEEKLY_BIKE_DISTANCE:
            case TARGET_WEEKLY_RUN_DISTANCE:
            case TARGET_WEEKLY_SWIM_DISTANCE:
                return prefs.getLong(cfgKey, 0);

            case PROFILE_ID:
                // Falls back to the master profile when nothing is stored.
                return prefs.getInt(cfgKey, MASTER_PROFILE_ID);

            case AUTO_PAUSE_SPEED:
            case SPD_ZONE_1_CEIL:
            case SPD_ZONE_2_CEIL:
            case SPD_ZONE_3_CEIL:
            case SPD_ZONE_4_CEIL:
                // NOTE - Assumes AUTO_PAUSE_SPEED & SPD_ZONE ceilings in m/s
                return prefs.getFloat(cfgKey, 0.0f);

            case WORKOUT_TYPE:
                // A stored -1 is logged and read as 0.
                int workoutTypeCode = prefs.getInt(cfgKey, -1);
                if (workoutTypeCode != -1) {
                    return workoutTypeCode;
                }
                L.e("getValue", cfgType, "invalid code", workoutTypeCode);
                return 0;

            case DOB:
                // Stored as milliseconds since the epoch.
                long dobMs = prefs.getLong(cfgKey, 0);
                return TimeInstant.fromMs(dobMs);

            case LIVE_TRACKING_ENABLED:
            case CUSTOM_ALERTS_ENABLED:
                return prefs.getBoolean(cfgKey, true);

            case TIME_FMT:
            case EMAIL:
            case FIRST_NAME:
            case LAST_NAME:
            case AVATAR_PATH:
            case PROFILE_NAME:
            case RELEASE_CHANNEL:
                return prefs.getString(cfgKey, "");

            case TIME_ZONE:
                // Never stored; returns the current system default zone, so this type mostly
                // serves as a change signal.
                return TimeZone.getDefault();

            case AUTO_UPLOAD_MASK:
                // Byte-array types fall back to their StdCfgDefaults arrays; work/rest and
                // race-running fall back to an empty array.
                return prefs.getByteArray(cfgKey, StdCfgDefaults.DEFAULT_AUTO_UPLOAD_MASK);

            case RADAR_CFG:
                return prefs.getByteArray(cfgKey, StdCfgDefaults.DEFAULT_RADAR_CFG);

            case ENABLED_CLM_TYPES:
                return prefs.getByteArray(cfgKey, StdCfgDefaults.DEFAULT_ENABLED_CLM_TYPES);

            case PMS_CFG:
                return prefs.getByteArray(cfgKey, StdCfgDefaults.DEFAULT_PMS_CFG);

            case LOCALE: {
                // Split on "_": "en_GB" gives language en and country GB, "de" gives language
                // only, and more than two parts pass the whole string as the language.
                String locale = prefs.getString(cfgKey, "");
                String[] values = locale.split("_");

                if (values.length == 1) {
                    return new Locale(values[0]);
                } else if (values.length == 2) {
                    return new Locale(values[0], values[1]);
                } else {
                    return new Locale(locale);
                }
            }

            case CALIBRATION_RUN:
                return prefs.getByteArray(cfgKey, StdCfgDefaults.DEFAULT_CALIBRATION_RUN);

            case WORK_REST_CFG:
                return prefs.getByteArray(cfgKey, EMPTY_BYTE_ARRAY);

            case RIDER_PROFILE_INDOOR:
                return prefs.getByteArray(cfgKey, StdCfgDefaults.DEFAULT_RIDER_PROFILE_INDOOR);

            case RACE_RUNNING_CFG:
                return prefs.getByteArray(cfgKey, EMPTY_BYTE_ARRAY);

            default:
                // Any StdCfgType without a branch fails hard on read, so a new type needs cases
                // both here and in setValue.
                throw new AssertionError(cfgKey);
        }
    }

    // See initDefault(prefs, appToken, profileId, cfgType);
    private void initDefault(Prefs prefs, StdSensorCfgType stdSensorCfgType, String cfgKey) {
        // Sensor defaults, written only for a key that is missing. The gear configs store nothing,
        // so they stay missing and getValue builds a placeholder on every read.
        switch (stdSensorCfgType) {
            case WHEEL_CIRC_AUTO_CAL:
                prefs.putBoolean(cfgKey, true);
                break;
            case HAS_DIRCON:
            case HAS_CLIMB:
                prefs.putBoolean(cfgKey, false);
                break;
            case CRANK_LENGTH_M:
                prefs.putFloat(cfgKey, 0.0f);
                break;
            case REAR_GEAR_CFG:
                break;
            case FRONT_GEAR_CFG:
                break;
            case ODOMETER_M:
                prefs.putLong(cfgKey, 4294967295L);
                break;
            case DISPLAY_NAME:
                prefs.putString(cfgKey, "");
                break;
            case CTF_OFFSET_HZ:
            case WHEEL_CIRC_MM:
                prefs.putInt(cfgKey, 0);
                break;
            case SENSOR_LOCATION:
                prefs.putInt(cfgKey, 255);
                break;
            case CTF_SLOPE_NM_HZ:
                prefs.putFloat(cfgKey, 0.0f);
                break;
            case CHARGE_COUNT:
                prefs.putInt(cfgKey, 0xFFFF);
                break;
            case CLOUD_DEVICE_ID:
                prefs.putInt(cfgKey, -1);
                break;
            case ENABLED_CLM_TYPES:
                prefs.putIntegerList(cfgKey, new ArrayList<Integer>());
                break;
        }
    }

    // See: getValue(appToken, profileId, cfgType) for valueTypes
    private void initDefault(Prefs prefs, @Nullable String appToken, int profileId,
            @NonNull StdCfgType stdCfgType) {
        // Writes a default for a key that is missing. Many defaults depend on other values, read
        // through getters that may initialise those keys in turn: HR_BURN_RATE reads HR_RESTING
        // and HR_MAX, and HR_MAX reads DOB. Types with no case, such as TIME_ZONE, store nothing.
        String cfgKey = stdCfgType.getKey(profileId);
        switch (stdCfgType) {
            case AUTO_PAUSE_SPEED: {
                // Bike profiles with the process flag on start with the bike auto-pause speed; all
                // others start at 0 (off).
                if (isDefaultAutoPauseSpeedEnabled(appToken, profileId)) {
                    prefs.putFloat(cfgKey, getDefaultEnabledAutoPauseSpeedMps(appToken, profileId));
                } else {
                    prefs.putFloat(cfgKey, 0.0f);
                }
                break;
            }

            case EMAIL:
            case FIRST_NAME:
            case LAST_NAME:
            case AVATAR_PATH:
            case RELEASE_CHANNEL:
                prefs.putString(cfgKey, "");
                break;

            case TARGET_DAILY_CALORIES:
                prefs.putInt(cfgKey, 500);
                break;
            case TARGET_WEEKLY_CALORIES:
                prefs.putInt(cfgKey, 19250);
                break;
            case TARGET_DAILY_STEPS:
                prefs.putLong(cfgKey, 10000);
                break;
            case TARGET_WEEKLY_BIKE_DISTANCE:
                prefs.putLong(cfgKey, 70000);
                break;
            case TARGET_WEEKLY_RUN_DISTANCE:
                prefs.putLong(cfgKey, 5000);
                break;
            case TARGET_WEEKLY_SWIM_DISTANCE:
                prefs.putLong(cfgKey, 2000);
                break;
            case TARGET_WEEKLY_ACTIVE_TIME:
                prefs.putInt(cfgKey, 210);
                break;
            case PROFILE_NAME: {
                // Reads the workout type first, which initialises it to 0 on a fresh profile, then
                // stores its localised name.
                int workoutType = getAppWorkoutType(appToken, profileId);
                prefs.putString(cfgKey, CruxWorkoutTypeUtils.getString(getContext(), workoutType));
                break;
            }

            case AUTO_LAP_MODE:
                prefs.putInt(cfgKey,
                        CruxCfgDefaults.getAutoLapDefault(getAppWorkoutType(appToken, profileId)));
                break;

            case WORKOUT_TYPE:
                prefs.putInt(cfgKey, 0);
                break;

            case WORKOUT_START_COUNTDOWN_SEC:
                prefs.putInt(cfgKey, 0);
                break;

            case INCLUDE_ZERO_IN_AVG_CADENCE:
            case LIVE_TRACK_SHOW_ON_MAP:
            case AUTO_POST_LT_URL_TO_FACEBOOK:
            case AUTO_POST_LT_URL_TO_TWITTER:
            case TODAYS_PLAN_WORLD_TOUR:
            case AUTO_RIVAL_DATA_BROADCAST:
            case LIVE_TRACKING_ENABLED:
                prefs.putBoolean(cfgKey, false);
                break;

            case INCLUDE_ZERO_IN_AVG_POWER:
            case PLAN_AUTO_LAP_ON_INTERVAL:
                prefs.putBoolean(cfgKey, true);
                break;

            case APP_PROFILE:
                prefs.putInt(cfgKey, 0);
                break;

            case LOG_LEVEL:
                prefs.putInt(cfgKey, 5);
                break;

            case WAHOOCLOUD_STAGING_PERMITTED:
                // Debug builds start with staging permitted, release builds without it.
                if (AppEnv.isDebug(getContext())) {
                    prefs.putBoolean(cfgKey, true);
                } else {
                    prefs.putBoolean(cfgKey, false);
                }
                break;

            case FIRST_DAY_OF_WEEK:
                prefs.putInt(cfgKey, Calendar.MONDAY);
                break;

            case PROFILE_IDS:
                // Migrate the legacy profile ID set to a list
                Set<Integer> profileIdSet = prefs.getIntegerSet("61");
                Log.v(TAG, "initDefault migrating", profileIdSet.size(), "profile IDs to list");
                prefs.putIntegerList(cfgKey, new ArrayList<Integer>(profileIdSet));
                break;

            case AUTO_LAP_DIST:
                prefs.putInt(cfgKey,
                        (int) CruxCfgDefaults.getAutoLapDistanceM(
                                getAppWorkoutType(appToken, profileId), isUserMetric_SpeedDistance()));
                break;

            case AUTO_LAP_TIME:
                // 600 seconds.
                prefs.putInt(cfgKey, (int) TimeUnit.MINUTES.toSeconds(10));
                break;

            case DOUBLE_TAP_ACTION:
                prefs.putInt(cfgKey, StdDoubleTapActionType.NONE.getCode());
                break;

            case DOB:
                // 9125 days before now.
                long dobSupportedM = 9125; // 25 years
                TimeInstant dob = TimeInstant.now()
                        .subtract(TimePeriod.fromDays((double) dobSupportedM));
                prefs.putLong(cfgKey, dob.asMs());
                break;

            case AUTO_UPLOAD_ENABLED:
                // Debug builds start with auto-upload off; release builds start with it on.
                boolean uploadEnabled = AppEnv.isDebug(getContext()) ? false : true;
                prefs.putBoolean(cfgKey, uploadEnabled);
                break;

            case HEIGHT_CM:
                prefs.putInt(cfgKey, 180);
                break;

            case HR_MAX:
                // Depends on the stored birth date, which is initialised first when missing.
                prefs.putInt(cfgKey, 220 - getUserAgeYears());
                break;

            case HR_RESTING:
                prefs.putInt(cfgKey, 60);
                break;

            case HR_BURN_RATE: {
                int hrResting = getUserHrResting();
                int hrMax = getUserHrMax();
                // Resting plus 70 percent of the reserve, truncated: rest 60 and max 190 give 151.
                prefs.putInt(cfgKey, (int) (hrResting + (0.70f * (hrMax - hrResting))));
                break;
            }

            case HR_BURST_RATE: {
                int hrResting = getUserHrResting();
                int hrMax = getUserHrMax();
                // Resting plus 92 percent of the reserve, truncated: rest 60 and max 190 give 179.
                prefs.putInt(cfgKey, (int) (hrResting + (0.92f * (hrMax - hrResting))));
                break;
            }

            case HR_ZONE_1_CEIL:
                // Truncated percentages of max, unlike the rounded reset: max 190 gives 123, 142,
                // 161 and 180.
                prefs.putInt(cfgKey, (int) (getUserHrMax() * 0.65));
                break;
            case HR_ZONE_2_CEIL:
                prefs.putInt(cfgKey, (int) (getUserHrMax() * 0.75));
                break;
            case HR_ZONE_3_CEIL:
                prefs.putInt(cfgKey, (int) (getUserHrMax() * 0.85));
                break;
            case HR_ZONE_4_CEIL:
                prefs.putInt(cfgKey, (int) (getUserHrMax() * 0.95));
                break;

            case PWR_ZONE_COUNT:
                prefs.putInt(cfgKey, 6);
                break;

            case PWR_ZONE_1_CEIL:
                prefs.putInt(cfgKey, StdCfgDefaults.DEFAULT_PWR_ZONE_CEILS_WATTS[0]);
                break;
            case PWR_ZONE_2_CEIL:
                prefs.putInt(cfgKey, StdCfgDefaults.DEFAULT_PWR_ZONE_CEILS_WATTS[1]);
                break;
            case PWR_ZONE_3_CEIL:
                prefs.putInt(cfgKey, StdCfgDefaults.DEFAULT_PWR_ZONE_CEILS_WATTS[2]);
                break;
            case PWR_ZONE_4_CEIL:
                prefs.putInt(cfgKey, StdCfgDefaults.DEFAULT_PWR_ZONE_CEILS_WATTS[3]);
                break;
            case PWR_ZONE_5_CEIL:
                prefs.putInt(cfgKey, StdCfgDefaults.DEFAULT_PWR_ZONE_CEILS_WATTS[4]);
                break;
            case PWR_ZONE_6_CEIL:
                prefs.putInt(cfgKey, StdCfgDefaults.DEFAULT_PWR_ZONE_CEILS_WATTS[5]);
                break;
            case PWR_ZONE_7_CEIL:
                prefs.putInt(cfgKey, StdCfgDefaults.DEFAULT_PWR_ZONE_CEILS_WATTS[6]);
                break;

            case SPD_ZONE_1_CEIL:
                prefs.putFloat(cfgKey, StdCfgDefaults.DEFAULT_SPD_ZONE_CEILS_MPS[0]);
                break;
            case SPD_ZONE_2_CEIL:
                prefs.putFloat(cfgKey, StdCfgDefaults.DEFAULT_SPD_ZONE_CEILS_MPS[1]);
                break;
            case SPD_ZONE_3_CEIL:
                prefs.putFloat(cfgKey, StdCfgDefaults.DEFAULT_SPD_ZONE_CEILS_MPS[2]);
                break;
            case SPD_ZONE_4_CEIL:
                prefs.putFloat(cfgKey, StdCfgDefaults.DEFAULT_SPD_ZONE_CEILS_MPS[3]);
                break;

            case TIME_FMT:
                // The device's localised time pattern, such as "HH:mm" or "h:mm a" depending on
                // the system 24-hour setting; the cast assumes DateFormat returns a
                // SimpleDateFormat.
                String pattern = ((SimpleDateFormat) DateFormat.getTimeFormat(getContext()))
                        .toLocalizedPattern();
                prefs.putString(cfgKey, pattern);
                break;

            case METRIC_SPEED_DISTANCE:
            case METRIC_ELEVATION:
            case METRIC_TEMPERATURE:
            case METRIC_WEIGHT:
                prefs.putBoolean(cfgKey, false);
                break;

            case POWER_FTP:
                prefs.putInt(cfgKey, 200);
                break;

            case WEIGHT_HG:
                prefs.putInt(cfgKey, 750);
                break;

            case GPS_OVERRIDE:
                prefs.putInt(cfgKey, 0);
                break;

            case LIFESTYLE:
                prefs.putInt(cfgKey, 1);
                break;

            case AUTO_UPLOAD_MASK:
                prefs.putByteArray(cfgKey, StdCfgDefaults.DEFAULT_AUTO_UPLOAD_MASK);
                break;

            case RADAR_CFG:
                prefs.putByteArray(cfgKey, StdCfgDefaults.DEFAULT_RADAR_CFG);
                break;

            case ENABLED_CLM_TYPES:
                prefs.putByteArray(cfgKey, StdCfgDefaults.DEFAULT_ENABLED_CLM_TYPES);
                break;

            case PROFILE_ID_NEXT:
                // Migrate the legacy next profile id
                int profileIdNext = prefs.getInt("nextProfileId", 1);
                prefs.putInt(cfgKey, profileIdNext);
                break;

            case PROFILE_ID:
                prefs.putInt(cfgKey, MASTER_PROFILE_ID);
                break;

            case PMS_SESSION_INDEX:
                prefs.putInt(cfgKey, 0);
                break;

            case CRUX_BOLT_TYPE:
                prefs.putInt(cfgKey, 255);
                break;

            case PMS_CFG:
                prefs.putByteArray(cfgKey, StdCfgDefaults.DEFAULT_PMS_CFG);
                break;

            case LOCALE:
                // Language only, so the first read gives a Locale with no country.
                prefs.putString(cfgKey, StdCfgDefaults.DEFAULT_LANGUAGE.getLanguage());
                break;

            case CLOUD_SUBSCRIPTION_TYPE:
                prefs.putInt(cfgKey, 0);
                break;

            case GENDER:
                // Migrate the legacy "is male" flag: male is 0, female is 1
                boolean userIsMale1 = prefs.getBoolean("29", true);
                int genderType = userIsMale1 ? 0 : 1;
                prefs.putInt(cfgKey, genderType);
                break;

            case CALIBRATION_RUN:
                prefs.putByteArray(cfgKey, StdCfgDefaults.DEFAULT_CALIBRATION_RUN);
                break;

            case WORK_REST_CFG:
                byte[] defaultBytes = new CruxWorkoutWorkRestCfg(0).encode();
                // Stored only when encoding yields bytes. Otherwise the key stays missing, and
                // every later read comes back here and then logs in getAppWorkRestCfg.
                if (defaultBytes != null && defaultBytes.length > 0) {
                    prefs.putByteArray(cfgKey, defaultBytes);
                }
                break;

            case RIDER_PROFILE_INDOOR:
                prefs.putByteArray(cfgKey, StdCfgDefaults.DEFAULT_RIDER_PROFILE_INDOOR);
                break;

            case RACE_RUNNING_CFG:
                CruxBoltRaceRunCfg defaultRaceRunCfg = new CruxBoltRaceRunCfg(
                        isUserMetric_SpeedDistance());
                byte[] defaultRaceRunCfgBytes = defaultRaceRunCfg.encode();
                // Built with the user's metric preference at the moment of first read; changing
                // that preference later does not rebuild the stored cfg.
                if (defaultRaceRunCfgBytes != null && defaultRaceRunCfgBytes.length > 0) {
                    prefs.putByteArray(cfgKey, defaultRaceRunCfgBytes);
                }
                break;

            case CUSTOM_ALERTS_ENABLED:
                prefs.putBoolean(cfgKey, true);
                break;

            default:
                break;
        }
    }

    @NonNull
    private Prefs getPrefs(@Nullable String appToken) {
        // null selects the local store.
        if (appToken == null) {
            return mLocalPrefs;
        }

        // One store per token, created on first use and cached for the life of this manager under
        // the name TAG + "-" + token. Not synchronized itself; the synchronized public methods
        // serialise access.
        Prefs prefs = mRemotePrefs.get(appToken);
        if (prefs == null) {
            prefs = new Prefs(getContext(), TAG + "-" + appToken);
            mRemotePrefs.put(appToken, prefs);
        }
        return prefs;
    }

    private synchronized Object getValue(@Nullable String appToken, String cfgKey,
            @NonNull StdSensorCfgType stdSensorCfgType) {
        final Prefs prefs = getPrefs(appToken);
        // Same fill-on-first-read rule as the profile-scoped getValue, using the sensor defaults.
        final boolean needsInit = !prefs.contains(cfgKey);
        if (needsInit) {
            initDefault(prefs, stdSensorCfgType, cfgKey);
        }

        switch (stdSensorCfgType) {
            case CRANK_LENGTH_M:
            case CTF_SLOPE_NM_HZ:
                return prefs.getFloat(cfgKey, 0.0f);
            case DISPLAY_NAME:
                return prefs.getString(cfgKey, "");

            case CHARGE_COUNT:
                return prefs.getInt(cfgKey, 0xFFFF);

            case CLOUD_DEVICE_ID:
                return prefs.getInt(cfgKey, -1);
            case SENSOR_LOCATION:
            case CTF_OFFSET_HZ:
            case WHEEL_CIRC_MM:
                return prefs.getInt(cfgKey, 0);

            case FRONT_GEAR_CFG:
                // Absent bytes and a failed decode both give CruxBikeGearCfg(true, 0), which
                // getSensorCruxBikeGearCfg turns into null when it has no cogs.
                byte[] frontCrankGearBytes = prefs.getByteArray(cfgKey);
                if (frontCrankGearBytes == null) {
                    Log.d(TAG, "cfg doesn't contain FRONT_GEAR_CFG returning UNINIT_BIKE_GEAR_CFG");
                    return new CruxBikeGearCfg(true, 0);
                }
                // The boolean tells the decoder front (true) or rear (false).
                CruxBikeGearCfg decodedFront = CruxBikeGearCfg.decode(frontCrankGearBytes, true);
                if (decodedFront == null) {
                    Log.e(TAG, "decoding FRONT_GEAR_CFG", frontCrankGearBytes,
                            " FAILED returning UNINIT_BIKE_GEAR_CFG");
                    return new CruxBikeGearCfg(true, 0);
                } else {
                    return decodedFront;
                }

            case REAR_GEAR_CFG:
                byte[] rearCrankGearBytes = prefs.getByteArray(cfgKey);
                if (rearCrankGearBytes == null) {
                    Log.d(TAG, "cfg doesn't contain REAR_GEAR_CFG returning UNINIT_BIKE_GEAR_CFG");
                    return new CruxBikeGearCfg(true, 0);
                }
                CruxBikeGearCfg decoded = CruxBikeGearCfg.decode(rearCrankGearBytes, false);
                if (decoded == null) {
                    Log.e(TAG, "decoding", rearCrankGearBytes, " FAILED returning UNINIT_BIKE_GEAR_CFG");
                    return new CruxBikeGearCfg(true, 0);
                } else {
                    return decoded;
                }

            case ODOMETER_M: {
                long odometerM = prefs.getLong(cfgKey, 4294967295L);
                // A stored -1 is removed and reported as the 4294967295 sentinel, so the next read
                // stores the sentinel through initDefault.
                if (odometerM == -1) {
                    // Drop stored -1 values
                    prefs.remove(cfgKey);
                    odometerM = 4294967295L;
                }
                return odometerM;
            }

            case WHEEL_CIRC_AUTO_CAL:
                return prefs.getBoolean(cfgKey, true);

            case HAS_CLIMB:
            case HAS_DIRCON:
                return prefs.getBoolean(cfgKey, false);

            case ENABLED_CLM_TYPES:
                List<Integer> clmTypes = prefs.getIntegerList(cfgKey);
                // Falls back to an empty list when the stored list cannot be read.
                return clmTypes == null ? new ArrayList<>() : clmTypes;
        }

        // Sensor types with no branch above end here with an AssertionError.
        throw new AssertionError(cfgKey);
    }

    /**
     * <pre>
     *  Remove any value associated with the given STD cfg key.
     *  appToken null for user cfgs
     * </pre>
     */
    public synchronized void removeValue(@Nullable String appToken, int appProfileId, @NonNull
    StdCfgType stdCfgType) {
        Log.v(TAG, "removeValue", appToken, appProfileId, stdCfgType);

        final Prefs prefs = getPrefs(appToken);
        // The value and its update time are removed together. Only a value that existed fires
        // onStdCfgChanged, with a null tag.
        boolean removed = prefs.remove(stdCfgType.getKey(appProfileId));
        prefs.remove(stdCfgType.getUpdateTimeKey(appProfileId));

        if (removed) {
            onStdCfgChanged(appToken, appProfileId, stdCfgType, null);
        }
    }

    public void resetAppProfile(@Nullable String appToken, int profileId) {
        Log.v(TAG, "resetAppProfile", appToken, profileId);
        for (StdCfgType stdCfgType : StdCfgType.VALUES) {
            // Keeps the workout type and name, so on the next read the profile gets the defaults
            // for its own type.
            if (stdCfgType != StdCfgType.WORKOUT_TYPE && stdCfgType != StdCfgType.PROFILE_NAME
                    && stdCfgType.getStdCfgCategory() == 2) {
                removeValue(appToken, profileId, stdCfgType);
            }
        }
    }

    public synchronized Object getValue(@Nullable String appToken, int sensorId,
            @NonNull StdSensorCfgType stdSensorCfgType) {
        // Builds the key from the sensor id and delegates to the shared sensor reader.
        return getValue(appToken, stdSensorCfgType.getKey(sensorId), stdSensorCfgType);
    }

    public synchronized Object getValue(@Nullable String appToken, CruxBoltSensorId id,
            @NonNull StdSensorCfgType stdSensorCfgType) {
        return getValue(appToken, stdSensorCfgType.getKey(id), stdSensorCfgType);
    }

    public long getUpdateTimeMs(@NonNull StdCfgType stdCfgType) {
        return getUpdateTimeMs(null, StdCfgManager.MASTER_PROFILE_ID, stdCfgType);
    }

    public long getUpdateTimeMs(StdSensorCfgType stdSensorCfgType, int sensorId) {
        String updateTimeKey = stdSensorCfgType.getUpdateTimeKey(sensorId);
        // Always reads the local store, whatever app the sensor belongs to; -1 when no time is
        // stored.
        return mLocalPrefs.getLong(updateTimeKey, -1);
    }

    public long getUpdateTimeMs(@Nullable String appToken, int profileId,
            @NonNull StdCfgType stdCfgType) {
        String updateTimeKey = stdCfgType.getUpdateTimeKey(profileId);
        // -1 when the key has never been stamped.
        return getPrefs(appToken).getLong(updateTimeKey, -1);
    }

    public void setUpdateTimeMs(@NonNull StdCfgType stdCfgType, long timeMs) {
        setUpdateTimeMs(null, StdCfgManager.MASTER_PROFILE_ID, stdCfgType, timeMs);
    }

    public void setUpdateTimeMs(@Nullable String appToken, int profileId,
            @NonNull StdCfgType stdCfgType, long timeMs) {
        String updateTimeKey = stdCfgType.getUpdateTimeKey(profileId);
        // Writes only the time, with no change broadcast.
        getPrefs(appToken).putLong(updateTimeKey, timeMs);
    }

    public synchronized boolean setValue(@Nullable String appToken, int appProfileId,
            @NonNull StdCfgType stdCfgType, @Nullable Object value, Long timeMs,
            String intentTxt) {
        final Prefs prefs = getPrefs(appToken);
        final String cfgKey = stdCfgType.getKey(appProfileId);

        // Logs every write attempt with the stringified value before the type switch.
        L.d("setValue", appToken, appProfileId, stdCfgType, ToString.obj(value));

        boolean updatedValue = false;
        try {
            // Each put must match the type getValue reads for the same StdCfgType. The value is
            // cast unchecked, so a wrong type, or null for a primitive cast, throws. That
            // exception is caught below and the method returns false without stamping a time.
            switch (stdCfgType) {
                case INCLUDE_ZERO_IN_AVG_CADENCE:
                case INCLUDE_ZERO_IN_AVG_POWER:
                case WAHOOCLOUD_STAGING_PERMITTED:
                case AUTO_UPLOAD_ENABLED:
                case CUSTOM_ALERTS_ENABLED:
                case TODAYS_PLAN_WORLD_TOUR:
                case AUTO_RIVAL_DATA_BROADCAST:
                case LIVE_TRACK_SHOW_ON_MAP:
                case LIVE_TRACKING_ENABLED:
                case AUTO_POST_LT_URL_TO_FACEBOOK:
                case AUTO_POST_LT_URL_TO_TWITTER:
                case PLAN_AUTO_LAP_ON_INTERVAL:
                case METRIC_TEMPERATURE:
                case METRIC_SPEED_DISTANCE:
                case METRIC_ELEVATION:
                case METRIC_WEIGHT:
                    // A null value throws on unboxing and is caught, writing nothing.
                    updatedValue = prefs.putBoolean(cfgKey, (boolean) value);
                    break;

                case HR_ZONE_1_CEIL:
                case HR_ZONE_2_CEIL:
                case HR_ZONE_3_CEIL:
                case HR_ZONE_4_CEIL:

                case PWR_ZONE_1_CEIL:
                case PWR_ZONE_2_CEIL:
                case PWR_ZONE_3_CEIL:
                case PWR_ZONE_4_CEIL:
                case PWR_ZONE_5_CEIL:
                case PWR_ZONE_6_CEIL:
                case PWR_ZONE_7_CEIL:

                case AUTO_LAP_MODE:
                case PMS_SESSION_INDEX:

                    // NOTE - Assumes AUTO_LAP_DIST in meters
                case AUTO_LAP_DIST:

                    // NOTE - Assumes AUTO_LAP_TIME in seconds
                case AUTO_LAP_TIME:

                case HEIGHT_CM:
                case HR_MAX:
                case HR_RESTING:
                case HR_BURN_RATE:
                case HR_BURST_RATE:

                case POWER_FTP:

                    // NOTE - Assumes WEIGHT_HG in hectograms

                case WEIGHT_HG:
                case PWR_ZONE_COUNT:

                case FIRST_DAY_OF_WEEK:

                case LIFESTYLE:
                case TARGET_DAILY_CALORIES:
                case TARGET_WEEKLY_CALORIES:
                case TARGET_WEEKLY_ACTIVE_TIME:

                case APP_PROFILE:
                case GENDER:

                case PROFILE_ID_NEXT:
                case GPS_OVERRIDE:
                case PROFILE_ID:

                case WORKOUT_START_COUNTDOWN_SEC:

                case CRUX_BOLT_TYPE:
                case CLOUD_SUBSCRIPTION_TYPE:

                    updatedValue = prefs.putInt(cfgKey, (Integer) value);
                    break;

                case DOUBLE_TAP_ACTION: {
                    StdDoubleTapActionType doubleTapActionType = (StdDoubleTapActionType) value;
                    updatedValue = prefs.putInt(cfgKey, doubleTapActionType.getCode());
                    break;
                }

                case AUTO_POST_LT_URL_TO_EMAILS:
                    updatedValue = prefs.putStringSet(cfgKey, (Set<String>) value);
                    break;

                case PROFILE_IDS:
                    updatedValue = prefs.putIntegerList(cfgKey, (List<Integer>) value);
                    break;

                case WORKOUT_TYPE:
                    updatedValue = prefs.putInt(cfgKey, (Integer) value);
                    break;

                case LOG_LEVEL: {
                    int level = (Integer) value;
                    updatedValue = prefs.putInt(cfgKey, level);
                    if (appToken == null) {
                        // Only the local app's level drives the process logger; levels for remote
                        // tokens are just stored.
                        Log.setLogLevel(fixLogLevel(getContext(), level));
                    }
                    break;
                }

                case TARGET_DAILY_STEPS:
                case TARGET_WEEKLY_BIKE_DISTANCE:
                case TARGET_WEEKLY_RUN_DISTANCE:
                case TARGET_WEEKLY_SWIM_DISTANCE:
                    // long
                    updatedValue = prefs.putLong(cfgKey, (Long) value);
                    break;

                case AUTO_PAUSE_SPEED:
                case SPD_ZONE_1_CEIL:
                case SPD_ZONE_2_CEIL:
                case SPD_ZONE_3_CEIL:
                case SPD_ZONE_4_CEIL:
                    // NOTE - Assumes AUTO_PAUSE_SPEED & SPD_ZONE ceilings in m/s
                    updatedValue = prefs.putFloat(cfgKey, (float) value);
                    break;

                case DOB:
                    // Stored as epoch milliseconds.
                    updatedValue = prefs.putLong(cfgKey, ((TimeInstant) value).asMs());
                    break;

                case EMAIL:
                case FIRST_NAME:
                case LAST_NAME:
                case AVATAR_PATH:
                case PROFILE_NAME:
                case RELEASE_CHANNEL:
                    updatedValue = prefs.putString(cfgKey, (String) value);
                    break;

                case TIME_FMT:
                    updatedValue = prefs.putString(cfgKey, (String) value);
                    break;

                case AUTO_UPLOAD_MASK:
                case RADAR_CFG:
                case ENABLED_CLM_TYPES:
                case PMS_CFG:
                case CALIBRATION_RUN:
                case WORK_REST_CFG:
                case RIDER_PROFILE_INDOOR:
                case RACE_RUNNING_CFG:
                    updatedValue = prefs.putByteArray(cfgKey, (byte[]) value);
                    break;

                case LOCALE: {
                    Locale locale = (Locale) value;
                    // Stored as "language" or "language_COUNTRY": Locale("en", "GB") becomes
                    // "en_GB", and a locale with no country stores just "en", matching getValue's
                    // split.
                    StringBuilder builder = new StringBuilder();
                    String language = locale.getLanguage();
                    String country = locale.getCountry();
                    builder.append(language);
                    if (country.length() > 0) {
                        builder.append("_");
                        builder.append(country);
                    }
                    updatedValue = prefs.putString(cfgKey, builder.toString());
                    break;
                }
            }

            // The update time is written even when the put reported no change, and for types with
            // no case above, such as TIME_ZONE, which store nothing.
            long updateMs = timeMs == null ? TimeInstant.nowMs() : timeMs;

            final String updateTimeKey = stdCfgType.getUpdateTimeKey(appProfileId);
            prefs.putLong(updateTimeKey, updateMs);

            // The track cfg and listeners are told only when the put reports a change.
            if (updatedValue) {
                onStdCfgChanged(appToken, appProfileId, stdCfgType, intentTxt);
            }
        } catch (Exception e) {
            // Every failure is logged at debug level and reported as false.
            L.d("setValue Exception", e);
            e.printStackTrace();
        }
        return updatedValue;
    }

    private static int fixLogLevel(Context context, int level) {
        // Debug builds force level 2, which the log line calls VERBOSE, unless the sd cfg file
        // exists. Release builds use the stored level unchanged.
        if (AppEnv.isDebug(context)) {
            if (StdFileManager.isSdCfgFileExists("cfg_StdCfgManager_DisableVerboseLogLevelOverrideForDebug")) {
                return level;
            }

            Log.i(TAG, "fixLogLevel overriding appLogLevel for DEBUG build to VERBOSE");
            return 2;
        } else {
            return level;
        }
    }

    public synchronized boolean setValue(@Nullable String appToken, int sensorId,
            @NonNull StdSensorCfgType stdSensorCfgType, @Nullable Object value, String trigger) {
        // Delegates with the sensor key and sensor update-time key. onStdSensorCfgChanged fires
        // only after a reported change.
        boolean result = setValue(appToken, stdSensorCfgType.getKey(sensorId), stdSensorCfgType,
                value, trigger, stdSensorCfgType.getUpdateTimeKey(sensorId));
        if (result)
            onStdSensorCfgChanged(appToken, sensorId, stdSensorCfgType, trigger);
        return result;
    }

    public synchronized boolean setValue(@Nullable String appToken,
            CruxBoltSensorId sensorId, @NonNull StdSensorCfgType stdSensorCfgType,
            @Nullable Object value, String trigger) {
        return setValue(appToken, stdSensorCfgType.getKey(sensorId), stdSensorCfgType, value,
                trigger, stdSensorCfgType.getUpdateTimeKey(sensorId));
    }

    private synchronized boolean setValue(@Nullable String appToken, String cfgKey,
            @NonNull StdSensorCfgType stdSensorCfgType, Object value, String trigger,
            String updateTimeKey) {
        // trigger is not used in this method; the update time is always now.
        L.d("setValue", cfgKey, stdSensorCfgType, ToString.obj(value));

        final Prefs prefs = getPrefs(appToken);

        boolean updatedValue = false;
        try {
            switch (stdSensorCfgType) {

                case CRANK_LENGTH_M:
                case CTF_SLOPE_NM_HZ:
                    updatedValue = prefs.putFloat(cfgKey, (float) value);
                    break;

                case DISPLAY_NAME:
                    updatedValue = prefs.putString(cfgKey, (String) value);
                    break;

                case CHARGE_COUNT:
                case CLOUD_DEVICE_ID:
                case SENSOR_LOCATION:
                case CTF_OFFSET_HZ:
                case WHEEL_CIRC_MM:
                    updatedValue = prefs.putInt(cfgKey, (int) value);
                    break;

                case FRONT_GEAR_CFG:
                case REAR_GEAR_CFG:
                    CruxBikeGearCfg bikeGearCfg = (CruxBikeGearCfg) value;
                    byte[] bytes = bikeGearCfg.encode();
                    // An empty encoding stores nothing and leaves the result false.
                    if (bytes.length == 0) {
                        Log.e(TAG, "setValue cruxBikeGearCfg encode failed");
                        break;
                    }

                    updatedValue = prefs.putByteArray(cfgKey, bytes);
                    break;

                case HAS_CLIMB:
                case HAS_DIRCON:
                case WHEEL_CIRC_AUTO_CAL:
                    updatedValue = prefs.putBoolean(cfgKey, (boolean) value);
                    break;

                case ODOMETER_M:
                    updatedValue = prefs.putLong(cfgKey, (long) value);
                    break;

                case ENABLED_CLM_TYPES:
                    updatedValue = prefs.putIntegerList(cfgKey, (List<Integer>) value);
                    break;
            }

            // Stamped with now even when the value did not change or no case matched. Skipped only
            // when an exception was thrown first.
            prefs.putLong(updateTimeKey, TimeInstant.nowMs());
        } catch (Exception e) {
            L.d("setValue Exception", e);
            e.printStackTrace();
        }

        return updatedValue;
    }

    protected void onStdCfgChanged(final @Nullable String appToken, final int appProfileId,
            final @NonNull StdCfgType stdCfgType, String intentTxt) {
        // The in-process track cfg is updated before the broadcast is sent.
        mStdTrackCfg.onCfgChanged(appProfileId, stdCfgType);
        Listener.notifyStdCfgChanged(getContext(), appToken, appProfileId, stdCfgType, intentTxt);
    }

    protected void onStdSensorCfgChanged(final @Nullable String appToken, final int sensorId,
            final @NonNull StdSensorCfgType stdSensorCfgType, String trigger) {
        // Same order as the StdCfgType path: track cfg first, then the local broadcast.
        mStdTrackCfg.onSensorCfgChanged(sensorId, stdSensorCfgType);
        Listener.notifyStdSensorCfgChanged(getContext(), appToken, sensorId, stdSensorCfgType,
                trigger);
    }

    protected String getAppTokenOverride(@NonNull StdCfgType stdCfgType) {
        // Subclass hook. Returning a token redirects reads made with a null token to that token's
        // store. setValue never consults it, so writes with a null token still go to the local
        // store.
        return null;
    }

    protected void resetAllCfg(@Nullable String appToken) {
        L.w("resetAllCfg");
        // Clears everything in the chosen store, including update times and legacy migration keys,
        // with no change broadcast; every key is rebuilt by initDefault on its next read.
        getPrefs(appToken).clearAll();
    }

    protected boolean isSystemMasterOfLocaleAndTimeCfg() {
        // Subclasses return false to stop system locale and time broadcasts from overwriting the
        // stored values.
        return true;
    }

    protected void checkSetCfgLocaleAndTimeFmtFromSystem(String trigger) {

        if (!isSystemMasterOfLocaleAndTimeCfg()) {
            Log.v(TAG, "checkSetCfgLocaleAndTimeFmtFromSystem not supported reason=" + trigger);
            return;
        }

        Log.v(TAG, "checkSetCfgLocaleAndTimeFmtFromSystem reason=" + trigger);

        Locale locale = LocaleUtils.getDefault();

        // The same localised pattern initDefault uses, read again so a changed 24-hour setting is
        // picked up.
        String timeFormatString = ((SimpleDateFormat) DateFormat.getTimeFormat(getContext()))
                .toLocalizedPattern();

        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        String timezone = tz.getID();

        Log.v(TAG, "checkSetCfgLocaleAndTimeFmtFromSystem locale=" + locale, "timeFmt=" + timeFormatString, "timezone=" + timezone);

        // Each setter fires its own change broadcast when the store reports a change, before the
        // TIME_ZONE broadcast below.
        setUserLocale(locale);
        setUserTimeFormat(timeFormatString);
        // 2 equals Calendar.MONDAY, so this always overwrites any user choice of first weekday.
        setUserFirstDayOfWeek(2);

        // Set the crux string locale, falling back to 34 for codes >= 204
        int cruxLocale = CruxDefnResources.getCruxLocaleFromString(locale.getLanguage());
        CruxDefnResources.setCruxStrLocale(cruxLocale >= 204 ? 34 : cruxLocale);

        // Let everyone know that the locale/timeformat probably updated
        onStdCfgChanged(null, 0, StdCfgType.TIME_ZONE, null);
    }

    /**
     * Abstract base for receivers of the local change broadcasts. Subclasses override onCfgChanged
     * or onSensorCfgChanged, both no-ops by default.
     */
    public abstract static class Listener extends LocalIntentListener {

        /**
         * Actions use the short "StdCfgManager." prefix, separate from the command receiver's
         * fully qualified prefix.
         */
        private static final String PREFIX = "StdCfgManager.";

        private static final String CFG_CHANGED = PREFIX + "CFG_CHANGED";
        private static final String SENSOR_CFG_CHANGED = PREFIX + "SENSOR_CFG_CHANGED";

        @Override
        protected void onReceive(@NonNull String action, @NonNull Intent intent) {
            if (action.equals(CFG_CHANGED)) {
                // A profile id below 0 or a missing type is rejected. Profile 0, as sent by the
                // locale sync, passes.
                int profileId = intent.getIntExtra("profileId", -1);
                StdCfgType stdCfgType = (StdCfgType) intent.getSerializableExtra("stdCfgType");
                if (profileId < 0 || stdCfgType == null) {
                    StdCfgManager.L.es("onReceive invalid args", profileId, stdCfgType);
                    return;
                }
                // An absent appToken extra reads as null, the local app, because the sender omits
                // it for null.
                onCfgChanged(intent.getStringExtra("appToken"), profileId, stdCfgType,
                        intent.getStringExtra("intentTag"));
            } else if (action.equals(SENSOR_CFG_CHANGED)) {
                int sensorId = intent.getIntExtra("sensorId", -1);
                StdSensorCfgType stdSensorCfgType = (StdSensorCfgType) intent
                        .getSerializableExtra("sensorCfgType");
                // Only -1 is rejected for sensors, so other negative ids pass.
                if (sensorId == -1 || stdSensorCfgType == null) {
                    StdCfgManager.L.es("onReceive invalid arg", sensorId, stdSensorCfgType);
                    return;
                }
                onSensorCfgChanged(intent.getStringExtra("appToken"), sensorId, stdSensorCfgType,
                        intent.getStringExtra("intentTag"));
            }
        }

        @Override
        protected void populateFilter(@NonNull IntentFilter filter) {
            filter.addAction(CFG_CHANGED);
            filter.addAction(SENSOR_CFG_CHANGED);
        }

        /**
         * Static and synchronized on the Listener class. appToken and intentTag are added only
         * when non-null, so receivers read absent extras as null.
         */
        private static synchronized void notifyStdCfgChanged(Context context,
                @Nullable String appToken, int profileId, @NonNull StdCfgType stdCfgType,
                @Nullable String intentTag) {
            Intent intent = new Intent(CFG_CHANGED);
            if (appToken != null) {
                intent.putExtra("appToken", appToken);
            }
            intent.putExtra("profileId", profileId);
            intent.putExtra("stdCfgType", stdCfgType);
            if (intentTag != null) {
                intent.putExtra("intentTag", intentTag);
            }
            sendLocalBroadcast(context, intent);
        }

        private static synchronized void notifyStdSensorCfgChanged(Context context,
                @Nullable String appToken, int sensorId,
                @NonNull StdSensorCfgType stdSensorCfgType, @Nullable String intentTag) {
            Intent intent = new Intent(SENSOR_CFG_CHANGED);
            if (appToken != null) {
                intent.putExtra("appToken", appToken);
            }
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("sensorCfgType", stdSensorCfgType);
            // Here intentTag is always put, even when it is null.
            intent.putExtra("intentTag", intentTag);
            sendLocalBroadcast(context, intent);
        }

        protected void onCfgChanged(@Nullable String appToken, int profileId,
                @NonNull StdCfgType stdCfgType, @Nullable String intentTag) {
        }

        protected void onSensorCfgChanged(@Nullable String appToken, int sensorId,
                @NonNull StdSensorCfgType stdSensorCfgType, @Nullable String intentTag) {
        }
    }

    /**
     * Two no-op hooks for bitmap results; subclasses override only the ones they need.
     */
    public abstract static class AvatarCallback {

        public void onComplete(Bitmap bitmap) {
        }

        public void onPreComplete(Bitmap bitmap) {
        }
    }

}
