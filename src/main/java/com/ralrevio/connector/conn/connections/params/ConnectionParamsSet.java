/*
 * Groups the ConnectionParams that describe one device, keyed by an id, and answers questions
 * about it by scanning every entry in insertion order: lookups by name, ANT id or Bluetooth
 * address, and merged capabilities, RSSI, name, sensor type and product type.
 * getPreferredConnectionParams picks which entries to connect through, steered by process-wide
 * static flags that the static setters change for all instances at once. merge grows the set when
 * a new entry shares an ANT id with an existing one. toJson and deserialize round-trip the set
 * through JSON, with each entry rebuilt by ConnectionParams.deserialize. getName,
 * getPreferredConnectionParams and getProductType read the first entry, so they throw
 * NoSuchElementException on an empty set; the JSON constructor yields one when the array is empty.
 */
package com.ralrevio.connector.conn.connections.params;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.HardwareConnectorTypes.SensorType;
import com.ralrevio.connector.capabilities.Capability.CapabilityType;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothLeAdvData;
import com.ralrevio.crux.product_specific.bolt.CruxBoltAppType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages a set of ConnectionParams for a single device.
 */
public class ConnectionParamsSet {

    private static final Logger L = new Logger("ConnectionParamsSet");

    /**
     * Outcome of merge; merged() counts a params object that was already present as merged, while
     * newlyMerged() is true only when merge actually added it.
     */
    public enum ConnectionParamsMergeResult {

        NEWLY_MERGED, NOT_MERGED, ALREADY_MERGED;

        public boolean merged() {
            return this == NEWLY_MERGED || this == ALREADY_MERGED;
        }

        public boolean newlyMerged() {
            return this == NEWLY_MERGED;
        }

    }

    private static final String TAG = "ConnectionParamsSet";

    /**
     * getProductType compares ANT transmission types against this to turn a generic
     * fitness-equipment result into WAHOO_KICKR.
     */
    private static final int KICKR_TRANSMISSION_TYPE = 0xA5;

    /**
     * These flags are static, so each setter changes getPreferredConnectionParams for every set in
     * the process; the atomics make a value set on one thread visible to readers on another.
     */
    private static final AtomicBoolean sForceKickrAnt = new AtomicBoolean(false);
    private static final AtomicBoolean sForceTickrRunAnt = new AtomicBoolean(false);
    private static final AtomicBoolean sForcePMBtle = new AtomicBoolean(false);
    /**
     * Read only in getPreferredConnectionParams, where it is passed to
     * CruxBoltAppType.supportsNordic and compared with 3.
     */
    private static final AtomicInteger sCruxBoltAppType = new AtomicInteger(255);
    private static final AtomicBoolean sForcePrioritizeBluetoothWahoo = new AtomicBoolean(false);
    private static final AtomicBoolean sForcePrioritizeTNPWahoo = new AtomicBoolean(false);

    private final String mId;
    /**
     * Membership is decided by ConnectionParams.equals, so an entry equal to one already held is
     * not added again. Iteration runs over a snapshot in insertion order, so merge can add while
     * another thread iterates, and "first entry" below means the first one added.
     */
    private final CopyOnWriteArraySet<ConnectionParams> mConnectionParamSet = new CopyOnWriteArraySet<ConnectionParams>();

    /**
     * The set's id is copied from the first entry and does not change when later entries with
     * other ids are merged.
     */
    public ConnectionParamsSet(ConnectionParams firstConnectionParams) {
        mId = firstConnectionParams.getId();
        mConnectionParamSet.add(firstConnectionParams);
    }

    /**
     * The id is given separately and need not match firstConnectionParams.getId().
     */
    public ConnectionParamsSet(String id, ConnectionParams firstConnectionParams) {
        mId = id;
        mConnectionParamSet.add(firstConnectionParams);
    }

