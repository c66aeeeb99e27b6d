/*
 * Keeps one physical sensor, described by a ConnectionParamsSet, connected while at least one
 * client has requested it, and turns that sensor's detected capabilities into StdProcessor objects
 * that hold its values. Each onPoll call compares the wanted state (requested, connecting allowed,
 * left-at-home timeout) with whether SensorConnections are held, then either requests one
 * connection per preferred ConnectionParams or disconnects them all and drops every processor.
 * Each connection's listener feeds capability detections into onNewCapabilityDetected and folds
 * all connection states into a single state. Counters, the auto-upgrade flag and the aggregate
 * state live in MustLock and are read and written under its monitor. Listener broadcasts local
 * intents for availability, request, connection-state, merge, capability and upgrade-status
 * changes.
 */
package com.ralrevio.support.stdsensors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionError;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.HardwareConnectorTypes.SensorType;
import com.ralrevio.connector.capabilities.Accelerometer;
import com.ralrevio.connector.capabilities.ActivityControl;
import com.ralrevio.connector.capabilities.ActivityDownload;
import com.ralrevio.connector.capabilities.Battery;
import com.ralrevio.connector.capabilities.BatteryPercent;
import com.ralrevio.connector.capabilities.BikePower;
import com.ralrevio.connector.capabilities.BikeRadar;
import com.ralrevio.connector.capabilities.ButtonInput;
import com.ralrevio.connector.capabilities.CalibrationStatus;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.Capability.CapabilityType;
import com.ralrevio.connector.capabilities.ConfirmConnection;
import com.ralrevio.connector.capabilities.Connection;
import com.ralrevio.connector.capabilities.CrankRevs;
import com.ralrevio.connector.capabilities.CruxCapability;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.capabilities.DeviceTap;
import com.ralrevio.connector.capabilities.FirmwareUpgrade;
import com.ralrevio.connector.capabilities.FirmwareVersion;
import com.ralrevio.connector.capabilities.GenericCadence;
import com.ralrevio.connector.capabilities.GenericGrade;
import com.ralrevio.connector.capabilities.GenericPower;
import com.ralrevio.connector.capabilities.GenericSpeed;
import com.ralrevio.connector.capabilities.Gps;
import com.ralrevio.connector.capabilities.Headwind;
import com.ralrevio.connector.capabilities.Heartrate;
import com.ralrevio.connector.capabilities.Kickr;
import com.ralrevio.connector.capabilities.KickrAdvanced;
import com.ralrevio.connector.capabilities.KickrBike;
import com.ralrevio.connector.capabilities.KickrCfg;
import com.ralrevio.connector.capabilities.Lev;
import com.ralrevio.connector.capabilities.ManualZeroCalibration;
import com.ralrevio.connector.capabilities.ManualZeroCalibration.ManualZeroCalibrationResult;
import com.ralrevio.connector.capabilities.Moxy;
import com.ralrevio.connector.capabilities.Powrlink;
import com.ralrevio.connector.capabilities.PressureCapability;
import com.ralrevio.connector.capabilities.Rflkt;
import com.ralrevio.connector.capabilities.RunCalibration;
import com.ralrevio.connector.capabilities.RunSmoothness;
import com.ralrevio.connector.capabilities.RunSpeed;
import com.ralrevio.connector.capabilities.RunStepRate;
import com.ralrevio.connector.capabilities.SensorComponent;
import com.ralrevio.connector.capabilities.SpinDown;
import com.ralrevio.connector.capabilities.SpinDownAdvanced;
import com.ralrevio.connector.capabilities.TemperatureCapability;
import com.ralrevio.connector.capabilities.WahooSensorDiagnostic;
import com.ralrevio.connector.capabilities.WheelRevs;
import com.ralrevio.connector.capabilities.ant.RawAntBtle;
import com.ralrevio.connector.capabilities.bolt.BoltFile;
import com.ralrevio.connector.capabilities.bolt.BoltSensor;
import com.ralrevio.connector.capabilities.fitequip.FEMeasurement;
import com.ralrevio.connector.capabilities.fitequip.FESensorInput;
import com.ralrevio.connector.capabilities.fitequip.FEState;
import com.ralrevio.connector.capabilities.fitequip.FEType;
import com.ralrevio.connector.capabilities.pioneer.PioneerPedalMonitor;
import com.ralrevio.connector.conn.characteristics.crux.CruxBikePowerHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxCrankRevsHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxHeartrateHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxWheelRevsHelper;
import com.ralrevio.connector.conn.connections.SensorConnection;
import com.ralrevio.connector.conn.connections.SensorConnectionImplem;
import com.ralrevio.connector.conn.connections.params.ANTConnectionParams;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ConnectionParamsSet;
import com.ralrevio.connector.conn.connections.params.ConnectionParamsSet.ConnectionParamsMergeResult;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.stacks.ant.CruxAntSensorType;
import com.ralrevio.connector.util.Features;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId;
import com.ralrevio.crux.data_types.CruxBikeGearCfg;
import com.ralrevio.crux.fit.CruxFitManufacturer;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxTrackCfg;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgType;
import com.ralrevio.support.database.StdSensorCfgType;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.HardwareConnectorManager;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.resources.ProductTypeResources;
import com.ralrevio.support.stdprocessors.StdAccelProcessor;
import com.ralrevio.support.stdprocessors.StdActivityControlProcessor;
import com.ralrevio.support.stdprocessors.StdActivityDownloadProcessor;
import com.ralrevio.support.stdprocessors.StdBatteryProcessor;
import com.ralrevio.support.stdprocessors.StdBikeRadarProcessor;
import com.ralrevio.support.stdprocessors.StdBoltFileProcessor;
import com.ralrevio.support.stdprocessors.StdCadenceProcessorBike;
import com.ralrevio.support.stdprocessors.StdCadenceProcessorGeneric;
import com.ralrevio.support.stdprocessors.StdCadenceProcessorRun;
import com.ralrevio.support.stdprocessors.StdCalibrationStatusProcessor;
import com.ralrevio.support.stdprocessors.StdConfirmConnectionProcessor;
import com.ralrevio.support.stdprocessors.StdConnectionProcessor;
import com.ralrevio.support.stdprocessors.StdCruxCapabilityProcessor;
import com.ralrevio.support.stdprocessors.StdDeviceInfoProcessor;
import com.ralrevio.support.stdprocessors.StdDeviceTapProcessor;
import com.ralrevio.support.stdprocessors.StdElevationProcessorBarom;
import com.ralrevio.support.stdprocessors.StdElevationProcessorGps;
import com.ralrevio.support.stdprocessors.StdFEMeasurementProcessor;
import com.ralrevio.support.stdprocessors.StdFESensorInputProcessor;
import com.ralrevio.support.stdprocessors.StdFEStateProcessor;
import com.ralrevio.support.stdprocessors.StdFETypeProcessor;
import com.ralrevio.support.stdprocessors.StdFirmwareUpgradeProcessor;
import com.ralrevio.support.stdprocessors.StdFirmwareVersionProcessor;
import com.ralrevio.support.stdprocessors.StdGradeProcessorGeneric;
import com.ralrevio.support.stdprocessors.StdHeadwindProcessor;
import com.ralrevio.support.stdprocessors.StdHeartrateProcessor;
import com.ralrevio.support.stdprocessors.StdKickrAdvancedProcessor;
import com.ralrevio.support.stdprocessors.StdKickrBikeProcessor;
import com.ralrevio.support.stdprocessors.StdKickrCfgProcessor;
import com.ralrevio.support.stdprocessors.StdKickrProcessor;
import com.ralrevio.support.stdprocessors.StdLevProcessor;
import com.ralrevio.support.stdprocessors.StdLocationProcessorGps;
import com.ralrevio.support.stdprocessors.StdManualZeroProcessor;
import com.ralrevio.support.stdprocessors.StdMoxyProcessor;
import com.ralrevio.support.stdprocessors.StdPioneerPmProcessor;
import com.ralrevio.support.stdprocessors.StdPowerProcessorBike;
import com.ralrevio.support.stdprocessors.StdPowerProcessorGeneric;
import com.ralrevio.support.stdprocessors.StdPowrlinkProcessor;
import com.ralrevio.support.stdprocessors.StdPreferredProcessors;
import com.ralrevio.support.stdprocessors.StdProcessor;
import com.ralrevio.support.stdprocessors.StdRateProcessor;
import com.ralrevio.support.stdprocessors.StdRawAntBtleProcessor;
import com.ralrevio.support.stdprocessors.StdRemoteSensor;
import com.ralrevio.support.stdprocessors.StdRemoteSensorProcessor;
import com.ralrevio.support.stdprocessors.StdRflktProcessor;
import com.ralrevio.support.stdprocessors.StdRunCalibrationProcessor;
import com.ralrevio.support.stdprocessors.StdRunSmoothnessProcessor;
import com.ralrevio.support.stdprocessors.StdShiftingProcessor;
import com.ralrevio.support.stdprocessors.StdSpeedProcessorBike;
import com.ralrevio.support.stdprocessors.StdSpeedProcessorGeneric;
import com.ralrevio.support.stdprocessors.StdSpeedProcessorGps;
import com.ralrevio.support.stdprocessors.StdSpeedProcessorRun;
import com.ralrevio.support.stdprocessors.StdSpinDownAdvancedProcessor;
import com.ralrevio.support.stdprocessors.StdSpinDownProcessor;
import com.ralrevio.support.stdprocessors.StdTemperatureProcessor;
import com.ralrevio.support.stdprocessors.StdWahooSensorDiagnosticProcessor;
import com.ralrevio.support.stdworkout.StdFitSensor;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdValue;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import org.jetbrains.annotations.NotNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

import static com.ralrevio.support.stdsensors.StdSensor.StdSensorHealthCheckState.ANT_NOT_SUPPORTED;
import static com.ralrevio.support.stdsensors.StdSensor.StdSensorHealthCheckState.ERROR;
import static com.ralrevio.support.stdsensors.StdSensor.StdSensorHealthCheckState.LOW_BATTERY;
import static com.ralrevio.support.stdsensors.StdSensor.StdSensorHealthCheckState.NOT_FOUND;
import static com.ralrevio.support.stdsensors.StdSensor.StdSensorHealthCheckState.READY;
import static com.ralrevio.support.stdsensors.StdSensor.StdSensorHealthCheckState.SEARCHING;

/**
 * Manages a {@link SensorConnection} (who owns the capabilities and talks to the sensor).
 */
@SuppressWarnings("NullableProblems")
public class StdSensor implements StdValue.IStdValueProvider, StdFitSensor {

    /**
     * Health-check results are plain int constants rather than an enum; getHealthCheckState
     * returns one of the six values below.
     */
    public static class StdSensorHealthCheckState {
        /**
         * A marker annotation kept only in source, so int parameters and returns can be tagged
         * with the allowed health-check values.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface StdSensorHealthCheckStateEnum {
        }

        /**
         * Not connected for fewer than 10 polls.
         */
        public static final int SEARCHING = 0;
        /**
         * Not connected for 10 polls or more.
         */
        public static final int NOT_FOUND = 1;
        /**
         * Connected, with no battery or linked-sensor problem found.
         */
        public static final int READY = 2;
        /**
         * A linked remote sensor is disconnected, or the connection state was not one of the known
         * values.
         */
        public static final int ERROR = 3;
        /**
         * A known battery level is below 20 percent.
         */
        public static final int LOW_BATTERY = 4;
        /**
         * Returned before the connection state is checked when feature 17 is enabled and the set
         * holds only ANT parameters.
         */
        public static final int ANT_NOT_SUPPORTED = 5;
    }

