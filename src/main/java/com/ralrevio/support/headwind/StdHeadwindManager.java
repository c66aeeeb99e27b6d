/*
 * Relays headwind fan commands to every sensor that has a StdHeadwindProcessor, as found through
 * StdSensorManager. Reads return the fan speed or mode of the first such sensor, or null when
 * there is none. Writes are dropped unless startControl has set the controlling flag and
 * stopControl, which onStop also runs, has not cleared it since. The flag lives in ML and is read
 * and written only under its lock. get fetches one shared instance from StdApp the first time and
 * caches it.
 */
package com.ralrevio.support.headwind;

import android.content.Context;

import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.stdprocessors.StdHeadwindProcessor;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;

public class StdHeadwindManager extends StdManager {

    @Override
    protected String TAG() {
        return "StdHeadwindManager";
    }

    @Override
    protected void onStart() {
    }

    @Override
    protected void onStop() {
        stopControl();
    }

    /**
     * Holds the state guarded by locking ML itself; the object is also the lock.
     */
    private static class MustLock {

        // GuardedBy ML
        boolean isControllingHeadwinds = false;
    }

    private final MustLock ML = new MustLock();

    public StdHeadwindManager(Context context) {
        super(context);
    }

    /**
     * Returns the value of the first sensor in getSensors order that has a headwind processor, so
     * with several fans the others are not consulted. Null means no fan is present.
     */
    public Double getFanSpeedPercent() {
        synchronized (ML) {
            for (StdSensor stdSensor : StdSensorManager.get().getSensors()) {
                StdHeadwindProcessor headwindProcessor = stdSensor.getProcessor(StdHeadwindProcessor.class);
                if (headwindProcessor != null) {
                    return headwindProcessor.getFanSpeedPercent();
                }
            }
            return null;
        }
    }

    /**
     * Returns silently while control is off. The flag is checked under the lock, but the sends run
     * after the lock is released, and each headwind processor gets the same percent.
     */
    public void setFanSpeedPercent(double fanSpeedPercent) {
        synchronized (ML) {
            if (!ML.isControllingHeadwinds) return;
        }
        for (StdSensor stdSensor : StdSensorManager.get().getSensors()) {
            StdHeadwindProcessor headwindProcessor = stdSensor.getProcessor(StdHeadwindProcessor.class);
            if (headwindProcessor != null) {
                headwindProcessor.sendSetFanSpeedPercent(fanSpeedPercent);
            }
        }
    }

    public Integer getMode() {
        synchronized (ML) {
            for (StdSensor stdSensor : StdSensorManager.get().getSensors()) {
                StdHeadwindProcessor headwindProcessor = stdSensor.getProcessor(StdHeadwindProcessor.class);
                if (headwindProcessor != null) {
                    return headwindProcessor.getMode();
                }
            }
            return null;
        }
    }

    /**
     * Gated the same way as setFanSpeedPercent: it does nothing until startControl, and after that
     * the mode goes to each headwind processor.
     */
    public void setMode(int mode) {
        synchronized (ML) {
            if (!ML.isControllingHeadwinds) return;
        }
        for (StdSensor stdSensor : StdSensorManager.get().getSensors()) {
            StdHeadwindProcessor headwindProcessor = stdSensor.getProcessor(StdHeadwindProcessor.class);
            if (headwindProcessor != null) {
                headwindProcessor.sendSetMode(mode);
            }
        }
    }

    public boolean isControllingHeadwinds() {
        synchronized (ML) {
            return ML.isControllingHeadwinds;
        }
    }

    /**
     * True as soon as one sensor has a headwind processor. Unlike the getters it takes no lock,
     * and it does not depend on whether control is on.
     */
    public boolean isHeadwindAvailable() {
        for (StdSensor stdSensor : StdSensorManager.get().getSensors()) {
            StdHeadwindProcessor headwindProcessor = stdSensor.getProcessor(StdHeadwindProcessor.class);
            if (headwindProcessor != null) {
                return true;
            }
        }
        return false;
    }

    public void startControl() {
        synchronized (ML) {
            ML.isControllingHeadwinds = true;
        }
    }

    public void stopControl() {
        synchronized (ML) {
            ML.isControllingHeadwinds = false;
        }
    }

    private static StdHeadwindManager sInstance;

    /**
     * Synchronized on the class, so concurrent first calls fetch and cache one instance. Later
     * calls return the cached one.
     */
    public static synchronized StdHeadwindManager get() {
        if (sInstance == null) sInstance = StdApp.getManager(StdHeadwindManager.class);
        return sInstance;
    }

}
