/*
 * Runs the app's single live workout as a state machine: Ready, Active, user-paused, auto-paused
 * and Recovering states each accept start, stop, pause, resume, lap, session and recovery events,
 * and setState swaps them under the ML lock while broadcasting the change and setting the time
 * lock and wake lock from liveness. Sensor deltas, instants and FIT messages from StdSensorManager
 * always feed a process-wide total average/min/max set, and also feed the live StdSessionWorkout
 * when there is one; getValue answers data queries from those same two sources. The live workout
 * number is kept in preferences, so after a restart onAllStarted and battery polls can replay it
 * through START_RECOVERY as a foreground or background import. The nested Listener carries local
 * broadcasts to the UI, and a global test receiver drives the same public commands plus FIT
 * import, edit and dump.
 */
package com.ralrevio.support.stdworkout;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.SparseArray;

import com.garmin.fit.Mesg;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.ralrevio.common.android.BatteryHelper;
import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.CsvLogger;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.common.threading.Poller;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.util.PowerPartialWakeLock;
import com.ralrevio.crux.fit.CruxFitManufacturer;
import com.ralrevio.crux.fit.CruxFitSdkMesg;
import com.ralrevio.crux.fit.CruxFitWorkoutImporterEditJobs;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDataTypeProviderPeriod;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxPeriodDefn;
import com.ralrevio.crux.track.CruxPeriodType;
import com.ralrevio.cruxjni.crux.workout.CruxWorkoutState;
import com.ralrevio.crux.track.CruxWorkoutType;
import com.ralrevio.support.analytics.StdAnalyticsEvent_StdSessionManagerRecovery;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgType;
import com.ralrevio.support.database.StdDeviceIdManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.database.StdSensorCfgType;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdLogcatFileSaverManager;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.map.StdMapPath;
import com.ralrevio.support.stdprocessors.StdDeviceInfoProcessor;
import com.ralrevio.support.stdprocessors.StdManualZeroProcessor;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.support.stdsensors.StdSensorManager.StdSensorManagerDataListener;
import com.ralrevio.support.stdworkout.StdFitUtils.StdFitMesg;
import com.ralrevio.support.stdworkout.StdValue.IStdValueProvider;
import com.ralrevio.support.stdworkout.StdWorkoutLiveStateManager.StdWorkoutLiveSource;
import com.ralrevio.support.stdworkout.StdWorkoutLiveStateManager.StdWorkoutLiveState;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

/**
 * The StdSessionManager is responsible for:
 * <ul>
 * <li> Hosting the single app level StdSessionWorkout instance and
 * implementation of IStdValueProvider
 * <li> Workout state transitions
 * <li> Workout backups and background/foreground recovery
 * <li> Gathering sensor data from StdSensorManager
 * <li> Receiving commands to start/stop/pause/resume/lap workouts
 * <li> Low battery start suppression
 * <li> Sending local broadcasts (see Listener) to synchronize UI state
 * </ul>
 */
public class StdSessionManager extends StdManager implements IStdValueProvider {

    /**
     * Logger whose prefix setState resets to the new state's name on every transition, so each log
     * line shows the state that was current when it was written.
     */
    private static final Logger L = new Logger("StdSessionManager");

    private static final String TAG = "StdSessionManager";

    /**
     * Preferences key for the live workout's number. Every live state constructor writes it,
     * Ready(true) removes it, and checkStartWorkoutRecovery removes it before dispatching a
     * recovery. A missing or non-positive value means there is nothing to recover.
     */
    private static final String RECOVERY_WORKOUT_NUM_KEY = "workoutId";

    /**
     * Number of State.onPoll ticks an Active state must have counted before an auto-pause takes
     * effect; earlier requests are held as pending. Example: PAUSE_AUTO arrives when stateTimeSec
     * is 3, so it is deferred and then applied on the poll where stateTimeSec reaches 5, unless a
     * RESUME_AUTO clears it first.
     */
    private static final int AUTO_PAUSE_MUTE_TIME_SEC = 5;

    /**
     * Cached by get(); filled from StdApp on first use, not created here.
     */
    private static StdSessionManager sInstance;

    /**
     * Read only when START builds a workout. When false, the new workout gets a null deltas
     * folder, but START still requires that folder to exist.
     */
    private static boolean sIsFitDeltasEnabled = true;

    /**
     * Decides two things: whether START_RECOVERY may run a blocking foreground recovery, and
     * whether onStop leaves the live workout un-ended so that it can be recovered later.
     */
    private static boolean sForegroundRecoveryEnabled = false;

    /**
     * Any value of zero or below switches the low-battery check in checkBatteryOk off entirely.
     */
    private static float sLowBatteryPercent = -1f;    // Min battery percent to allow a start

    /**
     * Holds the recovery workout number and the optional maxForegroundRecoveryAgeMs override set
     * through the test receiver.
     */
    private final Prefs mPrefs;

    /**
     * Driven only by setState, which passes the new state's liveness, so the lock follows the
     * Active and Paused states.
     */
    private final PowerPartialWakeLock mWakeLock;

    /**
     * Ids of clients that announced an upcoming start. While the set is non-empty, Ready reports
     * its imminent code instead of its ready code. Being a set, a repeated registration has no
     * effect. A successful START clears it.
     */
    private final CopyOnWriteArraySet<Object> mImminentClients = new CopyOnWriteArraySet<>();

