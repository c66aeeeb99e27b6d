/*
 * Keeps the app's set of sensors in a concurrent map keyed by each sensor's ConnectionParamsSet.
 * Sensors are created from paired profile sets and configured sets when the manager starts and
 * whenever profiles, workout type or session events change, and from registerCp as connection
 * params are reported. Every poll drives each sensor with the shared connecting-allowed flag, the
 * only state guarded by the lock. Sensor data is fanned out to registered listeners, and value
 * queries are answered through the preferred processor for the data type. onStart starts the
 * listeners, and onStop stops them, then releases and clears every sensor.
 */
package com.ralrevio.support.stdsensors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.CruxCapability;
import com.ralrevio.connector.conn.connections.SensorConnection;
import com.ralrevio.connector.conn.connections.params.ANTConnectionParams;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ConnectionParamsSet;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothDevice;
import com.ralrevio.connector.conn.devices.sim.SIMDevice;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceBlueSc;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceCruxBikeRadar;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceCruxDi2;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceCruxHrBtle;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceCruxPwrBtle;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceCruxSpdBtle;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceCruxSpdCadAnt;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceFoot;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceHrm;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceKickr;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceKickrBike;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceKickrRollr;
import com.ralrevio.connector.conn.devices.sim.SIMDevicePwr;
import com.ralrevio.connector.conn.devices.sim.SIMDevicePwrSpdCad;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceRflkt;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceRpmCrank;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.cruxjni.crux.workout.CruxWorkoutState;
import com.ralrevio.cruxjni.crux.workout.CruxWorkoutEventType_.CruxWorkoutStateEventType;
import com.ralrevio.crux.track.CruxWorkoutType;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgType;
import com.ralrevio.support.database.StdSensorCfgType;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.stdprocessors.StdConnectionProcessor;
import com.ralrevio.support.stdprocessors.StdPreferredProcessors;
import com.ralrevio.support.stdprocessors.StdProcessor;
import com.ralrevio.support.stdworkout.StdFitUtils;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdValue;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Acts as a value provider: getValue never looks at the sensor map directly but asks
 * StdPreferredProcessors for the processor chosen for the requested data type.
 */
public class StdSensorManager extends StdManager implements StdValue.IStdValueProvider {
    private static final String TAG = "StdSensorManager";

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Every callback has an empty body, so a subclass overrides only the ones it needs. The notify
     * methods call these on whatever thread invoked them, in the order the listeners were added.
     */
    public abstract static class StdSensorManagerDataListener {

        public void onInstantData(int sensorId,
                                  CruxDataType cruxDataType,
                                  long nowMs,
                                  double value) {
        }

        public void onDeltaData(int sensorId,
                                CruxDataType cruxDataType,
                                long nowMs,
                                long tsMs,
                                long timeDeltaMs,
                                double value) {
        }

        public void onRateAccumData(int sensorId, CruxCapability.CruxRateAccumData accumData) {
        }

        public void onStdFitMesg(StdFitUtils.StdFitMesg stdFitMesg) {
        }
    }

    /**
     * Concurrent map whose iterators are weakly consistent, so onPoll, the listener callbacks and
     * the lookups can walk it while registerCp or refreshStdSensors add entries without a
     * ConcurrentModificationException. Entries leave the map only in cleanupSensors and onStop.
     */
    private final ConcurrentHashMap<ConnectionParamsSet, StdSensor> mSensors = new ConcurrentHashMap<>();

    /**
     * Copy-on-write set: each notify loop walks a snapshot, so a listener may add or remove
     * listeners while being called. Adding the same listener twice has no effect.
     */
    private final CopyOnWriteArraySet<StdSensorManagerDataListener> mStdSensorManagerDataListeners = new CopyOnWriteArraySet<>();

    /**
     * Holds only the connecting-allowed flag, which starts as true. setConnectingAllowed writes it
     * and onPoll reads it, both under this object's monitor.
     */
    private static class MustLock {
        boolean connectingAllowed = true;
    }

    private final MustLock lock = new MustLock();

    public StdSensorManager(@NonNull Context context) {
        super(context);
    }

    public void addStdSensorManagerDataListener(@NonNull StdSensorManagerDataListener listener) {
        mStdSensorManagerDataListeners.add(listener);
    }

    /**
     * Drops every sensor that is neither paired to any profile nor requested. Pairing is checked
     * before the requested state, and each removed sensor is first marked unavailable with a null
     * cp name. Removing through the entry-set iterator of a ConcurrentHashMap takes the entry out
     * of the map itself.
     */
    public void cleanupSensors() {
        StdSensorProfileManager stdSensorProfileManager = StdSensorProfileManager.get();
        Log.v(TAG, "cleanupSensors");
        Iterator<Map.Entry<ConnectionParamsSet, StdSensor>> iterator = mSensors.entrySet()
                                                                               .iterator();
        while (iterator.hasNext()) {
            Map.Entry<ConnectionParamsSet, StdSensor> next = iterator.next();
            StdSensor stdSensor = next.getValue();
            if (stdSensorProfileManager.isPairedToAny(stdSensor)) {
                Log.v(TAG, "cleanupSensors keeping paired", stdSensor);
                continue;
            }
            if (stdSensor.isRequested()) {
                Log.v(TAG, "cleanupSensors keeping requested", stdSensor);
                continue;
            }
            Log.v(TAG, "cleanupSensors removing unpaired/unrequested", stdSensor);
            stdSensor.setUnavailable(null);
            iterator.remove();
        }
    }

