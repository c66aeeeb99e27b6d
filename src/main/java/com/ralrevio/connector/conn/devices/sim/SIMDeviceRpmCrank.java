package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.conn.characteristics.CSCM_Helper;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.packets.cpm_csc.cscm.CSCM_Packet;

/**
 * Simulated WAHOO_RPM cadence sensor: it reports crank revolutions only, at a cadence swinging between 60 and 100 rpm. A CSC Measurement is sent on each poll in which a revolution completed.
 */
public class SIMDeviceRpmCrank extends SIMDevice {

    private static final String TAG = "SIMDeviceRpmCrank";

    public static final ConnectionParams CP = new SIMConnectionParams(HardwareConnectorTypes.SensorType.BIKE_CADENCE,
            ProductType.WAHOO_RPM, "SIM RPM");

    private final SIMRevsGenerator1024 mGeneratorRevs = new SIMRevsGenerator1024(60, 100, 90000);

    private CSCM_Helper mHelperCscm = null;

    public SIMDeviceRpmCrank(Context context, ConnectionParams connectionParams, BaseDevice.Observer observer) {
        super(context, connectionParams, observer);
    }

    @Override
    public void init() {
        super.init();

        mHelperCscm = new CSCM_Helper(mHelperObserver);
        registerHelper(mHelperCscm);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onPoll_10Hz(long timeMs, long upTimeMs, long tick) {
        final CSCM_Helper helper = mHelperCscm;
        if (helper == null || !isConnected()) {
            return;
        }
        final PairNonNull<Long, Long> next = mGeneratorRevs.next(tick);
        if (next == null) {
            return;
        }
        final CSCM_Packet cscmPacket = new CSCM_Packet(timeMs, upTimeMs, next.first.intValue(), next.second.intValue(), null, null);
        Log.v(TAG, "SIMULATING", cscmPacket);
        helper.processPacket(cscmPacket);
    }

    @Override
    protected void onPoll_1Hz(long timeMs, long upTimeMs, long tick) {
    }
}