    /**
     * Synchronized so that concurrent first calls store the same StdApp manager only once; later
     * calls return the cached instance.
     */
    public static synchronized StdSessionManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdSessionManager.class);
        }
        return sInstance;
    }

    /**
     * Affects only workouts started after the call, because the deltas folder is chosen once in
     * START.
     */
    public static void enableFitDeltaGeneration(boolean enable) {
        L.i("enableFitDeltaGeneration", enable);
        sIsFitDeltasEnabled = enable;
    }

    /**
     * Foreground recovery (block workout actions until complete)
     */
    public static void enableForegroundRecovery(boolean enabled) {
        // Static and unsynchronized; the value is read at START_RECOVERY and onStop time.
        L.v("enableForegroundRecovery", enabled);
        sForegroundRecoveryEnabled = enabled;
    }

    /**
     * Takes effect at the next checkBatteryOk, which compares it against ML.localBatteryPercent.
     */
    public static void setLowBatteryPercent(float lowBatteryPercent) {
        L.v("setLowBatteryPercent", lowBatteryPercent);
        sLowBatteryPercent = lowBatteryPercent;
    }

    /**
     * Holder whose fields are read and written only inside synchronized(ML); the holder itself is
     * the monitor.
     */
    private final MustLock ML;

    /**
     * The constructor body runs after the field initializers, so when ML is built the initial
     * Ready state can already stop mAutoSavePoller and use mPrefs. Passing false keeps any stored
     * recovery number for onAllStarted to find.
     */
    public StdSessionManager(Context context) {
        super(context);
        mPrefs = new Prefs(context, "StdSessionManager");
        mWakeLock = new PowerPartialWakeLock("StdSessionManager");
        ML = new MustLock();
    }

    /**
     * Each event carries a stable integer code that is independent of declaration order; fromCode
     * maps a code back to its event.
     */
    public enum Event {
        LAP(6), PAUSE_AUTO(2), PAUSE_USER(3), RESUME_AUTO(4), RESUME_USER(5), START(0), STOP(
                1), START_RECOVERY(
                7), CANCEL_RECOVERY(
                8), SESSION(9);

        /**
         * Unique across all events; the static block below enforces this.
         */
        private final int code;

        Event(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public boolean isStop() {
            return this == Event.STOP;
        }

        /**
         * Array of all events, cached so callers avoid a fresh array from values() on every call.
         */
        public static final Event VALUES[] = Event.values();

        /**
         * Filled once in the static block and never changed afterwards.
         */
        private static SparseArray<Event> CODE_LOOKUP = new SparseArray<>();

        static {
            // A duplicate code throws AssertionError during class initialisation, so a clash shows
            // up the first time Event is used.
            for (Event event : Event.values()) {
                if (CODE_LOOKUP.indexOfKey(event.code) >= 0) {
                    throw new AssertionError("Non unique code " + event.code);
                }
                CODE_LOOKUP.put(event.code, event);
            }
        }

        /**
         * SparseArray.get returns null for a code that no event declares.
         */
        public static Event fromCode(int code) {
            return CODE_LOOKUP.get(code);
        }
    }

    /**
     * Created once per manager; see ML.
     */
    private class MustLock { // Field always accessed with ML locked

        /**
         * The initial state is Ready with the stored recovery number kept, so a workout left live
         * by an earlier run can still be found.
         */
        State state = new State_1_Ready(
                false /* clearWoIdInPrefs */);

        /**
         * The value -1 means unknown. checkBatteryOk allows a start while it is unknown, onPoll
         * reads the battery whenever it is negative, and START resets it to -1 so that the next
         * poll reads the battery again.
         */
        float localBatteryPercent = -1f;
    }

    /**
     * Base of the five states. Every transition builds a new instance, so stateTimeSec restarts at
     * zero on each change. Constructors of subclasses have side effects of their own (poller,
     * prefs, live state), which means building a state is already part of the transition.
     */
    private abstract class State {

        /**
         * Counts onPoll calls received while this instance is current.
         */
        int stateTimeSec = 0;

        int getStateTimeSec() {
            return stateTimeSec;
        }

        /**
         * Shared STOP handling for the three live states. With endWorkout true the recovery number
         * is cleared, STOP is broadcast and the workout is marked not live. With false (used by
         * onStop when foreground recovery is on) the state still returns to Ready, but the stored
         * number stays, so checkStartWorkoutRecovery can recover the workout later. The log file
         * rotates back in both cases.
         */
        void handleEvent_StopWorkout(StdSessionWorkout workout,
                                     boolean endWorkout) {
            workout.liveEndWorkout(getContext(), endWorkout);

            // The new Ready state is built before any broadcast, and its constructor stops the
            // auto-save poller, so no 20 s commit can run against the stopped workout.
            setState(new State_1_Ready(
                            endWorkout /*clearWoIdInPrefs*/),
                    5 /*eventType*/);

            if (endWorkout) {
                Listener.notifySessionEvent(getContext(),
                        workout.getStdWorkoutId(), Event.STOP, null);
                StdWorkoutLiveStateManager.get().setStdWorkoutNotLive(
                        StdDeviceIdManager.get().getAppToken());
            }

            // Rotate back to standard logging
            StdLogcatFileSaverManager.get().rotateLogFile(null,
                    null, true);
        }

        /**
         * setState uses this to decide the time lock and the wake lock; Ready and Recovering count
         * as not live.
         */
        final boolean isLive() {
            return isActive() || isPaused();
        }

        /**
         * Called from StdSessionManager.onPoll while ML is held; Active extends it to apply a
         * deferred auto-pause.
         */
        void onPoll() {
            ++stateTimeSec;
        }

        /**
         * Null in Ready and Recovering. The public getLiveWorkout and every data path depend on
         * this value.
         */
        abstract StdSessionWorkout getLiveWorkout();

        /**
         * Arguments are positional and depend on the event: START takes a Long start time,
         * START_RECOVERY an Integer workout number, STOP a Boolean endWorkout, LAP a String tag,
         * SESSION a String tag followed by an Integer workout type. Only a successful START in
         * Ready returns a non-null value (the new StdWorkoutId).
         */
        abstract Object handleEvent(Event event, Object... args);

        /**
         * Integer state code. It is broadcast as prev/new state in WORKOUT_STATE_CHANGED and
         * returned by getValue for WORKOUT_STATE.
         */
        public abstract int getCruxWorkoutState();

        boolean isPaused() {
            return false;
        }

        boolean isActive() {
            return false;
        }

        boolean isRecovering() {
            return false;
        }

        /**
         * -1 marks states that are not recovering; Recovering overrides this with its latest
         * percent.
         */
        int getRecoveryProgress() {
            return -1;
        }


        @Override
        public abstract String toString();
    }

    /**
     * No Workout.
     */
    private class State_1_Ready extends State {

        /**
         * The constructor stops auto-save and, when asked, removes the recovery number. STOP with
         * endWorkout false, and the initial state, pass false so that the number survives.
         */
        State_1_Ready(boolean clearWoIdInPrefs) {
            mAutoSavePoller.stop();

            if (clearWoIdInPrefs) {
                mPrefs.remove(RECOVERY_WORKOUT_NUM_KEY);
            }
        }

        @Override
        public int getCruxWorkoutState() {
            // The imminent code appears only while Ready and while at least one client is
            // registered.
            return isImminent() ? 5 /* IMMINENT */ : 1 /*READY*/;
        }

        @Override
        StdSessionWorkout getLiveWorkout() {
            return null;
        }

        /**
         * Only START and START_RECOVERY do work here. Auto pause and resume are dropped quietly,
         * and anything else is logged as unexpected and returns null.
         */
        @Override
        Object handleEvent(Event event, Object... args) {
            switch (event) {
                case START: {
                    // Passing false makes a refusal broadcast START_SUPPRESSED_LOW_BATTERY
                    // immediately, and startWorkout then returns null.
                    if (!checkBatteryOk(false)) {
                        L.e("handleEvent", event, "battery too low");
                        break;
                    }

                    // Only an assertion: the START still goes ahead, and the new Active state
                    // later overwrites the stored number.
                    if (mPrefs.contains(RECOVERY_WORKOUT_NUM_KEY)) {
                        Log.assert_("unexpected START while a recovery is waiting");
                    }

                    // Supplied as 0L by the no-argument startWorkout and by the test receiver.
                    Long startTimeMs = (Long) args[0];

                    // The time lock is switched on before the start time is read; setState later
                    // sets it again from isLive.
                    TimeInstant.lockTimeMs(true);

                    // Example: startWorkout() passes 0L, so the start time becomes
                    // TimeInstant.nowMs(); startWorkout(t) with a non-zero t uses t as given.
                    if (startTimeMs == 0L) {
                        startTimeMs = TimeInstant.nowMs();
                    }

                    final StdFileManager mFileManager = StdFileManager.get();
                    final File fitFolder = mFileManager.getFitFolder();
                    File fitDeltasFolder = mFileManager.getFitDeltasFolder();

                    // Both folders must resolve, even when deltas are disabled; otherwise START
                    // logs an FS error and returns null without changing state.
                    if ((fitFolder == null) || (fitDeltasFolder == null)) {
                        L.e("handleEvent", event, "FS error");
                        break;
                    }

                    // Disabling deltas only blanks the folder handed to the workout; it does not
                    // skip the existence check above.
                    if (!sIsFitDeltasEnabled) {
                        fitDeltasFolder = null;
                    }

                    // Parent, workout type, profile name, cloud id, app token and product type are
                    // all read at this moment, so configuration changed later does not alter the
                    // workout's construction.
                    final StdCfgManager mStdCfgManager = StdCfgManager.get();

                    final StdSessionWorkout.Parent parent = mStdCfgManager
                            .getStdSessionWorkoutParent();
                    final int appWorkoutType = mStdCfgManager
                            .getAppWorkoutType(null, null);
                    final String appProfileName = mStdCfgManager.getAppProfileName(
                            null, mStdCfgManager.getAppProfileId(null));
                    final CloudId cloudId = CloudId.getCurrent();
                    final String appToken = StdDeviceIdManager.get()
                            .getAppToken();
                    final int cruxWahooProductTypeApp = StdDeviceIdManager.get()
                            .getCruxWahooProductTypeApp();

                    final StdSessionWorkout newSessionWorkout = new StdSessionWorkout(
                            parent,
                            cloudId,
                            appToken,
                            null,
                            startTimeMs,
                            appWorkoutType,
                            appProfileName,
                            fitFolder,
                            fitDeltasFolder,
                            null,
                            true,
                            3,
                            cruxWahooProductTypeApp);

                    // Rotate to workout logging (on this workout id)
                    StdLogcatFileSaverManager.get().rotateLogFile(
                            "WO:" + newSessionWorkout.getStdWorkoutId()
                                    .getWorkoutNum(),
                            null, true);

                    // Every currently connected sensor is attached using the same start time,
                    // before the state becomes Active, so the workout records its sensor set from
                    // the first moment.
                    addStdFitSensors(startTimeMs, newSessionWorkout);

                    // The Active constructor restarts the auto-save poller, stores the workout
                    // number for recovery and publishes LIVE_ACTIVE; setState then broadcasts the
                    // change and takes the wake lock.
                    setState(new State_2_Active(newSessionWorkout),
                            0 /*eventType*/);

                    Listener.notifySessionEvent(getContext(),
                            newSessionWorkout.getStdWorkoutId(), event, null);
                    StdWorkoutId stdWorkoutId = newSessionWorkout.getStdWorkoutId();

                    // The battery reading is reset so that the next onPoll reads it again, and the
                    // imminent set is emptied because the start it announced has happened.
                    synchronized (ML) {
                        ML.localBatteryPercent = -1f;
                        mImminentClients.clear();
                    }

                    return stdWorkoutId;
                }

                // Reached only from checkStartWorkoutRecovery, which has already removed the
                // stored number. A missing FIT folder or FIT file leaves the state at Ready.
                case START_RECOVERY: {
                    Integer workoutNum = (Integer) args[0];
                    File fitFolder = StdFileManager.get().getFitFolder();
                    if (fitFolder == null) {
                        L.e("handleEvent", event, "FS error");
                        break;
                    }

                    String appToken = StdDeviceIdManager.get().getAppToken();

                    // Looks up the first FIT file matching this app token and workout number.
                    StdFitFile stdFitFile = StdFitFile.queryFirst(fitFolder, appToken, workoutNum);
                    if (stdFitFile == null) {
                        L.e("handleEvent", event, "FIT not found woId=" + workoutNum);
                        break;
                    }

                    final File fitFile = stdFitFile.getFile();

                    // The file's modification time acts as the last write of the workout.
                    final long nowMs = TimeInstant.nowMs();
                    final long lastWriteMs = fitFile.lastModified();
                    // Example: modified 2 h ago with the default 6 h limit gives foreground
                    // recovery (when enabled); 7 h ago, or a negative age from a modification time
                    // later than now, gives background recovery.
                    final long msSinceLastWrite = nowMs - lastWriteMs;

                    // The default is six hours, and the test receiver's SET_MAX_RECOVERY_AGE_MS
                    // can override it.
                    long maxForegroundRecoveryAgeMs = mPrefs.getLong(
                            "maxForegroundRecoveryAgeMs",
                            TimeUnit.HOURS.toMillis(6));

                    L.i("handleEvent", event, workoutNum, "nowMs=" + nowMs,
                            "lastWriteMs=" + lastWriteMs, "msSinceLastWrite=" + msSinceLastWrite,
                            "maxForegroundRecoveryAgeMs=" + maxForegroundRecoveryAgeMs,
                            "sForegroundRecoveryEnabled=" + sForegroundRecoveryEnabled);

                    // All three conditions must hold for foreground recovery; failing any one of
                    // them falls through to background recovery.
                    if (sForegroundRecoveryEnabled &&
                            (msSinceLastWrite >= 0) &&
                            (msSinceLastWrite <= maxForegroundRecoveryAgeMs)) { // Start
                        // foreground
                        // recovery

                        L.i("handleEvent", event, "starting foreground recovery");

                        // The Recovering constructor starts the decode task itself, and its
                        // callbacks later install the recovered workout's state.
                        setState(new State_4_Recovering(stdFitFile, fitFolder),
                                8 /*eventType*/);

                        Listener.notifyRecoveryStarted(getContext());
                        StdAnalyticsManager.trackEvent(
                                new StdAnalyticsEvent_StdSessionManagerRecovery("foreground"));

                    } else { // Start background recovery

                        // In background recovery the state stays Ready, and the decoded workout is
                        // never installed as the live one.
                        L.i("handleEvent", event, "starting background recovery");

                        // Background decode uses the FIT file's own directory as the deltas
                        // folder, whereas foreground recovery passes the FIT folder.
                        final File fitDeltasFolder = fitFile.getParentFile();
                        final StdSessionWorkout.Parent parent = StdCfgManager.get()
                                .getStdSessionWorkoutParent();
                        final CloudId cloudId = CloudId.getCurrent();

                        // The decode task runs asynchronously; this case returns null before it
                        // completes.
                        new StdFitSessionWorkoutDecodeTask(TAG, parent, cloudId, fitFile,
                                fitDeltasFolder) {

                            @Override
                            protected void onImportComplete(StdSessionWorkout newSessionWorkout) {
                                // On a failed decode, nothing is deleted, and no further recovery
                                // is attempted because the stored number is already gone.
                                if (newSessionWorkout == null) {
                                    L.e("onImportComplete", fitFile, "FAILED");
                                    return;
                                }

                                final StdSessionWorkoutState woState = newSessionWorkout.getState();

                                L.i("onImportComplete", fitFile, "OK", woState);

                                // A workout that is still live after decoding is ended with
                                // endWorkout true, so it is closed out as a finished workout.
                                if (woState.isLive()) {
                                    L.i("onImportComplete workout was LIVE, stopping and saving");
                                    newSessionWorkout.liveEndWorkout(StdSessionManager.this.getContext(), true);
                                }

                                // After the import, the stored period record for the source
                                // workout number is deleted, and then its FIT file.
                                StdPeriodDao stdWorkoutDao = StdPeriodDao.queryWorkout(stdFitFile.getAppToken(), stdFitFile.getWorkoutNum());

                                if (stdWorkoutDao != null) {
                                    L.i("onImportComplete background recovery deleting", stdWorkoutDao);
                                    stdWorkoutDao.delete(true, null);
                                } else {
                                    L.e("onImportComplete background recovery StdPeriodDao not found for", stdFitFile);
                                }

                                boolean deleteFit = fitFile.delete();
                                L.ie(deleteFit, "onImportComplete background recovery delete",
                                        fitFile, ToString.obj(deleteFit));
                            }

                            @Override
                            protected void onImportProgress(int progress) {
                                // Logs only every fifth percent to limit log volume.
                                if ((progress % 5) == 0) {
                                    L.v("<< StdFitSessionWorkoutDecodeTask onImportProgress",
                                            progress);
                                }
                            }
                        }.execute();

                        StdAnalyticsManager.trackEvent(
                                new StdAnalyticsEvent_StdSessionManagerRecovery("background"));
                    }

                    break;
                }

                // Auto pause and resume can arrive with no workout running; they are dropped
                // without the unexpected-event error.
                case PAUSE_AUTO:
                case RESUME_AUTO: {
                    // Ignored
                    break;
                }

                default: {
                    L.e("Unexpected event", event, "in state READY");
                    break;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return "Ready";
        }
    }

    /**
     * Active Workout. The workout number is stored for recovery.
     */
    private class State_2_Active extends State {

        /**
         * The same workout object passes unchanged through Active and the two Paused states until
         * STOP.
         */
        final StdSessionWorkout workout;

        /**
         * Set when an auto-pause arrives inside the mute window. onPoll acts on it, and
         * RESUME_AUTO clears it.
         */
        boolean autoPausePending = false;

        /**
         * Auto-save runs only in this state. Paused and Ready constructors stop it, and every
         * resume builds a new Active instance, which restarts it.
         */
        State_2_Active(StdSessionWorkout workout) {
            this.workout = workout;

            mAutoSavePoller.restart();
            mPrefs.putInt(RECOVERY_WORKOUT_NUM_KEY, workout.getStdWorkoutId().getWorkoutNum());

            StdWorkoutLiveStateManager.get().setStdWorkoutLiveState(
                    workout.getStdWorkoutId(),
                    StdWorkoutLiveState.LIVE_ACTIVE,
                    StdWorkoutLiveSource.LOCAL);
        }

        @Override
        StdSessionWorkout getLiveWorkout() {
            return workout;
        }

        @Override
        Object handleEvent(Event event, Object... args) {
            switch (event) {
                case STOP: {
                    // Taken from stopWorkout's saveItAndSync flag; it must be a Boolean, or the
                    // cast fails.
                    Boolean endWorkout = (Boolean) args[0];
                    handleEvent_StopWorkout(workout, endWorkout);
                    break;
                }
                case PAUSE_AUTO: {
                    // Auto-pause is accepted only once this Active instance has counted
                    // AUTO_PAUSE_MUTE_TIME_SEC polls, which stops a pause arriving right after a
                    // resume from undoing it.
                    if (getStateTimeSec() >= AUTO_PAUSE_MUTE_TIME_SEC) {
                        workout.livePause(false /*isUserPause*/);
                        setState(new State_3b_PausedAuto(workout), 2 /*eventType*/);

                        Listener.notifySessionEvent(getContext(), workout.getStdWorkoutId(), event, null);
                    } else {
                        // The request is remembered rather than dropped; onPoll replays it once
                        // the window has passed.
                        L.i("handleEvent PAUSE_AUTO too soon since resume,");
                        autoPausePending = true;
                    }

                    break;
                }

                case PAUSE_USER: {
                    // A user pause always applies at once, without the mute window.
                    workout.livePause(true /*isUserPause*/);
                    setState(new State_3a_PausedUser(workout), 1 /*eventType*/);

                    Listener.notifySessionEvent(getContext(), workout.getStdWorkoutId(), event, null);
                    break;
                }

                // An auto-resume while already active only cancels a deferred auto-pause.
                case RESUME_AUTO:
                    autoPausePending = false;
                    break;

                case LAP: {
                    workout.liveLap();

                    // lap() turns null into "", and notifySessionEvent leaves out an empty tag, so
                    // listeners then receive a null intentTag.
                    String intentTag = (String) args[0];
                    Listener.notifySessionEvent(getContext(),
                            workout.getStdWorkoutId(), event, intentTag);
                    break;
                }

                case SESSION: {
                    String intentTag = (String) args[0];
                    // session(int) passes a null tag followed by the sport type.
                    Integer cruxWorkoutType = (Integer) args[1];

                    // Starts a new session of the given type inside the live workout, then
                    // broadcasts SESSION.
                    workout.liveSession(cruxWorkoutType);
                    Listener.notifySessionEvent(getContext(),
                            workout.getStdWorkoutId(), event, intentTag);
                    break;
                }
                default:
                    L.e("Unexpected event", event, "in state Active");
                    break;
            }
            return null;
        }

        /**
         * Lets a deferred auto-pause take effect without a new request once enough polls have
         * passed.
         */
        @Override
        void onPoll() {
            super.onPoll();

            if (autoPausePending && getStateTimeSec() >= AUTO_PAUSE_MUTE_TIME_SEC) {
                // Calls this state's own handler, which now passes the window check and moves to
                // PausedAuto. This runs while onPoll holds ML, and setState's synchronized(ML)
                // re-enters the same monitor, which Java allows.
                handleEvent(Event.PAUSE_AUTO);
            }
        }

        @Override
        public int getCruxWorkoutState() {
            return 2 /* ACTIVE */;
        }

        @Override
        boolean isActive() {
            return true;
        }

        @Override
        public String toString() {
            return "Active";
        }
    }

    /**
     * Paused by user Workout. The workout number is stored for recovery.
     */
    private class State_3a_PausedUser extends State {

        /**
         * The workout the user paused; it is carried on to Active on resume.
         */
        final StdSessionWorkout workout;

        /**
         * Auto-save stops while paused. The number is stored again so that recovery still finds
         * it, and the live state is published as paused.
         */
        State_3a_PausedUser(StdSessionWorkout workout) {
            this.workout = workout;

            mAutoSavePoller.stop();
            mPrefs.putInt(RECOVERY_WORKOUT_NUM_KEY, workout.getStdWorkoutId().getWorkoutNum());

            StdWorkoutLiveStateManager.get().setStdWorkoutLiveState(
                    workout.getStdWorkoutId(),
                    StdWorkoutLiveState.LIVE_PAUSED,
                    StdWorkoutLiveSource.LOCAL);
        }

        @Override
        StdSessionWorkout getLiveWorkout() {
            return workout;
        }

        @Override
        Object handleEvent(Event event, Object... args) {
            final Context context = getContext();

            switch (event) {
                case STOP: {
                    Boolean endWorkout = (Boolean) args[0];
                    handleEvent_StopWorkout(workout, endWorkout);
                    break;
                }

                // A user pause can be ended only by the user. An auto-resume is refused and
                // broadcast with the workout number, so the UI can react to it.
                case RESUME_AUTO: {
                    L.w("Auto-resume not allowed");
                    Listener.notifyAutoResumeSupressed(context,
                            workout.getStdWorkoutId().getWorkoutNum());
                    break;
                }
                // The new Active instance starts its counter at zero, so auto-pauses stay muted
                // for the first polls after the resume.
                case RESUME_USER: {
                    workout.liveResume(true);
                    setState(new State_2_Active(workout), 3 /*eventType*/);

                    Listener.notifySessionEvent(getContext(),
                            workout.getStdWorkoutId(), event, null);
                    break;
                }

                default: {
                    L.e("Unexpected event", event, "in state PausedUser");
                    break;
                }
            }
            return null;
        }

        @Override
        boolean isPaused() {
            return true;
        }

        @Override
        public int getCruxWorkoutState() {
            return 3 /* PAUSED_USER */;
        }

        @Override
        public String toString() {
            return "PausedUser";
        }
    }

    /**
     * Paused by auto-pause Workout. The workout number is stored for
     * recovery.
     */
    private class State_3b_PausedAuto extends State {

        /**
         * The workout that auto-pause paused; it is carried on to Active when either resume
         * arrives.
         */
        final StdSessionWorkout workout;

        /**
         * Same side effects as the user-paused constructor; only the reported state code differs.
         */
        State_3b_PausedAuto(StdSessionWorkout workout) {
            this.workout = workout;

            mAutoSavePoller.stop();
            mPrefs.putInt(RECOVERY_WORKOUT_NUM_KEY, workout.getStdWorkoutId().getWorkoutNum());

            StdWorkoutLiveStateManager.get().setStdWorkoutLiveState(
                    workout.getStdWorkoutId(),
                    StdWorkoutLiveState.LIVE_PAUSED,
                    StdWorkoutLiveSource.LOCAL);
        }

        @Override
        StdSessionWorkout getLiveWorkout() {
            return workout;
        }

        @Override
        Object handleEvent(Event event, Object... args) {
            final Context context = getContext();

            switch (event) {
                case STOP: {
                    Boolean endWorkout = (Boolean) args[0];
                    handleEvent_StopWorkout(workout, endWorkout);
                    break;
                }

                // Unlike a user pause, an auto pause accepts both resume kinds.
                case RESUME_AUTO:
                case RESUME_USER: {
                    // The resume kind is passed to the workout and also chooses which event type
                    // setState broadcasts.
                    boolean isUserResume = event == Event.RESUME_USER;

                    workout.liveResume(isUserResume);
                    setState(new State_2_Active(workout),
                            isUserResume ? 3 : 4 /*eventType*/);

                    Listener.notifySessionEvent(getContext(),
                            workout.getStdWorkoutId(), event, null);
                    break;
                }

                default: {
                    L.e("Unexpected event", event, "in state PausedAuto");
                    break;
                }
            }
            return null;
        }

        @Override
        boolean isPaused() {
            return true;
        }

        @Override
        public int getCruxWorkoutState() {
            return 4 /* PAUSED_AUTO */;
        }

        @Override
        public String toString() {
            return "PausedAuto";
        }
    }

    /**
     * Recovering a workout from its FIT file.
     */
    private class State_4_Recovering extends State {

        /**
         * Latest percent reported by the decode task; getRecoveryProgress reads it under ML.
         */
        int progressPercent = 0;

        /**
         * Set by CANCEL_RECOVERY. The decode task keeps running, and its completion callback reads
         * this flag to decide whether to install the result.
         */
        boolean cancelled = false;

        /**
         * Decoding starts here in the constructor, before setState installs this state, so the
         * completion callbacks may run after any later state change.
         */
        State_4_Recovering(StdFitFile stdFitFile, File fitFolder) {
            final File fitFile = stdFitFile.getFile();

            // Rotate to recovery logging (on this workout id)
            StdLogcatFileSaverManager.get().rotateLogFile(
                    "WO:" + stdFitFile.getStdWorkoutId().getWorkoutNum(),
                    null, true);

            final StdSessionWorkout.Parent parent = StdCfgManager.get()
                    .getStdSessionWorkoutParent();
            final CloudId cloudId = CloudId.getCurrent();

            // The foreground decode passes the FIT folder as its deltas folder.
            new StdFitSessionWorkoutDecodeTask(TAG, parent, cloudId, fitFile,
                    fitFolder) {

                @Override
                protected void onImportProgress(int progressPercent) {
                    L.i("onImportProgress", progressPercent);

                    // Saved for getRecoveryProgress, and broadcast so the UI can show progress.
                    State_4_Recovering.this.progressPercent = progressPercent;
                    Listener.notifyRecoveryProgress(StdSessionManager.this.getContext(), progressPercent);
                }

                // Installs the recovered workout in the state matching its decoded status. On
                // cancel or failure it only tidies up. In every outcome it then deletes the source
                // period record and FIT file, and broadcasts RECOVERY_COMPLETE.
                @Override
                protected void onImportComplete(StdSessionWorkout newSessionWorkout) {
                    Context context = StdSessionManager.this.getContext();
                    if (newSessionWorkout != null) {
                        L.i("<< StdFitSessionWorkoutDecodeTask onImportComplete recovery",
                                newSessionWorkout, "cancelled=" + cancelled);
                        StdSessionWorkoutState woState = newSessionWorkout.getState();
                        Log.i(TAG, "onImportComplete recovered workout state", woState);
                        // After a cancel the state is already Ready, so a decoded workout that is
                        // still live is simply ended and never installed.
                        if (cancelled) {
                            if (woState.isLive()) {
                                L.i("onImportComplete foreground recovery cancelled, end the live workout");
                                newSessionWorkout.liveEndWorkout(context, true);

                            } else {
                                L.i("onImportComplete foreground recovery cancelled, workout already ended");
                            }
                        } else {

                            switch (woState) {

                                // A workout recovered while active is first paused as an auto
                                // pause and installed as PausedAuto. The resumeWorkout call then
                                // sends RESUME_USER through that newly installed state, which
                                // moves it to Active with a fresh counter.
                                case ACTIVE: {
                                    L.i("onImportComplete ACTIVE simulating pause at",
                                            newSessionWorkout.getTimeMs());
                                    newSessionWorkout.livePause(false /*isUserPause*/);
                                    // Cleared in all three install branches before setState puts
                                    // the workout into a state.
                                    newSessionWorkout.setTimeNowProvider(null);
                                    setState(new State_3b_PausedAuto(newSessionWorkout),
                                            10 /*eventType*/);
                                    // Dispatches to whatever state is current. Straight after the
                                    // setState above that is the PausedAuto instance just built,
                                    // so the result is a user resume.
                                    resumeWorkout();
                                    break;
                                }

                                case PAUSED_USER: {
                                    newSessionWorkout.setTimeNowProvider(null);
                                    setState(new State_3a_PausedUser(newSessionWorkout),
                                            10 /*eventType*/);
                                    break;
                                }

                                case PAUSED_AUTO: {
                                    newSessionWorkout.setTimeNowProvider(null);
                                    setState(new State_3b_PausedAuto(newSessionWorkout),
                                            10 /*eventType*/);
                                    break;
                                }

                                // A completed workout has nothing to resume; Ready(true) also
                                // removes any stored number.
                                case COMPLETE: {
                                    Log.e(TAG,
                                            "onImportComplete foreground recovered a complete workout unexpected");
                                    setState(new State_1_Ready(true /* clearWoIdInPrefs */),
                                            10 /*eventType*/);
                                    break;
                                }
                            }
                        }
                    } else {
                        L.e("<< StdFitSessionWorkoutDecodeTask onImportComplete recovery FAILED cancelled="
                                + cancelled);

                        // On a cancelled failure the state is already Ready, so it is left alone;
                        // otherwise the failure returns the state to Ready and removes the stored
                        // number.
                        if (!cancelled) {
                            setState(new State_1_Ready(true /* clearWoIdInPrefs */),
                                    5 /*eventType*/);
                        }
                    }

                    // This cleanup runs for success, failure and cancel alike, once the result has
                    // been installed or dropped.
                    StdPeriodDao stdWorkoutDao = StdPeriodDao.queryWorkout(stdFitFile.getAppToken(), stdFitFile.getWorkoutNum());

                    if (stdWorkoutDao != null) {
                        L.i("onImportComplete foreground recovery deleting", stdWorkoutDao);
                        stdWorkoutDao.delete(true, StdSessionManager.this.TAG());
                    } else {
                        L.e("onImportComplete foreground recovery StdPeriodDao not found for", stdFitFile);
                    }

                    boolean delete = fitFile.delete();
                    L.ie(delete, "onImportComplete foreground recovery delete", fitFile, ToString
                            .obj(delete));

                    Listener.notifyRecoveryComplete(context);
                }

            }.execute();
        }

        @Override
        StdSessionWorkout getLiveWorkout() {
            // While recovering, sensor data reaches only the total set, and isLive() reports
            // false.
            return null; // Not available yet
        }

        @Override
        int getRecoveryProgress() {
            return progressPercent;
        }

        /**
         * Only CANCEL_RECOVERY is acted on; every other event, including stop and start, is logged
         * and ignored until recovery finishes.
         */
        @Override
        Object handleEvent(Event event, Object... args) {
            switch (event) {
                case CANCEL_RECOVERY: {
                    L.i("handleEvent", event);

                    // The flag is set before leaving the state, so the completion callback sees
                    // the cancel.
                    cancelled = true;

                    // Ready(true) clears the stored number, so the cancelled workout will not be
                    // recovered again.
                    setState(new State_1_Ready(true /* clearWoIdInPrefs */), 9 /*eventType*/);

                    Listener.notifyRecoveryComplete(getContext());
                    break;
                }

                default: {
                    L.e("handleEvent", event, "ignored while recovering");
                    break;
                }
            }
            return null;
        }

        @Override
        public int getCruxWorkoutState() {
            return 6 /* RECOVERING */;
        }

        @Override
        boolean isRecovering() {
            return true;
        }

        @Override
        public String toString() {
            return "Recovering";
        }
    }

    /*
     * The single set of total average min max values 
     */
    private final StdDataAvgMinMaxSet mTotalAvgMinMaxSet = new StdDataAvgMinMaxSet(
            new StdDataAvgMinMaxSet.Parent() {
                // Zero power and zero cadence samples count towards the process-wide averages.
                @Override
                public boolean isIncludeZerosInAvgPower() {
                    return true;
                }

                @Override
                public boolean isIncludeZerosInAvgCadence() {
                    return true;
                }
            }, "total") {

        // Measures duration by process uptime, so the total set spans the whole app run regardless
        // of workouts.
        @Override
        protected long getActiveDurationMs() {
            return TimePeriod.upTimeMs();
        }
    };

    /*
     * The StdSensorManagerDataListener 
     */
    private final StdSensorManagerDataListener mStdSensorManagerDataListener = new StdSensorManagerDataListener() {
        // Registered in onAllStarted and removed in onStop; each callback forwards directly to the
        // matching public add method.
        @Override
        public void onDeltaData(int sensorHandle, CruxDataType dataType,
                                long watchTimeMs, long startMs, long endMs, double value) {
            addDeltaData(sensorHandle, dataType, watchTimeMs, startMs, endMs, value);
        }

        @Override
        public void onInstantData(int sensorHandle, CruxDataType dataType,
                                  long watchTimeMs, double value) {
            addInstantData(sensorHandle, dataType, watchTimeMs, value);
        }

        @Override
        public void onStdFitMesg(StdFitMesg stdFitMesg) {
            addMesg(stdFitMesg);
        }
    };

    /**
     * Add a StdSensor Delta value to the app level StdSessionWorkout instance.
     */
    public void addDeltaData(int sensorId, CruxDataType dataType, long watchTimeMs, long startMs,
                             long endMs, double value) {
        // Add delta to single set of average min max values
        mTotalAvgMinMaxSet.addDelta(dataType, startMs, endMs, value);

        // The total set receives every delta even when no workout is live; the workout receives it
        // only while getLiveWorkout is non-null, which excludes Ready and Recovering.
        StdSessionWorkout workout = getLiveWorkout();
        if (workout != null) {
            workout.addDelta(sensorId, dataType, watchTimeMs, startMs, endMs, value);
        }
    }

    /**
     * Add a StdSensor Instantaneous value to the app level StdSessionWorkout
     * instance.
     */
    public void addInstantData(int sensorId, CruxDataType dataType, long watchTimeMs, double value) {
        // Pass instant to the single set of average min max values
        mTotalAvgMinMaxSet.addInstant(dataType, watchTimeMs, value);

        // Instants follow the same rule as deltas; onPoll also uses this path for local battery
        // readings, with sensor id 0.
        StdSessionWorkout workout = getLiveWorkout();
        if (workout != null) {
            workout.addInstant(sensorId, dataType, watchTimeMs, value);
        }
    }


    /**
     * Add a FIT Mesg to the app level StdSessionWorkout instance.
     */
    public void addMesg(Mesg mesg) {
        L.v("addMesg", mesg);
        // Messages are dropped when no workout is live, and are stamped with the current time
        // rather than any time they carry.
        StdSessionWorkout workout = getLiveWorkout();
        if (workout != null) {
            long timeMs = TimeInstant.nowMs();
            workout.addMesg(timeMs, new CruxFitSdkMesg(mesg));
        }
    }

    /**
     * Add a FIT Mesg to the app level StdSessionWorkout instance.
     */
    public void addMesg(StdFitMesg stdFitMesg) {
        L.v("addMesg", stdFitMesg);

        StdSessionWorkout workout = getLiveWorkout();
        if (workout != null) {
            Mesg mesg = stdFitMesg.getMesg();

            // A StdFitMesg that yields no Mesg is logged and skipped.
            if (mesg != null) {
                workout.addMesg(TimeInstant.nowMs(), new CruxFitSdkMesg(mesg));
            } else {
                L.e("addMesg getMesg FAILED", stdFitMesg);
            }
        }
    }

    /**
     * Manually pause the workout.
     */
    public void pauseWorkout() {
        L.i("pauseWorkout");
        // Dispatched to the current state. Only Active acts on it, and any other state logs it as
        // unexpected.
        handleEvent(Event.PAUSE_USER);
    }

    /**
     * Automatically pause the workout.
     */
    public void autoPauseWorkout() {
        L.i("autoPauseWorkout");
        // Active may defer this request while it is inside the mute window; Ready ignores it
        // quietly.
        handleEvent(Event.PAUSE_AUTO);
    }

    /**
     * Manually resume a paused workout,
     */
    public void resumeWorkout() {
        L.i("resumeWorkout");
        // Ends a user or auto pause. In Active it is logged as unexpected.
        handleEvent(Event.RESUME_USER);
    }

    /**
     * Automatically resume a paused workout.
     */
    public void autoResumeWorkout() {
        L.i("autoResumeWorkout");
        // Refused with a broadcast in PausedUser, resumes from PausedAuto, and in Active cancels a
        // pending auto-pause.
        handleEvent(Event.RESUME_AUTO);
    }

    public void lap(String intentTag) {
        L.i("lap", intentTag);
        // Null becomes "", which the broadcast leaves out, so listeners get a null intentTag.
        if (intentTag == null) {
            intentTag = "";
        }

        handleEvent(Event.LAP, intentTag);
    }

    public void lap() {
        lap(null);
    }

    public void session(int sportType) {
        L.i("session", CruxWorkoutType.toString(sportType));
        // The tag slot is null, so the broadcast carries no intentTag; the sport type is logged
        // through CruxWorkoutType.toString.
        handleEvent(Event.SESSION, null, sportType);
    }

    public StdWorkoutId startWorkout(long watchTimeMs) {
        L.i("startWorkout", watchTimeMs);
        // Returns null unless the state was Ready and the battery and file-system checks passed.
        return (StdWorkoutId) handleEvent(Event.START, watchTimeMs);
    }

    public StdWorkoutId startWorkout() {
        L.i("startWorkout");
        return (StdWorkoutId) handleEvent(Event.START, 0L);
    }

    public void stopWorkout(boolean saveItAndSync) {
        L.i("stopWorkout full=" + saveItAndSync);
        // Acts only in a live state. False moves to Ready but keeps the recovery number (see
        // handleEvent_StopWorkout).
        handleEvent(Event.STOP, saveItAndSync);
    }

    public void stopWorkout() {
        stopWorkout(true /* saveItAndSync */);
    }

    public void stopWorkoutAndDiscard() {
        // The workout is captured before stopping, because after the stop getLiveWorkout returns
        // null and its id would be lost.
        StdSessionWorkout workout = getLiveWorkout();
        if (workout == null) {
            L.e("stopWorkoutAndDiscard no workout");
        } else {
            stopWorkout();
            String appToken = StdDeviceIdManager.get().getAppToken();
            int workoutId = workout.getStdWorkoutId().getWorkoutNum();
            L.i("stopWorkoutAndDiscard", appToken, workoutId);
            // Removes the period records and FIT files of the workout that was just ended and
            // saved.
            deleteWorkout(appToken, workoutId);
        }

    }

    public void cancelRecovery() {
        L.i("cancelRecovery");
        // Acts only in Recovering; elsewhere it is logged as unexpected.
        handleEvent(Event.CANCEL_RECOVERY);
    }

    /**
     * A three-way result: null when no workout is live, otherwise the workout's own active flag.
     */
    public Boolean getWorkoutState() {
        StdSessionWorkout workout = getLiveWorkout();
        return workout != null ? workout.isActive() : null;
    }

    public boolean isLive() {
        // False during recovery, because Recovering has no workout yet.
        return getLiveWorkout() != null;
    }

    public boolean isLiveActive() {
        synchronized (ML) {
            // Reads the state's flag under ML, so it reflects the current state object rather than
            // the workout's own status.
            return ML.state.isActive();
        }
    }

    public boolean isRecovering() {
        synchronized (ML) {
            return ML.state.isRecovering();
        }
    }

    public int getRecoveryProgress() {
        synchronized (ML) {
            return ML.state.getRecoveryProgress();
        }
    }

    public int getCruxWorkoutState() {
        synchronized (ML) {
            return ML.state.getCruxWorkoutState();
        }
    }

    /**
     * @return the StdMapPath of the live workout, or null if there is none.
     */
    public StdMapPath getStdMapPath() {
        StdSessionWorkout workout = getLiveWorkout();
        return workout == null ? null : workout.getStdMapPath();
    }

    /**
     * @return the buffered locations of the live workout for the given
     * location, or null if there is no live workout.
     */
    public StdMapPath getBufferedLocations(LatLng location) {
        StdSessionWorkout workout = getLiveWorkout();
        return workout != null ? workout.getBufferedLocations(location) : null;
    }

    /**
     * @return the last location of the workout (if any)
     */
    public LatLng getLastLocation() {
        StdSessionWorkout workout = getLiveWorkout();
        return workout == null ? null : workout.getLastLocation();
    }

    /**
     * The lock protects only the read of the state; the returned workout is then used by callers
     * without ML.
     */
    public StdSessionWorkout getLiveWorkout() { // all the others depend on this
        synchronized (ML) {
            return ML.state.getLiveWorkout();
        }
    }

    @Override
    public StdValue getValue(CruxDefn defn) {
        CruxDataType dataType = defn.getCruxDataType();

        switch (dataType) { // special cases
            case WORKOUT_STATE: {
                // Answers from the manager's state code, so the imminent and recovering codes show
                // even when no workout exists.
                int cruxWorkoutState = getCruxWorkoutState();
                return StdValue.Known(defn, TimeInstant.nowMs(), cruxWorkoutState);
            }
            case WORKOUT_TYPE: {
                // Read from configuration rather than from the workout, so it answers even when
                // nothing is live.
                int cruxWorkoutStateType = StdCfgManager.get().getAppWorkoutType(null, null);
                return StdValue.Known(defn, TimeInstant.nowMs(), cruxWorkoutStateType);
            }
            default: {
                IStdValueProvider values = getPeriod(defn);

                if (values != null) {
                    StdValue value = values.getValue(defn);

                    if (value != null) {
                        return value;
                    }

                    return StdValue.NotSourced(defn);
                }

                return StdValue.NoWorkout(defn);
            }
        }
    }

    /**
     * Maps the definition's period type onto a value provider: the total set, the live workout, or
     * one of its sessions or laps chosen by index code.
     */
    private IStdValueProvider getPeriod(CruxDefn defn) {
        CruxPeriodDefn periodDefn = defn.getStdPeriodDefn();
        CruxPeriodType periodType = periodDefn.getStdPeriodType();

        StdSessionWorkout workout = getLiveWorkout();

        switch (periodType) {
            // Day and length periods are never served here; the caller then reports NoWorkout.
            case DAY:
            case LENGTH: {
                // No can do
                L.e("getPeriod unexpected periodType", periodType);
                return null;
            }
            default:
                Log.assert_(periodType);
                return null;
            case TOTAL:
                return mTotalAvgMinMaxSet;
            case WORKOUT:
                return workout;
            case SESSION:
            case LAP: {
                if (workout == null) {
                    return null;
                }

                // Sessions or laps are copied into a fresh Array, so the popLast calls below leave
                // the workout's own lists untouched.
                Array<IStdValueProvider> periods = new Array<>();

                if (periodType == CruxPeriodType.SESSION) {
                    periods.addAll(workout.getSessions());
                } else {
                    periods.addAll(workout.getLaps());
                }
                int indexCode = periodDefn.getIndexCode();

                // Two reserved codes ask for the completed period with the lowest or highest
                // value. Example: laps L0, L1, L2 with L2 current; MAX_VALUE pops L2 and returns
                // whichever of L0 and L1 has the smaller known value for defn.
                if (indexCode == Integer.MAX_VALUE) {
                    periods.popLast(); // Don't consider current period
                    return lowest(defn, periods);
                } else if (indexCode == Integer.MAX_VALUE - 1) {
                    periods.popLast(); // Don't consider current period
                    return highest(defn, periods);
                } else {
                    // Any other code is an ordinary index; see getIndex for negative codes.
                    return periods.get(getIndex(indexCode, periods.size()));
                }

            }

        }
    }

    /**
     * Scans the periods for the smallest known value of defn. Periods with no value, or none
     * usable by asKnown(true), are skipped; on a tie the first one wins; null is returned when
     * nothing qualifies.
     */
    private static IStdValueProvider lowest(CruxDefn defn,
                                            Array<IStdValueProvider> periods) {
        IStdValueProvider lowest = null;
        Double min = null;
        for (IStdValueProvider n : periods) {
            StdValue value = n.getValue(defn);
            if (value != null) {
                StdValue.Known known = value.asKnown(true);
                if (known != null) {
                    if (min == null || known.getValue() < min) {
                        lowest = n;
                        min = value.getValue();
                    }
                }
            }
        }
        return lowest;
    }

    /**
     * Mirror of lowest that keeps the largest value; ties again keep the first period.
     */
    private static IStdValueProvider highest(CruxDefn defn,
                                             Array<IStdValueProvider> periods) {
        IStdValueProvider highest = null;
        Double max = null;
        for (IStdValueProvider n : periods) {
            StdValue value = n.getValue(defn);
            if (value != null) {
                StdValue.Known known = value.asKnown(true);
                if (known != null) {
                    if (max == null || known.getValue() > max) {
                        highest = n;
                        max = value.getValue();
                    }
                }
            }
        }
        return highest;
    }

    /**
     * Non-negative indexes count from the start and negative ones from the end. Example: size 3
     * with index -1 gives 2 (the current period), and with -3 gives 0.
     */
    private static int getIndex(int index, int size) {
        return index >= 0 ? index : size + index;
    }

    /**
     * @return a {@link StdValueHistory} for the specified history.
     */
    public StdValueHistory getValueHistory(StdValueHistoryDefn defn) {
        // Null when nothing is live; otherwise the live workout builds the history.
        StdSessionWorkout workout = getLiveWorkout();
        return workout == null ? null : workout.getValueHistory(defn);
    }

    public boolean isImminent() {
        // Counts registrations only; the state code reflects this only while Ready.
        return (mImminentClients.size() > 0);
    }

    /**
     * Register a client for which a workout start is imminent.
     */
    public void registerImminent(String clientId) {
        L.i("registerImminent", clientId);

        final boolean wasImminent = isImminent();

        mImminentClients.add(clientId);

        if (!wasImminent) {
            Listener.notifyImminent(getContext(), true);
        }
    }

    /**
     * Broadcasts only when the last client leaves; removing an unknown id changes nothing and
     * sends nothing.
     */
    public void deregisterImminent(String clientId) {
        L.i("deregisterImminent", clientId);

        final boolean wasImminent = isImminent();

        mImminentClients.remove(clientId);

        final boolean mIsImminent = isImminent();
        if (wasImminent != mIsImminent) {
            Listener.notifyImminent(getContext(), mIsImminent);
        }
    }

    /**
     * Deletes every matching period record not already deleted, then every matching FIT file. The
     * count is kept in a one-element array so the anonymous callback can increment it, and it
     * covers deletions the callback made before this method returns.
     */
    public int deleteWorkout(final String appToken, final int workoutNum) {
        L.i("deleteWorkout", appToken, workoutNum);

        final int[] count = new int[1];

        StdPeriodDao.queryWorkouts(appToken, workoutNum, new StdPeriodDao.StdPeriodDaosCallback() {
            @Override
            public void onPreComplete(List<StdPeriodDao> stdPeriodDaos) {
                if (stdPeriodDaos.isEmpty()) {
                    L.e("deleteWorkout StdPeriodDao not found", appToken, workoutNum);
                }
                for (StdPeriodDao stdPeriodDao : stdPeriodDaos) {
                    if (!stdPeriodDao.isDeleted()) {
                        stdPeriodDao.delete(true, TAG());
                        L.i("deleteWorkout deleting", stdPeriodDao);
                        count[0]++;
                    } else {
                        L.i("deleteWorkout already deleted", stdPeriodDao);
                    }
                }
            }
        });

        // FIT files are removed independently of the database result; a missing FIT folder only
        // logs an error.
        File fitFolder = StdFileManager.get().getFitFolder();
        if (fitFolder != null) {
            List<StdFitFile> stdFitFiles = StdFitFile.query(fitFolder, appToken, workoutNum);
            if (!stdFitFiles.isEmpty()) {
                for (StdFitFile stdFitFile : stdFitFiles) {
                    boolean delete = stdFitFile.getFile().delete();
                    L.ie(delete, "deleteWorkout deleting", stdFitFile, ToString.ok(delete));
                }
            } else {
                L.v("deleteWorkout StdFitFile not found", appToken, workoutNum);
            }
        } else {
            L.e("deleteWorkout getFitFolder FAILED");
        }

        return count[0];
    }

    /*
     * The StdSensorListener 
     */
    private final StdSensor.Listener mStdSensorListener = new StdSensor.Listener() {
        // A reconnecting sensor is re-added to the live workout with forceUpdate, so the workout
        // picks up its current details.
        @Override
        protected void onConnectionStateChanged(int sensorHandle,
                                                HardwareConnectorEnums.SensorConnectionState connectionState) {
            L.i("<< StdSensor onConnectionStateChanged", sensorHandle, connectionState);

            // Disconnects are only logged, and the sensor stays in the workout.
            if (connectionState.isConnected()) {
                addStdFitSensor(sensorHandle, true /*forceUpdate*/, false /*refreshSensor*/);
            }
        }
    };

    /*
     * The StdDeviceInfoProcessorListener 
     */
    private final StdDeviceInfoProcessor.Listener mStdDeviceInfoProcessorListener = new StdDeviceInfoProcessor.Listener() {
        @Override
        protected void onDeviceInfoChanged(int sensorHandle) {
            L.i("<< StdDeviceInfoProcessor onDeviceInfoChanged", sensorHandle);
            addStdFitSensor(sensorHandle, true  /*forceUpdate*/, false /*refreshSensor*/);
        }
    };

    /*
     * The StdManualZeroProcessor.Listener 
     */
    private final StdManualZeroProcessor.Listener mStdManualZeroProcessorListener = new StdManualZeroProcessor.Listener() {
        @Override
        protected void onManualZeroComplete(int sensorHandle, int calibrationMin, int calibrationMax, int calibrationSuccess) {
            L.i("<< StdManualZeroProcessor onManualZeroComplete", sensorHandle, calibrationMin, calibrationMax, calibrationSuccess);
            addStdFitSensor(sensorHandle, true  /*forceUpdate*/, false /*refreshSensor*/);
        }
    };

    /*
     * The StdCfgManagerListener 
     */
    private final StdCfgManager.Listener mStdCfgManagerListener = new StdCfgManager.Listener() {

        // Main-thread handler used to debounce the calibration refreshes below.
        private final Handler mHandler = Handler.main(TAG);

        @Override
        protected void onCfgChanged(String appToken, int profileId,
                                    StdCfgType cfg, String value) {
            switch (cfg) {
                // A workout type change is applied to both the live workout and its current
                // session; with no live workout it does nothing.
                case WORKOUT_TYPE: {
                    StdSessionWorkout workout = getLiveWorkout();
                    if (workout != null) {
                        int cruxWorkoutType = StdCfgManager.get().getAppWorkoutType(null,
                                null);
                        workout.setCruxWorkoutTypeForWorkout(cruxWorkoutType);
                        workout.setCruxWorkoutTypeForSession(cruxWorkoutType);
                    }
                    break;
                }

                default:
                    break;
            }
        }

        @Override
        protected void onSensorCfgChanged(String appToken, final int sensorId,
                                          StdSensorCfgType cfg, String value) {
            switch (cfg) {
                case CTF_OFFSET_HZ:
                case CTF_SLOPE_NM_HZ: {
                    // Every pending refresh is cancelled before a new one is scheduled 1000 ms
                    // ahead, so a burst of calibration changes produces one addStdFitSensor call,
                    // for the sensorId received last.
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addStdFitSensor(sensorId, false /*forceUpdate*/, true /*refreshSensor*/);
                        }
                    }, 1000);
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * Does nothing when no workout is live or the handle is unknown to StdSensorManager; otherwise
     * it adds the sensor at the current time with the given flags.
     */
    private void addStdFitSensor(int sensorHandle, boolean forceUpdate, boolean refreshSensor) {
        StdSessionWorkout workout = getLiveWorkout();
        if (workout == null) {
            L.v("addStdFitSensor no workout");
            return;
        }

        StdSensor stdSensor = StdSensorManager.get().getSensor(sensorHandle);
        if (stdSensor == null) {
            L.e("addStdFitSensor StdSensor not found", sensorHandle);
            return;
        }

        L.i("addStdFitSensor", stdSensor);
        workout.addStdFitSensor(TimeInstant.nowMs(), stdSensor, forceUpdate, refreshSensor);
    }

    /**
     * Static so that START can call it on a workout not yet installed. Only connected sensors are
     * added. The refreshSensor flag is true only when the manufacturer name maps to id 6, and a
     * missing name keeps -1.
     */
    private static void addStdFitSensors(long watchTimeMs, StdSessionWorkout workout) {

        StdSensorManager stdSensorManager = StdSensorManager.get();
        for (StdSensor stdSensor : stdSensorManager.getSensors()) {
            if (stdSensor.isConnected()) {
                String deviceManufacturer = stdSensor.getDeviceInfo(DeviceInfo.Type.MANUFACTURER_NAME);
                int manufacturerId = -1;
                if (deviceManufacturer != null) {
                    manufacturerId = CruxFitManufacturer.fromKey(deviceManufacturer);
                }
                boolean sensorMatchesDevice = (manufacturerId == 6);
                workout.addStdFitSensor(watchTimeMs, stdSensor, true /*forceUpdate*/,
                        sensorMatchesDevice);
            }
        }
    }

    @Override
    public void onAllStarted() {
        L.i("onAllStarted");
        super.onAllStarted();

        synchronized (ML) {
            ML.localBatteryPercent = BatteryHelper.getBatteryPercent(getContext());

            checkStartWorkoutRecovery(true /* deferNotify */);
        }

        StdSensorManager.get().addStdSensorManagerDataListener(mStdSensorManagerDataListener);
    }

    /**
     * Called from onAllStarted and from onPoll whenever the battery level changes. It leaves early
     * when a workout is live, when no positive number is stored, or when the battery is too low,
     * and in the last case a later battery change tries again.
     */
    private void checkStartWorkoutRecovery(boolean deferNotify) {
        if (getLiveWorkout() != null) {
            return; // Already live
        }

        int workoutNum = mPrefs.getInt(RECOVERY_WORKOUT_NUM_KEY, -1);

        if (workoutNum <= 0) {
            return; // No workout backup to recover
        }

        if (!checkBatteryOk(deferNotify)) {
            L.e("checkStartWorkoutRecovery battery too low");
            StdAnalyticsManager.trackEvent(new StdAnalyticsEvent_StdSessionManagerRecovery("battery_too_low"));
            return;
        }

        L.w("checkStartWorkoutRecovery recovery needed for workout", workoutNum);
        // The key is removed synchronously before dispatching. Later polls therefore do not start
        // a second recovery, and a recovery that fails is not retried.
        mPrefs.getPrefs().edit().remove(RECOVERY_WORKOUT_NUM_KEY).commit();
        handleEvent(Event.START_RECOVERY, workoutNum);
    }

    /**
     * @return false if battery is too low to allow a start.
     */
    private boolean checkBatteryOk(boolean deferNotify) {
        if (sLowBatteryPercent <= 0) { // not configured
            return true;
        }

        final float localBatteryPercent;
        // Copied out under ML so the comparison below runs without holding the lock.
        synchronized (ML) {
            localBatteryPercent = ML.localBatteryPercent;
        }

        if (localBatteryPercent == -1f) { // not yet known
            return true;
        }

        if (localBatteryPercent < sLowBatteryPercent) { // too low
            if (deferNotify) {
                Handler.main(TAG).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Listener.notifyStartSuppressedLowBattery(getContext());
                    }
                }, 1 * 1000);
            } else {
                Listener.notifyStartSuppressedLowBattery(getContext());
            }
            return false;
        }

        return true;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onStart() {
        // Starts the sensor, processor, configuration and test listeners. The sensor data listener
        // is added separately in onAllStarted.
        L.i("onStart");

        final Context context = getContext();

        mStdSensorListener.start(context);
        mStdManualZeroProcessorListener.start(context);
        mStdDeviceInfoProcessorListener.start(context);

        mStdCfgManagerListener.start(context);

        mTestReceiver.start(context);
    }

    @Override
    public void onPoll(long pollCount) {
        super.onPoll(pollCount);

        synchronized (ML) {
            // Ticks the state counter first, so a deferred auto-pause can fire before the
            // workout's own poll runs.
            ML.state.onPoll();

            // Re-reads after the tick, because the tick may have changed the state through a
            // deferred auto-pause.
            StdSessionWorkout liveSessionWorkout = getLiveWorkout();

            if (liveSessionWorkout != null) { // Save the workout live state and
                // location
                long nowMs = TimeInstant.nowMs();

                liveSessionWorkout.onPoll(nowMs);

                StdWorkoutLiveStateManager mStdWoLiveStateManager = StdWorkoutLiveStateManager.get();

                // The location is pushed on every poll, but only when the workout has one.
                LatLng lastLocation = liveSessionWorkout.getLastLocation();
                if (lastLocation != null) {
                    mStdWoLiveStateManager.setLiveLocation(
                            liveSessionWorkout.getStdWorkoutId(), lastLocation);
                }

                if ((pollCount % 10) == 0) {
                    // The live state is republished every 10 polls from the workout's own active
                    // flag, on top of the updates sent by state constructors.
                    StdWorkoutLiveState state = liveSessionWorkout.isActive() ?
                            StdWorkoutLiveState.LIVE_ACTIVE : StdWorkoutLiveState.LIVE_PAUSED;

                    mStdWoLiveStateManager.setStdWorkoutLiveState(
                            liveSessionWorkout.getStdWorkoutId(),
                            state,
                            StdWorkoutLiveSource.LOCAL);
                }

                if ((pollCount % (10 * 60)) == 0) {
                    // Sensors connected since the start are picked up here, because
                    // addStdFitSensors adds every connected sensor.
                    addStdFitSensors(nowMs, liveSessionWorkout);
                }
            }

            if ((ML.localBatteryPercent < 0) || ((pollCount % 60) == 0)) {
                // Read battery level every 60 polls or if unknown
                float batteryPercent = BatteryHelper
                        .getBatteryPercent(getContext());

                // Only a positive reading that differs from the stored one is recorded. It is
                // added as a BATTERY_LOCAL instant and retries recovery, so a recovery blocked by
                // low battery runs once the level changes.
                if ((batteryPercent > 0)
                        && ((ML.localBatteryPercent == -1) || (ML.localBatteryPercent != batteryPercent))) {
                    L.i("onPoll localBatteryPercent=" + batteryPercent);
                    addInstantData(0 /*sensorId*/, CruxDataType.BATTERY_LOCAL,
                            TimeInstant.nowMs(), batteryPercent);
                    ML.localBatteryPercent = batteryPercent;
                    checkStartWorkoutRecovery(false /*deferNotify*/);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        L.i("onStop");

        // The data listener is removed first so no samples arrive while the workout is being
        // stopped.
        StdSensorManager.get().removeStdSensorManagerDataListener(mStdSensorManagerDataListener);
        mStdSensorListener.stop();
        mStdManualZeroProcessorListener.stop();
        mStdDeviceInfoProcessorListener.stop();
        mStdCfgManagerListener.stop();
        mTestReceiver.stop();

        // With foreground recovery on, the workout is left un-ended and its number stays stored
        // for the next start; otherwise it is ended and saved now.
        if (sForegroundRecoveryEnabled) {
            stopWorkout(false); // Don't end the workout, for later recovery
        } else {
            stopWorkout(true); // End the workout immediately
        }
    }

    @Override
    protected void getSystemInfoReport(StringBuilder sb) {
        sb.append("\n= StdSessionManager =\n");
        // Reports the current state code through CruxWorkoutState.toString.
        sb.append("CruxWorkoutState: ").append(CruxWorkoutState.toString(getCruxWorkoutState())).append("\n");
    }

    @Override
    public String toString() {
        return "StdSessionManager []";
    }

    /**
     * Subclasses override the no-op hooks. The final onReceive decodes each action into one hook
     * call, and the static notify methods build the matching intents, so extra names must agree
     * between sender and receiver.
     */
    public static class Listener extends LocalIntentListener { // sendLocalBroadcast
        // listener

        private static final String PREFIX = "StdSessionManager.";

        private static final String SESSION_EVENT = PREFIX + "SESSION_EVENT";
        private static final String RECOVERY_STARTED = PREFIX + "RECOVERY_STARTED";
        private static final String RECOVERY_PROGRESS = PREFIX + "RECOVERY_PROGRESS";
        private static final String RECOVERY_COMPLETE = PREFIX + "RECOVERY_COMPLETE";
        private static final String AUTO_RESUME_SUPPRESSED = PREFIX + "AUTO_RESUME_SUPPRESSED";
        private static final String IMMINENT = PREFIX + "IMMINENT";
        private static final String START_SUPPRESSED_LOW_BATTERY = PREFIX + "START_SUPPRESSED_LOW_BATTERY";
        private static final String WORKOUT_STATE_CHANGED = PREFIX + "WORKOUT_STATE_CHANGED";

        /**
         * Receives only well-formed events: onReceive drops any intent missing its workout id or
         * event.
         */
        protected void onSessionEvent(StdWorkoutId stdWorkoutId, Event event, String intentTag) {
        }

        /**
         * A recovery has started
         */
        protected void onRecoveryStarted() {
        }

        /**
         * Recovery progress update
         */
        protected void onRecoveryProgress(int progressPercent) {
        }

        /**
         * Recovery complete
         */

        protected void onRecoveryComplete() {
        }

        /**
         * Workout auto resume of a paused workout event has been suppressed.
         * (broadcast only while a workout is paused)
         */
        protected void onAutoResumeSuppressed(int currentStdWoId) {
        }

        /**
         * The value of isImminent has changed.
         */
        protected void onImminent(boolean isImminent) {
        }

        /**
         * Start suppressed low battery.
         */
        protected void onStartSuppressedLowBattery() {
        }

        /**
         * Workout state has changed.
         */
        protected void onWorkoutStateChanged(int prevWorkoutState, int workoutState,
                                             int workoutStateEventType) {
        }

        @Override
        protected final void onReceive(String action, Intent intent) {
            StdWorkoutId stdWorkoutId;
            String intentTag;

            switch (action) {
                case SESSION_EVENT:
                    stdWorkoutId = StdWorkoutId.fromIntent(intent, "stdWorkoutId");
                    Event event = (Event) intent.getSerializableExtra("event");
                    if ((stdWorkoutId == null) || (event == null)) {
                        L.e("onReceive", action, "invalid args");
                        break;
                    }
                    // Null when the sender's tag was null or empty, because notifySessionEvent
                    // omits it then.
                    intentTag = intent.getStringExtra("intentTag");

                    onSessionEvent(stdWorkoutId, event, intentTag);
                    break;
                case RECOVERY_STARTED:
                    onRecoveryStarted();
                    break;
                case AUTO_RESUME_SUPPRESSED:
                    // Reads the value written by createIntegerIntent in notifyAutoResumeSupressed;
                    // the first integer is the workout number.
                    int[] extractIntegers = extractIntegers(intent);
                    onAutoResumeSuppressed(extractIntegers[0]);
                    break;
                case RECOVERY_PROGRESS:
                    extractIntegers = extractIntegers(intent);
                    onRecoveryProgress(extractIntegers[0]);
                    break;
                case RECOVERY_COMPLETE:
                    onRecoveryComplete();
                    break;
                case IMMINENT:
                    boolean isImminent = intent.getBooleanExtra("imminent", false);
                    onImminent(isImminent);
                    break;
                case START_SUPPRESSED_LOW_BATTERY:
                    onStartSuppressedLowBattery();
                    break;
                case WORKOUT_STATE_CHANGED:
                    // -1 stands in for any missing extra.
                    int prevWorkoutState = intent.getIntExtra("prevWorkoutState", -1);
                    int workoutState = intent.getIntExtra("workoutState", -1);
                    int workoutStateEventType = intent.getIntExtra("workoutStateEventType", -1);
                    onWorkoutStateChanged(prevWorkoutState, workoutState, workoutStateEventType);
                    break;
            }
        }

        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(SESSION_EVENT);
            filter.addAction(AUTO_RESUME_SUPPRESSED);
            filter.addAction(RECOVERY_STARTED);
            filter.addAction(RECOVERY_PROGRESS);
            filter.addAction(RECOVERY_COMPLETE);
            filter.addAction(IMMINENT);
            filter.addAction(START_SUPPRESSED_LOW_BATTERY);
            filter.addAction(WORKOUT_STATE_CHANGED);
        }

        /**
         * Private, so only the manager posts session events. The event travels as a Serializable
         * extra, and an empty tag is left out.
         */
        private static void notifySessionEvent(Context context, StdWorkoutId stdWorkoutId, Event event,
                                               String intentTag) {
            Intent intent = new Intent(SESSION_EVENT);
            stdWorkoutId.populateIntent(intent, "stdWorkoutId");
            intent.putExtra("event", event);
            if (!TextUtils.isEmpty(intentTag)) {
                intent.putExtra("intentTag", intentTag);
            }
            sendLocalBroadcast(context, intent);
        }

        public static void notifyRecoveryStarted(Context context) {
            Intent intent = new Intent(RECOVERY_STARTED);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyRecoveryProgress(Context context, int progressPercent) {
            // Carried as a single integer through createIntegerIntent, and read back with
            // extractIntegers.
            Intent intent = createIntegerIntent(RECOVERY_PROGRESS, progressPercent);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyRecoveryComplete(Context context) {
            Intent intent = new Intent(RECOVERY_COMPLETE);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyAutoResumeSupressed(Context context, int currentStdWoId) {
            Intent intent = createIntegerIntent(AUTO_RESUME_SUPPRESSED, currentStdWoId);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyImminent(Context context, boolean imminent) {
            Intent intent = new Intent(IMMINENT);
            intent.putExtra("imminent", imminent);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyStartSuppressedLowBattery(Context context) {
            Intent intent = new Intent(START_SUPPRESSED_LOW_BATTERY);
            sendLocalBroadcast(context, intent);
        }

        /**
         * Extra names must match those read in onReceive's WORKOUT_STATE_CHANGED case.
         */
        private static void notifyWorkoutStateChanged(Context context, int prevWorkoutState, int workoutState, int eventType) {
            Intent intent = new Intent(WORKOUT_STATE_CHANGED);
            intent.putExtra("prevWorkoutState", prevWorkoutState);
            intent.putExtra("workoutState", workoutState);
            intent.putExtra("workoutStateEventType", eventType);

            sendLocalBroadcast(context, intent);
        }
    }

    /**
     * The lock is held only for the swap. Logging, the state broadcast, the time lock and the wake
     * lock follow outside it, so listeners may run while another thread already sees the new
     * state. Example: Active to PausedUser passes live true, which keeps time locked and the wake
     * lock held; Active to Ready passes false.
     */
    private void setState(State newState, int eventType) {
        State prevState;

        synchronized (ML) {
            prevState = ML.state;
            ML.state = newState;
        }

        L.setPrefix(newState.toString());

        L.i("setState from", prevState, "to", newState);

        Listener.notifyWorkoutStateChanged(getContext(), prevState.getCruxWorkoutState(),
                newState.getCruxWorkoutState(), eventType);

        boolean live = newState.isLive();
        // Both locks follow the new state's liveness; Recovering counts as not live.
        TimeInstant.lockTimeMs(live);
        mWakeLock.acquire(getContext(), live);
    }

    /**
     * Snapshots the state under ML and then dispatches outside the lock, so a handler acts on the
     * state that was current at entry; handlers that transition reacquire ML in setState.
     */
    private Object handleEvent(Event event, Object... args) {
        State state;
        synchronized (ML) {
            state = ML.state;
        }
        return state.handleEvent(event, args);
    }

    /**
     * Every 20000 ms while Active, the workout's end time is advanced to now and an asynchronous
     * commit is started. The Active constructor restarts the poller, and the Paused and Ready
     * constructors stop it.
     */
    private final Poller mAutoSavePoller = new Poller(20000, TAG + "-AutoSave") {

        @Override
        protected void onPoll() {
            StdSessionWorkout workout = getLiveWorkout();
            if (workout != null) {
                // The end time is set before the commit so that the saved copy ends at the moment
                // of the save.
                workout.setEndTimeMs(TimeInstant.nowMs());
                workout.commitLastAsync("20s poll");
            } else {
                L.e("onPoll unexpected poll while dead");
            }
        }

    };

    /**
     * Global intent receiver started in onStart and stopped in onStop. Its commands go through the
     * same public methods that the app uses.
     */
    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {
        private static final String PREFIX = "com.ralrevio.support.stdworkout.StdSessionManager.";

        private static final String IMPORT_FIT_ANDROID = PREFIX + "IMPORT_FIT_ANDROID";
        private static final String IMPORT_FIT_CRUX = PREFIX + "IMPORT_FIT_CRUX";
        private static final String EDIT_FIT = PREFIX + "EDIT_FIT";

        private static final String START = PREFIX + "START";
        private static final String STOP = PREFIX + "STOP";
        private static final String PAUSE = PREFIX + "PAUSE";
        private static final String RESUME = PREFIX + "RESUME";
        private static final String LAP = PREFIX + "LAP";
        private static final String SESSION = PREFIX + "SESSION";

        private static final String SET_MAX_RECOVERY_AGE_MS = PREFIX
                + "SET_MAX_RECOVERY_AGE_MS";

        private static final String DUMP = PREFIX + "DUMP";

        private static final String FLUSH = PREFIX + "FLUSH";

        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(START);
            filter.addAction(STOP);
            filter.addAction(PAUSE);
            filter.addAction(RESUME);
            filter.addAction(SESSION);
            filter.addAction(LAP);
            filter.addAction(SET_MAX_RECOVERY_AGE_MS);
            filter.addAction(IMPORT_FIT_ANDROID);
            filter.addAction(IMPORT_FIT_CRUX);
            filter.addAction(EDIT_FIT);
            filter.addAction(FLUSH);
            filter.addAction(DUMP);
        }

        @Override
        protected void onReceive(String _action, Intent intent) {
            L.w("onReceive", _action);

            switch (_action) {
                case EDIT_FIT: {
                    // The extra named workoutId holds a cloud summary token that is parsed into a
                    // StdWorkoutId, and an invalid token ends the action.
                    String path = intent.getStringExtra("workoutId");
                    String workoutName = intent.getStringExtra("workoutName");
                    int workoutType = intent.getIntExtra("workoutType", -1);

                    if (path == null) {
                        Log.e(TAG, "onReceive no workoutId");
                        Log.e(TAG, "onReceive action FAILED", _action);
                        break;
                    }

                    StdWorkoutId stdWorkoutId = StdWorkoutId.fromCloudSummaryToken(path);
                    if (stdWorkoutId == null) {
                        Log.e(TAG, "onReceive invalid workoutId", path);
                        Log.e(TAG, "onReceive action FAILED", _action);
                        break;
                    }

                    // The task is built with serverEdit true, and only name and type edits that
                    // are present are registered before it runs.
                    boolean serverEdit = true;
                    StdWorkoutEditTask stdWorkoutEditTask = new StdWorkoutEditTask(stdWorkoutId,
                            serverEdit);

                    // Both edit types simply register as an edit job
                    CruxFitWorkoutImporterEditJobs fitWorkoutImporterEditJobs = stdWorkoutEditTask
                            .getEditJobs();

                    // A null name or an empty name is skipped, and a negative or missing type is
                    // skipped as well.
                    if (workoutName != null && !TextUtils.isEmpty(workoutName)) {
                        fitWorkoutImporterEditJobs.registerEdit_WorkoutName(workoutName);
                    }

                    if (workoutType >= 0) {
                        fitWorkoutImporterEditJobs.registerEdit_WorkoutType(workoutType);
                    }

                    Log.v(TAG, ">> StdWorkoutEditTask executeAsync in onReceive");
                    stdWorkoutEditTask.executeAsync(new StdWorkoutEditTask.StdWorkoutEditTaskCallback() {
                        @Override
                        public void onComplete(boolean isOk) {
                            Log.ve(TAG, isOk, "<< StdWorkoutEditTask onComplete in onReceive", ToString.ok(isOk));
                        }
                    });
                    break;
                }

                case FLUSH: {
                    // Ends quietly when nothing is live; otherwise every buffered part of the
                    // workout is flushed.
                    StdSessionWorkout workout = getLiveWorkout();
                    if (workout == null) {
                        return;
                    }

                    workout.flushAll();

                    break;
                }

                case DUMP: {
                    // Writes one CSV row per data/average type pair for the whole workout and then
                    // for each lap. The logger is closed in finally, even after an IOException.
                    StdSessionWorkout workout = getLiveWorkout();
                    if (workout == null) {
                        L.e("onReceive no workout");
                        return;
                    }

                    File outputFile = new File("/sdcard/StdSessionManagerDump.csv");
                    CsvLogger.Builder b = new CsvLogger.Builder(outputFile, false);
                    b.addColumn("period");
                    b.addColumn("dataType");
                    b.addColumn("avgType");
                    b.addColumn("value");

                    CsvLogger csvLogger = null;

                    try {
                        csvLogger = b.build();

                        addToCsv(workout, "WO", csvLogger);

                        // Laps are labelled by position, so rows are tagged LAP0, LAP1 and so on.
                        Array<StdSessionLap> laps = workout.getLaps();
                        int size = laps.size();
                        for (int i = 0; i < size; i++) {
                            StdSessionLap lap = laps.get(i);
                            addToCsv(lap, "LAP" + i, csvLogger);
                        }
                    } catch (IOException e) {
                        L.e("onReceive IOException", e);
                        e.printStackTrace();
                    } finally {
                        if (csvLogger != null) {
                            csvLogger.close();
                        }
                    }

                    break;
                }

                case SET_MAX_RECOVERY_AGE_MS: {
                    // A missing or negative value is ignored; a stored value changes the age limit
                    // used by the next START_RECOVERY.
                    long maxForegroundRecoveryAgeMs = intent.getLongExtra("maxForegroundRecoveryAgeMs", -1);
                    L.i("onReceive setting maxForegroundRecoveryAgeMs", maxForegroundRecoveryAgeMs);
                    if (maxForegroundRecoveryAgeMs >= 0) {
                        mPrefs.putLong("maxForegroundRecoveryAgeMs", maxForegroundRecoveryAgeMs);
                    }
                    break;
                }

                case START: {
                    // Uses the current time as the start time; a refusal is not reported back.
                    startWorkout();
                    break;
                }

                case STOP: {
                    stopWorkout();
                    break;
                }

                case PAUSE: {
                    pauseWorkout();
                    break;
                }

                case RESUME: {
                    resumeWorkout();
                    break;
                }

                case LAP: {
                    lap();
                    break;
                }

                case SESSION: {
                    // Known names map to fixed type numbers, and any other string is parsed as an
                    // integer. A missing or unparsable value does nothing.
                    String sportTypeStr = intent.getStringExtra("cruxWorkoutType");
                    if (sportTypeStr != null) {
                        switch (sportTypeStr) {
                            case "RUN":
                                session(1);
                                break;
                            case "BIKE":
                                session(0);
                                break;

                            case "SWIM":
                                session(26);
                                break;

                            default:
                                Integer i = Convert.toInt(sportTypeStr);
                                if (i != null) {
                                    session(i);
                                }
                                break;

                        }
                    }
                    break;
                }

                case IMPORT_FIT_CRUX:
                case IMPORT_FIT_ANDROID: {
                    // Both import variants share the checks for path, FIT folder and file, then
                    // differ in how the file is decoded.
                    String path = intent.getStringExtra("path");
                    if (path == null) {
                        L.e("onReceive invalid path arg");
                        Log.e(TAG, "onReceive action FAILED", _action);
                        break;
                    }

                    // keepOriginalFit is on for any positive value; duplicates is how many extra
                    // copies finaliseFitImport creates.
                    int keepOriginalFitInt = intent.getIntExtra("keepOriginalFit", 0);

                    boolean keepOriginalFit = (keepOriginalFitInt > 0);
                    int duplicates = intent.getIntExtra("duplicates", 0);
                    final File fitFolder = StdFileManager.get().getFitFolder();
                    if (fitFolder == null) {
                        L.e("onReceive FS error");
                        Log.e(TAG, "onReceive action FAILED", _action);
                        break;
                    }

                    // Check for absolute and relative file paths
                    File fitFileToImport = new File(path);
                    if (!fitFileToImport.isFile()) {
                        fitFileToImport = new File(fitFolder, path);
                        if (!fitFileToImport.isFile()) {
                            L.e("onReceive file not found", path);
                            Log.e(TAG, "onReceive action FAILED", _action);
                            break;
                        }
                    }

                    final File finalFitFileToImport = fitFileToImport;

                    Log.v(TAG, "onReceive fitFileToImport=" + finalFitFileToImport);

                    // One variant decodes into a StdSessionWorkout, ending it if it is still live,
                    // and takes that workout's id. The other allocates the next workout number
                    // first and runs StdFitWorkoutImporter under that id. Both then call
                    // finaliseFitImport.
                    if (_action.equals(IMPORT_FIT_ANDROID)) {
                        StdSessionWorkout.Parent parent = StdCfgManager.get().getStdSessionWorkoutParent();
                        CloudId cloudId = CloudId.getCurrent();

                        Log.v(TAG, ">> StdFitSessionWorkoutDecodeTask execute in onReceive", finalFitFileToImport);
                        new StdFitSessionWorkoutDecodeTask(TAG, parent, cloudId, finalFitFileToImport, fitFolder) {
                            @Override
                            protected void onImportComplete(StdSessionWorkout stdSessionWorkout) {
                                Log.v(TAG, "<< StdFitSessionWorkoutDecodeTask onImportComplete in onReceive",
                                        finalFitFileToImport, stdSessionWorkout);
                                if (stdSessionWorkout == null) {
                                    Log.e(TAG, "onReceive no workout");
                                    return;
                                }

                                boolean workoutLive = stdSessionWorkout.getState().isLive();
                                Log.v(TAG, "onReceive after import workoutLive=" + workoutLive);
                                if (workoutLive) {
                                    stdSessionWorkout.liveEndWorkout(StdSessionManager.this.getContext(), true);
                                }

                                StdWorkoutId stdWorkoutId = stdSessionWorkout.getStdWorkoutId();

                                finaliseFitImport(stdWorkoutId, keepOriginalFit, fitFolder,
                                        finalFitFileToImport, duplicates);
                            }

                            @Override
                            protected void onImportProgress(int pct) {
                                Log.v(TAG, "<< StdFitSessionWorkoutDecodeTask onImportProgress in onReceive", pct);
                            }
                        }.execute();

                    } else {
                        String appToken = StdDeviceIdManager.get().getAppToken();
                        // Takes the next number and increments it, so the imported workout cannot
                        // reuse the number of a later workout.
                        int workoutNum = StdPeriodDao.getAndIncrementNextWorkoutNum(appToken);
                        StdWorkoutId stdWorkoutId = new StdWorkoutId(appToken, workoutNum);
                        StdFitWorkoutImporter stdFitWorkoutImporter = new StdFitWorkoutImporter(
                                finalFitFileToImport, fitFolder, stdWorkoutId);

                        Log.v(TAG, ">> StdFitWorkoutImporter executeAsync in onReceive");
                        stdFitWorkoutImporter.executeAsync(new StdFitWorkoutImporter.StdFitWorkoutImporterCallback() {
                            @Override
                            public void onComplete(boolean isOk) {
                                Log.ve(TAG, isOk, "<< StdFitWorkoutImporter onComplete in onReceive", ToString.ok(isOk));

                                finaliseFitImport(stdWorkoutId, keepOriginalFit, fitFolder,
                                        finalFitFileToImport, duplicates);
                            }
                        });
                    }

                    break;
                }

                default:
                    Log.e(TAG, "onReceive action FAILED", _action);
                    break;
            }
        }

        private void finaliseFitImport(StdWorkoutId stdWorkoutId, boolean keepOriginalFit,
                                       final File fitFolder, final File finalFitFileToImport, int duplicates) {

            StdWorkoutTransferStateManager.get().setTransferState(
                    stdWorkoutId,
                    StdWorkoutTransferStateManager.StdWorkoutTransferState.COMPLETE,
                    3);

            // The imported file is moved, not copied, into the generated file's path, so it no
            // longer exists at the path it was imported from.
            if (keepOriginalFit) {
                // Replace the generated fit file with the original one
                StdFitFile stdFitFile = StdFitFile.queryFirst(fitFolder, stdWorkoutId);

                if (stdFitFile != null) {
                    File existingFitFile = stdFitFile.getFile();
                    FileHelper.deleteFile(existingFitFile);

                    boolean moveOk = FileHelper.move(finalFitFileToImport,
                            existingFitFile).success();

                    Log.ve(TAG, moveOk, "finaliseFitImport keepOriginalFit",
                            ToString.ok(moveOk), finalFitFileToImport, existingFitFile);
                } else {
                    Log.e(TAG, "finaliseFitImport no stdFitFile", stdWorkoutId);
                }
            }

            if (duplicates > 0) {
                // Cloning happens in onPreComplete once the original record is found; onComplete
                // then re-runs the workout counters.
                StdPeriodDao.queryWorkout(stdWorkoutId, new StdPeriodDao.StdPeriodDaoCallback() {
                    @Override
                    public void onPreComplete(StdPeriodDao originalWorkout) {
                        if (originalWorkout == null) {
                            Log.e(TAG, "onPreComplete no workout found");
                            return;
                        }
                        // Sessions are queried once and cloned for every duplicate.
                        List<StdPeriodDao> sessions = StdPeriodDao.querySessions(stdWorkoutId);

                        StdFitFile stdFitFile = StdFitFile.queryFirst(fitFolder, stdWorkoutId);
                        if (stdFitFile == null) {
                            return;
                        }
                        File originalFitFile = stdFitFile.getFile();

                        String fileName = originalFitFile.getName();
                        // Strips the last two hyphen-separated parts. Example: "abc-12-0.fit"
                        // becomes "abc-12" and then "abc", and the copy for number 13 is named
                        // "abc-13-0.fit". The name must contain at least two hyphens for these
                        // substring calls to succeed.
                        int i = fileName.substring(0, fileName.lastIndexOf("-")).lastIndexOf("-");
                        fileName = fileName.substring(0, i);

                        int woNum = stdWorkoutId.getWorkoutNum();

                        // Example: workout 12 with duplicates 2 creates workouts 13 and 14, each
                        // with cloned records, a COMPLETE transfer state and a copied FIT file.
                        for (int n = 1; n <= duplicates; ++n) {
                            int woNum2 = woNum + n;
                            StdPeriodDao dup = originalWorkout.clone(null, null, woNum2);
                            dup.commit("StdSessionManagerDuplicate");

                            for (StdPeriodDao session : sessions) {
                                session.clone(null, null, woNum2).commit("StdSessionManagerDuplicate");
                            }

                            StdWorkoutId stdWorkoutId2 = new StdWorkoutId(
                                    stdWorkoutId.getAppToken(), woNum2);

                            StdWorkoutTransferStateManager.get().setTransferState(stdWorkoutId2,
                                    StdWorkoutTransferStateManager.StdWorkoutTransferState.COMPLETE, 3);

                            String fitFilename2 = fileName + "-" + woNum2 + "-0.fit";
                            boolean copyOk = FileHelper.copy(originalFitFile, new File(fitFolder.getPath() + "/" + fitFilename2)).success();

                            Log.ie(TAG, copyOk, "onPreComplete duplicate finished", stdWorkoutId2);
                        }
                    }

                    @Override
                    public void onComplete(final StdPeriodDao stdWorkoutDao) {
                        StdPeriodDao.checkInitLastNonDeletedWorkoutNum(true);
                        StdPeriodDao.checkInitNextWorkoutNum(StdDeviceIdManager.get().getAppToken(), true);
                        StdPeriodDao.checkInitWorkoutCount(true);
                    }
                });
            }
        }

        // Writes one row per StdDataTypeAvgTypePair; when the period has no value, the value cell
        // is left unset, but the row is still written.
        void addToCsv(CruxDataTypeProviderPeriod period, String periodName, CsvLogger csvLogger) {
            for (StdDataTypeAvgTypePair pair : StdDataTypeAvgTypePair.VALUES) {
                Double value = period.getValue(pair.dt, pair.at);
                csvLogger.setCell("period", periodName);
                csvLogger.setCell("dataType", pair.dt);
                csvLogger.setCell("avgType", pair.at);
                if (value != null) {
                    csvLogger.setCell("value", value);
                }
                csvLogger.newLine();
            }
        }
    };

}
