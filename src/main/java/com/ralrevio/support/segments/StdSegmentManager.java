/*
 * Finds segments near the rider during a live session, follows them while they are ridden, and
 * records a result when each one is completed. onPoll runs a two-phase refresh. Phase 1 runs at
 * most every 30 seconds: it queries the database on a background runnable for segments within the
 * nearby threshold and registers each one with StdCrumbNavigatorManager. Phase 2 copies each
 * navigator's status into the nearby and live entries and drops entries whose navigator has gone.
 * Navigation events arrive through mStdCrumbNavigatorListener, which moves segments from the
 * nearby map into the live map and then into the results list. Every change is announced through
 * the local broadcasts defined in Listener.
 */
package com.ralrevio.support.segments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.log.CsvLogger;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.cruxjni.crux.location.CruxLocationCheapRuler;
import com.ralrevio.support.database.StdDatabase;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.managers.StdWatchSupportModeManager;
import com.ralrevio.support.routes.StdCrumbId;
import com.ralrevio.support.routes.StdCrumbNavigator;
import com.ralrevio.support.routes.StdCrumbNavigatorManager;
import com.ralrevio.support.routes.StdCrumbNavigatorStatus;
import com.ralrevio.support.share.ShareSiteDataStore;
import com.ralrevio.support.share.ShareSiteType;
import com.ralrevio.support.stdworkout.StdFitUtils;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdValue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Obtained through get(). onStart and onStop attach and detach the three receivers, and onPoll
 * must be called repeatedly, because no segment is ever found or updated otherwise.
 */
public class StdSegmentManager extends StdManager {

    /**
     * The current position is read through DEFN_LAT and DEFN_LON from StdApp in phase 1, and only
     * when a known value exists for both.
     */
    @NonNull
    private final static CruxDefn DEFN_LAT = CruxDefn.current(CruxDataType.LAT);

    @NonNull
    private final static CruxDefn DEFN_LON = CruxDefn.current(CruxDataType.LON);

    @NonNull
    private final static String TAG = "StdSegmentManager";

    /**
     * Created once in the constructor with a single provider; onAuthChanged and syncSegments both
     * drive it.
     */
    @NonNull
    private final StdSegmentSyncManager mSyncManager;

    private final static double NEARBY_SEGMENT_THRESHOLD_M = 1600; // 1 mile

    /**
     * Holds all mutable state. Every read and write happens inside synchronized (ML), so the poll
     * thread, the background runnable and the navigator callbacks never see a half-updated map.
     * Java monitors are reentrant, so locked methods can call other locked methods, such as
     * deregisterSegment or getLiveSegments, without deadlock.
     */
    private static class MustLock {
        /**
         * Created lazily from the latitude of the first phase-1 run. The same ruler then serves
         * every later distance check, even after the rider has moved.
         */
        CruxLocationCheapRuler cheapRuler;

        /**
         * Zero means no check has happened yet, so the next phase 1 queries at once. It is reset
         * to zero whenever the session stops being live.
         */
        long lastNearbySegmentCheckTimeMs = 0; // previous up time at which checkRefreshSegmentsPhase1 checked for nearby segments

        /**
         * Every segment that phase 1 registered with the crumb navigator manager, keyed by id. A
         * STARTED event creates a live entry only for ids found here, and removing an id from this
         * map is always paired with deregistering its crumb.
         */
        @NonNull
        final Map<StdSegmentId, StdSegmentNearby> nearbySegments = new HashMap<>();

        // preserve order segments are pushed
        @NonNull
        final LinkedHashMap<StdSegmentId, StdSegmentLiveInfo> liveSegments = new LinkedHashMap<>();

        /**
         * Accumulates across the whole session. Nothing in this class removes entries except the
         * test CLEAR_RESULTS action.
         */
        @NonNull
        final List<StdSegmentResult> results = new ArrayList<>();

        /**
         * Ids completed at least once in this session. It ensures leaderboard messages are written
         * only on the first completion, and it is cleared only when the session is no longer live.
         */
        @NonNull
        final Set<StdSegmentId> completedSegmentIds = new HashSet<>();

        /**
         * Set under the lock before the phase-1 runnable is posted and cleared in its onComplete.
         * This keeps two database queries from running at once.
         */
        boolean syncing = false;

        /**
         * Can still name a segment that has left liveSegments. In that case
         * getSelectedSegmentLiveInfo returns null and getValue reports NotSourced.
         */
        @Nullable
        private StdSegmentId selectedLiveSegmentId = null;
    }

    @Nullable
    private static StdSegmentManager sInstance;

    @NonNull
    private final MustLock ML = new MustLock();

    /**
     * Looks up the instance from StdApp once and caches it. The method is synchronized on the
     * class, so concurrent first callers share one lookup.
     */
    @NonNull
    public static synchronized StdSegmentManager get() {
        if (sInstance == null)
            sInstance = StdApp.getManager(StdSegmentManager.class);

        return sInstance;
    }

    /**
     * The Context is passed to the sync manager and its provider. No state in ML is touched until
     * onStart and onPoll.
     */
    public StdSegmentManager(@NonNull Context context) {
        super(context);
        mSyncManager = new StdSegmentSyncManager(context);
        mSyncManager.addProvider(new StdSegmentProviderStrava(context));
    }


