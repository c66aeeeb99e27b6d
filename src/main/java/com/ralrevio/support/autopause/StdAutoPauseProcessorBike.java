/*
 * Decides moving or not moving from one speed source, with one sample taken per poll at the
 * content timestamp. A raw speed at or above the auto-pause speed plus 10% marks moving at once.
 * While moving, a smoothed speed is compared with the threshold minus 10%, and the kind of
 * smoothing depends on how long the processor has been moving and on the ratio of a delayed
 * average speed to a delayed average acceleration. Readings come from StdApp, and two known values
 * in a row are needed before one is used.
 */
package com.ralrevio.support.autopause;

import com.ralrevio.common.avg.MovAvg;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.util.Array;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.stdworkout.StdValue;

public class StdAutoPauseProcessorBike extends StdAutoPauseProcessor {

    private final Logger L = new Logger("StdAutoPauseProcessorBike");

    /**
     * Constructed with 5000 and 10000 and fed millisecond timestamps; max(0.0) on them gives what
     * the logs call the 5SEC and 10SEC max speeds.
     */
    private final MovAvg mMovAvgSpeed05SecMps = new MovAvg(5000);
    private final MovAvg mMovAvgSpeed10SecMps = new MovAvg(10000);

    private static class TimeSpeed {
        final long timeS;
        final double speedMps;

        TimeSpeed(long contentTimeS, double speedMps) {
            this.timeS = contentTimeS;
            this.speedMps = speedMps;
        }
    }

    /**
     * Fixed-capacity queue rather than a wrapping buffer: add refuses new elements when full, so
     * onPoll pops the oldest each time it fills.
     */
    private static class CircularBuffer<T> {

        private final int maxSize;

        private final Array<T> array = new Array<>();

        public CircularBuffer(int maxSize) {
            this.maxSize = maxSize;
        }

        public boolean isEmpty() {
            return array.isEmpty();
        }

        public boolean isFull() {
            return array.size() == maxSize;
        }

        public int size() {
            return array.size();
        }

        public boolean add(T elem) {
            if (isFull()) {
                return false;
            } else {
                array.add(elem);
                return true;
            }
        }

        public T popFirst() {
            return array.popFirst();
        }
    }

    /**
     * Holds the last 15 accepted speeds; the value popped when it fills was added 14 polls before
     * the current one and feeds the delayed averages.
     */
    private final CircularBuffer<Double> mSpeedBuffer = new CircularBuffer<>(15);
    /**
     * Previous delayed sample and the poll time it was popped at, used to work out acceleration
     * between consecutive delayed samples.
     */
    private TimeSpeed mLastTimeSpeed;

    private final MovAvg mMovAvgDelayedSpeed20SecMps = new MovAvg(20000);
    private final MovAvg mMovAvgDelayedAbsAccel20SecMps2 = new MovAvg(20000);

    /**
     * Counts polls whose raw speed reached the upper bound since the last pause; it is reset only
     * when the processor switches to not moving.
     */
    private long mDurationOfLastMovingSec = 0;
    /**
     * Known readings in a row; the first known reading after a gap is discarded.
     */
    private int mConsecutiveFreshSpeeds = 0;
    private final CruxDefn mDefn;

    /**
     * @param defn the speed value to watch
     */
    public StdAutoPauseProcessorBike(Parent parent, CruxDefn defn) {
        super(parent);
        mDefn = defn;
        L.setPrefix(defn.getCruxDataType().toString());
    }


