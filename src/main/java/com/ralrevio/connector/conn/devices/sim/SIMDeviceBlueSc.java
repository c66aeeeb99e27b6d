/*
 * Simulates a bike speed and cadence sensor: on every fast poll it advances separate crank and
 * wheel revolution generators with the same tick. Whenever at least one of them yields a value, it
 * sends a single CSC measurement packet to a CSCM helper. The helper is created in init() after
 * the base helpers, and CP is a ready connection-params instance for this simulated product.
 */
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
 * SIMDeviceBlueSc
 */
public class SIMDeviceBlueSc extends SIMDevice {
    private static final String TAG = "SIMDeviceBlueSc";

    public static final ConnectionParams CP = new SIMConnectionParams(HardwareConnectorTypes.SensorType.BIKE_SPEED_CADENCE, ProductType.WAHOO_BLUESC, "BLUE-SC-1");

    /**
     * Each generator returns a revolutions and time pair, or null when it has nothing for that
     * tick, as the checks in simHelperCscm expect.
     */
    private final SIMRevsGenerator1024 mGeneratorBlueScCrankRevs = new SIMRevsGenerator1024(40, 60, 20000);

    private final SIMRevsGenerator1024 mGeneratorBlueScWheelRevs = new SIMRevsGenerator1024(240, 360, 50000);

    private CSCM_Helper mHelperCscm = null;

    public SIMDeviceBlueSc(Context context, ConnectionParams connectionParams,
                           BaseDevice.Observer observer) {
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
        simHelperCscm(tick, timeMs, upTimeMs);
    }

    @Override
    protected void onPoll_1Hz(long timeMs, long upTimeMs, long tick) {
    }

    private void simHelperCscm(long tick, long timestampMs, long upTimeMs) {
        // The base constructor starts polling without waiting for init(), so the helper may still
        // be null here.
        if (mHelperCscm == null) {
            Log.e(TAG, "simHelperCscm no helper");
            return;
        }

        PairNonNull<Long, Long> crankRevsNext = mGeneratorBlueScCrankRevs.next(tick);
        PairNonNull<Long, Long> wheelRevsNext = mGeneratorBlueScWheelRevs.next(tick);

        // No packet goes out when neither generator has a value; otherwise the side without one
        // stays null, so the packet carries only the data that advanced.
        if (crankRevsNext != null || wheelRevsNext != null) {
            Integer crankRevs = null;
            Integer crankRevsTimeHires = null;
            if (crankRevsNext != null) {
                // The crank count and both times are narrowed to int, while the wheel count stays
                // a Long.
                crankRevs = crankRevsNext.first.intValue();
                crankRevsTimeHires = crankRevsNext.second.intValue();
            }

            Long wheelRevs = null;
            Integer wheelRevsTimeHires = null;
            if (wheelRevsNext != null) {
                wheelRevs = wheelRevsNext.first;
                wheelRevsTimeHires = wheelRevsNext.second.intValue();
            }

            CSCM_Packet cscmPacket = new CSCM_Packet(timestampMs, upTimeMs,
                    crankRevs, crankRevsTimeHires,
                    wheelRevs, wheelRevsTimeHires
            );

            Log.v(TAG, "SIMULATING", cscmPacket);

            mHelperCscm.processPacket(cscmPacket);
        }
    }
}