    /**
     * @return the distance to the start of the segment if a crumb navigator is registered for it, else null.
     */
    @Nullable
    public Distance getDistanceFromStart(@NonNull StdSegmentId segmentId) {
        // Returns null when no navigator is registered for the id, for example after
        // deregisterSegment or before phase 1 has found the segment.
        StdCrumbNavigator crumbNavigator = StdCrumbNavigatorManager.get().getCrumbNavigator(segmentId);

        if (crumbNavigator != null) {
            StdCrumbNavigatorStatus status = crumbNavigator.getStdCrumbNavigatorStatus();
            return status.getDistanceFromStart();
        }

        return null;
    }

    @Nullable
    public StdSegmentLiveInfo getLiveSegment(@NonNull StdSegmentId segmentId) {
        synchronized (ML) {
            return ML.liveSegments.get(segmentId);
        }
    }

    public int getLiveSegmentCount() {
        synchronized (ML) {
            return ML.liveSegments.size();
        }
    }

    @NonNull
    public List<StdSegmentLiveInfo> getLiveSegments() {
        synchronized (ML) {
            // Returns a copy so callers can iterate without holding the lock. Its order is the
            // order in which segments started, because liveSegments is a LinkedHashMap.
            return new ArrayList<>(ML.liveSegments.values());
        }
    }

    @NonNull
    public List<StdSegmentNearby> getNearbySegments(boolean includeLive) {
        synchronized (ML) {
            List<StdSegmentNearby> stdSegmentNearbyList = new ArrayList<>();
            // When includeLive is false, any nearby segment that also has a live entry is left
            // out, so the list holds only segments that are not currently being ridden.
            if (includeLive) {
                stdSegmentNearbyList.addAll(ML.nearbySegments.values());
            } else {
                for (StdSegmentNearby stdSegmentNearby : ML.nearbySegments.values()) {
                    if (ML.liveSegments.get(stdSegmentNearby.getSegment().getStdSegmentId()) == null) {
                        stdSegmentNearbyList.add(stdSegmentNearby);
                    }
                }
            }
            return stdSegmentNearbyList;
        }
    }

    @NonNull
    public List<StdSegmentResult> getSegmentResults() {
        synchronized (ML) {
            return new ArrayList<>(ML.results);
        }
    }

    @Nullable
    public StdSegmentLiveInfo getSelectedSegmentLiveInfo() {
        // Reads the id and then the live map under two separate acquisitions of the lock, so the
        // segment can leave the live map in between, and the result is then null.
        StdSegmentId selectedLiveSegmentId = getSelectedLiveSegmentId();
        return selectedLiveSegmentId != null ? getLiveSegment(selectedLiveSegmentId) : null;
    }

    @NonNull
    public StdSegmentSyncManager getStdSegmentSyncManager() {
        return mSyncManager;
    }

    @NonNull
    public StdValue getValue(@NonNull CruxDefn cruxDefn) {
        StdSegmentLiveInfo segmentLiveInfo = getSelectedSegmentLiveInfo();
        // Every value comes from the selected live segment. With nothing selected, or with a
        // selected segment that is no longer live, the defn is reported as not sourced.
        return segmentLiveInfo != null ? segmentLiveInfo.getValue(cruxDefn) : StdValue.NotSourced(cruxDefn);
    }

    @Override
    public void onPoll(long upTimeMs) {
        // The superclass poll runs first. Phase 2 always runs after phase 1, so navigator status
        // is copied on every poll even while phase 1 is throttled.
        super.onPoll(upTimeMs);

        checkRefreshSegmentsPhase1();
        checkRefreshSegmentsPhase2();
    }

    /**
     * Cycles the selection through the live segments in start order and then back to none. With
     * live [A, B, C]: null→A, A→B, B→C, C→null. If the selected id is no longer live, the
     * selection jumps to C, the last segment.
     */
    public void selectNextLiveSegment() {
        Log.v(TAG, "selectNextLiveSegment");

        synchronized (ML) {
            // getLiveSegments takes the same monitor again, which is allowed because the lock is
            // reentrant. Holding the lock across the whole method keeps the list and the selection
            // consistent.
            List<StdSegmentLiveInfo> liveSegments = getLiveSegments();

            final int count = liveSegments.size();

            // If no segments - unselect.
            if (count == 0) {
                setSelectedLiveSegmentId(null);
                return;
            }

            StdSegmentId selectedLiveSegmentId = getSelectedLiveSegmentId();

            // If no segment is selected - select the first live segment.
            if (selectedLiveSegmentId == null) {
                setSelectedLiveSegmentId(liveSegments.get(0).getSegmentId());
                return;
            }

            // If at last selectable - unselect segment.
            // If neither and is currently selected - Select next segment.
            int index = -1;

            for (int i = 0; i < count; i++) {
                StdSegmentLiveInfo segmentLiveInfo = liveSegments.get(i);
                if (selectedLiveSegmentId.equals(segmentLiveInfo.getSegmentId())) {
                    index = i;
                    break;
                }
            }

            final int lastIndex = count - 1;

            // Reached when the selected segment has already left the live map, as happens after a
            // COMPLETE event removes it.
            if (index == -1) {
                setSelectedLiveSegmentId(liveSegments.get(lastIndex).getSegmentId());
            } else if (index == lastIndex) {
                setSelectedLiveSegmentId(null);
            } else {
                setSelectedLiveSegmentId(liveSegments.get(index + 1).getSegmentId());
            }
        }
    }

