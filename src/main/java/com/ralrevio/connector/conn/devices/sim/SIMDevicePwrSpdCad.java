/*
 * Declares a simulated left pedal power meter of product ASSIOMA_PM_LEFT, built wholly on
 * SIMDeviceBikePower. The class supplies only its CP listing, its log tag and the constructor
 * values it passes up.
 */
package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;

import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;

/**
 * Simulated pedal power meter that also reports speed (ASSIOMA_PM_LEFT), see SIMDeviceBikePower.
 */
public class SIMDevicePwrSpdCad extends SIMDeviceBikePower {

    private static final String TAG = "SIMDevicePwrSpdCad";

    public static final ConnectionParams CP = new SIMConnectionParams(HardwareConnectorTypes.SensorType.BIKE_POWER,
            ProductType.ASSIOMA_PM_LEFT, "ASSIOMA1L");

    public SIMDevicePwrSpdCad(Context context, ConnectionParams connectionParams, BaseDevice.Observer observer) {
        // Passes true as the last value, as SIMDeviceKickrRollr does; its first three values are
        // the highest of the simulated power devices here.
        super(context, connectionParams, observer, 120, 300, 90000, true);
    }

    @Override
    protected String TAG() {
        return TAG;
    }
}