    /**
     * A single entry that ConnectionParams.deserialize rejects (returns null) fails the whole set
     * with a JSONException. deserialize(String) catches that and returns null.
     */
    private ConnectionParamsSet(JSONObject json) throws JSONException {
        mId = json.getString("id");
        JSONArray connectionParamsJsonArray = json.getJSONArray("connectionParams");
        int n = connectionParamsJsonArray.length();
        for (int i = 0; i < n; i++) {
            JSONObject connectionParamsJson = connectionParamsJsonArray.getJSONObject(i);
            ConnectionParams connectionParams = ConnectionParams.deserialize(connectionParamsJson);
            if (connectionParams == null) {
                throw new JSONException("Invalid ConnectionParams");
            } else {
                mConnectionParamSet.add(connectionParams);
            }
        }
    }

    public boolean contains(ConnectionParams connectionParams) {
        return mConnectionParamSet.contains(connectionParams);
    }

    /**
     * Despite the parameter name, this matches each entry's getId(), not getName(), and the match
     * is case-sensitive.
     */
    public boolean contains(String deviceName) {
        for (ConnectionParams cp : mConnectionParamSet) {
            if (cp.getId().equals(deviceName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only ANTConnectionParams entries are checked; entries on other networks never match.
     */
    public boolean contains(int antSensorType) {
        for (ConnectionParams cp : mConnectionParamSet) {
            if (cp instanceof ANTConnectionParams) {
                ANTConnectionParams antcp = (ANTConnectionParams) cp;
                if (antcp.getAntSensorType() == antSensorType) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The -1 guard keeps entries without an ANT id from matching when the caller passes -1.
     */
    public boolean containsAntId(int antId) {
        for (ConnectionParams cp : mConnectionParamSet) {
            int cpAntId = cp.getAntId();
            if (cpAntId != -1 && cpAntId == antId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only BTLE entries are checked, and addresses are compared ignoring case.
     */
    public boolean containsBtAddress(String btAddress) {
        for (ConnectionParams cp : mConnectionParamSet) {
            if (cp instanceof BTLEConnectionParams) {
                if (btAddress.equalsIgnoreCase(((BTLEConnectionParams) cp).getBluetoothDevice().getBtAddress())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Equality depends only on the id, matching hashCode below, so two sets with the same id are
     * equal even if they hold different entries.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;

        if (!this.getClass().equals(o.getClass()))
            return false;

        ConnectionParamsSet other = (ConnectionParamsSet) o;
        if (!mId.equals(other.mId))
            return false;

        return true;
    }

    /**
     * Returns the ANT id of the first entry that has a non-negative one, or -1 when none does.
     */
    public int getAntId() {
        for (ConnectionParams cp : mConnectionParamSet) {
            int antId = cp.getAntId();
            if (antId >= 0) {
                return antId;
            }
        }
        return -1;
    }

    /**
     * Union over all entries, where each entry's own set already includes CapabilityStore
     * additions; duplicates collapse in the HashSet.
     */
    public Collection<CapabilityType> getCapabilities(Context context) {
        Set<CapabilityType> capabilities = new HashSet<CapabilityType>();

        for (ConnectionParams cp : mConnectionParamSet) {
            capabilities.addAll(cp.getCapabilities(context));
        }

        return capabilities;
    }

    /**
     * Returns the live backing set, not a copy, so callers that add or remove entries change this
     * object.
     */
    public Set<ConnectionParams> getConnectionParams() {
        return mConnectionParamSet;
    }

    /**
     * Unlike getCapabilities, this skips CapabilityStore and unions only each entry's expected
     * capabilities.
     */
    public Collection<CapabilityType> getExpectedCapabilities() {
        Set<CapabilityType> expectedCapabilities = new HashSet<CapabilityType>();
        for (ConnectionParams cp : mConnectionParamSet) {
            expectedCapabilities.addAll(cp.getExpectedCapabilities());
        }
        return expectedCapabilities;
    }

    public String getId() {
        return mId;
    }

    /**
     * We prefer the bluetooth name over the ant name.
     */
    public String getName() {
        // Starts from the first entry's name, then each BTLE entry overwrites it, so the last BTLE
        // name wins. For example, entries [ANT "HR1", BTLE "TICKR A", BTLE "TICKR B"] give "TICKR
        // B".
        String name = mConnectionParamSet.iterator().next().getName();
        for (ConnectionParams cp : mConnectionParamSet) {
            if (cp.getNetworkType().isBtle()) {
                name = cp.getName();
            }
        }
        return name;
    }

    /**
     * Precedence: a TNP entry when both the TNP flag and preferTnp are set; then the first BTLE
     * entry that matches an early-return rule during the scan; then every ANT entry; then the
     * first BTLE entry, turned into ANT when preferAnt; and last, the first entry. Every branch
     * except the ANT-list branch returns a one-element list.
     */
    public Collection<ConnectionParams> getPreferredConnectionParams(boolean preferAnt, boolean preferTnp) {
        ConnectionParams firstCpThisSet = mConnectionParamSet.iterator().next();

        // TNP wins only when the static flag and the caller's preferTnp are both true; otherwise
        // TNP entries are treated like any other network.
        if (sForcePrioritizeTNPWahoo.get() && preferTnp) {
            for (ConnectionParams cp : mConnectionParamSet) {
                NetworkType networkType = cp.getNetworkType();
                if (networkType.isTnp()) {
                    return toList(cp);
                }
            }
        }

        // ANT entries are collected as the scan goes, so an early return from inside the loop
        // discards any ANT entries already found.
        List<ConnectionParams> antConnectionParams = new ArrayList<ConnectionParams>();
        ConnectionParams btleConnectionParams = null;

        for (ConnectionParams cp : mConnectionParamSet) {
            NetworkType networkType = cp.getNetworkType();
            ProductType productType = cp.getProductType();

            final boolean isAnt = networkType.isAnt();
            final boolean isBtle = networkType.isBtle();

            if (isBtle && (btleConnectionParams == null)) {
                btleConnectionParams = cp;
            }

            if (isAnt) {
                antConnectionParams.add(cp);
            }

            // BTLE takes precedence unless ANT is preferred
            if (isBtle && !preferAnt) {
                return toList(cp);
            }

            if (isBtle && sForcePrioritizeBluetoothWahoo.get() && productType.isWahoo()) {
                L.d("getPreferredConnectionParams using BTLE WAHOO DEVICES");
                return toList(cp);
            }

            // A BTLE KICKR turns into ANT only when sForceKickrAnt is set; if
            // asANTConnectionParams yields null, resolveAntCp hands back the BTLE entry unchanged.
            if (isBtle && productType.isKickr(true)) {
                if (sForceKickrAnt.get()) {
                    L.d("getPreferredConnectionParams using ANT+ KICKR");
                    return toList(resolveAntCp(cp, true));
                } else {
                    L.d("getPreferredConnectionParams using BTLE KICKR");
                    return toList(cp);
                }
            }

            if (isBtle && productType == ProductType.WAHOO_TICKR_RUN) {
                if (sForceTickrRunAnt.get()) {
                    L.d("getPreferredConnectionParams using ANT+ TICKR RUN");
                    return toList(resolveAntCp(cp, true));
                } else {
                    L.d("getPreferredConnectionParams using BTLE TICKR RUN");
                    return toList(cp);
                }
            }

            if (isBtle && ((productType == ProductType.WAHOO_TICKR_X)
                    || (productType == ProductType.WAHOO_TICKR_FIT))) {
                L.d("getPreferredConnectionParams using BTLE", productType);
                return toList(cp);
            }

            if (isBtle && (productType == ProductType.WAHOO_POWER_PEDALS_LEFT
                    || productType == ProductType.WAHOO_POWER_PEDALS_RIGHT)) {
                L.d("getPreferredConnectionParams using BTLE", productType);
                return toList(cp);
            }


            // This rule applies on any network, so a muscle-oxygen entry is returned even when it
            // is ANT or preferAnt is set.
            if (productType == ProductType.GENERIC_MUSCLE_OXYGEN) {
                L.d("getPreferredConnectionParams using MOXY");
                return toList(cp);

            }

            if (isBtle) {
                if (sForcePMBtle.get() && productType.isPowerMeter()) {
                    L.d("getPreferredConnectionParams using BTLE for", productType);
                    return toList(cp);
                }

                // These two rules depend on the static app type as well as on the product type, so
                // the same device can resolve differently once setsCruxBoltAppType has been
                // called.
                int boltAppType = sCruxBoltAppType.get();
                if (CruxBoltAppType.supportsNordic(boltAppType)
                        && productType == ProductType.WAHOO_TICKR) {
                    L.d("getPreferredConnectionParams using BTLE for", productType);
                    return toList(cp);
                }

                if (boltAppType == 3 && productType == ProductType.STAGES_POWER) {
                    L.d("getPreferredConnectionParams using BTLE for", productType);
                    return toList(cp);
                }
            }
        }

        // Reached only when no early return fired. For example, with preferAnt true and entries
        // [ANT HR, BTLE HR] whose product type matches none of the rules, the result is the one
        // ANT entry, even though BTLE exists.
        int nAntConnectionParams = antConnectionParams.size();

        if (nAntConnectionParams > 0) {
            if (btleConnectionParams != null) {
                L.d("getPreferredConnectionParams BTLE + ANT, using all ANT", nAntConnectionParams);
            } else {
                L.d("getPreferredConnectionParams No-BTLE + ANT, using all ANT", nAntConnectionParams);
            }

            return antConnectionParams;
        }

        // Reached only when there is no ANT entry; with preferAnt true, resolveAntCp tries to
        // produce an ANT counterpart of the BTLE entry.
        if (btleConnectionParams != null) {
            btleConnectionParams = resolveAntCp(btleConnectionParams, preferAnt);
            L.d("getPreferredConnectionParams BTLE + No-ANT, using BTLE resolved to", btleConnectionParams, "preferAnt=" + preferAnt);
            return toList(btleConnectionParams);
        }

        // No ANT or BTLE entry, for example a GPS-only or SIM-only set: the first entry is used.
        L.w("getPreferredConnectionParams No-BTLE + No-ANT, using", firstCpThisSet);
        return toList(firstCpThisSet);
    }

    // HACK getProductType should return KICKR rather than GENERIC_FITNESS_EQUIPMENT if it is a kickr 
    public ProductType getProductType() {
        // Starts from the first entry's type. While the running result is generic, each entry may
        // replace it, including the first entry compared with itself. Once the result is
        // non-generic, later entries are skipped except for the LEV check.
        ProductType maxProductType = mConnectionParamSet.iterator().next().getProductType();
        boolean hasKickrAnt = false;
        for (ConnectionParams cp : mConnectionParamSet) {
            if (maxProductType.isGeneric()) {
                ProductType cpProductType = cp.getProductType();

                if (cp instanceof ANTConnectionParams) {
                    ANTConnectionParams antConnectionParams = (ANTConnectionParams) cp;
                    // The KICKR transmission type is noted only while the running result is still
                    // generic, so an ANT entry reached after a non-generic type is found does not
                    // set hasKickrAnt.
                    if (antConnectionParams.getTransmissionType() == KICKR_TRANSMISSION_TYPE) {
                        hasKickrAnt = true;
                    }
                }

                // Generic muscle-oxygen and fitness-equipment results give way only to a
                // non-generic type. Any other generic result is replaced by the next entry's type,
                // even a generic one.
                if (((maxProductType != ProductType.GENERIC_MUSCLE_OXYGEN)
                        && (maxProductType != ProductType.GENERIC_FITNESS_EQUIPMENT)) || !cpProductType.isGeneric()) { // generic MOXY and FE only yield to non-generic types

                    maxProductType = cpProductType;
                }
            }
            // Any LEV entry forces GENERIC_LEV and stops the scan, overriding a non-generic type
            // found earlier.
            if (cp.getSensorType() == SensorType.LEV) {
                // nothing else can win against this
                maxProductType = ProductType.GENERIC_LEV;
                break;
            }
        }

        // For example, a set whose types all resolve to GENERIC_FITNESS_EQUIPMENT and that holds
        // an ANT entry with the KICKR transmission type reports WAHOO_KICKR.
        if (maxProductType == ProductType.GENERIC_FITNESS_EQUIPMENT && hasKickrAnt) {
            maxProductType = ProductType.WAHOO_KICKR;
        }
        return maxProductType;
    }

    /**
     * Unknown readings (RSSI_UNKNOWN) count as the lowest value, so the strongest known reading
     * wins. For example, -70, unknown and -55 give -55; all unknown, or an empty set, gives
     * RSSI_UNKNOWN.
     */
    public int getRssi() {
        int rssi = Integer.MIN_VALUE;
        for (ConnectionParams cp : mConnectionParamSet) {
            int nodeRssi = cp.getRssi();
            if (nodeRssi == ConnectionParams.RSSI_UNKNOWN)
                nodeRssi = Integer.MIN_VALUE;
            rssi = Math.max(nodeRssi, rssi);
        }
        return (rssi == Integer.MIN_VALUE) ? ConnectionParams.RSSI_UNKNOWN : rssi;
    }

    // We prefer muscle oxygen/LEV/fitness equipment, then the last BTLE SensorType
    public SensorType getSensorType() {
        SensorType sensorType = null;
        for (ConnectionParams cp : mConnectionParamSet) {
            if (cp.getSensorType() == SensorType.MUSCLE_OXYGEN) {
                return SensorType.MUSCLE_OXYGEN;
            } else if (cp.getSensorType() == SensorType.LEV) {
                return SensorType.LEV;
            } else if (cp.getSensorType() == SensorType.FITNESS_EQUIP) {
                return SensorType.FITNESS_EQUIP;
            } else if (sensorType == null || cp.getNetworkType().isBtle()) {
                sensorType = cp.getSensorType();
            }
        }
        return sensorType;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + mId.hashCode();
        return result;
    }

    /**
     * GPS counts as internal here. An empty set returns true because there is no entry to disprove
     * it.
     */
    public boolean isInternalOnly() {
        for (ConnectionParams cp : mConnectionParamSet) {
            NetworkType netType = cp.getNetworkType();

            if (!netType.isInternal() && (netType != NetworkType.GPS)) {
                return false;
            }
        }

        return true;
    }

    public boolean isSim() {
        for (ConnectionParams cp : mConnectionParamSet) {
            if (cp.getNetworkType().isSim()) {
                return true;
            }
        }
        return false;
    }

    public boolean isTnp() {
        for (ConnectionParams cp : mConnectionParamSet) {
            if (cp.getNetworkType().isTnp()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for an empty set as well.
     */
    public boolean isAntOnly() {
        for (ConnectionParams cp : mConnectionParamSet) {
            if (!cp.getNetworkType().isAnt()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds the passed ConnectionParams if it shares an ANT ID with one already in this set.
     */
    public ConnectionParamsMergeResult merge(ConnectionParams ant2) {
        // Duplicate check via ConnectionParams.equals; it runs before the ANT id test, so an equal
        // non-ANT entry still reports ALREADY_MERGED.
        if (mConnectionParamSet.contains(ant2)) {
            return ConnectionParamsMergeResult.ALREADY_MERGED;
        }

        int id = ant2.getAntId();
        // A params object without an ANT id can never join a set this way. For example, adding ANT
        // id 1234 to a set that already holds an entry with ANT id 1234 gives NEWLY_MERGED; with
        // no entry holding 1234, NOT_MERGED.
        if (id == -1) {
            return ConnectionParamsMergeResult.NOT_MERGED;
        }

        for (ConnectionParams cp : mConnectionParamSet) {
            int cpAntId = cp.getAntId();
            if (cpAntId != -1 && id == cpAntId) {
                mConnectionParamSet.add(ant2);
                return ConnectionParamsMergeResult.NEWLY_MERGED;
            }
        }
        return ConnectionParamsMergeResult.NOT_MERGED;
    }

    /**
     * Returns null when any entry's toJson fails, so callers must handle a null string.
     */
    public String serialize() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (ConnectionParams cp : mConnectionParamSet) {
            sb.append(cp).append(" ");
        }
        return "CpSet [" + sb.toString().trim() + "]";
    }

    /**
     * Each entry writes its own JSON, possibly extended by its subclass.
     * ConnectionParams.deserialize later picks the subclass from the stored network type.
     */
    protected JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", mId);

        JSONArray connectionParamsJsonArray = new JSONArray();
        for (ConnectionParams cp : mConnectionParamSet) {
            connectionParamsJsonArray.put(cp.toJson());
        }
        json.put("connectionParams", connectionParamsJsonArray);

        return json;
    }

    /**
     * Returns null for malformed JSON, a missing "id" or "connectionParams" key, or any entry that
     * cannot be rebuilt.
     */
    public static ConnectionParamsSet deserialize(String s) {
        L.d("deserialize", s);
        try {
            JSONObject json = new JSONObject(s);
            return new ConnectionParamsSet(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setForceKickrAnt(boolean forceKickrAnt) {
        sForceKickrAnt.set(forceKickrAnt);
    }

    public static void setForcePrioritizeBluetoothWahoo(boolean preferBluetoothWahoo) {
        Log.d(TAG, "setForcePrioritizeBluetoothWahoo", preferBluetoothWahoo);
        sForcePrioritizeBluetoothWahoo.set(preferBluetoothWahoo);
    }

    public static void setForcePrioritizeTNPWahoo(boolean preferTNPWahoo) {
        Log.d(TAG, "setForcePrioritizeTNPWahoo", preferTNPWahoo);
        sForcePrioritizeTNPWahoo.set(preferTNPWahoo);
    }

    public static void setForceTickrRunAnt(boolean forceTickrRunAnt) {
        sForceTickrRunAnt.set(forceTickrRunAnt);
    }

    public static void setForcePMBtle(boolean preferPMBtle) {
        sForcePMBtle.set(preferPMBtle);
    }

    public static void setsCruxBoltAppType(int boltAppType) {
        sCruxBoltAppType.set(boltAppType);
    }

    /**
     * The input is returned unchanged unless resolve is true, cp is BTLE and asANTConnectionParams
     * produces a non-null ANT counterpart.
     */
    private static ConnectionParams resolveAntCp(ConnectionParams cp, boolean resolve) {
        if (resolve) {
            if (cp instanceof BTLEConnectionParams) {
                BTLEConnectionParams btleConnectionParams = (BTLEConnectionParams) cp;
                ANTConnectionParams antConnectionParams = btleConnectionParams.asANTConnectionParams();
                if (antConnectionParams != null) {
                    L.d("resolveAntCp manufacturing", antConnectionParams, "from", btleConnectionParams);
                    return antConnectionParams;
                }
            }
        }
        return cp;
    }

    /**
     * The singleton list cannot be modified, unlike the ArrayList returned for the all-ANT case.
     */
    private static List<ConnectionParams> toList(ConnectionParams connectionParams) {
        return Collections.singletonList(connectionParams);
    }

    /**
     * Returns the advertising data of the first BTLE entry in insertion order, or null when the
     * set has no BTLE entry.
     */
    public BluetoothLeAdvData getBluetoothLeAdvData() {
        for (ConnectionParams cp : mConnectionParamSet) {
            if (cp instanceof BTLEConnectionParams) {
                return ((BTLEConnectionParams) cp).getBluetoothLeAdvData();
            }
        }
        return null;
    }

}