    public void syncSegments() {
        Log.i(TAG, "syncSegments");
        mSyncManager.syncAllProviders();
    }

    // ========================================================================================================
    // Selection
    // ========================================================================================================

    @Nullable
    protected StdSegmentId getSelectedLiveSegmentId() {
        synchronized (ML) {
            return ML.selectedLiveSegmentId;
        }
    }
    private void setSelectedLiveSegmentId(@Nullable StdSegmentId selectedLiveSegmentId) {
        synchronized (ML) {
            // Objects.equals treats two nulls as equal, so selecting the same id again, or
            // clearing an empty selection, sends no broadcast.
            boolean changed = !Objects.equals(selectedLiveSegmentId, ML.selectedLiveSegmentId);
            Log.v(TAG, "setSelectedLiveSegmentId", selectedLiveSegmentId, "changed="+changed);
            ML.selectedLiveSegmentId = selectedLiveSegmentId;
            if (changed) {
                Listener.notifySelectedLiveSegmentChanged(getContext());
            }
        }
    }

    // ========================================================================================================
    // Crumb navigator listener
    // ========================================================================================================

    @NonNull
    private final StdCrumbNavigator.Listener mStdCrumbNavigatorListener = new StdCrumbNavigator.Listener() {

        // Ignores crumbs that carry no segment id and segments that are not in nearbySegments.
        // Events for segments deregistered earlier are therefore dropped silently.
        @Override
        protected void onCrumbNavigationEvent(long upTimeMs, @NonNull StdCrumbId crumbId, @NonNull StdCrumbNavigator.StdCrumbNavigationEvent event) {
            StdSegmentId stdSegmentId = crumbId.getStdSegmentId();

            if (stdSegmentId == null) {
                return;
            }

            StdCrumbNavigator crumbNavigator = StdCrumbNavigatorManager.get().getCrumbNavigator(stdSegmentId);

            if (crumbNavigator == null) {
                Log.e(TAG, "<< StdCrumbNavigator onCrumbNavigationEvent no crumbNavigator", upTimeMs, crumbId, event);
                return;
            }

            Log.v(TAG, "<< StdCrumbNavigator onCrumbNavigationEvent", upTimeMs, crumbId, event);

            synchronized (ML) {
                StdSegmentNearby stdSegmentNearby = ML.nearbySegments.get(stdSegmentId);

                if (stdSegmentNearby == null) {
                    return;
                }

                StdSegment stdSegment = stdSegmentNearby.getSegment();

                switch (event) {
                    // Starts the clock at the event's up time. The new entry is what phase 2 later
                    // updates with navigator status and what getValue reads.
                    case STARTED: {
                        StdSegmentLiveInfo live = new StdSegmentLiveInfo(StdSegmentManager.this.getContext(), TimeInstant.fromMs(upTimeMs), stdSegment);
                        ML.liveSegments.put(stdSegmentId, live);
                        // onSegmentStarted selects the new segment, so the most recent start
                        // always becomes the selected one.
                        onSegmentStarted(upTimeMs, crumbNavigator, live);
                        Listener.notifySegmentStarted(StdSegmentManager.this.getContext(), stdSegmentId);
                        break;
                    }

                    // Acts only if the segment was live. A COMPLETE event without a matching
                    // STARTED event records nothing.
                    case COMPLETE: {
                        StdSegmentLiveInfo live = ML.liveSegments.remove(stdSegmentId);

                        if (live != null) {
                            live.close();

                            TimeInstant start = live.getStartTime();
                            TimeInstant stop = TimeInstant.fromMs(upTimeMs);

                            // The result spans from the live entry's start to the event time. For
                            // example, a start at 100000 ms and a COMPLETE at 400000 ms give a
                            // 300-second effort.
                            StdSegmentResult result = new StdSegmentResult(stdSegmentId, stdSegment.getName(), start, stop);
                            ML.results.add(result);

                            StdSessionManager sessionManager = StdSessionManager.get();

                            // A lap message is added to the session on every completion, including
                            // repeats of the same segment.
                            sessionManager.addMesg(StdFitUtils.encodeSegmentLapMesg(stdSegment, result));

                            if (!ML.completedSegmentIds.contains(stdSegmentId)) {
                                ML.completedSegmentIds.add(stdSegmentId);

                                // First time we have completed this segment in this session
                                for (StdSegmentEffortType effortType : StdSegmentEffortType.VALUES) {
                                    // Only effort types with a positive stored time produce a
                                    // leaderboard message. A segment with no stored times writes
                                    // none.
                                    int effortTimeSec = stdSegment.getEffortTimeSec(effortType);
                                    if (effortTimeSec > 0) {
                                        sessionManager.addMesg(StdFitUtils.encodeSegmentLeaderboardEntryMesg(stdSegmentId, effortType, TimePeriod.fromSeconds(effortTimeSec)));
                                    }
                                }
                            }

                            // The live entry is already removed at this point. If the completed
                            // segment was selected, selectNextLiveSegment finds index -1 and picks
                            // the last remaining live segment, or clears the selection when none
                            // remain.
                            onSegmentComplete(stdSegment, result);
                            Listener.notifySegmentCompleted(StdSegmentManager.this.getContext(), result);
                        }
                        break;
                    }

                    case STATE_CHANGED: {
                        // When the navigator reports that the rider is far from the start, the
                        // segment is dropped from nearby and live, and its crumb is deregistered.
                        // onSegmentStateChanged is still called afterwards with the same segment.
                        if (crumbNavigator.getStdCrumbNavigatorStatus().isFarFromStart()) {
                            // No longer close to the start point
                            deregisterSegment(stdSegment.getStdSegmentId());
                        }
                        onSegmentStateChanged(upTimeMs, crumbNavigator, stdSegment);
                        break;
                    }

                    // Drops the segment completely and broadcasts a cancel if it was live. Because
                    // it leaves nearbySegments, a later phase 1 can find it and register it again.
                    case OFF_ROUTE:
                        deregisterSegment(stdSegment.getStdSegmentId());
                        break;

                    case PROGRESS_NOTIFICATION:
                        Listener.notifySegmentProgress(StdSegmentManager.this.getContext(), stdSegmentId);
                        break;
                }
            }
        }

    };

