/*
 * Declares a simulated bike power meter of product PIONEER_PM. All of its behavior comes from
 * SIMDeviceBikePower; the class adds only its CP listing, its log tag and the four values it
 * passes up.
 */
package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;

import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;

/**
 * Simulated Pioneer power meter (PIONEER_PM), see SIMDeviceBikePower.
 */
public class SIMDevicePioneer extends SIMDeviceBikePower {

    private static final String TAG = "SIMDevicePioneer";

    public static final ConnectionParams CP = new SIMConnectionParams(HardwareConnectorTypes.SensorType.BIKE_POWER,
            ProductType.PIONEER_PM, "SIM PIONEER");

    public SIMDevicePioneer(Context context, ConnectionParams connectionParams, BaseDevice.Observer observer) {
        // Passes false as the last value, as SIMDevicePwr does; SIMDeviceBikePower reads all four.
        super(context, connectionParams, observer, 110, 260, 75000, false);
    }

    @Override
    protected String TAG() {
        return TAG;
    }
}
