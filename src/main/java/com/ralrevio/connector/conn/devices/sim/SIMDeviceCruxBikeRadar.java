/*
 * Simulates a bike radar that reports one target whose range is computed from uptime whenever it
 * is read, so neither poll hook sends anything. The target list lives in the device and is exposed
 * through a private helper that implements BikeRadar and is registered in init() with the
 * BikeRadar capability. The helper's listener, packet, wake-lock and shutdown methods do nothing,
 * so consumers see data only by reading getBikeRadarTargets().
 */
package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.BikeRadar;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.crux.data_types.CruxBikeRadarTarget;

/**
 * SIMDeviceCruxBikeRadar
 */
public class SIMDeviceCruxBikeRadar extends SIMDevice {

    private static final String TAG = "SIMDeviceCruxBikeRadar";

    public static final ConnectionParams CP = new SIMConnectionParams(HardwareConnectorTypes.SensorType.BIKE_RADAR,
            ProductType.GENERIC_BIKE_RADAR, "RADAR-1");

    /**
     * Holds the single target added in the constructor; the helper returns this same list object.
     */
    private final Array<CruxBikeRadarTarget> mCruxBikeRadarTargets = new Array<>();

    /**
     * getHelperObserver() returns a base-class field, which is already set when this subclass
     * field initializer runs.
     */
    private final MyBikeRadarHelper mBikeRadarHelper = new MyBikeRadarHelper(getHelperObserver());

    public SIMDeviceCruxBikeRadar(Context context, ConnectionParams connectionParams,
                                  BaseDevice.Observer observer) {
        super(context, connectionParams, observer);
        // The destroy hook is empty and every value is fixed or computed on read, so this target
        // never needs updating.
        mCruxBikeRadarTargets.add(new CruxBikeRadarTarget(0) {
            @Override
            protected void onDestroyCppObj(long cppObj) {

            }

            @Override
            public float getRangeM() {
                // Counts down from 50M to 1M, repeating every 50 seconds
                long seconds = TimePeriod.upTimeMs() / 1000;
                // Worked example: an uptime of 123 s gives 123 % 50 = 23 and a range of 27 m; at
                // 149 s it reads 1 m, and at 150 s it is back to 50 m.
                return 50 - (seconds % 50);
            }

            @Override
            public float getRelSpeedMps() {
                // Relative speed, side and threat level stay constant while the range falls.
                return 1f;
            }

            @Override
            public int getSide() {
                return 0;
            }

            @Override
            public int getThreatLevel() {
                return 0;
            }
        });
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onPoll_10Hz(long timeMs, long upTimeMs, long tick) {
    }

    @Override
    protected void onPoll_1Hz(long timeMs, long upTimeMs, long tick) {

    }

    @Override
    public void init() {
        super.init();
        registerHelper(mBikeRadarHelper);
        mBikeRadarHelper.registerCapability(Capability.CapabilityType.BikeRadar);
    }

    private class MyBikeRadarHelper extends CharacteristicHelper implements BikeRadar {

        public MyBikeRadarHelper(CharacteristicHelper.Observer observer) {
            super(observer);
        }

        @Override
        protected void clearListeners() {

        }

        @Override
        public void addListener(BikeRadar.Listener listener) {

        }

        @Override
        public void removeListener(BikeRadar.Listener listener) {

        }

        @Override
        public Array<CruxBikeRadarTarget> getBikeRadarTargets() {
            // Returns the device's live list, so each read sees the target's current range.
            return mCruxBikeRadarTargets;
        }

        @Override
        protected boolean registerCapability(Capability.CapabilityType capabilityType) {
            // Delegates unchanged to the base registration, which init() calls with BikeRadar.
            return super.registerCapability(capabilityType);
        }

        @Override
        public void processPacket(Packet packet) {
        }

        @Override
        public int getDeviceState() {
            // Fixed values: device state 0xFF, with error code and error level both 0.
            return 0xFF;
        }

        @Override
        public int getErrorCode() {
            return 0;
        }

        @Override
        public int getErrorLevel() {
            return 0;
        }

        @Override
        public void registerWakeLock(String tag) {

        }

        @Override
        public void deregisterWakeLock(String tag) {

        }

        @Override
        public void requestShutdown() {

        }
    }

}
