/*
 * Persists workout, session and lap summaries as rows of one ORMLite table and answers the app's
 * queries over them. Each row is told apart by its period type code, device token, workout number
 * and session or lap index; a map of metric values and a map of custom strings are stored inside
 * the row. Edits go through put and setCustom and are written by commit on a worker thread. When a
 * commit changes a row, it refreshes static caches of the workout count and last workout number
 * and sends a local broadcast that the nested Listener turns into callbacks. Static query methods
 * either run on the calling thread and return results, or pass a callback to StdDatabaseManager.
 */
package com.ralrevio.support.stdworkout;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralrevio.common.android.TaskStatsTracker;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.Convert;
import com.ralrevio.crux.data_types.CruxAutoLapCfg;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxDefnType;
import com.ralrevio.crux.track.CruxPeriodType;
import com.ralrevio.crux.track.CruxWorkoutType;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.cloud.CloudSummary;
import com.ralrevio.support.database.StdDao;
import com.ralrevio.support.database.StdDatabase;
import com.ralrevio.support.database.StdDatabase.ColVal;
import com.ralrevio.support.database.StdDatabase.SortDefn;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.database.StdDeviceIdManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.share.ShareSiteType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The DB implementation of StdPeriod
 */
@DatabaseTable(tableName = "StdPeriodDao")
public class StdPeriodDao extends StdDao implements StdPeriod, StdValue.IStdValueProvider {

    /**
     * Log tag for static methods and the Listener; instance logging uses TAG(), which adds the
     * row's period type and indexes.
     */
    private static final String sTAG = "StdPeriodDao";

    // Active DB columns

    private static final String APP_TOKEN = "deviceId";
    /**
     * Column names shared by the field annotations and the ColVal filters below, so each query
     * names the same columns the fields are stored in.
     */
    private static final String WORKOUT_NUM = "workoutId";
    private static final String SESSION_INDEX = "sessionIndex";
    private static final String LAP_INDEX = "lapIndex";
    private static final String START_TIME_MS = "startTimeMs";
    private static final String PERIOD_TYPE_CODE = "periodTypeCode";
    private static final String SUMMARY_CLOUD_ID = "summaryCloudId";
    private static final String USER_CLOUD_ID = "userCloudId";
    private static final String PARTICIPANT_DB_ID = "participantDbId";
    private static final String UPDATE_TIME_MS = "lastUpdateTimeMs";
    private static final String DELETED = "deleted";
    /**
     * Column flag that queryWorkoutsWithoutElemntCloudId matches with false, alongside a summary
     * cloud id of at least 1.
     */
    private static final String ELEMNT_HAS_SUMMARY_CLOUD_ID = "elemntHasSummaryCloudId";

    /**
     * Next workout number to hand out, or -1 until checkInitNextWorkoutNum loads it from the
     * database; the object is also the lock for its load and increment.
     */
    private static final AtomicInteger sNextWorkoutNum = new AtomicInteger(-1);

    /**
     * Workout number of the newest non-deleted workout row for this device, 0 when there is none,
     * or -1 until loaded; also the lock for its load.
     */
    private static final AtomicInteger sLastNonDeletedWorkoutNum = new AtomicInteger(-1);

    /**
     * Number of non-deleted workout rows for this device, or -1 until loaded; also the lock for
     * its load.
     */
    private static final AtomicLong sWorkoutCount = new AtomicLong(-1);

    //////////////////////////////////////////////////////////////////
    // ColVal for deleted
    //////////////////////////////////////////////////////////////////

    private static final ColVal QUERY_NOT_DELETED = new ColVal(DELETED, 0);

    /**
     * Filter for rows flagged deleted; delete stores 1 in this column and undelete stores 0.
     */
    private static final ColVal QUERY_DELETED = new ColVal(DELETED, 1);

    //////////////////////////////////////////////////////////////////
    // ColVal for periodTypeCode
    //////////////////////////////////////////////////////////////////

    private static final ColVal QUERY_WORKOUTS = new ColVal(PERIOD_TYPE_CODE, CruxPeriodType.WORKOUT.getCode());

    /**
     * Filters on the period type column; every workout query starts from QUERY_WORKOUTS, so
     * session and lap rows, which share the table, stay out of workout results.
     */
    private static final ColVal QUERY_SESSIONS = new ColVal(PERIOD_TYPE_CODE, CruxPeriodType.SESSION.getCode());

    private static final ColVal QUERY_LAPS = new ColVal(PERIOD_TYPE_CODE, CruxPeriodType.LAP.getCode());

    /**
     * Matches workouts whose participantDbId was never set or was set to 0.
     */
    private static final ColVal NO_PARTICIPANTS = new ColVal(PARTICIPANT_DB_ID, 0);

    /**
     * Concrete callback types so callers can pass a result handler for many rows or for one row
     * without spelling out the generic parameter.
     */
    public static class StdPeriodDaosCallback extends StdDatabaseManager.StdDatabaseResultsCallback<StdPeriodDao> {
    }

    public static class StdPeriodDaoCallback extends StdDatabaseManager.StdDatabaseResultCallback<StdPeriodDao> {
    }

    /**
     * Receives the local broadcasts that commit and delete send, and splits them into three
     * overridable hooks. A subclass overrides only the hooks it needs; receiving and filter setup
     * are final so the action strings and extras always match the senders below.
     */
    public static class Listener extends LocalIntentListener {

        /**
         * The prefix keeps these action strings distinct from other local broadcasts registered on
         * the same filter.
         */
        private static final String PREFIX = "StdPeriodDao.";

        private static final String WORKOUT_CHANGED = PREFIX + "WORKOUT_CHANGED";

        private static final String SESSION_CHANGED = PREFIX + "SESSION_CHANGED";

        private static final String WORKOUT_DELETED = PREFIX + "WORKOUT_DELETED";

        /**
         * Empty hooks: a subclass overrides the ones it needs, and the rest do nothing. intentTag
         * is whatever the committing caller passed and may be null.
         */
        protected void onWorkoutChanged(@NonNull StdWorkoutId stdWorkoutId, String intentTag /*nullable*/) {
        }

        /**
         * sessionIndex is -1 when the broadcast lacks the extra.
         */
        protected void onSessionChanged(@NonNull StdWorkoutId stdWorkoutId, int sessionIndex) {
        }

        protected void onWorkoutDeleted(@NonNull StdWorkoutId stdWorkoutId) {
        }

        @Override
        protected final void onReceive(String action, Intent intent) {
            // Every action carries the workout id under the same key, so it is read once before
            // dispatch; a broadcast without a readable id is logged and dropped for all three
            // actions.
            StdWorkoutId stdWorkoutId = StdWorkoutId.fromIntent(intent, "stdWorkoutId");
            if (stdWorkoutId == null) {
                Log.e(sTAG, "onReceive invalid stdWorkoutId");
                return;
            }

            // Actions other than the three registered in populateFilter fall through to the
            // default branch and are ignored.
            switch (action) {
                case WORKOUT_CHANGED: {
                    onWorkoutChanged(stdWorkoutId, intent.getStringExtra("intentTag"));
                    return;
                }
                case SESSION_CHANGED: {
                    onSessionChanged(stdWorkoutId, intent.getIntExtra("sessionIndex", -1));
                    return;
                }
                case WORKOUT_DELETED: {
                    onWorkoutDeleted(stdWorkoutId);
                    return;
                }
                default:
                    break;
            }
        }

        /**
         * Registers exactly the three actions the notify methods send, so onReceive only sees
         * those.
         */
        @Override
        protected final void populateFilter(IntentFilter intentFilter) {
            intentFilter.addAction(WORKOUT_CHANGED);
            intentFilter.addAction(SESSION_CHANGED);
            intentFilter.addAction(WORKOUT_DELETED);
        }

        /**
         * Private static senders, reachable from the enclosing class only; each writes the workout
         * id with the same key that onReceive reads back.
         */
        private static void notifyWorkoutChanged(@NonNull Context context, @NonNull StdWorkoutId stdWorkoutId,
                                                 @Nullable String intentTag) {
            // The intentTag extra is written even when null, and the receiver then reads null
            // back.
            Intent intent = new Intent(WORKOUT_CHANGED);
            stdWorkoutId.populateIntent(intent, "stdWorkoutId");
            intent.putExtra("intentTag", intentTag);
            sendLocalBroadcast(context, intent);
        }

        /**
         * Sent by commit for session rows only; laps send no broadcast.
         */
        private static void notifySessionChanged(@NonNull Context context, @NonNull StdWorkoutId stdWorkoutId,
                                                 int sessionIndex) {
            Intent intent = new Intent(SESSION_CHANGED);
            stdWorkoutId.populateIntent(intent, "stdWorkoutId");
            intent.putExtra("sessionIndex", sessionIndex);
            sendLocalBroadcast(context, intent);
        }

        /**
         * Sent by delete for workout rows, whether or not that delete also commits.
         */
        private static void notifyWorkoutDeleted(@NonNull Context context, @NonNull StdWorkoutId stdWorkoutId) {
            Intent intent = new Intent(WORKOUT_DELETED);
            stdWorkoutId.populateIntent(intent, "stdWorkoutId");
            sendLocalBroadcast(context, intent);
        }
    }

    //////////////////////////////////////////////////////////////////
    // transient fields
    ////////////////////////////////////////////////////////////////// 

    private String mTag;

    //////////////////////////////////////////////////////////////////
    // DAO fields
    ////////////////////////////////////////////////////////////////// 

    @DatabaseField(columnName = APP_TOKEN)
    protected String appToken; // This is the deviceId

    /**
     * Workout number within the device token; together with appToken it forms the StdWorkoutId
     * that links a workout row to its session and lap rows.
     */
    @DatabaseField(columnName = WORKOUT_NUM)
    protected int workoutNum;

    /**
     * Index of the session inside the workout; the create methods store -1 here for workout rows.
     */
    @DatabaseField(columnName = SESSION_INDEX)
    protected int sessionIndex;

    /**
     * Index of the lap inside the workout; the create methods store -1 for workout and session
     * rows.
     */
    @DatabaseField(columnName = LAP_INDEX)
    protected int lapIndex;

