package com.ralrevio.connector.conn.characteristics.bolt;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.bolt.BoltWifi;
import com.ralrevio.connector.conn.characteristics.ControlPointHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.bolt.wifi.BWifiPacket;

/**
 * The Wi-Fi control point of an ELEMNT computer (characteristic 57368). A device that has it
 * offers the BoltWifi capability once connected; its packets are kept as the latest Wi-Fi state
 * the device reported.
 */
public class BWifiHelper extends ControlPointHelper implements BoltWifi {

    private static final String TAG = "BWifiHelper";

    private static final int BOLT_WIFI_CHARACTERISTIC = 57368;

    private final Object mLock = new Object();

    /**
     * Guarded by mLock.
     */
    private BWifiPacket mLastPacket;

    public BWifiHelper(ControlPointHelper.Observer observer) {
        super(observer, BOLT_WIFI_CHARACTERISTIC);
    }

    @Override
    protected void onDeviceConnected() {
        registerCapability(Capability.CapabilityType.BoltWifi);
    }

    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof BWifiPacket) {
            synchronized (mLock) {
                mLastPacket = (BWifiPacket) packet;
            }
            Log.v(TAG, "processPacket", packet);
        }
    }

    /**
     * @return the Wi-Fi packet the device sent last, or null
     */
    BWifiPacket getLastPacket() {
        synchronized (mLock) {
            return mLastPacket;
        }
    }

    @Override
    protected void clearListeners() {
        synchronized (mLock) {
            mLastPacket = null;
        }
    }

    @Override
    public String toString() {
        return TAG;
    }
}
