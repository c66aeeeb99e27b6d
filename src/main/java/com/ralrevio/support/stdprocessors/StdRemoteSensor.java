/*
 * Tracks the state of one sensor reported by a proxy device. It holds the latest status record
 * plus any sensors nested beneath it, which together form a tree. Fresh records arrive through the
 * package-private update, and setStale records when a sensor stopped being reported so that
 * isExpired can age it out. Every field that changes after construction lives in one MustLock
 * object, which is also the monitor all such reads and writes synchronize on. Firmware checks run
 * asynchronously through FirmwareChecker2 and report back by a local broadcast that Listener
 * subclasses receive, while the matches helpers link these sensors to locally known StdSensor
 * entries by ANT and BTLE identifiers.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.net.NetworkChecker;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.Convert;
import com.ralrevio.common.util.LocaleUtils;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.bolt.BoltSensor;
import com.ralrevio.connector.conn.connections.params.ANTConnectionParams;
import com.ralrevio.connector.conn.connections.params.BTLEConnectionParams;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothDevice;
import com.ralrevio.connector.firmware.FirmwareChecker2;
import com.ralrevio.connector.firmware.FirmwareVersion;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorStatus;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltWftnpStatus;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.resources.ProductTypeResources;
import com.ralrevio.support.stdsensors.StdSensor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class describes a sensor (its state) that is hosted on a remote (proxy) device.
 */
public class StdRemoteSensor {

    /**
     * Shared tag for the static methods and Listener, which have no instance and so cannot use
     * mTag.
     */
    private static final String TAG = "StdRemoteSensor";

    /**
     * Per-instance log tag that appends the proxy token and proxy sensor id, so log lines from
     * different remote sensors can be told apart.
     */
    private final String mTag;

    /**
     * Groups every field that changes after construction; the instance itself is the monitor each
     * method synchronizes on, so these fields must only be read or written inside synchronized
     * (state).
     */
    private static class MustLock {

        /**
         * Sensors hosted beneath this one; findRemoteSensor and populateAllRemoteSensors walk it
         * recursively, treating this instance as the root of a tree.
         */
        final Array<StdRemoteSensor> remoteSensors = new Array<StdRemoteSensor>();

        /**
         * Latest status record; update swaps in a new record rather than changing this one, so
         * getters see whichever record was current when they took the lock.
         */
        CruxBoltSensorStatus sensorStatus;

        /**
         * Uptime in ms when the sensor was first marked stale, or null when it is not stale;
         * setStale sets it only once and update clears it.
         */
        Long staleTimeMs = null;

        /**
         * Tri-state result: null means unknown (no check yet, or reset by a firmware version
         * change), otherwise the value recorded by the checker callbacks.
         */
        Boolean isFirmwareUpgradeRequired;

        /**
         * Non-null once a check has been started; while set it blocks
         * checkIfFirmwareUpgradeRequired from starting another, until update clears it on a
         * firmware version change.
         */
        FirmwareChecker2 firmwareChecker2;

        MustLock(CruxBoltSensorStatus sensorStatus) {
            this.sensorStatus = sensorStatus;
        }

    }

    private final MustLock state;

    /**
     * May be null; getDisplayName skips the user-name lookup in that case.
     */
    private final String mProxyAppToken;

    /**
     * Sent as the proxySensorId extra when a firmware update is required.
     */
    private final int mProxySensorId;

    /**
     * Product type of the proxy, used by getDisplayName to pick short labels.
     */
    private final ProductType mProxyProductType;

    /**
     * Proxy identity is fixed for the object's life while the status goes into the lock-guarded
     * state; for example token "abc" and id 3 give the tag "StdRemoteSensor-abc-3".
     */
    StdRemoteSensor(String proxyAppToken, int proxySensorId, ProductType pproxyProductType, CruxBoltSensorStatus sensorStatus) {
        mProxyAppToken = proxyAppToken;
        mProxySensorId = proxySensorId;
        mProxyProductType = pproxyProductType;
        this.state = new MustLock(sensorStatus);
        this.mTag = TAG + "-" + proxyAppToken + "-" + proxySensorId;
    }