    /**
     * Per-instance log tag built in the constructor from the set's name.
     */
    protected final String TAG;

    /**
     * Identifier passed to the hardware connector, to the config lookups and in every broadcast
     * intent.
     */
    private final int mSensorId;

    /**
     * The only field equals and hashCode compare, so two sensors with equal parameter sets count
     * as the same sensor.
     */
    private final ConnectionParamsSet mConnectionParamsSet;

    /**
     * Supplies the Context and workout state and is told of each aggregate connection-state
     * change.
     */
    private final Parent mParent;

    /**
     * Maps a processor's class and each of its superclasses below StdProcessor to the processor
     * registered for it; getProcessor looks up by that class.
     */
    private final ConcurrentHashMap<Class<? extends StdProcessor>, StdProcessor> mProcessorLookup =
            new ConcurrentHashMap<>();

    /**
     * Each registered processor once, in registration order; fan-out of poll, session, workout,
     * config and state events follows this order, as does getValue.
     */
    private final CopyOnWriteArrayList<StdProcessor> mProcessors = new CopyOnWriteArrayList<>();

    /**
     * Connections currently held; it is empty when none are requested. updateState treats a
     * non-empty list as holding the sensor.
     */
    private final CopyOnWriteArrayList<SensorConnection> mSensorConnections =
            new CopyOnWriteArrayList<>();

    /**
     * Ids of ConnectionParams currently seen as available; the sensor is available while this set
     * is non-empty.
     */
    private final CopyOnWriteArraySet<String> mAvailableCpIds = new CopyOnWriteArraySet<>();

    /**
     * Clients holding a request; set semantics mean one client requesting twice still counts once.
     */
    private final CopyOnWriteArraySet<Object> mRequestClients = new CopyOnWriteArraySet<>();

    /**
     * A single callback object handed to every processor so they can reach this sensor's state and
     * actions.
     */
    private final StdProcessorParent mProcessorParent = new StdProcessorParent();

    /**
     * Monitor guarding every field of MustLock; read or write those fields only inside
     * synchronized (mustLock).
     */
    private final MustLock mustLock = new MustLock();

    /**
     * Starts true, so the first preferred-params lookup asks for the TNP option to be excluded
     * until setTnpConnectionRefused(false) is called.
     */
    private boolean mTnpConnectionRefused = true;

    /**
     * Added to each connection in requestAllSensorConnections; its callbacks drive processor
     * creation and the aggregate connection state.
     */
    private final SensorConnection.Listener mSensorConnectionListener =
            new SensorConnection.Listener() {
                // Forwards to the overridable onNewCapabilityDetected on the sensor.
                @Override
                public void onNewCapabilityDetected(@NonNull SensorConnection sensorConnection,
                                                    @NonNull CapabilityType capabilityType) {
                    StdSensor.this.onNewCapabilityDetected(sensorConnection, capabilityType);
                }

                // Only a refused TNP connection is acted on; every other error is logged and
                // ignored.
                @Override
                public void onSensorConnectionError(@NonNull SensorConnection sensorConnection,
                                                    @NonNull SensorConnectionError error) {
                    Log.w(TAG, "<< SensorConnection onSensorConnectionError", sensorConnection,
                            error);
                    switch (error) {
                        case TNP_CONNECTION_REFUSED:
                            // Setting the flag before the rebuild makes
                            // getAllPreferredConnectionParams leave TNP out of the new
                            // connections.
                            mTnpConnectionRefused = true;
                            // Release must come first, since requestAllSensorConnections asserts
                            // the connection list is empty.
                            releaseAllSensorConnections();
                            requestAllSensorConnections();
                            break;
                        default:
                            break;
                    }
                }

                // Any single connection's change triggers a fresh resolve over all connections,
                // because the sensor reports one state for the whole list.
                @Override
                public void onSensorConnectionStateChanged(
                        @NonNull SensorConnection sensorConnection,
                        @NonNull SensorConnectionState state) {
                    Log.d(TAG, "<< SensorConnection onSensorConnectionStateChanged",
                            sensorConnection, state);

                    // Resolved outside the lock; the lock only covers the swap of old and new
                    // values.
                    final SensorConnectionState newState =
                            resolveSensorConnectionState(mSensorConnections);
                    final SensorConnectionState oldState;

                    // Reading the old state and writing the new one in one block stops two
                    // callbacks from both seeing the same old state.
                    synchronized (mustLock) {
                        oldState = mustLock.state;
                        mustLock.state = newState;
                    }

                    // Processors, parent and broadcast listeners hear only real transitions, not
                    // repeats of the same state from another connection.
                    if (oldState != newState) {
                        onConnectionStateChanged(oldState, newState);
                    }
                }
            };

    //-------------------------------------------------------------------------------------------

    @SuppressWarnings("WeakerAccess")
    public StdSensor(int sensorId, @NonNull ConnectionParamsSet connectionParamsSet,
                     @NonNull Parent parent) {
        // The constructor only stores its arguments; no connection is made until onPoll finds the
        // sensor requested.
        this.mSensorId = sensorId;
        this.mConnectionParamsSet = connectionParamsSet;
        this.mParent = parent;

        // Spaces are removed from the name, so a set named "My Sensor" logs as
        // "StdSensor-MySensor".
        this.TAG = "StdSensor-" + connectionParamsSet.getName().replaceAll(" ", "");

        Log.v(TAG, "StdSensor", sensorId, connectionParamsSet);
    }

    /**
     * Delegates to the set, so matching follows the set's own rules for ConnectionParams.
     */
    @SuppressWarnings("WeakerAccess")
    public boolean contains(@NonNull ConnectionParams connectionParams) {
        return mConnectionParamsSet.contains(connectionParams);
    }

    /**
     * Matches by ANT name through the set.
     */
    public boolean contains(@NonNull String antName) {
        return mConnectionParamsSet.contains(antName);
    }

    /**
     * Equality rests on the ConnectionParamsSet alone; sensor id, requests and processors are
     * ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass comparison rather than instanceof, so a subclass instance never equals a plain
        // StdSensor.
        if (o == null || !getClass().equals(o.getClass())) {
            return false;
        }

        StdSensor that = (StdSensor) o;
        // Two null sets count as equal; a null and a non-null set do not.
        if (this.mConnectionParamsSet == null) {
            //noinspection SimplifiableIfStatement
            if (that.mConnectionParamsSet != null) {
                return false;
            }
        } else if (!this.mConnectionParamsSet.equals(that.mConnectionParamsSet)) {
            return false;
        }
        return true;
    }

    /**
     * @param cruxBoltSensorId id of the remote sensor
     * @return this sensor's remote sensor or null
     */
    @Nullable
    public StdRemoteSensor findRemoteSensor(@NonNull CruxBoltSensorId cruxBoltSensorId) {
        // Returns null when no BoltSensor capability has produced a StdRemoteSensorProcessor.
        StdRemoteSensorProcessor p = getProcessor(StdRemoteSensorProcessor.class);
        if (p == null) {
            return null;
        }
        return p.findRemoteSensor(cruxBoltSensorId);
    }

    /**
     * Derived from the set's sensor type through CruxAntSensorType.
     */
    @Override
    public int getAntSensorType() {
        return CruxAntSensorType.fromSensorType(getSensorType());
    }

    /**
     * Returns the set's preferred params; ANT is preferred when discovery reports ANT support and
     * auto firmware upgrade is off.
     */
    @NonNull
    @SuppressWarnings("WeakerAccess")
    public Collection<ConnectionParams> getAllPreferredConnectionParams() {
        // Starts from whether the discovery manager supports ANT at all.
        boolean antPreferred = StdDiscoveryManager.get()
                                                  .isAntSupported();

        if (antPreferred) {
            boolean autoFwu;

            // autoFwu is read under the lock; the set lookup runs outside it.
            synchronized (mustLock) {
                autoFwu = mustLock.autoFwu;
            }

            // While auto upgrade is pending, BTLE is forced, since the upgrade processor is
            // reached over a BTLE connection and startFwu logs that a missing processor may mean
            // ANT+.
            if (autoFwu) {
                Log.v(TAG, "getAllPreferredConnectionParams autoFwu mode, prefer BTLE");
                antPreferred = false;
            }
        }

        // The second argument is true only when TNP has not been refused, so after a refusal the
        // set is asked for params without that option.
        return mConnectionParamsSet.getPreferredConnectionParams(antPreferred,
                !mTnpConnectionRefused);
    }

    /**
     * Returns an empty new list when no remote-sensor processor exists, so callers can iterate
     * without a null check.
     */
    @NonNull
    public Collection<StdRemoteSensor> getAllRemoteSensors(boolean connectedOnly) {
        StdRemoteSensorProcessor p = getProcessor(StdRemoteSensorProcessor.class);
        if (p == null) {
            return new ArrayList<>();
        }
        return p.getAllRemoteSensors(connectedOnly);
    }

    /**
     * From the ConnectionParamsSet; getDisplayName appends it only when it is zero or more.
     */
    @Override
    @SuppressWarnings("WeakerAccess")
    public int getAntId() {
        return mConnectionParamsSet.getAntId();
    }

    /**
     * The number of consecutive polls seen connected; onPoll zeroes it on any poll that finds the
     * sensor not connected.
     */
    @SuppressWarnings("WeakerAccess")
    public long getConnectedDurationSec() {
        synchronized (mustLock) {
            return mustLock.connectedDurationSec;
        }
    }

    /**
     * The set's id, not the numeric sensor id.
     */
    @NonNull
    public String getConnectionParamsId() {
        return mConnectionParamsSet.getId();
    }

    @SuppressWarnings("WeakerAccess")
    public ConnectionParamsSet getConnectionParamsSet() {
        return mConnectionParamsSet;
    }

    /**
     * The aggregate state last resolved by the connection listener; DISCONNECTED until the first
     * callback.
     */
    public SensorConnectionState getConnectionState() {
        synchronized (mustLock) {
            return mustLock.state;
        }
    }

    /**
     * Config stores an unset crank length as zero, which this maps to null.
     */
    @Override
    @Nullable
    public Float getCrankLengthMm() {
        StdCfgManager cfgMgr = StdCfgManager.get();

        // Example: a stored 172.5 mm returns 172.5f; a stored 0.0 returns null.
        double crankLengthMm = cfgMgr.getSensorCrankLength(null, getSensorId()).asMm();
        return crankLengthMm != 0.0 ? (Float) (float) crankLengthMm : null;
    }

    /**
     * -1 means no FIT device index is assigned; see MustLock.fitDeviceIndex.
     */
    public int getFitDeviceIndex() {
        synchronized (mustLock) {
            return mustLock.fitDeviceIndex;
        }
    }