    /**
     * Returns the processor of the given class from the first connected sensor that has one, and
     * skips disconnected sensors. ConcurrentHashMap has no defined iteration order, so when
     * several connected sensors offer that class, which one wins is not specified.
     */
    @Nullable
    public <T extends StdProcessor> T getProcessor(@NonNull Class<T> clazz) {
        for (StdSensor stdSensor : mSensors.values()) {
            if (stdSensor.isConnected()) {
                T t = stdSensor.getProcessor(clazz);
                if (t != null) {
                    return clazz.cast(t);
                }
            }
        }
        return null;
    }

    /**
     * Matches a sensor when any params in its set carry the device's Bluetooth address. The first
     * match in map order is returned.
     */
    @Nullable
    public StdSensor getSensor(BluetoothDevice btDevice) {
        Collection<StdSensor> stdSensors = getSensors();
        for (StdSensor stdSensor : stdSensors) {
            ConnectionParamsSet connectionParamsSet = stdSensor.getConnectionParamsSet();
            if (connectionParamsSet.containsBtAddress(btDevice.getBtAddress())) {
                return stdSensor;
            }
        }
        return null;
    }

    /**
     * @return the std sensor with the specified connection params set if it exists.
     */
    @Nullable
    public StdSensor getSensor(@NonNull ConnectionParamsSet connectionParamsSet) {
        return mSensors.get(connectionParamsSet);
    }

    /**
     * @return the std sensor with the specified connection params if it exists.
     */
    @Nullable
    public StdSensor getSensor(@NonNull ConnectionParams connectionParams) {
        // Linear scan that asks each sensor whether its set contains these params. There is no
        // index by single params, because one set can hold several.
        for (StdSensor stdSensor : mSensors.values()) {
            if (stdSensor.contains(connectionParams)) {
                return stdSensor;
            }
        }
        return null;
    }

    /**
     * @return the std sensor with the specified name if it exists.
     */
    @Nullable
    public StdSensor getSensor(@NonNull String name) {
        // Matching is left to StdSensor.contains(String). unregisterCp depends on this lookup,
        // using the cp id produced by ConnectionParams.getId().
        for (StdSensor stdSensor : mSensors.values()) {
            if (stdSensor.contains(name)) {
                return stdSensor;
            }
        }
        return null;
    }

    /**
     * @return the std sensor with the specified id - optionally only if it is connected
     */
    @Nullable
    public StdSensor getSensor(int sensorId, boolean connectedOnly) {
        // Delegates to the id lookup and adds the connected filter. An unknown id and a known but
        // disconnected sensor both give null when connectedOnly is true.
        StdSensor stdSensor = getSensor(sensorId);
        if (stdSensor == null) {
            return null;
        } else if (connectedOnly && !stdSensor.isConnected()) {
            return null;
        } else {
            return stdSensor;
        }
    }

    /**
     * @return the std sensor with the specified id if it exists.
     */
    @Nullable
    public StdSensor getSensor(int sensorId) {
        // Linear scan comparing ids. Ids come from StdSensorProfileManager.saveCpSet when a sensor
        // is created, so a sensor first seen through registerCp also has one.
        for (StdSensor stdSensor : mSensors.values()) {
            if (stdSensor.getSensorId() == sensorId) {
                return stdSensor;
            }
        }
        return null;
    }

    @NonNull
    public Collection<StdSensor> getSensors() {
        // Returns the map's live values view, not a copy. Later additions or removals show through
        // it, and iterating it never throws on concurrent change.
        return mSensors.values();
    }

    @NonNull
    public Array<StdSensor> getSensors(@NonNull StdSensorQuery query) {
        // Unlike getSensors(), this builds a new Array, so the caller gets a snapshot of the
        // sensors that pass the query at the time of the call.
        Array<StdSensor> result = new Array<>();
        Collection<StdSensor> stdSensors = getSensors();
        for (StdSensor stdSensor : stdSensors) {
            if (query.passes(stdSensor)) {
                result.add(stdSensor);
            }
        }
        return result;
    }

    @NonNull
    @Override
    public StdValue getValue(@NonNull CruxDefn cruxDefn) {
        // Never returns null. When no preferred processor exists for the data type, or that
        // processor returns null, the result is StdValue.NotSourced for the same definition.
        CruxDataType cruxDataType = cruxDefn.getCruxDataType();
        StdProcessor stdProcessor =
                StdPreferredProcessors.get()
                                      .getPreferred(cruxDataType);
        if (stdProcessor == null) {
            return StdValue.NotSourced(cruxDefn);
        } else {
            StdValue value = stdProcessor.getValue(cruxDefn);
            if (value == null) {
                return StdValue.NotSourced(cruxDefn);
            } else {
                return value;
            }
        }
    }

    public boolean isOutdoorMode() {
        StdCfgManager stdCfgManager = StdCfgManager.get();
        // Reads the app workout type with both arguments null and reports whether that type counts
        // as outdoor.
        return CruxWorkoutType.isOutdoor(stdCfgManager.getAppWorkoutType(null, null));
    }

    /**
     * Notifies all connected sensors that an active provider was deregistered.
     */
    public void notifyActiveProviderDeregistered() {
        // Only connected sensors are told. Disconnected ones are skipped here and get no later
        // replay of the event.
        Collection<StdSensor> stdSensors = mSensors.values();
        for (StdSensor stdSensor : stdSensors) {
            if (stdSensor.isConnected()) {
                stdSensor.onActiveProviderDeregistered();
            }
        }
    }

    public void notifyDeltaData(int sensorId,
                                CruxDataType cruxDataType,
                                long nowMs,
                                long tsMs,
                                long timeDeltaMs,
                                double value) {
        // Each of the four notify methods walks the copy-on-write snapshot and passes its
        // arguments through unchanged. A listener that throws stops delivery to the listeners
        // after it in the same call.
        Iterator<StdSensorManagerDataListener> iterator = mStdSensorManagerDataListeners.iterator();
        while (iterator.hasNext()) {
            StdSensorManagerDataListener listener = iterator.next();
            listener.onDeltaData(sensorId, cruxDataType, nowMs, tsMs, timeDeltaMs, value);
        }
    }