    /**
     * Hooks for subclasses. They run under the ML lock from the navigator callback, before the
     * matching broadcast is sent.
     */
    protected void onSegmentComplete(@NonNull StdSegment stdSegment, @NonNull StdSegmentResult result) {
        Log.d(TAG, "onSegmentComplete", stdSegment, "result", result);
        selectNextLiveSegment();
    }

    /**
     * A subclass that overrides this without calling super stops newly started segments from
     * becoming selected.
     */
    protected void onSegmentStarted(long upTimeMs, @NonNull StdCrumbNavigator crumbNavigator, @NonNull StdSegmentLiveInfo stdSegmentLiveInfo) {
        Log.d(TAG, "onSegmentStarted", crumbNavigator, "time", upTimeMs);
        setSelectedLiveSegmentId(stdSegmentLiveInfo.getSegmentId());
    }

    protected void onSegmentStateChanged(long upTimeMs, @NonNull StdCrumbNavigator crumbNavigator, @NonNull StdSegment stdSegment) {
        Log.d(TAG, "onSegmentStateChanged", crumbNavigator, "time", upTimeMs);
    }

    // ========================================================================================================
    // Lifecycle
    // ========================================================================================================

    @Override
    protected void onStart() {
        // Receivers are started here and stopped in onStop. Navigation events and auth changes
        // reach this manager only between those two calls.
        final Context context = getContext();
        mTestReceiver.start(context);
        mStdCrumbNavigatorListener.start(context);
        mShareSiteDataStoreListener.start(context);
    }

    @Override
    protected void onStop() {
        // Lifecycle Receivers
        mTestReceiver.stop();
        mStdCrumbNavigatorListener.stop();
        mShareSiteDataStoreListener.stop();
    }

    @NonNull
    @Override
    protected String TAG() {
        return TAG;
    }

    // ========================================================================================================
    // Check for segments we may have matched with during a ride
    // ========================================================================================================