    /**
     * Also exposed as the TIME/FIRST value: getValue and put route that pair here instead of into
     * the values map.
     */
    @DatabaseField(columnName = START_TIME_MS)
    protected long startTimeMs; // The startTimeMs of the workout

    /**
     * Decoded by getCruxPeriodType and getPeriodType, which both fall back to WORKOUT when the
     * code is unknown.
     */
    @DatabaseField(columnName = PERIOD_TYPE_CODE)
    protected int periodTypeCode;  // See CruxPeriodType

    /**
     * Cloud id of the summary, 0 when none; put and getValue route the SUMMARY_CLOUD_ID/LAST pair
     * here, and getValue reports 0 as absent.
     */
    @DatabaseField(columnName = SUMMARY_CLOUD_ID)
    protected int summaryCloudId;

    /**
     * Cloud user that owns the workout; 0 means none, which is what queryOrphanedWorkouts and a
     * null CloudId both match.
     */
    @DatabaseField(columnName = USER_CLOUD_ID)
    protected int userCloudId;

    @DatabaseField(columnName = PARTICIPANT_DB_ID)
    protected int participantDbId;

    /**
     * Set by every commit, to the caller's time when that is above 0 and to the current time
     * otherwise; queryUserWorkouts selects rows updated after a given time.
     */
    @DatabaseField(columnName = UPDATE_TIME_MS)
    protected long updateTimeMs;

    /**
     * Stored as 0 or 1 rather than boolean; isDeleted treats any value above 0 as deleted.
     */
    @DatabaseField(columnName = DELETED)
    protected int deleted;

    @DatabaseField(columnName = ELEMNT_HAS_SUMMARY_CLOUD_ID)
    protected boolean elemntHasSummaryCloudId;

    /**
     * Persisted but not read or written by this class, and clone does not copy it.
     */
    @DatabaseField(columnName = "intervalIndex")
    protected int intervalIndex;

    /**
     * String settings kept in one serialized column, such as name, FTP, share-site ids and track
     * config numbers; setCustom removes a key when given null instead of storing null.
     */
    @DatabaseField(columnName = "custom", dataType = DataType.SERIALIZABLE)
    protected HashMap<String, String> custom = new HashMap<>();

    /**
     * Metric values keyed by toKey as "dataTypeCode:avgTypeCode"; serialized whole, so a change to
     * any value rewrites the column on commit.
     */
    @DatabaseField(columnName = "values", dataType = DataType.SERIALIZABLE)
    protected HashMap<String, Double> values = new HashMap<>();

    //////////////////////////////////////////////////////////////////
    // Construction
    ////////////////////////////////////////////////////////////////// 

    public StdPeriodDao() {
    }

    /**
     * Used by the static create methods only; the row exists just in memory until commit writes
     * it.
     */
    private StdPeriodDao(CruxPeriodType periodType, String appToken, int workoutNum, long startTimeMs,
                         int sessionIndex, int lapIndex) {
        this.periodTypeCode = periodType.getCode();
        this.appToken = appToken;
        this.workoutNum = workoutNum;
        this.startTimeMs = startTimeMs;
        this.sessionIndex = sessionIndex;
        this.lapIndex = lapIndex;
    }

    //////////////////////////////////////////////////////////////////
    // Public methods
    ////////////////////////////////////////////////////////////////// 

    @NonNull
    public StdPeriodDao clone(@Nullable CruxPeriodType newPeriodType,
                              @Nullable Integer newSessionIndex,
                              @Nullable Integer newWorkoutNum) {
        // Copies the row into a new object whose maps are separate from this one's. Passing null
        // for any argument keeps this row's value, so clone(CruxPeriodType.SESSION, 2, null) gives
        // a session-type copy with session index 2 and the same workout number. intervalIndex and
        // the cached log tag are not copied.
        StdPeriodDao clone = new StdPeriodDao();

        clone.appToken = this.appToken;
        // putAll copies entries into the clone's own HashMap, so later put or setCustom calls on
        // either object do not change the other.
        clone.custom.putAll(custom);
        clone.deleted = this.deleted;
        clone.lapIndex = this.lapIndex;
        clone.participantDbId = this.participantDbId;
        clone.periodTypeCode = newPeriodType != null ? newPeriodType.getCode() : this.periodTypeCode;
        clone.sessionIndex = newSessionIndex != null ? newSessionIndex : this.sessionIndex;
        clone.startTimeMs = this.startTimeMs;
        clone.summaryCloudId = this.summaryCloudId;
        clone.updateTimeMs = this.updateTimeMs;
        clone.userCloudId = this.userCloudId;
        clone.values.putAll(values);
        clone.workoutNum = newWorkoutNum != null ? newWorkoutNum : this.workoutNum;
        clone.elemntHasSummaryCloudId = this.elemntHasSummaryCloudId;

        return clone;
    }

    /**
     * Same as commit(0, intentTag), which stamps the row with the current time.
     */
    @NonNull
    public StdPeriodDao commit(@Nullable String intentTag) {
        return commit(0, intentTag);
    }

    /**
     * Writes this row with insert-or-update and returns this for chaining. The row changes that
     * follow a changed write drive the static caches and the broadcasts, so every workout change
     * should go through here rather than straight to the database.
     */
    @NonNull
    public StdPeriodDao commit(long updateTimeMs, @Nullable String intentTag) {
        // Must run on a worker thread; the database write and the cache reload queries below run
        // synchronously.
        ThreadChecker.assertWorker();
        long upTimeMs = TimePeriod.upTimeMs();
        Log.v(TAG(), "commit", updateTimeMs, intentTag);

        StdDatabase db = StdDatabaseManager.db();

        // An updateTimeMs of 0 or below means "now"; for example commitStdPeriodDaos passes its
        // own value through so that a workout and its sessions and laps can share one update time.
        if (updateTimeMs > 0) {
            this.updateTimeMs = updateTimeMs;
        } else {
            this.updateTimeMs = TimeInstant.nowMs();
        }

        // The int result says whether a row was created, updated or left unchanged; only isChanged
        // results lead to cache reloads and broadcasts.
        int createOrUpdateResult = db.createOrUpdateWithResult(this);


        // Caches and broadcasts are only touched when the write changed the row. A result of 0
        // reloads both the workout count and the last non-deleted number. A result of 1 reloads
        // both as well, since a delete or undelete changes them. Sessions
        // and laps never touch the static caches.
        if (StdDatabase.StdDatabaseCreateOrUpdateResult.isChanged(createOrUpdateResult)) {
            // The type comes from periodTypeCode; an unknown code is logged and handled as
            // WORKOUT.
            CruxPeriodType periodType = getCruxPeriodType();
            switch (periodType) {
                case WORKOUT:
                    if (createOrUpdateResult == 0) {
                        checkInitWorkoutCount(true);
                        checkInitLastNonDeletedWorkoutNum(true);
                    } else if (createOrUpdateResult == 1) {
                        checkInitWorkoutCount(true);
                        checkInitLastNonDeletedWorkoutNum(true);
                    }
                    // Sent after the caches reload, so a listener that reads getWorkoutCount sees
                    // the new value.
                    Listener.notifyWorkoutChanged(db.getContext(), getStdWorkoutId(), intentTag);
                    break;
                case SESSION:
                    // Session broadcasts carry the session index so listeners can tell which
                    // session of the workout changed.
                    Listener.notifySessionChanged(db.getContext(), getStdWorkoutId(), getSessionIndex());
                    break;
                default:
                    break;
            }
        }

        Log.v(TAG(), "commit took", TimePeriod.upTimeElapsedMs(upTimeMs), "ms");
        return this;
    }

    /**
     * Marks the row deleted and returns this; the row stays in the table. Calling it on a row
     * already deleted only logs an error, with no commit and no broadcast.
     */
    @NonNull
    public StdPeriodDao delete(boolean commitChange, @Nullable String intentTag) {
        if (this.deleted > 0) {
            Log.e(TAG(), "delete already deleted");
        } else {
            Log.i(TAG(), "delete", intentTag);
            this.deleted = 1;
            // With commitChange false the flag is only set in memory, and the caller must commit
            // later for queries to see it.
            if (commitChange) {
                commit(intentTag);
            }
            // For workouts the deleted broadcast follows any commit broadcast, so listeners get
            // WORKOUT_CHANGED before WORKOUT_DELETED when both fire.
            if (getCruxPeriodType().isWorkout()) {
                Listener.notifyWorkoutDeleted(StdDatabaseManager.db().getContext(), getStdWorkoutId());
            }
        }

        return this;
    }

    /**
     * See DURATION_ACTIVE
     */
    @Override
    public long getActiveDurationMs() {
        // A missing value reads as 0, and the cast drops the fraction, so 1234.9 ms gives 1234.
        double value = getValue(CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM, 0);
        return (long) value;
    }

    /**
     * Computed from the StdWorkoutId each call, so it follows any later change to appToken or
     * workoutNum.
     */
    @NonNull
    public String getCloudWorkoutToken() {
        return getStdWorkoutId().getCloudWorkoutToken();
    }

    /**
     * Logs an error and answers WORKOUT for an unknown code, where getPeriodType calls Log.assert_
     * instead.
     */
    @NonNull
    @Override
    public CruxPeriodType getCruxPeriodType() {
        CruxPeriodType periodType = CruxPeriodType.fromCode(periodTypeCode);
        if (periodType == null) {
            Log.e(TAG(), "getCruxPeriodType bad periodTypeCode", periodTypeCode);
            periodType = CruxPeriodType.WORKOUT;
        }
        return periodType;
    }

    /**
     * See WORKOUT_TYPE
     */
    @Override
    public int getCruxWorkoutType() {
        // -1 marks a missing value: it is logged, and 0 is returned in its place.
        int value = (int) getValue(CruxDataType.WORKOUT_TYPE, CruxAvgType.LAST, -1);
        if (value != -1) {
            return value;
        } else {
            Log.e(TAG(), "getCruxWorkoutType WORKOUT_TYPE not found", value);
            return 0;
        }
    }

    /**
     * @return the custom value for the customName
     */
    @Nullable
    public String getCustom(String customName) {
        // Returns null when the key is absent; setCustom never stores null, so null always means
        // unset.
        return custom.get(customName);
    }

