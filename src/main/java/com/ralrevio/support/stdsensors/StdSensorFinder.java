/*
 * Keeps a map of finding queries keyed by id, drawn from three sources: paired queries from
 * StdSensorProfileManager, guest queries added by requestAsQuest, and firmware-upgrade queries
 * added by startFwu. refreshQueries merges in the paired queries and drops any entry that is no
 * longer paired, guest or fwu, releasing its sensor. refreshDiscoveryAndConnections then binds
 * each query to a sensor, requests that sensor, starts firmware upgrades, and starts or stops
 * discovery depending on whether any query is still unresolved. All query state lives in mustLock
 * and is read and changed only while holding its monitor. Listener callbacks started in onStart
 * drive the refreshes, and each change is announced by a local broadcast.
 */
package com.ralrevio.support.stdsensors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class StdSensorFinder extends StdManager {

    private final static String TAG = "StdSensorFinder";

    /**
     * Start/Stop discovery upon changes to the finding queries.
     */
    private static final StdDiscoveryWakeLock WAKE_LOCK = new StdDiscoveryWakeLock() {

        @Override
        public Long getMaxAgeMs() {
            // Long.MAX_VALUE as the maximum age gives this lock no finite age limit.
            return Long.MAX_VALUE;
        }

        @Override
        public String toString() {
            return TAG;
        }
    };

    /**
     * Filled lazily by get() and then reused.
     */
    private static StdSensorFinder sInstance = null;

    /**
     * @return list of current finding queries
     */
    public Collection<StdSensorFinderQuery> getQueries() {
        synchronized (mustLock) {
            // Returns a copy, so callers can iterate it without holding the lock and do not see
            // later changes.
            return new ArrayList<>(mustLock.queries.values());
        }
    }

    /**
     * @param sensorId sensor id to look up
     * @return SensorId finding query
     */
    public StdSensorFinderQuery getQuery(int sensorId) {
        synchronized (mustLock) {
            // Linear scan that returns the first query bound to that sensor id, or null if none
            // is. Unresolved queries carry -1, so a lookup with -1 can match one of them.
            for (StdSensorFinderQuery query : mustLock.queries.values()) {
                if (query.getSensorId() == sensorId) {
                    return query;
                }
            }
            return null;
        }
    }

    /**
     * @return number of current finding queries
     */
    public int getQueryCount() {
        synchronized (mustLock) {
            return mustLock.queries.size();
        }
    }

    private final Comparator<StdSensorFinderQuery> mQueryComparator = new Comparator<StdSensorFinderQuery>() {
        @Override
        public int compare(StdSensorFinderQuery lhs, StdSensorFinderQuery rhs) {
            // Sorts in descending order: for ids 5 and 9, compare(5, 9) = 9 - 5 = 4 > 0, so 9
            // sorts first.
            return rhs.getSensorId() - lhs.getSensorId();
        }
    };

    /**
     * @return list of current finding queries, sorted by highest sensorId first.
     */
    public StdSensorFinderQuery[] getSortedQueries() {
        final StdSensorFinderQuery[] queries = StdSensorFinder.get().getQueries().toArray(new StdSensorFinderQuery[0]);
        Arrays.sort(queries, mQueryComparator);
        return queries;
    }

    @Override
    public void onAllStarted() {
        super.onAllStarted();
        refreshQueries("init");
    }

    @Override
    public void onPoll(long pollCount) {
        super.onPoll(pollCount);
        // Logs the current query ids only on every tenth poll, e.g. poll counts 0, 10 and 20.
        if ((pollCount % 10) == 0) {
            synchronized (mustLock) {
                Log.v(TAG, "onPoll", ToString.obj(mustLock.queries.keySet()));
            }
        }
    }

    /**
     * Stops any finding for the specified finding query id
     *
     * @param id finding query id
     */
    public void release(String id) {
        Log.v(TAG, "release", id);
        synchronized (mustLock) {
            // Only the guest markers are removed here. The map entry goes away in refreshQueries
            // because the id is then neither guest nor fwu, unless it is also paired, in which
            // case it stays.
            mustLock.guests.remove(id);
            mustLock.guestFwus.remove(id);
            refreshQueries("release");
        }
    }

    /**
     * Starts finding for the specified finding query.
     *
     * @return true if the request was 'accepted'
     */
    public boolean requestAsQuest(StdSensorFinderQuery requested) {
        synchronized (mustLock) {
            String id = requested.getId();
            // A duplicate id returns false and changes nothing, whichever source added the id
            // first.
            if (mustLock.queries.containsKey(id)) {
                Log.v(TAG, "requestAsQuest already added", requested);
                return false;
            }

            Log.v(TAG, "requestAsQuest adding guest", requested);
            mustLock.queries.put(id, requested);
            // The guest marker stops refreshQueries from dropping this query as unpaired.
            mustLock.guests.add(id);

            // Resolves the new query against the known sensors, and starts discovery if none
            // matches yet.
            refreshDiscoveryAndConnections("requestAsQuest");
            Listener.notifyChanged(getContext());
            return true;
        }
    }

    /**
     * Initiates a firmware upgrade to the specified ANT device.
     * <p>
     * If successful the firmware upgrade status will be updated via the {@link StdSensor} callbacks.
     *
     * @return FWU id which can be used to {@link #release(String)} the firmware upgrade or null if failed to initiate the firmware upgrade.
     */
    public String startFwu(int antId_deviceNumber) {
        Log.v(TAG, "startFwu", antId_deviceNumber);

        // The key is TAG + "-FWU-" + device number, e.g. 1234 gives "StdSensorFinder-FWU-1234".
        // onFwuStatusChanged rebuilds the same key to remove the query.
        String id = getFwuKey(antId_deviceNumber);

        synchronized (mustLock) {
            if (mustLock.queries.containsKey(id)) {
                Log.w(TAG, "startFwu already added", id);
                return null;
            }

            StdSensorQuery query = new StdSensorQuery().antDeviceNumberEquals(antId_deviceNumber);
            StdSensorFinderQuery fwuQ = new StdSensorFinderQuery(id, query);

            Log.v(TAG, "startFwu adding fwu query", fwuQ);
            mustLock.queries.put(id, fwuQ);
            // The fwu marker makes refreshDiscoveryAndConnections start the upgrade once the
            // sensor is found, and makes refreshQueries keep the query.
            mustLock.guestFwus.add(id);

            refreshDiscoveryAndConnections("startFwu");
            Listener.notifyChanged(getContext());
            // The returned key is the id that release expects.
            return id;
        }
    }

    /**
     * Class-level synchronization lets only one caller do the StdApp lookup and fill sInstance.
     */
    public static synchronized StdSensorFinder get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdSensorFinder.class);
        }
        return sInstance;
    }

    //
    // private stuff
    //

    private final MustLock mustLock = new MustLock();

    /**
     * queries holds every active finding query by id. guests and guestFwus hold the ids that
     * refreshQueries must keep even though they are not paired.
     */
    private static class MustLock {
        final Map<String, StdSensorFinderQuery> queries = new HashMap<>();
        final Set<String> guests = new HashSet<>();
        final Set<String> guestFwus = new HashSet<>();
    }

    public StdSensorFinder(Context context) {
        super(context);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onStart() {
        Log.v(TAG, "onStart");
        Context context = getContext();
        // Both listeners must be started here, or no sensor or profile callbacks reach this
        // finder.
        mStdSensorListener.start(context);
        mStdSensorProfileManagerListener.start(context);
    }

    @Override
    protected void onStop() {
        Log.v(TAG, "onStop");
        mStdSensorListener.stop();
        mStdSensorProfileManagerListener.stop();

        synchronized (mustLock) {
            mustLock.queries.clear();
        }
    }

    private void refreshDiscoveryAndConnections(String reason) {
        Log.v(TAG, "refreshDiscoveryAndConnections", reason);

        synchronized (mustLock) {
            final StdSensorManager sensorMgr = StdSensorManager.get();

            boolean needsDiscovery = false;

            for (StdSensorFinderQuery finderQ : mustLock.queries.values()) {

                final String finderQId = finderQ.getId();

                final StdSensor stdSensor;

                // A sensor id of -1 means the query is not bound yet, so it is matched through its
                // sensor query and the first matching sensor is taken.
                if (finderQ.getSensorId() != -1) {
                    stdSensor = sensorMgr.getSensor(finderQ.getSensorId());
                } else {
                    stdSensor = sensorMgr.getSensors(finderQ.getQuery()).getFirst();
                }

                // A single unresolved query is enough to keep discovery running.
                if (stdSensor == null) {
                    Log.v(TAG, "refreshDiscoveryAndConnections still looking for", finderQ);
                    needsDiscovery = true;
                } else {
                    // Each sensor is requested once; later refreshes see isRequested and skip it.
                    if (!stdSensor.isRequested()) {
                        Log.v(TAG, "refreshDiscoveryAndConnections requesting", finderQId, stdSensor);
                        stdSensor.request(TAG);
                    } else {
                        Log.v(TAG, "refreshDiscoveryAndConnections already requested", finderQId, stdSensor);
                    }

                    // startFwu is tried on every refresh for as long as the id stays in guestFwus.
                    // If it fails, setAutoFwu is called instead.
                    if (mustLock.guestFwus.contains(finderQId)) {
                        Log.v(TAG, "refreshDiscoveryAndConnections guest fwu", finderQId, stdSensor);
                        if (stdSensor.startFwu()) {
                            Log.v(TAG, "refreshDiscoveryAndConnections startFwu OK");
                        } else {
                            Log.v(TAG, "refreshDiscoveryAndConnections startFwu FAILED, setAutoFwu");
                            stdSensor.setAutoFwu();
                        }
                    }

                    // Binding the id lets later refreshes look the sensor up directly, and lets
                    // onConnectionStateChanged find this query when the sensor disconnects.
                    finderQ.setSensorId(stdSensor.getSensorId());
                }
            }

            final StdDiscoveryManager discoveryMgr = StdDiscoveryManager.get();
            final StdDiscoveryWakeLock wakeLock = WAKE_LOCK;
            final boolean discovering = discoveryMgr.isDiscovering(wakeLock);

            // Discovery is changed only on a transition: it starts when needed and not running,
            // and stops when not needed and running. Otherwise it is left as it is.
            if (needsDiscovery && !discovering) {
                Log.v(TAG, "refreshDiscoveryAndConnections startDiscovery");
                discoveryMgr.startDiscovery(wakeLock);
            } else if (!needsDiscovery && discovering) {
                Log.v(TAG, "refreshDiscoveryAndConnections stopDiscovery");
                discoveryMgr.stopDiscovery(wakeLock);
            } else {
                Log.v(TAG, "refreshDiscoveryAndConnections needsDiscovery=" + needsDiscovery, "discovering=" + discovering);
            }
        }
    }

    private void refreshQueries(String reason) {
        Log.v(TAG, "refreshQueries reason=", reason);
        synchronized (mustLock) {
            boolean change = false;

            final Map<String, StdSensorFinderQuery> pairedQueries = StdSensorProfileManager.get().getPairedQueries();

            for (Map.Entry<String, StdSensorFinderQuery> entry : pairedQueries.entrySet()) {
                String id = entry.getKey();
                // An existing entry is kept as it is, so the sensor id already bound to it is not
                // replaced by the paired copy.
                if (mustLock.queries.containsKey(id)) {
                    Log.v(TAG, "refreshQueries already added", id);
                } else {
                    StdSensorFinderQuery pairedQ = entry.getValue();
                    mustLock.queries.put(id, pairedQ);
                    Log.v(TAG, "refreshQueries adding", id);
                    change = true;
                }
            }

            StdSensorManager sensorManager = StdSensorManager.get();

            Iterator<Map.Entry<String, StdSensorFinderQuery>> iter = mustLock.queries.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, StdSensorFinderQuery> entry = iter.next();
                String id = entry.getKey();
                StdSensorFinderQuery query = entry.getValue();

                // A query survives if any one of the three sources still holds its id.
                if (pairedQueries.containsKey(id)) {
                    Log.v(TAG, "refreshQueries keeping", id);
                } else if (mustLock.guests.contains(id)) {
                    Log.v(TAG, "refreshQueries keeping guest", id);
                } else if (mustLock.guestFwus.contains(id)) {
                    Log.v(TAG, "refreshQueries keeping fwu", id);
                } else {
                    Log.v(TAG, "refreshQueries releasing", id);
                    iter.remove();

                    int sensorId = query.getSensorId();
                    StdSensor sensor = sensorManager.getSensor(sensorId);
                    // The sensor is released only if the manager returns one for the bound id.
                    if (sensor != null) {
                        sensor.release(TAG);
                    }

                    change = true;
                }
            }

            // Discovery and listeners are touched only when the map changed. For example,
            // releasing a guest id that is also paired leaves the map unchanged and sends no
            // broadcast.
            if (change) {
                refreshDiscoveryAndConnections(reason);
                Listener.notifyChanged(getContext());
            }
        }
    }

    /**
     * Listener based access to change events in this manager.
     */
    public static class Listener extends LocalIntentListener {

        private static final String PREFIX = "com.ralrevio.support.stdsensors.StdSensorFinder";

        private static final String CHANGED = PREFIX + "CHANGED";

        private static void notifyChanged(Context context) {
            sendLocalBroadcast(context, new Intent(CHANGED));
        }

        /**
         * Empty hook for subclasses, called on each CHANGED broadcast.
         */
        protected void onChanged() {

        }

        @Override
        protected final void populateFilter(IntentFilter intentFilter) {
            intentFilter.addAction(CHANGED);
        }

        @Override
        protected final void onReceive(String action, Intent intent) {
            if (action.equals(CHANGED)) {
                onChanged();
            }
        }
    }

    private final StdSensor.Listener mStdSensorListener = new StdSensor.Listener() {
        @Override
        protected void onAvailabilityChanged(int sensorId, boolean available) {
            Log.v(TAG, "<< StdSensor onAvailabilityChanged", sensorId, "available=" + available);
            refreshDiscoveryAndConnections("sensor availability changed");
        }

        @Override
        protected void onConnectionStateChanged(int sensorId, HardwareConnectorEnums.SensorConnectionState state) {
            Log.v(TAG, "<< StdSensor onSensorConnectionStateChanged", sensorId, state);

            // Only disconnecting or disconnected states matter. Every query bound to that sensor
            // is reset to -1, so the next refresh searches for it again and restarts discovery.
            if (state.isDisconnecting() || state.isDisconnected()) {
                boolean refresh = false;
                synchronized (mustLock) {
                    for (StdSensorFinderQuery finderQuery : mustLock.queries.values()) {
                        if (finderQuery.getSensorId() == sensorId) {
                            Log.w(TAG, "onSensorConnectionStateChanged", finderQuery, "has gone away, restarting finding");
                            finderQuery.setSensorId(-1);
                            refresh = true;
                        }
                    }
                    // Runs while still holding mustLock; the refresh takes the same monitor again,
                    // which Java's reentrant locks allow.
                    if (refresh) refreshDiscoveryAndConnections("sensor connection lost");
                }
            }
        }

        @Override
        protected void onFwuStatusChanged(int sensorId) {
            Log.v(TAG, "<< StdSensor onFwuStatusChanged", sensorId);

            StdSensor sensor = StdSensorManager.get().getSensor(sensorId);
            if (sensor == null) {
                Log.e(TAG, "onFwuStatusChanged no sensor", sensorId);
                return;
            }

            StdSensorFwuStatus fwuStatus = sensor.getFwuStatus();

            // Only upgrade state 2 ends a firmware-upgrade query. In StdSensorFwuStatus.resolve
            // that state comes from known versions with no upgrade required.
            if (fwuStatus.getUpgradeState() == 2) {
                synchronized (mustLock) {
                    // Built the same way as in startFwu. refreshQueries then drops the query
                    // and releases its sensor unless it is also paired or a guest.
                    String fwuKey = getFwuKey(sensor.getAntId());
                    // remove returns true only if startFwu added this device's key, so upgrades
                    // started elsewhere are ignored.
                    if (mustLock.guestFwus.remove(fwuKey)) {
                        Log.v(TAG, "onFwuStatusChanged removing UP_TO_DATE fwu", sensor);
                        refreshQueries("onFwuStatusChanged");
                        Listener.notifyChanged(StdSensorFinder.this.getContext());
                    }
                }
            }
        }
    };

    private static String getFwuKey(int antId) {
        return TAG + "-FWU-" + antId;
    }

    private final StdSensorProfileManager.Listener mStdSensorProfileManagerListener = new StdSensorProfileManager.Listener() {

        @Override
        protected void onChanged() {
            Log.v(TAG, "<< StdSensorProfileManager onChanged");
            // A profile change may add or remove paired queries, so they are merged again.
            refreshQueries("profiles changed");
        }
    };
}
