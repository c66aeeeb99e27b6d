/*
 * Tracks the sensors that a BoltSensor capability reports and keeps them in a list guarded by one
 * lock. Top-level sensors sit in that list, and deeper ones are nested under their parent entry.
 * The constructor registers a capability listener and asks for manager and sensor status. The
 * listener's callbacks create, update or remove entries and announce each change as a local
 * broadcast. Listener subclasses receive those broadcasts and decode them into per-action hooks. A
 * status whose parent is not yet known is held as an orphan and retried after each later
 * successful registration, while connection changes and polling mark entries stale or drop expired
 * ones.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.bolt.BoltSensor;
import com.ralrevio.connector.capabilities.bolt.BoltSensor.BBroadcastResult;
import com.ralrevio.connector.capabilities.bolt.BoltSensor.BBroadcastType;
import com.ralrevio.connector.capabilities.bolt.BoltSensor.BPairResult;
import com.ralrevio.connector.capabilities.bolt.BoltSensor.BSensorManagerStatus;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorStatus;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdworkout.StdValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * <ul>
 * <li>Calls BoltSensor.send...() methods</li>
 * <li>Processes BoltSensor.Listener.on...() callbacks and updates remote sensors.</li>
 * <li>Notifies remote sensor status.</li>
 * </ul>
 */
public class StdRemoteSensorProcessor extends StdProcessor {

    /**
     * Static Log calls and TAG() use this plain tag, while instance logging goes through L, whose
     * tag also carries the sensor id.
     */
    private static final String TAG = "StdRemoteSensorProcessor";

    /**
     * Receives the broadcasts built by the static notify helpers below, checks the ids they share
     * and dispatches to one of three hooks. onReceive and populateFilter are final, so subclasses
     * can only override the hooks.
     */
    public static class Listener extends LocalIntentListener {

        /**
         * All action strings start with this prefix, which keeps them apart from other local
         * intent actions.
         */
        private static final String PREFIX = "StdRemoteSensorProcessor.";

        private static final String PAIR_SENSOR_RSP = PREFIX + "PAIR_SENSOR_RSP";

        private static final String FORGET_SENSOR_RSP = PREFIX + "FORGET_SENSOR_RSP";

        private static final String SENSOR_STATUS = PREFIX + "SENSOR_STATUS";

        public Listener() {
            // empty
        }

        @Override
        protected final void onReceive(String action, Intent intent) {
            // With the -1 default, an intent without this extra fails the negative check below and
            // is logged and dropped.
            int proxySensorId = intent.getIntExtra("proxySensorId", -1);
            CruxBoltSensorId remoteSensorId = CruxBoltSensorId.fromIntent(intent, "remoteSensorId");
            if (proxySensorId < 0 || remoteSensorId == null) {
                Log.e(TAG, "onReceive bad args", action);
                return;
            }

            switch (action) {
                case PAIR_SENSOR_RSP: {
                    // A pair or forget response without a result is dropped silently, unlike the
                    // bad-id case above, which is logged.
                    BPairResult result = (BPairResult) intent.getSerializableExtra("result");
                    if (result == null) {
                        return;
                    }
                    onPairSensorRsp(proxySensorId, remoteSensorId, result);
                    break;
                }
                case FORGET_SENSOR_RSP: {
                    BPairResult result = (BPairResult) intent.getSerializableExtra("result");
                    if (result == null) {
                        return;
                    }
                    onForgetSensorRsp(proxySensorId, remoteSensorId, result);
                    break;
                }
                // A status notification carries only the two ids, so a receiver must look up the
                // sensor's current state itself, for example through findRemoteSensor.
                case SENSOR_STATUS: {
                    onSensorStatus(proxySensorId, remoteSensorId);
                    break;
                }
            }
        }

        /**
         * All three hooks do nothing by default, so a subclass overrides only the actions it cares
         * about.
         */
        protected void onPairSensorRsp(int proxySensorId, CruxBoltSensorId remoteSensorId, BPairResult result) {
            // empty
        }

        protected void onForgetSensorRsp(int proxySensorId, CruxBoltSensorId remoteSensorId, BPairResult result) {
            // empty
        }

