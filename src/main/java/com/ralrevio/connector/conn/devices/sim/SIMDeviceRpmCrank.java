/*
 * Declares the crank-only simulated cadence sensor. It gives SIMDeviceRpm its generator and fills
 * the crank fields of each CSC Measurement from it, leaving the wheel fields null so only cadence
 * is reported.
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
 * Simulated WAHOO_RPM cadence sensor: it reports crank revolutions only, at a cadence swinging between 60 and 100 rpm. A CSC Measurement is sent on each poll in which a revolution completed.
 */
public class SIMDeviceRpmCrank extends SIMDeviceRpm {

    private static final String TAG = "SIMDeviceRpmCrank";

    public static final ConnectionParams CP = new SIMConnectionParams(HardwareConnectorTypes.SensorType.BIKE_CADENCE,
            ProductType.WAHOO_RPM, "SIM RPM");

    public SIMDeviceRpmCrank(Context context, ConnectionParams connectionParams, BaseDevice.Observer observer) {
        super(context, connectionParams, observer, new SIMRevsGenerator1024(60, 100, 90000));
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected CSCM_Packet createPacket(long timeMs, long upTimeMs, PairNonNull<Long, Long> revs) {
        // The generator's count and time are narrowed to int for the crank fields. The two
        // trailing nulls are the wheel fields, which SIMDeviceRpmSpeed fills instead.
        return new CSCM_Packet(timeMs, upTimeMs, revs.first.intValue(), revs.second.intValue(), null, null);
    }
}
