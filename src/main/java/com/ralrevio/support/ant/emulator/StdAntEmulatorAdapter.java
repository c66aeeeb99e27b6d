/*
 * Stands in for the ANT hardware adapter in an emulator. It always reports the hardware as ready,
 * and start, stop and interrupt only log. It hands out no channels and returns the same pair of
 * do-nothing channel managers for every request. Factory arguments, including callbacks and
 * handlers, are ignored, so the shown code never invokes any callback.
 */
package com.ralrevio.support.ant.emulator;

import android.content.Context;
import android.os.Handler;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntAdapter;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntChannelAndroid;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntChannelCallback;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntChannelCfg;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntChannelManagerDevice;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntChannelManagerDeviceCallback;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntChannelManagerDiscovery;

public class StdAntEmulatorAdapter implements AntAdapter {

    private static final String TAG = "StdAntEmulatorAdapter";

    private final Context mContext;
    
    public StdAntEmulatorAdapter(Context context) {
        mContext = context;
    }

    @Override
    public HardwareConnectorEnums.HardwareConnectorState getHardwareState(Context context) {
        return HardwareConnectorEnums.HardwareConnectorState.HARDWARE_READY;
    } 

    @Override
    public void start(Context context) {
        Log.d(TAG, "start");
    }

    @Override
    public void stop() {
        Log.d(TAG, "stop");
    }


    @Override
    public void interrupt() {
        Log.d(TAG, "interrupt");
    }

    @Override
    public String getVersionStr() {
        return "Emulator";
    }

    @Override
    public String toString() {
        return "StdAntEmulatorAdapter []";
    }

    @Override
    public AntChannelAndroid acquireChannel(Context context, AntChannelCfg cfg, AntChannelCallback callback) {
        // Returns null instead of a channel for every configuration.
        return null;
    }

    @Override
    public AntChannelManagerDevice createAntChannelManagerDevice(AntChannelCfg cfg, AntChannelManagerDeviceCallback callback, String name, Handler handler) {
        // Every call returns the single stub held in a field, so all device managers created here
        // are one shared instance.
        return mAntChannelManagerDeviceStub;
    }

    @Override
    public AntChannelManagerDiscovery createAntChannelManagerDiscovery(int sensorType, int transmissionTypeNumberBitField, Handler timeoutHandler, AntChannelManagerDiscovery.AntChannelManagerDiscoveryCallback callback) {
        return mAntChannelManagerDiscoveryStub;
    }

    // =========================================================================

    private final AntChannelManagerDiscovery mAntChannelManagerDiscoveryStub = new AntChannelManagerDiscovery() {

        // The stub refuses access on every request, and releasing it does nothing.
        @Override
        public boolean requestAccess(Context context) {
            return false;
        }

        @Override
        public void releaseAccess() {

        }
    };

    /**
     * Although declared after the methods, both stub fields are set when the adapter is
     * constructed, before any factory method can return them.
     */
    private final AntChannelManagerDevice mAntChannelManagerDeviceStub = new AntChannelManagerDevice() {

        @Override
        public boolean requestAccess(Context context) {
            return false;
        }

        @Override
        public void releaseAccess() {

        }

        @Override
        public int getAntDeviceState() {
            // A fixed state value is reported whatever calls were made; broadcast data is
            // discarded.
            return 5;
        }

        @Override
        public void setBroadcastData(byte[] data) {

        }

        @Override
        public int sendAckData(Object tag, byte[] data) {
            // Acknowledged sends discard the tag and data and always return 1.
            return 1;
        }
    };

}
