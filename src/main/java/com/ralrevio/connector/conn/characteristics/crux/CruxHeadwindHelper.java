/*
 * Exposes a Crux headwind fan as the Headwind capability, reading and writing numbered sensor
 * values: 0 is the fan speed, 1 is the mode and 2 is the configuration object. The getters read
 * whatever the sensor currently holds, and the configuration getters return null until the sensor
 * has supplied value 2. onDeviceConnected requests that configuration. onCruxEvent turns headwind
 * events into listener callbacks posted on mCallbackHandler. sendSetConfiguration changes the held
 * configuration and writes it back, so it only works once the configuration has been received.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.Headwind;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.crux.product_specific.headwind.CruxHeadwindCfg;
import com.ralrevio.crux.sensor.CruxSensor;

import java.util.concurrent.CopyOnWriteArraySet;

public class CruxHeadwindHelper extends CruxHelper implements Headwind {

    private static final String TAG = "CruxHeadwindHelper";

    private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<>();

    public CruxHeadwindHelper(CruxSensor cruxSensor, CharacteristicHelper.Observer observer) {
        super(cruxSensor, observer);
    }

    @Override // Capability
    public Integer getFanSpeedMax() {
        CruxHeadwindCfg cfg = getCruxHeadwindCfg();
        // Each configuration getter returns null until value 2 has been received from the sensor.
        return cfg == null ? null : cfg.getSensorSpeedMax();
    }

    @Override // Capability
    public Integer getFanSpeedMin() {
        CruxHeadwindCfg cfg = getCruxHeadwindCfg();
        return cfg == null ? null : cfg.getSensorSpeedMin();
    }

    @Override // Capability
    public Double getFanSpeedPercent() {
        // value 0: fan speed
        final Float speedPercent = getCruxSensor().headwind_getValueNum(0);
        // Widens the sensor's Float to Double, and passes null through when the sensor has no
        // speed value yet.
        return speedPercent != null ? speedPercent.doubleValue() : null;
    }

    @Override // Capability
    public Integer getHrCeiling1() {
        CruxHeadwindCfg cfg = getCruxHeadwindCfg();
        return cfg == null ? null : cfg.getHrCeiling1();
    }

    @Override // Capability
    public Integer getHrCeiling2() {
        CruxHeadwindCfg cfg = getCruxHeadwindCfg();
        return cfg == null ? null : cfg.getHrCeiling2();
    }

    @Override // Capability
    public Integer getHrCeiling3() {
        CruxHeadwindCfg cfg = getCruxHeadwindCfg();
        return cfg == null ? null : cfg.getHrCeiling3();
    }

    @Override // Capability
    public Integer getHrCeiling4() {
        CruxHeadwindCfg cfg = getCruxHeadwindCfg();
        return cfg == null ? null : cfg.getHrCeiling4();
    }

    private CruxHeadwindCfg getCruxHeadwindCfg() {
        // value 2: configuration
        return (CruxHeadwindCfg) getCruxSensor().headwind_getValuePtr(2);
    }

    @Override // Capability
    public Integer getMode() {
        // value 1: mode
        final Float mode = getCruxSensor().headwind_getValueNum(1);
        // Truncates the Float mode toward zero; null means no mode value has been received.
        return mode != null ? mode.intValue() : null;
    }

    // CharacteristicHelper

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();
        registerCapability(Capability.CapabilityType.Headwind);

        // When the link comes up request the cfg from the sensor
        getCruxSensor().headwind_sendGetValue(2);
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    @Override // Capability
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override // Capability
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override // Capability
    public boolean sendGetMode() {
        // The sendGet methods send nothing and report failure; current values arrive through
        // onCruxEvent instead.
        return false;
    }

    @Override // Capability
    public boolean sendGetConfiguration() {
        return false;
    }

    @Override // Capability
    public boolean sendGetFanSpeedPercent() {
        return false;
    }

    @Override // Capability
    public boolean sendResetConfiguration() {
        return false;
    }

    @Override // Capability
    public boolean sendSetMode(int mode) {
        return getCruxSensor().headwind_sendSetValueNum(1, mode);
    }

    @Override // Capability
    public boolean sendSetFanSpeedPercent(double percent) {
        // Narrows to float because the sensor only takes float values; for example 55.5 is sent
        // unchanged.
        final float floatPercent = (float) percent;
        return getCruxSensor().headwind_sendSetValueNum(0, floatPercent);
    }

    @Override // Capability
    public boolean sendSetConfiguration(
        Integer hrCeiling1,
        Integer hrCeiling2,
        Integer hrCeiling3,
        Integer hrCeiling4,
        Integer minSpeedMms,
        Integer maxSpeedMms) {

        final CruxHeadwindCfg cfg = getCruxHeadwindCfg();

        if (cfg == null) {
            // Without a configuration there is nothing to merge the changed fields into, so this
            // call fails.
            Log.e(TAG, "sendSetConfiguration getCruxHeadwindCfg() FAILED");

            // we must have not received it yet.. get it from sensor
            getCruxSensor().headwind_sendGetValue(2);

            return false;
        }

        // A null argument leaves that field as it is. For example, passing only hrCeiling2 = 150
        // sends the current configuration with just that ceiling changed.
        if (hrCeiling1 != null) cfg.setHrCeiling1(hrCeiling1);
        if (hrCeiling2 != null) cfg.setHrCeiling2(hrCeiling2);
        if (hrCeiling3 != null) cfg.setHrCeiling3(hrCeiling3);
        if (hrCeiling4 != null) cfg.setHrCeiling4(hrCeiling4);
        if (minSpeedMms != null) cfg.setSensorMinSpeedMms(minSpeedMms);
        if (maxSpeedMms != null) cfg.setSensorMaxSpeedMms(maxSpeedMms);

        // Writes back the same object that getCruxHeadwindCfg returned, with the changes applied.
        return getCruxSensor().headwind_sendSetValuePtr(2, cfg);
    }

    @Override // CruxObserver
    public void onCruxEvent(final int m, final int s, Object o) {
        // Lets the base class handle the event first, whatever its type.
        super.onCruxEvent(m, s, o);

        // event type 14: headwind
        if (m == 14) {
            switch (s) {
                case 0: // speed
                    notifySpeedEvent();
                    break;

                case 1: // mode
                    notifyModeEvent();
                    break;

                case 2: // configuration
                    notifyConfigEvent();
                    break;

                default:
                    break;
            }
        }
    }

    // PRIVATE

    private void notifySpeedEvent() {
        Log.v(TAG, "notifySpeedEvent");

        if (mListeners.isEmpty())
            return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reads the speed when the task runs, not when the event arrived, so a value that
                // has changed in the meantime is delivered instead.
                final Double speed = getFanSpeedPercent();
                for (Listener listener : mListeners) {
                    listener.onFanSpeedPercent(0, speed);
                }
            }
        });
    }

    private void notifyModeEvent() {
        Log.v(TAG, "notifyModeEvent");

        if (mListeners.isEmpty())
            return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    // The mode is read again for each listener when the task runs.
                    listener.onMode(0, getMode());
                }
            }
        });
    }

    private void notifyConfigEvent() {
        Log.v(TAG, "notifyConfigEvent");

        if (mListeners.isEmpty())
            return;

        // Read before posting; if the configuration has not been received yet, no callback is
        // sent.
        final CruxHeadwindCfg headwindCfg = getCruxHeadwindCfg();
        if (headwindCfg == null)
            return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onConfiguration(0, headwindCfg);
                }
            }
        });
    }

    // unused

    @Override // CharacteristicHelper
    public void processPacket(Packet packet) { }

}
