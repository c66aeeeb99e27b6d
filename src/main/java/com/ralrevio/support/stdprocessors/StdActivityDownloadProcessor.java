/*
 * Downloads recorded activities from a paired sensor and turns each one into a stored session
 * workout, using a small state machine: Ready, then DownloadingSummaries, then
 * DownloadingActivities, then PopulatingWorkouts, then back to Ready. Capability callbacks, poll
 * ticks and public API calls all become integer events that pass through handleEvent while mLock
 * is held, and the current State object handles them. One StateData instance is handed from state
 * to state, so pending requests and running tasks carry across each transition. Each received
 * activity starts a PopulateTask, which converts its heart-rate samples into a workout on a
 * background thread and then posts a completion event back. The processor holds the transfer
 * manager's single active-provider slot while it works, and reports start, failure and success as
 * local broadcasts through the nested Listener.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.Rate;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.datatypes.Weight;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState;
import com.ralrevio.connector.capabilities.ActivityDownload;
import com.ralrevio.connector.capabilities.ActivityDownload.Activity;
import com.ralrevio.connector.capabilities.ActivityDownload.ActivityCloseReason;
import com.ralrevio.connector.capabilities.ActivityDownload.ActivityDownloadResult;
import com.ralrevio.connector.capabilities.ActivityDownload.ActivitySample;
import com.ralrevio.connector.capabilities.ActivityDownload.ActivitySaveState;
import com.ralrevio.connector.capabilities.ActivityDownload.ActivitySummary;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxWorkoutTypeUtils;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdDatabase;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.database.StdDeviceIdManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdworkout.StdCalorieHelper;
import com.ralrevio.support.stdworkout.StdPeriodDao;
import com.ralrevio.support.stdworkout.StdSessionWorkout;
import com.ralrevio.support.stdworkout.StdSessionWorkoutTimeProvider;
import com.ralrevio.support.stdworkout.StdValue;
import com.ralrevio.support.stdworkout.StdWorkoutId;
import com.ralrevio.support.stdworkout.StdWorkoutTransferStateManager;
import com.ralrevio.support.stdworkout.StdWorkoutTransferStateManager.StdWorkoutTransferState;
import com.ralrevio.support.stdworkout.StdWorkoutTransferStateManager.StdWorkoutTransferStateProvider;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * This Processor initiates downloading of workouts from the connected sensor to the local database.
 */
public class StdActivityDownloadProcessor extends StdProcessor implements StdWorkoutTransferStateProvider {

    /**
     * Used as the logger tag, as the name of the preferences store, and in PopulateTask log lines.
     */
    private static final String TAG = "StdActivityDownloadProcessor";

    /**
     * Services the processor needs from its owner. Pairing gates both automatic and manual
     * downloads, and the sensor name forms part of every workout id built by getStdWorkoutId.
     */
    public static interface Parent extends StdProcessor.Parent {

        public boolean isSensorPaired();

        public ProductType getProductType();

        public String getSensorName();

    }

    /**
     * Limit on the poll events counted in DownloadingSummaries. The check uses '>', so with a
     * limit of 30 the 31st poll without a result causes the timeout.
     */
    private static final long STATE_TIMEOUT_SUMMARIES_SEC = 30L;

    /**
     * Limit on poll events in DownloadingActivities. The counter is reset each time an activity
     * arrives, so the limit measures the gap since the last activity and not the whole batch.
     */
    private static final long STATE_TIMEOUT_ACTIVITIES_SEC = 120L;

    /**
     * Summaries shorter than this many minutes are skipped during automatic sync only. Manual
     * downloads call canDownloadActivity with timeLimits false, which skips this check.
     */
    private static final double MIN_WORKOUT_DURATION_MIN = 5.0;

    private final Logger L = new Logger(TAG);

    /**
     * States add and remove mActivityDownloadListener on this capability as downloads begin and
     * end.
     */
    private final ActivityDownload mCap;

    /**
     * Holds all mutable shared state and is also the monitor that serialises event handling, state
     * changes and background-task writes.
     */
    private final MustLock mLock = new MustLock();

    /**
     * Stores only the lastSyncTimeMs key.
     */
    private final Prefs mPrefs;

    /**
     * Java runs field initialisers before this body, so mLock already holds a side-effect-free
     * Ready state and both listener objects exist. Registration and prefs are set up before
     * start() because start() claims the active slot and may begin downloading straight away.
     */
    public StdActivityDownloadProcessor(Parent parent, ActivityDownload cap) {
        super(parent);
        mCap = cap;
        StdWorkoutTransferStateManager.get().registerProvider(this);
        mStdWorkoutTransferStateManagerListener.start(getContext());
        mPrefs = new Prefs(getContext(), TAG);
        start();
    }

    //********************************************************************************************
    // API CALLS
    //********************************************************************************************

    /**
     * @return the time from epoch the last download completed, or -1 if unknown
     */
    public long getLastSyncTime() {
        // Returns -1 until one of the two success paths has called setLastSyncTime.
        long lastSyncTimeMs = mPrefs.getLong("lastSyncTimeMs", -1);
        return lastSyncTimeMs;
    }

    /**
     * Called only when a sync ends successfully: when there is nothing new to download, or when
     * the last populate task finishes.
     */
    private boolean setLastSyncTime() {
        return mPrefs.putLong("lastSyncTimeMs", TimeInstant.nowMs());
    }

    /**
     * @return the current summaries download progress % (0 to 100). -1 if not downloading summaries.
     */
    public int getSummariesProgress() {
        // Only DownloadingSummaries overrides this method, so every other state reports -1.
        synchronized (mLock) {
            return mLock.state.getSummariesProgress();
        }
    }

    /**
     * @return all the current list of activity summaries downloaded
     */
    public List<ActivitySummary> getActivitySummaries() {
        // The list object itself is returned, so its contents change when summaries_rcvd refills
        // it or when a disconnect clears it.
        synchronized (mLock) {
            return mLock.allSummaries;
        }
    }

    /**
     * @return the current activities download progress % (0 to 100). -1 if not downloading activities.
     */
    public int getActivitiesTotalProgress() {
        // DownloadingActivities reports its last total percent (-1 before any progress event) and
        // PopulatingWorkouts reports 100. Every other state reports -1.
        synchronized (mLock) {
            return mLock.state.getActivitiesTotalProgress();
        }
    }

    /**
     * Requests the download of the single activity specified by the summary.
     *
     * @return one of the {@link Result} values
     */
    public int manualDownloadActivity(ActivitySummary activitySummary) {
        // The active slot is claimed before any check. If the request is invalid, the slot is
        // released again only when the state is still Ready.
        if (StdWorkoutTransferStateManager.get().registerActiveProvider(this)) {
            if (getParent().isSensorPaired() && (activitySummary != null)) {
                // Ready starts DownloadingActivities for this summary at once. Downloading and
                // populating states queue it unless it is already pending or requested.
                return handleEvent(Event.user_manual_download, activitySummary);
            } else {
                // Must be paired and valid activity
                deregisterActiveProviderIfReady();
                return Result.UNEXPECTED_EVENT;
            }
        } else {
            // Transfer manager has transfer in progress
            return Result.BUSY;
        }
    }