    /**
     * If it has been at least 30 seconds since our last check then check again.
     */
    private void checkRefreshSegmentsPhase1() {
        // The location and the live-session test are read under the lock. The database work then
        // runs on a posted runnable, so the lock is never held during the query.
        final StdValue.Known latStdValue;
        final StdValue.Known lonStdValue;

        synchronized (ML) {
            StdWatchSupportModeManager stdWatchSupportModeManager = StdWatchSupportModeManager.opt();
            // Stops tracking when no session is live, or when the remote workout is a live bike
            // workout. Completed ids survive the second case, so leaderboard messages are not
            // repeated when tracking resumes in the same session.
            if (!StdSessionManager.get().isLive() || (stdWatchSupportModeManager != null && stdWatchSupportModeManager.isRemoteWorkoutTypeBikeLive())) {
                deregisterAllSegments();
                ML.lastNearbySegmentCheckTimeMs = 0;
                if (!StdSessionManager.get().isLive()) {
                    ML.completedSegmentIds.clear();
                }
                return;
            }

            // Inside 30000 ms of the last check, only the cheap status refresh runs. A zero
            // timestamp bypasses the throttle.
            if ((ML.lastNearbySegmentCheckTimeMs != 0) &&
                    (!TimePeriod.upTimeHasElapsed(ML.lastNearbySegmentCheckTimeMs, 30000))) {
                checkRefreshSegmentsPhase2();
                return;
            }

            // asKnown(false) can return null. Without both coordinates no query is made and the
            // timestamp is not set, so the next poll tries again at once.
            latStdValue = StdApp.getValue(DEFN_LAT).asKnown(false);
            lonStdValue = StdApp.getValue(DEFN_LON).asKnown(false);

            if ((latStdValue == null) || (lonStdValue == null)) {
                Log.v(TAG, "checkRefreshSegmentsPhase1 no location, go to phase 2");
                checkRefreshSegmentsPhase2();
                return;
            }

            // The timestamp is set before the syncing test. If a query is still running, the next
            // attempt therefore waits a further 30 seconds.
            ML.lastNearbySegmentCheckTimeMs = TimePeriod.upTimeMs();

            if (ML.syncing) {
                Log.w(TAG, "checkRefreshSegmentsPhase1 already syncing");
                return;
            }

            ML.syncing = true;
        }

        // The runnable's onBackground does the query and the registrations; onComplete then clears
        // syncing and runs phase 2.
        post(new StdRunnable<Boolean>("StdSegmentManager-checkRefreshSegmentsPhase1") {
            @Nullable
            @Override
            protected Boolean onBackground() {

                final double lat = latStdValue.getValue();
                final double lon = lonStdValue.getValue();
                // The ruler is built from this latitude on the first run only. Later runs reuse
                // it, whatever the current latitude.
                final CruxLocationCheapRuler cheapRuler = getCheapRuler(lat);

                final StdDatabase db = StdDatabaseManager.db();
                final StdCrumbNavigatorManager crumbNavigatorManager = StdCrumbNavigatorManager.get();
                boolean registered = false;

                // The database query takes the nearby threshold. Each returned row is then checked
                // again against the distance from the current position to the segment's start
                // point.
                final List<StdSegmentDao> nearbyDaos = StdSegmentDao.query(db, lat, lon, NEARBY_SEGMENT_THRESHOLD_M);
                final Context context = StdSegmentManager.this.getContext();


                for (StdSegmentDao dao : nearbyDaos) {
                    final double segmentStartLat = dao.getStartLat();
                    final double segmentStartLon = dao.getStartLon();

                    // Check we are approx. near the segment
                    final double distanceToSegmentM = cheapRuler.getDistanceBetween(lat, lon, segmentStartLat, segmentStartLon);
                    // Example: a start point 1700 m away is skipped, because it exceeds 1600 m,
                    // while one at 1500 m goes on to the checks below.
                    if (distanceToSegmentM > NEARBY_SEGMENT_THRESHOLD_M) {
                        Log.v(TAG, "checkRefreshSegmentsPhase1", dao, distanceToSegmentM, "too far");
                        continue;
                    }

                    StdSegmentId segmentId = dao.getStdSegmentId();

                    // The containment test and the later put use separate lock blocks, and
                    // createStdSegment and loadStdCrumbDefn run unlocked in between.
                    synchronized (ML) {
                        if (ML.nearbySegments.containsKey(segmentId)) {
                            // Already nearby
                            Log.v(TAG, "checkRefreshSegmentsPhase1", dao, distanceToSegmentM, "already registered");
                            continue;
                        }
                    }
                    StdSegment segment = dao.createStdSegment();

                    if (segment == null) {
                        Log.e(TAG, "checkRefreshSegmentsPhase1", dao, distanceToSegmentM, "createStdSegment FAILED");
                        continue;
                    }

                    // A segment whose crumb definition fails to load is skipped on this pass. It
                    // is tried again on the next query, because it never entered nearbySegments.
                    if (!segment.loadStdCrumbDefn(context)) {
                        Log.v(TAG, "checkRefreshSegmentsPhase1", dao, distanceToSegmentM, "loadStdCrumbDefn FAILED");
                        continue;
                    }

                    Log.i(TAG, "checkRefreshSegmentsPhase1", dao, distanceToSegmentM);

                    synchronized (ML) {
                        ML.nearbySegments.put(segmentId, new StdSegmentNearby(segment, distanceToSegmentM));
                        // The timestamp is refreshed on each registration, so the next query waits
                        // 30 seconds from the last segment added.
                        ML.lastNearbySegmentCheckTimeMs = TimePeriod.upTimeMs();
                    }

                    // The nearby entry is put before the crumb is registered. Navigator events for
                    // the new crumb therefore find it in nearbySegments.
                    crumbNavigatorManager.registerCrumb(segmentId, segment, segment.getName());
                    registered = true;
                }

                // True only if at least one new segment was registered. Rows skipped or already
                // present do not count.
                return registered;
            }

            @Override
            protected void onComplete(@Nullable Boolean value) {
                // The nearby-updated broadcast is sent only when something was registered. A null
                // or false value sends nothing.
                if ((value != null) && value) {
                    Listener.notifyNearbySegmentsUpdated(StdSegmentManager.this.getContext());
                }

                // Cleared whatever the outcome, so the next throttle window can query again. Phase
                // 2 follows at once so the new navigators' status is copied without waiting for
                // the next poll.
                synchronized (ML) {
                    ML.syncing = false;
                }

                checkRefreshSegmentsPhase2();
            }
        });


    }

    /**
     * Update nearby and live segments from their crumb navigators, deregistering segments without one.
     */
    private void checkRefreshSegmentsPhase2() {
        synchronized (ML) {
            // Removals are collected and applied after the loop, because deregisterSegment removes
            // from nearbySegments and would break the iteration over its values.
            List<StdSegmentId> remove = new ArrayList<>();

            for (StdSegmentNearby stdSegmentNearby : ML.nearbySegments.values()) {
                StdSegment stdSegment = stdSegmentNearby.getSegment();
                StdSegmentId stdSegmentId = stdSegment.getStdSegmentId();

                StdCrumbNavigator crumbNavigator = StdCrumbNavigatorManager.get().getCrumbNavigator(stdSegmentId);
                if (crumbNavigator == null) {
                    Log.w(TAG, "checkRefreshLiveSegments no crumb navigator", stdSegment);
                    remove.add(stdSegmentId);
                    continue;
                }

                StdCrumbNavigatorStatus status = crumbNavigator.getStdCrumbNavigatorStatus();
                // Replaces the straight-line distance stored at registration with the navigator's
                // distance from the start.
                stdSegmentNearby.setDistanceM(status.getDistanceFromStart().asM());

                StdSegmentLiveInfo stdLiveInfo = ML.liveSegments.get(stdSegmentId);

                if (stdLiveInfo != null) {
                    // nearby and live segment
                    boolean wasInFinalPush = stdLiveInfo.isInFinalPush();
                    stdLiveInfo.setStdCrumbNavigatorStatus(status);
                    if (!wasInFinalPush && stdLiveInfo.isInFinalPush()) {
                        Listener.notifySegmentFinalPush(getContext(), stdSegmentId);
                    }
                }
            }

            for (StdSegmentId stdSegmentId : remove) {
                deregisterSegment(stdSegmentId);
            }
        }
    }

