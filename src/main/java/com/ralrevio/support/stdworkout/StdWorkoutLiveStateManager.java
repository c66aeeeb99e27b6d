/*
 * Holds an in-memory table of live workouts keyed by StdWorkoutId, each with its state, source and
 * optional last location, all guarded by the ML lock. setStdWorkoutLiveState adds or updates
 * entries, setStdWorkoutNotLive and onStop remove them, and the getters read the table under the
 * same lock. Each change is announced by a local broadcast built in the nested Listener, which
 * turns it back into onLiveWorkoutStateChanged or onNotLive calls for subclasses. Broadcasts are
 * always sent after the lock is released, from flags or id lists taken inside it.
 */
package com.ralrevio.support.stdworkout;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.ralrevio.common.log.Log;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps track of the workouts that are live right now, recorded on this device (LOCAL) or on a
 * paired ELEMNT, with their state and last location. Every change of state, and a workout ending,
 * is broadcast to the Listeners.
 */
public class StdWorkoutLiveStateManager extends StdManager {

    /**
     * Also used by the nested Listener's error logs and as the first word of the system info
     * report.
     */
    private static final String TAG = "StdWorkoutLiveStateManager";

    public enum StdWorkoutLiveState {
        /** Recorded as live, but whether it is running or paused was not reported. */
        UNKNOWN,
        /** Live; running or paused not told apart. */
        LIVE,
        LIVE_ACTIVE,
        LIVE_PAUSED,
        /** Reported by its source as no longer live. */
        NOT_LIVE;

