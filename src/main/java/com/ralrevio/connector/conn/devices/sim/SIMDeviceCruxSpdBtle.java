/*
 * Simulates a wheel speed sensor. Each 1 Hz poll sends the cumulative wheel revolution count and
 * event time as a seven-byte payload through the CruxSensor, polls the sensor, and only then
 * advances both counters by one revolution at the forced or generated speed. Because the payload
 * is built before the counters move, each poll reports the state reached at the previous poll. The
 * circumference comes from the CruxTrackCfg for this sensor's id, and emitted packets reach the
 * capability helper created in init through the Parent callback.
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
import java.util.concurrent.atomic.AtomicInteger;

public class SIMDeviceCruxSpdBtle extends SIMDevice {

    @Override
    protected String TAG() {
        return "SIMDeviceCruxSpdBtle";
    }

    private static final String TAG = "SIMDeviceCruxSpdBtle";

    public static final ConnectionParams CP = new SIMConnectionParams(
            HardwareConnectorTypes.SensorType.BIKE_SPEED, ProductType.GENERIC_BIKE_SPEED, "SIM BTLE CRUX SPD");

    /**
     * Forced speed in km/h shared by all instances; a negative value, as at start, lets the sine
     * generator supply it.
     */
    private static final AtomicInteger sForceSpeedKmHr = new AtomicInteger(-1);

    /**
     * Takes effect on the next poll of every instance; pass -1 to release it.
     */
    public static void setsForceSpeedKmHr(int speedKmHh) {
        sForceSpeedKmHr.set(speedKmHh);
    }

    private final IValueGenerator mGeneratorSpeedKmHr;

    CruxTrackCfg mCruxTrackCfg;

    CruxSensor mCruxSensor;

    /**
     * Cumulative revolutions; it is a long, but only its low 32 bits are sent.
     */
    long mWheelRevCount = 0;
    /**
     * Cumulative event time in 1/1024 s ticks; only the low 16 bits are sent, so the transmitted
     * value rolls over after 65535.
     */
    int mWheelTimeTicks = 0;

    public SIMDeviceCruxSpdBtle(Context context, ConnectionParams connectionParams, CruxTrackCfg cruxTrackCfg, int sensorId,
                                BaseDevice.Observer externalObserver) {
        super(context, connectionParams, externalObserver);
        mGeneratorSpeedKmHr = new SineWaveGenerator(10, 50, TimeUnit.MINUTES.toMillis(10));
        mCruxTrackCfg = cruxTrackCfg;
        // The Parent passed here is already set, because field initializers run before the
        // constructor body.
        mCruxSensor = new CruxSensor("SimSpd", 2, cruxTrackCfg, sensorId, mCruxSensorParent);
    }


    CruxCapabilityHelper mCruxCapabilityHelper = null;

    @Override
    public void init() {
        super.init();

        registerHelper(mCruxCapabilityHelper = new CruxCapabilityHelper(mCruxSensor, mHelperObserver));
        mCruxCapabilityHelper.simulateOnDeviceConnected();
    }

    @Override
    protected void onPoll_1Hz(long sysTimeMs, long timestampMs, long pollCnt) {
        byte[] charData = new byte[7];
        // The first byte is fixed at 1, followed by the revolution count as four little-endian
        // bytes and the event time as two.
        charData[0] = 1;

        long revCount = mWheelRevCount;
        charData[1] = (byte) ((revCount) & 0xFF);
        charData[2] = (byte) ((revCount >> 8) & 0xFF);
        charData[3] = (byte) ((revCount >> 16) & 0xFF);
        charData[4] = (byte) ((revCount >> 24) & 0xFF);

        charData[5] = (byte) (mWheelTimeTicks & 0xFF);
        charData[6] = (byte) ((mWheelTimeTicks >> 8) & 0xFF);

        // The payload is queued with a fixed characteristic type before the sensor is polled.
        mCruxSensor.addPacketBtle(timestampMs, 10843, charData);

        mCruxSensor.onPoll(timestampMs);

        int simSpeedKmHr = sForceSpeedKmHr.get();
        if (simSpeedKmHr < 0) {
            simSpeedKmHr = (int) mGeneratorSpeedKmHr.get(timestampMs);
        }

        // Converts km/h to m/s, e.g. 36 / 3.6 = 10.
        float simSpeedMs = simSpeedKmHr / 3.6f;
        // At zero speed the counters stay put, so the next payload repeats this one and the tick
        // formula never divides by zero.
        if (simSpeedMs <= 0) {
            return;
        }

        // One revolution is added per poll while moving, and its duration is circ / speed seconds, expressed in
        // ticks. For example, circ 2.1 at 36 km/h (10 m/s) gives 1024 * 2.1 / 10 = 215 ticks.
        int numRevs = 1;
        // The circumference is config value 12 for this sensor id; the tick formula treats it as
        // metres, matching speed in m/s.
        final float circ = mCruxTrackCfg.onGetValueNum(mCruxSensor.getSensorId(), 12);
        float wheelTicksPerSecond = (1024.0f * numRevs * circ) / simSpeedMs;

        // The fraction is dropped on each poll, e.g. 215.04 ticks adds 215.
        mWheelTimeTicks += (int) wheelTicksPerSecond;
        mWheelRevCount += numRevs;

    }

    @Override
    protected void onPoll_10Hz(long sysTimeMs, long timestampMs, long pollCnt) {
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
