/*
 * Turns battery packets into two kinds of data: a coarse BatteryLevel for Battery listeners and a
 * raw percentage for BatteryPercent listeners. processPacket ignores every packet for wall-powered
 * product types. Otherwise it picks a branch by packet type and maps percentages to levels with a
 * threshold table chosen by product type. Results go to the onNewData overloads, which register
 * the capability, store the latest value under lockedState and post it to listeners. Product-type
 * flags are read from the observer on first use and cached in lockedState. sendReadBatteryData
 * works only when a BaseClientSM was passed to the constructor.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.ReadOnlyArray;
import com.ralrevio.common.util.ReadOnlyHashMap;
import com.ralrevio.common.util.ReadOnlyMap;
import com.ralrevio.connector.capabilities.Battery;
import com.ralrevio.connector.capabilities.BatteryPercent;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CapabilityData;
import com.ralrevio.connector.capabilities.SensorComponent;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.BaseClientSM;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.batt.BatteryLevelPacket;
import com.ralrevio.connector.packets.batt.BatteryPercentPacket;
import com.ralrevio.connector.packets.batt.BatteryStatePacket;
import com.ralrevio.connector.packets.batt.LevelStatePacket;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The Batt_Helper class handles observing the battery gatt characteristic and notifies 
 * any registered listeners when the battery data changes.
 */
@SuppressWarnings("unused")
public class Batt_Helper extends CharacteristicHelper implements Battery, BatteryPercent {

    private static final String TAG = "Batt_Helper";

    /**
     * Lower bounds, inclusive, of the default percent-to-level table in
     * convertBatteryPercentToLevel. Below MIN_LEVEL_CRITICAL the result is null.
     */
    private static final int MIN_LEVEL_GOOD = 51;
    public static final int MIN_LEVEL_LOW = 11;
    private static final int MIN_LEVEL_CRITICAL = 1;

    /**
     * Level data for a single-battery device: the map always holds exactly one entry, keyed by
     * SensorComponent.SINGLE_COMPONENT_SYSTEM.
     */
    private static class BatteryData extends CapabilityData implements Battery.Data {

        final ReadOnlyMap<SensorComponent, BatteryLevel> mBatteryLevels;

        BatteryData(long timestamp, BatteryLevel batteryLevel) {
            super(timestamp);

            Map<SensorComponent, BatteryLevel> map = new HashMap<SensorComponent, BatteryLevel>();
            map.put(SensorComponent.SINGLE_COMPONENT_SYSTEM, batteryLevel);

            mBatteryLevels = new ReadOnlyHashMap<SensorComponent, BatteryLevel>(map);
        }

        @Override
        public BatteryLevel getBatteryLevel() {
            BatteryLevel batteryLevel = mBatteryLevels.get(SensorComponent.SINGLE_COMPONENT_SYSTEM);
            // The stored level could only be missing if the constructor got null. In that case
            // UNKNOWN is returned instead of null.
            return batteryLevel == null ? BatteryLevel.UNKNOWN : batteryLevel;
        }

        @Override
        public BatteryLevel getBatteryLevel(SensorComponent sensorComponent) {
            // Any component other than SINGLE_COMPONENT_SYSTEM has no entry in the map.
            return mBatteryLevels.get(sensorComponent);
        }

        @Override
        public ReadOnlyMap<SensorComponent, BatteryLevel> getBatteryLevels() {
            return mBatteryLevels;
        }

        @Override
        public Float getLowestBatteryVoltage() {
            // No voltage is known from these packets, so this always returns null.
            return null;
        }

        @Override
        public int getBatteryCount() {
            return 1;
        }

        @Override
        public BatteryLevel getLowestBatteryLevel() {
            return getBatteryLevel();
        }

        @Override
        public ReadOnlyArray<SensorComponent> getSensorComponents() {
            return mBatteryLevels.keys();
        }

        @Override
        public String toString() {
            return "BatteryData [" + mBatteryLevels + "]";
        }
    }

    private static class BatteryPercentData extends CapabilityData implements BatteryPercent.Data {

        final int mBatteryPercent;

        BatteryPercentData(long timeMs, int batteryPercent) {
            super(timeMs);
            mBatteryPercent = batteryPercent;
        }

        @Override
        public int getBatteryPercent() {
            return mBatteryPercent;
        }

        @Override
        public String toString() {
            return "BatteryPercentData [" + mBatteryPercent + "]";
        }
    }