    /**
     * Small QA snapshot: product type, display name with ANT id, and RSSI bars from 0 to 4.
     */
    @NonNull
    public JSONObject getQaJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("productType", getProductType());
        jsonObject.put("displayName", getDisplayName(true));
        jsonObject.put("rssi", getRssiBars());
        return jsonObject;
    }

    /**
     * Written under the lock; onWorkoutStateChanged resets it to -1 when the new workout state is
     * 5.
     */
    @Override
    public void setFitDeviceIndex(int fitDeviceIndex) {
        synchronized (mustLock) {
            mustLock.fitDeviceIndex = fitDeviceIndex;
        }
    }

    /**
     * As with crank length, a stored value of exactly zero is reported as null.
     */
    @Override
    @Nullable
    public Double getSensorCtfOffsetHz() {
        StdCfgManager cfgMgr = StdCfgManager.get();
        double ctfOffsetHz = cfgMgr.getSensorCtfOffsetHz(null, getSensorId());
        return ctfOffsetHz != 0.0 ? (Double) ctfOffsetHz : null;
    }

    //-------------------------------------------------------------------------------------------
    // Sensor

    @Override
    @Nullable
    public CruxBikeGearCfg getCruxBikeGearCfg(int wheelCircumferenceMm) {
        // The gear config is looked up only when the set says the sensor has GearSelection, since
        // onNewCapabilityDetected builds no processor for that capability.
        Context context = mParent.getContext();
        ConnectionParamsSet cps = getConnectionParamsSet();

        // Checks the set's declared capabilities for this Context, not what the live connections
        // have reported.
        if (cps.getCapabilities(context).contains(CapabilityType.GearSelection)) {
            CruxBikeGearCfg cruxBikeGearCfg = StdCfgManager
                    .get()
                    .getSensorCruxBikeGearCfg(null, getSensorId(), wheelCircumferenceMm);

            return cruxBikeGearCfg;
        } else {
            return null;
        }
    }

    /**
     * Adds into the caller's set, so types from several connections merge without duplicates and
     * the caller can collect across calls.
     */
    public void getCurrentCapabilityTypes(Set<CapabilityType> capabilityTypes) {
        // Null entries are skipped.
        for (SensorConnection sensorConnection : mSensorConnections) {
            if (sensorConnection != null) {
                capabilityTypes.addAll(sensorConnection.getCurrentCapabilityTypes());
            }
        }
    }

    /**
     * Null when no DeviceInfo capability has been seen yet.
     */
    @Nullable
    @Override
    public String getDeviceInfo(@NonNull DeviceInfo.Type type) {
        StdDeviceInfoProcessor processor = getProcessor(StdDeviceInfoProcessor.class);
        if (processor == null) {
            return null;
        }
        return processor.getDeviceInfo(type);
    }

    /**
     * Shorthand for the name without the ANT id.
     */
    @NonNull
    public String getDisplayName() {
        return getDisplayName(false);
    }

    /**
     * The user's configured name comes first; if empty, the product type's resource name is used.
     */
    @NonNull
    public String getDisplayName(boolean includeAntId) {
        StdCfgManager cfgMgr = StdCfgManager.get();
        String mySensorDisplayName = cfgMgr.getSensorDisplayName(null, getSensorId());
        // TextUtils.isEmpty treats null and "" alike, so either falls back to the product name.
        if (TextUtils.isEmpty(mySensorDisplayName)) {
            mySensorDisplayName = ProductTypeResources.getName(mParent.getContext(),
                    getProductType());
        }

        // Trimmed before the id is appended, so a stored "Bike  " with ANT id 4321 gives "Bike
        // 4321".
        mySensorDisplayName = mySensorDisplayName.trim();

        if (includeAntId) {
            int antId = getAntId();
            // A negative ANT id means there is none, and nothing is appended.
            if (antId >= 0) {
                mySensorDisplayName += " " + antId;
            }
        }
        return mySensorDisplayName;
    }

    /**
     * Like getCurrentCapabilityTypes, but gathers the types each connection expects to appear.
     */
    public void getExpectedCapabilityTypes(Set<CapabilityType> capabilityTypes) {
        for (SensorConnection sensorConnection : mSensorConnections) {
            if (sensorConnection != null) {
                capabilityTypes.addAll(sensorConnection.getExpectedCapabilityTypes());
            }
        }
    }

    /**
     * Returns an empty new map when no FirmwareVersion capability has been seen.
     */
    @NonNull
    public Map<SensorComponent, String> getFirmwareVersions() {
        StdFirmwareVersionProcessor p = getProcessor(StdFirmwareVersionProcessor.class);
        if (p != null) {
            return p.getFirmwareVersions();
        } else {
            return new HashMap<>();
        }
    }

    /**
     * Either processor may be null; StdSensorFwuStatus.resolve works from whatever is present plus
     * the autoFwu flag.
     */
    @NonNull
    public StdSensorFwuStatus getFwuStatus() {
        StdFirmwareVersionProcessor version = getProcessor(StdFirmwareVersionProcessor.class);
        StdFirmwareUpgradeProcessor upgrade = getProcessor(StdFirmwareUpgradeProcessor.class);

        boolean autoFwu;

        synchronized (mustLock) {
            autoFwu = mustLock.autoFwu;
        }

        return StdSensorFwuStatus.resolve(version, upgrade, autoFwu);
    }

    /**
     * Cheap form: skips the scan of remote sensors used for left power pedals.
     */
    @SuppressWarnings("unused")
    public int getHealthCheckState() {
        return getHealthCheckState(false);
    }

    /**
     * expensive only matters for WAHOO_POWER_PEDALS_LEFT, where true makes the right pedal's
     * remote sensor be checked too.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    public int getHealthCheckState(boolean expensive) {
        final SensorConnectionState state;
        final long notConnectedDurationSec;

        // Both values are copied under the lock so the checks below see one consistent snapshot.
        synchronized (mustLock) {
            state = mustLock.state;
            notConnectedDurationSec = mustLock.notConnectedDurationSec;
        }

        // The feature check comes before any state check, so an ANT-only sensor reports
        // ANT_NOT_SUPPORTED even when connected.
        if (Features.isEnabled(17) && getConnectionParamsSet().isAntOnly()) {
            return ANT_NOT_SUPPORTED;
        }

        switch (state) {
            // When connected, the answer depends on product type; most types are READY.
            case CONNECTED:
                ProductType productType = getProductType();

                switch (productType) {
                    case WAHOO_KICKR_BIKE:
                    case WAHOO_KICKR_BIKE_JR:
                        // The KICKR bike types use their processor's own health answer; READY is
                        // the fallback when it has not been built yet.
                        StdKickrBikeProcessor p = getProcessor(StdKickrBikeProcessor.class);
                        if (p == null) {
                            Log.w(TAG, "getHealthCheckState no StdKickrBikeProcessor");
                            return READY;
                        }
                        return p.getHealthCheckState();
                    case WAHOO_TICKR_FIT:
                        // getBatteryPercent gives -1 when unknown, which is never treated as low;
                        // example: 19 gives LOW_BATTERY, 20 gives READY.
                        final int hrBattery = getStdSensorBatteryInfo().getBatteryPercent();
                        if (hrBattery != -1 && hrBattery < 20) {
                            return LOW_BATTERY;
                        } else {
                            return READY;
                        }
                    case WAHOO_POWER_PEDALS_LEFT:
                        // For left pedals the first right-pedal remote sensor found is used; it
                        // stays null if there is none.
                        StdRemoteSensor right = null;
                        if (expensive) {
                            // The collection is copied before iterating.
                            for (StdRemoteSensor rs : new ArrayList<>(
                                    getRemoteOnlySensors(false))) {
                                if (rs.getProductType() == ProductType.WAHOO_POWER_PEDALS_RIGHT) {
                                    right = rs;
                                    break;
                                }
                            }
                            // A right pedal that exists but is DISCONNECTED wins over any battery
                            // result.
                            if (right != null
                                    && right.getConnectionState() == SensorConnectionState.DISCONNECTED) {
                                return ERROR;
                            }

                            final int left = getStdSensorBatteryInfo().getBatteryPercent();
                            final int right2 = right != null ? right.getBatteryPercent() : -1;

                            // Either side below 20 percent makes the pair LOW_BATTERY; unknown
                            // (-1) sides are ignored, so left 50 and right 15 gives LOW_BATTERY.
                            final boolean lowLeft = left != -1 && left < 20;
                            final boolean lowRight =
                                    right2 != -1 && right2 < 20;

                            if (lowLeft || lowRight) {
                                return LOW_BATTERY;
                            } else {
                                return READY;
                            }
                        } else {
                            // The cheap path checks only this sensor's own battery.
                            final int bikePowerBattery =
                                    getStdSensorBatteryInfo().getBatteryPercent();
                            if (bikePowerBattery != -1
                                    && bikePowerBattery < 20) {
                                return LOW_BATTERY;
                            } else {
                                return READY;
                            }
                        }
                    // ROLLR looks at connected remote sensors only and uses the first with a
                    // BIKE_POWER sensor type.
                    case WAHOO_KICKR_ROLLR:
                        StdRemoteSensor rs = null;
                        // connectedOnly is true here, so a remote not counted as connected is not
                        // found, rs stays null, and the result is READY.
                        for (StdRemoteSensor remoteSensor : getAllRemoteSensors(true)) {
                            if (remoteSensor.getProductType().getSensorType()
                                    == SensorType.BIKE_POWER) {
                                rs = remoteSensor;
                                break;
                            }
                        }
                        if (rs != null && !(rs.getConnectionState().isConnected())) {
                            return ERROR;
                        } else {
                            return READY;
                        }
                    default:
                        return READY;
                }
            // All non-connected states share one rule based on how many polls have passed without
            // a connection.
            case CONNECTING:
            case DISCONNECTING:
            case DISCONNECTED:
                // Example: after 9 non-connected polls it is SEARCHING; from the 10th on it is
                // NOT_FOUND.
                if (notConnectedDurationSec < 10) {
                    return SEARCHING;
                } else {
                    return NOT_FOUND;
                }
            // Unreachable for the four known states; asserts and reports ERROR.
            default:
                Log.assert_(state);
                return ERROR;
        }
    }

    /**
     * Null when no ManualZeroCalibration capability has been seen.
     */
    @Override
    @Nullable
    public ManualZeroCalibrationResult getManualZeroCalibrationResult() {
        StdManualZeroProcessor p = getProcessor(StdManualZeroProcessor.class);
        if (p == null) {
            Log.v(TAG, "getManualZeroCalibrationResult no processor");
            return null;
        }
        return p.getManualZeroCalibrationResult();
    }

    /**
     * The set's name, which the tag is also built from.
     */
    @NonNull
    public String getName() {
        return mConnectionParamsSet.getName();
    }

    public Parent getParent() {
        return mParent;
    }

    /**
     * Takes the first preferred entry; if the preferred collection were empty, iterator().next()
     * would throw NoSuchElementException.
     */
    @NonNull
    public ConnectionParams getPreferredConnectionParams() {
        return getAllPreferredConnectionParams().iterator().next();
    }

    /**
     * The network type of the same first preferred entry.
     */
    @NonNull
    @Override
    public NetworkType getPreferredNetworkType() {
        return getAllPreferredConnectionParams().iterator().next().getNetworkType();
    }

    /**
     * @return preferred CruxWorkoutType for this product type, or null
     */
    @Nullable
    public Integer getPreferredCruxWorkoutType() {
        // The six trainer types below share one workout type value; any other type gives null.
        ProductType productType = getProductType();
        switch (productType) {
            case WAHOO_KICKR_BIKE:
            case WAHOO_KICKR_BIKE_JR:
            case WAHOO_KICKR_ROLLR:
            case WAHOO_KICKR:
            case WAHOO_KICKR_CORE:
            case WAHOO_KICKR_SNAP:
                return 61;
            default:
                return null;
        }
    }

    /**
     * Looks up by exact key, so any class registerProcessor stored works, including a superclass
     * of the real processor; a class never registered gives null.
     */
    public <T extends StdProcessor> T getProcessor(@NonNull Class<T> processorClass) {
        StdProcessor stdProcessor = mProcessorLookup.get(processorClass);
        // Class.cast only re-types the value; the map guarantees it is an instance of the key
        // class.
        return stdProcessor != null ? processorClass.cast(stdProcessor) : null;
    }

    public ProductType getProductType() {
        return mConnectionParamsSet.getProductType();
    }

    /**
     * Resource-based product name for the current Context.
     */
    @NonNull
    @Override
    public String getProductTypeName() {
        Context context = getContext();
        return ProductTypeResources.getName(context, getProductType());
    }

    /**
     * Null until a FirmwareVersion processor exists.
     */
    @Nullable
    public String getRecommendedFirmwareVersion() {
        StdFirmwareVersionProcessor p = getProcessor(StdFirmwareVersionProcessor.class);
        if (p == null) {
            return null;
        }
        return p.getRecommendedVersion();
    }

    /**
     * Looks up one remote-only sensor by sensor id through the remote-sensor processor; null if
     * either is missing.
     */
    @Nullable
    public StdRemoteSensor getRemoteOnlySensor(int sensorId) {
        StdRemoteSensorProcessor p = getProcessor(StdRemoteSensorProcessor.class);
        if (p == null) {
            return null;
        }
        return p.getRemoteOnlySensor(sensorId);
    }

    /**
     * Empty new list when no remote-sensor processor exists; connectedOnly is passed through.
     */
    @NonNull
    public Collection<StdRemoteSensor> getRemoteOnlySensors(boolean connectedOnly) {
        StdRemoteSensorProcessor p = getProcessor(StdRemoteSensorProcessor.class);
        if (p == null) {
            return new ArrayList<>();
        }
        return p.getRemoteOnlySensors(connectedOnly);
    }

    /**
     * Zero means no reading: the set's value when any params are available, otherwise the best
     * non-zero value from the connections.
     */
    @SuppressWarnings("SameParameterValue")
    public int getRssi() {
        int rssi = Integer.MIN_VALUE;

        // Any available ConnectionParams id makes the set's RSSI the answer, even if it is zero.
        if (!mAvailableCpIds.isEmpty()) {
            // Prefer the ConnectionParams value if avaiable
            return mConnectionParamsSet.getRssi();
        }

        // Without availability, the strongest (largest) non-zero connection RSSI wins; example:
        // -80 and -60 give -60.
        for (SensorConnection sensorConnection : mSensorConnections) {
            int sensorConnectionRssi = sensorConnection.getRssi();
            if (sensorConnectionRssi != 0) {
                rssi = Math.max(rssi, sensorConnectionRssi);
            }
        }

        // MIN_VALUE means no connection had a non-zero reading, so 0 is returned.
        return rssi == Integer.MIN_VALUE ? 0 : rssi;
    }

    /**
     * Puts a default in place of the zero "no reading" value; example: getRssi(-100) with no
     * reading gives -100.
     */
    @SuppressWarnings("SameParameterValue")
    public int getRssi(int def) {
        int rssi = getRssi();
        return rssi != 0 ? rssi : def;
    }

    /**
     * Upper bounds in dBm for bars 1 to 4; a value below bound i gets i + 1 bars.
     */
    private final int[] RSSI_CEILINGS = new int[]{-90, -70, -50, Integer.MAX_VALUE};

    /**
     * Maps RSSI to 0 to 4 bars: 0 when there is no reading, capped at 3 while connected.
     */
    public int getRssiBars() {
        int rssi = getRssi();
        if (rssi == 0) {
            return 0;
        }

        // Example: -95 is below -90, so 1 bar; -75 first falls under -50, so 3 bars; -40 falls
        // under MAX_VALUE, so 4 bars.
        for (int i = 0; i < RSSI_CEILINGS.length; i++) {
            if (rssi < RSSI_CEILINGS[i]) {
                int rssiBars = i + 1;

                // While connected the result is limited to 3 bars even when the reading would give
                // 4.
                if (isConnected()) {
                    return Math.min(rssiBars,
                            3); // Clip bars each time we spot a connected non-zero rssi
                }
                return rssiBars; // Allow unclipped if not connected
            }
        }

        // Reached only by an RSSI of Integer.MAX_VALUE, which no ceiling exceeds.
        Log.assert_("strange rssi " + rssi);
        return 0;
    }

    /**
     * @return the first {@link SensorConnection}, or null if there is none
     */
    public SensorConnection getSensorConnection() {
        // Null when nothing is held, which is the case whenever the sensor is not requested.
        return mSensorConnections.isEmpty() ? null : mSensorConnections.get(0);
    }

    /**
     * Returns the live copy-on-write list itself; callers iterate a snapshot but see later changes
     * on the next call.
     */
    public Collection<SensorConnection> getSensorConnections() {
        return mSensorConnections;
    }

    /**
     * Fixed at construction.
     */
    @Override
    public int getSensorId() {
        return mSensorId;
    }

    public SensorType getSensorType() {
        return mConnectionParamsSet.getSensorType();
    }

    /**
     * Returns the StdSensorBatteryInfo.UNKNOWN constant rather than null when no battery processor
     * exists, so callers can always call getBatteryPercent.
     */
    @Override
    @NonNull
    public StdSensorBatteryInfo getStdSensorBatteryInfo() {
        // StdBatteryProcessor is used as a StdSensorBatteryInfo, so the processor answers battery
        // questions directly.
        StdSensorBatteryInfo info = getProcessor(StdBatteryProcessor.class);
        if (info == null) {
            Log.v(TAG, "getBatteryCount no StdBatteryProcessor");
            info = StdSensorBatteryInfo.UNKNOWN;
        }

        return info;
    }

    /**
     * Asks processors in registration order: the first fresh value wins at once; otherwise the
     * first known value is kept; otherwise null.
     */
    @Override
    public StdValue getValue(@NotNull CruxDefn defn) {
        StdValue incumbent = null;

        for (StdProcessor processor : mProcessors) {
            StdValue v = processor.getValue(defn);

            if (v != null) {
                // A fresh value ends the search, so later processors are not asked.
                if (v.isFresh()) {
                    return v;
                }

                // Only the first known but stale value is kept; later stale values do not replace
                // it.
                if (v.isKnown() && incumbent == null) {
                    incumbent = v;
                }
            }
        }

        return incumbent;
    }

    /**
     * Hash from the ConnectionParamsSet alone, matching equals; null hashes to 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mConnectionParamsSet == null) ? 0 :
                mConnectionParamsSet.hashCode());
        return result;
    }

    /**
     * Passes the reason to every held connection; each must be a SensorConnectionImplem or the
     * cast throws ClassCastException.
     */
    public void interrupt(@NonNull String debugReason) {
        Log.v(TAG, "interrupt");
        for (SensorConnection sensorConnection : getSensorConnections()) {
            ((SensorConnectionImplem) sensorConnection).interrupt(debugReason);
        }
    }

    /**
     * True while at least one ConnectionParams id is marked available.
     */
    public boolean isAvailable() {
        return !mAvailableCpIds.isEmpty();
    }

    /**
     * Adds a params id; a broadcast goes out only when the first id makes the sensor available.
     */
    public void setAvailable(String cpId) {
        Log.v(TAG, "setAvailable", cpId);

        // Captured before adding so the empty-to-non-empty transition can be seen; adding an id
        // already present changes nothing.
        final boolean isAvailable = isAvailable();
        mAvailableCpIds.add(cpId);
        if (!isAvailable) {
            Listener.notifyAvailabilityChanged(mParent.getContext(), mSensorId, true);
        }
    }

    /**
     * Derived from the aggregate state, which is read under the lock.
     */
    @SuppressWarnings("WeakerAccess")
    public boolean isConnected() {
        return getConnectionState().isConnected();
    }

    /**
     * Derived from the aggregate state like isConnected.
     */
    @SuppressWarnings("WeakerAccess")
    public boolean isConnecting() {
        return getConnectionState().isConnecting();
    }

    /**
     * Decided by the ConnectionParamsSet.
     */
    public boolean isInternalOnly() {
        return getConnectionParamsSet().isInternalOnly();
    }

    /**
     * Is there any client interested in connecting to this sensor?
     *
     * @return true if there are any requests for this sensor
     */
    @SuppressWarnings("WeakerAccess")
    public boolean isRequested() {
        return mRequestClients.size() > 0;
    }

    /**
     * Merges params into the set; only a new merge saves the set through the profile manager and
     * broadcasts MERGED.
     */
    @NonNull
    public ConnectionParamsMergeResult merge(ConnectionParams connectionParams) {
        ConnectionParamsMergeResult mergeResult = mConnectionParamsSet.merge(connectionParams);
        // A merge that adds nothing new neither saves nor broadcasts.
        if (mergeResult.newlyMerged()) {
            StdSensorProfileManager.get()
                                   .saveCpSet(getConnectionParamsSet());
            Listener.notifyMerged(getContext(), getSensorId());
        }
        return mergeResult;
    }

    /**
     * Called once per poll: reconciles connections with the wanted state, forwards the poll to
     * processors, then updates the duration counters.
     */
    public void onPoll(long pollCount, @Nullable Boolean atHome,
                       boolean connectingAllowed, int leftAtHomeTimeoutSec) {
        // State is read once, so all the steps below use the same snapshot even if a callback
        // changes it during the poll.
        SensorConnectionState state = getConnectionState();

        final boolean connected = state.isConnected();
        final boolean connecting = state.isConnecting();

        // Reconciliation uses the pre-poll state; connections it requests or releases do not
        // change the counters in this call.
        updateState(connectingAllowed, connected, leftAtHomeTimeoutSec);

        for (StdProcessor worker : mProcessors) {
            worker.onPoll(pollCount);
        }

        // Each poll adds one to the connected or not-connected count and zeroes the other.
        synchronized (mustLock) {
            if (connected) {
                mustLock.connectedDurationSec += 1;
                mustLock.notConnectedDurationSec = 0;
            } else {
                mustLock.connectedDurationSec = 0;
                mustLock.notConnectedDurationSec += 1;
            }

            // A timeout of zero or less turns the left-at-home count off and keeps it at zero.
            if (leftAtHomeTimeoutSec > 0) {
                // The count grows only while connecting and atHome is known to be true; a null
                // atHome leaves it unchanged, and a connection resets it.
                if (connecting) {
                    if (atHome != null && atHome.booleanValue()) {
                        mustLock.leftAtHomeDurationSec += 1;
                    }
                } else if (connected) {
                    mustLock.leftAtHomeDurationSec = 0;
                }

                // Logs the count every 30th poll.
                if (pollCount % 30 == 0) {
                    Log.v(TAG, "onPoll leftAtHomeDurationSec=" + mustLock.leftAtHomeDurationSec);
                }
            } else {
                mustLock.leftAtHomeDurationSec = 0;
            }
        }
    }

    /**
     * Forwards a workout session event to every processor.
     */
    public void onSessionEvent(StdWorkoutId stdWorkoutId, StdSessionManager.Event event) {
        Log.v(TAG, "onSessionEvent", stdWorkoutId, event);
        for (StdProcessor worker : mProcessors) {
            worker.onSessionEvent(stdWorkoutId, event);
        }
    }

    /**
     * Workout state 5 clears the FIT device index before the processors hear of the change.
     */
    public void onWorkoutStateChanged(int workoutId, int oldWorkoutState, int newWorkoutState) {
        if (newWorkoutState == 5) {
            setFitDeviceIndex(-1);
        }

        for (StdProcessor worker : mProcessors) {
            worker.onWorkoutStateChanged(workoutId, oldWorkoutState, newWorkoutState);
        }
    }

    /**
     * Release this sensor from a requesting client.
     *
     * @param client associated with the {@link #request(Object)}
     * @return true if this was the last clients, it will disconnect from the sensor
     */
    @SuppressWarnings({"UnusedReturnValue", "WeakerAccess"})
    public boolean release(@NonNull Object client) {
        // Removing a client that never requested changes nothing and returns false.
        Log.i(TAG, "release", client);

        // Before-and-after checks catch only the transition to no clients, so disconnecting and
        // the broadcast happen once.
        boolean wasRequested = isRequested();
        mRequestClients.remove(client);
        Log.i(TAG, "release clients=", ToString.obj(mRequestClients));
        boolean isRequested = isRequested();

        // The last client leaving disconnects at once, not on the next poll; the broadcast goes
        // out after the release.
        if (wasRequested && !isRequested) {
            releaseAllSensorConnections();
            Listener.notifyRequestedStateChanged(getContext(), getSensorId(), false);
            return true;
        }

        return false;
    }

    //-------------------------------------------------------------------------------------------

    public void releaseAll() {
        // Drops every client and connection at once; unlike release it sends no REQUESTED_CHANGED
        // broadcast.
        Log.i(TAG, "releaseAll");
        mRequestClients.clear();
        releaseAllSensorConnections();
    }

    /**
     * Request this sensor for a client.
     *
     * @param client prevent the same client requesting multiple times
     * @return true if this was the first requesting client, it will connect to the sensor
     */
    public boolean request(@NonNull Object client) {
        // Only records the client and broadcasts; the connection itself is made by the next
        // onPoll, where updateState sees isRequested.
        Log.i(TAG, "request", client);

        boolean wasRequested = isRequested();
        mRequestClients.add(client);
        Log.i(TAG, "request clients=", ToString.obj(mRequestClients));
        boolean isRequested = isRequested();

        // Only the first client triggers a true return and a broadcast; a second client or a
        // repeat call returns false.
        if (!wasRequested && isRequested) {
            Listener.notifyRequestedStateChanged(getContext(), getSensorId(), true);
            return true;
        }

        return false;
    }

    //-------------------------------------------------------------------------------------------
    // rssi

    public void sendGetRssi() {
        // Asks each connection with a Connection capability to refresh its RSSI; connections
        // without one are skipped.
        for (SensorConnection sensorConnection : mSensorConnections) {
            Connection cap =
                    (Connection) sensorConnection.getCurrentCapability(CapabilityType.Connection);
            if (cap != null) {
                cap.sendGetRssi();
            }
        }
    }

    //-------------------------------------------------------------------------------------------
    // StdFwu

    public void setAutoFwu() {
        // Sets auto-upgrade mode once; a second call while it is set returns at once.
        synchronized (mustLock) {
            if (mustLock.autoFwu) {
                // Already set
                return;
            }

            // Set before the rebuild, so getAllPreferredConnectionParams now prefers BTLE for the
            // new connections.
            mustLock.autoFwu = true;

            Log.v(TAG, "setAutoFwu re-request sensor connections");
            // The whole rebuild and status check run while holding mustLock; Java monitors are
            // reentrant, so the lock taken again inside these calls does not block.
            releaseAllSensorConnections();
            requestAllSensorConnections();

            // Called at once so an already up-to-date or upgrade-available status is acted on
            // without waiting for a later change.
            onFwuStatusChanged();
        }
    }

    //-------------------------------------------------------------------------------------------
    // display

    public void setLiveDisplayName(@Nullable Object liveDisplayName) {
        // Stored under the lock as any object; no method here reads it.
        Log.v(TAG, "setLiveDisplayName", liveDisplayName);
        synchronized (mustLock) {
            this.mustLock.liveDisplayName = liveDisplayName;
        }
    }

    //-------------------------------------------------------------------------------------------

    public void setTnpConnectionRefused(boolean refused) {
        // Rebuilds connections so the new TNP choice is applied through
        // getAllPreferredConnectionParams; release first because request asserts an empty list.
        mTnpConnectionRefused = refused;
        releaseAllSensorConnections();
        requestAllSensorConnections();
    }

    /**
     * A null id marks every params id unavailable; otherwise only that id is removed.
     */
    public void setUnavailable(String cpId) {
        Log.i(TAG, "setUnavailable", cpId);

        final boolean isAvailable = isAvailable();
        if (cpId != null) {
            mAvailableCpIds.remove(cpId);
        } else {
            mAvailableCpIds.clear();
        }
        // Broadcast only when availability flips; removing an unknown id or one of several leaves
        // it unchanged.
        final boolean isAvailableAfter = isAvailable();
        if (isAvailable != isAvailableAfter) {
            Listener.notifyAvailabilityChanged(mParent.getContext(), mSensorId, isAvailableAfter);
        }
    }

    //-------------------------------------------------------------------------------------------

    public boolean startFwu() {
        // Starts an upgrade without a chosen version.
        return startFwu(null);
    }

    /**
     * Returns true only when the upgrade processor reports code 0; false when there is no
     * processor or any other code.
     */
    public boolean startFwu(@Nullable String version) {
        Log.v(TAG, "startFwu " + (version != null ? version : ""));

        // The processor exists only once a FirmwareUpgrade capability has been detected on some
        // connection.
        StdFirmwareUpgradeProcessor p = getProcessor(StdFirmwareUpgradeProcessor.class);

        if (p == null) {
            Log.w(TAG, "startFwu no processor, might be ANT+");
            return false;
        }

        int code;

        // With a version the processor is asked for that version; with null it uses its own
        // no-argument start.
        if (version != null) {
            code = p.startFwu(version);
        } else {
            code = p.startFwu();
        }

        final boolean startSuccess = code == 0;

        Log.ve(TAG, startSuccess, "startFwu", code);

        return startSuccess;
    }

    //-------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        return "StdSensor [" + mSensorId + " " + mConnectionParamsSet + "]";
    }

    //-------------------------------------------------------------------------------------------
    // Methods to be overridden by derived classes.

    protected void onActiveProviderDeregistered() {
    }

    /**
     * Subclasses may supply a token; processors reach it through StdProcessorParent.getAppToken.
     */
    @Nullable
    public String getAppToken() {
        return null;
    }

    /**
     * The Context always comes from the Parent.
     */
    protected Context getContext() {
        return getParent().getContext();
    }

    /**
     * Order: processors first, then the Parent, then the local broadcast, so processors already
     * know the new state when others hear of it.
     */
    protected void onConnectionStateChanged(@NonNull SensorConnectionState oldState,
                                            @NonNull SensorConnectionState newState) {
        Log.i(TAG, "onConnectionStateChanged", oldState, ">>", newState);
        for (StdProcessor processor : mProcessors) {
            processor.onConnectionStateChanged(newState);
        }
        getParent().onConnectionStateChanged(this, newState);
        Context context = getContext();
        Listener.notifyConnectionStateChanged(context, getSensorId(), newState);
    }

    /**
     * Processors see every device-info value first; afterwards one manufacturer name may cause
     * extra ANT params to be merged.
     */
    protected void onDeviceInfo(DeviceInfo.Type type, String info) {
        for (StdProcessor processor : mProcessors) {
            processor.onDeviceInfo(type, info);
        }
        switch (type) {
            case MANUFACTURER_NAME:
                // Compares against the manufacturer key that CruxFitManufacturer gives for code
                // 48.
                if (info.equals(CruxFitManufacturer.getKey(48))) {
                    // Connections are rebuilt only if a merge added something new, so repeated
                    // device info causes no loop.
                    if (checkMergePioneerConnectionParams(getAntId())) {
                        Log.v(TAG, "onDeviceInfo PioneerPedalMonitor re-request sensor connections");
                        releaseAllSensorConnections();
                        requestAllSensorConnections();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reacts to the current upgrade status, may clear autoFwu or start an upgrade, and always ends
     * with a FWU_STATUS_CHANGED broadcast.
     */
    protected void onFwuStatusChanged() {
        StdSensorFwuStatus fwuStatus = getFwuStatus();

        Log.v(TAG, "onFwuStatusChanged", fwuStatus);

        switch (fwuStatus.getUpgradeState()) {
            // Up to date: auto mode ends and connections are rebuilt so ANT can be preferred
            // again.
            case 2: // UP_TO_DATE
                synchronized (mustLock) {
                    if (mustLock.autoFwu) {
                        Log.v(TAG,
                                "onFwuStatusChanged UP_TO_DATE clear autoFwu, re-request sensor connections");
                        mustLock.autoFwu = false;

                        releaseAllSensorConnections();
                        requestAllSensorConnections();
                    }
                }
                break;
            // Available: auto mode is cleared before startFwu, so a later status change cannot
            // start a second upgrade.
            case 4: // AVAILABLE
                synchronized (mustLock) {
                    if (mustLock.autoFwu) {
                        Log.v(TAG, "onFwuStatusChanged AVAILABLE startFwu");
                        mustLock.autoFwu = false;
                        startFwu();
                    }
                }
                break;
            default:
                break;
        }

        // Broadcast on every call, whichever branch ran.
        Context context = getContext();
        Listener.notifyFwuStatusChanged(context, getSensorId());
    }

    /**
     * Builds the processor or processors for a newly reported capability, then broadcasts
     * CAPABILITY_DETECTED unless a Crux helper case returned early.
     */
    protected void onNewCapabilityDetected(SensorConnection sensorConnection,
                                           CapabilityType capabilityType) {
        Log.i(TAG, "onNewCapabilityDetected", sensorConnection, capabilityType);

        StdProcessorParent stdProcessorParent = mProcessorParent;

        // The capability is read from the reporting connection, and each case casts it to the type
        // its CapabilityType stands for.
        Capability capability = sensorConnection.getCurrentCapability(capabilityType);

        switch (capabilityType) {
            case Accelerometer:
                registerProcessor(new StdAccelProcessor(stdProcessorParent,
                        (Accelerometer) capability));
                break;
            case Gps:
                Gps gps = (Gps) capability;
                registerProcessor(new StdSpeedProcessorGps(stdProcessorParent, gps));
                registerProcessor(new StdLocationProcessorGps(stdProcessorParent, gps));
                registerProcessor(new StdElevationProcessorGps(stdProcessorParent, gps));
                break;
            // A Crux helper capability is skipped and the method returns, so no broadcast goes out
            // for it; the same holds for CrankRevs, Heartrate and BikePower.
            case WheelRevs: // CruxCapability takes precedence over this capability
                if (capability instanceof CruxWheelRevsHelper) {
                    Log.v(TAG, "onNewCapabilityDetected", capability,
                            "ignored to avoid conflict with CruxCapability");
                    return;
                }
                registerProcessor(new StdSpeedProcessorBike(stdProcessorParent,
                        (WheelRevs) capability));
                break;
            case CrankRevs:
                if (capability instanceof CruxCrankRevsHelper) {
                    Log.v(TAG, "onNewCapabilityDetected", capability,
                            "ignored to avoid conflict with CruxCapability");
                    return;
                }
                registerProcessor(new StdCadenceProcessorBike(stdProcessorParent,
                        (CrankRevs) capability));
                break;
            case Heartrate:
                // CruxCapability takes precedence over this capability
                if (capability instanceof CruxHeartrateHelper) {
                    Log.v(TAG, "onNewCapabilityDetected", capability,
                            "ignored to avoid conflict with CruxCapability");
                    return;
                }
                registerProcessor(new StdHeartrateProcessor(stdProcessorParent,
                        (Heartrate) capability));
                break;
            case BikePower:
                // CruxCapability takes precedence over this capability
                if (capability instanceof CruxBikePowerHelper) {
                    Log.v(TAG, "onNewCapabilityDetected", capability,
                            "ignored to avoid conflict with CruxCapability");
                    return;
                }
                registerProcessor(new StdPowerProcessorBike(stdProcessorParent,
                        (BikePower) capability));
                break;
            case GenericPower:
                registerProcessor(new StdPowerProcessorGeneric(stdProcessorParent,
                        (GenericPower) capability));
                break;
            case FEState:
                registerProcessor(new StdFEStateProcessor(stdProcessorParent,
                        (FEState) capability));
                break;
            case FEType:
                registerProcessor(new StdFETypeProcessor(stdProcessorParent,
                        (FEType) capability));
                break;
            case FESensorInput:
                registerProcessor(new StdFESensorInputProcessor(stdProcessorParent,
                        (FESensorInput) capability));
                break;
            case FEMeasurement:
                registerProcessor(new StdFEMeasurementProcessor(stdProcessorParent,
                        (FEMeasurement) capability));
                break;
            case PressureCapability:
                registerProcessor(new StdElevationProcessorBarom(stdProcessorParent,
                        (PressureCapability) capability));
                break;
            case TemperatureCapability:
                registerProcessor(new StdTemperatureProcessor(stdProcessorParent,
                        (TemperatureCapability) capability));
                break;
            case DeviceInfo:
                registerProcessor(
                        new StdDeviceInfoProcessor(stdProcessorParent, (DeviceInfo) capability));
                break;
            case FirmwareVersion:
                registerProcessor(new StdFirmwareVersionProcessor(stdProcessorParent,
                        (FirmwareVersion) capability));
                break;
            case FirmwareUpgrade:
                registerProcessor(new StdFirmwareUpgradeProcessor(stdProcessorParent,
                        (FirmwareUpgrade) capability));
                break;
            case ActivityDownload:
                registerProcessor(new StdActivityDownloadProcessor(stdProcessorParent,
                        (ActivityDownload) capability));
                break;
            case CalibrationStatus:
                registerProcessor(new StdCalibrationStatusProcessor(stdProcessorParent,
                        (CalibrationStatus) capability));
                break;
            case KickrBike:
                registerProcessor(new StdKickrBikeProcessor(stdProcessorParent,
                        (KickrBike) capability));
                break;
            case KickrAdvanced:
                registerProcessor(new StdKickrAdvancedProcessor(stdProcessorParent,
                        (KickrAdvanced) capability));
                break;
            case Kickr:
                registerProcessor(new StdKickrProcessor(stdProcessorParent, (Kickr) capability));
                break;
            case SpinDownAdvanced:
                registerProcessor(new StdSpinDownAdvancedProcessor(stdProcessorParent,
                        (SpinDownAdvanced) capability));
                break;
            case SpinDown:
                registerProcessor(
                        new StdSpinDownProcessor(stdProcessorParent, (SpinDown) capability));
                break;
            case ManualZeroCalibration:
                registerProcessor(new StdManualZeroProcessor(stdProcessorParent,
                        (ManualZeroCalibration) capability));
                break;
            case KickrCfg:
                registerProcessor(
                        new StdKickrCfgProcessor(stdProcessorParent, (KickrCfg) capability));
                break;
            case CruxCapability:
                registerProcessor(new StdCruxCapabilityProcessor(stdProcessorParent,
                        (CruxCapability) capability));
                break;
            case BikeRadar:
                registerProcessor(
                        new StdBikeRadarProcessor(stdProcessorParent, (BikeRadar) capability));
                break;
            case DeviceTap:
                registerProcessor(
                        new StdDeviceTapProcessor(stdProcessorParent, (DeviceTap) capability));
                break;
            case ActivityControl:
                registerProcessor(new StdActivityControlProcessor(stdProcessorParent,
                        (ActivityControl) capability));
                break;
            case GearSelection:
                // CruxCapability takes precedence over this capability
                Log.v(TAG, "onNewCapabilityDetected", capability,
                        "ignored to avoid conflict with CruxCapability");
                break;
            // A BoltSensor gets a remote-sensor processor and also serves as a battery source,
            // sharing one StdBatteryProcessor with any Battery or BatteryPercent capability.
            case BoltSensor:
                BoltSensor boltSensor = (BoltSensor) capability;
                registerProcessor(new StdRemoteSensorProcessor(stdProcessorParent, boltSensor));
                StdBatteryProcessor p = getProcessor(StdBatteryProcessor.class);
                if (p == null) { // Add a batteryProcessor for the BoltSensor
                    registerProcessor(new StdBatteryProcessor(stdProcessorParent, boltSensor));
                } else { // Add the BoltSensor as a capability to be processed
                    p.addCap(boltSensor);
                }
                break;
            // Battery, BatteryPercent and BoltSensor all feed one StdBatteryProcessor: the first
            // creates it, later ones are added to it with addCap.
            case Battery:
                StdBatteryProcessor pp = getProcessor(StdBatteryProcessor.class);
                if (pp == null) {
                    registerProcessor(
                            new StdBatteryProcessor(stdProcessorParent, (Battery) capability));
                } else {
                    pp.addCap((Battery) capability);
                }
                break;
            case BatteryPercent:
                StdBatteryProcessor ppp = getProcessor(StdBatteryProcessor.class);
                if (ppp == null) {
                    registerProcessor(new StdBatteryProcessor(stdProcessorParent,
                            (BatteryPercent) capability));
                } else {
                    ppp.addCap((BatteryPercent) capability);
                }
                break;
            case WahooSensorDiagnostic:
                registerProcessor(new StdWahooSensorDiagnosticProcessor(stdProcessorParent,
                        (WahooSensorDiagnostic) capability));
                break;
            case GenericGrade:
                registerProcessor(
                        new StdGradeProcessorGeneric(stdProcessorParent, (GenericGrade) capability));
                break;
            case GenericSpeed:
                registerProcessor(
                        new StdSpeedProcessorGeneric(stdProcessorParent, (GenericSpeed) capability));
                break;
            case GenericCadence:
                registerProcessor(new StdCadenceProcessorGeneric(stdProcessorParent,
                        (GenericCadence) capability));
                break;
            case RunSpeed:
                registerProcessor(
                        new StdSpeedProcessorRun(stdProcessorParent, (RunSpeed) capability));
                break;
            case RunStepRate:
                registerProcessor(
                        new StdCadenceProcessorRun(stdProcessorParent, (RunStepRate) capability));
                break;
            case RunSmoothness:
                registerProcessor(new StdRunSmoothnessProcessor(stdProcessorParent,
                        (RunSmoothness) capability));
                break;
            case RunCalibration:
                registerProcessor(new StdRunCalibrationProcessor(stdProcessorParent,
                        (RunCalibration) capability));
                break;
            case Headwind:
                registerProcessor(
                        new StdHeadwindProcessor(stdProcessorParent, (Headwind) capability));
                break;
            // Button input is turned into a shifting processor only for SHIMANO_DI2; for other
            // products it is ignored but still broadcast.
            case ButtonInput:
                if (getProductType() == ProductType.SHIMANO_DI2) {
                    registerProcessor(new StdShiftingProcessor(stdProcessorParent,
                            (ButtonInput) capability));
                }
                break;
            case Connection:
                registerProcessor(
                        new StdConnectionProcessor(stdProcessorParent, (Connection) capability));
                break;
            case ConfirmConnection:
                registerProcessor(new StdConfirmConnectionProcessor(stdProcessorParent,
                        (ConfirmConnection) capability));
                break;
            case Lev:
                registerProcessor(new StdLevProcessor(stdProcessorParent, (Lev) capability));
                break;
            case Moxy:
                registerProcessor(new StdMoxyProcessor(stdProcessorParent, (Moxy) capability));
                break;
            case Rflkt:
                registerProcessor(new StdRflktProcessor(stdProcessorParent, (Rflkt) capability));
                break;
            case Powrlink:
                registerProcessor(
                        new StdPowrlinkProcessor(stdProcessorParent, (Powrlink) capability));
                break;
            case BoltFile:
                registerProcessor(
                        new StdBoltFileProcessor(stdProcessorParent, (BoltFile) capability));
                break;
            case RawAntBtle:
                registerProcessor(
                        new StdRawAntBtleProcessor(stdProcessorParent, (RawAntBtle) capability));
                break;
            // Like GearSelection, only logged here; the broadcast below still goes out.
            case CrankLength:
                // CruxCapability takes precedence over this capability
                Log.v(TAG, "onNewCapabilityDetected", capability,
                        "ignored to avoid conflict with CruxCapability");
                break;
            // One pedal-monitor processor per sensor; further PioneerPedalMonitor capabilities are
            // added to it, and the ANT id is passed only on creation.
            case PioneerPedalMonitor:
                int antId = getAntId();
                StdPioneerPmProcessor p2 = getProcessor(StdPioneerPmProcessor.class);
                if (p2 == null) {
                    registerProcessor(new StdPioneerPmProcessor(stdProcessorParent,
                            (PioneerPedalMonitor) capability, antId));
                } else {
                    p2.registerCap((PioneerPedalMonitor) capability);
                }
                break;
            // Unknown types get no processor but are still broadcast.
            default:
                Log.w(TAG, "connectProcessor unhandled CapabilityType", capabilityType);
                break;
        }

        // The count logged is lookup entries, which includes superclass keys, so it can exceed the
        // number of processors.
        Log.i(TAG, "connectProcessor", mProcessorLookup.size(), "processors");
        Listener.notifyCapabilityTypeDetected(getContext(), mSensorId, capabilityType);
    }

    /**
     * Registers under the processor's class and each superclass up to StdProcessor; on a clash the
     * lower priority value wins, and a processor that wins no key is released.
     */
    @SuppressWarnings("unchecked")
    protected synchronized void registerProcessor(@NotNull StdProcessor stdProcessor) {
        // Example: a processor of class B extending A extending StdProcessor is tried under key B,
        // then A, and stops at StdProcessor.
        Class<?> stdProcessorClass = stdProcessor.getClass();
        boolean added = false;

        // Registered with the preferred-processors registry up front; undone at the end if it
        // takes no key.
        StdPreferredProcessors.get().register(stdProcessor);

        // Register under the processor's class and each superclass below StdProcessor
        while (true) {
            // StdProcessor itself is never a key, and the loop stops there.
            if (stdProcessorClass.equals(StdProcessor.class)) {
                break;
            }

            if (!mProcessorLookup.containsKey(stdProcessorClass)) {
                // added makes sure the processor enters mProcessors only once, however many keys
                // it takes.
                if (!added) {
                    mProcessors.add(stdProcessor);
                    added = true;
                }
                mProcessorLookup.put((Class<StdProcessor>) stdProcessorClass, stdProcessor);
            } else {
                StdProcessor oldStdProcessor = mProcessorLookup.get(stdProcessorClass);
                // A smaller priority value wins: an old value of 2 against a new value of 1
                // replaces the old; equal values keep the old processor.
                if (oldStdProcessor.getProcessorPriority() > stdProcessor.getProcessorPriority()) {
                    Log.w(TAG, "registerProcessor new processor higher priority, replacing",
                            stdProcessorClass);
                    mProcessorLookup.remove(stdProcessorClass);
                    // The old processor is released only if it was still in the list, so one
                    // already removed under another key is not released twice.
                    if (mProcessors.remove(oldStdProcessor)) {
                        StdPreferredProcessors.get().unregister(oldStdProcessor);
                        oldStdProcessor.onReleased();
                    }
                    if (!added) {
                        mProcessors.add(stdProcessor);
                        added = true;
                    }
                    mProcessorLookup.put((Class<StdProcessor>) stdProcessorClass, stdProcessor);
                } else {
                    Log.w(TAG, "registerProcessor already registered", stdProcessorClass);
                }
            }

            stdProcessorClass = stdProcessorClass.getSuperclass();
        }

        // A processor that lost every key never entered the list, so its registry entry is undone
        // and it is released here.
        if (!added) {
            StdPreferredProcessors.get().unregister(stdProcessor);
            stdProcessor.onReleased();
        }
    }

    /**
     * Forwards a global config change to every processor.
     */
    void onCfgChanged(StdCfgType stdCfgType) {
        for (StdProcessor processor : mProcessors) {
            processor.onCfgChanged(stdCfgType);
        }
    }

    /**
     * Forwards a per-sensor config change to every processor.
     */
    void onSensorCfgChanged(StdSensorCfgType stdSensorCfgType) {
        for (StdProcessor processor : mProcessors) {
            processor.onSensorCfgChanged(stdSensorCfgType);
        }
    }

    /**
     * Restarts the left-at-home timer.
     */
    void resetLeftAtHomeDuration() {
        // Zeroes the count that getTargetState compares with the left-at-home timeout, so a
        // waiting sensor may try again.
        Log.i(TAG, "resetLeftAtHomeDuration");
        synchronized (this.mustLock) {
            mustLock.leftAtHomeDurationSec = 0;
        }
    }

    //-------------------------------------------------------------------------------------------
    // PRIVATE

    private boolean checkMergePioneerConnectionParams(int antId) {
        // Tries three ANT params with device types 11, 12 and 1 and the sensor's ANT id; returns
        // true if any was newly merged.
        boolean hasMerged = false;

        // |= is used rather than ||, so all three merges run even after one succeeds.
        hasMerged |= merge(new ANTConnectionParams(11,
                antId, 0)).newlyMerged();

        hasMerged |= merge(new ANTConnectionParams(12,
                antId, 0)).newlyMerged();

        hasMerged |= merge(new ANTConnectionParams(1,
                antId, 0)).newlyMerged();

        return hasMerged;
    }

    /**
     * The first non-null capability of that type across held connections, in list order; null if
     * none has it.
     */
    private Capability getCapability(CapabilityType capabilityType) {
        for (SensorConnection sensorConnection : mSensorConnections) {
            Capability capability = sensorConnection.getCurrentCapability(capabilityType);

            if (capability != null) {
                return capability;
            }
        }
        return null;
    }

    /**
     * Decides whether connections should be held: never if unrequested, always if connected,
     * otherwise only if connecting is allowed and the left-at-home limit is not passed.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    private boolean getTargetState(boolean connectingAllowed, boolean connected,
                                   int leftAtHomeTimeoutSec) {
        // No requesting client always means release, whatever the other inputs.
        if (!isRequested()) {
            return false;
        }

        // An already connected sensor stays, even when connecting is no longer allowed or the
        // timeout has passed.
        if (!connected) {
            if (!connectingAllowed) {
                Log.v(TAG, "getTargetState connecting not allowed");
                return false;
            } else {
                synchronized (mustLock) {
                    if (leftAtHomeTimeoutSec > 0) {
                        // Strictly greater: with a 60 poll timeout, a count of 60 still connects
                        // and 61 stops.
                        if (mustLock.leftAtHomeDurationSec > leftAtHomeTimeoutSec) {
                            Log.v(TAG, "getTargetState left-at-home timeout reached");
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Disconnects and drops every connection, then releases and drops every processor, because
     * processors wrap capabilities of those connections.
     */
    private void releaseAllSensorConnections() {
        for (SensorConnection sensorConnection : mSensorConnections) {
            Log.i(TAG, "releaseAllSensorConnections disconnect", sensorConnection);
            sensorConnection.disconnect();
        }
        // Clearing is needed so requestAllSensorConnections' empty-list assertion holds and
        // updateState sees the sensor as released.
        mSensorConnections.clear();

        // Each processor is unregistered from the preferred registry before onReleased.
        for (StdProcessor processor : mProcessors) {
            StdPreferredProcessors.get().unregister(processor);
            processor.onReleased();
        }
        // List and lookup are both cleared so getProcessor returns null until capabilities are
        // detected again.
        mProcessors.clear();
        mProcessorLookup.clear();
    }

    /**
     * Creates one connection per preferred ConnectionParams; must only run after a release or
     * while nothing is held.
     */
    private void requestAllSensorConnections() {
        Log.assertTrue(mSensorConnections.isEmpty(), "sensors must be empty");

        // The track config is read once and handed to every connection made in this pass.
        CruxTrackCfg cruxTrackCfg = StdCfgManager.get().getCruxTrackCfg();

        for (ConnectionParams connectionParams : getAllPreferredConnectionParams()) {
            Log.v(TAG, "requestAllSensorConnections", connectionParams);

            // With feature 17 enabled, ANT params are skipped and no connection is made for them.
            if (Features.isEnabled(17) && connectionParams.getNetworkType()
                                                          .isAnt()) {
                Log.v(TAG, "requestAllSensorConnections, ANT Stack disabled, ignoring cp",
                        connectionParams);
                continue;
            }

            // The listener is attached before the connection joins the list; state callbacks
            // resolve over the list, so a callback in between would leave this one out.
            SensorConnection sensorConnection =
                    HardwareConnectorManager.get().requestSensorConnection(connectionParams,
                            cruxTrackCfg, mSensorId);
            sensorConnection.addListener(mSensorConnectionListener);
            mSensorConnections.add(sensorConnection);
        }
        Log.v(TAG, "requestAllSensorConnections", mSensorConnections.size());
    }

    /**
     * Compares holding connections with the target and requests or releases only when they differ.
     */
    private void updateState(boolean connectingAllowed, boolean connected,
                             int leftAtHomeTimeoutSec) {
        // "Prev" means connection objects are held, not that the sensor is connected; a held but
        // still-connecting sensor counts as true.
        final boolean connectedPrev = !mSensorConnections.isEmpty();
        final boolean connectedBest = getTargetState(connectingAllowed, connected,
                leftAtHomeTimeoutSec);

        // Nothing to do when holding matches the target, which stops a rebuild on every poll.
        if (connectedPrev == connectedBest) {
            return; // Already in target state
        }

        if (connectedBest) { // Request sensor
            ConnectionParamsSet cps = getConnectionParamsSet();
            // A set holding ANT type 11 or 12 gets the extra ANT params merged before connecting,
            // so they are part of the preferred list.
            if (cps.contains(11)
                    || cps.contains(12)) {
                checkMergePioneerConnectionParams(getAntId());
            }

            requestAllSensorConnections();
        } else { // Release sensor
            // Dropping connections here also drops all processors.
            releaseAllSensorConnections();
        }
    }

    //-------------------------------------------------------------------------------------------

    public interface Parent {
        /**
         * Posts a StdRunnable through the owner of this sensor.
         */
        void post(@NonNull StdManager.StdRunnable<?> r);

        /**
         * Context used for resources and local broadcasts.
         */
        Context getContext();

        /**
         * Null means no workout; StdProcessorParent reads non-null as live and true as active.
         */
        @Nullable
        Boolean getWorkoutState();

        /**
         * Called after processors hear of an aggregate state change and before the broadcast.
         */
        void onConnectionStateChanged(StdSensor stdSensor, SensorConnectionState state);
    }

    //-------------------------------------------------------------------------------------------

    private class StdProcessorParent
            implements
            StdProcessor.Parent,
            StdKickrProcessor.Parent,
            StdSpeedProcessorBike.Parent,
            StdPowerProcessorBike.Parent,
            StdRateProcessor.Parent,
            StdElevationProcessorBarom.Parent,
            StdRflktProcessor.Parent,
            StdActivityDownloadProcessor.Parent,
            StdCadenceProcessorBike.Parent,
            StdKickrAdvancedProcessor.Parent,
            StdRemoteSensorProcessor.Parent,
            StdDeviceInfoProcessor.Parent,
            StdFirmwareVersionProcessor.Parent,
            StdFirmwareUpgradeProcessor.Parent,
            StdCruxCapabilityProcessor.Parent,
            StdPioneerPmProcessor.Parent,
            StdWahooSensorDiagnosticProcessor.Parent,
            StdManualZeroProcessor.Parent,
            StdConnectionProcessor.Parent {

        /**
         * StdProcessorParent is the one callback object each processor gets; it mostly forwards to
         * this StdSensor. The app token comes from the overridable getAppToken.
         */
        @Override
        public String getAppToken() {
            return StdSensor.this.getAppToken();
        }

        /**
         * The first matching capability across all held connections.
         */
        @Override
        public Capability getCapability(CapabilityType capabilityType) {
            return StdSensor.this.getCapability(capabilityType);
        }

        /**
         * The Parent's Context, as in getContext on the sensor.
         */
        @Override
        public Context getContext() {
            return mParent.getContext();
        }

        /**
         * Same lookup as StdSensor.getDeviceInfo; null without a device-info processor.
         */
        @Override
        @Nullable
        public String getDeviceInfo(@NonNull DeviceInfo.Type type) {
            StdDeviceInfoProcessor p = getProcessor(StdDeviceInfoProcessor.class);
            if (p == null) {
                return null;
            }
            return p.getDeviceInfo(type);
        }

        /**
         * Lets processors read the combined upgrade status, including autoFwu.
         */
        @NonNull
        @Override
        public StdSensorFwuStatus getFwuStatus() {
            return StdSensor.this.getFwuStatus();
        }

        @Override
        public ProductType getProductType() {
            return mConnectionParamsSet.getProductType();
        }

        @Override
        public int getFitDeviceIndex() {
            return StdSensor.this.getFitDeviceIndex();
        }

        @Nullable
        @Override
        public String getRecommendedFirmwareVersion() {
            return StdSensor.this.getRecommendedFirmwareVersion();
        }

        @Override
        public Collection<SensorConnection> getSensorConnections() {
            return StdSensor.this.getSensorConnections();
        }

        @Override
        public int getSensorId() {
            return StdSensor.this.getSensorId();
        }

        @Override
        public String getSensorName() {
            return StdSensor.this.getName();
        }

        @Override
        public SensorType getSensorType() {
            return mConnectionParamsSet.getSensorType();
        }

        @Override
        public boolean isConnected() {
            return StdSensor.this.isConnected();
        }

        // For a KICKR: null if no KICKR CLIMB is found, else whether it is connected
        @Nullable
        @Override
        public Boolean isTiltDeviceAvailable() {
            // Without a KickrAdvanced processor the answer is false, not null.
            StdKickrAdvancedProcessor p = getProcessor(StdKickrAdvancedProcessor.class);
            if (p == null) { // Don't touch any tilt device unless there is a tilt processor
                return false;
            }

            // KICKR products depend on a separate climb remote sensor; other products answer with
            // their own connection state.
            boolean isKickr = getProductType().isKickr(false);

            if (isKickr) {
                StdRemoteSensor climber = null;
                for (StdRemoteSensor rs : StdSensor.this.getRemoteOnlySensors(false)) {
                    if (rs.getProductType() == ProductType.WAHOO_KICKR_CLIMB) {
                        climber = rs;
                        break;
                    }
                }
                // For a KICKR, null means no climb remote was found; otherwise its connected
                // state.
                return climber != null
                        ? Boolean.valueOf(climber.getConnectionState().isConnected()) : null;
            } else {
                return StdSensor.this.getConnectionState().isConnected();
            }

        }

        /**
         * True when the profile manager finds this sensor paired to anything.
         */
        @Override
        public boolean isSensorPaired() {
            return StdSensorProfileManager.get().isPairedToAny(StdSensor.this);
        }

        /**
         * False when there is no spin-down processor.
         */
        @Override
        public boolean isSpindownInProgress() {
            StdSpinDownProcessor p = getProcessor(StdSpinDownProcessor.class);

            return p != null && p.getState().inProgress();
        }

        /**
         * Active only when the Parent reports TRUE; null or FALSE are inactive.
         */
        @Override
        public boolean isWorkoutActive() {
            Boolean workoutState = StdSensor.this.getParent().getWorkoutState();
            return workoutState != null && workoutState;
        }

        /**
         * Live whenever a workout state exists, whether true or false.
         */
        @Override
        public boolean isWorkoutLive() {
            return StdSensor.this.getParent().getWorkoutState() != null;
        }

        @Override
        public void onDeviceInfo(DeviceInfo.Type type, String info) {
            StdSensor.this.onDeviceInfo(type, info);
        }

        @Override
        public void onFwuStatusChanged() {
            StdSensor.this.onFwuStatusChanged();
        }

        @Override
        public void onRemoteSensorCfgSyncRequired(int sensorId) {
            StdSensor.this.onRemoteSensorCfgSyncRequired(sensorId);
        }

        @Override
        public boolean releaseSensor(@NonNull Object requester) {
            return StdSensor.this.release(requester);
        }

        @Override
        public boolean requestSensor(@NonNull Object requester) {
            return StdSensor.this.request(requester);
        }

    }

    //-------------------------------------------------------------------------------------------

    protected void onRemoteSensorCfgSyncRequired(int sensorId) {
    }

    //-------------------------------------------------------------------------------------------

    private static class MustLock {

        /**
         * MustLock holds the state shared between poll, listener and caller threads; every field
         * is guarded by its monitor. autoFwu forces BTLE and makes upgrade status changes act.
         */
        boolean autoFwu;

        /**
         * Whatever setLiveDisplayName stored; only written here.
         */
        Object liveDisplayName;

        /**
         * Polls spent connecting while at home; compared with the timeout in getTargetState.
         */
        long leftAtHomeDurationSec = 0;

        /**
         * Consecutive connected polls.
         */
        long connectedDurationSec = 0;

        /**
         * Consecutive non-connected polls; 10 or more turns SEARCHING into NOT_FOUND.
         */
        long notConnectedDurationSec = 0;

        /**
         * Aggregate state over all connections; starts DISCONNECTED, like an empty list.
         */
        SensorConnectionState state = SensorConnectionState.DISCONNECTED;

        /**
         * FIT device index used by this sensor in the current workout, -1 if none.
         */
        int fitDeviceIndex = -1;
    }

    //-------------------------------------------------------------------------------------------

    public static String getDisplayName(@NonNull Context context, int sensorId, ProductType productType, Integer antId) {
        // Static form for callers without a StdSensor instance; unlike the instance method it does
        // not trim the name.
        StdCfgManager cfgMgr = StdCfgManager.get();
        String mySensorDisplayName = cfgMgr.getSensorDisplayName(null, sensorId);
        if (TextUtils.isEmpty(mySensorDisplayName)) {
            mySensorDisplayName = ProductTypeResources.getName(context, productType);
        }

        // A null or negative antId adds nothing; 4321 appends " 4321".
        if (antId != null && antId >= 0) {
            mySensorDisplayName += " " + antId;
        }
        return mySensorDisplayName;
    }

    /**
     * Folds all connection states into one by rank CONNECTED > CONNECTING > DISCONNECTING >
     * DISCONNECTED; an empty list is DISCONNECTED.
     */
    @NonNull
    private static SensorConnectionState resolveSensorConnectionState(
            CopyOnWriteArrayList<SensorConnection> sensorConnections) {
        if (sensorConnections.isEmpty()) {
            return SensorConnectionState.DISCONNECTED;
        }

        // Ranks are 3 to 0 and the highest wins; example: one CONNECTING and one DISCONNECTED
        // connection give CONNECTING.
        int state = 0;
        for (SensorConnection sensorConnection : sensorConnections) {
            switch (sensorConnection.getConnectionState()) {
                case CONNECTED:
                    state = Math.max(state, 3);
                    break;
                case CONNECTING:
                    state = Math.max(state, 2);
                    break;
                case DISCONNECTING:
                    state = Math.max(state, 1);
                    break;
                case DISCONNECTED:
                    state = Math.max(state, 0);
                    break;
            }
        }
        switch (state) {
            case 3:
                return SensorConnectionState.CONNECTED;
            case 2:
                return SensorConnectionState.CONNECTING;
            case 1:
                return SensorConnectionState.DISCONNECTING;
            case 0:
                return SensorConnectionState.DISCONNECTED;
            // Only reachable if a rank outside 0 to 3 were set; asserts and falls back to
            // DISCONNECTED.
            default:
                Log.assert_(state);
                return SensorConnectionState.DISCONNECTED;
        }
    }

    //-------------------------------------------------------------------------------------------

    public static class Listener extends LocalIntentListener {
        //-------------------------------------------------------------------------------------------
        // INTENTS

        private static final String PREFIX = "StdSensor.";

        /**
         * Listener sends and receives this sensor's local broadcasts: the static notify methods
         * build intents carrying the sensor id, and subclasses override the empty on-methods to
         * react. Each action name is "StdSensor." plus the event name.
         */
        private static final String AVAILABILITY_CHANGED = PREFIX + "AVAILABILITY_CHANGED";

        private static final String CONNECTION_STATE_CHANGED = PREFIX + "CONNECTION_STATE_CHANGED";

        private static final String FWU_STATUS_CHANGED = PREFIX + "FWU_STATUS_CHANGED";

        private static final String REQUESTED_CHANGED = PREFIX + "REQUESTED_CHANGED";

        private static final String MERGED = PREFIX + "MERGED";

        private static final String CAPABILITY_DETECTED = PREFIX + "CAPABILITY_DETECTED";

        /**
         * Dispatches by action to the matching override.
         */
        @Override
        protected void onReceive(String action, Intent intent) {
            // An intent without a sensor id is ignored, so a real sensor id of -1 could never be
            // delivered.
            final int sensorId = intent.getIntExtra("sensorId", -1);

            if (sensorId == -1) {
                return;
            }

            // A null state or capability type is dropped rather than passed on.
            switch (action) {
                case CONNECTION_STATE_CHANGED:
                    SensorConnectionState state =
                            (SensorConnectionState) intent.getSerializableExtra("state");
                    if (state != null) {
                        onConnectionStateChanged(sensorId, state);
                    }
                    break;
                case AVAILABILITY_CHANGED:
                    boolean available = intent.getBooleanExtra("available", false);
                    onAvailabilityChanged(sensorId, available);
                    break;
                case REQUESTED_CHANGED:
                    boolean requested = intent.getBooleanExtra("requested", false);
                    onRequestedStateChanged(sensorId, requested);
                    break;
                case MERGED:
                    onMerged(sensorId);
                    break;
                case CAPABILITY_DETECTED:
                    CapabilityType capabilityType =
                            (CapabilityType) intent.getSerializableExtra("capabilityType");
                    if (capabilityType != null) {
                        onCapabilityDetected(sensorId, capabilityType);
                    }
                    break;
                case FWU_STATUS_CHANGED:
                    onFwuStatusChanged(sensorId);
                    break;
            }
        }

        /**
         * Registers every action this listener handles; one left out here would never reach
         * onReceive.
         */
        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(CONNECTION_STATE_CHANGED);
            filter.addAction(AVAILABILITY_CHANGED);
            filter.addAction(REQUESTED_CHANGED);
            filter.addAction(MERGED);
            filter.addAction(CAPABILITY_DETECTED);
            filter.addAction(FWU_STATUS_CHANGED);
        }

        /**
         * Every intent carries the sensor id under "sensorId", which onReceive requires.
         */
        private static Intent createIntent(String action, int sensorId) {
            Intent intent = new Intent(action);
            intent.putExtra("sensorId", sensorId);
            return intent;
        }

        /**
         * The state enum goes in as a Serializable extra and is read back with
         * getSerializableExtra.
         */
        private static void notifyConnectionStateChanged(Context context, int sensorId,
                                                         SensorConnectionState state) {
            Intent intent = createIntent(CONNECTION_STATE_CHANGED, sensorId);
            intent.putExtra("state", state);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyAvailabilityChanged(Context context, int sensorId,
                                                      boolean available) {
            Intent intent = createIntent(AVAILABILITY_CHANGED, sensorId);
            intent.putExtra("available", available);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyRequestedStateChanged(Context context, int sensorId,
                                                        boolean requested) {
            Intent intent = createIntent(REQUESTED_CHANGED, sensorId);
            intent.putExtra("requested", requested);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyMerged(Context context, int sensorId) {
            Intent intent = createIntent(MERGED, sensorId);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyCapabilityTypeDetected(Context context, int sensorId,
                                                         CapabilityType capabilityType) {
            Intent intent = createIntent(CAPABILITY_DETECTED, sensorId);
            intent.putExtra("capabilityType", capabilityType);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyFwuStatusChanged(Context context, int sensorId) {
            Intent intent = createIntent(FWU_STATUS_CHANGED, sensorId);
            sendLocalBroadcast(context, intent);
        }

        /**
         * Empty hooks: a subclass overrides only the events it needs.
         */
        protected void onConnectionStateChanged(int sensorId, SensorConnectionState state) {
        }

        protected void onAvailabilityChanged(int sensorId, boolean isAvailable) {
        }

        protected void onRequestedStateChanged(int sensorId, boolean requested) {
        }

        protected void onMerged(int sensorId) {
        }

        protected void onCapabilityDetected(int sensorId, CapabilityType capabilityType) {
        }

        protected void onFwuStatusChanged(int sensorId) {
        }

    }

}
