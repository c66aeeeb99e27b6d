/*
 * Declares the wheel-only simulated speed sensor. It gives SIMDeviceRpm its own generator and
 * fills the wheel fields of each CSC Measurement, leaving the crank fields null so only speed is
 * reported.
 */
package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;

import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.packets.cpm_csc.cscm.CSCM_Packet;

/**
 * Simulated WAHOO_RPM_SPEED speed sensor: it reports wheel revolutions only, at a wheel speed swinging between 200 and 400 rpm. A CSC Measurement is sent on each poll in which a revolution completed.
 */
public class SIMDeviceRpmSpeed extends SIMDeviceRpm {

    private static final String TAG = "SIMDeviceRpmSpeed";

    public static final ConnectionParams CP = new SIMConnectionParams(HardwareConnectorTypes.SensorType.BIKE_SPEED,
            ProductType.WAHOO_RPM_SPEED, "SIM RPM SPEED");

    public SIMDeviceRpmSpeed(Context context, ConnectionParams connectionParams, BaseDevice.Observer observer) {
        super(context, connectionParams, observer, new SIMRevsGenerator1024(200, 400, 120000));
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected CSCM_Packet createPacket(long timeMs, long upTimeMs, PairNonNull<Long, Long> revs) {
        // Unlike the crank sensor, the revolution count is passed as the Long itself, and only the
        // last revolution time is narrowed to int.
        return new CSCM_Packet(timeMs, upTimeMs, null, null, revs.first, revs.second.intValue());
    }
}
