/*
 * Decides from successive GPS fixes whether the user is moving, using four states: STOPPED,
 * STARTING, STARTED and STOPPING. add wraps the bearing into 0 to 360 and lets the current state
 * handle the fix, which may replace that state through setState. It then returns the resulting
 * state's isMoving, which is true only in STARTED. Movement needs a speed above a threshold chosen
 * by horizontal accuracy, and a start also needs five further fixes whose bearing stays within 90
 * degrees of the first. All state changes happen under the ML lock.
 */
package com.ralrevio.connector.conn.devices.internal;

import com.ralrevio.common.log.Logger;

public class GPSMotionDetectorSM {

    private static final Logger L = new Logger("GPSMotionDetectorSM");

    private final MustLock ML = new MustLock();

    /**
     * Each state records its creation time in whole seconds from the monotonic nanoTime clock, so
     * getStateTimeSec gives the time spent in that state.
     */
    private abstract class State {
        private final long startTimeSec;

        State() {
            startTimeSec = System.nanoTime() / 1000000000L;
        }

        abstract void add(double speedMps, double bearingDeg, double horAccM);

        abstract boolean isMoving();

        abstract public String toString();

        long getStateTimeSec() {
            return (System.nanoTime() / 1000000000L) - startTimeSec;
        }
    }

    private final double mHorAccM_Good;
    private final double mMotionSpeedMps_Good;
    private final double mMotionSpeedMps_Bad;

    public GPSMotionDetectorSM(double horAccM_Good, double motionSpeedMps_Good, double motionSpeedMps_Bad) {
        // Field initialisers have already given ML a STOPPED state, so this logs STOPPED to
        // STOPPED; setState reads none of the threshold fields, so calling it before they are
        // assigned does not depend on them.
        setState(new State_1_Stopped(), "init");

        mHorAccM_Good = horAccM_Good;
        mMotionSpeedMps_Good = motionSpeedMps_Good;
        mMotionSpeedMps_Bad = motionSpeedMps_Bad;
    }

    public boolean add(double speedMps, double bearingDeg, double horAccM) {
        synchronized (ML) {
            bearingDeg = fixBearing(bearingDeg);

            ML.state.add(speedMps, bearingDeg, horAccM);
            // isMoving is read after the transition, so the fix that completes a start already
            // returns true.
            return ML.state.isMoving();
        }
    }

    private class State_1_Stopped extends State {

        @Override
        void add(double speedMps, double bearingDeg, double horAccM) {
            if (GPSMotionDetectorSM.this.isMoving(speedMps, horAccM)) {
                setState(new State_2_Starting(bearingDeg), "moving");
            }
        }

        @Override
        boolean isMoving() {
            return false;
        }

        @Override
        public String toString() {
            return "STOPPED";
        }

    }

    private class State_2_Starting extends State {
        /**
         * Bearing of the fix that entered STARTING; validCount counts the later moving fixes that
         * stay within 90 degrees of it.
         */
        final double focusBearingDeg;
        int validCount = 0;

        public State_2_Starting(double focusBearingDeg) {
            this.focusBearingDeg = focusBearingDeg;
        }

        @Override
        void add(double speedMps, double bearingDeg, double horAccM) {
            if (GPSMotionDetectorSM.this.isMoving(speedMps, horAccM)) {

                final double deltaBearingDeg = deltaBearing(bearingDeg, focusBearingDeg);

                // A fix more than 90 degrees off restarts STARTING with the new bearing as the
                // focus and validCount back at 0.
                if (deltaBearingDeg > 90) {  // Bearing inconsistent
                    L.v("add bearing NOK", focusBearingDeg, bearingDeg, deltaBearingDeg, validCount);
                    setState(new State_2_Starting(bearingDeg), "inconsistent bearing");

                } else {
                    validCount++;

                    // Counting the entering fix, six consecutive moving fixes are needed. With
                    // focus 10, fixes at 20, 350, 40, 15 and 30 give counts 1 to 5 and switch to
                    // STARTED, while a single fix at 150 in between would restart the count.
                    if (validCount >= 5) {
                        L.v("add bearing OK", focusBearingDeg, bearingDeg, deltaBearingDeg, validCount, "DONE");
                        setState(new State_3_Started(), "consistent bearing");
                    } else {
                        L.v("add bearing OK", focusBearingDeg, bearingDeg, deltaBearingDeg, validCount);
                    }
                }

            } else {
                setState(new State_1_Stopped(), "not moving");
            }
        }

        @Override
        boolean isMoving() {
            return false;
        }

        @Override
        public String toString() {
            return "STARTING";
        }

    }

    private class State_3_Started extends State {

        @Override
        void add(double speedMps, double bearingDeg, double horAccM) {
            // Leaving STARTED uses only the good-accuracy speed threshold, whatever the accuracy
            // of the fix.
            final boolean isMoving = speedMps > mMotionSpeedMps_Good;
            if (!isMoving) {
                setState(new State_4_Stopping(), "not moving");
            }
        }

        @Override
        boolean isMoving() {
            return true;
        }

        @Override
        public String toString() {
            return "STARTED";
        }

    }

    private class State_4_Stopping extends State {

        @Override
        void add(double speedMps, double bearingDeg, double horAccM) {
            final boolean isMoving = GPSMotionDetectorSM.this.isMoving(speedMps, horAccM);
            if (isMoving) {
                setState(new State_3_Started(), "moving");
            } else {
                // The 120-second timeout is checked only when a fix arrives, so STOPPED is entered
                // on the first non-moving fix that comes at least 120 s after STOPPING began; a
                // moving fix before then returns to STARTED.
                final long stateTimeSec = getStateTimeSec();

                final long timeoutSec = 120 - stateTimeSec;
                if (timeoutSec <= 0) {
                    setState(new State_1_Stopped(), "timeout");
                }
            }
        }

        @Override
        boolean isMoving() {
            return false;
        }

        @Override
        public String toString() {
            return "STOPPING";
        }

    }

    private boolean isMoving(double speedMps, double horAccM) {
        // Only accuracy strictly below horAccM_Good counts as good. With thresholds of 10 m, 1.0
        // m/s and 2.0 m/s, 1.5 m/s at 5 m accuracy counts as moving, but the same speed at 10 m or
        // 15 m does not.
        if (horAccM < mHorAccM_Good) {
            return speedMps > mMotionSpeedMps_Good;
        } else {
            return speedMps > mMotionSpeedMps_Bad;
        }
    }

    private boolean setState(State state, String reason) {
        // Java monitors are reentrant, so this also works when a state's add calls it while add
        // already holds ML.
        synchronized (ML) {
            L.i("setState", ML.state, "to", state, reason);
            ML.state = state;

            // L is static, so all instances share the prefix, and it shows the state last set by
            // any of them.
            L.setPrefix(state.toString());

            return true;
        }
    }

    private class MustLock {
        private State state = new State_1_Stopped();
    }

    /**
     * Takes the smaller of the two wrapped differences: bearings 350 and 10 give
     * fixBearing(340)=340 and fixBearing(-340)=20, so the result is 20.
     */
    private static double deltaBearing(double bearingA, double bearingB) {
        return Math.min(
                fixBearing(bearingA - bearingB),
                fixBearing(bearingB - bearingA));
    }

    /**
     * Shifts by whole turns into the range 0 to 360 inclusive; exactly 360 is left unchanged
     * because the first loop tests > 360.
     */
    private static double fixBearing(double bearing) {
        while (bearing > 360) {
            bearing -= 360;
        }
        while (bearing < 0) {
            bearing += 360;
        }
        return bearing;
    }
}
