/*
 * Defines a simulated roller trainer that takes all its bike power behavior from
 * SIMDeviceBikePower and adds one thing in init(): a SIMBoltSensorHelper holding a single remote
 * sensor for it to find. That remote is one pedal power meter, known both by its ANT id and by the
 * BTLE name it broadcasts, so it is found whichever radio is searched.
 */
package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;

import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.bolt.BoltSensor;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.conn.stacks.ant.CruxAntSensorType;
import com.ralrevio.connector.packets.bolt.sensors.BANTSensorIdImplem;
import com.ralrevio.connector.packets.bolt.sensors.BBTLESensorIdImplem;

import java.util.Collections;

/**
 * Simulated KICKR ROLLR smart roller trainer (WAHOO_KICKR_ROLLR), see SIMDeviceBikePower for its
 * power, cadence and roller speed. It takes its power from a power meter it connects itself
 * (SIMBoltSensorHelper): while the app has it discover, it finds a POWRLINK ZERO pedal power meter
 * by the ANT id and the name it broadcasts; the app pairs it to the ROLLR or forgets it.
 */
public class SIMDeviceKickrRollr extends SIMDeviceBikePower {

    private static final String TAG = "SIMDeviceKickrRollr";

    public static final ConnectionParams CP = new SIMConnectionParams(HardwareConnectorTypes.SensorType.FITNESS_EQUIP,
            ProductType.WAHOO_KICKR_ROLLR, "KICKR ROLLR 5A1E");

    /** The ANT id of the POWRLINK the ROLLR finds, and the name it advertises (the id in hex). */
    private static final int POWRLINK_ANT_ID = 0x4A2C;

    private static final String POWRLINK_NAME = "POWRLINK ZERO 4A2C";

    public SIMDeviceKickrRollr(Context context, ConnectionParams connectionParams, BaseDevice.Observer observer) {
        // Of the simulated power devices here, only this one and SIMDevicePwrSpdCad pass true as
        // the last value; the values themselves are read by SIMDeviceBikePower.
        super(context, connectionParams, observer, 100, 260, 75000, true);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public void init() {
        super.init();

        // Registered after super.init(), so it joins the helpers the base class has already set
        // up. Each id list holds exactly one id: the ANT one typed PLUS_BIKE_POWER, and the BTLE
        // one with an empty first field and only the name.
        registerHelper(new SIMBoltSensorHelper(mHelperObserver, Collections.singletonList(
                new SIMBoltSensorHelper.Remote(1, ProductType.WAHOO_POWER_PEDALS_LEFT, "", "", "",
                        Collections.<BoltSensor.BANTSensorId>singletonList(
                                new BANTSensorIdImplem(CruxAntSensorType.PLUS_BIKE_POWER, POWRLINK_ANT_ID)),
                        Collections.<BoltSensor.BBTLESensorId>singletonList(
                                new BBTLESensorIdImplem("", POWRLINK_NAME)), false))));
    }
}
