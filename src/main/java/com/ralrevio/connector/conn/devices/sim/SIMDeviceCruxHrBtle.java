package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.test.valuegenerators.IValueGenerator;
import com.ralrevio.common.test.valuegenerators.SineWaveGenerator;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.conn.characteristics.RSCM_Helper;
import com.ralrevio.connector.conn.characteristics.RunCalib_Helper;
import com.ralrevio.connector.conn.characteristics.crux.CruxCapabilityHelper;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothCharacteristicType;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.crux.track.CruxTrackCfg;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Simulated TICKR heart-rate strap: heart rate once a second through a CruxSensor; the runner's
 * speed and cadence it measures, once a second as an RSC Measurement (Bluetooth Running Speed and
 * Cadence) to the app's own RSCM_Helper, with a speed between 2.5 and 4.5 m/s and a cadence between
 * 160 and 185 steps per minute, as the foot pod's (SIMDeviceFoot); its activity control
 * (SIMActivityControlHelper, offered only with the licensed feature 1), which keeps the run
 * calibration the app's own RunCalib_Helper sends; and its device-free workouts
 * (SIMActivityDownloadHelper).
 */
public class SIMDeviceCruxHrBtle extends SIMDevice {
    private static final String TAG = "SIMDeviceCruxHrBtle";

    public static final ConnectionParams CP = new SIMConnectionParams(HardwareConnectorTypes.SensorType.HEARTRATE, ProductType.WAHOO_TICKR, "SIM BTLE CRUX HR");

    /**
     * Static and shared by all instances. A negative value means the sine generator is used.
     */
    private static final AtomicInteger sForceHeartrateBpm = new AtomicInteger(-1);

    private final IValueGenerator mGeneratorHeartrateBpm =
            new SineWaveGenerator(100L, 200L, 600000L); // Make it sine wave between 100-200, period of 10 mins

    /**
     * Assigned in init(). mCruxSensorParent.onPacket dereferences it, so the sensor must not emit
     * packets before then.
     */
    CruxCapabilityHelper mCruxCapabilityHelper = null;

    CruxSensor mCruxSensor;

    private SIMActivityDownloadHelper mHelperActivityDownload = null;

    /**
     * The runner it measures, used only on the poller's (main) thread.
     */
    private final SIMDeviceFoot.Runner mRunner = new SIMDeviceFoot.Runner();

    /**
     * Assigned in init().
     */
    private RSCM_Helper mHelperRscm = null;

    /**
     * The simulation has no BTLE or ANT link. Write and read requests are only logged, and they
     * report success so the sensor carries on.
     */
    private final CruxSensor.Parent mCruxSensorParent = new CruxSensor.Parent() {

        @Override
        public void onPacket(Packet packet) {
            mCruxCapabilityHelper.processPacket(packet);
        }

        @Override
        public boolean onSendBtleWriteData(int btleProfileType, byte[] data) {
            Log.d(TAG, "onSendBtleWriteData unexpected charType=", BluetoothCharacteristicType.toString(btleProfileType), "data=", ToString.toSmallString(data));
            return true;
        }

        @Override
        public boolean onSendBtleReadData(int btleProfileType) {
            Log.d(TAG, "onSendBtleReadData unexpected charType=", BluetoothCharacteristicType.toString(btleProfileType));
            return true;
        }

        @Override
        public void onSendAntAckData(byte[] data, int burstDurationInUsecs) {
            Log.d(TAG, "onSendAntAckData unexpected", ToString.toSmallString(data), burstDurationInUsecs);
        }

        @Override
        public void onCruxEvent(int eventType, int eventFlags, Object object) {
        }
    };

    public SIMDeviceCruxHrBtle(Context context,
                               ConnectionParams connectionParams,
                               CruxTrackCfg cruxTrackCfg,
                               int deviceNum,
                               BaseDevice.Observer observer) {
        super(context, connectionParams, observer);
        mCruxSensor = new CruxSensor("simHR", 4, cruxTrackCfg, deviceNum, mCruxSensorParent);
    }

    @Override
    public void init() {
        super.init();

        mCruxCapabilityHelper = new CruxCapabilityHelper(mCruxSensor, mHelperObserver);
        registerHelper(mCruxCapabilityHelper);
        mCruxCapabilityHelper.simulateOnDeviceConnected();

        registerHelper(mHelperRscm = new RSCM_Helper(mHelperObserver));
        // Before the calibration, which listens to the activity control it finds on connecting
        registerHelper(new SIMActivityControlHelper(mHelperObserver));
        registerHelper(new RunCalib_Helper(getContext(), mHelperObserver));
        registerHelper(mHelperActivityDownload = new SIMActivityDownloadHelper(mHelperObserver, mGeneratorHeartrateBpm));
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onPoll_10Hz(long timeMs, long upTimeMs, long tick) {
        if (mHelperActivityDownload != null) mHelperActivityDownload.onPoll();
    }

    @Override
    protected void onPoll_1Hz(long timeMs, long upTimeMs, long tick) {
        int forceHeartrateBpm = sForceHeartrateBpm.get();
        // The generator output is truncated to int. A forced value of zero or more is used as it
        // is.
        if (forceHeartrateBpm < 0) forceHeartrateBpm = (int) mGeneratorHeartrateBpm.get(upTimeMs);

        // Flags byte 0 selects the one-byte heart rate format of the standard Heart Rate
        // Measurement. Values above 255 wrap, e.g. 300 becomes 44.
        byte[] data = new byte[]{0x00, (byte) forceHeartrateBpm};
        mCruxSensor.addPacketBtle(upTimeMs, 10807, data); // 0x2A37 heart rate measurement
        // Polled after the packet is added, with the same uptime.
        mCruxSensor.onPoll(upTimeMs);

        if (mHelperRscm != null && isConnected()) {
            mHelperRscm.processPacket(mRunner.nextPacket(upTimeMs));
        }
    }

    /**
     * Affects every instance. Pass a negative value to return to the sine wave.
     */
    public static void setsForceHeartrateBpm(int bpm) {
        sForceHeartrateBpm.set(bpm);
    }

}
