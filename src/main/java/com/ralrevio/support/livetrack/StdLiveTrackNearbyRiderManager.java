/*
 * Keeps an in-memory set of other live-tracking riders near the device and sends a local broadcast
 * whenever that set may have changed. A small state machine driven by onPoll moves between
 * Disabled, Enabled and Tracking. It decides from the cloud id, two live-track preferences and
 * whether a workout is live, and Enabled and Tracking start a server pull every 30 elapsed
 * seconds. A pull (phase 1) reads the last known location and sends an asynchronous nearby query,
 * and its callback merges the answer into the rider map (phase 2). The map and a busy flag live in
 * one lock object shared by polling, the callbacks and getNearbyRiders.
 */
package com.ralrevio.support.livetrack;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;

import androidx.annotation.GuardedBy;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.util.Array;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.cloud.CloudLiveTrackRider;
import com.ralrevio.support.cloud.CloudObject;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.location.StdLocationManager;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.share.ShareSiteDataStore;
import com.ralrevio.support.share.ShareSiteType;
import com.ralrevio.support.stdworkout.StdWorkoutId;
import com.ralrevio.support.stdworkout.StdWorkoutLiveStateManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StdLiveTrackNearbyRiderManager extends StdManager {

    // *********************************************************************************************
    // TRANSLATORS / UTILITY
    // *********************************************************************************************

    public static class Listener extends LocalIntentListener {

        private static final String PREFIX = "StdLiveTrackNearbyRiderManager";

        /**
         * Action string for the one broadcast this class sends; Listener subclasses receive it
         * through populateFilter and onReceive below.
         */
        private static final String NEARBY_RIDERS_CHANGED = PREFIX + "NEARBY_RIDERS_CHANGED";

        /**
         * Sent when auth is removed, when the Disabled state empties a non-empty map, and after
         * every successful merge in phase 2.
         */
        private static void notifyNearbyRidersChanged(@NonNull Context context) {
            sendLocalBroadcast(context, new Intent(NEARBY_RIDERS_CHANGED));
        }

        /**
         * Default does nothing; the intent carries no extras, so an override reads the new set
         * through getNearbyRiders.
         */
        @MainThread
        protected void onNearbyRidersChanged() {
            // Override me
        }

        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(NEARBY_RIDERS_CHANGED);
        }

        /**
         * Final so subclasses can only hook onNearbyRidersChanged; any other action falls through
         * the switch and is ignored.
         */
        @Override
        @MainThread
        protected final void onReceive(String action, Intent intent) {
            switch (action) {
                case NEARBY_RIDERS_CHANGED:
                    onNearbyRidersChanged();
                    break;
            }
        }
    }

    // *********************************************************************************************
    // STATE
    // *********************************************************************************************

    private static final String TAG = "StdLiveTrackNearbyRiderManager";

    /**
     * Holds the state touched from both the poll path and network callbacks; every read or write
     * of its fields in this class is inside synchronized (mustLock).
     */
    @GuardedBy("mustLock")
    private final StdLiveTrackNearbyRiderManager.MustLock mustLock = new StdLiveTrackNearbyRiderManager.MustLock();

    /**
     * Counter for local rider ids handed out in phase 2; it is only read and incremented inside
     * the mustLock block there.
     */
    private int mNextRiderId = 0;

    private final ShareSiteDataStore mShareSiteDataStore;

    private static class MustLock {

        /**
         * True from the moment phase 1 sends a request until its callback finishes, so overlapping
         * triggers such as poll ticks or an auth set are dropped with a busy warning.
         */
        boolean pullingNearbyRiders = false;

        /**
         * Keyed by the server's cloud rider id, so a rider returned by several pulls is held once.
         */
        @NonNull
        final Map<Integer, CloudLiveTrackRider> riders = new HashMap<>();
    }

    /**
     * Reacts only to share sites for which isWahoo holds: removal empties the rider map at once,
     * and a new auth pulls immediately rather than waiting for the next 30-second tick.
     */
    private final ShareSiteDataStore.Listener mShareSiteDataStoreListener = new ShareSiteDataStore.Listener() {

        @MainThread
        @Override
        protected void onAuthDel(@NonNull ShareSiteType shareSiteType) {
            if (shareSiteType.isWahoo()) {
                Log.d(TAG, "<< ShareSiteDataStore onAuthDel", shareSiteType);

                synchronized (mustLock) {
                    mustLock.riders.clear();
                    Listener.notifyNearbyRidersChanged(getContext());
                }
            }
        }

        @MainThread
        @Override
        protected void onAuthSet(@NonNull ShareSiteType shareSiteType) {
            if (shareSiteType.isWahoo()) {
                Log.d(TAG, "<< ShareSiteDataStore onAuthSet", shareSiteType);
                checkPullNearbyRidersPhase1();
            }
        }
    };

    // *********************************************************************************************
    // STATES
    // *********************************************************************************************

    private static abstract class State {

        /**
         * -1 marks a state that has not been polled yet; the first onPoll stores its time, so
         * elapsed time starts at 0 in every new state instance.
         */
        long stateStartTimeSec = -1;

        void onPoll(long timeSec) {

            if (stateStartTimeSec == -1) {
                stateStartTimeSec = timeSec;
            }

            // Example: a state first polled at timeSec 1000 sees elapsed 0, 30 and 60 at 1000,
            // 1030 and 1060, which are the ticks where Enabled and Tracking pull.
            onStatePoll(timeSec - stateStartTimeSec);
        }

        abstract void onStatePoll(long elapsedTimeSec);
    }

    /**
     * Starting state. Each poll empties the map, notifying only if something was removed, and the
     * state moves to Enabled once the user is logged on and both preferences are set.
     */
    private class State_Disabled extends State {

        static final String TAG = StdLiveTrackNearbyRiderManager.TAG + "-Disabled";

        @Override
        void onStatePoll(long elapsedSec) {
            synchronized (mustLock) {
                if (mustLock.riders.size() > 0) {
                    mustLock.riders.clear();
                    Listener.notifyNearbyRidersChanged(getContext());
                }
            }

            if ((mShareSiteDataStore.getCloudId() != null) && // Is user logged on
                    StdCfgManager.get().isUserLiveTrackEnabled() && // Check user preference
                    StdCfgManager.get().isUserLiveTrackShowOnMap()) { // Check user preference
                Log.v(TAG, "onPoll enabled");
                // The new state is first polled on the next onPoll, so its first pull happens
                // then, at elapsed 0.
                mState = new State_Enabled();
            }
        }
    }

    /**
     * Logged on and opted in but with no live workout; the first failing check sends it back to
     * Disabled, in the same order Disabled tests them.
     */
    private class State_Enabled extends State {

        static final String TAG = StdLiveTrackNearbyRiderManager.TAG + "-Enabled";

        @Override
        void onStatePoll(long elapsedSec) {
            if (mShareSiteDataStore.getCloudId() == null) { // Is user logged on
                Log.v(TAG, "onPoll user logged off");
                mState = new State_Disabled();
                return;
            }

            if (!StdCfgManager.get().isUserLiveTrackEnabled()) { // Check user preference
                Log.v(TAG, "onPoll user disabled live tracking");
                mState = new State_Disabled();
                return;
            }

            if (!StdCfgManager.get().isUserLiveTrackShowOnMap()) { // Check user preference
                Log.v(TAG, "onPoll user disabled live track show on map");
                mState = new State_Disabled();
                return;
            }

            if (getLiveStdWorkoutId() != null) { // Is a workout in progress
                // No return here, so this tick still runs the 30-second check below; Tracking
                // starts its own elapsed count at its first poll.
                mState = new State_Tracking();
            }

            if (elapsedSec % 30 == 0) {
                checkPullNearbyRidersPhase1();
            }
        }
    }

    /**
     * A live workout is running; unlike Enabled it does not test the cloud id, only the two
     * preferences, and it drops to Enabled when no live workout id is found.
     */
    private class State_Tracking extends State {

        static final String TAG = StdLiveTrackNearbyRiderManager.TAG + "-Tracking";

        @Override
        void onStatePoll(long elapsedSec) {
            if (!StdCfgManager.get().isUserLiveTrackEnabled()) { // Check user preference
                Log.v(TAG, "onPoll user disabled live tracking");
                mState = new State_Disabled();
                return;
            }

            if (!StdCfgManager.get().isUserLiveTrackShowOnMap()) { // Check user preference
                Log.v(TAG, "onPoll user disabled live track show on map");
                mState = new State_Disabled();
                return;
            }

            if (getLiveStdWorkoutId() == null) {
                Log.v(TAG, "onPoll workout stopped");
                // Also falls through to the periodic check on this tick.
                mState = new State_Enabled();
            }

            if (elapsedSec % 30 == 0) {
                checkPullNearbyRidersPhase1();
            }
        }
    }

    /**
     * Because it starts Disabled, nothing is pulled until a poll finds the user logged on and
     * opted in.
     */
    @NonNull
    private State mState = new State_Disabled();

    /**
     * Returns a new Array of the values taken under the lock, so callers iterate without holding
     * it; order follows HashMap iteration.
     */
    @NonNull
    public List<CloudLiveTrackRider> getNearbyRiders() {
        synchronized (mustLock) {
            return new Array<>(mustLock.riders.values());
        }
    }

    // *********************************************************************************************
    // MANAGER
    // *********************************************************************************************

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * The data store is created here, but its auth listener is only registered in onStart.
     */
    public StdLiveTrackNearbyRiderManager(@NonNull Context context) {
        super(context);

        mShareSiteDataStore = new ShareSiteDataStore(context);
    }

    @Override
    public void onPoll(long timeSec) {
        // Delegates to the current state; a state assigned during this call is first polled on the
        // next onPoll.
        mState.onPoll(timeSec);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");

        Context context = getContext();

        // Registers for share-site auth changes; onStop unregisters the same listener.
        mShareSiteDataStoreListener.start(context);
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");

        mShareSiteDataStoreListener.stop();
    }

    // *********************************************************************************************
    // LOGIC
    // *********************************************************************************************

    @MainThread
    private void checkPullNearbyRidersPhase1() {
        // Needs a current cloud id and a last known location; if either is missing the pull is
        // skipped before the busy flag is set, so a later tick just tries again.
        CloudId cloudId = CloudId.getCurrent();
        if (cloudId == null) {
            Log.v(TAG, "checkPullNearbyRidersPhase1 no cloud id");
            return;
        }

        Location location = StdLocationManager.get().getLastKnownLocation();

        if (location == null) {
            Log.v(TAG, "checkPullNearbyRidersPhase1 no location");
            return;
        }

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        // Test-and-set under the lock so only one request is outstanding; the callback below
        // clears the flag.
        synchronized (mustLock) {
            if (mustLock.pullingNearbyRiders) {
                Log.w(TAG, "checkPullNearbyRidersPhase1 busy");
                return;
            }

            mustLock.pullingNearbyRiders = true;
        }

        Log.d(TAG, ">> CloudLiveTrackRider sendGetNearby in checkPullNearbyRidersPhase1");

        // Query uses the last known latitude and longitude with radius argument 100000.0; the
        // callback is annotated to run on the main thread.
        CloudLiveTrackRider.sendGetNearby(cloudId, latitude, longitude, 100000.0,
                new CloudObject.CloudObjectsCallback<CloudLiveTrackRider>() {

                    @MainThread
                    @Override
                    public void onComplete(@NonNull NetResult result, @NonNull Array<CloudLiveTrackRider> cloudLiveTrackRiders) {
                        Log.de(TAG, result.success(),
                                "<< CloudLiveTrackRider onComplete in checkPullNearbyRidersPhase1",
                                result, cloudLiveTrackRiders.size());

                        // Phase 2 runs only when result.success() holds. The busy flag is cleared
                        // only after the merge, so the next tick can pull again.
                        if (result.success()) {
                            checkPullNearbyRidersPhase2(cloudLiveTrackRiders);
                        }

                        // Cleared after a failed result as well, so a failed pull does not block
                        // later ones.
                        synchronized (mustLock) {
                            mustLock.pullingNearbyRiders = false;
                        }
                    }
                });
    }

    /**
     * Merges a server list into the map. Riders new to the map get a local id and are added,
     * riders already held keep their stored object and local id, and held riders missing from the
     * list are removed. Example: map {5, 7} and server {7, 9} leave {7, 9}, with 9 given the next
     * local id.
     */
    @MainThread
    private void checkPullNearbyRidersPhase2(@NonNull List<CloudLiveTrackRider> nearbyRiders) {
        Log.d(TAG, "checkPullNearbyRidersPhase2", nearbyRiders.size(), "riders on server");

        synchronized (mustLock) {

            // Create a map of riders for which we need to remove
            Map<Integer, CloudLiveTrackRider> ridersToRemove = new HashMap<>(mustLock.riders);

            // The copy above was taken before this loop, so riders added here never appear in it
            // and are not removed below.
            for (CloudLiveTrackRider nearbyRider : nearbyRiders) {
                int riderId = nearbyRider.getCloudRiderId();

                CloudLiveTrackRider alreadyPresent = mustLock.riders.get(riderId);
                if (alreadyPresent == null) {
                    // Local ids count up from 0; a value above 0xfffe is logged and replaced by 0
                    // before it is stored on the rider.
                    int localRiderId = mNextRiderId++;
                    if (localRiderId > 0xfffe) {
                        Log.d(TAG, "checkPullNearbyRidersPhase2 localRiderId overflow");
                        localRiderId = 0;
                    }

                    nearbyRider.setLocalRiderId(localRiderId);

                    mustLock.riders.put(riderId, nearbyRider);
                } else {
                    ridersToRemove.remove(riderId);
                }
            }

            // Entries left here were held locally but not returned by the server this time.
            for (Map.Entry<Integer, CloudLiveTrackRider> entry : ridersToRemove.entrySet()) {

                int riderId = entry.getValue().getCloudRiderId();

                mustLock.riders.remove(riderId);
            }
        }

        // Sent after every successful pull, even when nothing was added or removed.
        Listener.notifyNearbyRidersChanged(getContext());
    }

    /**
     * Prefers a live workout from the ELEMNT source and falls back to LOCAL; null means neither
     * has one, which is how the states tell Enabled from Tracking.
     */
    @Nullable
    private StdWorkoutId getLiveStdWorkoutId() {
        StdWorkoutId stdWorkoutId = StdWorkoutLiveStateManager.get().getLiveStdWorkoutId(StdWorkoutLiveStateManager.StdWorkoutLiveSource.ELEMNT);
        if (stdWorkoutId != null) {
            return stdWorkoutId;
        }

        return StdWorkoutLiveStateManager.get().getLiveStdWorkoutId(StdWorkoutLiveStateManager.StdWorkoutLiveSource.LOCAL);
    }

    /**
     * Looks up the app's registered instance through StdApp.getManager on first use and caches it;
     * the class lock covers both the lookup and the caching.
     */
    public static synchronized StdLiveTrackNearbyRiderManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdLiveTrackNearbyRiderManager.class);
        }
        return sInstance;
    }

    private static StdLiveTrackNearbyRiderManager sInstance = null;
}
