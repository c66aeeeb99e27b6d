/*
 * Simulates a tyre pressure sensor by building ANT pages and feeding them to a wrapped ANTDevice,
 * whose packet processing is extended to also forward each packet to the capability helper created
 * in init. Each 1 Hz poll may step the pressure, sends one page with the pressure in its last two
 * bytes, then polls the ANTDevice's CruxSensor. The pressure ramps between 4000 and 6000 in steps
 * of 100, starting at 5000 in a random direction.
 */
package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;

import com.ralrevio.connector.conn.characteristics.crux.CruxCapabilityHelper;
import com.ralrevio.connector.conn.connections.params.ANTConnectionParams;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.conn.devices.ant.ANTDevice;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.crux.track.CruxTrackCfg;

import java.util.Random;

public class SIMDeviceCruxTyrePressure extends SIMDevice {

    @Override
    protected String TAG() {
        return "SIMDeviceCruxTyrePressure";
    }

    private static final String TAG = "SIMDeviceCruxTyrePressure";

    private final static int sAntId = 6654;

    /**
     * The wrapped ANTDevice is built with these fixed params, not with the connectionParams given
     * to the constructor.
     */
    public static final ANTConnectionParams CP = new ANTConnectionParams(9, sAntId, 0);

    private final ANTDevice mANTDevice;

    private CruxCapabilityHelper mCruxCapabilityHelper = null;

    private int mTyrePressureMillibar = 5000;
    /**
     * Each instance picks its starting direction at random.
     */
    private boolean mAscend = new Random().nextBoolean();

    public SIMDeviceCruxTyrePressure(Context context, ConnectionParams connectionParams, CruxTrackCfg cruxTrackCfg, int sensorId, BaseDevice.Observer externalObserver) {
        super(context, connectionParams, externalObserver);

        // The anonymous subclass hands every processed packet to the helper as well; that field is
        // null until init, so pages must not be simulated before init.
        mANTDevice = new ANTDevice(context, CP, cruxTrackCfg, sensorId, false, externalObserver) {
            @Override
            public void processPacket(Packet packet) {
                super.processPacket(packet);
                mCruxCapabilityHelper.processPacket(packet);
            }
        };
    }

    @Override
    public void init() {
        super.init();

        registerHelper(mCruxCapabilityHelper = new CruxCapabilityHelper(mANTDevice.getCruxSensor(), mHelperObserver));
        mCruxCapabilityHelper.simulateOnDeviceConnected();
    }

    @Override
    protected void onPoll_1Hz(long sysTimeMs, long nowMs, long pollCnt) {
        // Steps once every ten polls, including pollCnt 0. Bounds are checked after the step, e.g.
        // rising from 5900 to 6000 flips the direction, so the next step goes to 5900.
        if ((pollCnt % 10L) == 0) {
            if (mAscend) {
                mTyrePressureMillibar += 100;
            } else {
                mTyrePressureMillibar -= 100;
            }
            if (mTyrePressureMillibar >= 6000) {
                mAscend = false;
            } else if (mTyrePressureMillibar <= 4000) {
                mAscend = true;
            }
        }

        byte[] antPage = new byte[8];
        antPage[0] = (byte) 0x01;   // page number
        // The second byte is 0x21 when pollCnt is a multiple of 60, including 0, and 1 otherwise.
        antPage[1] = (byte) ((pollCnt % 60L) == 0 ? 0x21 : 1);
        antPage[2] = (byte) 0x00;
        antPage[3] = (byte) 0x00;
        antPage[4] = (byte) 0x00;
        antPage[5] = (byte) 0x00;
        // Pressure is little-endian in bytes 6 and 7, e.g. 5000 is 0x88 then 0x13.
        antPage[6] = (byte) (mTyrePressureMillibar & 0xff);
        antPage[7] = (byte) ((mTyrePressureMillibar >> 8) & 0xff);
        mANTDevice.simulateAntPageReceived(nowMs, antPage);

        // The sensor is reached through the ANTDevice because this class holds no CruxSensor of
        // its own.
        mANTDevice.getCruxSensor().onPoll(nowMs);
    }

    @Override
    protected void onPoll_10Hz(long sysTimeMs, long nowMs, long pollCnt) {
    }

}