    /**
     * State guarded by synchronizing on lockedState. The Boolean flags stay null until their
     * is...() getter first reads the observer's product type, then keep that answer for the life
     * of this helper.
     */
    private static class MustLock {
        Battery.Data batteryLevelData;
        BatteryPercent.Data batteryPercentData;

        Boolean isWallPowered;
        Boolean isBatteryPercentPermitted;
        Boolean isStages;
        Boolean isShimano;
        Boolean isWahooPowrlink;
    }

    private final CopyOnWriteArraySet<Battery.Listener> mLevelListeners = new CopyOnWriteArraySet<Battery.Listener>();
    private final CopyOnWriteArraySet<BatteryPercent.Listener> mPercentListeners = new CopyOnWriteArraySet<BatteryPercent.Listener>();

    private final MustLock lockedState = new MustLock();
    /**
     * May be null when the one-argument constructor is used, which makes sendReadBatteryData
     * return false.
     */
    private final BaseClientSM mBaseClientSM;

    public Batt_Helper(Observer observer, BaseClientSM baseClientSM) {
        super(observer);
        mBaseClientSM = baseClientSM;
    }

    public Batt_Helper(Observer observer) {
        this(observer, null);
    }

    @Override
    public void addListener(Battery.Listener listener) {
        mLevelListeners.add(listener);
    }

    @Override
    public void addListener(BatteryPercent.Listener listener) {
        mPercentListeners.add(listener);
    }

    @Override
    public Battery.Data getBatteryData() {
        synchronized (lockedState) {
            return lockedState.batteryLevelData;
        }
    }

    @Override
    public BatteryPercent.Data getBatteryPercentData() {
        synchronized (lockedState) {
            return lockedState.batteryPercentData;
        }
    }

    @Override
    public void processPacket(Packet packet) {

        // Checked before the packet type, so wall-powered product types never produce battery or
        // percent data from any packet.
        if (isWallPowered()) {
            return; // By pass battery state for wall powered sensors.
        }

        switch (packet.getPacketType()) {
        case 1:
            if (isStages()) {
                return;
            }

            BatteryLevelPacket battLevelPacket = (BatteryLevelPacket) packet;

            // The percent stream is fed only when the value is known and the product type permits
            // it. The level path below still runs with -1, where every converter's table yields
            // null, so no level is stored for an unknown reading.
            int battLevelPercent = battLevelPacket.getBatteryLevel();
            // -1 means the battery level is unknown
            if (battLevelPercent != -1 && isBatteryPercentPermitted()) {
                onNewData(new BatteryPercentData(packet.getTimeMs(), battLevelPercent));
            }

            BatteryLevel batteryLevel = null;
            // The table differs by product. For example, 50% maps to LOW in the default table
            // (below 51) but to GOOD in the pedal table (above 15).
            if (isWahooPowrlink()) {
                batteryLevel = convertBatteryPercentToLevelWahooPowrLink(battLevelPercent);
            } else {
                batteryLevel = convertBatteryPercentToLevel(battLevelPercent);
            }

            if (batteryLevel != null) {
                onNewData(new BatteryData(packet.getTimeMs(), batteryLevel));
            }
            break;
        case 41:
            LevelStatePacket ladPacket = (LevelStatePacket) packet;

            int percent = ladPacket.getBatteryPercent();
            BatteryLevel ladBatteryLevel = null;

            if (isWahooPowrlink()) {
                ladBatteryLevel = convertBatteryPercentToLevelWahooPowrLink(percent);
            } else if (isStages()) {
                ladBatteryLevel = convertBatteryPercentToLevelStages(percent);
            } else {
                ladBatteryLevel = convertBatteryPercentToLevel(percent);
            }

            if (ladBatteryLevel != null) {
                onNewData(new BatteryData(packet.getTimeMs(), ladBatteryLevel));
            }
            break;
        case 206:
            BatteryStatePacket battStatePacket = (BatteryStatePacket) packet;
            // The packet object itself becomes the stored data, so it must implement one of the
            // data interfaces. Its static type decides which onNewData overload runs.
            onNewData(battStatePacket);
            break;
        case 207:
            BatteryPercentPacket battPercentPacket = (BatteryPercentPacket) packet;
            int battPercent = battPercentPacket.getBatteryPercent();

            // Unlike packet type 1, this stores the percent without a product-type permission
            // check or a -1 test.
            onNewData(new BatteryPercentData(packet.getTimeMs(), battPercent));

            BatteryLevel battLevelPercentData = null;

            if (isWahooPowrlink()) {
                battLevelPercentData = convertBatteryPercentToLevelWahooPowrLink(battPercent);
            } else if (isStages()) {
                battLevelPercentData = convertBatteryPercentToLevelStages(battPercent);
            } else if (isShimano()) {
                battLevelPercentData = convertBatteryPercentToLevelShimano(battPercent);
            } else {
                battLevelPercentData = convertBatteryPercentToLevel(battPercent);
            }

            // A null level, which happens for percentages of 0 or below, leaves the previous level
            // data in place.
            if (battLevelPercentData != null)
                onNewData(new BatteryData(packet.getTimeMs(), battLevelPercentData));
            break;
        }
    }