    public void notifyInstantData(int sensorId, CruxDataType cruxDataType, long nowMs, double value) {
        Iterator<StdSensorManagerDataListener> iterator = mStdSensorManagerDataListeners.iterator();
        while (iterator.hasNext()) {
            StdSensorManagerDataListener listener = iterator.next();
            listener.onInstantData(sensorId, cruxDataType, nowMs, value);
        }
    }

    public void notifyRateAccumData(int sensorId, @NonNull CruxCapability.CruxRateAccumData accumData) {
        Iterator<StdSensorManagerDataListener> iterator = mStdSensorManagerDataListeners.iterator();
        while (iterator.hasNext()) {
            StdSensorManagerDataListener listener = iterator.next();
            listener.onRateAccumData(sensorId, accumData);
        }
    }

    public void notifyStdFitMesg(@NonNull StdFitUtils.StdFitMesg stdFitMesg) {
        Iterator<StdSensorManagerDataListener> iterator = mStdSensorManagerDataListeners.iterator();
        while (iterator.hasNext()) {
            StdSensorManagerDataListener listener = iterator.next();
            listener.onStdFitMesg(stdFitMesg);
        }
    }

    @Override
    public void onAllStarted() {
        // Builds the first set of sensors only after every manager has started, since
        // refreshStdSensors reads the profile and config managers.
        refreshStdSensors("init");
    }

    @Override
    public void onPoll(long tickCount) {
        super.onPoll(tickCount);
        // The first five ticks (0 to 4) are skipped entirely. Sensors are first polled on tick 5,
        // and the super call still runs on every tick.
        if (tickCount < 5) {
            return;
        }
        // The flag is copied under the lock and the lock is released before looping, so no
        // sensor's onPoll runs while the lock is held.
        boolean connectingAllowed;
        synchronized (lock) {
            connectingAllowed = lock.connectingAllowed;
        }
        StdSensorCfgManager stdCfgManager = StdSensorCfgManager.get();
        int leftAtHomeTimeoutSec = stdCfgManager.getLeftAtHomeTimeoutSec();
        StdSessionManager stdSessionManager = StdSessionManager.get();
        Boolean workoutState = stdSessionManager.getWorkoutState();
        Collection<StdSensor> stdSensors = mSensors.values();
        for (StdSensor stdSensor : stdSensors) {
            HardwareConnectorTypes.SensorType sensorType = stdSensor.getSensorType();
            // GPS, barometer, temperature and ELEMNT sensors ignore the connecting-allowed flag
            boolean alwaysAllowed = sensorType == HardwareConnectorTypes.SensorType.GPS
                    || sensorType == HardwareConnectorTypes.SensorType.BAROM
                    || sensorType == HardwareConnectorTypes.SensorType.TEMP
                    || sensorType == HardwareConnectorTypes.SensorType.ELEMNT;
            // The sensor gets the effective flag. With connecting disallowed, a GPS sensor still
            // receives true, while a sensor of any type outside the listed four receives false.
            stdSensor.onPoll(tickCount, workoutState, alwaysAllowed || connectingAllowed,
                             leftAtHomeTimeoutSec);
        }
        // Dumps the sensor list on every tenth tick that got past the early return, so ticks 10,
        // 20 and 30 log, and tick 0 never does.
        if ((tickCount % 10) == 0) {
            logList();
        }
    }

    @NonNull
    public StdSensor registerCp(@NonNull ConnectionParams connectionParams) {
        String cpName = connectionParams.getId();
        Collection<StdSensor> stdSensors = mSensors.values();
        for (StdSensor stdSensor : stdSensors) {
            if (stdSensor.merge(connectionParams)
                         .merged()) {
                Log.v(TAG, "registerCp MERGED", stdSensor);
                // Availability after a merge is decided again from the whole merged set. For
                // example, adding ANT params to a set that held none can turn an unavailable
                // sensor available (see canBeAvailable).
                if (canBeAvailable(stdSensor)) {
                    stdSensor.setAvailable(cpName);
                } else {
                    stdSensor.setUnavailable(cpName);
                }
                return stdSensor;
            }
        }
        ConnectionParamsSet connectionParamsSet = new ConnectionParamsSet(connectionParams);
        int sensorId = StdSensorProfileManager.get()
                                              .saveCpSet(connectionParamsSet);
        StdSensor stdSensor =
                createStdSensor(sensorId, connectionParamsSet, mStdSensorParent);
        if (canBeAvailable(stdSensor)) {
            stdSensor.setAvailable(cpName);
        } else {
            stdSensor.setUnavailable(cpName);
        }
        // The sensor goes into the map only after its availability is set, so other threads
        // iterating the map never see it before it has that state.
        mSensors.put(connectionParamsSet, stdSensor);
        Log.i(TAG, "registerCp NEW", stdSensor);
        return stdSensor;
    }

    public void removeStdSensorManagerDataListener(@NonNull StdSensorManagerDataListener listener) {
        mStdSensorManagerDataListeners.remove(listener);
    }

    /**
     * Applies to every sensor in the map, whether or not it is connected.
     */
    public void resetLeftAtHomeDuration() {
        Log.i(TAG, "resetLeftAtHomeDuration");
        Collection<StdSensor> stdSensors = mSensors.values();
        for (StdSensor stdSensor : stdSensors) {
            stdSensor.resetLeftAtHomeDuration();
        }
    }

