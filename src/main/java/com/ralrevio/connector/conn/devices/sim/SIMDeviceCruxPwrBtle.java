/*
 * Each 1 Hz poll takes a forced or generated wattage and balance, packs them into a five-byte
 * payload, queues it on the CruxSensor and then polls that sensor. Packets the sensor emits come
 * back through mCruxSensorParent into the capability helper created in init. The static overrides
 * are shared by every instance, so setting them changes all simulated pedals at once until they
 * are reset to a negative value. onPacket dereferences mCruxCapabilityHelper, which exists only
 * after init, so the sensor must not emit packets before init has run.
 */
package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.test.valuegenerators.IValueGenerator;
import com.ralrevio.common.test.valuegenerators.SineWaveGenerator;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.bolt.BoltSensor;
import com.ralrevio.connector.conn.characteristics.crux.CruxCapabilityHelper;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothCharacteristicType;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.crux.track.CruxTrackCfg;

import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Simulated BLE power sensor. Once per second it builds a power measurement payload and feeds it
 * through a CruxSensor, whose packets go to the capability helper. As the left pedal of power
 * pedals it also has manual zero (SIMManualZeroHelper) and the right pedal as a remote sensor
 * (SIMBoltSensorHelper, offered only with the connector's licensed feature 16).
 */
public class SIMDeviceCruxPwrBtle extends SIMDevice {

    @Override
    protected String TAG() {
        return "SIMDeviceCruxPwrBtle";
    }

    private static final String TAG = "SIMDeviceCruxPwrBtle";

    public static final ConnectionParams CP = new SIMConnectionParams(
            HardwareConnectorTypes.SensorType.BIKE_POWER, ProductType.WAHOO_POWER_PEDALS_LEFT, "WAHOO_POWER_PEDALS");

    /**
     * Forced wattage shared by all instances; any negative value, including the initial -1, means
     * the sine generator supplies the watts.
     */
    private static final AtomicInteger sForcePowerW = new AtomicInteger(-1);

    /**
     * Forced balance percent, checked only for sign; it is doubled into one byte, so 50 is sent as
     * 100.
     */
    private static final AtomicInteger sForcePedalPercent = new AtomicInteger(-1);

    /**
     * Sets both overrides together; pass -1 to either one to hand that value back to its
     * generator. AtomicInteger lets another thread set them while polls read them.
     */
    public static void setsForcePower(int powerW, int percent) {
        sForcePowerW.set(powerW);
        sForcePedalPercent.set(percent);
    }

    private final IValueGenerator mGeneratorPowerWatts;

    private final IValueGenerator mGeneratorPercent;

    CruxSensor mCruxSensor;

    public SIMDeviceCruxPwrBtle(Context context, ConnectionParams connectionParams, CruxTrackCfg cruxTrackCfg, int sensorId,
                                BaseDevice.Observer externalObserver) {
        super(context, connectionParams, externalObserver);
        mGeneratorPowerWatts = new SineWaveGenerator(100, 230, TimeUnit.MINUTES.toMillis(1));
        mGeneratorPercent = new SineWaveGenerator(25, 75, TimeUnit.MINUTES.toMillis(5));
        // mCruxSensorParent is a field initializer, and those run before the constructor body, so
        // the Parent handed to the sensor here is already non-null.
        mCruxSensor = new CruxSensor("POWERLINK", 65535, cruxTrackCfg, sensorId, mCruxSensorParent);
    }

    CruxCapabilityHelper mCruxCapabilityHelper = null;

    private SIMManualZeroHelper mHelperManualZero = null;

    @Override
    public void init() {
        super.init();

        // The helper is assigned and registered in one expression; the field must hold it because
        // the Parent's onPacket forwards every packet to it.
        registerHelper(mCruxCapabilityHelper = new CruxCapabilityHelper(mCruxSensor, mHelperObserver));
        mCruxCapabilityHelper.simulateOnDeviceConnected();

        // Kept in a field so onPoll_1Hz can drive it; the remote-sensor helper below is only
        // registered and needs no field.
        registerHelper(mHelperManualZero = new SIMManualZeroHelper(mHelperObserver));
        // Offers a single remote with index 1, the right-pedal product type, empty strings and
        // empty ANT and BLE sensor id lists.
        registerHelper(new SIMBoltSensorHelper(mHelperObserver, Collections.singletonList(
                new SIMBoltSensorHelper.Remote(1, ProductType.WAHOO_POWER_PEDALS_RIGHT, "", "", "",
                        Collections.<BoltSensor.BANTSensorId>emptyList(),
                        Collections.<BoltSensor.BBTLESensorId>emptyList(), true))));
    }

    @Override
    protected void onPoll_1Hz(long sysTimeMs, long timestampMs, long pollCnt) {
        simHelperCpmm(sysTimeMs, timestampMs);

        // The null check lets a poll arriving before init skip the manual-zero step.
        if (mHelperManualZero != null) mHelperManualZero.onPoll(timestampMs);
    }

    @Override
    protected void onPoll_10Hz(long sysTimeMs, long timestampMs, long pollCnt) {
    }

    /**
     * Characteristic type sent with every payload; it is package-private and not final, so it can
     * be changed per instance.
     */
    int charType = 10851;

    private void simHelperCpmm(long sysTimeMs, long timestampMs) {
        int forcePowerW = sForcePowerW.get();
        // Any negative override falls back to the generator, whose value is truncated by the int
        // cast.
        if (forcePowerW < 0) {
            forcePowerW = (int) mGeneratorPowerWatts.get(timestampMs);
        }

        // Little-endian split, e.g. 230 W gives LSB 0xE6 and MSB 0x00; bits above 16 are dropped.
        byte instantaneousPowerLSB = (byte) (forcePowerW & 0xff);
        byte instantaneousPowerMSB = (byte) ((forcePowerW >> 8) & 0xff);
        byte[] charData = {
                (byte) 0x03,                            // flags
                (byte) 0x00,                            // flags
                instantaneousPowerLSB,                  // instantaneous power LSB
                instantaneousPowerMSB,                  // instantaneous power MSB
                (byte) 0x00};                           // pedal power balance

        int forcePedalPercent = sForcePedalPercent.get();
        if (forcePedalPercent >= 0) {
            // The balance byte holds twice the percent, e.g. a forced 40 is written as 80.
            charData[4] = (byte) (forcePedalPercent * 2);
        } else {
            // The generated value is truncated before doubling, so 37.8 becomes 37 and is written
            // as 74.
            charData[4] = (byte) ((int) mGeneratorPercent.get(timestampMs) * 2);
        }
        mCruxSensor.addPacketBtle(timestampMs, charType, charData);

        // Must call CruxSensor.onPoll
        mCruxSensor.onPoll(timestampMs);
    }

    /**
     * Receives everything the CruxSensor produces. The three send callbacks only log and return
     * true, onCruxEvent does nothing, and only onPacket passes data on.
     */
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