        protected void onSensorStatus(int proxySensorId, CruxBoltSensorId remoteSensorId) {
            // empty
        }

        /**
         * All three actions are always registered, so every subclass is woken for each of them
         * even if it overrides only one hook.
         */
        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(PAIR_SENSOR_RSP);
            filter.addAction(FORGET_SENSOR_RSP);
            filter.addAction(SENSOR_STATUS);
        }

        /**
         * Writes the ids under the same keys that onReceive reads back, so the key strings must
         * change together. remoteSensorId must not be null, because a method is called on it
         * directly.
         */
        private static Intent createIntent(String action, int proxySensorId,
                                           CruxBoltSensorId remoteSensorId) {
            Intent intent = new Intent(action);
            intent.putExtra("proxySensorId", proxySensorId);
            remoteSensorId.populateIntent(intent, "remoteSensorId");
            return intent;
        }

        /**
         * The notify helpers are private, but the outer processor can still call them because
         * Listener is nested inside it.
         */
        private static void notifyPairSensorRsp(Context context, int proxySensorId,
                                                CruxBoltSensorId remoteSensorId, BPairResult result) {
            Intent intent = createIntent(PAIR_SENSOR_RSP, proxySensorId, remoteSensorId);
            intent.putExtra("result", result);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyForgetSensorRsp(Context context, int proxySensorId,
                                                  CruxBoltSensorId remoteSensorId, BPairResult result) {
            Intent intent = createIntent(FORGET_SENSOR_RSP, proxySensorId, remoteSensorId);
            intent.putExtra("result", result);
            sendLocalBroadcast(context, intent);
        }

        private static void notifySensorStatus(Context context, int proxySensorId,
                                               CruxBoltSensorId remoteSensorId) {
            Intent intent = createIntent(SENSOR_STATUS, proxySensorId, remoteSensorId);
            sendLocalBroadcast(context, intent);
        }
    }

    /**
     * Supplies the app token and product type that every new StdRemoteSensor is built with. It is
     * told when a top-level sensor's configuration needs syncing.
     */
    public interface Parent extends StdProcessor.Parent {

        void onRemoteSensorCfgSyncRequired(int remoteSensorId);

        String getAppToken();

        ProductType getProductType();
    }

    /**
     * Groups the state that must only be read or changed while synchronized on the mustLock
     * instance. remoteSensors holds only top-level entries, and nested sensors live inside those
     * entries.
     */
    private static class MustLock {
        final Array<StdRemoteSensor> remoteSensors = new Array<>();

        /**
         * Statuses whose parent could not be found. In this class an orphan leaves the list only
         * when a retry in onSensorStatus registers it, and a status reported twice while still
         * orphaned is stored twice.
         */
        private final Array<CruxBoltSensorStatus> orphanSensorStatus = new Array<>();
    }

    private final MustLock mustLock = new MustLock();

    private final BoltSensor mCap;

    private final Logger L;

    public StdRemoteSensorProcessor(Parent parent, final BoltSensor cap) {
        super(parent);

        // The listener is added before sendGetAllStatus below, so the responses to that first
        // request reach mBoltSensorListener.
        mCap = cap;
        mCap.addListener(mBoltSensorListener);

        L = new Logger(TAG + "-" + getSensorId());

        sendGetAllStatus();
    }

    /**
     * Searches only the top-level list by integer id and returns null when nothing matches.
     */
    public StdRemoteSensor getRemoteOnlySensor(int remoteSensorId) {
        synchronized (mustLock) {
            for (StdRemoteSensor remoteSensor : mustLock.remoteSensors) {
                Integer foundSensorId = remoteSensor.getRemoteOnlySensorId();
                if (foundSensorId == null) {
                    // Should never happen
                    Log.e(TAG, "getRemoteOnlySensor unexpected remote-remote sensor in remote-sensor list", remoteSensor);
                    continue;
                }

                // foundSensorId is unboxed here, so the ids are compared by value, not by
                // reference.
                if (foundSensorId == remoteSensorId) {
                    return remoteSensor;
                }
            }

            return null;
        }
    }