    /**
     * Requests all sensors to provide their RSSI.
     */
    public void sendGetAllRssi() {
        // Sent to every sensor, including disconnected ones. How a disconnected sensor reacts is
        // up to StdSensor.
        Collection<StdSensor> stdSensors = mSensors.values();
        for (StdSensor stdSensor : stdSensors) {
            stdSensor.sendGetRssi();
        }
    }

    /**
     * Passes a null cp name, as cleanupSensors does. unregisterCp instead names the specific cp.
     */
    public void setAllUnavailable() {
        Collection<StdSensor> stdSensors;
        Log.i(TAG, "setAllUnavailable");
        stdSensors = mSensors.values();
        for (StdSensor stdSensor : stdSensors) {
            stdSensor.setUnavailable(null);
        }
    }

    /**
     * Logs and writes only when the value changes. Sensors see the new value on the next onPoll
     * tick, not at once.
     */
    public void setConnectingAllowed(boolean connectingAllowed) {
        synchronized (lock) {
            if (lock.connectingAllowed != connectingAllowed) {
                Log.i(TAG, "setScanAllowed", connectingAllowed);
                lock.connectingAllowed = connectingAllowed;
            }
        }
    }

    @NonNull
    @Override
    public String toString() {
        synchronized (lock) {
            return "StdSensorManager [" + mSensors.size() + "]";
        }
    }

    /**
     * The sensor stays in the map and is only marked unavailable for this cp. Removal happens only
     * in cleanupSensors or onStop. An unknown name is logged as an error and otherwise ignored.
     */
    public void unregisterCp(@NonNull String cpName) {
        StdSensor stdSensor = getSensor(cpName);
        if (stdSensor == null) {
            Log.e(TAG, "unregisterCp not found", cpName);
        } else {
            Log.i(TAG, "unregisterCp", stdSensor);
            stdSensor.setUnavailable(cpName);
        }
    }

    /**
     * Single factory used by both registerCp and refreshStdSensors, so a subclass can return its
     * own StdSensor subtype for every sensor.
     */
    @NonNull
    protected StdSensor createStdSensor(int sensorId,
                                        @NonNull ConnectionParamsSet connectionParamsSet,
                                        @NonNull StdSensor.Parent parent) {
        return new StdSensor(sensorId, connectionParamsSet, parent);
    }

    /**
     * Hook reached through mStdSensorParent whenever a sensor reports a new connection state. By
     * default it only logs, and subclasses can override it.
     */
    protected void onConnectionStateChanged(@NonNull StdSensor sensor,
                                            @NonNull HardwareConnectorEnums.SensorConnectionState connectionState) {
        Log.d(TAG, "onConnectionStateChanged", sensor, connectionState);
    }

    /**
     * Starts the four listeners with the manager's context. No sensors are created here; that
     * waits for onAllStarted.
     */
    @Override
    protected void onStart() {
        Log.i(TAG, "onStart");
        Context context = getContext();
        mStdSessionManagerListener.start(context);
        mStdCfgManagerListener.start(context);
        mStdSensorProfileManagerListener.start(context);
        mTestReceiver.start(context);
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop");
        mStdSessionManagerListener.stop();
        mStdCfgManagerListener.stop();
        mStdSensorProfileManagerListener.stop();
        mTestReceiver.stop();
        Collection<StdSensor> stdSensors = mSensors.values();
        for (StdSensor stdSensor : stdSensors) {
            stdSensor.releaseAll();
        }
        mSensors.clear();
    }

    /**
     * Reconciles the map in two passes. The first pass creates a sensor for each loaded set that
     * has none and requests those sets that are also in the requested collection. The second pass
     * releases every mapped sensor whose set is not requested. Sensors are never removed here. For
     * example, with loaded {A,B}, requested {A} and map {B,C}: A is created and requested, B is
     * left alone in the first pass, then B and C are released.
     */
    protected void refreshStdSensors(@NonNull String reason) {
        Log.i(TAG, "refreshStdSensors reason=", reason);
        // The loaded sets come from the profile query with includeAll false, and the requested
        // sets from the same query with true. The configured GPS, barometer, temperature and
        // accelerometer sets are added to both collections, so when configured they are always
        // requested.
        Collection<ConnectionParamsSet> loadedCpSets = getPairedCpSets(false);
        Collection<ConnectionParamsSet> requestedCpSets = getPairedCpSets(true);
        Log.v(TAG, "refreshStdSensors", loadedCpSets.size(), "cpSets");
        for (ConnectionParamsSet connectionParamsSet : loadedCpSets) {
            StdSensor stdSensor = mSensors.get(connectionParamsSet);
            boolean requested = requestedCpSets.contains(connectionParamsSet);
            if (stdSensor == null) {
                int sensorId = StdSensorProfileManager.get()
                                                      .saveCpSet(connectionParamsSet);
                stdSensor = createStdSensor(sensorId, connectionParamsSet, mStdSensorParent);
                mSensors.put(connectionParamsSet, stdSensor);
                Log.i(TAG, "refreshStdSensors creating     ", stdSensor);
                // A log line is written only when request returns true. The call itself happens
                // whenever the set is requested.
                if (requested && stdSensor.request(TAG)) {
                    Log.i(TAG, "refreshStdSensors requesting     ", stdSensor);
                }
            } else {
                if (requested && stdSensor.request(TAG)) {
                    Log.i(TAG, "refreshStdSensors re-requesting", stdSensor);
                }
            }
        }
        Iterator<Map.Entry<ConnectionParamsSet, StdSensor>> iterator = mSensors.entrySet()
                                                                               .iterator();
        while (iterator.hasNext()) {
            Map.Entry<ConnectionParamsSet, StdSensor> next = iterator.next();
            ConnectionParamsSet connectionParamsSet = next.getKey();
            StdSensor stdSensor = next.getValue();
            // Membership is tested against the requested collection, not the loaded one, so a
            // sensor created from a loaded set that is not requested is released in the same call.
            if (requestedCpSets.contains(connectionParamsSet)) {
                Log.v(TAG, "refreshStdSensors keep         ", stdSensor);
            } else {
                if (stdSensor.release(TAG)) {
                    Log.i(TAG, "refreshStdSensors releasing    ", stdSensor);
                }
            }
        }
    }