    @Override
    public void onPoll(long contentTimestampS) {
        final float autoPauseSpeedMps = getParent().getAutoPauseSpeedMps();

        // A threshold of zero or less disables this processor, and its verdict returns to unknown.
        if (autoPauseSpeedMps <= 0) {
            setMoving(null, "auto-pause disabled in settings");
            return;
        }

        double speedMps = getCurrentSpeedMps();

        if (speedMps < 0) {
            setMoving(null, "speed unknown");
            return;
        }

        long contentTimeMs = contentTimestampS * 1000;

        mMovAvgSpeed05SecMps.add(contentTimeMs, speedMps);
        mMovAvgSpeed10SecMps.add(contentTimeMs, speedMps);

        mSpeedBuffer.add(speedMps);

        if (mSpeedBuffer.isFull()) {

            Double speed20sAgo = mSpeedBuffer.popFirst();

            if (mLastTimeSpeed == null) {
                // The first delayed sample only seeds the previous value and returns, so this poll
                // reaches no moving decision.
                mLastTimeSpeed = new TimeSpeed(contentTimestampS, speed20sAgo);
                return;
            }

            // Example: delayed speeds of 5.0 and then 6.0 m/s popped 1 s apart give an
            // acceleration of 1.0 m/s².
            final double accel = Math.abs((speed20sAgo - mLastTimeSpeed.speedMps) / (contentTimestampS - mLastTimeSpeed.timeS));

            mMovAvgDelayedSpeed20SecMps.add(contentTimeMs, speed20sAgo);
            mMovAvgDelayedAbsAccel20SecMps2.add(contentTimeMs, accel);

            mLastTimeSpeed = new TimeSpeed(contentTimestampS, speed20sAgo);
        }

        final double avg5secSpeedMps = mMovAvgSpeed05SecMps.max(0.0);
        final double avg10secSpeedMps = mMovAvgSpeed10SecMps.max(0.0);

        final double delayed20secAvgSpeedMps = mMovAvgDelayedSpeed20SecMps.avg(-1);
        final double delayed20secAbsAccelMps2 = mMovAvgDelayedAbsAccel20SecMps2.avg(-1);
        // Example: a delayed average of 5.0 m/s over an acceleration of 0.5 m/s² gives 10, which
        // selects the 5-second branch below; a positive speed over zero acceleration gives an
        // infinite ratio, so the raw speed is kept.
        final double speedAccelRatio = delayed20secAvgSpeedMps / delayed20secAbsAccelMps2;


        // Fluctuation window of 10% around the auto-pause speed
        float lowerSpeedMps = autoPauseSpeedMps - (autoPauseSpeedMps * 0.1f);
        // With a 5.0 m/s threshold the bounds are 4.5 and 5.5 m/s.
        double upperSpeedMps = autoPauseSpeedMps + (autoPauseSpeedMps * 0.1f);

        final boolean currentSpeedHighEnough = speedMps >= upperSpeedMps;

        // Raw speed alone is enough to start or keep moving, with no smoothing.
        if (currentSpeedHighEnough) {
            setMoving(true, kphStr(speedMps) + " faster than " + kphStr(upperSpeedMps) + "MOVING");
            ++mDurationOfLastMovingSec;
            return;
        }

        // Only a processor that is already moving uses smoothed speed; unknown counts as not
        // moving here.
        if (isMoving(false)) {

            if (mDurationOfLastMovingSec < 35) {    // Less than 35s activity
                L.v("onPoll duration of last moving", mDurationOfLastMovingSec, "less than 35sec - use 5SEC MAX SPEED");
                speedMps = avg5secSpeedMps;   // Use max 5s speed
            } else if (speedAccelRatio >= 0 && speedAccelRatio < 10) {  // 35s+ Activity && ratio below 10
                L.v("onPoll speedAccelRatio:", speedAccelRatio, "less than 10 - use 10SEC MAX SPEED");
                speedMps = avg10secSpeedMps;  // Use max 10s speed
            } else if (speedAccelRatio >= 0 && speedAccelRatio < 15) {  // 35s+ Activity && ratio below 15
                L.v("onPoll speedAccelRatio:", speedAccelRatio, "less than 15 - use 5SEC MAX SPEED");
                speedMps = avg5secSpeedMps;   // Use max 5s speed
            } else {    // 35s+ Activity && ratio unknown or 15+
                // maintain speed
                L.v("onPoll speedAccelRation:", speedAccelRatio, "above 15 and moving for >35s - use CURRENT SPEED");
            }

            // A smoothed speed between the lower and upper bounds leaves the processor moving.
            if (speedMps <= lowerSpeedMps) {
                setMoving(false, kphStr(speedMps) + " slower than " + kphStr(lowerSpeedMps) + " NOT-MOVING");
                mDurationOfLastMovingSec = 0;
            }
        } else {

            // From unknown or not moving, any speed below the upper bound settles on not moving.
            setMoving(false, "NOT-MOVING");
        }
    }

    @Override
    protected Logger L() {
        return L;
    }

    private double getCurrentSpeedMps() {
        // asKnown(true) yields null when no known value is available, which resets the run of
        // fresh readings.
        StdValue.Known skv = StdApp.getValue(mDefn).asKnown(true);

        if (skv == null) {
            mConsecutiveFreshSpeeds = 0;
            return -1;
        }
        // Example: the readings unknown, 3.2 and 3.4 return -1, -1 and 3.4.
        if (++mConsecutiveFreshSpeeds >= 2) {
            return skv.getValue();
        }
        L.v("getCurrentSpeedMps ignoring first good speed");
        return -1;

    }
}