    @Override
    public void removeListener(Battery.Listener listener) {
        mLevelListeners.remove(listener);
    }

    @Override
    public void removeListener(BatteryPercent.Listener listener) {
        mPercentListeners.remove(listener);
    }

    @Override
    public boolean sendReadBatteryData() {
        // Copied to a local before the null check and the reads that follow.
        BaseClientSM baseClientSM = mBaseClientSM;

        if (baseClientSM == null) {
            Log.e(TAG, "sendReadBatteryData no mBtleGatt");
            return false;
        }

        // Queues a single read for this product type and three reads for all others. Each call
        // only queues the reads, and the true result reflects that, not that data has arrived.
        if (isStages()) {
            baseClientSM.queueRead(10779);
        } else {
            baseClientSM.queueRead(10777);
            baseClientSM.queueRead(10779);
            baseClientSM.queueRead(10778);
        }

        return true;
    }

    @Override
    protected void clearListeners() {
        mLevelListeners.clear();
        mPercentListeners.clear();
    }

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();
    }

    private boolean isBatteryPercentPermitted() {
        synchronized (lockedState) {
            // Computed lazily on first call, then cached. A product type change on the observer
            // after that is not seen.
            if (lockedState.isBatteryPercentPermitted == null) {
                Observer observer = getObserver();
                ProductType productType = observer.getProductType();

                if (productType == ProductType.WAHOO_TICKR_FIT)
                    lockedState.isBatteryPercentPermitted = true;
                else
                    lockedState.isBatteryPercentPermitted = false;
            }

            return lockedState.isBatteryPercentPermitted;
        }
    }

    private boolean isShimano() {
        synchronized (lockedState) {
            if (lockedState.isShimano == null) {
                Observer observer = getObserver();
                ProductType productType = observer.getProductType();

                if (productType == ProductType.SHIMANO_DI2) {
                    lockedState.isShimano = true;
                } else {
                    lockedState.isShimano = false;
                }
            }

            return lockedState.isShimano;
        }
    }

    private boolean isWahooPowrlink() {
        synchronized (lockedState) {
            if (lockedState.isWahooPowrlink == null) {
                Observer observer = getObserver();
                ProductType productType = observer.getProductType();

                if (productType == ProductType.WAHOO_POWER_PEDALS_LEFT || productType == ProductType.WAHOO_POWER_PEDALS_RIGHT) {
                    lockedState.isWahooPowrlink = true;
                } else {
                    lockedState.isWahooPowrlink = false;
                }
            }

            return lockedState.isWahooPowrlink;
        }
    }

    private boolean isStages() {
        synchronized (lockedState) {
            if (lockedState.isStages == null) {
                Observer observer = getObserver();
                ProductType productType = observer.getProductType();

                if (productType == ProductType.STAGES_POWER) {
                    lockedState.isStages = true;
                } else {
                    lockedState.isStages = false;
                }
            }

            return lockedState.isStages;
        }
    }

    private boolean isWallPowered() {
        synchronized (lockedState) {
            if (lockedState.isWallPowered == null) {
                Observer observer = getObserver();
                ProductType productType = observer.getProductType();

                // Takes the answer from the product type itself rather than from a fixed list
                // here.
                lockedState.isWallPowered = productType.isWallPowered();
            }

            return lockedState.isWallPowered;
        }
    }

    private void notifyBatteryLevelData(final Battery.Data data) {
        Log.v(TAG, "notifyBatteryLevelData", data);

        // Skips posting when nobody listens. A listener added later does not receive this value.
        if (mLevelListeners.isEmpty())
            return;

        // Listeners run from a Runnable posted to mCallbackHandler, and the set is iterated when
        // that Runnable executes.
        mCallbackHandler.post(new Runnable() {

            @Override
            public void run() {
                for (Battery.Listener listener : mLevelListeners) {
                    listener.onBatteryData(data);
                }
            }
        });
    }

    private void notifyBatteryPercentData(final BatteryPercent.Data data) {
        Log.v(TAG, "notifyBatteryPercentData", data);

        if (mPercentListeners.isEmpty())
            return;

        mCallbackHandler.post(new Runnable() {

            @Override
            public void run() {
                for (BatteryPercent.Listener listener : mPercentListeners) {
                    listener.onBatteryPercentData(data);
                }
            }
        });
    }

    /**
     * Registers the capability before taking the lock, then stores and posts under the lock, so a
     * getBatteryPercentData call made after the notification sees at least this value.
     */
    private void onNewData(BatteryPercent.Data data) {
        registerCapability(Capability.CapabilityType.BatteryPercent);

        synchronized (lockedState) {
            lockedState.batteryPercentData = data;
            notifyBatteryPercentData(data);
        }
    }

    /**
     * Same order as the percent overload: register first, then store the latest level and post it
     * while holding lockedState.
     */
    private void onNewData(Battery.Data data) {
        registerCapability(Capability.CapabilityType.Battery);

        synchronized (lockedState) {
            lockedState.batteryLevelData = data;
            notifyBatteryLevelData(data);
        }
    }

    /**
     * Default table: 51 and up is GOOD, 11 to 50 is LOW, 1 to 10 is CRITICAL. Zero and negatives,
     * including the -1 unknown marker, are logged and give null; for example 10 gives CRITICAL and
     * 0 gives null.
     */
    private static BatteryLevel convertBatteryPercentToLevel(int battLevelPercent) {

        if (battLevelPercent >= MIN_LEVEL_GOOD)
            return BatteryLevel.GOOD;
        else if (battLevelPercent >= MIN_LEVEL_LOW)
            return BatteryLevel.LOW;
        else if (battLevelPercent >= MIN_LEVEL_CRITICAL)
            return BatteryLevel.CRITICAL;

        Log.e(TAG, "convertBatteryPercentToLevel invalid percent", battLevelPercent);
        return null;
    }

    /**
     * Strict comparisons: above 15 is GOOD, 6 to 15 is LOW, 1 to 5 is CRITICAL, and 0 or less is
     * null. For example, 20 gives GOOD here but LOW in the default table.
     */
    private static BatteryLevel convertBatteryPercentToLevelStages(int battLevelPercent) {

        if (battLevelPercent > 15)
            return BatteryLevel.GOOD;
        else if (battLevelPercent > 5)
            return BatteryLevel.LOW;
        else if (battLevelPercent > 0)
            return BatteryLevel.CRITICAL;

        Log.e(TAG, "convertBatteryPercentToLevelStages invalid percent", battLevelPercent);
        return null;
    }

    /**
     * 20 and up is GOOD, 6 to 19 is LOW, 1 to 5 is CRITICAL, and 0 or less is null. For example,
     * 17 gives LOW here but GOOD in the tables that use 15 as their top threshold.
     */
    private static BatteryLevel convertBatteryPercentToLevelShimano(int battLevelPercent) {

        if (battLevelPercent >= 20)
            return BatteryLevel.GOOD;
        else if (battLevelPercent > 5)
            return BatteryLevel.LOW;
        else if (battLevelPercent > 0)
            return BatteryLevel.CRITICAL;

        Log.e(TAG, "convertBatteryPercentToLevelShimano invalid percent", battLevelPercent);
        return null;
    }

    /**
     * Same cut-offs as the table two methods above: above 15 is GOOD, 6 to 15 is LOW, 1 to 5 is
     * CRITICAL, and 0 or less logs an error and returns null.
     */
    private static BatteryLevel convertBatteryPercentToLevelWahooPowrLink(int battLevelPercent) {

        if (battLevelPercent > 15)
            return BatteryLevel.GOOD;
        else if (battLevelPercent > 5)
            return BatteryLevel.LOW;
        else if (battLevelPercent > 0)
            return BatteryLevel.CRITICAL;

        Log.e(TAG, "convertBatteryPercentToLevelWahooPowrLink invalid percent", battLevelPercent);
        return null;
    }
}