    /**
     * Callbacks handed to each sensor at creation. Context and posting go back to this manager,
     * workout state is read fresh from StdSessionManager on each call, and connection-state
     * changes go to the overridable onConnectionStateChanged hook.
     */
    private final StdSensor.Parent mStdSensorParent = new StdSensor.Parent() {
        @Override
        public Context getContext() {
            return StdSensorManager.this.getContext();
        }

        @Override
        public Boolean getWorkoutState() {
            return StdSessionManager.get()
                                    .getWorkoutState();
        }

        @Override
        public void onConnectionStateChanged(@NonNull StdSensor sensor,
                                             @NonNull HardwareConnectorEnums.SensorConnectionState connectionState) {
            Log.v(TAG, "<< StdSensor onConnectionStateChanged", sensor, connectionState);
            StdSensorManager.this.onConnectionStateChanged(sensor, connectionState);
        }

        @Override
        public void post(@NonNull StdManager.StdRunnable<?> stdRunnable) {
            StdSensorManager.this.post(stdRunnable);
        }
    };

    /**
     * Any profile change, whatever it is, triggers a full reconcile of the map.
     */
    private final StdSensorProfileManager.Listener mStdSensorProfileManagerListener = new StdSensorProfileManager.Listener() {
        @Override
        protected void onChanged() {
            Log.v(TAG, "<< StdSensorProfileManager onChanged");
            refreshStdSensors("profiles changed");
        }
    };

    /**
     * Broadcast receiver for the eight actions built from PREFIX. Each action takes its arguments
     * from intent extras and works on the sensor map or the profile manager.
     */
    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

        static final String PREFIX = "com.ralrevio.support.stdsensors.StdSensorManager.";

        static final String PAIR_SIM = PREFIX + "PAIR_SIM";

        static final String PAIR_ANT = PREFIX + "PAIR_ANT";

        static final String FORGET_ALL = PREFIX + "FORGET_ALL";

        static final String FORGET_ALL_SIM = PREFIX + "FORGET_ALL_SIM";

        static final String INTERRUPT_ALL = PREFIX + "INTERRUPT_ALL";

        static final String PAIR_BTLE_ADV_NAME = PREFIX + "PAIR_BTLE_ADV_NAME";

        static final String UNPAIR_BTLE_ADV_NAME = PREFIX + "UNPAIR_BTLE_ADV_NAME";

        static final String SET_SIM_VALUE = PREFIX + "SET_SIM_VALUE";

