/*
 * Simulates a KICKR BIKE on the SIMDeviceBikePower base, with only its own power range and tag.
 */
package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;

import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;

/**
 * Simulated indoor bike (WAHOO_KICKR_BIKE), see SIMDeviceBikePower.
 */
public class SIMDeviceKickrBike extends SIMDeviceBikePower {

    private static final String TAG = "SIMDeviceKickrBike";

    public static final ConnectionParams CP = new SIMConnectionParams(HardwareConnectorTypes.SensorType.FITNESS_EQUIP,
            ProductType.WAHOO_KICKR_BIKE, "KICKR BIKE 5IM1");

    public SIMDeviceKickrBike(Context context, ConnectionParams connectionParams, BaseDevice.Observer observer) {
        // Power swings between 150 and 320 W over 120 s. With wheelRevs false, its CSC
        // Measurements carry crank data only.
        super(context, connectionParams, observer, 150, 320, 120000, false);
    }

    @Override
    protected String TAG() {
        return TAG;
    }
}