    /**
     * @return true if the activity can be downloaded as an individual.
     */
    public boolean canManualDownloadActivity(ActivitySummary activitySummary) {
        // Type 1 matches getTransferProviderType, so a manual download is allowed when no provider
        // is active or when this processor is the active one.
        Integer activeProviderType = StdWorkoutTransferStateManager.get().getRegisteredActiveProviderType();
        if ((activeProviderType != null) && (activeProviderType != 1)) {
            // Another provider is active
            return false;
        }

        // Checks only the completed-transfer state and overlap with existing workouts. The
        // duration and age limits are not applied.
        return canDownloadActivity(activitySummary, false);
    }

    /**
     * Starts downloading the summaries, or marks the transfer as pending if another provider is
     * currently active.
     *
     * @return one of the {@link Result} values
     */
    public int start() {
        // Claiming the slot and updating transferPending happen under one lock, so
        // onActiveProviderDeregistered never sees a half-updated flag.
        synchronized (mLock) {
            if (!StdWorkoutTransferStateManager.get().registerActiveProvider(this)) {
                // Records the refused start. mStdWorkoutTransferStateManagerListener retries it
                // when the other provider gives up the slot.
                mLock.transferPending = true;
                return Result.BUSY;
            }
            mLock.transferPending = false;
        }

        // The slot is already held at this point. Both branches below either start a transfer or
        // release the slot.
        if (getParent().isSensorPaired()) {
            L.v("start");
            // In Ready this sends the START broadcast and moves to DownloadingSummaries. In any
            // other state it returns BUSY.
            return handleEvent(Event.user_start);
        }

        L.e("start Sensor is not paired");
        // Releases the slot claimed above, because no state change will run and the Ready
        // constructor will not release it.
        deregisterActiveProviderIfReady();
        return Result.UNEXPECTED_EVENT;
    }


    //********************************************************************************************
    // Process Event
    //********************************************************************************************

    static class Event {

        /**
         * Events are plain ints rather than an enum. This source-only annotation just marks which
         * ints are valid event ids.
         */
        @Retention(RetentionPolicy.SOURCE)
        @interface EventEnum {
        }

        static final int activity_progress = 0;

        static final int activity_rcvd = 1;

        static final int download_failed = 2;

        static final int summaries_progress = 3;

        static final int summaries_rcvd = 4;

        static final int poll = 5;

        static final int user_start = 6;

        static final int populate_task_complete = 7;

        static final int user_manual_download = 8;

        /**
         * Used only for log text. An unknown id triggers an assert and yields an empty string.
         */
        static String toString(@EventEnum int eventId) {
            switch (eventId) {
                case summaries_progress:
                    return "summaries_progress";
                case activity_progress:
                    return "activity_progress";
                case summaries_rcvd:
                    return "summaries_rcvd";
                case activity_rcvd:
                    return "activity_rcvd";
                case download_failed:
                    return "download_failed";
                case poll:
                    return "poll";
                case user_start:
                    return "user_start";
                case populate_task_complete:
                    return "populate_task_complete";
                case user_manual_download:
                    return "user_manual_download";
                default:
                    Log.assert_(eventId);
                    return "";
            }
        }
    }

    /**
     * Return codes shared by the public API, handleEvent and each state's event handler.
     */
    static class Result {

        @Retention(RetentionPolicy.SOURCE)
        @interface ResultEnum {
        }

        public final static int BUSY = 0;

        public final static int DEVICE_TIMEOUT = 1;

        public final static int DOWNLOAD_ERROR = 2;

        public final static int OK = 3;

        public final static int UNEXPECTED_EVENT = 4;

        /**
         * Only OK counts as success. BUSY, timeouts, errors and unexpected events all count as
         * failure, including for startTransfer.
         */
        public static boolean success(@ResultEnum int result) {
            return result == OK;
        }

    }

    /**
     * Values for the failureType broadcast extra: TIMEOUT comes from the poll limits,
     * DOWNLOAD_FAILED from the capability's failure callbacks, and CONNECTIVITY_ERROR from a
     * request call that returns unsuccessfully.
     */
    public static class FailureType {

        @Retention(RetentionPolicy.SOURCE)
        @interface FailureTypeEnum {
        }

        public static final int TIMEOUT = 0;

        public static final int DOWNLOAD_FAILED = 1;

        public static final int CONNECTIVITY_ERROR = 2;

    }

    /**
     * The single dispatch point. The lock stays held while the state handles the event, so state
     * constructors that call the capability, and any nested setState calls, also run inside it.
     */
    private int handleEvent(@Event.EventEnum final int eventId, Object... args) {
        synchronized (mLock) {
            return mLock.state.handleEvent(eventId, args);
        }
    }

    /**
     * Always returns true. The logger prefix is set to the new state's name, so later log lines
     * show which state wrote them.
     */
    private boolean setState(State state) {
        synchronized (mLock) {
            L.v("setState", mLock.state, "to", state);
            mLock.state = state;
            L.setPrefix(state.toString());
            return true;
        }
    }

    /**
     * Moves to next only if current is still the state, since a constructor that fails has
     * already moved to Ready.
     */
    private void setStateIfCurrent(State current, State next) {
        // Example: Ready handles user_start by constructing DownloadingSummaries. If
        // downloadSummaries fails, that constructor has already set a new Ready, so mLock.state is
        // no longer the old Ready and the failed state is not installed over it.
        synchronized (mLock) {
            if (mLock.state == current) {
                setState(next);
            }
        }
    }

    /**
     * Releases the active-provider slot when no transfer is running.
     */
    private void deregisterActiveProviderIfReady() {
        synchronized (mLock) {
            // The Ready constructor already deregisters on every transition back to Ready. This
            // covers start attempts that were refused before ever leaving Ready.
            if (mLock.state instanceof State_1_Ready) {
                StdWorkoutTransferStateManager.get().deregisterActiveProvider(this);
            }
        }
    }


    //********************************************************************************************
    // StdWorkoutTransferStateManager.StdWorkoutTransferStateProvider
    //********************************************************************************************

    @Override
    public int getTransferProviderType() {
        // canManualDownloadActivity compares the active provider type with this value, and
        // PopulateTask passes it when recording transfer state.
        return 1;
    }

    @Override
    public int getTransferProgress(StdWorkoutId cloudID) {
        synchronized (mLock) {
            return mLock.state.getActivitiesTotalProgress();
        }
    }

    @Override
    public boolean startTransfer() {
        // When start() returns BUSY, transferPending is still set, so the transfer is retried
        // later even though this call reports false.
        return Result.success(start());
    }

    @Override
    public boolean isTransferInProgress(boolean updated) {
        synchronized (mLock) {
            return mLock.state.isTransferInProgress();
        }
    }

    @Override
    public void retryTransfer(StdWorkoutId cloudID) {
        // Retrying a single workout has no meaning here, so the call is only logged.
        L.e("retryTransfer not supported", cloudID);
    }