        @Override
        protected void onReceive(@NonNull String action, @NonNull Intent intent) {
            Log.w(TAG, "onReceive", action);
            switch (action) {
                // Both actions share one handler, and the action itself does not choose the
                // connection kind; the cp extra does. The one case that builds ANTConnectionParams
                // does so under either action.
                case PAIR_SIM:
                case PAIR_ANT: {
                    String cpName = intent.getStringExtra("cp");
                    if (cpName == null) {
                        Log.e(TAG, "onReceive no cp arg");
                        return;
                    }

                    StdSensor stdSensor;
                    // Each known name maps to one fixed cp, which goes through registerCp, so it
                    // merges into an existing sensor when possible. An unknown name logs an error
                    // and leaves the sensor null, so nothing is paired.
                    switch (cpName) {
                        case "PWR_CRUX":
                            stdSensor = registerCp(SIMDeviceCruxPwrBtle.CP);
                            break;
                        case "RADAR":
                            stdSensor = registerCp(SIMDeviceCruxBikeRadar.CP);
                            break;
                        case "DI2_CRUX":
                            stdSensor = registerCp(SIMDeviceCruxDi2.CP);
                            break;
                        case "FOOTPOD":
                            stdSensor = registerCp(SIMDeviceFoot.CP);
                            break;
                        case "PWR":
                            stdSensor = registerCp(SIMDevicePwr.CP);
                            break;
                        case "HR_CRUX":
                            stdSensor = registerCp(SIMDeviceCruxHrBtle.CP);
                            break;
                        case "HRM":
                            stdSensor = registerCp(SIMDeviceHrm.CP);
                            break;
                        case "KICKR_BIKE":
                            stdSensor = registerCp(SIMDeviceKickrBike.CP);
                            break;
                        case "KICKR":
                            stdSensor = registerCp(SIMDeviceKickr.CP);
                            break;
                        case "KICKR_2020":
                            stdSensor = registerCp(SIMDeviceKickr.CP_2020);
                            break;
                        case "KICKR_ROLLR":
                            stdSensor = registerCp(SIMDeviceKickrRollr.CP);
                            break;
                        case "RFLKT":
                            stdSensor = registerCp(SIMDeviceRflkt.CP);
                            break;
                        case "BLUESC":
                            stdSensor = registerCp(SIMDeviceBlueSc.CP);
                            break;
                        case "RPM":
                            stdSensor = registerCp(SIMDeviceRpmCrank.CP);
                            break;
                        case "SPD_CRUX":
                            stdSensor = registerCp(SIMDeviceCruxSpdBtle.CP);
                            break;
                        case "PWR_SPD_CAD":
                            stdSensor = registerCp(SIMDevicePwrSpdCad.CP);
                            break;
                        case "SPD_CAD_CRUX":
                            stdSensor = registerCp(SIMDeviceCruxSpdCadAnt.CP);
                            break;

                        case "ANT_PIONEER_PM_L":
                            stdSensor = registerCp(new ANTConnectionParams(11, 1885, 5));
                            break;

                        case "TYRE_PRESSURE_CRUX_1":
                            // The two tyre-pressure cps share sensor type and product type and
                            // differ only in their name argument.
                            stdSensor = registerCp(
                                    new SIMConnectionParams(HardwareConnectorTypes.SensorType.TYRE_PRESSURE,
                                                            ProductType.GENERIC_TYRE_PRESSURE,
                                                            "TyrePressure-1"));
                            break;

                        case "TYRE_PRESSURE_CRUX_2":
                            stdSensor = registerCp(
                                    new SIMConnectionParams(HardwareConnectorTypes.SensorType.TYRE_PRESSURE,
                                                            ProductType.GENERIC_TYRE_PRESSURE,
                                                            "TyrePressure-2"));
                            break;

                        default:
                            Log.e(TAG, "onReceive invalid cp", cpName);
                            stdSensor = null;
                            break;
                    }

                    // Pairing goes through the profile manager with the arguments 65535 and null
                    // as given.
                    if (stdSensor != null) {
                        Log.i(TAG, "onReceive pairing", stdSensor);
                        StdSensorProfileManager.get()
                                               .pair(stdSensor, 65535, null);
                    }
                    break;
                }
                // Only sensors whose set reports isSim are unpaired. Sensors on other connections
                // keep their pairing.
                case FORGET_ALL_SIM: {

                    Collection<StdSensor> stdSensors = getSensors();

                    for (StdSensor stdSensor : stdSensors) {
                        if (stdSensor.getConnectionParamsSet()
                                     .isSim()) {
                            Log.i(TAG, "onReceive un-pairing", stdSensor);
                            StdSensorProfileManager.get()
                                                   .unpair(stdSensor, 65535, null);
                        }
                    }

                    break;
                }
                // Unpairs every sensor in the map, whatever its connection kind or state.
                case FORGET_ALL: {
                    Collection<StdSensor> stdSensors = getSensors();
                    for (StdSensor stdSensor : stdSensors) {
                        Log.i(TAG, "onReceive un-pairing", stdSensor);
                        StdSensorProfileManager.get()
                                               .unpair(stdSensor, 65535, null);
                    }

                    break;
                }
                // Interrupts every sensor, connected or not, with a fixed reason string.
                case INTERRUPT_ALL: {
                    Collection<StdSensor> stdSensors = getSensors();
                    for (StdSensor stdSensor : stdSensors) {
                        stdSensor.interrupt("ADB-INTERRUPT_ALL");
                    }

                    break;
                }
                // Does not look in the sensor map. It builds a query for sensors whose name equals
                // the extra and that are newly discovered, wraps it with the name in a finder
                // query, and hands that to the profile manager's pair.
                case PAIR_BTLE_ADV_NAME: {

                    String btleAdvName = intent.getStringExtra("btle_adv_name");
                    if (btleAdvName == null) {
                        Log.e(TAG, "onReceive no btleAdvName arg");
                        return;
                    }

                    Log.v(TAG, "onReceive btleAdvName=" + btleAdvName);

                    StdSensorQuery stdSensorQuery = new StdSensorQuery().nameEquals(btleAdvName)
                                                                        .onlyNewlyDiscovered();
                    StdSensorFinderQuery stdSensorFinderQuery =
                            new StdSensorFinderQuery(btleAdvName, stdSensorQuery);

                    StdSensorProfileManager.get()
                                           .pair(stdSensorFinderQuery, 65535);
                    break;
                }
                // Unpairs by the name string directly, with no lookup of a matching sensor here.
                case UNPAIR_BTLE_ADV_NAME: {
                    String btleAdvName = intent.getStringExtra("btle_adv_name");
                    if (btleAdvName == null) {
                        Log.e(TAG, "onReceive no btleAdvName arg");
                        return;
                    }

                    Log.v(TAG, "onReceive btleAdvName=" + btleAdvName);

                    StdSensorProfileManager.get()
                                           .unpair(btleAdvName, 65535);
                    break;
                }
                // A missing value extra reads as -1. Names with no case here, unlike in the
                // pairing handler, are ignored without a log line.
                case SET_SIM_VALUE: {
                    String cpName = intent.getStringExtra("cp");
                    if (cpName == null) {
                        Log.e(TAG, "onReceive no cp arg");
                        return;
                    }

                    int value = intent.getIntExtra("value", -1);

                    switch (cpName) {
                        case "PWR_CRUX": {
                            int minPower = intent.getIntExtra("value2", -1);

                            // With value 250 and no value2, the call becomes (250, 50). With
                            // value2 set to 100, it is (250, 100). With neither extra, both stay
                            // -1.
                            if ((value != -1) && (minPower == -1)) {
                                // Default minimum power when only a power value is given
                                minPower = 50;
                            }

                            SIMDeviceCruxPwrBtle.setsForcePower(value, minPower);

                            break;
                        }

                        case "HR_CRUX":
                            SIMDeviceCruxHrBtle.setsForceHeartrateBpm(value);
                            break;

                        case "SPD_CRUX":
                            SIMDeviceCruxSpdBtle.setsForceSpeedKmHr(value);
                            break;

                        case "BATTERY_PERCENT":
                            SIMDevice.setForceBatteryPercent(value);
                            break;
                    }
                }
            }
        }