    /**
     * Asks each top-level entry to search itself, which may include its nested sensors, and
     * returns the first match in list order.
     */
    public StdRemoteSensor findRemoteSensor(CruxBoltSensorId sensorId) {
        synchronized (mustLock) {
            for (StdRemoteSensor remoteSensor : mustLock.remoteSensors) {
                StdRemoteSensor found = remoteSensor.findRemoteSensor(sensorId);
                if (found != null) {
                    return found;
                }
            }

            return null;
        }
    }

    public StdRemoteSensor findRemoteSensor(CruxBoltSensorStatus sensorStatus) {
        synchronized (mustLock) {
            for (StdRemoteSensor remoteSensor : mustLock.remoteSensors) {
                StdRemoteSensor found = remoteSensor.findRemoteSensor(sensorStatus);
                if (found != null) {
                    return found;
                }
            }

            return null;
        }
    }

    /**
     * Returns a new list, so callers can iterate it without holding the lock, but the
     * StdRemoteSensor objects in it are still the live entries.
     */
    public Collection<StdRemoteSensor> getRemoteOnlySensors(boolean pairedOnly) {
        synchronized (mustLock) {
            if (pairedOnly) {
                List<StdRemoteSensor> filtered = new ArrayList<>();
                for (StdRemoteSensor remoteSensor : mustLock.remoteSensors) {
                    if (remoteSensor.isPaired()) {
                        filtered.add(remoteSensor);
                    }
                }
                return filtered;
            } else {
                return new ArrayList<>(mustLock.remoteSensors);
            }
        }
    }

    /**
     * Flattens the tree depth first: each kept top-level entry is followed by whatever
     * populateAllRemoteSensors adds for it. With pairedOnly, an unpaired top-level entry is
     * skipped together with its nested sensors. For example, paired A and unpaired C give [A, A's
     * additions], and C is left out.
     */
    public List<StdRemoteSensor> getAllRemoteSensors(boolean pairedOnly) {
        List<StdRemoteSensor> remoteSensors = new ArrayList<>();
        synchronized (mustLock) {
            for (StdRemoteSensor remoteSensor : mustLock.remoteSensors) {
                if (pairedOnly && !remoteSensor.isPaired()) {
                    continue;
                }
                remoteSensors.add(remoteSensor);
                remoteSensor.populateAllRemoteSensors(remoteSensors, pairedOnly);
            }
        }
        return remoteSensors;
    }

