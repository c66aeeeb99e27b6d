/*
 * A base class for simulated bike power devices that drives two helpers from two poll rates. After
 * init registers the power and CSC helpers, the 10 Hz poll asks the revolution generators for
 * crank and, optionally, wheel events. When at least one revolution has completed it builds a CSC
 * Measurement and feeds it to the CSC helper. The 1 Hz poll samples a sine wave of power at the
 * poll's uptime and passes the rounded wattage to the power helper. Both polls do nothing until
 * init has run and while the device is disconnected. Subclasses choose the power range and period,
 * and whether wheel revolutions come from a default sine generator, a caller's rpm generator or
 * not at all.
 */
package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.test.valuegenerators.IValueGenerator;
import com.ralrevio.common.test.valuegenerators.SineWaveGenerator;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.connector.conn.characteristics.CSCM_Helper;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.packets.cpm_csc.cscm.CSCM_Packet;

/**
 * Base of the simulated power meters and trainers: once a second a power sample swinging between
 * a minimum and a maximum wattage; crank revolutions at a cadence between 75 and 95 rpm and, for
 * devices that measure speed, wheel revolutions, sent as CSC Measurements when a revolution
 * completes.
 */
abstract class SIMDeviceBikePower extends SIMDevice {

    private final IValueGenerator mGeneratorPowerWatts;

    /**
     * Cadence stays between 75 and 95 rpm, the range named in the class comment.
     */
    private final SIMRevsGenerator1024 mGeneratorCrankRevs = new SIMRevsGenerator1024(75, 95, 45000);

    /**
     * Null for devices that measure no speed.
     */
    private final SIMRevsGenerator1024 mGeneratorWheelRevs;

    /**
     * Null until init creates it. The polls test for null, so a poll before init sends nothing.
     */
    private SIMBikePowerHelper mHelperPower = null;

    private CSCM_Helper mHelperCscm = null;

    SIMDeviceBikePower(Context context, ConnectionParams connectionParams, BaseDevice.Observer observer,
                       int minPowerWatts, int maxPowerWatts, long powerPeriodMs, boolean wheelRevs) {
        // With wheelRevs set, the wheel rate swings between 240 and 360 rpm over 50 s. Otherwise
        // the wheel generator stays null and no wheel data is sent.
        this(context, connectionParams, observer, minPowerWatts, maxPowerWatts, powerPeriodMs,
                wheelRevs ? new SineWaveGenerator(240, 360, 50000) : null);
    }

    /**
     * @param generatorWheelRpm the wheel rate (rpm) over the poll time, null for devices that
     *                          measure no speed
     */
    SIMDeviceBikePower(Context context, ConnectionParams connectionParams, BaseDevice.Observer observer,
                       int minPowerWatts, int maxPowerWatts, long powerPeriodMs, IValueGenerator generatorWheelRpm) {
        super(context, connectionParams, observer);
        mGeneratorPowerWatts = new SineWaveGenerator(minPowerWatts, maxPowerWatts, powerPeriodMs);
        // Turns the caller's rpm curve into revolution events, so a subclass can drive wheel speed
        // from its own model.
        mGeneratorWheelRevs = (generatorWheelRpm != null) ? new SIMRevsGenerator1024(generatorWheelRpm) : null;
    }

    @Override
    public void init() {
        super.init();

        // The helpers are created here, after super.init, so each one is built with the device's
        // helper observer.
        mHelperPower = new SIMBikePowerHelper(mHelperObserver);
        registerHelper(mHelperPower);
        mHelperCscm = new CSCM_Helper(mHelperObserver);
        registerHelper(mHelperCscm);
    }

    @Override
    protected void onPoll_10Hz(long timeMs, long upTimeMs, long tick) {
        // Read once into a local, so the null test and the use see the same helper.
        final CSCM_Helper helper = mHelperCscm;
        if (helper == null || !isConnected()) {
            return;
        }
        final PairNonNull<Long, Long> crank = mGeneratorCrankRevs.next(tick);
        final PairNonNull<Long, Long> wheel = (mGeneratorWheelRevs != null) ? mGeneratorWheelRevs.next(tick) : null;
        // A tick with no completed revolution on either generator sends nothing. At 10 Hz, most
        // ticks at these cadences are like that.
        if (crank == null && wheel == null) {
            return;
        }
        // A generator that gave nothing this tick leaves its two fields null, so the measurement
        // carries only the data that changed. The wheel count keeps its long type while the crank
        // count is narrowed to int.
        final CSCM_Packet packet = new CSCM_Packet(timeMs, upTimeMs,
                (crank != null) ? crank.first.intValue() : null,
                (crank != null) ? crank.second.intValue() : null,
                (wheel != null) ? wheel.first : null,
                (wheel != null) ? wheel.second.intValue() : null);
        Log.v(TAG(), "SIMULATING", packet);
        helper.processPacket(packet);
    }

    @Override
    protected void onPoll_1Hz(long timeMs, long upTimeMs, long tick) {
        final SIMBikePowerHelper helper = mHelperPower;
        if (helper == null || !isConnected()) {
            return;
        }
        // Rounds the sampled power to whole watts, for example 201.6 W to 202 W. It is stamped
        // with timeMs but sampled at upTimeMs, so the curve follows uptime.
        helper.onPower(timeMs, (int) Math.round(mGeneratorPowerWatts.get(upTimeMs)));
    }
}