        // Registers all eight actions. An action sent but not added here would never reach
        // onReceive.
        @Override
        protected void populateFilter(@NonNull IntentFilter intentFilter) {
            intentFilter.addAction(PAIR_SIM);
            intentFilter.addAction(PAIR_ANT);
            intentFilter.addAction(FORGET_ALL);
            intentFilter.addAction(FORGET_ALL_SIM);
            intentFilter.addAction(INTERRUPT_ALL);
            intentFilter.addAction(PAIR_BTLE_ADV_NAME);
            intentFilter.addAction(UNPAIR_BTLE_ADV_NAME);
            intentFilter.addAction(SET_SIM_VALUE);
        }
    };

    /**
     * Only a WORKOUT_TYPE change triggers a reconcile. Every config change of any type is then
     * forwarded to all sensors, after the refresh, so sensors created by that refresh also receive
     * it.
     */
    private final StdCfgManager.Listener mStdCfgManagerListener =
            new StdCfgManager.Listener() {
                @Override
                protected void onCfgChanged(@Nullable String module,
                                            int version,
                                            @NonNull StdCfgType type,
                                            @Nullable String reason) {
                    switch (type) {
                        case WORKOUT_TYPE:
                            Log.i(TAG, "<< StdCfgManager onCfgChanged", module, version, type);
                            refreshStdSensors("workout type changed");
                            break;
                        default:
                            break;
                    }
                    Collection<StdSensor> stdSensors = mSensors.values();
                    for (StdSensor stdSensor : stdSensors) {
                        stdSensor.onCfgChanged(type);
                    }
                }

                // Routed only to the sensor with that id. An id with no sensor in the map is
                // logged as an error and dropped.
                @Override
                protected void onSensorCfgChanged(@Nullable String module,
                                                  int sensorId,
                                                  @NonNull StdSensorCfgType type,
                                                  @Nullable String reason) {
                    Log.v(TAG, "<< StdCfgManager onSensorCfgChanged", module, sensorId, type);
                    StdSensor stdSensor = getSensor(sensorId);
                    if (stdSensor == null) {
                        Log.e(TAG, "onSensorCfgChanged no sensor", sensorId);
                    } else {
                        stdSensor.onSensorCfgChanged(type);
                    }
                }
            };

    /**
     * Imminent notices refresh the map whether the state is true or false. START and STOP refresh
     * before the event is forwarded to every sensor, and other events are only forwarded.
     */
    private final StdSessionManager.Listener mStdSessionManagerListener =
            new StdSessionManager.Listener() {
                @Override
                protected void onImminent(boolean state) {
                    Log.v(TAG, "<< StdSessionManager onImminent", state);
                    refreshStdSensors("workout imminent");
                }

                @Override
                protected void onSessionEvent(@NonNull StdWorkoutId workoutId,
                                              @NonNull StdSessionManager.Event event,
                                              @Nullable String reason) {
                    Log.v(TAG, "<< StdSessionManager onSessionEvent", workoutId, event);

                    switch (event) {
                        case START:
                        case STOP:
                            refreshStdSensors("workout start/stop");
                            break;

                        default:
                            break;
                    }

                    Collection<StdSensor> stdSensors = mSensors.values();
                    for (StdSensor stdSensor : stdSensors) {
                        stdSensor.onSessionEvent(workoutId, event);
                    }
                }

                // Workout state changes never refresh the map. They are logged with readable state
                // names and forwarded to every sensor.
                @Override
                protected void onWorkoutStateChanged(int oldState,
                                                     int newState,
                                                     int cruxWorkoutStateEventType) {
                    Log.v(TAG, "<< StdSessionManager onWorkoutStateChanged",
                          CruxWorkoutState.toString(oldState),
                          "to",
                          CruxWorkoutState.toString(newState),
                          CruxWorkoutStateEventType.toString(cruxWorkoutStateEventType));
                    
                    Collection<StdSensor> stdSensors = mSensors.values();
                    for (StdSensor stdSensor : stdSensors) {
                        stdSensor.onWorkoutStateChanged(oldState,
                                                        newState,
                                                        cruxWorkoutStateEventType);
                    }
                }
            };

    /**
     * @return the paired CP sets, with the GPS, barometer, temperature and accelerometer CP sets
     * taken from StdSensorCfgManager.
     */
    @NonNull
    private Collection<ConnectionParamsSet> getPairedCpSets(boolean includeAll) {

        // The collection from the profile manager is edited in place below, so it must support
        // removal and addition.
        Collection<ConnectionParamsSet> result =
                StdSensorProfileManager.get()
                                       .getPairedCpSets(includeAll);

        // Drops every profile set of the four listed types, so those types come only from
        // StdSensorCfgManager. A paired GPS set in the profiles, for instance, is replaced by the
        // configured one or by nothing.
        Iterator<ConnectionParamsSet> iterator = result.iterator();
        while (iterator.hasNext()) {
            ConnectionParamsSet connectionParamsSet = iterator.next();

            HardwareConnectorTypes.SensorType sensorType = connectionParamsSet.getSensorType();

            switch (sensorType) {
                case GPS:
                case BAROM:
                case TEMP:
                case ACCEL:
                    // Handled below
                    iterator.remove();
                    break;

                default:
                    break;
            }
        }

        StdSensorCfgManager stdSensorCfgManager = StdSensorCfgManager.get();

        // Configured sets are appended in the order accelerometer, barometer, GPS, temperature,
        // and each is skipped when null. This happens for both values of includeAll.
        ConnectionParamsSet accelCpSet = stdSensorCfgManager.getAccelCpSet();
        if (accelCpSet != null) {
            result.add(accelCpSet);
        }

        ConnectionParamsSet baromCpSet = stdSensorCfgManager.getBaromCpSet();
        if (baromCpSet != null) {
            result.add(baromCpSet);
        }

        ConnectionParamsSet gpsCpSet = stdSensorCfgManager.getGpsCpSet();
        if (gpsCpSet != null) {
            result.add(gpsCpSet);
        }

        ConnectionParamsSet tempCpSet = stdSensorCfgManager.getTempCpSet();
        if (tempCpSet != null) {
            result.add(tempCpSet);
        }

        return result;
    }

    /**
     * Does nothing above debug level. For each sensor it logs a summary line, then one line per
     * cp, followed by the state of the first sensor connection whose params equal that cp. A cp
     * with no matching connection is printed without a state.
     */
    private void logList() {
        if (!Log.isDebugOrLower()) {
            return;
        }
        Log.d(TAG, "=====================================================");
        Log.d(TAG, "count=", mSensors.size());
        for (StdSensor stdSensor : mSensors.values()) {
            Log.d(TAG, "==");

            int sensorId = stdSensor.getSensorId();
            ProductType productType = stdSensor.getProductType();
            String name = "'" + stdSensor.getDisplayName(true) + "'";
            HardwareConnectorEnums.SensorConnectionState connectionState = stdSensor.getConnectionState();
            String reqd = stdSensor.isRequested() ? "REQ" : "!REQ";
            String avail = stdSensor.isAvailable() ? "AVAIL" : "!AVAIL";

            Log.d(TAG, "   " + sensorId + " " + productType + " " + name + " " + reqd + " " +
                  connectionState + " " + avail);

            Set<ConnectionParams> connectionParamsSet =
                    stdSensor.getConnectionParamsSet()
                             .getConnectionParams();

            Collection<SensorConnection> sensorConnections =
                    stdSensor.getSensorConnections();

            for (ConnectionParams connectionParams : connectionParamsSet) {
                String params = "    " + connectionParams.toString();

                for (SensorConnection sensorConnection : sensorConnections) {
                    if (sensorConnection.getConnectionParams()
                                        .equals(connectionParams)) {
                        params += " " + sensorConnection.getConnectionState();
                        break;
                    }
                }

                Log.d(TAG, params);
            }
        }
    }

    /**
     * Filled lazily by get(). If StdApp.getManager returns null, the field stays null and the next
     * call asks again.
     */
    private static StdSensorManager sInstance;

    public static synchronized StdSensorManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdSensorManager.class);
        }
        return sInstance;
    }

    /**
     * Java matches the explicit case before default even though default is written first, so the
     * product type with its own case is always unavailable. For any other type, isBtleOnly means
     * the set holds no ANTConnectionParams, which also covers sets with only non-ANT params of
     * other kinds. When ANT support is reported and the set has no ANT params, the seven listed
     * types return false. For example, GENERIC_BIKE_POWER with only non-ANT params on an
     * ANT-capable device is unavailable, and adding ANT params makes it available.
     */
    private static boolean canBeAvailable(@NonNull StdSensor stdSensor) {

        ProductType productType = stdSensor.getProductType();
        boolean isBtleOnly;
        switch (productType) {
            default: {
                StdDiscoveryManager stdDiscoveryManager = StdDiscoveryManager.get();
                boolean isAntSupported = stdDiscoveryManager.isAntSupported();
                isBtleOnly = true;

                Set<ConnectionParams> connectionParams =
                        stdSensor.getConnectionParamsSet()
                                 .getConnectionParams();
                for (ConnectionParams cp : connectionParams) {
                    if (cp instanceof ANTConnectionParams) {
                        isBtleOnly = false;
                        break;
                    }
                }

                if (isAntSupported && isBtleOnly) {
                    switch (productType) {
                        case POWERTAP_P1_LEFT:
                        case POWERTAP_P1_RIGHT:
                        case POLAR_LOOK_KEO:
                        case POWERTAP_P1S:
                        case VIIIIVA_4IIII_PRECISION_PM:
                        case ELITE_DIRETO:
                        case GENERIC_BIKE_POWER:
                            Log.v(TAG, "canBeAvailable BTLE connection param set unavailable",
                                  stdSensor);
                            return false;
                    }
                }
                return true;
            }
            case ASSIOMA_PM_RIGHT: {
                Log.v(TAG, "canBeAvailable product type set unavailable", stdSensor);
                return false;
            }
        }
    }

    /**
     * Writes a header and then one comma-separated row per sensor: product type, current firmware
     * version, requested flag and accumulated connected seconds.
     */
    @Override
    protected void getSystemInfoReport(@NonNull StringBuilder sb) {

        sb.append("\n")
          .append("= StdSensorManager =")
          .append("\n");

        sb.append("ProductType")
          .append(",")
          .append("FirmwareVersion")
          .append(",")
          .append("IsRequested")
          .append(",")
          .append("ConnectedSec")
          .append("\n");

        StdSensorManager stdSensorManager = StdSensorManager.get();
        Collection<StdSensor> sensors = stdSensorManager.getSensors();
        for (StdSensor stdSensor : sensors) {
            StdConnectionProcessor stdConnectionProcessor =
                    stdSensor.getProcessor(StdConnectionProcessor.class);
            // The connected time is -1 when the sensor has no connection processor. Otherwise
            // milliseconds are divided as integers, so 1999 ms becomes 1 second.
            long connectionTimeSec = -1;
            if (stdConnectionProcessor != null) {
                long connectionTimeMs = stdConnectionProcessor.getAccumConnectedTimeMs();
                connectionTimeSec = connectionTimeMs / 1000L;
            }

            sb.append(stdSensor.getProductType())
              .append(",")
              .append(stdSensor.getFwuStatus().getFwuVersionCurrent())
              .append(",")
              .append(stdSensor.isRequested())
              .append(",")
              .append(connectionTimeSec)
              .append(",")
              .append("\n");
        }
    }
}