    /**
     * Check to see if this device's firmware is up to date.
     * <p>
     * This is an async call.
     * <p>
     * Information can be obtained via {@link Listener}.
     */
    public void checkIfFirmwareUpgradeRequired(final Context context) {
        // The whole setup runs under the lock, so two concurrent callers cannot both see a null
        // checker and start two checks.
        synchronized (state) {
            if (state.firmwareChecker2 != null) {
                return;
            }

            final String firmwareVersion = state.sensorStatus.getFirmwareVersion();
            final String hardwareVersion = state.sensorStatus.getHardwareVersion();
            // Both versions must be non-empty; returning without storing a checker leaves the way
            // open to retry after update supplies the versions.
            if (firmwareVersion.isEmpty() || hardwareVersion.isEmpty()) {
                Log.i(mTag, "checkIfFirmwareUpgradeRequired not enough info fw=" + firmwareVersion + " hw=" + hardwareVersion);
                return;
            }

            // The hardware version must parse as an integer; -1 is the default for an unparseable
            // string, so that value aborts the check.
            final int hardwareVersionInt = Convert.toInt(hardwareVersion, -1);
            if (hardwareVersionInt == -1) {
                Log.e(mTag, "checkIfFirmwareUpgradeRequired non integer hardwareVersion=" + hardwareVersion);
                return;
            }

            // No checker is stored when offline, so a later call can retry once a network is
            // present.
            if (!NetworkChecker.isNetworkAvailable(context)) {
                Log.i(mTag, "checkIfFirmwareUpgradeRequired no network");
                return;
            }

            Log.i(mTag, "checkIfFirmwareUpgradeRequired checking fw=" + firmwareVersion + " hw=" + hardwareVersionInt);

            final ProductType productType = state.sensorStatus.getProductType();

            // The checker is stored before checkFirmwareUsingDeviceInfo is called, so the null
            // guard above holds while the check is in progress; each callback takes the same lock
            // because it writes the shared result.
            state.firmwareChecker2 = new FirmwareChecker2(context, productType) {

                @Override
                protected void onFirmwareUpToDate() {
                    Log.i(mTag, "checkIfFirmwareUpgradeRequired onFirmwareUpToDate");
                    synchronized (state) {
                        state.isFirmwareUpgradeRequired = false;
                    }
                }

                @Override
                protected void onFirmwareUpdateRequired(final String fromVersion, final String toVersion) {
                    // The result is recorded under the lock, but the broadcast below is sent after
                    // the block ends so the lock is not held while notifying.
                    synchronized (state) {
                        Log.i(mTag, "checkIfFirmwareUpgradeRequired onFirmwareUpdateRequired", fromVersion, toVersion);
                        state.isFirmwareUpgradeRequired = true;
                    }
                    Listener.notifyFirmwareUpdateRequired(context, mProxySensorId, getRemoteSensorId());
                }
            };

            // The returned flag is only logged; the checker stays stored either way, so no new
            // check starts until update clears it.
            final boolean checkedFw = state.firmwareChecker2.checkFirmwareUsingDeviceInfo(firmwareVersion, hardwareVersionInt);
            Log.i(mTag, "checkIfFirmwareUpgradeRequired checkFirmwareUsingDeviceInfo " + ToString.ok(checkedFw));
        }
    }

    /**
     * Returns the first StdSensor that matches by ANT or BTLE id per matches(StdSensor), or null
     * when none does or the collection is empty.
     */
    public StdSensor existsIn(Collection<StdSensor> stdSensors) {
        for (StdSensor stdSensor : stdSensors) {
            if (matches(stdSensor)) {
                return stdSensor;
            }
        }
        return null;
    }