    /**
     * @return the custom value for the customName of defaultValue
     */
    public boolean getCustomBool(String customName, boolean defaultValue) {
        // The default is passed as 1 or 0, and only a stored "1" reads as true. A stored "2" gives
        // false, while "true" fails to parse, is logged, and returns the default.
        int def = defaultValue ? 1 : 0;
        return getCustomInt(customName, def) == 1;
    }

    /**
     * @return the custom value for the customName of errorValue
     */
    public int getCustomInt(String customName, int errorValue) {
        // Absent key gives errorValue silently; a value that is not an integer, such as "abc", is
        // logged and also gives errorValue.
        String s = custom.get(customName);
        if (s != null) {
            try {

                return Integer.parseInt(s);

            } catch (NumberFormatException e) {
                Log.e(TAG(), "getCustomInt NumberFormatException", customName, s, e);
            }
        }
        return errorValue;
    }

    /**
     * Read and written only by the code that syncs summary ids; commit does not change it.
     */
    public boolean getElemntHasSummaryCloudId() {
        return elemntHasSummaryCloudId;
    }

    /**
     * Builds a JSON summary of the row for inspection. Identity fields are added for workout rows
     * only; the four duration and distance figures are added for every row type, with 0 when the
     * value is missing.
     */
    public JSONObject getQaJson() throws JSONException {

        JSONObject jsonObject = new JSONObject();

        switch (getCruxPeriodType()) {
            case WORKOUT:
                jsonObject.put("appToken", appToken);
                jsonObject.put("workoutNum", workoutNum);
                jsonObject.put("startTimeMs", startTimeMs);
                // A new SimpleDateFormat is made per call, since that class is not thread-safe to
                // share.
                jsonObject.put("startTimeUtc", TimeInstant.fromMs(startTimeMs).format(new SimpleDateFormat("yyyyMMdd HHmmss", Locale.US)));
                jsonObject.put("workoutType", CruxWorkoutType.toString(getCruxWorkoutType()));
                break;
            default:
                break;
        }

        jsonObject.put("durationTotalMs", getValue(CruxDataType.DURATION_TOTAL, CruxAvgType.ACCUM, 0));
        jsonObject.put("durationActiveMs", getValue(CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM, 0));
        jsonObject.put("durationPausedMs", getValue(CruxDataType.DURATION_PAUSED, CruxAvgType.ACCUM, 0));
        jsonObject.put("distanceM", getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM, 0));

