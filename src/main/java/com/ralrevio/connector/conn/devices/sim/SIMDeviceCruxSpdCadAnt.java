/*
 * Simulates a combined speed and cadence sensor over ANT. The 10 Hz poll, rate-limited by poll
 * count, writes crank and wheel event times and revolution counts into an eight-byte page, queues
 * it on the CruxSensor and then advances the counters, while the 1 Hz poll only drives the
 * sensor's onPoll. Crank and wheel advance by one and two revolutions per page over the same tick
 * step, which shrinks as the generated value rises. The Parent callback routes emitted packets to
 * the capability helper created in init.
 */
package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.test.valuegenerators.IValueGenerator;
import com.ralrevio.common.test.valuegenerators.SineWaveGenerator;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.conn.characteristics.crux.CruxCapabilityHelper;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothCharacteristicType;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.crux.track.CruxTrackCfg;

import java.util.concurrent.TimeUnit;

public class SIMDeviceCruxSpdCadAnt extends SIMDevice {

    @Override
    protected String TAG() {
        return "SIMDeviceCruxSpdCadAnt";
    }

    private static final String TAG = "SIMDeviceCruxSpdCadAnt";

    public static final ConnectionParams CP = new SIMConnectionParams(
            HardwareConnectorTypes.SensorType.BIKE_SPEED_CADENCE, ProductType.GENERIC_BIKE_SPEED_CADENCE, "SIM_SPD_CAD");

    private final IValueGenerator mGeneratorRevs;

    CruxSensor mCruxSensor;

    public SIMDeviceCruxSpdCadAnt(Context context, ConnectionParams connectionParams, CruxTrackCfg cruxTrackCfg, int sensorId,
                                  BaseDevice.Observer externalObserver) {
        super(context, connectionParams, externalObserver);
        mGeneratorRevs = new SineWaveGenerator(180, 360, TimeUnit.MINUTES.toMillis(1));
        // The Parent passed here is non-null, because field initializers run before the
        // constructor body.
        mCruxSensor = new CruxSensor("speed_cadence", 3, cruxTrackCfg, sensorId, mCruxSensorParent);
    }

    /**
     * All four counters are masked to 16 bits after each step, matching the two bytes each gets in
     * the page.
     */
    int mCrankRevCount = 0;
    int mCrankTimeTicks = 0;

    int mWheelRevCount = 0;
    int mWheelTimeTicks = 0;

    CruxCapabilityHelper mCruxCapabilityHelper = null;

    @Override
    public void init() {
        super.init();

        registerHelper(mCruxCapabilityHelper = new CruxCapabilityHelper(mCruxSensor, mHelperObserver));
        mCruxCapabilityHelper.simulateOnDeviceConnected();
    }

    @Override
    protected void onPoll_1Hz(long sysTimeMs, long timestampMs, long pollCnt) {
        // Must call CruxSensor.onPoll
        mCruxSensor.onPoll(timestampMs);
    }

    /**
     * Holds the pollCnt at which the last page was sent; it is compared with poll counts, not
     * milliseconds.
     */
    long prevPollCountMs = 0;

    @Override
    protected void onPoll_10Hz(long sysTimeMs, long timestampMs, long pollCnt) {
        // A page goes out only when pollCnt is at least 250 past the last one; since this starts
        // at 0, the first page waits until pollCnt reaches 250.
        if (pollCnt - prevPollCountMs < 250) {
            return;
        }
        prevPollCountMs = pollCnt;

        byte[] charData = new byte[8];
        // Layout: crank time, crank revs, wheel time, wheel revs, each 16-bit little-endian.
        charData[0] = (byte) (mCrankTimeTicks & 0xFF);
        charData[1] = (byte) ((mCrankTimeTicks >> 8) & 0xFF);
        charData[2] = (byte) (mCrankRevCount & 0xFF);
        charData[3] = (byte) ((mCrankRevCount >> 8) & 0xFF);

        charData[4] = (byte) (mWheelTimeTicks & 0xFF);
        charData[5] = (byte) ((mWheelTimeTicks >> 8) & 0xFF);
        charData[6] = (byte) (mWheelRevCount & 0xFF);
        charData[7] = (byte) ((mWheelRevCount >> 8) & 0xFF);

        // The page carries the counters from the previous step; they advance only after it is
        // queued.
        mCruxSensor.addPacketAnt(timestampMs, charData);

        int numRevsPer10Hz = (int) mGeneratorRevs.get(timestampMs);

        // Scales the generated value against 180, e.g. 270 gives 1.5 and a tick step of 512 / 1.5
        // = 341.
        float rpmRatio = numRevsPer10Hz / 180f;

        mCrankRevCount += 1;
        // Masking wraps the count like the 16-bit field, e.g. 65535 + 1 becomes 0.
        mCrankRevCount &= 0xFFFF;
        mCrankTimeTicks += (int) (512.0f / rpmRatio);
        mCrankTimeTicks &= 0xFFFF;

        // The wheel gains two revolutions for each crank revolution over the same time step.
        mWheelRevCount += 2;
        mWheelRevCount &= 0xFFFF;
        mWheelTimeTicks += (int) (512.0f / rpmRatio);
        mWheelTimeTicks &= 0xFFFF;
    }

    private final CruxSensor.Parent mCruxSensorParent = new CruxSensor.Parent() {
        @Override
        public void onSendAntAckData(byte[] data, int channel) {
            Log.d(TAG, "onSendAntAckData unexpected", ToString.toSmallString(data), channel);
        }

        @Override
        public boolean onSendBtleReadData(int charType) {
            Log.d(TAG, "onSendBtleReadData unexpected charType=", BluetoothCharacteristicType.toString(charType));
            return true;
        }

        @Override
        public boolean onSendBtleWriteData(int charType, byte[] data) {
            Log.d(TAG, "onSendBtleWriteData unexpected charType=", BluetoothCharacteristicType.toString(charType), "data=", ToString.toSmallString(data));
            return true;
        }

        @Override
        public void onCruxEvent(int mask, int sensorId, Object obj) {

        }

        @Override
        public void onPacket(Packet packet) {
            mCruxCapabilityHelper.processPacket(packet);
        }
    };

}