    /**
     * Returns early without a broadcast when nothing is nearby, so repeated calls while no session
     * is live are quiet.
     */
    private void deregisterAllSegments() {
        final Context context = getContext();
        synchronized (ML) {
            if (ML.nearbySegments.isEmpty())
                return;

            Log.i(TAG, "deregisterAllSegments", ML.nearbySegments.size(), "segments");

            for (StdSegmentNearby segmentMatch : ML.nearbySegments.values()) {
                StdSegmentId segmentId = segmentMatch.getSegment().getStdSegmentId();

                Log.v(TAG, "deregisterAllSegments", segmentId);

                // Each live entry is closed, and selection-changed and cancel broadcasts are sent
                // for it. The stored selected id itself is left unchanged.
                StdSegmentLiveInfo live = ML.liveSegments.remove(segmentId);
                if (live != null) {
                    live.close();
                    Listener.notifySelectedLiveSegmentChanged(getContext());
                    Listener.notifySegmentCanceled(context, segmentId);
                }

                StdCrumbNavigatorManager.get().deregisterCrumb(segmentId);
            }

            ML.nearbySegments.clear();
        }

        // Sent after the lock is released, once for the whole batch rather than once per segment.
        Listener.notifyNearbySegmentsUpdated(context);
    }

    /**
     * Can be called to remove an invalid segment or to ensure an already registered segment is deregistered.
     */
    private void deregisterSegment(@NonNull StdSegmentId stdSegmentId) {
        // Does nothing except log for ids not in nearbySegments, so a second call for the same id
        // leaves state unchanged. A live entry whose id is not nearby is not reached here.
        synchronized (ML) {
            if (!ML.nearbySegments.containsKey(stdSegmentId)) {
                Log.i(TAG, "deregisterSegment not found", stdSegmentId);
                return;
            }
            final Context context = getContext();
            Log.i(TAG, "deregisterSegment", stdSegmentId);
            ML.nearbySegments.remove(stdSegmentId);

            StdSegmentLiveInfo live = ML.liveSegments.remove(stdSegmentId);
            if (live != null) {
                live.close();
                Listener.notifySelectedLiveSegmentChanged(getContext());
                Listener.notifySegmentCanceled(context, stdSegmentId);
            }

            StdCrumbNavigatorManager.get().deregisterCrumb(stdSegmentId);

            Listener.notifyNearbySegmentsUpdated(context);
        }
    }

    // ========================================================================================================
    // Cheap ruler used for matching
    // ========================================================================================================

    @NonNull
    private CruxLocationCheapRuler getCheapRuler(double lat) {
        // Built once under the lock, so concurrent first callers share one ruler.
        synchronized (ML) {
            if (ML.cheapRuler == null) {
                Log.i(TAG, "getCheapRuler creating", lat);
                ML.cheapRuler = CruxLocationCheapRuler.createWrapper(lat);
            }
            return ML.cheapRuler;
        }
    }

    // ========================================================================================================
    // Intent Listener
    // ========================================================================================================

    public static class Listener extends LocalIntentListener {

        /**
         * Every action string is PREFIX followed by an event name. Senders and this filter share
         * these constants, so both sides stay matched.
         */
        private final static String PREFIX = "com.ralrevio.support.segments.StdSegmentManager";
        
        private final static String NEARBY_SEGMENTS_UPDATED = PREFIX + "NEARBY_SEGMENTS_UPDATED";
        private final static String SEGMENT_STARTED = PREFIX + "SEGMENT_STARTED";
        private final static String SEGMENT_COMPLETED = PREFIX + "SEGMENT_COMPLETED";
        private final static String SEGMENT_CANCELED = PREFIX + "SEGMENT_CANCELED";
        private final static String SEGMENT_FINAL_PUSH = PREFIX + "SEGMENT_FINAL_PUSH";
        private final static String SEGMENT_PROGRESS = PREFIX + "SEGMENT_PROGRESS";
        private final static String SELECTED_LIVE_SEGMENT_CHANGED = PREFIX + "SELECTED_LIVE_SEGMENT_CHANGED";

        @Override
        protected final void populateFilter(@NonNull IntentFilter filter) {
            filter.addAction(NEARBY_SEGMENTS_UPDATED);
            filter.addAction(SEGMENT_STARTED);
            filter.addAction(SEGMENT_COMPLETED);
            filter.addAction(SEGMENT_CANCELED);
            filter.addAction(SEGMENT_FINAL_PUSH);
            filter.addAction(SEGMENT_PROGRESS);
            filter.addAction(SELECTED_LIVE_SEGMENT_CHANGED);
        }

