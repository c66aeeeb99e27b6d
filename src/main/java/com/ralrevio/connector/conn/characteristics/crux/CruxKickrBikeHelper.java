/*
 * Bridges a KICKR BIKE crux sensor to the KickrBike capability by reading and writing numbered
 * values on the sensor. The keys are 0 for brake location, 1 for shifting configuration type, 2 to
 * 4 for front cogs, 5 to 17 for rear cogs and 18 to 20 for shifter port variants. Setters write
 * keys with kickrBike_setValue and then call kickrBike_applyValues, and getters read the same keys
 * back. Sensor event 16 goes to onCruxSensorKickrBikeEvent, which rebuilds the configuration or
 * health snapshot and posts it to registered listeners through mCallbackHandler. The KickrBike
 * capability is registered when onDeviceConnected runs.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.KickrBike;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.crux.data_types.CruxBikeGearCfg;
import com.ralrevio.crux.sensor.CruxSensor;

import java.util.concurrent.CopyOnWriteArraySet;

public class CruxKickrBikeHelper extends CruxHelper implements KickrBike {

    private static final String TAG = "CruxKickrBikeHelper";

    /**
     * Listeners live in a copy-on-write set, so a posted notification iterates a snapshot and an
     * add or remove during delivery neither throws nor disturbs the loop in progress; adding the
     * same listener twice keeps a single entry.
     */
    private final CopyOnWriteArraySet<KickrBike.Listener> mListeners = new CopyOnWriteArraySet<>();

    public CruxKickrBikeHelper(CruxSensor cruxSensor, CharacteristicHelper.Observer observer) {
        super(cruxSensor, observer);
    }

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();
        // The superclass connection handling runs first, and the capability is registered after
        // it.
        registerCapability(Capability.CapabilityType.KickrBike);
    }

    @Override
    public void processPacket(Packet packet) {
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    @Override
    public void addListener(KickrBike.Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(KickrBike.Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void sendGetHealthData() {
        // Health results are read back by getHealthData and delivered to listeners when event 16
        // arrives with amount 1.
        getCruxSensor().kickrBike_sendGetHealthCheckData();
    }

    @Override
    public void sendGetShiftingCfgType() {
        // Do Nothing!!!!!!!!!!!!
    }

    @Override
    public void sendGetGearCfgFront() {
        // Do Nothing!!!!!!!!!!!!
    }

    @Override
    public void sendGetGearCfgRear() {
        // Do Nothing!!!!!!!!!!!!
    }

    @Override
    public void sendGetBrakeLocation() {
        // Do Nothing!!!!!!!!!!!!
    }

    @Override
    public void sendSetBrakeLocation(int brakeLocation) {
        CruxSensor cruxSensor = getCruxSensor();
        // Value 0 is the brake location
        cruxSensor.kickrBike_setValue(0, brakeLocation);
        // Every setter in this class ends with applyValues after its setValue calls, so the keys
        // written above go out as one batch.
        cruxSensor.kickrBike_applyValues();
    }

    @Override
    public void sendSetGearCfgRear(CruxBikeGearCfg cruxBikeGearCfg, int currentBrakeLocation) {
        CruxSensor cruxSensor = getCruxSensor();
        // Key 0 is rewritten with the caller's current brake location so the applied batch carries
        // it alongside the gear values.
        cruxSensor.kickrBike_setValue(0, currentBrakeLocation);

        int cogCount = cruxBikeGearCfg.getCogCount();
        // Writes each configured cog's tooth count to its rear key; getRearGearDataType maps index
        // 0 to key 5 through index 12 to key 17, so an 11-cog cassette fills keys 5 to 15.
        for (int i = 0; i < cogCount; ++i) {
            int cogToothCount = cruxBikeGearCfg.getCogToothCount(i);
            int cogType = getRearGearDataType(i);
            cruxSensor.kickrBike_setValue(cogType, cogToothCount);
        }
        // Zero-fills the remaining rear slots up to 13, for example keys 16 and 17 for 11 cogs;
        // getGearCfgRear uses these trailing zeros to infer the cog count on read-back.
        for (int i = cogCount; i < 13; ++i) {
            int cogType = getRearGearDataType(i);
            cruxSensor.kickrBike_setValue(cogType, 0);
        }
        cruxSensor.kickrBike_applyValues();
    }

    @Override
    public void sendSetGearCfgFront(CruxBikeGearCfg cruxBikeGearCfg, int currentBrakeLocation) {
        CruxSensor cruxSensor = getCruxSensor();
        cruxSensor.kickrBike_setValue(0, currentBrakeLocation);

        int cogCount = cruxBikeGearCfg.getCogCount();
        // Front cogs use keys 2 to 4; a two-chainring setup writes keys 2 and 3, and the next loop
        // zeroes key 4, which getGearCfgFront later reads as the end of the list.
        for (int i = 0; i < cogCount; ++i) {
            int cogToothCount = cruxBikeGearCfg.getCogToothCount(i);
            int cogType = getFrontGearDataType(i);
            cruxSensor.kickrBike_setValue(cogType, cogToothCount);
        }
        for (int i = cogCount; i < 3; ++i) {
            int cogType = getFrontGearDataType(i);
            cruxSensor.kickrBike_setValue(cogType, 0);
        }

        cruxSensor.kickrBike_applyValues();
    }

    @Override
    public KickrBike.HealthData getHealthData() {
        CruxSensor cruxSensor = getCruxSensor();

        // Each port variant is read from keys 18 to 20 and truncated to int; 0xFE in any of them
        // returns null, and notifyGetHealthData then sends nothing.
        final int port1variant = (int) cruxSensor.kickrBike_getValue(18);
        final int port2variant = (int) cruxSensor.kickrBike_getValue(19);
        final int port3variant = (int) cruxSensor.kickrBike_getValue(20);

        if ((port1variant == 0xFE) || (port2variant == 0xFE) || (port3variant == 0xFE)){
            // No data retrieved yet
            return null;
        }
        // The anonymous HealthData captures the three values read above, so it stays a fixed
        // snapshot even if the sensor values change later.
        return new KickrBike.HealthData() {
            @Override
            public String toString() {
                return "HealthData [" + port1variant + ", " + port2variant + ", " + port3variant + "]";
            }

            @Override
            public int getShifterVariant(int port) {
                switch (port) {
                    case 1:
                        return port1variant;
                    case 2:
                        return port2variant;
                    case 3:
                        return port3variant;
                    default:
                        // Ports outside 1 to 3 answer 0xFE, the same marker the null check above
                        // treats as no data.
                        return 0xFE; // No Port
                }
            }
        };
    }

    @Override
    public void sendSetShiftingCfgType(int shiftingCfgType, int currentBrakeLocation) {
        CruxSensor cruxSensor = getCruxSensor();
        // As in the gear setters, key 0 is refreshed with the current brake location before key 1,
        // so both go out in the same apply.
        cruxSensor.kickrBike_setValue(0, currentBrakeLocation);
        // Value 1 is the shifting configuration type
        cruxSensor.kickrBike_setValue(1, shiftingCfgType);
        cruxSensor.kickrBike_applyValues();
    }

    @Override
    public void sendSetFrontProfileData(CruxBikeGearCfg cruxBikeGearCfg, int currentShiftConfig, int currentBrakeLocation) {
        CruxSensor cruxSensor = getCruxSensor();
        // Combines the shifting and front gear setters in one batch: keys 0 and 1 first, then
        // front keys 2 to 4, committed by a single applyValues.
        cruxSensor.kickrBike_setValue(0, currentBrakeLocation);
        cruxSensor.kickrBike_setValue(1, currentShiftConfig);

        int cogCount = cruxBikeGearCfg.getCogCount();
        for (int i = 0; i < cogCount; ++i) {
            int cogToothCount = cruxBikeGearCfg.getCogToothCount(i);
            int cogType = getFrontGearDataType(i);
            cruxSensor.kickrBike_setValue(cogType, cogToothCount);
        }
        for (int i = cogCount; i < 3; ++i) {
            int cogType = getFrontGearDataType(i);
            cruxSensor.kickrBike_setValue(cogType, 0);
        }

        cruxSensor.kickrBike_applyValues();
    }

    @Override
    public void onCruxEvent(int cruxEvent, int amt, Object extra) {
        // Superclass handling runs first for every event; only event 16 is handled here, and other
        // codes pass through untouched.
        super.onCruxEvent(cruxEvent, amt, extra);

        switch (cruxEvent) {
            case 16: // KICKR BIKE sensor event
                onCruxSensorKickrBikeEvent(amt);
                break;
        }
    }

    private void onCruxSensorKickrBikeEvent(int eventType) {
        // The amount of event 16 selects the reply: 0 for bike configuration, 1 for health check;
        // other amounts are ignored.
        switch (eventType) {
            case 0: // BIKE CONFIG DATA RESPONSE
                CruxBikeGearCfg cruxBikeGearCfgFront = getGearCfgFront();
                CruxBikeGearCfg cruxBikeGearCfgRear = getGearCfgRear();
                // Listeners receive eventType 1 here, and either gear configuration may be null
                // while its first cog key is still zero.
                notifyBikeConfigDataResponse(1, getBrakeLocation(), getShiftingCfgType(), cruxBikeGearCfgFront,
                        cruxBikeGearCfgRear);
                break;

            case 1: // HEALTHCHECK RESPONSE
                // Health replies go out with eventType 0, and a null snapshot is dropped inside
                // notifyGetHealthData.
                notifyGetHealthData(0, getHealthData());
                break;
        }
    }

    @Override
    public int getBrakeLocation() {
        // The sensor value is truncated to int with no missing-data check, so whatever key 0 holds
        // is returned.
        int value = (int) getCruxSensor().kickrBike_getValue(0);
        return value;
    }

    @Override
    public int getShiftingCfgType() {
        int value = (int) getCruxSensor().kickrBike_getValue(1);
        return value;
    }

    @Override
    public CruxBikeGearCfg getGearCfgFront() {
        CruxSensor cruxSensor = getCruxSensor();

        int frontCoginCount = (int) cruxSensor.kickrBike_getValue(2);

        // A zero first-chainring value is treated as no configuration loaded, and null is
        // returned.
        if (frontCoginCount == 0) {

            // No data retrieved yet

            return null;
        }

        // Starts from three and drops trailing zero slots from index 2 toward 0, stopping at the
        // first non-zero. For example, keys 2, 3 and 4 holding 50, 34 and 0 give a count of 2. Key
        // 2 was checked non-zero above, so the count is at least 1.
        int cogCount = 3;
        for (int i = 2; i >= 0; --i) {
            float cogToothCount = cruxSensor.kickrBike_getValue(getFrontGearDataType(i));
            if (cogToothCount == 0.0f) {
                cogCount--;   // No more cogs
            } else {
                break;
            }
        }

        // true marks this as a front configuration; getGearCfgRear passes false.
        CruxBikeGearCfg cruxBikeGearCfg = new CruxBikeGearCfg(true, cogCount);

        for (int i = 0; i < cogCount; ++i) {
            int cogToothCount = (int) cruxSensor.kickrBike_getValue(getFrontGearDataType(i));
            cruxBikeGearCfg.setCogToothCount(i, cogToothCount);
        }

        return cruxBikeGearCfg;
    }

    @Override
    public CruxBikeGearCfg getGearCfgRear() {
        CruxSensor cruxSensor = getCruxSensor();

        float rearCogCount = cruxSensor.kickrBike_getValue(5);

        // A zero first-rear-cog value means no rear configuration is loaded yet.
        if (rearCogCount == 0.0f) {

            // No data retrieved yet

            return null;
        }

        // Runs the same trailing-zero scan over the 13 rear slots, keys 17 down to 5; an 11-cog
        // cassette with keys 16 and 17 zero yields 11.
        int cogCount = 13;
        for (int i = 12; i >= 0; --i) {
            int cogToothCount = (int) cruxSensor.kickrBike_getValue(getRearGearDataType(i));
            if (cogToothCount == 0) {
                cogCount--;   // No more cogs
            } else {
                break;
            }
        }

        CruxBikeGearCfg cruxBikeGearCfg = new CruxBikeGearCfg(false, cogCount);

        for (int i = 0; i < cogCount; ++i) {
            int cogToothCount = (int) cruxSensor.kickrBike_getValue(getRearGearDataType(i));
            cruxBikeGearCfg.setCogToothCount(i, cogToothCount);
        }

        return cruxBikeGearCfg;
    }


    // ============================================
    private static int getRearGearDataType(int i) {
        // Maps rear index 1 to 12 onto key 5 plus the index (keys 6 to 17); index 0 and any
        // out-of-range index fall back to key 5.
        switch (i) {
            case 1:
                return 6;
            case 2:
                return 7;
            case 3:
                return 8;
            case 4:
                return 9;
            case 5:
                return 10;
            case 6:
                return 11;
            case 7:
                return 12;
            case 8:
                return 13;
            case 9:
                return 14;
            case 10:
                return 15;
            case 11:
                return 16;
            case 12:
                return 17;
        }
        return 5;
    }

    // ============================================
    private int getFrontGearDataType(int i) {
        // Maps front index 0, 1 and 2 to keys 2, 3 and 4; any other index falls back to key 2.
        switch (i) {
            case 1:
                return 3;
            case 2:
                return 4;
        }
        return 2;
    }

    // ============================================
    private void notifyGetHealthData(final int eventType, final KickrBike.HealthData healthData) {

        // Logging comes before the checks, so skipped notifications still appear in the verbose
        // log.
        Log.v(TAG, "notifyGetHealthData", eventType, healthData);

        if (mListeners.isEmpty()) {
            // Noone is listening
            return;
        }

        // A null snapshot, meaning a port still reports 0xFE, is dropped rather than delivered.
        if (healthData == null) {
            return;
        }

        // Delivery happens later through mCallbackHandler; the set is iterated when the Runnable
        // runs, so a listener removed in between is not called.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (KickrBike.Listener listener : mListeners) {
                    listener.onGetHealthData(eventType, healthData);
                }
            }
        });
    }

    // ============================================
    private void notifyBikeConfigDataResponse(final int eventType, final int brakeLocation, final int shiftingCfgType,
                                              final CruxBikeGearCfg gearCfgFront, final CruxBikeGearCfg gearCfgRear) {

        Log.v(TAG, "notifyBikeConfigDataResponse", brakeLocation, shiftingCfgType, gearCfgFront, gearCfgRear);

        if (mListeners.isEmpty()) {
            // Noone is listening
            return;
        }

        // Unlike health data, null gear configurations are still delivered, so listeners must
        // accept a null front or rear value.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (KickrBike.Listener listener : mListeners) {
                    listener.onBikeConfigResponse(eventType, brakeLocation, shiftingCfgType, gearCfgFront, gearCfgRear);
                }
            }
        });
    }

}