        return jsonObject;
    }

    /**
     * Changes memory only; commit is needed to persist it.
     */
    public void setElemntHasSummaryCloudId(boolean val) {
        elemntHasSummaryCloudId = val;
    }

    /**
     * Returns -1 when no FTP is stored or the stored text is not an integer.
     */
    @Override
    public int getFtp() {
        return getCustomInt("#ftp", -1);
    }

    /**
     * Stored as decimal text under the custom key, for example 250 becomes "250".
     */
    @NonNull
    public StdPeriodDao setFtp(int ftp) {
        return setCustom("#ftp", ftp);
    }

    /**
     * @return the LapIndex or -1 if this is not a lap period
     */
    @Override
    public int getLapIndex() {
        // Returns the stored column as is.
        return lapIndex;
    }

    /**
     * @return always 0, length periods are not supported
     */
    @Override
    public int getLengthIndex() {
        // No lengths are stored in this table, so every call logs an error and returns 0.
        Log.e(TAG(), "getLengthIndex not supported");
        return 0;
    }

    /**
     * Returns null when no name is stored; setName(null) removes the key.
     */
    @Override
    public String getName() {
        return getCustom("name");
    }

    public StdPeriodDao setName(String name) {
        return setCustom("name", name);
    }

    /**
     * @return the participant database id this is based on, or 0
     */
    public int getParticipantDbId() {
        // Set through setParticipantDbId or updateFrom; queryWorkoutWithParticipant and
        // NO_PARTICIPANTS filter on it.
        return participantDbId;
    }

    public void setParticipantDbId(int val) {
        Log.v(TAG(), "setParticipantDbId", val);
        participantDbId = val;
    }

    /**
     * @return the total paused time in ms (elapsed time the user was paused) (start/stop, auto-stop).
     */
    @Override
    public long getPausedDurationMs() {
        // Missing value reads as 0; the fraction is dropped by the cast.
        double value = getValue(CruxDataType.DURATION_PAUSED, CruxAvgType.ACCUM, 0);
        return (long) value;
    }

    /**
     * Same decoding as getCruxPeriodType, but an unknown code goes to Log.assert_ before the
     * WORKOUT fallback; toString uses this one.
     */
    public CruxPeriodType getPeriodType() {
        CruxPeriodType periodType = CruxPeriodType.fromCode(periodTypeCode);
        if (periodType != null) return periodType;

        Log.assert_(periodTypeCode);
        return CruxPeriodType.WORKOUT;
    }

    /**
     * @return the SessionIndex or -1 if this is not a session period
     */
    @Override
    public int getSessionIndex() {
        // Returns the stored column as is; workout rows built by createWorkout hold -1.
        return sessionIndex;
    }

    /**
     * The custom key wraps the site code in markers, for example code 3 gives
     * "#ShareSiteWorkoutId-3#"; returns null if none is stored.
     */
    public String getShareSiteWorkoutId(ShareSiteType shareSiteType) {
        return getCustom("#ShareSiteWorkoutId-" + shareSiteType.getCode() + "#");
    }

    /**
     * @return the start time - this a fixed value / best estimate of when the workout started.
     */
    @NonNull
    public TimeInstant getStartTime() {
        // Wraps the same startTimeMs returned by getStartTimeMs and by getValue(TIME, FIRST).
        return TimeInstant.fromMs(startTimeMs);
    }

    /**
     * @return the start time - this a fixed value / best estimate of when the workout started.
     */
    @Override
    public long getStartTimeMs() {
        return startTimeMs;
    }

    /**
     * @return a StdWorkoutId object representing this period
     */
    @NonNull
    @Override
    public StdWorkoutId getStdWorkoutId() {
        // A null appToken, as in a row whose token was never set, becomes an empty string so the
        // id can always be built.
        return new StdWorkoutId(appToken == null ? "" : appToken, workoutNum);
    }

    /**
     * @return the workoutId on cloud or 0
     */
    public int getSummaryCloudId() {
        // 0 means no cloud summary, which getValue(SUMMARY_CLOUD_ID, LAST) reports as null.
        return summaryCloudId;
    }

    /**
     * Memory only until commit; put(SUMMARY_CLOUD_ID, LAST, v) writes the same field.
     */
    public void setSummaryCloudId(int val) {
        Log.v(TAG(), "setSummaryCloudId", val);
        summaryCloudId = val;
    }

    /**
     * @return the total workout time in ms (elapsed time between start and stop).
     */
    @Override
    public long getTotalDurationMs() {
        // Missing value reads as 0; the fraction is dropped by the cast.
        double value = getValue(CruxDataType.DURATION_TOTAL, CruxAvgType.ACCUM, 0);
        return (long) value;
    }

    /**
     * Reads the number stored by setTrackCfgTypeNum, for example key "#TrackCfgTypeNum-7" for 7,
     * and converts the text with Convert.toFloat; null when nothing is stored.
     */
    @Nullable
    public Float getTrackCfgTypeNum(int trackCfgTypeNum) {
        String value = getCustom("#TrackCfgTypeNum-" + trackCfgTypeNum);
        if (value != null) {
            return Convert.toFloat(value);
        }
        return null;
    }

    /**
     * Transfer state lives in StdWorkoutTransferStateManager, keyed by workout id, not in this
     * row, so it does not need a commit.
     */
    @NonNull
    public StdWorkoutTransferStateManager.StdWorkoutTransferState getTransferState(int bitFlag) {
        return StdWorkoutTransferStateManager.get().getTransferState(getStdWorkoutId(), bitFlag);
    }

    /**
     * @return the stdtime of the last update to this record.
     */
    public long getUpdateTimeMs() {
        // Time set by the last commit, not by field setters.
        return updateTimeMs;
    }

    public int getUserCloudId() {
        return userCloudId;
    }

    /**
     * Memory only until commit; createWorkout and updateFrom also set it.
     */
    public void setUserCloudId(int userId) {
        Log.v(TAG(), "setUserCloudId", userId);
        userCloudId = userId;
    }

    /**
     * @return StdValue populated based on the passed CruxDataType and last CruxAvgType
     */
    @Override
    public Double getValue(@NonNull CruxDataType cruxDataType) {
        // Uses the LAST average type; null when the pair was never stored.
        return getValue(cruxDataType, CruxAvgType.LAST);
    }
    
    /**
     * Same as the three-argument overload with LAST, returning defaultValue in place of null.
     */
    @Override
    public double getValue(CruxDataType dataType, double defaultValue) {
        return getValue(dataType, CruxAvgType.LAST, defaultValue);
    }


    /**
     * @return StdValue populated based on the passed CruxDefn
     */
    @NonNull
    @Override
    public StdValue getValue(@NonNull CruxDefn cruxDefn) {
        // Turns a definition into a sourced or unsourced StdValue using the same lookup as the
        // pair overload.
        CruxDataType cruxDataType = cruxDefn.getCruxDataType();
        CruxAvgType cruxAvgType = cruxDefn.getCruxAvgType();

        // Without an average type no map key can be formed, so the value is reported as not
        // sourced.
        if (cruxAvgType == null) {
            Log.e(TAG(), "getValue required defn");
            return StdValue.NotSourced(cruxDefn);
        }

        Double rawValue = getValue(cruxDataType, cruxAvgType);
        if (rawValue == null) {
            return StdValue.NotSourced(cruxDefn);
        } else {
            // The value is stamped with the current time, not with updateTimeMs.
            return StdValue.Known(cruxDefn, TimeInstant.nowMs(), rawValue);
        }
    }

    /**
     * Looks up one stored metric. Two pairs read columns instead of the map, matching where put
     * writes them; every other pair is read from values under toKey.
     */
    @Nullable
    @Override
    public Double getValue(@NonNull CruxDataType dataType, @NonNull CruxAvgType avgType) {
        if (dataType == CruxDataType.TIME && avgType == CruxAvgType.FIRST) {
            return (double) startTimeMs;
        } else if (dataType == CruxDataType.SUMMARY_CLOUD_ID && avgType == CruxAvgType.LAST) {
            return summaryCloudId == 0 ? null : (double) summaryCloudId;
        }
        String key = toKey(dataType, avgType);
        return values.get(key);
    }

    /**
     * Returns defaultValue only when the lookup gives null; a stored 0 is returned as 0.
     */
    @Override
    public double getValue(CruxDataType dataType, CruxAvgType avgType, double defaultValue) {
        Double v = getValue(dataType, avgType);
        return v != null ? v : defaultValue;
    }

    /**
     * Any value above 0 counts as deleted; delete stores 1.
     */
    public boolean isDeleted() {
        return deleted > 0;
    }

    /**
     * Uses the same marker key form as getShareSiteWorkoutId; absent means not uploaded, and only
     * a stored "1" means uploaded.
     */
    public boolean isShareSiteUploaded(ShareSiteType shareSiteType) {
        String key = "#ShareSiteUploaded-" + shareSiteType.getCode() + "#";
        return getCustomBool(key, false);
    }

    /**
     * Copies identity and metrics from another StdPeriod into this object without committing.
     * participantDbId, userCloudId, deleted and the Elemnt flag are left alone, so a row loaded
     * from the database keeps its cloud links while its numbers are replaced.
     */
    @NonNull
    public StdPeriodDao populateFromStdPeriod(@NonNull StdPeriod stdPeriod) {
        // Identity comes from the source period, so a caller that looked this row up by other keys
        // gets the source's keys after the copy.
        StdWorkoutId stdWorkoutId = stdPeriod.getStdWorkoutId();
        CruxPeriodType cruxPeriodType = stdPeriod.getCruxPeriodType();

        periodTypeCode = cruxPeriodType.getCode();
        appToken = stdWorkoutId.getAppToken();
        workoutNum = stdWorkoutId.getWorkoutNum();
        startTimeMs = stdPeriod.getStartTimeMs();
        sessionIndex = stdPeriod.getSessionIndex();
        lapIndex = stdPeriod.getLapIndex();

        // Cleared first, so a metric the source no longer reports disappears instead of keeping an
        // old value.
        values.clear();
        // Only pairs in StdDataTypeAvgTypePair.VALUES are copied, and null values are skipped;
        // pairs that put routes to columns update those columns instead of the map.
        for (StdDataTypeAvgTypePair dataTypeAvgTypePair : StdDataTypeAvgTypePair.VALUES) {
            Double value = stdPeriod.getValue(dataTypeAvgTypePair.dt, dataTypeAvgTypePair.at);
            if (value != null) {
                put(dataTypeAvgTypePair.dt, dataTypeAvgTypePair.at, value);
            }
        }

        // Workout type, FTP and name are copied for workouts only. A source without an FTP gives
        // -1, which setFtp stores as "-1"; a null name removes the stored name.
        if (cruxPeriodType.isWorkout()) {
            setStdWorkoutType(stdPeriod.getCruxWorkoutType());
            setFtp(stdPeriod.getFtp());
            setName(stdPeriod.getName());
        }

        return this;
    }

    /**
     * Stores one metric and returns this for chaining. The TIME/FIRST and SUMMARY_CLOUD_ID/LAST
     * pairs go into their columns, cast to long and int, so put(TIME, FIRST, 1500.7) sets
     * startTimeMs to 1500 and leaves the map unchanged.
     */
    @NonNull
    public StdPeriodDao put(CruxDataType cruxDataType, CruxAvgType cruxAvgType, double value) {
        if (cruxDataType == CruxDataType.TIME && cruxAvgType == CruxAvgType.FIRST) {
            startTimeMs = (long) value;
        } else if (cruxDataType == CruxDataType.SUMMARY_CLOUD_ID && cruxAvgType == CruxAvgType.LAST) {
            summaryCloudId = (int) value;
        } else {
            String key = toKey(cruxDataType, cruxAvgType);
            values.put(key, value);
        }
        return this;
    }

    /**
     * Reloads this object's fields from its stored row through StdDatabase.refresh, replacing any
     * changes made since the last commit.
     */
    public void refresh() {
        StdDatabaseManager.db().refresh(this);
    }

    /**
     * Memory only until commit.
     */
    public void removeCustom(String customName) {
        custom.remove(customName);
    }

    /**
     * @return sets the custom value for the customName
     */
    @NonNull
    public StdPeriodDao setCustom(String customName, @Nullable String customValue) {
        // A null value removes the key, so getCustom can never return a stored null.
        if (customValue != null) {
            custom.put(customName, customValue);
        } else {
            removeCustom(customName);
        }
        return this;
    }

    /**
     * @return sets the custom value for the customName
     */
    @NonNull
    public StdPeriodDao setCustom(String customName, int value) {
        // Stored as decimal text, for example 42 becomes "42", which getCustomInt parses back.
        return setCustom(customName, value + "");
    }

    /**
     * Changes the token part of the workout id in memory; the cached log tag, if already built, is
     * not updated.
     */
    @NonNull
    public StdPeriodDao setDeviceId(String deviceId) {
        Log.i(TAG(), "setAppToken", deviceId);
        this.appToken = deviceId;
        return this;
    }

    /**
     * Stored in the values map under WORKOUT_TYPE/LAST, where getCruxWorkoutType reads it.
     */
    public void setStdWorkoutType(int workoutType) {
        Log.v(TAG(), "setCruxWorkoutType", CruxWorkoutType.toString(workoutType));
        put(CruxDataType.WORKOUT_TYPE, CruxAvgType.LAST, workoutType);
    }

    /**
     * Stored with Java float-to-text conversion, for example 1.5f becomes "1.5".
     */
    public void setTrackCfgTypeNum(int trackCfgTypeNum, float num) {
        setCustom("#TrackCfgTypeNum-" + trackCfgTypeNum, num + "");
    }

    /**
     * Passes through to the shared transfer manager keyed by this row's workout id; nothing in
     * this row changes.
     */
    public void setTransferPartComplete(boolean add, String transferPart, int bitFlag) {
        StdWorkoutTransferStateManager.get().setTransferPartComplete(getStdWorkoutId(), add, transferPart, bitFlag);
    }

    /**
     * Passes through to the shared transfer manager keyed by this row's workout id; no commit is
     * needed.
     */
    public void setTransferState(@NonNull StdWorkoutTransferStateManager.StdWorkoutTransferState transferState,
                                 int bitFlag) {
        StdWorkoutTransferStateManager.get().setTransferState(getStdWorkoutId(), transferState, bitFlag);
    }

    /**
     * Prints different fields per period type; the workout form adds cloud and participant ids.
     */
    @Override
    public String toString() {
        // getPeriodType asserts on an unknown code and then returns WORKOUT, so such a row prints
        // in the WO form.
        CruxPeriodType cruxPeriodType = getPeriodType();
        switch (cruxPeriodType) {
            case WORKOUT:
                return "StdPeriodDao WO [id=" + id + " " + appToken + ":" + workoutNum +
                        " summaryClId=" + summaryCloudId + " partDbId=" + participantDbId +
                        " userClID=" + userCloudId + " " + startTimeMs + "]";
            case SESSION:
                return "StdPeriodDao SES [id=" + id + " " + appToken + ":" + workoutNum + " ses=" + sessionIndex + "]";
            case LAP:
                return "StdPeriodDao LAP [id=" + id + " " + appToken + ":" + workoutNum + " ses=" +
                        sessionIndex + " lap=" + lapIndex + "]";
            // Period types that this table does not store get a marker string after the assert.
            case TOTAL:
            case LENGTH:
            case DAY:
                Log.assert_(cruxPeriodType);
                return "StdPeriodDao UNEXPECTED []";
            default:
                Log.assert_(cruxPeriodType);
                return "StdPeriodDao UNKNOWN []";
        }
    }

    /**
     * Clears the deleted flag and returns this. A row that is not deleted only logs an error.
     * Unlike delete, there is no separate broadcast; the commit, if requested, sends the usual
     * change broadcast.
     */
    @NonNull
    public StdPeriodDao undelete(boolean commitChange, String intentTag) {
        // Compared with 0 exactly, while isDeleted treats any value above 0 as deleted.
        if (this.deleted == 0) {
            Log.e(TAG(), "undelete not deleted");
        } else {
            Log.i(TAG(), "undelete");
            this.deleted = 0;
            if (commitChange) {
                Log.i(TAG(), "undelete commit");
                commit(intentTag);
            }
        }
        return this;
    }

    /**
     * Overwrites this row's identity and metrics from a cloud summary without committing; a later
     * commit stores the result. Cloud fields that are absent leave the matching stored value
     * unchanged.
     */
    public void updateFrom(@NonNull CloudSummary cloudSummary, int participantDbId) {

        // Cloud ids, participant, start time and the deleted flag are always overwritten, even
        // with the summary's zero or false values.
        this.summaryCloudId = cloudSummary.getObjectCloudId();

        this.userCloudId = cloudSummary.getUserCloudId();

        this.participantDbId = participantDbId;

        this.startTimeMs = cloudSummary.getStartTimeMs();

        // The cloud's deleted state replaces the local one directly, with no deleted broadcast.
        this.deleted = cloudSummary.isDeleted() ? 1 : 0;

        // A missing name keeps the stored one; a present name replaces it.
        String name = cloudSummary.getString("name");
        if (name != null) {
            setName(name);
        }

        // Each metric is stored under the data and average type of its CruxDefn; a definition
        // without an average type has no map key, so that metric is skipped.
        Integer workoutType = cloudSummary.getInteger("workout_type_id");
        if (workoutType != null) {
            CruxDefn defn = CruxDefnType.WORKOUT_TYPE.getCruxDefn();
            CruxAvgType cruxAvgType = defn.getCruxAvgType();
            if (cruxAvgType != null) {
                this.put(defn.getCruxDataType(), cruxAvgType, workoutType);
            }
        }

        Double ascentAccum = cloudSummary.getDouble("ascent_accum");
        if (ascentAccum != null) {
            CruxDefn defn = CruxDefnType.ASCENT.getCruxDefn();
            CruxAvgType cruxAvgType = defn.getCruxAvgType();
            if (cruxAvgType != null) {
                this.put(defn.getCruxDataType(), cruxAvgType, ascentAccum);
            }
        }

        Double cadenceAvg = cloudSummary.getDouble("cadence_avg");
        if (cadenceAvg != null) {
            // Cadence from the cloud is rpm, convert to hz
            CruxDefn defn = CruxDefnType.CADENCE_AVG.getCruxDefn();
            CruxAvgType cruxAvgType = defn.getCruxAvgType();
            if (cruxAvgType != null) {
                // For example 90 rpm from the cloud is stored as 1.5.
                this.put(defn.getCruxDataType(), cruxAvgType, cadenceAvg / 60.0);
            }
        }

        Double caloriesAccum = cloudSummary.getDouble("calories_accum");
        if (caloriesAccum != null) {
            CruxDefn defn = CruxDefnType.CALORIES.getCruxDefn();
            CruxAvgType cruxAvgType = defn.getCruxAvgType();
            if (cruxAvgType != null) {
                this.put(defn.getCruxDataType(), cruxAvgType, caloriesAccum);
            }
        }

        Double distanceAccum = cloudSummary.getDouble("distance_accum");
        if (distanceAccum != null) {
            CruxDefn defn = CruxDefnType.DISTANCE.getCruxDefn();
            CruxAvgType cruxAvgType = defn.getCruxAvgType();
            if (cruxAvgType != null) {
                this.put(defn.getCruxDataType(), cruxAvgType, distanceAccum);
            }
        }

        // Cloud times are seconds, convert to ms

        Double durationActiveAccum = cloudSummary.getDouble("duration_active_accum");
        // For example 3600.5 seconds is stored as 3600500 ms.
        if (durationActiveAccum != null) {
            CruxDefn defn = CruxDefnType.DURATION_ACTIVE.getCruxDefn();
            CruxAvgType cruxAvgType = defn.getCruxAvgType();
            if (cruxAvgType != null) {
                this.put(defn.getCruxDataType(), cruxAvgType, durationActiveAccum * 1000);
            }
        }

        Double durationPausedAccum = cloudSummary.getDouble("duration_paused_accum");
        if (durationPausedAccum != null) {
            CruxDefn defn = CruxDefnType.DURATION_PAUSED.getCruxDefn();
            CruxAvgType cruxAvgType = defn.getCruxAvgType();
            if (cruxAvgType != null) {
                this.put(defn.getCruxDataType(), cruxAvgType, durationPausedAccum * 1000);
            }
        }

        Double durationTotalAccum = cloudSummary.getDouble("duration_total_accum");
        if (durationTotalAccum != null) {
            CruxDefn defn = CruxDefnType.DURATION_TOTAL.getCruxDefn();
            CruxAvgType cruxAvgType = defn.getCruxAvgType();
            if (cruxAvgType != null) {
                this.put(defn.getCruxDataType(), cruxAvgType, durationTotalAccum * 1000);
            }
        }

        Double heartRateAvg = cloudSummary.getDouble("heart_rate_avg");
        if (heartRateAvg != null) {
            CruxDefn defn = CruxDefnType.HEARTRATE_AVG.getCruxDefn();
            CruxAvgType cruxAvgType = defn.getCruxAvgType();
            if (cruxAvgType != null) {
                // Divided by 60 like cadence, so 120 from the cloud is stored as 2.0.
                this.put(defn.getCruxDataType(), cruxAvgType, heartRateAvg / 60.0);
            }
        }

        // Power, NP, TSS, speed and work are stored as received, without unit conversion.
        Double powerAvg = cloudSummary.getDouble("power_avg");
        if (powerAvg != null) {
            CruxDefn defn = CruxDefnType.POWER_AVG.getCruxDefn();
            CruxAvgType cruxAvgType = defn.getCruxAvgType();
            if (cruxAvgType != null) {
                this.put(defn.getCruxDataType(), cruxAvgType, powerAvg);
            }
        }

        Double powerBikeNp = cloudSummary.getDouble("power_bike_np_last");
        if (powerBikeNp != null) {
            CruxDefn defn = CruxDefnType.POWER_BIKE_NP.getCruxDefn();
            CruxAvgType cruxAvgType = defn.getCruxAvgType();
            if (cruxAvgType != null) {
                this.put(defn.getCruxDataType(), cruxAvgType, powerBikeNp);
            }
        }

        Double powerBikeTss = cloudSummary.getDouble("power_bike_tss_last");
        if (powerBikeTss != null) {
            CruxDefn defn = CruxDefnType.POWER_BIKE_TSS.getCruxDefn();
            CruxAvgType cruxAvgType = defn.getCruxAvgType();
            if (cruxAvgType != null) {
                this.put(defn.getCruxDataType(), cruxAvgType, powerBikeTss);
            }
        }

        Double speedAvg = cloudSummary.getDouble("speed_avg");
        if (speedAvg != null) {
            CruxDefn defn = CruxDefnType.SPEED_AVG.getCruxDefn();
            CruxAvgType cruxAvgType = defn.getCruxAvgType();
            if (cruxAvgType != null) {
                this.put(defn.getCruxDataType(), cruxAvgType, speedAvg);
            }
        }

        Double workAccum = cloudSummary.getDouble("work_accum");
        if (workAccum != null) {
            CruxDefn defn = CruxDefnType.MECHANICAL_WORK_BIKE.getCruxDefn();
            CruxAvgType cruxAvgType = defn.getCruxAvgType();
            if (cruxAvgType != null) {
                this.put(defn.getCruxDataType(), cruxAvgType, workAccum);
            }
        }
    }

    /**
     * Built on first use from type and indexes, for example type, workout 12, session -1, lap -1;
     * it is not rebuilt when those fields change later.
     */
    private String TAG() {
        if (mTag == null) {
            mTag = CruxPeriodType.toString(periodTypeCode) + ":" +
                    workoutNum + ":" + sessionIndex + ":" + lapIndex;
        }
        return mTag;
    }

    //////////////////////////////////////////////////////////////////
    // Static methods 
    ////////////////////////////////////////////////////////////////// 

    public static void checkInitLastNonDeletedWorkoutNum(boolean force) {
        // Reloads the cached last non-deleted workout number when forced or not yet loaded.
        // Reentrant locking lets getLastNonDeletedWorkoutNum call this while already holding the
        // same lock.
        long upTimeMs = TimePeriod.upTimeMs();

        // The check and the load run under one lock, so two threads cannot both query the database
        // to initialise the same value.
        synchronized (sLastNonDeletedWorkoutNum) {
            if (force || sLastNonDeletedWorkoutNum.get() == -1) {
                TaskStatsTracker.ASYNC.registerTask(sTAG, sTAG + "-checkInitLastNonDeletedWorkoutNum");

                // Uses the current device token and leaves out deleted rows; the workout number of
                // the row with the highest id is taken.
                Integer lastNondeletedWorkoutNum = queryLastWorkoutNum(StdDeviceIdManager.get().getAppToken(), false);
                // No workout gives 0, which keeps the cache off its -1 "not loaded" value.
                if (lastNondeletedWorkoutNum != null) {
                    sLastNonDeletedWorkoutNum.set(lastNondeletedWorkoutNum);
                } else {
                    sLastNonDeletedWorkoutNum.set(0);
                }

                long elapsedMs = TimePeriod.upTimeElapsedMs(upTimeMs);
                Log.v(sTAG, "checkInitLastNonDeletedWorkoutNum", sLastNonDeletedWorkoutNum.get(), "took", elapsedMs, "ms");

                TaskStatsTracker.ASYNC.deregisterTaskWithElapsedTimes(sTAG + "-checkInitLastNonDeletedWorkoutNum",
                        elapsedMs, elapsedMs);
            }
        }
    }

    /**
     * Initializes the next workout num from the last workout in the db
     *
     * @param force re-query the db
     */
    public static void checkInitNextWorkoutNum(String appToken, boolean force) {
        // Loads the next workout number when forced or not yet loaded. The cache is one value for
        // the whole process, so only the appToken passed on a loading call is queried.
        long upTimeMs = TimePeriod.upTimeMs();

        synchronized (sNextWorkoutNum) {
            if (force || sNextWorkoutNum.get() == -1) {
                TaskStatsTracker.ASYNC.registerTask(sTAG, sTAG + "-checkInitLastWorkoutNum");

                // Deleted rows are included, so numbers of deleted workouts are not handed out
                // again.
                Integer lastWorkoutNum = queryLastWorkoutNum(appToken, true);
                if (lastWorkoutNum != null) {
                    // For example a last row with workout number 7 gives 8.
                    sNextWorkoutNum.set(lastWorkoutNum + 1);
                } else {
                    sNextWorkoutNum.set(1); // No workouts - start at 1
                }

                long elapsedMs = TimePeriod.upTimeElapsedMs(upTimeMs);
                Log.v(sTAG, "checkInitNextWorkoutNum", sNextWorkoutNum.get(), "took", elapsedMs, "ms");

                TaskStatsTracker.ASYNC.deregisterTaskWithElapsedTimes(sTAG + "-checkInitLastWorkoutNum",
                        elapsedMs, elapsedMs);
            }
        }
    }

    /**
     * Initializes the cached count of non-deleted workouts
     *
     * @param force re-query the db
     */
    public static void checkInitWorkoutCount(boolean force) {
        // Reloads the cached non-deleted workout count when forced or not yet loaded; commit
        // forces it after each changed workout write.
        long upTimeMs = TimePeriod.upTimeMs();

        synchronized (sWorkoutCount) {
            if (force || sWorkoutCount.get() == -1) {
                TaskStatsTracker.ASYNC.registerTask(sTAG, sTAG + "-checkInitWorkoutCount");

                // Counts workout rows for the current device token, leaving out deleted ones.
                long workoutCount = queryWorkoutCount(StdDeviceIdManager.get().getAppToken(), false);
                sWorkoutCount.set(workoutCount);

                long elapsedMs = TimePeriod.upTimeElapsedMs(upTimeMs);
                Log.v(sTAG, "checkInitWorkoutCount", workoutCount, "took", elapsedMs, "ms");

                TaskStatsTracker.ASYNC.deregisterTaskWithElapsedTimes(sTAG + "-checkInitWorkoutCount",
                        elapsedMs, elapsedMs);
            }
        }
    }

    /**
     * Same as the overload below with updateTimeMs 0, so each row is stamped with the time of its
     * own commit.
     */
    public static void commitStdPeriodDaos(@NonNull StdWorkout stdWorkout, @Nullable String intentTag) {
        commitStdPeriodDaos(stdWorkout, 0, intentTag);
    }

    /**
     * Commits the workout, sessions and laps of the StdWorkout.
     */
    public static void commitStdPeriodDaos(@NonNull StdWorkout stdWorkout, long updateTimeMs,
                                           @Nullable String intentTag) {
        // Saves the workout row, then each session, then each lap. Each row is looked up by its
        // keys first, so committing the same workout again updates those rows instead of adding
        // copies. Runs on a worker thread, since commit requires one.
        StdWorkoutId stdWorkoutId = stdWorkout.getStdWorkoutId();
        Log.i(sTAG, "commitStdPeriodDaos", stdWorkoutId);

        String appToken = stdWorkoutId.getAppToken();
        int workoutNum = stdWorkoutId.getWorkoutNum();

        // Rows are looked up with the StdWorkout's id, while populateFromStdPeriod takes the id
        // from each period, so both are expected to name the same workout.
        StdPeriod workoutStdPeriod = stdWorkout.getWorkout();
        StdPeriodDao workoutStdPeriodDao = StdPeriodDao.queryWorkout(appToken, workoutNum);
        if (workoutStdPeriodDao != null) {
            Log.i(sTAG, "commitStdPeriodDaos workout found", workoutStdPeriodDao);
            workoutStdPeriodDao.populateFromStdPeriod(workoutStdPeriod);
        } else {
            workoutStdPeriodDao = new StdPeriodDao();
            workoutStdPeriodDao.populateFromStdPeriod(workoutStdPeriod);
            Log.i(sTAG, "commitStdPeriodDaos creating new workout", workoutStdPeriodDao);
        }
        // The workout row is written first, so its change broadcast goes out before any session
        // broadcasts.
        workoutStdPeriodDao.commit(updateTimeMs, intentTag);

        // Do the sessions

        int sessionCount = stdWorkout.getSessionCount();
        // Sessions are matched by workout and session index; each commit that changes a row sends
        // a session broadcast.
        for (int i = 0; i < sessionCount; i++) {
            StdPeriod sessionStdPeriod = stdWorkout.getSession(i);
            int sessionIndex = sessionStdPeriod.getSessionIndex();
            StdPeriodDao sessionStdPeriodDao = StdPeriodDao.querySession(appToken, workoutNum, sessionIndex);
            if (sessionStdPeriodDao != null) {
                Log.i(sTAG, "commitStdPeriodDaos session found", sessionStdPeriodDao);
                sessionStdPeriodDao.populateFromStdPeriod(sessionStdPeriod);
            } else {
                sessionStdPeriodDao = new StdPeriodDao();
                sessionStdPeriodDao.populateFromStdPeriod(sessionStdPeriod);
                Log.i(sTAG, "commitStdPeriodDaos creating new session", sessionStdPeriodDao);
            }
            sessionStdPeriodDao.commit(updateTimeMs, intentTag);
        }

        // Do the laps

        int lapCount = stdWorkout.getWorkoutLapCount();
        // Laps are matched by workout and lap index only, with no session in the key, across every
        // lap of the workout.
        for (int i = 0; i < lapCount; i++) {
            StdPeriod lapStdPeriod = stdWorkout.getLap(i);
            int lapIndex = lapStdPeriod.getLapIndex();
            StdPeriodDao lapStdPeriodDao = StdPeriodDao.queryLap(appToken, workoutNum, lapIndex);
            if (lapStdPeriodDao != null) {
                Log.i(sTAG, "commitStdPeriodDaos lap found", lapStdPeriodDao);
                lapStdPeriodDao.populateFromStdPeriod(lapStdPeriod);
            } else {
                lapStdPeriodDao = new StdPeriodDao();
                lapStdPeriodDao.populateFromStdPeriod(lapStdPeriod);
                Log.i(sTAG, "commitStdPeriodDaos creating new lap", lapStdPeriodDao);
            }
            lapStdPeriodDao.commit(updateTimeMs, intentTag);
        }
    }

    /**
     * Builds a lap row in memory only; the caller must commit it.
     */
    public static StdPeriodDao createLap(StdWorkoutId stdWorkoutId, long startTimeMs, int sessionIndex, int lapIndex) {
        StdPeriodDao stdPeriodDao = new StdPeriodDao(CruxPeriodType.LAP,
                stdWorkoutId.getAppToken(), stdWorkoutId.getWorkoutNum(), startTimeMs, sessionIndex, lapIndex);
        Log.i(sTAG, "createLap", stdPeriodDao);
        return stdPeriodDao;
    }

    /**
     * Builds a session row in memory only, with lap index -1; the caller must commit it.
     */
    public static StdPeriodDao createSession(StdWorkoutId stdWorkoutId, long startTimeMs, int sessionIndex) {
        StdPeriodDao stdPeriodDao = new StdPeriodDao(CruxPeriodType.SESSION,
                stdWorkoutId.getAppToken(), stdWorkoutId.getWorkoutNum(), startTimeMs, sessionIndex, -1);
        Log.i(sTAG, "createSession", stdPeriodDao);
        return stdPeriodDao;
    }

    /**
     * Splits the id and delegates; cloudId may be null.
     */
    public static StdPeriodDao createWorkout(CloudId cloudId, StdWorkoutId stdWorkoutId, long startTimeMs) {
        return createWorkout(cloudId, stdWorkoutId.getAppToken(), stdWorkoutId.getWorkoutNum(), startTimeMs);
    }

    /**
     * Builds a workout row in memory with session and lap index -1, without committing.
     */
    public static StdPeriodDao createWorkout(CloudId cloudId, String appToken, int workoutNum, long startTimeMs) {
        // An empty token is reported through Log.assert_.
        if (appToken.isEmpty()) {
            Log.assert_("appToken cannot be empty");
        }
        StdPeriodDao stdPeriodDao = new StdPeriodDao(CruxPeriodType.WORKOUT, appToken, workoutNum, startTimeMs, -1, -1);
        Log.i(sTAG, "createWorkout", cloudId, stdPeriodDao);
        // With a null CloudId the user cloud id stays 0, which queryOrphanedWorkouts matches.
        if (cloudId != null) {
            stdPeriodDao.setUserCloudId(cloudId.getUserCloudId());
        }
        return stdPeriodDao;
    }

    /**
     * @return the next workout num to use - increments every time it is called.
     */
    public static int getAndIncrementNextWorkoutNum(String appToken) {
        // Loading and incrementing happen under one lock, so two callers never receive the same
        // number.
        synchronized (sNextWorkoutNum) {
            checkInitNextWorkoutNum(appToken, false);
            // Returns the current value, then increments it: a cache of 8 returns 8 and holds 9
            // afterwards. The counter lives in memory only, and after a restart it is rebuilt from
            // the rows that were committed.
            return sNextWorkoutNum.getAndIncrement();
        }
    }

    /**
     * Loads on first use, then serves the cached value, which commit refreshes after workout
     * writes.
     */
    public static int getLastNonDeletedWorkoutNum() {
        synchronized (sLastNonDeletedWorkoutNum) {
            checkInitLastNonDeletedWorkoutNum(false);
            return sLastNonDeletedWorkoutNum.get();
        }
    }

    /**
     * Passes through to the transfer manager; no row is read.
     */
    @NonNull
    public static StdWorkoutTransferStateManager.UISummaryState getUISummaryState(StdWorkoutId stdWorkoutId) {
        return StdWorkoutTransferStateManager.get().getUISummaryState(stdWorkoutId);
    }

    /**
     * @return number of workouts in DB
     */
    public static long getWorkoutCount() {
        // Loads on first use, then serves the cached value; it counts only this device's
        // non-deleted workouts.
        synchronized (sWorkoutCount) {
            checkInitWorkoutCount(false);
            return sWorkoutCount.get();
        }
    }

    /**
     * True only when a FIT file record is found, its file exists on disk, and the transfer manager
     * reports the workout complete.
     */
    public static boolean isFitFileComplete(File sessionsDir, StdPeriodDao stdPeriodDao) {
        StdWorkoutId stdWorkoutId = stdPeriodDao.getStdWorkoutId();

        StdFitFile stdFitFile = StdFitFile.queryFirst(sessionsDir, stdPeriodDao);
        // No FIT file record counts as no file.
        boolean fitfileExists = stdFitFile != null ? stdFitFile.getFile().isFile() : false;
        boolean isComplete = StdWorkoutTransferStateManager.get().isComplete(stdWorkoutId);

        return fitfileExists && isComplete;
    }

    /**
     * @return the most recent outdoor workout starting since midnight
     */
    @Nullable
    public static StdPeriodDao queryBackToStartWorkout(String appToken) {
        // Returns the newest workout for the token that started since the previous midnight and
        // has an outdoor workout type. Deleted rows are not filtered out here.
        ThreadChecker.warnWorker(sTAG, "queryBackToStartWorkout");

        ColVal q0 = QUERY_WORKOUTS;
        ColVal q1 = new ColVal(APP_TOKEN, appToken);
        // The range runs from midnight up to Long.MAX_VALUE, so future start times also match.
        long midnightMs = TimeInstant.prevMidnight().asMs();
        SortDefn sortDefn = new SortDefn(START_TIME_MS, false);

        // Sorted by start time with false passed as the ascending flag, so the loop meets the
        // latest workout first and returns the first outdoor one.
        for (StdPeriodDao stdPeriodDao : StdDatabaseManager.db().queryBetween(
                StdPeriodDao.class, sortDefn, START_TIME_MS, midnightMs, Long.MAX_VALUE, q0, q1)) {
            if (CruxWorkoutType.isOutdoor(stdPeriodDao.getCruxWorkoutType())) {
                return stdPeriodDao;
            }
        }

        return null;
    }

    /**
     * Returns every deleted workout row for the token, in no given order.
     */
    @NonNull
    public static List<StdPeriodDao> queryDeletedWorkouts(String appToken) {
        ThreadChecker.warnWorker(sTAG, "queryDeletedWorkouts");

        ColVal q0 = QUERY_WORKOUTS;
        ColVal q1 = new ColVal(APP_TOKEN, appToken);
        ColVal q2 = QUERY_DELETED;

        return StdDatabaseManager.db().query(StdPeriodDao.class, null, q0, q1, q2);
    }

    /**
     * Returns the first lap row matching token, workout number and lap index, or null.
     */
    @Nullable
    public static StdPeriodDao queryLap(String appToken, int workoutNum, int lapIndex) {
        ThreadChecker.warnWorker(sTAG, "queryLap");

        ColVal lapsColVal = QUERY_LAPS;
        ColVal appTokenColVal = new ColVal(APP_TOKEN, appToken);
        ColVal workoutNumColVal = new ColVal(WORKOUT_NUM, workoutNum);
        ColVal lapIndexColVal = new ColVal(LAP_INDEX, lapIndex);

        return StdDatabaseManager.db().queryForFirst(StdPeriodDao.class, null, lapsColVal, appTokenColVal,
                workoutNumColVal, lapIndexColVal);
    }

    /**
     * Returns every lap row of the workout, deleted or not, in no given order.
     */
    @NonNull
    public static List<StdPeriodDao> queryLaps(String appToken, int workoutNum) {
        ThreadChecker.warnWorker(sTAG, "queryLaps");

        ColVal lapsColVal = QUERY_LAPS;
        ColVal appTokenColVal = new ColVal(APP_TOKEN, appToken);
        ColVal workoutNumColVal = new ColVal(WORKOUT_NUM, workoutNum);

        return StdDatabaseManager.db().query(StdPeriodDao.class, null, lapsColVal, appTokenColVal,
                workoutNumColVal);
    }

    /**
     * Asynchronous: hands the newest workout by row id to the callback, which also receives sTAG
     * as its tag.
     */
    public static void queryLastWorkout(String appToken, boolean includeDeleted,
                                        StdPeriodDaoCallback stdPeriodDaoCallback) {
        ColVal q0 = QUERY_WORKOUTS;
        ColVal q1 = new ColVal(APP_TOKEN, appToken);
        // When includeDeleted is true, null is passed and no deleted condition is supplied.
        ColVal q2 = !includeDeleted ? QUERY_NOT_DELETED : null;
        // Sorting by id puts the most recently inserted row last, whatever its start time.
        SortDefn sortDefn = new SortDefn("id", true);
        StdDatabaseManager.get().queryForLast(StdPeriodDao.class, sTAG, stdPeriodDaoCallback,
                sortDefn, q0, q1, q2);
    }

    /**
     * @return the workout number of the last created workout, or null if there is none
     */
    @Nullable
    public static Integer queryLastWorkoutNum(String appToken, boolean includeDeleted) {
        // Runs on the calling thread; checkInitNextWorkoutNum and
        // checkInitLastNonDeletedWorkoutNum build their caches from it.
        ThreadChecker.warnWorker(sTAG, "queryLastWorkoutNum");

        ColVal q0 = QUERY_WORKOUTS;
        ColVal q1 = new ColVal(APP_TOKEN, appToken);

        ColVal q2;
        if (includeDeleted) {
            q2 = null;
        } else {
            q2 = QUERY_NOT_DELETED;
        }

        SortDefn sortDefn = new SortDefn("id", true);

        // queryForLast over id order picks the newest row, not the highest workout number, so the
        // two differ only if numbers were not handed out in order.
        StdPeriodDao stdPeriodDao = StdDatabaseManager.db().queryForLast(StdPeriodDao.class, sortDefn, q0, q1, q2);

        // Reads the number through getStdWorkoutId; null when no workout matches.
        return (stdPeriodDao != null) ? stdPeriodDao.getStdWorkoutId().getWorkoutNum() : null;
    }

    /**
     * Queries the workout with the latest start time.
     */
    public static void queryMostRecentWorkout(String appToken, boolean includeDeleted,
                                              StdPeriodDaoCallback stdPeriodDaoCallback) {
        // Asynchronous; picks by start time, unlike queryLastWorkout, which picks by row id.
        ThreadChecker.warnWorker(sTAG, "queryMostRecentWorkout");

        ColVal q0 = QUERY_WORKOUTS;
        ColVal q1 = new ColVal(APP_TOKEN, appToken);
        ColVal q2 = !includeDeleted ? QUERY_NOT_DELETED : null;
        // Ascending start time, so the last row has the latest start.
        SortDefn sortDefn = new SortDefn(START_TIME_MS, true);

        StdDatabaseManager.get().queryForLast(StdPeriodDao.class, sTAG, stdPeriodDaoCallback,
                sortDefn, q0, q1, q2);
    }

    /**
     * Asynchronous; matches workouts of any device token, deleted or not, whose user cloud id is
     * 0.
     */
    public static void queryOrphanedWorkouts(StdPeriodDaosCallback stdPeriodDaosCallback) {
        ColVal q0 = QUERY_WORKOUTS;
        ColVal q1 = new ColVal(USER_CLOUD_ID, 0);
        StdDatabaseManager.get().query(StdPeriodDao.class, sTAG, stdPeriodDaosCallback, null, q0, q1);
    }

    /**
     * Returns the first session row matching token, workout number and session index, or null.
     */
    @Nullable
    public static StdPeriodDao querySession(String appToken, int workoutNum, int sessionIndex) {
        ThreadChecker.warnWorker(sTAG, "querySession");

        ColVal sessionsColVal = QUERY_SESSIONS;
        ColVal appTokenColVal = new ColVal(APP_TOKEN, appToken);
        ColVal workoutNumColVal = new ColVal(WORKOUT_NUM, workoutNum);
        ColVal sessionIndexColVal = new ColVal(SESSION_INDEX, sessionIndex);

        return StdDatabaseManager.db().queryForFirst(StdPeriodDao.class, null, sessionsColVal,
                appTokenColVal, workoutNumColVal, sessionIndexColVal);
    }

    /**
     * Splits the id and delegates to the token and number overload.
     */
    @NonNull
    public static List<StdPeriodDao> querySessions(StdWorkoutId stdWorkoutId) {
        return querySessions(stdWorkoutId.getAppToken(), stdWorkoutId.getWorkoutNum());
    }

    /**
     * Returns every session row of the workout, deleted or not.
     */
    @NonNull
    public static List<StdPeriodDao> querySessions(String appToken, int workoutNum) {
        ThreadChecker.warnWorker(sTAG, "querySessions");

        ColVal sessionsColVal = QUERY_SESSIONS;
        ColVal appTokenColVal = new ColVal(APP_TOKEN, appToken);
        ColVal workoutNumColVal = new ColVal(WORKOUT_NUM, workoutNum);

        return StdDatabaseManager.db().query(StdPeriodDao.class, null, sessionsColVal,
                appTokenColVal, workoutNumColVal);
    }

    /**
     * Returns every session row in the table, across all tokens and workouts.
     */
    @NonNull
    public static List<StdPeriodDao> querySessions() {
        ThreadChecker.warnWorker(sTAG, "querySessions");

        ColVal sessionsColVal = QUERY_SESSIONS;

        return StdDatabaseManager.db().query(StdPeriodDao.class, null, sessionsColVal);
    }

    /**
     * Asynchronous form of the query for every session row.
     */
    public static void querySessions(StdDatabaseManager.StdDatabaseResultsCallback<StdPeriodDao> stdPeriodDaosCallback) {
        ColVal sessionsColVal = QUERY_SESSIONS;
        StdDatabaseManager.get().query(StdPeriodDao.class, sTAG, stdPeriodDaosCallback, null, sessionsColVal);
    }

    /**
     * Returns workouts of the user updated strictly after updateTimeMs, newest start first.
     * Passing 1000 matches rows updated at 1001 or later but not at 1000.
     */
    @NonNull
    public static List<StdPeriodDao> queryUserWorkouts(CloudId cloudId, long updateTimeMs) {
        ThreadChecker.warnWorker(sTAG, "queryUserWorkouts");

        ColVal q0 = QUERY_WORKOUTS;
        ColVal q1 = QUERY_USER_CLOUD_ID(cloudId);
        // The gt comparison is strict, so reusing the last seen update time does not return the
        // same rows again.
        ColVal q2 = new ColVal(UPDATE_TIME_MS, updateTimeMs, ColVal.ColValCompareType.gt);
        SortDefn sortDefn = new SortDefn(START_TIME_MS, false);

        return StdDatabaseManager.db().query(StdPeriodDao.class, sortDefn, q0, q1, q2);
    }

    /**
     * @return the workout for the given id, or null
     */
    @Nullable
    public static StdPeriodDao queryWorkout(StdWorkoutId stdWorkoutId) {
        return queryWorkout(stdWorkoutId.getAppToken(), stdWorkoutId.getWorkoutNum());
    }

    public static void queryWorkout(StdWorkoutId stdWorkoutId,
                                    StdPeriodDaoCallback stdPeriodDaoCallback) {
        ColVal q0 = QUERY_WORKOUTS;
        ColVal q1 = new ColVal(APP_TOKEN, stdWorkoutId.getAppToken());
        ColVal q2 = new ColVal(WORKOUT_NUM, stdWorkoutId.getWorkoutNum());
        StdDatabaseManager.get()
                .queryForFirst(StdPeriodDao.class, sTAG, stdPeriodDaoCallback, null, q0, q1, q2);
    }

    public static void queryWorkout(StdWorkoutId stdWorkoutId, boolean includeDeleted,
                                    StdPeriodDaoCallback stdPeriodDaoCallback) {
        ColVal q0 = QUERY_WORKOUTS;
        ColVal q1 = new ColVal(APP_TOKEN, stdWorkoutId.getAppToken());
        ColVal q2 = new ColVal(WORKOUT_NUM, stdWorkoutId.getWorkoutNum());
        ColVal q3 = !includeDeleted ? QUERY_NOT_DELETED : null;
        StdDatabaseManager.get().queryForFirst(StdPeriodDao.class, sTAG, stdPeriodDaoCallback, null, q0, q1, q2, q3);
    }

    @Nullable
    public static StdPeriodDao queryWorkout(String appToken, int workoutNum) {
        ThreadChecker.warnWorker(sTAG, "queryWorkout");

        ColVal workoutsColVal = QUERY_WORKOUTS;
        ColVal appTokenColVal = new ColVal(APP_TOKEN, appToken);
        ColVal workoutNumColVal = new ColVal(WORKOUT_NUM, workoutNum);

        return StdDatabaseManager.db().queryForFirst(StdPeriodDao.class, null, workoutsColVal, appTokenColVal,
                workoutNumColVal);
    }

    /**
     * Looks a workout up by its cloud summary id, across all tokens and including deleted rows.
     */
    @Nullable
    public static StdPeriodDao queryWorkoutCloudId(int cloudWorkoutId) {
        ThreadChecker.warnWorker(sTAG, "queryWorkoutCloudId");

        // 0 is the stored value for no cloud id, so zero and negative ids are rejected instead of
        // matching unlinked rows.
        if (cloudWorkoutId <= 0) {
            Log.e(sTAG, "queryWorkoutCloudId invalid summaryCloudId", cloudWorkoutId);
            return null;
        }

        ColVal q0 = QUERY_WORKOUTS;
        ColVal q1 = new ColVal(SUMMARY_CLOUD_ID, cloudWorkoutId);

        return StdDatabaseManager.db().queryForFirst(StdPeriodDao.class, null, q0, q1);
    }

    /**
     * @return number of workouts in DB
     */
    public static long queryWorkoutCount(String appToken, boolean includeDeleted) {
        // Counts on the calling thread; checkInitWorkoutCount caches the non-deleted count for the
        // current device.
        ThreadChecker.warnWorker(sTAG, "queryWorkoutCount");

        ColVal q0 = QUERY_WORKOUTS;
        ColVal q1 = new ColVal(APP_TOKEN, appToken);
        ColVal q2 = !includeDeleted ? QUERY_NOT_DELETED : null;
        return StdDatabaseManager.db().queryCount(StdPeriodDao.class, q0, q1, q2);
    }

    /**
     * @return the first workout with the given participant database id, or null
     */
    @Nullable
    public static StdPeriodDao queryWorkoutWithParticipant(int participantDbId) {
        // Returns the first workout linked to the participant id, across all tokens and including
        // deleted rows.
        ThreadChecker.warnWorker(sTAG, "queryWorkoutWithParticipant");

        ColVal q0 = QUERY_WORKOUTS;
        ColVal q1 = new ColVal(PARTICIPANT_DB_ID, participantDbId);

        return StdDatabaseManager.db().queryForFirst(StdPeriodDao.class, null, q0, q1);
    }

    /**
     * @return all workouts for the app token, optionally including deleted ones
     */
    @NonNull
    public static List<StdPeriodDao> queryWorkouts(String appToken, boolean includeDeleted) {
        // Returns the token's workouts in no given order; a null deleted filter is passed when
        // includeDeleted is true.
        ThreadChecker.warnWorker(sTAG, "queryWorkouts");

        ColVal workoutsColVal = QUERY_WORKOUTS;
        ColVal appTokenColVal = new ColVal(APP_TOKEN, appToken);
        ColVal deletedColVal = !includeDeleted ? QUERY_NOT_DELETED : null;

        return StdDatabaseManager.db().query(StdPeriodDao.class, null, workoutsColVal, appTokenColVal, deletedColVal);
    }

    /**
     * Returns every workout row in the table, across all tokens and including deleted ones.
     */
    @NonNull
    public static List<StdPeriodDao> queryWorkouts() {
        ThreadChecker.warnWorker(sTAG, "queryWorkouts");

        ColVal workoutsColVal = QUERY_WORKOUTS;

        return StdDatabaseManager.db().query(StdPeriodDao.class, null, workoutsColVal);
    }

    /**
     * Asynchronous; returns workouts with the given token and number, newest start first.
     */
    public static void queryWorkouts(String appToken, int workoutNum,
                                     StdPeriodDaosCallback stdPeriodDaosCallback) {
        ColVal q0 = QUERY_WORKOUTS;
        ColVal q1 = new ColVal(APP_TOKEN, appToken);
        ColVal q2 = new ColVal(WORKOUT_NUM, workoutNum);
        SortDefn sortDefn = new SortDefn(START_TIME_MS, false);
        StdDatabaseManager.get().query(StdPeriodDao.class, sTAG, stdPeriodDaosCallback, sortDefn, q0, q1, q2);
    }

    /**
     * Asynchronous; all tokens, non-deleted only, newest start first.
     */
    public static void queryWorkouts(StdPeriodDaosCallback stdPeriodDaosCallback) {
        ColVal q0 = QUERY_WORKOUTS;
        ColVal q1 = QUERY_NOT_DELETED;
        // Leaves out rows whose workout number is below 0.
        ColVal q2 = new ColVal(WORKOUT_NUM, 0, ColVal.ColValCompareType.ge);
        SortDefn sortDefn = new SortDefn(START_TIME_MS, false);
        StdDatabaseManager.get().query(StdPeriodDao.class, sTAG, stdPeriodDaosCallback, sortDefn, q0, q1, q2);
    }

    /**
     * Asynchronous; workouts with start time between startMs and endMs for every token and user,
     * oldest first.
     */
    public static void queryWorkoutsBetween(long startMs, long endMs, boolean includeDeleted,
                                            StdPeriodDaosCallback stdPeriodDaosCallback) {
        ColVal q0 = QUERY_WORKOUTS;
        ColVal q1 = !includeDeleted ? QUERY_NOT_DELETED : null;
        SortDefn sortDefn = new SortDefn(START_TIME_MS, true);
        StdDatabaseManager.get().queryBetween(StdPeriodDao.class, sTAG, stdPeriodDaosCallback, sortDefn,
                START_TIME_MS, startMs, endMs, q0, q1);
    }

    /**
     * @return all workouts in the given range
     */
    @NonNull
    public static List<StdPeriodDao> queryWorkoutsBetween(CloudId cloudId, long startTimeMs, long endTimeMs,
                                                          boolean includeDeleted) {
        // Same range query as the async form above, but run on the calling thread and limited to
        // one cloud user.
        ThreadChecker.warnWorker(sTAG, "queryWorkoutsBetween");

        ColVal q0 = QUERY_WORKOUTS;
        ColVal q1 = QUERY_USER_CLOUD_ID(cloudId);
        ColVal q2 = !includeDeleted ? QUERY_NOT_DELETED : null;
        SortDefn sortDefn = new SortDefn(START_TIME_MS, true);

        return StdDatabaseManager.db().queryBetween(StdPeriodDao.class, sortDefn, START_TIME_MS,
                startTimeMs, endTimeMs, q0, q1, q2);
    }

    /**
     * Asynchronous; the user's non-deleted workouts with workout number 0 or above, newest start
     * first.
     */
    public static void queryWorkoutsForList(CloudId cloudId,
                                            StdPeriodDaosCallback stdPeriodDaosCallback) {
        ColVal q0 = QUERY_WORKOUTS;
        ColVal q2 = QUERY_NOT_DELETED;
        ColVal q3 = QUERY_USER_CLOUD_ID(cloudId);
        // Same non-negative workout number filter as queryWorkouts(callback).
        ColVal q4 = new ColVal(WORKOUT_NUM, 0, ColVal.ColValCompareType.ge);
        SortDefn sortDefn = new SortDefn(START_TIME_MS, false);
        StdDatabaseManager.get().query(StdPeriodDao.class, sTAG, stdPeriodDaosCallback, sortDefn, q0, q2, q3, q4);
    }

    /**
     * Returns the user's workouts whose participantDbId is 0, optionally leaving out deleted ones.
     */
    @NonNull
    public static List<StdPeriodDao> queryWorkoutsNoParticipants(CloudId cloudId, boolean includeDeleted) {
        ThreadChecker.warnWorker(sTAG, "queryWorkoutsNoParticipants");

        ColVal q0 = QUERY_WORKOUTS;
        ColVal q1 = QUERY_USER_CLOUD_ID(cloudId);
        ColVal q2 = NO_PARTICIPANTS;
        ColVal q3 = !includeDeleted ? QUERY_NOT_DELETED : null;

        return StdDatabaseManager.db().query(StdPeriodDao.class, null, q0, q1, q2, q3);
    }

    /**
     * Asynchronous; the token's workouts that have a cloud summary id but whose Elemnt flag is
     * still false, newest start first.
     */
    public static void queryWorkoutsWithoutElemntCloudId(String appToken,
                                                         StdPeriodDaosCallback stdPeriodDaosCallback) {
        ColVal q0 = QUERY_WORKOUTS;
        ColVal q1 = new ColVal(APP_TOKEN, appToken);
        // The ge 1 comparison leaves out rows with summary id 0, meaning none.
        ColVal cloudIdColVal = new ColVal(SUMMARY_CLOUD_ID, 1, ColVal.ColValCompareType.ge);
        ColVal elemntColVal = new ColVal(ELEMNT_HAS_SUMMARY_CLOUD_ID, false);
        SortDefn sortDefn = new SortDefn(START_TIME_MS, false);

        StdDatabaseManager.get().query(StdPeriodDao.class, sTAG, stdPeriodDaosCallback, sortDefn,
                q0, q1, cloudIdColVal, elemntColVal);
    }

    //////////////////////////////////////////////////////////////////
    // Column value helpers 
    ////////////////////////////////////////////////////////////////// 

    private static ColVal QUERY_USER_CLOUD_ID(CloudId cloudId) {
        // A null CloudId maps to user id 0, so it matches workouts with no cloud user.
        int userCloudId = (cloudId == null) ? 0 : cloudId.getUserCloudId();
        return new ColVal(USER_CLOUD_ID, userCloudId);
    }

    /**
     * Builds the values map key from the two codes, for example data type code 12 and average type
     * code 3 give "12:3"; getValue and put must use the same form, or stored metrics are not
     * found.
     */
    private static String toKey(@NonNull CruxDataType dataType, @NonNull CruxAvgType avgType) {
        return dataType.getCode() + ":" + avgType.getCode();
    }

    /**
     * Auto-lap settings are not stored in this table, so every call returns null.
     */
    @Nullable
    @Override
    public CruxAutoLapCfg getCruxAutoLapCfg() {
        return null; // not supported
    }

}