        /**
         * SEGMENT_COMPLETED carries a full result, while every other action except the two bare
         * ones carries a segment id. If either cannot be parsed from the intent, control falls
         * through to the error log.
         */
        @Override
        protected final void onReceive(@NonNull String action, @NonNull Intent intent) {
            switch (action) {

                case NEARBY_SEGMENTS_UPDATED:
                    onNearbySegmentsUpdated();
                    return;

                case SELECTED_LIVE_SEGMENT_CHANGED:
                    onSelectedLiveSegmentChanged();
                    return;

                case SEGMENT_COMPLETED: {
                    StdSegmentResult intentResult = StdSegmentResult.fromIntent(intent);
                    if (intentResult != null) {
                        onSegmentCompleted(intentResult);
                        return;
                    }
                    break;
                }

                default: {
                    // Remaining use a StdSegmentId
                    StdSegmentId segmentId = StdSegmentId.fromIntent(intent);
                    if (segmentId != null) {
                        switch (action) {
                            case SEGMENT_STARTED:
                                onSegmentStarted(segmentId);
                                break;
                            case SEGMENT_CANCELED:
                                onSegmentCanceled(segmentId);
                                break;
                            case SEGMENT_FINAL_PUSH:
                                onSegmentFinalPush(segmentId);
                                break;
                            case SEGMENT_PROGRESS:
                                onSegmentProgress(segmentId);
                                break;
                            default:
                                Log.e(TAG, "onReceive", action, "FAILED");
                        }
                        return;
                    }
                    break;
                }
            }

            Log.e(TAG, "onReceive", action, "FAILED");
        }

        /**
         * Default callbacks do nothing; subclasses override only the events they need.
         */
        protected void onNearbySegmentsUpdated() {}
        protected void onSelectedLiveSegmentChanged() {}

        protected void onSegmentStarted(@NonNull StdSegmentId id) {}

        protected void onSegmentCompleted(@NonNull StdSegmentResult result) {}

        protected void onSegmentCanceled(@NonNull StdSegmentId id) {}

        protected void onSegmentFinalPush(@NonNull StdSegmentId id) {}

        protected void onSegmentProgress(@NonNull StdSegmentId id) {}

        /**
         * The notify helpers are private, so only this manager sends these broadcasts.
         */
        private static void notifyNearbySegmentsUpdated(@NonNull Context context) {
            sendLocalBroadcast(context, new Intent(NEARBY_SEGMENTS_UPDATED));
        }

        private static void notifySegmentStarted(@NonNull Context context, @NonNull StdSegmentId id) {
            Intent intent = new Intent(SEGMENT_STARTED);
            // The id is written into the intent here and read back by StdSegmentId.fromIntent in
            // onReceive.
            id.populateIntent(intent);
            sendLocalBroadcast(context, intent);
        }

        private static void notifySegmentCompleted(@NonNull Context context, @NonNull StdSegmentResult result) {
            Intent intent = new Intent(SEGMENT_COMPLETED);
            result.populateIntent(intent);
            sendLocalBroadcast(context, intent);
        }

        private static void notifySegmentCanceled(@NonNull Context context, @NonNull StdSegmentId id) {
            Intent intent = new Intent(SEGMENT_CANCELED);
            id.populateIntent(intent);
            sendLocalBroadcast(context, intent);
        }

        private static void notifySegmentFinalPush(@NonNull Context context, @NonNull StdSegmentId id) {
            Intent intent = new Intent(SEGMENT_FINAL_PUSH);
            id.populateIntent(intent);
            sendLocalBroadcast(context, intent);
        }

        private static void notifySegmentProgress(@NonNull Context context, @NonNull StdSegmentId id) {
            Intent intent = new Intent(SEGMENT_PROGRESS);
            id.populateIntent(intent);
            sendLocalBroadcast(context, intent);
        }
        
        private static void notifySelectedLiveSegmentChanged(@NonNull Context context) {
            sendLocalBroadcast(context, new Intent(SELECTED_LIVE_SEGMENT_CHANGED));
        }
    }

    // ========================================================================================================
    // Shared data store listener
    // ========================================================================================================

    @NonNull
    private final ShareSiteDataStore.Listener mShareSiteDataStoreListener = new ShareSiteDataStore.Listener() {

        @Override
        protected void onAuthChanged(@NonNull ShareSiteType type) {
            StdSegmentProviderType providerType = StdSegmentProviderType.fromShareSiteType(type);

            if (providerType == null) {
                return;
            }

            Log.i(TAG, "<< ShareSiteDataStore onAuthChanged", providerType);

            if (providerType == StdSegmentProviderType.STRAVA) {
                StdSegmentProviderStrava.forceFetchLiveSegmentsOnNextSync(StdSegmentManager.this.getContext());
            }
            mSyncManager.syncProvider(providerType);
        }
    };

    // ========================================================================================================
    // Test
    // ========================================================================================================

    @NonNull
    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

        // Test actions arrive as global intents, unlike the local broadcasts in Listener. They are
        // handled only while the manager is started.
        final static String PREFIX = "com.ralrevio.support.segments.StdSegmentManager.";
        
