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
 * Simulated WAHOO_RPM_SPEED speed sensor: it reports wheel revolutions only, at a wheel speed swinging between 200 and 400 rpm. A CSC Measurement is sent on each poll in which a revolution completed.
 */
public class SIMDeviceRpmSpeed extends SIMDevice {

    private static final String TAG = "SIMDeviceRpmSpeed";

    public static final ConnectionParams CP = new SIMConnectionParams(HardwareConnectorTypes.SensorType.BIKE_SPEED,
            ProductType.WAHOO_RPM_SPEED, "SIM RPM SPEED");

    private final SIMRevsGenerator1024 mGeneratorRevs = new SIMRevsGenerator1024(200, 400, 120000);

    private CSCM_Helper mHelperCscm = null;

    public SIMDeviceRpmSpeed(Context context, ConnectionParams connectionParams, BaseDevice.Observer observer) {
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
        final CSCM_Packet cscmPacket = new CSCM_Packet(timeMs, upTimeMs, null, null, next.first, next.second.intValue());
        Log.v(TAG, "SIMULATING", cscmPacket);
        helper.processPacket(cscmPacket);
    }

    @Override
    protected void onPoll_1Hz(long timeMs, long upTimeMs, long tick) {
    }
}
