/*
 * Decides whether a KICKR trainer is present by polling paired sensors and passing the result
 * through a small state machine, and tells subclasses through onKickrPresenceChanged when the
 * answer flips. Each update call rates presence with getStdKickrPresence and bumps a poll counter.
 * It hands both, with whether a session is live, to the current State, which may move to OFF, ON
 * or WAIT-SPD via setState. setState resets the counter, so the counter holds the number of
 * updates since the last transition. Once set, a presence override beats the state machine in
 * isKickrPresent. All mutable state sits in ML and is touched only under its lock.
 */
package com.ralrevio.support.kickr;

import com.ralrevio.common.log.Logger;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.stdprocessors.StdKickrProcessor;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.support.stdsensors.StdSensorQuery;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdValue;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class StdKickrDetector {

    private static final Logger L = new Logger("StdKickrDetector");

    /**
     * ML's field initializer has already built an OFF state, so this OFF-to-OFF switch fires no
     * callback. It only logs and sets the log prefix to OFF.
     */
    protected StdKickrDetector() {
        setState(new State_Off());
    }

    /**
     * setState calls this while ML is held, and setPresenceOverride calls it without the lock;
     * true means a KICKR should be treated as present.
     */
    abstract protected void onKickrPresenceChanged(boolean kickrPresent);

    private static final StdSensorQuery PAIRED = new StdSensorQuery().onlyPairedToDefaultProfile();

    /**
     * Presence levels are ordered so that a higher value means more evidence of a KICKR;
     * getStdKickrPresence relies on this order when it takes Math.max.
     */
    public static class StdKickrPresence {

        static final int ABSENT = 0;

        static final int CONNECTED = 1;

        // KICKR paired but not sending speed
        static final int PAIRED = 2;

        // KICKR sending speed
        static final int SENDING_SPEED = 3;

        @Retention(RetentionPolicy.SOURCE)
        @interface StdKickrPresenceEnum {

        }

        /**
         * An unknown value trips the assert and yields an empty string.
         */
        public static String toString(@StdKickrPresenceEnum int stdKickrPresence) {
            switch (stdKickrPresence) {
            case ABSENT:
                return "ABSENT";
            case CONNECTED:
                return "CONNECTED";
            case PAIRED:
                return "PAIRED";
            case SENDING_SPEED:
                return "SENDING_SPEED";
            }
            Logger.assert_(stdKickrPresence);
            return "";
        }

    }

    @StdKickrPresence.StdKickrPresenceEnum
    public int getStdKickrPresence() {

        // An override of true skips the scan and reports SENDING_SPEED; false or null falls
        // through to the real sensors.
        synchronized (ML) {
            if (ML.presenceOverride != null && ML.presenceOverride) {
                return StdKickrPresence.SENDING_SPEED;
            }
        }

        int stdKickrPresence = StdKickrPresence.ABSENT;

        // Sensors without a KICKR processor are skipped. Inside this loop the two middle levels
        // are used the other way round: CONNECTED records a KICKR that is paired but not
        // connected, and PAIRED records one that is connected. The switch below maps them back.
        for (StdSensor sensor : StdSensorManager.get().getSensors(PAIRED)) {

            if (sensor.getProcessor(StdKickrProcessor.class) == null) continue;

            stdKickrPresence = Math.max(stdKickrPresence, StdKickrPresence.CONNECTED);
            if (!sensor.isConnected()) continue;

            stdKickrPresence = Math.max(stdKickrPresence, StdKickrPresence.PAIRED);

            boolean sendingSpeed = false;

            // A connected KICKR counts as sending when its fresh speed is above 0 or its fresh
            // power is above 20; stale or missing values count for nothing. The first such sensor
            // ends the scan with SENDING_SPEED.
            StdValue stdSpeed = sensor.getValue(CruxDefn.SPEED);
            if (stdSpeed != null && stdSpeed.isFresh()) {
                Double speed = stdSpeed.getValue();
                if (speed != null && speed > 0) {
                    sendingSpeed = true;
                }
            }

            StdValue stdPower = sensor.getValue(CruxDefn.POWER);
            if (stdPower != null && stdPower.isFresh()) {
                Double power = stdPower.getValue();
                if (power != null && power > 20) {
                    sendingSpeed = true;
                }
            }

            if (sendingSpeed) {
                return StdKickrPresence.SENDING_SPEED;
            }
        }

        // Swaps the two middle levels, so callers see PAIRED for a paired KICKR that is not
        // connected and CONNECTED for a connected one that is not sending. Example: one connected
        // KICKR with speed 0 and power 15 reaches PAIRED in the loop and is returned as CONNECTED.
        switch (stdKickrPresence) {
        case StdKickrPresence.ABSENT:
            return StdKickrPresence.ABSENT;
        case StdKickrPresence.CONNECTED:
            return StdKickrPresence.PAIRED;
        case StdKickrPresence.PAIRED:
            return StdKickrPresence.CONNECTED;
        case StdKickrPresence.SENDING_SPEED:
            return StdKickrPresence.SENDING_SPEED;
        }
        Logger.assert_(stdKickrPresence);
        return StdKickrPresence.ABSENT;
    }

    //
    // Presence
    //

    public boolean isKickrPresent() {
        synchronized (ML) {
            // Once set, the override wins. Only setPresenceOverride writes it, always with a
            // non-null value, so from then on the state machine's answer is ignored here.
            if (ML.presenceOverride != null) return ML.presenceOverride;

            return ML.state.isKickrPresent();
        }
    }

    /**
     * Stores the override and notifies the subclass directly, even if the value is unchanged; the
     * state machine is not touched.
     */
    public void setPresenceOverride(boolean isKickrPresent) {
        L.w("setPresenceOverride", isKickrPresent);
        synchronized (ML) {
            ML.presenceOverride = isKickrPresent;
        }
        onKickrPresenceChanged(isKickrPresent);
    }

    /**
     * Each call is one poll, and the WAIT-SPD timeout counts these calls.
     */
    void update() {
        update(getStdKickrPresence(), StdSessionManager.get().isLive());
    }

    /**
     * The argument order matters: the states read args[0] as the Long poll count, args[1] as the
     * Integer presence and args[2] as the Boolean workout flag. The count is bumped before
     * dispatch, so the first update after a transition sees 1.
     */
    void update(@StdKickrPresence.StdKickrPresenceEnum int stdKickrPresence, boolean workoutInProgress) {
        synchronized (ML) {
            ++ML.pollCountSec;
            ML.state.handleEvent(Event.update, ML.pollCountSec, stdKickrPresence, workoutInProgress);
        }
    }

    /**
     * Always returns true. The subclass is called only when isKickrPresent differs between the old
     * and new state. So ON to WAIT-SPD and back is silent, while any move into or out of OFF
     * notifies, and the callback runs with ML held.
     */
    private boolean setState(State state) {

        synchronized (ML) {
            final boolean oldKickrPresent = ML.state.isKickrPresent();
            final boolean newKickrPresent = state.isKickrPresent();

            L.i("setState", ML.state, "to", state);
            ML.state = state;
            ML.pollCountSec = 0;
            L.setPrefix(state.toString());

            if (oldKickrPresent != newKickrPresent) {
                L.i("setState KICKR mode changed to", newKickrPresent);
                onKickrPresenceChanged(newKickrPresent);
                return true;
            }
            return true;
        }
    }

    //
    // State
    //

    private abstract class State {

        abstract boolean handleEvent(@Event.EventEnum int event, Object... args);

        abstract boolean isKickrPresent();

        @Override
        abstract public String toString();
    }

    /**
     * Only SENDING_SPEED moves this state to ON; a KICKR that is merely paired or connected stays
     * OFF.
     */
    private class State_Off extends State {

        @Override
        boolean handleEvent(@Event.EventEnum int event, Object... args) {
            switch (event) {
            case Event.update:
                int stdKickrPresence = (Integer) args[1];

                switch (stdKickrPresence) {
                case StdKickrPresence.ABSENT:
                case StdKickrPresence.CONNECTED:
                case StdKickrPresence.PAIRED:
                    return true; // Continue waiting
                case StdKickrPresence.SENDING_SPEED:
                    L.i("handleEvent", event, "kickr sending speed");
                    return setState(new State_On());
                }
                Logger.assert_(stdKickrPresence);
                return false;
            }
            Logger.assert_(event);
            return false;
        }

        @Override
        boolean isKickrPresent() {
            return false;
        }

        @Override
        public String toString() {
            return "OFF";
        }

    }

    /**
     * Losing every KICKR goes straight to OFF. A KICKR that stops sending goes to WAIT-SPD, which
     * still reports present.
     */
    private class State_On extends State {

        @Override
        boolean handleEvent(@Event.EventEnum int event, Object... args) {
            switch (event) {
            case Event.update:
                int stdKickrPresence = (Integer) args[1];

                switch (stdKickrPresence) {
                case StdKickrPresence.ABSENT:
                    L.i("handleEvent", Event.toString(event), "no kickrs paired");
                    return setState(new State_Off());
                case StdKickrPresence.CONNECTED:
                case StdKickrPresence.PAIRED:
                    L.i("handleEvent", Event.toString(event), "no kickrs sending speed");
                    return setState(new State_WaitForSpeed());
                case StdKickrPresence.SENDING_SPEED:
                    return true;
                }
                // An unknown presence asserts here, then falls through to the event assert below
                // and returns false.
                Logger.assert_(StdKickrPresence.toString(stdKickrPresence));
                break;
            }
            Logger.assert_(Event.toString(event));
            return false;
        }

        @Override
        boolean isKickrPresent() {
            return true;
        }

        @Override
        public String toString() {
            return "ON";
        }

    }

    /**
     * Grace period after a KICKR stops sending. It stays present while the poll count since entry
     * is under the timeout, and past that only while a workout is live.
     */
    private class State_WaitForSpeed extends State {
        private static final int WAIT_FOR_SPD_TIMEOUT_SEC = 60;

        @Override
        boolean handleEvent(@Event.EventEnum int event, Object... args) {
            switch (event) {
            case Event.update:
                Long pollCount = (Long) args[0];
                int stdKickrPresence = (Integer) args[1];
                Boolean workoutInProgress = (Boolean) args[2];

                switch (stdKickrPresence) {
                case StdKickrPresence.ABSENT:
                    L.i("handleEvent", Event.toString(event), "no kickrs paired");
                    return setState(new State_Off());
                case StdKickrPresence.CONNECTED:
                case StdKickrPresence.PAIRED:
                    // pollCount restarts at 0 on entry and is 1 on the first update, so countDown
                    // runs 59, 58, and so on, logging at 55, 50 and down to 5. At the 60th update
                    // it reaches 0, and the workout flag decides between staying here and going to
                    // OFF.
                    long countDown = WAIT_FOR_SPD_TIMEOUT_SEC - pollCount;
                    if (countDown > 0) {
                        if ((countDown % 5) == 0) {
                            L.i("handleEvent", Event.toString(event), "no kickrs sending speed, waiting", countDown);
                        }
                        return true;
                    } else if (workoutInProgress) {
                        L.i("handleEvent", Event.toString(event), "no kickrs sending speed, but workout in progress");
                        return true;
                    } else {
                        L.i("handleEvent", Event.toString(event), "no kickrs sending speed TIMEOUT");
                        return setState(new State_Off());
                    }
                case StdKickrPresence.SENDING_SPEED:
                    L.i("handleEvent", Event.toString(event), "kickr sending speed");
                    return setState(new State_On());
                }
                Logger.assert_(StdKickrPresence.toString(stdKickrPresence));
                break;
            }
            Logger.assert_(Event.toString(event));
            return false;
        }

        @Override
        boolean isKickrPresent() {
            return true;
        }

        @Override
        public String toString() {
            return "WAIT-SPD";
        }
    }

    /**
     * Mutable detector state, guarded by locking ML itself. pollCountSec counts update calls since
     * the last setState, and presenceOverride stays null until setPresenceOverride is first
     * called.
     */
    private class MustLock {
        // GuardedBy ML

        long pollCountSec = 0;
        State state = new State_Off();
        Boolean presenceOverride = null;
    }

    private final MustLock ML = new MustLock();

    /**
     * Only one event exists; handleEvent asserts on any other value.
     */
    static class Event {
        static final int update = 0;

        @Retention(RetentionPolicy.SOURCE)
        @interface EventEnum {

        }

        /**
         * An unknown value asserts and yields ERR.
         */
        static String toString(@EventEnum int event) {
            switch (event) {
            case update:
                return "update";
            }
            Logger.assert_(event);
            return "ERR";
        }
    }
}