    /**
     * @return the ANT device number of the remote sensor.
     */
    public int getAntDeviceNumber() {
        // Prefers the first ANT id's device number; otherwise derives one from the first BTLE id's
        // advertising name and the product type; with neither kind of id it falls back to 1.
        BoltSensor.BANTSensorId antId = getBANTSensorId();
        if (antId != null) {
            return antId.getDeviceNumber();
        }
        BoltSensor.BBTLESensorId btleId = getBBTLESensorId();
        if (btleId != null) {
            return BTLEConnectionParams.parseAntDeviceNumber(btleId.getAdvertisingName(), getProductType());
        }
        return 1;
    }

    /**
     * @return the battery as a percentage.
     */
    public int getBatteryPercent() {
        synchronized (state) {
            return state.sensorStatus.getBatteryPercent();
        }
    }

    /**
     * The lock is held only while fetching the record; the list is then read from that record
     * outside the lock.
     */
    public List<BoltSensor.BANTSensorId> getBANTSensorIds() {
        return getBSensorStatus().getBANTSensorIds();
    }

    /**
     * Only the first BTLE id is returned; null when the status lists none.
     */
    public BoltSensor.BBTLESensorId getBBTLESensorId() {
        synchronized (state) {
            List<BoltSensor.BBTLESensorId> btleIds = state.sensorStatus.getBBTLESensorIds();
            return btleIds.size() > 0 ? btleIds.get(0) : null;
        }
    }

    /**
     * Only the first ANT id is returned; null when the status lists none.
     */
    public BoltSensor.BANTSensorId getBANTSensorId() {
        synchronized (state) {
            List<BoltSensor.BANTSensorId> antIds = state.sensorStatus.getBANTSensorIds();
            return antIds.size() > 0 ? antIds.get(0) : null;
        }
    }

    public List<BoltSensor.BBTLESensorId> getBBTLESensorIds() {
        return getBSensorStatus().getBBTLESensorIds();
    }

    /**
     * Returns the current record reference; a later update replaces the field with a new record,
     * so callers holding this one keep its values.
     */
    public CruxBoltSensorStatus getBSensorStatus() {
        synchronized (state) {
            return state.sensorStatus;
        }
    }

    public HardwareConnectorEnums.SensorConnectionState getConnectionState() {
        synchronized (state) {
            return state.sensorStatus.getConnectionState();
        }
    }

    /**
     * Return a user displayable name for the remote sensor.
     *
     * @return name.
     */
    public String getDisplayName(Context context) {
        // A user-chosen name is tried first; it needs both a proxy token and a remote-only id, and
        // an empty stored name falls through to the product-type name.
        if (mProxyAppToken != null) {
            Integer rosi = getRemoteOnlySensorId();
            if (rosi != null) {
                String userName = StdCfgManager.get().getSensorDisplayName(mProxyAppToken, rosi);
                if (!userName.isEmpty()) {
                    return userName;
                }
            }
        }

        // For this one proxy product type the short fixed labels of getMiniProductTypeName are
        // used instead of the resource name.
        if (mProxyProductType == ProductType.WAHOO_ELEMNT_MINI) {
            return getMiniProductTypeName(context, getProductType());
        }
        return ProductTypeResources.getName(context, getProductType());
    }

    public FirmwareChecker2 getFirmwareChecker() {
        synchronized (state) {
            return state.firmwareChecker2;
        }
    }

    public String getFirmwareVersion() {
        synchronized (state) {
            return state.sensorStatus.getFirmwareVersion();
        }
    }

    /**
     * Always returns a new list, empty when no check has been started, so callers may change it
     * without touching the checker.
     */
    public List<FirmwareVersion> getFirmwareVersions() {
        List<FirmwareVersion> firmwareVersions = new ArrayList<FirmwareVersion>();
        synchronized (state) {
            if (state.firmwareChecker2 == null) {
                return firmwareVersions;
            }

            firmwareVersions.addAll(state.firmwareChecker2.getAvailableVersions());
        }
        return firmwareVersions;
    }

    public String getHardwareVersion() {
        synchronized (state) {
            return state.sensorStatus.getHardwareVersion();
        }
    }

    public ProductType getProductType() {
        synchronized (state) {
            return state.sensorStatus.getProductType();
        }
    }