        /**
         * @return true for the states known to be live; UNKNOWN and NOT_LIVE are not.
         */
        public boolean isLive() {
            switch (this) {
                case LIVE:
                case LIVE_ACTIVE:
                case LIVE_PAUSED:
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * getLiveStdWorkoutId uses it to prefer this device's workout, and getWorkout uses it to
     * decide where the summary comes from.
     */
    public enum StdWorkoutLiveSource {
        LOCAL,
        ELEMNT
    }

    /**
     * One entry of the table. The id is final because it is also the map key. State and source are
     * overwritten in place when a new report arrives, and location stays null until
     * setLiveLocation is called.
     */
    private static class LiveWorkout {

        @NonNull
        final StdWorkoutId stdWorkoutId;

        @NonNull
        StdWorkoutLiveState state;

        @NonNull
        StdWorkoutLiveSource source;

        @Nullable
        LatLng location;

        LiveWorkout(@NonNull StdWorkoutId stdWorkoutId, @NonNull StdWorkoutLiveState state,
                    @NonNull StdWorkoutLiveSource source) {
            this.stdWorkoutId = stdWorkoutId;
            this.state = state;
            this.source = source;
        }
    }

    /**
     * Live workouts in the order they became live; read and written only inside synchronized (ML).
     */
    private static class MustLock {
        /**
         * Updates change an entry in place and never move it, so iteration always gives the
         * earliest-recorded workout first; both getLiveStdWorkoutId methods rely on that order.
         */
        final Map<StdWorkoutId, LiveWorkout> liveWorkouts = new LinkedHashMap<>();
    }

    private final MustLock ML = new MustLock();

    private static StdWorkoutLiveStateManager sInstance;

    public StdWorkoutLiveStateManager(Context context) {
        super(context);
    }

    public static synchronized StdWorkoutLiveStateManager get() {
        // Synchronized on the class so only one caller fills the cache; if StdApp.getManager gives
        // null, the lookup is tried again on the next call.
        if (sInstance == null)
            sInstance = StdApp.getManager(StdWorkoutLiveStateManager.class);
        return sInstance;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onStart() {
        Log.v(TAG, "onStart");
    }

    /**
     * Live workouts are not carried over a stop; each one is reported as no longer live.
     */
    @Override
    protected void onStop() {
        final StdWorkoutId[] ended;
        synchronized (ML) {
            // The ids are copied before clearing so that each ended workout can still be announced
            // once the lock is released.
            ended = ML.liveWorkouts.keySet().toArray(new StdWorkoutId[0]);
            ML.liveWorkouts.clear();
        }
        for (StdWorkoutId stdWorkoutId : ended) {
            Listener.notifyNotLive(getContext(), stdWorkoutId);
        }
    }

    /**
     * Records the workout as live in the given state. Listeners hear of it only when the state or
     * source differs from what was recorded (or the workout was not live).
     */
    public void setStdWorkoutLiveState(@NonNull StdWorkoutId stdWorkoutId,
                                       @NonNull StdWorkoutLiveState state,
                                       @NonNull StdWorkoutLiveSource source) {
        final boolean changed;
        synchronized (ML) {
            LiveWorkout liveWorkout = ML.liveWorkouts.get(stdWorkoutId);
            // An id not yet in the table always counts as a change, whatever state and source it
            // arrives with.
            if (liveWorkout == null) {
                ML.liveWorkouts.put(stdWorkoutId, new LiveWorkout(stdWorkoutId, state, source));
                changed = true;
            } else {
                // A repeated identical report, for example LIVE_ACTIVE from LOCAL twice, leaves
                // changed false and sends nothing; a switch to LIVE_PAUSED, or to another source,
                // sends exactly one broadcast.
                changed = (liveWorkout.state != state) || (liveWorkout.source != source);
                liveWorkout.state = state;
                liveWorkout.source = source;
            }
        }
        if (changed) {
            Log.i(TAG, "setStdWorkoutLiveState", stdWorkoutId, state, source);
            Listener.notifyLiveWorkoutStateChanged(getContext(), stdWorkoutId, state, source);
        }
    }

    /**
     * Ends every live workout recorded by the device with this app token.
     */
    public void setStdWorkoutNotLive(@NonNull String appToken) {
        final List<StdWorkoutId> ended = new ArrayList<>();
        synchronized (ML) {
            for (StdWorkoutId stdWorkoutId : ML.liveWorkouts.keySet()) {
                if (stdWorkoutId.matches(appToken)) {
                    ended.add(stdWorkoutId);
                }
            }
            // Matching ids are gathered first and removed in a second loop, because removing from
            // the map while iterating its keySet would throw ConcurrentModificationException.
            for (StdWorkoutId stdWorkoutId : ended) {
                ML.liveWorkouts.remove(stdWorkoutId);
            }
        }
        for (StdWorkoutId stdWorkoutId : ended) {
            Log.i(TAG, "setStdWorkoutNotLive", stdWorkoutId);
            Listener.notifyNotLive(getContext(), stdWorkoutId);
        }
    }

    /**
     * Ignored when the workout is not live.
     */
    public void setLiveLocation(@NonNull StdWorkoutId stdWorkoutId, @NonNull LatLng location) {
        synchronized (ML) {
            final LiveWorkout liveWorkout = ML.liveWorkouts.get(stdWorkoutId);
            // A location for an id that is not in the table is dropped, so a location that arrives
            // before setStdWorkoutLiveState is lost.
            if (liveWorkout != null) {
                liveWorkout.location = location;
            }
        }
    }

    @Nullable
    public LatLng getLiveLocation(@NonNull StdWorkoutId stdWorkoutId) {
        synchronized (ML) {
            final LiveWorkout liveWorkout = ML.liveWorkouts.get(stdWorkoutId);
            return liveWorkout != null ? liveWorkout.location : null;
        }
    }

    public int getLiveWorkoutCount() {
        synchronized (ML) {
            return ML.liveWorkouts.size();
        }
    }

    /**
     * @return the live workout of this device if there is one, else the first other live one.
     */
    @Nullable
    public StdWorkoutId getLiveStdWorkoutId() {
        // Example: with A from ELEMNT recorded before B from LOCAL, B is returned; with only A
        // recorded, A is returned.
        final StdWorkoutId local = getLiveStdWorkoutId(StdWorkoutLiveSource.LOCAL);
        if (local != null) {
            return local;
        }
        // This takes the lock separately from the LOCAL lookup above, so the table may change
        // between the two; the first key in insertion order is returned.
        synchronized (ML) {
            for (StdWorkoutId stdWorkoutId : ML.liveWorkouts.keySet()) {
                return stdWorkoutId;
            }
        }
        return null;
    }

    @Nullable
    public StdWorkoutId getLiveStdWorkoutId(@NonNull StdWorkoutLiveSource source) {
        synchronized (ML) {
            // Scans in insertion order, so when two entries share a source the earlier one wins.
            for (LiveWorkout liveWorkout : ML.liveWorkouts.values()) {
                if (liveWorkout.source == source) {
                    return liveWorkout.stdWorkoutId;
                }
            }
        }
        return null;
    }

    /**
     * @return null when the workout is not live.
     */
    @Nullable
    public StdWorkoutLiveState getLiveState(@NonNull StdWorkoutId stdWorkoutId) {
        synchronized (ML) {
            final LiveWorkout liveWorkout = ML.liveWorkouts.get(stdWorkoutId);
            return liveWorkout != null ? liveWorkout.state : null;
        }
    }

    /**
     * The summary of a live workout: the recording itself for this device's workout, else its
     * stored workout period. Null when the workout is not live or has no summary yet.
     */
    @Nullable
    public StdPeriod getWorkout(@NonNull StdWorkoutId stdWorkoutId) {
        final StdWorkoutLiveSource source;
        synchronized (ML) {
            final LiveWorkout liveWorkout = ML.liveWorkouts.get(stdWorkoutId);
            if (liveWorkout == null) {
                return null;
            }
            // Only the source is read under the lock; the session and database lookups below run
            // without holding ML.
            source = liveWorkout.source;
        }

        if (source == StdWorkoutLiveSource.LOCAL) {
            final StdSessionWorkout liveWorkout = StdSessionManager.get().getLiveWorkout();
            // A LOCAL entry whose id is not the session's current live workout falls through to
            // the stored period.
            if ((liveWorkout != null) && stdWorkoutId.equals(liveWorkout.getStdWorkoutId())) {
                return liveWorkout;
            }
        }
        return StdPeriodDao.queryWorkout(stdWorkoutId);
    }

    @Override
    protected void getSystemInfoReport(@NonNull StringBuilder sb) {
        synchronized (ML) {
            // Example output: the header line with live=1, then one indented line per entry giving
            // its id, then LIVE_ACTIVE, then LOCAL.
            sb.append(TAG).append(" live=").append(ML.liveWorkouts.size()).append('\n');
            for (LiveWorkout liveWorkout : ML.liveWorkouts.values()) {
                sb.append("  ").append(liveWorkout.stdWorkoutId).append(' ')
                        .append(liveWorkout.state).append(' ').append(liveWorkout.source).append('\n');
            }
        }
    }

    /**
     * Subclasses override the two empty callbacks. populateFilter and onReceive are final, so the
     * action names and extra keys stay paired with the notify methods below.
     */
    public static class Listener extends LocalIntentListener {

        /**
         * The full class name as prefix keeps these action strings apart from other broadcast
         * actions.
         */
        private static final String PREFIX = "com.ralrevio.support.stdworkout.StdWorkoutLiveStateManager.";

        private static final String LIVE_WORKOUT_STATE_CHANGED = PREFIX + "LIVE_WORKOUT_STATE_CHANGED";

        private static final String NOT_LIVE = PREFIX + "NOT_LIVE";

        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(LIVE_WORKOUT_STATE_CHANGED);
            filter.addAction(NOT_LIVE);
        }

        @Override
        protected final void onReceive(String action, Intent intent) {
            // Both actions carry the id under "stdWorkoutId", written by populateIntent in the
            // notify methods; a broadcast without it is logged and dropped.
            final StdWorkoutId stdWorkoutId = StdWorkoutId.fromIntent(intent, "stdWorkoutId");
            if (stdWorkoutId == null) {
                Log.e(TAG, "onReceive no stdWorkoutId", action);
                return;
            }
            switch (action) {
                case LIVE_WORKOUT_STATE_CHANGED: {
                    // The enums are Serializable and travel as serializable extras; a missing
                    // extra gives null, and the broadcast is then logged and dropped.
                    final StdWorkoutLiveState state = (StdWorkoutLiveState) intent.getSerializableExtra("state");
                    final StdWorkoutLiveSource source = (StdWorkoutLiveSource) intent.getSerializableExtra("source");
                    if ((state == null) || (source == null)) {
                        Log.e(TAG, "onReceive invalid args", state, source);
                        return;
                    }
                    onLiveWorkoutStateChanged(stdWorkoutId, state, source);
                    break;
                }
                case NOT_LIVE:
                    onNotLive(stdWorkoutId);
                    break;
            }
        }

        /**
         * Called for every change that setStdWorkoutLiveState reports, including a newly recorded
         * workout; the default does nothing.
         */
        protected void onLiveWorkoutStateChanged(@NonNull StdWorkoutId stdWorkoutId,
                                                 @NonNull StdWorkoutLiveState stdWorkoutLiveState,
                                                 @NonNull StdWorkoutLiveSource stdWorkoutLiveSource) {
        }

        /**
         * Called once for each workout removed by setStdWorkoutNotLive or onStop.
         */
        protected void onNotLive(@NonNull StdWorkoutId stdWorkoutId) {
        }

        /**
         * Package-private, so only code in this package sends these; the extra keys must match the
         * ones onReceive reads.
         */
        static void notifyLiveWorkoutStateChanged(Context context, StdWorkoutId stdWorkoutId,
                                                  StdWorkoutLiveState state, StdWorkoutLiveSource source) {
            final Intent intent = new Intent(LIVE_WORKOUT_STATE_CHANGED);
            stdWorkoutId.populateIntent(intent, "stdWorkoutId");
            intent.putExtra("state", state);
            intent.putExtra("source", source);
            sendLocalBroadcast(context, intent);
        }

        static void notifyNotLive(Context context, StdWorkoutId stdWorkoutId) {
            final Intent intent = new Intent(NOT_LIVE);
            stdWorkoutId.populateIntent(intent, "stdWorkoutId");
            sendLocalBroadcast(context, intent);
        }
    }
}
