/*
 * Declares a simulated generic bike power meter of product GENERIC_BIKE_POWER. Everything it does
 * comes from SIMDeviceBikePower; it adds only its CP listing, its log tag and the values it passes
 * up.
 */
package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;

import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;

/**
 * Simulated generic power meter (GENERIC_BIKE_POWER), see SIMDeviceBikePower.
 */
public class SIMDevicePwr extends SIMDeviceBikePower {

    private static final String TAG = "SIMDevicePwr";

    public static final ConnectionParams CP = new SIMConnectionParams(HardwareConnectorTypes.SensorType.BIKE_POWER,
            ProductType.GENERIC_BIKE_POWER, "SIM PWR");

    public SIMDevicePwr(Context context, ConnectionParams connectionParams, BaseDevice.Observer observer) {
        // Only these values set it apart from SIMDevicePioneer, which also passes false as the
        // last one.
        super(context, connectionParams, observer, 100, 280, 60000, false);
    }

    @Override
    protected String TAG() {
        return TAG;
    }
}