    /**
     * Null when no firmware check has been started.
     */
    public String getRecommendedVersionName() {
        synchronized (state) {
            if (state.firmwareChecker2 == null) {
                return null;
            }

            return state.firmwareChecker2.getRecommendedVersionName();
        }
    }

    /**
     * @return the sensor ID used by the proxy device when referring to this sensor.
     */
    public Integer getRemoteOnlySensorId() {
        synchronized (state) {
            return state.sensorStatus.getRemoteOnlySensorId();
        }
    }

    /**
     * Depth-first search: this node first, then each child subtree in insertion order, returning
     * the first sensor whose id equals sensorId, or null; the lock of each ancestor is held while
     * its children take their own, always parent before child.
     */
    public StdRemoteSensor findRemoteSensor(CruxBoltSensorId sensorId) {
        synchronized (state) {
            if (this.getRemoteSensorId().equals(sensorId)) {
                return this;
            }

            for (StdRemoteSensor remoteSensor : state.remoteSensors) {
                StdRemoteSensor foundRemoteSensor = remoteSensor.findRemoteSensor(sensorId);
                if (foundRemoteSensor != null) {
                    return foundRemoteSensor;
                }
            }

            return null;
        }
    }

    /**
     * look for a remote sensor with the matched ant/bt ids.
     *
     * @param boltSensorStatus contains details of a potentially matching remote sensor.
     * @return the StdRemoteSensor represented by the argument or null.
     */
    public StdRemoteSensor findRemoteSensor(CruxBoltSensorStatus boltSensorStatus) {
        // Same search order as the id overload, but each node is tested with
        // matches(CruxBoltSensorStatus), so a node can be found by its sensor id or by any shared
        // ANT or BTLE id.
        synchronized (state) {
            if (this.matches(boltSensorStatus)) {
                return this;
            }

            for (StdRemoteSensor remoteSensor : state.remoteSensors) {
                StdRemoteSensor foundRemoteSensor = remoteSensor.findRemoteSensor(boltSensorStatus);
                if (foundRemoteSensor != null) {
                    return foundRemoteSensor;
                }
            }

            return null;
        }
    }

    public CruxBoltSensorId getRemoteSensorId() {
        synchronized (state) {
            return state.sensorStatus.getSensorId();
        }
    }

    public int getRssi() {
        synchronized (state) {
            return state.sensorStatus.getRssi();
        }
    }

    public String getSerialNumber() {
        synchronized (state) {
            return state.sensorStatus.getCorrectedSerialNumber();
        }
    }

    public boolean isAvailable() {
        synchronized (state) {
            return state.sensorStatus.isAvailable();
        }
    }

    public boolean isBatteryCharging() {
        synchronized (state) {
            return state.sensorStatus.isBatteryCharging();
        }
    }

    /**
     * @return whether the sensor has been stale for at least 10 seconds.
     */
    public boolean isExpired() {
        // A sensor that is not stale never expires; once set, this turns true after 10000 ms of
        // uptime have passed since the first setStale.
        synchronized (state) {
            if (state.staleTimeMs == null) {
                return false;
            }

            return TimePeriod.upTimeHasElapsed(state.staleTimeMs, 10000L);
        }
    }

    /**
     * @return true if {@link #checkIfFirmwareUpgradeRequired} found that a firmware upgrade is required,
     * false if not or if unknown.
     */
    public boolean isFirmwareUpgradeRequired() {
        synchronized (state) {
            // Null is folded into false, so callers cannot tell unknown from up to date here.
            return state.isFirmwareUpgradeRequired != null && state.isFirmwareUpgradeRequired;
        }
    }

    public boolean isPaired() {
        synchronized (state) {
            return state.sensorStatus.isPaired();
        }
    }

    public int getFwuState() {
        synchronized (state) {
            return state.sensorStatus.getFwuState();
        }
    }

    public int getLastFwuResult() {
        synchronized (state) {
            return state.sensorStatus.getLastFwuResult();
        }
    }

    public CruxBoltWftnpStatus getWftnpStatus() {
        synchronized (state) {
            return state.sensorStatus.getWftnpStatus();
        }
    }