    //********************************************************************************************
    // StdProcessor OVERRIDES
    //********************************************************************************************

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public void onConnectionStateChanged(SensorConnectionState state) {
        // The base class handles the change first, then this processor re-registers and syncs on
        // connect, or unregisters on any other listed state.
        super.onConnectionStateChanged(state);

        StdWorkoutTransferStateManager transferStateManager = StdWorkoutTransferStateManager.get();

        switch (state) {
            case CONNECTED:
                transferStateManager.registerProvider(this);
                mStdWorkoutTransferStateManagerListener.start(getContext());
                // Every new connection triggers an automatic sync. This returns BUSY when another
                // provider holds the slot.
                start();
                break;
            case DISCONNECTED:
            case CONNECTING:
            case DISCONNECTING:
                transferStateManager.unregisterProvider(this);
                mStdWorkoutTransferStateManagerListener.stop();
                // The cached summaries survive CONNECTING but are dropped on DISCONNECTED and
                // DISCONNECTING.
                if (state != SensorConnectionState.CONNECTING) {
                    // The summaries are kept while CONNECTING
                    synchronized (mLock) {
                        mLock.allSummaries.clear();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPoll(long uptimeMs) {
        super.onPoll(uptimeMs);
        // Each poll increments the state's timeout counter in both downloading states. Ready and
        // PopulatingWorkouts ignore it.
        handleEvent(Event.poll);
    }

    @Override
    public StdValue getValue(CruxDefn defn) {
        // Not required
        return null;
    }

    @Override
    protected Parent getParent() {
        return (Parent) super.getParent();
    }

    /**
     * All fields are read and written only while synchronized on the instance, including writes
     * from the PopulateTask background thread.
     */
    private class MustLock {

        /**
         * The no-argument Ready constructor touches neither the capability nor the transfer
         * manager. It is needed here because this initialiser runs before mCap is assigned.
         */
        State state = new State_1_Ready();

        /**
         * All activity summaries downloaded.
         */
        final List<ActivitySummary> allSummaries = new Array<>();

        /**
         * All activity's successfully downloaded and converted into StdSessionWorkouts.
         */
        final List<StdWorkoutId> downloadedWorkouts = new ArrayList<>();

        /**
         * Set when start() is refused because another provider is active, and cleared when start()
         * claims the slot.
         */
        boolean transferPending;

    }


    //********************************************************************************************
    // States
    //********************************************************************************************

    private class StateData {

        /**
         * {@link State_4_PopulatingWorkouts} controls creation of session files from activities.
         */
        final Set<PopulateTask> pendingWorkoutCreations = new HashSet<>();

        /**
         * {@link State_2_DownloadingSummaries} downloads the activity summaries from the connector
         * then adds activities which have not previously been downloaded to this list.
         * These will be downloaded by {@link State_3_DownloadingActivities}.
         */
        final List<ActivitySummary> pendingDownloadsToRequest = new ArrayList<>();

        /**
         * {@link State_3_DownloadingActivities} moves activities from pendingDownloadsToRequest
         * into pendingDownloadsToRequested when issuing the download, then when the activity
         * arrives it will be a pending workout creation.
         */
        final List<ActivitySummary> pendingDownloadsToRequested = new ArrayList<>();

    }

    /**
     * Base for the four states. Each returns a Result code for every event id and passes its
     * shared StateData to the next state it creates.
     */
    private abstract class State {

        /**
         * The same instance is shared by every state in one run. Only the no-argument Ready
         * constructor creates a fresh one.
         */
        protected final StateData stateData;

        public State(StateData stateData) {
            this.stateData = stateData;
        }

        @Override
        public abstract String toString();

        /**
         * Always called with mLock held, from the outer handleEvent.
         */
        abstract int handleEvent(final int eventId, Object... args);

        public int getSummariesProgress() {
            return -1;
        }

        public int getActivitiesTotalProgress() {
            return -1;
        }

        public abstract boolean isTransferInProgress();

        /**
         * Logs and rejects an event that the capability or a task should not deliver in this
         * state.
         */
        int unexpected(int event) {
            L.e("Unexpected event", Event.toString(event));
            return Result.UNEXPECTED_EVENT;
        }

        /**
         * Counts polls since this state object was created, so every new state starts its timeout
         * at zero.
         */
        int stateTimeSec = 0;

    }

    /**
     * {@link State_4_PopulatingWorkouts} controls creation of session files from activities.
     */
    private class State_4_PopulatingWorkouts extends State {

        /**
         * Nothing is requested at entry. This state only waits for the remaining populate tasks to
         * report completion.
         */
        public State_4_PopulatingWorkouts(StateData stateData) {
            super(stateData);
        }

        @Override
        public String toString() {
            return "Populating";
        }

        @Override
        int handleEvent(@Event.EventEnum int eventId, Object... args) {
            switch (eventId) {

                case Event.poll:
                    return Result.OK;

                case Event.user_start:
                    return Result.BUSY;

                case Event.summaries_progress:
                case Event.activity_progress:
                case Event.download_failed:
                case Event.summaries_rcvd:
                case Event.activity_rcvd:
                    return unexpected(eventId);

                // When the last task finishes, the success broadcast, the sync time and the return
                // to Ready happen together. The Ready constructor then clears the pending lists
                // and removes the capability listener.
                case Event.populate_task_complete: {
                    final PopulateTask task = (PopulateTask) args[0];
                    stateData.pendingWorkoutCreations.remove(task);

                    if (stateData.pendingWorkoutCreations.isEmpty()) {
                        // The list passed is mLock.downloadedWorkouts itself.
                        // notifyActivityDownloadSuccess strips any nulls from it in place.
                        Listener.notifyActivityDownloadSuccess(getContext(), getSensorId(), mLock.downloadedWorkouts);
                        setLastSyncTime();
                        setState(new State_1_Ready(stateData));
                    }
                    return Result.OK;
                }

                case Event.user_manual_download: {
                    final ActivitySummary activitySummary = (ActivitySummary) args[0];

                    // Matching relies on ActivitySummary equality, so a summary already queued or
                    // requested in this run is not added twice.
                    if (!stateData.pendingDownloadsToRequest.contains(activitySummary) && !stateData.pendingDownloadsToRequested.contains(activitySummary)) {
                        stateData.pendingDownloadsToRequest.add(activitySummary);
                        // Moving to DownloadingActivities requests the new download at once. Tasks
                        // still in pendingWorkoutCreations carry over, and that state removes them
                        // as they complete.
                        setStateIfCurrent(this, new State_3_DownloadingActivities(stateData)); // Re-evaluate list of downloads
                    }
                    return Result.OK;
                }

                default:
                    Log.assert_(Event.toString(eventId));
                    return Result.UNEXPECTED_EVENT;

            }
        }

        @Override
        public int getActivitiesTotalProgress() {
            // Downloading is finished here, so progress is reported as complete while the workouts
            // are written.
            return 100;
        }

        @Override
        public boolean isTransferInProgress() {
            return true;
        }

    }

    /**
     * {@link State_3_DownloadingActivities} moves activities from
     * {@link StateData#pendingDownloadsToRequest} into
     * {@link StateData#pendingDownloadsToRequested} when issuing the download,
     * then when the activity arrives it will be a pending
     * {@link StateData#pendingWorkoutCreations}.
     */
    private class State_3_DownloadingActivities extends State {

        /**
         * Per-activity percent from the latest progress callback. It stays -1 until the first
         * callback arrives.
         */
        private int currentActivityProgressPercent = -1;

        /**
         * Stays -1 until the first progress callback, so isTransferInProgress reports false until
         * the capability reports progress.
         */
        private int totalProgressPercent = -1;

        /**
         * Construction issues the download request. On failure the constructor moves to Ready and
         * returns early, and the caller's setStateIfCurrent check then leaves that Ready in place.
         */
        State_3_DownloadingActivities(StateData stateData) {
            super(stateData);

            // The comparator orders by start time ascending and reverseOrder flips it. Example:
            // starts at 10:00 and 12:00 are requested as 12:00 first, then 10:00.
            if (stateData.pendingDownloadsToRequest.size() > 0) {
                // Sort the activity summaries newest first
                Collections.sort(stateData.pendingDownloadsToRequest, Collections.reverseOrder(new Comparator<ActivitySummary>() {
                    @Override
                    public int compare(ActivitySummary as0, ActivitySummary as1) {
                        return Long.compare(as0.getStartTime().asMillisecondsSinceRef(), as1.getStartTime().asMillisecondsSinceRef());
                    }
                }));
            }

            {
                // The whole pending list goes out in one request.
                final ActivityDownloadResult result = mCap.downloadActivities(stateData.pendingDownloadsToRequest);
                if (!result.success()) {
                    L.e("downloadActivities returned", result);
                    Listener.notifyActivityDownloadFailed(getContext(), getSensorId(), FailureType.CONNECTIVITY_ERROR);
                    // The return skips adding the listener and moving the list, and Ready clears
                    // pendingDownloadsToRequest.
                    setState(new State_1_Ready(stateData));
                    return;
                }
            }

            // The listener is added only after the request succeeds, so no activity callbacks are
            // handled for a request that failed.
            mCap.addListener(mActivityDownloadListener);
            // Moving summaries to the requested list keeps the duplicate check in
            // user_manual_download working and leaves the to-request list free for new manual
            // requests.
            stateData.pendingDownloadsToRequested.addAll(stateData.pendingDownloadsToRequest);
            stateData.pendingDownloadsToRequest.clear();

            synchronized (mLock) {
                // Clearing here means the success broadcast lists only workouts converted since
                // this state was entered.
                mLock.downloadedWorkouts.clear();
            }
        }

        @Override
        public int getActivitiesTotalProgress() {
            return totalProgressPercent;
        }

        @Override
        public boolean isTransferInProgress() {
            return totalProgressPercent != -1;
        }

        @Override
        public String toString() {
            return "DownloadingActivities";
        }

        @Override
        int handleEvent(@Event.EventEnum int eventId, Object... args) {
            // Progress events are left out here because the capability listener already logs each
            // one.
            if (eventId != Event.activity_progress) {
                L.v("<<", eventId);
            }
            switch (eventId) {

                // Arguments arrive in listener order: the summary, then the per-activity percent,
                // then the total percent.
                case Event.activity_progress: {
                    final ActivitySummary activitySummary = (ActivitySummary) args[0];
                    currentActivityProgressPercent = (int) args[1];
                    totalProgressPercent = (int) args[2];
                    return Result.OK;
                }

                case Event.activity_rcvd: {
                    final Activity activity = (Activity) args[0];

                    // Each arrival restarts the 120-poll window.
                    stateTimeSec = 0;
                    // The task is added to the set before it starts, so its later
                    // populate_task_complete always finds an entry to remove.
                    final PopulateTask task = new PopulateTask("StdActivityDownloadProcessor", activity);
                    stateData.pendingWorkoutCreations.add(task);
                    // onBackground reads the activity from this one-element parameter array.
                    task.start(new Activity[]{activity});

                    // Manual requests queued while downloading are sent as soon as the next
                    // activity arrives. If the capability accepts them, the state stays put and
                    // returns at once.
                    if (stateData.pendingDownloadsToRequest.size() != 0) {
                        // Get downloading happening asap
                        if (mCap.downloadActivities(stateData.pendingDownloadsToRequest).success()) {
                            L.i("downloadActivities has more to download: ", stateData.pendingDownloadsToRequest.size());
                            stateData.pendingDownloadsToRequested.addAll(stateData.pendingDownloadsToRequest);
                            stateData.pendingDownloadsToRequest.clear();
                            return Result.OK;
                        } else {
                            L.e("downloadActivities has more to download, but failed");
                            // Fall through - make sure if no more downloads required that we leave this state
                        }
                    }

                    // The state is left only from this handler, and only when the capability
                    // reports no download running. Progress events alone never end the state.
                    if (mCap.isDownloading()) {
                        // If the capability thinks it's downloading it is up to the current capability to notify the state is complete
                        L.v("more downloading required");
                    } else {
                        L.v("downloading done");
                        // Tasks that completed while still in this state were already removed, so
                        // PopulatingWorkouts waits only for the tasks still running.
                        setState(new State_4_PopulatingWorkouts(stateData));
                    }
                    return Result.OK;
                }

                case Event.poll: {
                    stateTimeSec++;

                    // Example: with a limit of 120, the 121st poll since entry or since the last
                    // activity aborts the batch.
                    if (stateTimeSec > STATE_TIMEOUT_ACTIVITIES_SEC) {
                        L.e("timeout", stateTimeSec, "sec");
                        setState(new State_1_Ready(stateData));
                        Listener.notifyActivityDownloadFailed(getContext(), getSensorId(), FailureType.TIMEOUT);
                        return Result.DEVICE_TIMEOUT;
                    }

                    return Result.OK;
                }

                case Event.user_start:
                    return Result.BUSY;

                // A failure on any activity abandons the whole batch. The Ready constructor clears
                // both pending lists and the task set.
                case Event.download_failed: {
                    L.e("failure during download activities");
                    setState(new State_1_Ready(stateData));
                    Listener.notifyActivityDownloadFailed(getContext(), getSensorId(), FailureType.DOWNLOAD_FAILED);
                    return Result.DOWNLOAD_ERROR;
                }

                // Tasks that finish before downloading ends are dropped from the set, so
                // PopulatingWorkouts waits only for the rest.
                case Event.populate_task_complete: {
                    final PopulateTask task = (PopulateTask) args[0];
                    stateData.pendingWorkoutCreations.remove(task);
                    return Result.OK;
                }

                case Event.user_manual_download: {
                    final ActivitySummary activitySummary = (ActivitySummary) args[0];

                    // The summary is only queued here. It is requested on the next activity_rcvd.
                    if (!stateData.pendingDownloadsToRequest.contains(activitySummary) && !stateData.pendingDownloadsToRequested.contains(activitySummary)) {
                        stateData.pendingDownloadsToRequest.add(activitySummary);
                    }
                    return Result.OK;
                }

                case Event.summaries_progress:
                case Event.summaries_rcvd:
                    return unexpected(eventId);

                default:
                    Log.assert_(Event.toString(eventId));
                    return Result.UNEXPECTED_EVENT;

            }

        }

    }

    /**
     * {@link State_2_DownloadingSummaries} downloads the activity summaries from the connector
     * then adds activities which have not previously been downloaded to
     * {@link StateData#pendingDownloadsToRequest}. These will be downloaded by
     * {@link State_3_DownloadingActivities}.
     */
    private class State_2_DownloadingSummaries extends State {

        /**
         * Stays -1 until the first progress callback. It drives both getSummariesProgress and
         * isTransferInProgress.
         */
        int percent = -1;

        State_2_DownloadingSummaries(StateData stateData) {
            super(stateData);

            // The listener is added before the request is issued, so callbacks delivered right
            // after the request reach this processor.
            mCap.addListener(mActivityDownloadListener);

            {
                final ActivityDownloadResult result = mCap.downloadSummaries();
                if (!result.success()) {
                    L.e("downloadSummaries returned", result);
                    Listener.notifyActivityDownloadFailed(getContext(), getSensorId(), FailureType.CONNECTIVITY_ERROR);
                    // The Ready constructor removes the listener and releases the slot. The
                    // caller's setStateIfCurrent then does not install this failed state.
                    setState(new State_1_Ready(stateData));
                }
            }
        }

        @Override
        public int getSummariesProgress() {
            return percent;
        }

        @Override
        public boolean isTransferInProgress() {
            return percent != -1;
        }

        @Override
        public String toString() {
            return "DownloadingSummaries";
        }

        @Override
        int handleEvent(@Event.EventEnum int eventId, Object... args) {
            if (eventId != Event.summaries_progress) {
                L.v("<<", eventId);
            }
            switch (eventId) {

                case Event.summaries_progress: {
                    this.percent = (int) args[0];
                    return Result.OK;
                }

                case Event.summaries_rcvd: {
                    // Determines which activities need to be downloaded

                    final Collection<ActivitySummary> summaries = (Collection<ActivitySummary>) args[0];
                    // The previous summaries are replaced. Every received summary is added back
                    // below, whether or not it will be downloaded.
                    mLock.allSummaries.clear();

                    for (ActivitySummary activitySummary : summaries) {
                        // Automatic sync applies the duration and 720-hour age limits in addition
                        // to the completed and overlap checks.
                        if (canDownloadActivity(activitySummary, true)) {
                            L.v("can download", activitySummary);
                            stateData.pendingDownloadsToRequest.add(activitySummary);
                        } else {
                            L.v("cannot download", activitySummary);
                        }
                        mLock.allSummaries.add(activitySummary);
                    }

                    // Manual requests queued during this state also sit in
                    // pendingDownloadsToRequest, so an empty list means nothing was queued from
                    // either source.
                    if (stateData.pendingDownloadsToRequest.isEmpty()) {
                        L.v("nothing to download, database is up to date");
                        setState(new State_1_Ready(stateData));
                        // Success is reported with an empty workout list, and the sync time is
                        // still recorded.
                        Listener.notifyActivityDownloadSuccess(getContext(), getSensorId(), new ArrayList<StdWorkoutId>());
                        setLastSyncTime();
                    } else {
                        L.v("need to download", stateData.pendingDownloadsToRequest.size(), "workouts from device");
                        // The DownloadingActivities constructor may fail and set Ready itself. In
                        // that case this state is left as it is.
                        setStateIfCurrent(this, new State_3_DownloadingActivities(stateData));
                    }

                    return Result.OK;
                }

                case Event.download_failed: {
                    L.e("failure during download summaries");
                    setState(new State_1_Ready(stateData));
                    Listener.notifyActivityDownloadFailed(getContext(), getSensorId(), FailureType.DOWNLOAD_FAILED);
                    return Result.DOWNLOAD_ERROR;
                }

                case Event.poll: {
                    stateTimeSec++;

                    // Example: the 31st poll without summaries or a failure callback ends the
                    // attempt.
                    if (stateTimeSec > STATE_TIMEOUT_SUMMARIES_SEC) {
                        L.e("timeout", stateTimeSec, "sec");
                        setState(new State_1_Ready(stateData));
                        Listener.notifyActivityDownloadFailed(getContext(), getSensorId(), FailureType.TIMEOUT);
                        return Result.DEVICE_TIMEOUT;
                    }

                    return Result.OK;
                }

                case Event.user_start:
                    return Result.BUSY;

                case Event.activity_progress:
                case Event.activity_rcvd:
                case Event.populate_task_complete:
                    return unexpected(eventId);

                case Event.user_manual_download: {
                    final ActivitySummary activitySummary = (ActivitySummary) args[0];

                    // Queued manual requests are merged with the filtered automatic ones when the
                    // summaries arrive, and all of them are requested together.
                    if (!stateData.pendingDownloadsToRequest.contains(activitySummary) && !stateData.pendingDownloadsToRequested.contains(activitySummary)) {
                        stateData.pendingDownloadsToRequest.add(activitySummary);
                    }
                    return Result.OK;
                }

                default:
                    Log.assert_(eventId);
                    return Result.UNEXPECTED_EVENT;

            }
        }
    }

    /**
     * This is the top level state representing waiting for something to happen before changing state.
     * <p/>
     * Passing an instance of this to setState can be used to reset the StdActivityDownloadProcessor
     * and clear cached data.
     * <p/>
     * When started it will immediately move the StdActivityDownloadProcessor into
     * {@link State_2_DownloadingSummaries}.
     */
    private class State_1_Ready extends State {

        /**
         * Creates fresh StateData without side effects. It is used only as the initial state in
         * MustLock.
         */
        State_1_Ready() {
            super(new StateData());
        }

        /**
         * The resetting constructor. Every transition back to Ready clears the run's data,
         * detaches the listener and releases the active slot.
         */
        State_1_Ready(StateData stateData) {
            super(stateData);
            // This clears the requested list of the state being replaced, which in every shown
            // transition is the same StateData passed in.
            mLock.state.stateData.pendingDownloadsToRequested.clear();// Allow user to manually download again
            stateData.pendingDownloadsToRequest.clear();
            stateData.pendingWorkoutCreations.clear();
            L.v("removing ActivityDownload listener");
            mCap.removeListener(mActivityDownloadListener);
            // Releasing the slot lets the manager hand it to another provider. This processor's
            // own manager listener reacts only if transferPending is set.
            StdWorkoutTransferStateManager.get().deregisterActiveProvider(StdActivityDownloadProcessor.this);
        }

        @Override
        public String toString() {
            return "Ready";
        }

        @Override
        int handleEvent(@Event.EventEnum int eventId, Object... args) {
            L.v("<<", eventId);
            switch (eventId) {

                case Event.user_start:
                    // START is sent before the next state is built. If downloadSummaries fails
                    // immediately, receivers see START followed by FAILED.
                    Listener.notifyActivityDownloadStart(getContext(), getSensorId());
                    setStateIfCurrent(this, new State_2_DownloadingSummaries(stateData));
                    break;

                case Event.populate_task_complete:
                case Event.summaries_progress:
                case Event.summaries_rcvd:
                case Event.activity_progress:
                case Event.activity_rcvd:
                case Event.download_failed:
                    return unexpected(eventId);

                case Event.poll:
                    // Ignore
                    break;

                // A manual request in Ready skips the summaries step and downloads only the given
                // activity.
                case Event.user_manual_download: {
                    final ActivitySummary activitySummary = (ActivitySummary) args[0];

                    if (!stateData.pendingDownloadsToRequest.contains(activitySummary) && !stateData.pendingDownloadsToRequested.contains(activitySummary)) {
                        stateData.pendingDownloadsToRequest.add(activitySummary);

                        L.v("need to download", "workout from device for summary: " + activitySummary.getStartTime());
                        Listener.notifyActivityDownloadStart(getContext(), getSensorId());
                        setStateIfCurrent(this, new State_3_DownloadingActivities(stateData)); // Download this activity now
                    }

                    return Result.OK;
                }

                default:
                    Log.assert_(Event.toString(eventId));
                    return Result.UNEXPECTED_EVENT;

            }
            // user_start and poll reach here and report OK, including when the summaries request
            // failed and the state stayed Ready.
            return Result.OK;
        }

        @Override
        public boolean isTransferInProgress() {
            return false;
        }

    }


    //********************************************************************************************
    // Activity Download
    //********************************************************************************************

    private final ActivityDownload.Listener mActivityDownloadListener = new ActivityDownload.Listener() {

        // Only the summary and activity download callbacks drive the state machine. Every other
        // callback is ignored.
        @Override
        public void onGetCurrentSummary(boolean success, ActivitySummary currSummary) {
            // No op
        }

        @Override
        public void onStopCurrentActivity(boolean success, ActivitySummary stoppedSummary) {
            // No op
        }

        @Override
        public void onActivityStarted(ActivitySummary activitySummary) {
            // No op
        }

        @Override
        public void onActivityEnded(TimeInstant endTime, ActivityCloseReason activityCloseReason, ActivitySaveState activitySaveState) {
            // No op
        }

        @Override
        public void onEraseActivities(boolean success) {
            // No op
        }

        @Override
        public void onCancelDownload(boolean success) {
            // No op
        }

        @Override
        public void onDownloadActivityProgress(ActivityDownload.ActivitySummary activitySummary, int currentActivityProgressPercent, int totalProgressPercent) {
            L.v("onDownloadActivityProgress", activitySummary, currentActivityProgressPercent, totalProgressPercent);
            // Forwarded as an event. Ready and DownloadingSummaries reject it as unexpected.
            handleEvent(Event.activity_progress, activitySummary, currentActivityProgressPercent, totalProgressPercent);
        }

        @Override
        public void onDownloadActivity(ActivityDownload.ActivitySummary activitySummary, Activity activity) {
            L.v("onDownloadActivity", activitySummary, activity);
            // Only the activity is forwarded, because PopulateTask reads the summary from the
            // activity itself.
            handleEvent(Event.activity_rcvd, activity);
        }

        @Override
        public void onDownloadActivityFailed(ActivitySummary activitySummary, ActivityDownloadResult resultType) {
            L.e("onDownloadActivityFailed", activitySummary, resultType);
            // Activity and summary failures map to the same event. The state that receives it
            // sends DOWNLOAD_FAILED and returns to Ready.
            handleEvent(Event.download_failed);
        }

        @Override
        public void onDownloadSummariesProgress(int percent) {
            L.v("onDownloadSummariesProgress", percent);
            handleEvent(Event.summaries_progress, percent);
        }

        @Override
        public void onDownloadSummaries(Collection<ActivitySummary> allSummaries) {
            L.v("onDownloadSummaries", allSummaries.size());
            handleEvent(Event.summaries_rcvd, allSummaries);
        }

        @Override
        public void onDownloadSummariesFailed(ActivityDownloadResult resultType) {
            L.e("onDownloadSummariesFailed", resultType);
            handleEvent(Event.download_failed);
        }
    };

    /**
     * Retries a start that was refused as BUSY once the active provider releases the slot.
     */
    private final StdWorkoutTransferStateManager.Listener mStdWorkoutTransferStateManagerListener = new StdWorkoutTransferStateManager.Listener() {

        @Override
        protected void onActiveProviderDeregistered() {
            synchronized (mLock) {
                // Java monitors are re-entrant, so the start() called below can lock mLock again
                // on this thread.
                if (mLock.transferPending) {
                    // Start the transfer that was refused while another provider was active
                    StdActivityDownloadProcessor.this.startTransfer();
                }
            }
        }
    };

    /**
     * Converts one downloaded activity into a committed session workout off the event thread.
     * onComplete then reports the task back to the state machine.
     */
    private class PopulateTask extends AsyncTask<Activity, Void, Void> {

        final Activity activity;

        PopulateTask(String tag, Activity activity) {
            super(tag, "PopulateTask");
            this.activity = activity;
        }

        @Override
        protected Void onBackground(Activity[] activities) {
            // The activity comes from the execute parameter array built in the activity_rcvd
            // handler.
            final Activity activity = activities[0];

            // The early returns below create no workout and add nothing to downloadedWorkouts.
            if (activity == null) {
                L.e("PopulateTask doInBackground no activity");
                return null;
            }

            final List<ActivitySample> samples = activity.getActivitySamples();
            if (samples.isEmpty()) {
                L.e("PopulateTask doInBackground no samples", activity);
                return null;
            }

            final ActivitySummary summary = activity.getActivitySummary();

            final long startTimeMs = summary.getStartTime().asMs();

            // Shared with timeProvider, so the workout's clock follows the sample being processed
            // instead of wall time.
            final AtomicLong absTimeMs = new AtomicLong(startTimeMs);

            final StdDatabase database = StdDatabaseManager.db();

            final File folder = StdFileManager.get().getFitFolder();
            // Without a folder no workout file can be written, so the activity is abandoned.
            if (folder == null) {
                Log.e(TAG, "doInBackground FS err");
                return null;
            }

            final StdCfgManager cm = StdCfgManager.get();
            final StdSessionWorkout.Parent parent = cm.getStdSessionWorkoutParent();
            final CloudId cloudId = CloudId.getCurrent();

            final StdSessionWorkoutTimeProvider timeProvider = new StdSessionWorkoutTimeProvider() {
                @Override
                public long getTimeMs() {
                    return absTimeMs.get();
                }
            };

            // The same workout type id, 65, is used for the name lookup and passed to the
            // StdSessionWorkout constructor.
            final String workoutTypeName = getContext().getString(CruxWorkoutTypeUtils.getStringId(65));
            // Built from the activity start time, like the id checked in canDownloadActivity, so
            // the COMPLETE state set below makes later syncs skip this activity.
            final StdWorkoutId stdWorkoutId = getStdWorkoutId(startTimeMs);
            final int wahooAppId = StdDeviceIdManager.get().getCruxWahooProductTypeApp();
            final StdSessionWorkout wo = new StdSessionWorkout(parent, cloudId, stdWorkoutId.getAppToken(), stdWorkoutId.getWorkoutNum(), startTimeMs,
                    65, workoutTypeName, folder, null, timeProvider, false, 1, wahooAppId);

            final int hrMax = cm.getUserHrMax();
            final int ageYears = cm.getUserAgeYears();
            final Distance heightDist = cm.getUserHeight();
            final Weight userWeightKG = cm.getUserWeight();
            final int lifestyle = cm.getUserLifestyle();
            final int genderType = cm.getUserGenderType();

            // Fed heart rate in bpm from the sample loop. Each callback writes calorie-rate
            // instants and, where an accumulated type exists, the period total as a delta.
            final StdCalorieHelper calorieHelper = new StdCalorieHelper(genderType, userWeightKG, ageYears, hrMax, heightDist, lifestyle) {
                @Override
                protected void onCalorieData(int sensorGuid, long timeMs, double calorieRateCals, long periodMs, double totalCals) {
                    wo.addInstant(0, CruxDataType.CALORIE_RATE, timeMs, calorieRateCals);
                    wo.addInstant(0, CruxDataType.CALORIE_RATE_HR, timeMs, calorieRateCals);

                    final CruxDataType calorieRateAccumType = CruxDataType.CALORIE_RATE.getAccumType();
                    if (calorieRateAccumType != null) {
                        wo.addDelta(0, calorieRateAccumType, timeMs, periodMs, periodMs, totalCals);
                    }
                    final CruxDataType calorieRateHrAccumType = CruxDataType.CALORIE_RATE_HR.getAccumType();
                    if (calorieRateHrAccumType != null) {
                        wo.addDelta(0, calorieRateHrAccumType, timeMs, periodMs, periodMs, totalCals);
                    }

                }
            };

            // Both stay null until the first sample, so the first sample adds no beat delta.
            Long previousTimeMs = null;
            Double previousHeartrateHr = null;

            for (ActivitySample sample : samples) {
                final long timeMs = sample.getTimeMs();
                // The clock is advanced before any data for this sample is added, so the workout
                // sees the sample time as the current time.
                absTimeMs.set(timeMs);

                final double heartrateBpm = sample.getHeartrateBpm();
                // Converts to beats per second. Example: 120 bpm gives 2.0 Hz.
                final double heartrateHz = heartrateBpm / 60.0;

                wo.addInstant(0, CruxDataType.HEARTRATE, timeMs, heartrateHz);

                if (previousTimeMs != null) {
                    // Example: samples at 1000 ms and 2000 ms give a 1000 ms period.
                    // Rate.getEventsOverPeriod then derives the beat count from the current and
                    // previous rates.
                    final long periodMs = timeMs - previousTimeMs;
                    final double totalBpm = Rate.getEventsOverPeriod(heartrateHz, previousHeartrateHr, periodMs);
                    wo.addDelta(0, CruxDataType.HEART_BEATS, timeMs, periodMs, periodMs, totalBpm);
                }

                // The calorie helper takes bpm, not the Hz value stored above.
                calorieHelper.addHeartrate(0, timeMs, heartrateBpm);

                wo.onPoll(absTimeMs.get());

                previousTimeMs = timeMs;
                previousHeartrateHr = heartrateHz;
            }

            // Ending the workout, enabling commits and then committing synchronously means the
            // workout is stored before its transfer state is marked COMPLETE.
            wo.liveEndWorkout(database.getContext(), true);
            wo.setCommitEnabled(true);
            wo.commitAllSync();

            final StdWorkoutTransferStateManager transferStateManager = StdWorkoutTransferStateManager.get();
            // Marking the id COMPLETE makes canDownloadActivity reject this activity on every
            // later sync.
            transferStateManager.setTransferState(stdWorkoutId, StdWorkoutTransferState.COMPLETE, 1);
            transferStateManager.setTransferPartComplete(stdWorkoutId, true, TAG, 1);

            synchronized (mLock) {
                // The task runs on a background thread, so the write is synchronized with event
                // handling that reads and clears the same list.
                mLock.downloadedWorkouts.add(wo.getStdWorkoutId());
            }

            return null;
        }

        @Override
        protected void onComplete(Void result, boolean cancelled) {
            // Passes the task itself so the current state can remove this exact entry from
            // pendingWorkoutCreations.
            handleEvent(Event.populate_task_complete, this);
        }

    }

    private StdWorkoutId getStdWorkoutId(long timeMs) {
        final String tag = getParent().getSensorName();
        // Whole seconds of the start time, truncated. Example: 1,700,000,123 ms gives workout
        // number 1,700,000.
        final int workoutNum = (int) (timeMs / 1000L);
        return new StdWorkoutId(tag, workoutNum);
    }


    /**
     * @return true if the activity can be downloaded, false if it is too short or too old (only
     * checked when timeLimits is set), has already been downloaded, or overlaps with an existing
     * workout.
     */
    private boolean canDownloadActivity(final ActivitySummary activitySummary, boolean timeLimits) {

        // Cheap checks come first, then the transfer-state lookup, then the database overlap
        // query.
        final TimeInstant startTime = activitySummary.getStartTime();
        final TimePeriod duration = activitySummary.getDuration();

        if (timeLimits) {
            // Example: a 4.5-minute activity is rejected because 4.5 is below 5.0.
            if (duration.asMinutes() < MIN_WORKOUT_DURATION_MIN) {
                L.w("canDownloadActivity too short", activitySummary);
                return false; // Too short
            }

            double currentTimeHours = TimeInstant.now().asHoursSinceRef();
            double activityStartTimeHours = startTime.asHoursSinceRef();

            // 720 hours is 30 days, measured from now to the activity start.
            if ((currentTimeHours - activityStartTimeHours) > 720) {
                Log.w(TAG, "canDownloadActivity disregarded as outside 30 Day window", activitySummary);
                return false;
            }
        }

        final StdWorkoutId stdWorkoutId = getStdWorkoutId(startTime.asMs());

        final StdWorkoutTransferStateManager wts = StdWorkoutTransferStateManager.get();
        // Set by PopulateTask after a successful commit, using the same id construction.
        if (wts.isComplete(stdWorkoutId)) {
            L.w("canDownloadActivity already downloaded previously", activitySummary);
            return false; // Already downloaded previously
        }

        // A workout already recorded at an overlapping time blocks the download, even if it did
        // not come from this sensor.
        if (getOverlappingWorkout(activitySummary) != null) {
            L.w("canDownloadActivity overlaps with a previous summary", activitySummary);
            return false; // Overlaps with an existing workout
        }

        return true;
    }

    /**
     * @return the existing workout on the activity's day that overlaps with the activity, or null
     * if it does not overlap with any existing workout.
     */
    public static StdPeriodDao getOverlappingWorkout(ActivitySummary activitySummary) {
        // Only workouts between the previous and next midnight of the activity's start are
        // compared. The end is start plus duration, both in milliseconds.
        final TimeInstant startTime = activitySummary.getStartTime();
        final TimePeriod duration = activitySummary.getDuration();

        final long startTimeMs = startTime.asMs();
        final long endTimeMs = startTimeMs + duration.asMilliseconds();

        final TimeInstant previousMidnight = startTime.getPreviousMidnight();
        final TimeInstant nextMidnight = startTime.getNextMidnight();

        final List<StdPeriodDao> workouts = StdPeriodDao.queryWorkoutsBetween(CloudId.getCurrent(),
                previousMidnight.asMs(), nextMidnight.asMs(), true);

        for (StdPeriodDao workout : workouts) {
            final long workoutStartTimeMs = workout.getStartTimeMs();
            final long workoutEndTimeMs = workoutStartTimeMs + workout.getTotalDurationMs();

            // The cases are tested in order and the first one that matches decides the result.
            // Example: activity 10:00 to 10:30 and workout 10:15 to 11:00 match the first overlap
            // case.
            if ((startTimeMs < workoutStartTimeMs) &&
                    (endTimeMs < workoutStartTimeMs)) {
                // timeline is | activityStart --- activityEnd | workoutStart --- workoutEnd |
                continue; // no overlap
            }

            if ((startTimeMs < workoutStartTimeMs) &&
                    (endTimeMs > workoutStartTimeMs)) {
                // timeline is | activityStart --- workoutStart --- activityEnd |  workoutEnd |
                Log.w(TAG, "getOverlappingWorkoutId", activitySummary, "overlap #1 with", workout);
                return workout;
            }

            // Identical start times count as overlap whatever the two durations are.
            if (startTimeMs == workoutStartTimeMs) {
                // Same start time
                Log.w(TAG, "getOverlappingWorkoutId", activitySummary, "same start time as", workout);
                return workout;
            }

            if ((startTimeMs > workoutStartTimeMs) &&
                    (endTimeMs < workoutEndTimeMs)) {
                // timeline is | workoutStart --- activityStart --- activityEnd |  workoutEnd |
                Log.w(TAG, "getOverlappingWorkoutId", activitySummary, "overlap #2 with", workout);
                return workout;
            }

            if ((startTimeMs < workoutStartTimeMs) &&
                    (endTimeMs > workoutEndTimeMs)) {
                // timeline is | activityStart --- workoutStart --- workoutEnd | activityEnd |
                Log.w(TAG, "getOverlappingWorkoutId", activitySummary, "overlap #3 with", workout);
                return workout;
            }

            if ((startTimeMs < workoutEndTimeMs) &&
                    (endTimeMs > workoutEndTimeMs)) {
                // timeline is | workoutStart --- activityStart --- workoutEnd | activityEnd |
                Log.w(TAG, "getOverlappingWorkoutId", activitySummary, "overlap #4 with", workout);
                return workout;
            }

            if ((startTimeMs > workoutEndTimeMs) &&
                    (endTimeMs > workoutEndTimeMs)) {
                // timeline is | workoutStart --- workoutEnd | activityStart --- activityEnd |
                continue; // no overlap
            }

            // How did we get here?
            Log.w(TAG, "getOverlappingWorkoutId unexpected comparison", activitySummary, workout);
        }

        // Returns null when the day has no workouts, or when every comparison fell into a
        // no-overlap or unmatched case.
        return null;
    }

    /**
     * Sends and receives this processor's local broadcasts. The static notify methods send them,
     * and subclasses override the three protected hooks to receive them.
     */
    public static class Listener extends LocalIntentListener {

        /**
         * Action strings for the three broadcasts. populateFilter registers all of them.
         */
        private static final String FAILED = "com.ralrevio.support.stdprocessors.StdActivityDownloadProcessor.Listener.FAILED";

        private static final String START = "com.ralrevio.support.stdprocessors.StdActivityDownloadProcessor.Listener.START";

        private static final String SUCCESS = "com.ralrevio.support.stdprocessors.StdActivityDownloadProcessor.Listener.SUCCESS";

        private static void notifyActivityDownloadStart(Context context, int sensorId) {
            Intent intent = new Intent(START);
            intent.putExtra("sensorId", sensorId);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyActivityDownloadFailed(Context context, int sensorId, @FailureType.FailureTypeEnum int failureType) {
            Intent intent = new Intent(FAILED);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("failureType", failureType);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyActivityDownloadSuccess(Context context, int sensorId, List<StdWorkoutId> stdWorkoutIds) {
            // Removes nulls from the caller's list in place, so the indexes written below run
            // contiguously from 0 to size-1.
            stdWorkoutIds.removeAll(Collections.singleton(null));
            final int size = stdWorkoutIds.size();
            Intent intent = new Intent(SUCCESS);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("size", size);
            for (int index = 0; index < size; index++) {
                // Each id writes its own extras under the key prefix workout-N, matching the keys
                // onReceive reads.
                stdWorkoutIds.get(index).populateIntent(intent, "workout-" + index);
            }
            sendLocalBroadcast(context, intent);
        }

        @Override
        protected void onReceive(String action, Intent intent) {
            // A missing sensorId extra reads as 0.
            final int sensorId = intent.getIntExtra("sensorId", 0);
            switch (action) {

                case FAILED: {
                    final int failureType = intent.getIntExtra("failureType", -1);
                    // -1 means the extra was absent, and the hook is then not called.
                    if (failureType == -1) {
                        Log.e(TAG, "onReceive FAILED result is invalid");
                        return;
                    }
                    onActivityDownloadFailed(sensorId, failureType);
                    break;
                }

                case START:
                    onActivityDownloadStart(sensorId);
                    break;

                case SUCCESS: {
                    // -1 means the size extra was absent. A size of 0 is valid and delivers an
                    // empty list.
                    final int size = intent.getIntExtra("size", -1);
                    if (size < 0) {
                        Log.e(TAG, "onReceive SUCCESS size is invalid");
                        return;
                    }
                    final List<StdWorkoutId> stdWorkoutIds = new ArrayList<>();
                    for (int index = 0; index < size; index++) {
                        // Ids that cannot be read back are skipped, so the delivered list can be
                        // shorter than size.
                        final StdWorkoutId stdWorkoutId = StdWorkoutId.fromIntent(intent, "workout-" + index);
                        if (stdWorkoutId != null) {
                            stdWorkoutIds.add(stdWorkoutId);
                        }
                    }
                    onActivityDownloadSuccess(sensorId, stdWorkoutIds);
                    break;
                }

                default:
                    break;
            }
        }

        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(START);
            filter.addAction(FAILED);
            filter.addAction(SUCCESS);
        }

        /**
         * Empty default hooks. Subclasses override only the ones they need.
         */
        protected void onActivityDownloadFailed(int sensorId, @FailureType.FailureTypeEnum int failureType) {
        }

        protected void onActivityDownloadStart(int sensorId) {
        }

        protected void onActivityDownloadSuccess(int sensorId, List<StdWorkoutId> stdWorkoutIds) {
        }

    }

}