    /**
     * Only paired top-level entries are checked, never their nested sensors.
     */
    public boolean hasRemoteOnlySensorOfType(ProductType productType) {
        synchronized (mustLock) {
            for (StdRemoteSensor remoteSensor : mustLock.remoteSensors) {
                if (remoteSensor.isPaired() && remoteSensor.getProductType() == productType) {
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    public void onConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState connectionState) {
        super.onConnectionStateChanged(connectionState);
        // Reconnecting triggers a full status refresh. Every other listed state marks entries
        // stale rather than removing them, so they stay in the list.
        switch (connectionState) {
            case CONNECTED:
                sendGetAllStatus();
                break;
            case CONNECTING:
            case DISCONNECTING:
            case DISCONNECTED:
                synchronized (mustLock) {
                    for (StdRemoteSensor remoteSensor : mustLock.remoteSensors) {
                        remoteSensor.setStale();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPoll(long number) {
        super.onPoll(number);

        // Only every tenth poll number runs the sweep. For example, 0, 10 and 20 continue, while 7
        // returns here.
        if (number % 10 != 0) {
            return;
        }

        synchronized (mustLock) {
            if (mustLock.remoteSensors.isEmpty()) {
                L.d("onPoll no remote sensors");
                return;
            }

            int our_sensor_id = getSensorId();
            // An explicit iterator is used so that expired entries can be removed through it in
            // the middle of the traversal.
            Iterator<StdRemoteSensor> it = mustLock.remoteSensors.iterator();
            while (it.hasNext()) {
                StdRemoteSensor remoteSensor = it.next();
                L.d("onPoll", remoteSensor);
                if (remoteSensor.isExpired()) {
                    L.v("onPoll removing expired", remoteSensor);
                    it.remove();
                    // The notification is sent while the lock is still held, once for each removed
                    // entry.
                    Listener.notifySensorStatus(getContext(), our_sensor_id, remoteSensor.getRemoteSensorId());
                }
            }
            L.d("onPoll", mustLock.remoteSensors.size(), "remote sensors");
        }
    }

    //
    // BoltSensor wrapped methods
    //

    public boolean sendForgetSensor(CruxBoltSensorId sensorId) {
        boolean ok = mCap.sendForgetSensor(sensorId);
        L.ve(ok, ">> BoltSensor sendForgetSensor in sendForgetSensor sensorId=" + sensorId, ToString.ok(ok));
        return ok;
    }

    /**
     * Every top-level entry is marked stale before the request goes out, so the callbacks
     * answering it find them already marked.
     */
    public boolean sendGetAllSensorStatus() {
        synchronized (mustLock) {
            for (StdRemoteSensor sensor : mustLock.remoteSensors) {
                sensor.setStale();
            }
        }

        // The capability's result is returned as is, and a failed send is only logged. Each send
        // wrapper below follows this same pattern.
        boolean ok = mCap.sendGetAllSensorStatus();
        L.ve(ok, ">> BoltSensor sendGetAllSensorStatus in sendGetAllSensorStatus", ToString.ok(ok));
        return ok;
    }

    public boolean sendGetSensorManagerStatus() {
        boolean ok = mCap.sendGetSensorManagerStatus();
        L.ve(ok, ">> BoltSensor sendGetSensorManagerStatus in sendGetSensorManagerStatus", ToString.ok(ok));
        return ok;
    }

    public boolean sendPairSensor(CruxBoltSensorId sensorId) {
        boolean ok = mCap.sendPairSensor(sensorId);
        L.ve(ok, ">> BoltSensor sendPairSensor in sendPairSensor sensorId=" + sensorId, ToString.ok(ok));
        return ok;
    }

    public boolean sendStartDiscovery() {
        boolean ok = mCap.sendStartDiscovery();
        L.ve(ok, ">> BoltSensor sendStartDiscovery in sendStartDiscovery", ToString.ok(ok));
        return ok;
    }

    public boolean sendStopDiscovery() {
        boolean ok = mCap.sendStopDiscovery();
        L.ve(ok, ">> BoltSensor sendStopDiscovery in sendStopDiscovery", ToString.ok(ok));
        return ok;
    }

    public boolean sendBroadcastRequest(BBroadcastType broadcastType, boolean enabled) {
        boolean ok = mCap.sendBroadcastRequest(broadcastType, enabled);
        L.ve(ok, ">> BoltSensor sendBroadcastRequest", ToString.ok(ok));
        return ok;
    }

    //
    // Overrides
    //

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * This processor produces no values, so it always returns null for every definition.
     */
    @Override
    public StdValue getValue(CruxDefn defn) {
        // Not supported
        return null;
    }

    @Override
    protected Parent getParent() {
        // The constructor hands a Parent to super, and this narrows the stored parent back to that
        // type.
        return (Parent) super.getParent();
    }

    //
    // PRIVATE
    //

    private final BoltSensor.Listener mBoltSensorListener = new BoltSensor.Listener() {

        @Override
        public void onPairSensorRsp(CruxBoltSensorId proxySensorId, BPairResult result) {
            // NOT_FOUND triggers a full status re-sync instead of a broadcast. Only OK is
            // broadcast to Listener, and every other result is ignored.
            switch (result) {
                case NOT_FOUND:
                    StdRemoteSensorProcessor.this.L.e("<< BoltSensor onPairSensorRsp", proxySensorId, result);
                    sendGetAllSensorStatus();
                    break;
                case OK:
                    StdRemoteSensorProcessor.this.L.v("<< BoltSensor onPairSensorRsp", proxySensorId, result);
                    Listener.notifyPairSensorRsp(getContext(), getSensorId(), proxySensorId, result);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onForgetSensorRsp(CruxBoltSensorId proxySensorId, BPairResult result) {
            // This follows the same policy as pairing: re-sync on NOT_FOUND, broadcast on OK,
            // ignore anything else.
            switch (result) {
                case NOT_FOUND:
                    StdRemoteSensorProcessor.this.L.e("<< BoltSensor onForgetSensorRsp", proxySensorId, result);
                    sendGetAllSensorStatus();
                    break;
                case OK:
                    StdRemoteSensorProcessor.this.L.v("<< BoltSensor onForgetSensorRsp", proxySensorId, result);
                    Listener.notifyForgetSensorRsp(getContext(), getSensorId(), proxySensorId, result);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSensorStatusRemoved(CruxBoltSensorStatus sensorStatus) {
            StdRemoteSensorProcessor.this.L.v("<< BoltSensor onSensorStatusRemoved", sensorStatus);

            // Every matching top-level entry is removed, each with its own notification, so
            // duplicates are all cleared. Nested sensors are not searched here.
            synchronized (mustLock) {
                int our_sensor_id = getSensorId();
                Iterator<StdRemoteSensor> it = mustLock.remoteSensors.iterator();
                while (it.hasNext()) {
                    StdRemoteSensor entry = it.next();
                    if (entry.matches(sensorStatus)) {
                        L.v("onSensorStatusRemoved", sensorStatus, "removing", entry);
                        it.remove();
                        Listener.notifySensorStatus(getContext(), our_sensor_id, sensorStatus.getSensorId());
                    }
                }
            }
        }

        // Registering a status can unblock orphans waiting for this sensor as their parent. For
        // example, if [1,2] arrives before [1], it is orphaned, and when [1] later registers, the
        // retry adds [1,2] and drops it from the orphan list.
        @Override
        public void onSensorStatus(CruxBoltSensorStatus sensorStatus) {
            StdRemoteSensorProcessor.this.L.v("<< BoltSensor onSensorStatus", sensorStatus);
            synchronized (mustLock) {
                StdRemoteSensor remoteSensor = registerSensorStatus(sensorStatus);
                if (remoteSensor != null) { // Registered, so retry the orphans
                    Log.v(TAG, "onSensorStatus registerSensorStatus OK", remoteSensor);

                    // The retry makes one pass in insertion order. If orphan [1,2,3] was saved
                    // before [1,2], it still fails on this pass even though [1,2] succeeds later
                    // in the loop, and it waits for the next successful registration.
                    Iterator<CruxBoltSensorStatus> it = mustLock.orphanSensorStatus.iterator();
                    while (it.hasNext()) {
                        CruxBoltSensorStatus orphanSensorStatus = it.next();
                        if (registerSensorStatus(orphanSensorStatus) != null) {
                            Log.v(TAG, "onSensorStatus orphan", orphanSensorStatus, "found a parent");
                            it.remove();
                        }
                    }
                } else {
                    Log.w(TAG, "onSensorStatus registerSensorStatus FAILED, save orphan", sensorStatus);
                    mustLock.orphanSensorStatus.add(sensorStatus);
                }
            }
        }

        @Override
        public void onSensorManagerStatus(BSensorManagerStatus sensorManagerStatus) {
            StdRemoteSensorProcessor.this.L.v("<< BoltSensor onSensorManagerStatus", sensorManagerStatus);
        }

        @Override
        public void onStartDiscoveryRsp(DiscoveryResult result) {
            StdRemoteSensorProcessor.this.L.v("<< BoltSensor onStartDiscoveryRsp", result);
        }

        @Override
        public void onStopDiscoveryRsp() {
            StdRemoteSensorProcessor.this.L.v("<< BoltSensor onStopDiscoveryRsp");
        }

        @Override
        public void onBroadcastRequestRsp(BBroadcastType broadcastType, boolean requestSuccessful,
                                          BBroadcastResult result) {
            StdRemoteSensorProcessor.this.L.v("<< BoltSensor onBroadcastRequestRsp", broadcastType, requestSuccessful,
                    result);
        }

        // Has three paths. A known sensor is updated, and a change to a top-level one requests a
        // config sync. An unknown top-level sensor is appended and always requests a sync. An
        // unknown nested sensor is attached to its parent if every ancestor resolves, and null is
        // returned otherwise. The caller already holds mustLock, and re-entering it here is
        // allowed because Java monitors are reentrant.
        private StdRemoteSensor registerSensorStatus(CruxBoltSensorStatus sensorStatus) {
            Parent parent = getParent();
            int our_sensor_id = getSensorId();
            String app_token = parent.getAppToken();
            ProductType parent_product_type = parent.getProductType();
            CruxBoltSensorId sensorId = sensorStatus.getSensorId();
            // A null value marks the id as nested, as the comment below notes.
            Integer remoteSensorId = sensorId.getRemoteOnlySensorId();

            Context context = getContext();
            boolean config_sync = false;
            StdRemoteSensor remoteSensor = null;

            synchronized (mustLock) {

                remoteSensor = findRemoteSensor(sensorStatus);
                if (remoteSensor != null) { // We found the remote sensor
                    if (remoteSensor.update(sensorStatus)) {
                        // Only a top-level sensor whose update reports a change needs a sync, and
                        // a nested one never triggers it on this path.
                        config_sync = (remoteSensorId != null);
                        if (config_sync) {
                            parent.onRemoteSensorCfgSyncRequired(remoteSensorId);
                        }
                    }
                } else {
                    if (remoteSensorId == null) { // This sensor status is for a remote-remote sensor
                        // So it is added to its parent remote sensor rather than to the top-level list

                        StdRemoteSensor parentRemoteSensor = null;

                        // Find sensor which is this remote boltsensor's parent
                        Array<Integer> ancestorBoltSensorId = new Array<>();
                        int sensorIdLength = sensorId.length();

                        // Checks the prefixes of the id from length 1 up to length n-1, and each
                        // must resolve. The last one found is the direct parent. For [4,7,9], [4]
                        // is looked up and then [4,7]; if [4] is missing the loop stops with no
                        // parent. An id of length 1 runs no iterations, so it also ends up with no
                        // parent and becomes an orphan.
                        for (int i=0; i < sensorIdLength - 1; i++) {
                            ancestorBoltSensorId.add(sensorId.get(i));
                            CruxBoltSensorId proxyBoltSensorId = new CruxBoltSensorId(ancestorBoltSensorId);

                            parentRemoteSensor = findRemoteSensor(proxyBoltSensorId);
                            if (parentRemoteSensor == null) {
                                Log.w(TAG, "registerSensorStatus no parent for", sensorId);
                                break;
                            }
                        }

                        // And add the remote sensor to that parent
                        if (parentRemoteSensor != null) {
                            remoteSensor = new StdRemoteSensor(app_token, our_sensor_id, parent_product_type, sensorStatus);
                            Log.v(TAG, "registerSensorStatus parent", parentRemoteSensor, "found for", remoteSensor);
                            parentRemoteSensor.addRemoteSensor(remoteSensor);
                        }

                    } else {
                        remoteSensor = new StdRemoteSensor(app_token, our_sensor_id, parent_product_type, sensorStatus);
                        mustLock.remoteSensors.add(remoteSensor);

                        parent.onRemoteSensorCfgSyncRequired(remoteSensorId);
                    }
                }
            }

            // The broadcast and the firmware check run for new entries and for every update, even
            // one that reported no change. Because callers hold mustLock, they still run under the
            // lock.
            if (remoteSensor != null) {
                Listener.notifySensorStatus(context, our_sensor_id, sensorId);
                remoteSensor.checkIfFirmwareUpgradeRequired(context);
            }

            return remoteSensor;
        }
    };

    /**
     * Asks for manager status and then all sensor status. A failed first send is logged but does
     * not stop the second.
     */
    private void sendGetAllStatus() {
        boolean ok = mCap.sendGetSensorManagerStatus();
        L.ve(ok, ">> BoltSensor sendGetSensorManagerStatus in sendGetAllStatus", ToString.ok(ok));
        sendGetAllSensorStatus();
    }

}
