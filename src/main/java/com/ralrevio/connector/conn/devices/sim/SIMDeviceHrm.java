package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.test.valuegenerators.IValueGenerator;
import com.ralrevio.common.test.valuegenerators.SineWaveGenerator;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.conn.characteristics.HRM_Helper;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.packets.hrm.HRM_Packet;

import java.util.concurrent.TimeUnit;

/**
 * Simulated generic heart rate monitor. Once a second it sends a heart rate measurement, swinging
 * as a sine wave between 80 and 170 bpm over 5 minutes, to the heart rate helper.
 */
public class SIMDeviceHrm extends SIMDevice {

    private static final String TAG = "SIMDeviceHrm";

    public static final ConnectionParams CP = new SIMConnectionParams(HardwareConnectorTypes.SensorType.HEARTRATE,
            ProductType.GENERIC_HEARTRATE, "SIM HRM");

    private final IValueGenerator mGeneratorHeartrateBpm =
            new SineWaveGenerator(80, 170, TimeUnit.MINUTES.toMillis(5));

    /**
     * Stays null until init(). The poller starts in the constructor, so the poll checks for null.
     */
    private HRM_Helper mHelperHrm = null;

    public SIMDeviceHrm(Context context, ConnectionParams connectionParams, BaseDevice.Observer observer) {
        super(context, connectionParams, observer);
    }

    @Override
    public void init() {
        super.init();

        mHelperHrm = new HRM_Helper(mHelperObserver);
        registerHelper(mHelperHrm);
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
        final HRM_Helper helper = mHelperHrm;
        if (helper == null || !isConnected()) {
            return;
        }
        final int heartrateBpm = (int) Math.round(mGeneratorHeartrateBpm.get(upTimeMs));
        final HRM_Packet packet = new HRM_Packet(timeMs, upTimeMs, heartrateBpm);
        Log.v(TAG, "SIMULATING", packet);
        helper.processPacket(packet);
    }
}
