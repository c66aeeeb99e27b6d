/*
 * Simulates a Shimano Di2 gear shifter by injecting synthetic ANT pages into an embedded
 * ANTDevice, whose processed packets are passed on to a CruxCapabilityHelper created in init().
 * Each once-a-second poll steps the front and rear gear counters between fixed limits, injects a
 * page carrying both, and then polls the device's crux sensor. When the ANT device is asked to
 * broadcast a page 0x80 with command 0x3f, a flag makes the next once-a-second poll inject a
 * one-off status page first.
 */
package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;

import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.conn.characteristics.crux.CruxCapabilityHelper;
import com.ralrevio.connector.conn.connections.params.ANTConnectionParams;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.conn.devices.ant.ANTDevice;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.crux.track.CruxTrackCfg;

public class SIMDeviceCruxDi2 extends SIMDevice {

    private static final String TAG = "SIMDeviceCruxDi2";

    public static final SIMConnectionParams CP = new SIMConnectionParams(
            HardwareConnectorTypes.SensorType.GEAR_SELECTION,
            ProductType.SHIMANO_DI2,
            "DI2-1"
    );

    /**
     * Shared by AntCp and, through the constructor, by the static CP, so both parameter sets carry
     * the same ANT id.
     */
    private static final int sAntId = 2619;

    public static final ANTConnectionParams AntCp = new ANTConnectionParams(
            10, // antDeviceType
            sAntId, // antId
            0 // antTransType
    );

    private int mFrontGearNum = 1;

    private int mRearGearNum = 1;

    private boolean mFrontAscend = true;

    private boolean mRearAscend = true;

    private boolean mSendGearStatus = false;

    /**
     * Assigned in init(); the ANT device's processPacket override uses it without a null check, so
     * it must be set before any packet is processed.
     */
    CruxCapabilityHelper mCruxCapabilityHelper = null;

    private final ANTDevice mANTDevice;

    public SIMDeviceCruxDi2(Context context,
                            ConnectionParams connectionParams,
                            CruxTrackCfg cruxTrackCfg,
                            int deviceNum,
                            BaseDevice.Observer observer) {
        super(context, connectionParams, observer);
        // CP is static, so every construction sets the id on the same shared instance.
        CP.setAntId(sAntId);

        mANTDevice = new ANTDevice(context, AntCp, cruxTrackCfg, deviceNum, false, observer) {

            @Override
            public void processPacket(Packet packet) {
                super.processPacket(packet);
                mCruxCapabilityHelper.processPacket(packet);
            }

            @Override
            protected void setBroadcastData(byte[] data) {
                // The byte is sign-extended when switched on, so a page byte of 0x80 reads as -128
                // and matches the int constant 0xffffff80; every other page is ignored.
                byte pageNumber = data[0];

                switch (pageNumber) {
                    case 0xffffff80: {
                        byte configCommand = data[1];
                        if (configCommand == 0x3f) {
                            // Request gear status
                            mSendGearStatus = true;
                        }
                        break;
                    }
                }

            }
        };
    }

    @Override
    public void init() {
        super.init();

        // Built on the embedded ANT device's crux sensor, the same sensor that the once-a-second
        // poll drives.
        mCruxCapabilityHelper = new CruxCapabilityHelper(mANTDevice.getCruxSensor(), mHelperObserver);
        registerHelper(mCruxCapabilityHelper);
        mCruxCapabilityHelper.simulateOnDeviceConnected();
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
        // The status request is answered once: the page is injected before this poll's gear page,
        // and the flag is then cleared.
        if (mSendGearStatus) {
            byte[] page = new byte[] {
                    0x11,
                    (byte) 0xff,
                    0x03,
                    (byte) 0x0d,
                    (byte) 0xff,
                    (byte) 0xff,
                    (byte) -0x1,
                    (byte) 0xff
            };
            mANTDevice.simulateAntPageReceived(upTimeMs, page);
            mSendGearStatus = false;
        }

        // Here tick counts seconds. The front counter runs 1, 2, 3, 2, 1, 2 and so on: the
        // direction flips once the new value reaches a limit, so from a start of 1 it stays within
        // 1 to 3.
        if (tick % 130 == 0) {
            // front every 130 seconds
            if (mFrontAscend) mFrontGearNum++;
            else mFrontGearNum--;

            if (mFrontGearNum >= 3) mFrontAscend = false;
            else if (mFrontGearNum <= 1) mFrontAscend = true;
        }

        // The rear counter works the same way within 1 to 13; e.g. ascending from 12 it becomes
        // 13, flips to descending, and its next step gives 12.
        if (tick % 15 == 0) {
            // rear every 15 seconds
            if (mRearAscend) mRearGearNum++;
            else mRearGearNum--;

            if (mRearGearNum >= 13) mRearAscend = false;
            else if (mRearGearNum <= 1) mRearAscend = true;
        }

        // Rebuilt and injected on every once-a-second poll, even when neither gear moved; bytes 2
        // and 3 carry the current front and rear numbers, and a cast such as (byte) 0xfffffff5
        // keeps only the low byte, 0xf5.
        byte[] page = new byte[]{
                0x00,
                (byte) 0xfffffff5,
                (byte) mFrontGearNum,
                (byte) mRearGearNum,
                0x3c,
                0x0000,
                (byte) 0xff,
                (byte) 0xff
        };

        mANTDevice.simulateAntPageReceived(upTimeMs, page);
        // The sensor is polled with the same uptime right after the page is injected.
        mANTDevice.getCruxSensor().onPoll(upTimeMs);
    }
}