    /**
     * True if any connection param of the StdSensor matches any id of this sensor: ANT needs equal
     * sensor type and device number, BTLE needs equal address and advertising name ignoring case;
     * other param types are ignored.
     */
    public boolean matches(StdSensor stdSensor) {
        for (ConnectionParams cp : stdSensor.getConnectionParamsSet().getConnectionParams()) {
            if (cp instanceof ANTConnectionParams) {
                final ANTConnectionParams antCp = (ANTConnectionParams) cp;
                for (BoltSensor.BANTSensorId boltSensorId : getBANTSensorIds()) {
                    if (antCp.getAntSensorType() == boltSensorId.getAntSensorType() &&
                            antCp.getDeviceNumber() == boltSensorId.getDeviceNumber()) {
                        Log.v(mTag, "matches " + antCp + " " + boltSensorId);
                        return true;
                    }
                }

            } else if (cp instanceof BTLEConnectionParams) {
                final BTLEConnectionParams btleCp = (BTLEConnectionParams) cp;
                for (BoltSensor.BBTLESensorId boltSensorId : getBBTLESensorIds()) {
                    if (btleCp.getBluetoothDevice().getBtAddress().equalsIgnoreCase(boltSensorId.getBtAddress()) &&
                            btleCp.getName().equalsIgnoreCase(boltSensorId.getAdvertisingName())) {
                        Log.v(mTag, "matches " + btleCp + " " + boltSensorId);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Determines whether the passed in CruxBoltSensorStatus is considered to match this StdRemoteSensor.
     *
     * @param boltSensorStatus the status to compare by sensor id, ANT ids and BTLE ids.
     * @return true if equivalent
     */
    public boolean matches(CruxBoltSensorStatus boltSensorStatus) {
        // Sensor id equality is checked first, then every ANT pair, then every BTLE pair; one
        // matching pair is enough, so a single shared ANT type and device number matches even when
        // the sensor ids differ.
        if (this.getRemoteSensorId().equals(boltSensorStatus.getSensorId())) {
            return true;
        }

        for (BoltSensor.BANTSensorId boltSensorAntId : boltSensorStatus.getBANTSensorIds()) {
            for (BoltSensor.BANTSensorId boltSensorId : this.getBANTSensorIds()) {
                if (boltSensorAntId.getAntSensorType() == boltSensorId.getAntSensorType() &&
                        boltSensorAntId.getDeviceNumber() == boltSensorId.getDeviceNumber()) {
                    Log.v(mTag, "matches " + boltSensorAntId + " " + boltSensorId);
                    return true;
                }
            }
        }

        for (BoltSensor.BBTLESensorId boltSensorBtleId : boltSensorStatus.getBBTLESensorIds()) {
            for (BoltSensor.BBTLESensorId boltSensorId : this.getBBTLESensorIds()) {
                if (boltSensorBtleId.getBtAddress().equalsIgnoreCase(boltSensorId.getBtAddress()) &&
                        boltSensorBtleId.getAdvertisingName().equalsIgnoreCase(boltSensorId.getAdvertisingName())) {
                    Log.v(mTag, "matches " + boltSensorBtleId + " " + boltSensorId);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * populate a list with all remote sensor and all of the remote sensor's remote sensors (cascade down the tree).
     *
     * @param remoteSensorsOut The array to populate.
     * @param pairedOnly include only remote sensors that are paired.
     */
    public void populateAllRemoteSensors(List<StdRemoteSensor> remoteSensorsOut, boolean pairedOnly) {
        // Pre-order walk that adds each child before its descendants and never adds this node
        // itself; with pairedOnly an unpaired child is skipped together with its whole subtree,
        // because the recursion comes after the continue.
        synchronized (state) {
            for (StdRemoteSensor remoteSensor : state.remoteSensors) {
                if (pairedOnly && !remoteSensor.isPaired()) {
                    continue;
                }
                remoteSensorsOut.add(remoteSensor);
                remoteSensor.populateAllRemoteSensors(remoteSensorsOut, pairedOnly);
            }
        }
    }

    /**
     * Only the first call records a time, so repeated calls keep the earliest stale moment until
     * update clears it.
     */
    public void setStale() {
        synchronized (state) {
            if (this.state.staleTimeMs == null) {
                this.state.staleTimeMs = TimePeriod.upTimeMs();
            }
        }
    }

    @Override
    public String toString() {
        synchronized (state) {
            return "StdRemoteSensor [" + state.sensorStatus + "]";
        }
    }

    /**
     * Update the state of this remote sensor based on the passed in sensorStatus.
     * Returns true if the sensor was stale or its sensor id has changed.
     */
    boolean update(CruxBoltSensorStatus sensorStatus) {
        synchronized (state) {

            // Computed before any state changes: true when the sensor was stale or the incoming
            // sensor id differs from the stored one.
            final boolean updated = (state.staleTimeMs != null) ||
                    !state.sensorStatus.getSensorId().equals(sensorStatus.getSensorId());

            final String fromFwVersion = state.sensorStatus.getFirmwareVersion();
            final String toFvVersion = sensorStatus.getFirmwareVersion();

            // A firmware version change makes the cached checker and result obsolete, so both are
            // cleared and the next checkIfFirmwareUpgradeRequired starts fresh; an unchanged
            // version keeps them.
            if (!fromFwVersion.equals(toFvVersion)) {
                state.firmwareChecker2 = null;
                state.isFirmwareUpgradeRequired = null;
            }

            state.sensorStatus = sensorStatus;

            // Receiving a status means the sensor is reported again, so it is no longer stale and
            // isExpired returns false.
            state.staleTimeMs = null;

            return updated;
        }
    }

    public void addRemoteSensor(StdRemoteSensor remoteSensor) {
        synchronized (state) {
            // This class does not override equals, so contains compares by identity; adding the
            // same instance twice is logged and ignored.
            if (state.remoteSensors.contains(remoteSensor)) {
                Log.e(TAG, "addRemoteSensor unexpected exists", remoteSensor);
                return;
            }
            state.remoteSensors.add(remoteSensor);
        }
    }

    public List<StdRemoteSensor> getChildRemoteSensors() {
        synchronized (state) {
            // Snapshot of the direct children only, taken under the lock so callers can iterate it
            // while the tree changes.
            return new ArrayList<StdRemoteSensor>(state.remoteSensors); // protect caller
        }
    }

    /**
     * Collects every paired descendant, not this sensor itself.
     */
    public List<StdRemoteSensor> getAllRemoteSensors() {
        final List<StdRemoteSensor> allRemoteSensors = new ArrayList<StdRemoteSensor>();
        populateAllRemoteSensors(allRemoteSensors, true);
        return allRemoteSensors;
    }

    public String getProxyAppToken() {
        return mProxyAppToken;
    }

    /**
     * create the connection params representing the remote sensor represented by a BBTLESensorId.
     */
    public static BTLEConnectionParams createCp(BoltSensor.BBTLESensorId bleSensorId, HardwareConnectorTypes.SensorType sensorType) {
        // The address is upper-cased with a fixed US locale so the result does not depend on the
        // device's language setting.
        String btAddressLC = bleSensorId.getBtAddress().toUpperCase(LocaleUtils.US);
        BluetoothDevice bleDevice = BluetoothAdapterFactory.getDefaultAdapter().createBluetoothDevice(btAddressLC, 253);
        // The params carry the advertising name and the caller's sensor type, matching what
        // matches(StdSensor) compares for BTLE.
        return new BTLEConnectionParams(bleSensorId.getAdvertisingName(), bleDevice, sensorType);
    }

    /**
     * True when any sensor in the collection matches stdSensor; false for an empty collection.
     */
    public static boolean existsIn(Collection<StdRemoteSensor> remoteSensors, StdSensor stdSensor) {
        for (StdRemoteSensor remoteSensor : remoteSensors) {
            if (remoteSensor.matches(stdSensor)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Listed product types map to fixed labels; any other is logged, then labelled by its sensor
     * type, and only a sensor type outside the five handled falls back to the resource name.
     */
    private static String getMiniProductTypeName(Context context, ProductType productType) {
        switch (productType) {
            case WAHOO_BLUEHR:
                return "HEARTRATE";
            case WAHOO_BLUESC:
                return "BlueSC";
            case WAHOO_RPM:
                return "CADENCE";
            case WAHOO_RPM_SPEED:
                return "SPEED";
            case WAHOO_TICKR:
                return "TICKR";
            case WAHOO_TICKR_RUN:
                return "TICKR RUN";
            case WAHOO_TICKR_X:
                return "TICKR X";
            default:
                Log.w(TAG, "getMiniProductTypeName unexpected productType " + productType);
                // The inner switch has no default, so an unhandled sensor type drops through to
                // the resource name below.
                HardwareConnectorTypes.SensorType st = productType.getSensorType();
                switch (st) {
                    case BIKE_CADENCE:
                        return "CADENCE";
                    case BIKE_POWER:
                        return "POWER";
                    case BIKE_SPEED:
                        return "SPEED";
                    case BIKE_SPEED_CADENCE:
                        return "SPEED & CADENCE";
                    case HEARTRATE:
                        return "HEARTRATE";
                }
                return ProductTypeResources.getName(context, productType);
        }
    }

    /**
     * Broadcast/receive notifications relating to remote sensors:
     * <ul>
     * <li>firmwareUpdateRequired
     * </ul>
     */
    public static class Listener extends LocalIntentListener {

        /**
         * Prefix keeps the action strings of this class distinct from other local broadcasts.
         */
        private static final String PREFIX = "StdRemoteSensor.";

        private static final String FIRMWARE_UPGRADE_REQUIRED = PREFIX + "FIRMWARE_UPGRADE_REQUIRED";


        /**
         * Notification that a remote sensor has a firmware upgrade required.
         * <p>
         * This is the result of a call to {@link StdRemoteSensor#checkIfFirmwareUpgradeRequired}.
         * <p>
         * Use {@link StdRemoteSensor#findRemoteSensor(CruxBoltSensorId)} to obtain the {@link StdRemoteSensor}.
         */
        protected void onFirmwareUpgradeRequired(int proxySensorId, CruxBoltSensorId remoteSensorId) {
            // OVERRIDE
        }


        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(FIRMWARE_UPGRADE_REQUIRED);
        }

        @Override
        protected final void onReceive(String action, Intent intent) {
            // A missing extra yields the default -1, so any negative id is treated as absent and
            // the intent is dropped before the action is examined.
            int proxySensorId = intent.getIntExtra("proxySensorId", -1);
            if (proxySensorId < 0) {
                Log.e(TAG, "onReceive no proxySensorId");
                return;
            }

            switch (action) {
                case FIRMWARE_UPGRADE_REQUIRED: {
                    // The id is rebuilt under the same "remoteSensorId" key that
                    // notifyFirmwareUpdateRequired writes with populateIntent; null means it was
                    // missing.
                    CruxBoltSensorId remoteSensorId = CruxBoltSensorId.fromIntent(intent, "remoteSensorId");
                    if (remoteSensorId == null) {
                        Log.e(TAG, "onReceive no remoteSensorId in intent for proxySensorId=" + proxySensorId);
                        return;
                    }
                    onFirmwareUpgradeRequired(proxySensorId, remoteSensorId);
                }
            }
        }

        /**
         * Called from the checker callback; the extra keys written here must stay in step with
         * those read in onReceive.
         */
        private static void notifyFirmwareUpdateRequired(Context context, int proxySensorId, CruxBoltSensorId remoteSensorId) {
            Intent intent = new Intent(FIRMWARE_UPGRADE_REQUIRED);
            intent.putExtra("proxySensorId", proxySensorId);
            remoteSensorId.populateIntent(intent, "remoteSensorId");
            sendLocalBroadcast(context, intent);
        }
    }

}
