/*
 * Simulates a heart rate monitor. createHelper supplies the HRM_Helper, and nextPacket builds each
 * measurement from a sine generator sampled at the poll's uptime.
 */
package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;

import com.ralrevio.common.test.valuegenerators.IValueGenerator;
import com.ralrevio.common.test.valuegenerators.SineWaveGenerator;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.characteristics.HRM_Helper;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.hrm.HRM_Packet;

import java.util.concurrent.TimeUnit;

/**
 * Simulated generic heart rate monitor. Once a second it sends a heart rate measurement, swinging
 * as a sine wave between 80 and 170 bpm over 5 minutes, to the heart rate helper.
 */
public class SIMDeviceHrm extends SIMDeviceSingleHelper {

    private static final String TAG = "SIMDeviceHrm";

    public static final ConnectionParams CP = new SIMConnectionParams(HardwareConnectorTypes.SensorType.HEARTRATE,
            ProductType.GENERIC_HEARTRATE, "SIM HRM");

    private final IValueGenerator mGeneratorHeartrateBpm =
            new SineWaveGenerator(80, 170, TimeUnit.MINUTES.toMillis(5));

    public SIMDeviceHrm(Context context, ConnectionParams connectionParams, BaseDevice.Observer observer) {
        super(context, connectionParams, observer);
    }

    @Override
    protected CharacteristicHelper createHelper() {
        return new HRM_Helper(mHelperObserver);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected Packet nextPacket(long timeMs, long upTimeMs, long tick) {
        // Rounds to whole bpm, for example 124.6 to 125. The value is sampled at the uptime, and
        // the packet is stamped with both times.
        final int heartrateBpm = (int) Math.round(mGeneratorHeartrateBpm.get(upTimeMs));
        return new HRM_Packet(timeMs, upTimeMs, heartrateBpm);
    }
}