        final static String ADD_RESULT = PREFIX + "ADD_RESULT";
        final static String CLEAR_RESULTS = PREFIX + "CLEAR_RESULTS";
        final static String CLEAR_SEGMENTS = PREFIX + "CLEAR_SEGMENTS";
        final static String CSV = PREFIX + "CSV";
        final static String SYNC = PREFIX + "SYNC";
        final static String FORCE_FETCH_LIVE_SEGMENTS_ON_NEXT_SYNC = PREFIX + "FORCE_FETCH_LIVE_SEGMENTS_ON_NEXT_SYNC";

        @Override
        protected final void populateFilter(@NonNull IntentFilter filter) {
            filter.addAction(ADD_RESULT);
            filter.addAction(CLEAR_RESULTS);
            filter.addAction(CLEAR_SEGMENTS);
            filter.addAction(CSV);
            filter.addAction(SYNC);
            filter.addAction(FORCE_FETCH_LIVE_SEGMENTS_ON_NEXT_SYNC);
        }

        @Override
        protected final void onReceive(@NonNull String action, @NonNull Intent intent) {
            Log.w(TAG, "onReceive", action);

            switch (action) {
                case CLEAR_RESULTS: {
                    synchronized (ML) {
                        ML.results.clear();
                    }
                    // Clearing results sends the nearby-updated broadcast, since Listener has no
                    // action for results alone.
                    Listener.notifyNearbySegmentsUpdated(StdSegmentManager.this.getContext());
                    break;
                }

                case SYNC: {
                    syncSegments();
                    break;
                }

                case FORCE_FETCH_LIVE_SEGMENTS_ON_NEXT_SYNC: {
                    StdSegmentProviderStrava.forceFetchLiveSegmentsOnNextSync(StdSegmentManager.this.getContext());
                    break;
                }

                case CSV: {
                    // queryAll returns the rows through a callback, and the CSV file is written
                    // there with one row per stored segment.
                    StdSegmentDao.queryAll(new StdSegmentDao.QueryAllCallback() {
                        @Override
                        public void onComplete(@NonNull List<StdSegmentDao> segments) {
                            CsvLogger.Builder builder = new CsvLogger.Builder(new File("/sdcard/StdSegmentDao.csv"), false);

                            builder.addColumn("StdSegmentId");
                            builder.addColumn("DistanceM");
                            builder.addColumn("EffortTimeSec-KOM");
                            builder.addColumn("EffortTimeSec-PR");
                            builder.addColumn("EffortTimeSec-GOAL");

                            try {
                                final CsvLogger csv = builder.build();

                                for (StdSegmentDao segment : segments) {
                                    csv.setCell("StdSegmentId", segment.getStdSegmentId());
                                    csv.setCell("DistanceM", segment.getDistanceM());
                                    csv.setCell("EffortTimeSec-KOM", segment.getEffortTimeSec(StdSegmentEffortType.KOM));
                                    csv.setCell("EffortTimeSec-PR", segment.getEffortTimeSec(StdSegmentEffortType.PR));
                                    csv.newLine();
                                }

                                csv.close();
                            } catch (IOException e) {
                                // An IOException is printed and the remaining rows are not
                                // written.
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                }

                case CLEAR_SEGMENTS: {
                    final Context context = StdSegmentManager.this.getContext();
                    // A fresh provider instance deletes the locally stored segments on a
                    // background task. Listeners are told once the task completes, whether or not
                    // it succeeded.
                    final StdSegmentProviderStrava provider = new StdSegmentProviderStrava(context);
                    new AsyncTask<Void, Void, Void>("StdSegmentManager", "onReceiveClearSeqments") {

                        @Nullable
                        @Override
                        protected Void onBackground(@NonNull Void[] params) {

                            provider.deleteAllLocal(context);
                            return null;
                        }

                        @Override
                        protected void onComplete(@Nullable Void value, boolean success) {
                            Listener.notifyNearbySegmentsUpdated(context);
                        }
                    }.start();
                    break;
                }

                case ADD_RESULT: {
                    String intentProvider = intent.getStringExtra("provider");
                    String intentId = intent.getStringExtra("id");
                    String intentName = intent.getStringExtra("name");

                    // Missing extras take defaults: a start at 0 s and an end at 480 s since the
                    // reference, which gives an 8-minute result.
                    float intentStartTimeSecs = intent.getFloatExtra("startSec", 0);
                    float intentEndTimeSecs = intent.getFloatExtra("endSec", 8 * 60); // 8 min

                    if (intentProvider == null)
                        intentProvider = "STRAVA";

                    if (intentId == null)
                        intentId = "574115";

                    if (intentName == null)
                        intentName = "Fake Name";

                    // An unrecognised provider key returns null, and the intent is then ignored
                    // without a log.
                    StdSegmentProviderType providerType = StdSegmentProviderType.fromKey(intentProvider);

                    if (providerType != null) {
                        StdSegmentId segmentId = new StdSegmentId(providerType, intentId);

                        TimeInstant start = TimeInstant.fromSecondsSinceRef(intentStartTimeSecs);
                        TimeInstant stop = TimeInstant.fromSecondsSinceRef(intentEndTimeSecs);

                        StdSegmentResult result = new StdSegmentResult(segmentId, intentName, start, stop);

                        // The fake result is added to the list and broadcast. It is not written to
                        // the session and not marked in completedSegmentIds.
                        synchronized (ML) {
                            ML.results.add(result);
                            Listener.notifySegmentCompleted(StdSegmentManager.this.getContext(), result);
                        }
                    }
                    break;
                }
            }
        }

    };

}
