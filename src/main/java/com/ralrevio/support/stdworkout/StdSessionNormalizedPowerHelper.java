/*
 * addPower is the only way in: it turns timed readings into whole-second ticks. Each tick goes
 * through onSecond, which updates a 30-slot ring buffer, feeds the average to the shared
 * StdNormalizedPowerHelper, writes the optional CSV row and then calls the subclass's
 * onPwrMa30Sec. The getters read the workout totals under the same lock as addPower, and close
 * releases the log, after which ticks are no longer logged.
 */
package com.ralrevio.support.stdworkout;

import androidx.annotation.Nullable;

import com.ralrevio.common.log.CsvLogger;
import com.ralrevio.common.log.Log;

import java.io.File;
import java.io.IOException;

/**
 * Normalized power of a whole workout. Power readings, which come at any rate, are turned into one
 * value a second (each reading holds until the next one), of which a 30 second moving average is
 * kept. Every second the average is reported (onPwrMa30Sec, e.g. to the sessions and laps) and,
 * once the window is full, counted into the workout's NP, IF and TSS. Paused time is skipped, and
 * so is a gap of more than 30 s without readings. With a log file, every second is also written
 * as a CSV row.
 */
abstract class StdSessionNormalizedPowerHelper {

    private static final String TAG = "StdSessionNormalizedPowerHelper";

    private static final int WINDOW_SEC = 30;

    private final StdNormalizedPowerHelper mWorkoutHelper;

    /**
     * Ring buffer of the last 30 one-second values; mWindowNext is the slot to write next, and
     * mWindowSum is the running total of the filled slots.
     */
    private final double[] mWindow = new double[WINDOW_SEC];

    private int mWindowSize;

    private int mWindowNext;

    private double mWindowSum;

    /**
     * Time of the last one-second value, -1 before the first reading.
     */
    private long mLastTickMs = -1;

    /**
     * The most recent reading; it is the value given to every tick up to the next reading.
     */
    private double mLastPowerW;

    @Nullable
    private CsvLogger mCsvLogger;

    StdSessionNormalizedPowerHelper(int ftp, @Nullable File logFile) {
        mWorkoutHelper = new StdNormalizedPowerHelper(ftp);
        if (logFile != null) {
            try {
                // The column names given here must match the names filled in by onSecond.
                mCsvLogger = new CsvLogger.Builder(logFile, false)
                        .addColumn("time")
                        .addColumn("power")
                        .addColumn("pwrMa30s")
                        .addColumn("np")
                        .addColumn("if")
                        .addColumn("tss")
                        .build();
            } catch (IOException e) {
                // When the log cannot be opened, the helper keeps working without CSV output.
                Log.e(TAG, "StdSessionNormalizedPowerHelper log file FAILED", logFile, e);
                mCsvLogger = null;
            }
        }
    }

    synchronized void addPower(long timeMs, boolean isActive, double powerW) {
        // A reading while paused, the first reading, or one more than 30 s after the last tick
        // only resets the tick clock and the power, and emits no tick. Example: with a last tick
        // at 10000 ms, a reading at 41000 ms restarts the clock at 41000.
        if (!isActive || (mLastTickMs == -1) || (timeMs - mLastTickMs > WINDOW_SEC * 1000L)) {
            // Start (again) from this reading: nothing before it is carried over.
            mLastTickMs = timeMs;
            mLastPowerW = powerW;
            return;
        }

        // Ticks fall every 1000 ms after the restart point, and each carries the previous reading.
        // Example: a reading at 0 ms and then one at 2500 ms emit ticks at 1000 and 2000 with the
        // first power; the remaining 500 ms wait for the next reading.
        while (timeMs - mLastTickMs >= 1000) {
            mLastTickMs += 1000;
            onSecond(mLastTickMs, mLastPowerW);
        }
        mLastPowerW = powerW;
    }

    private void onSecond(long tickMs, double powerW) {
        if (mWindowSize == WINDOW_SEC) {
            // Once the buffer is full, the oldest value sits in the slot about to be overwritten,
            // so it leaves the sum first.
            mWindowSum -= mWindow[mWindowNext];
        } else {
            mWindowSize++;
        }
        mWindow[mWindowNext] = powerW;
        mWindowSum += powerW;
        mWindowNext = (mWindowNext + 1) % WINDOW_SEC;

        // Before the window fills, the average covers only the seconds so far: after 10 ticks the
        // sum is divided by 10, not 30.
        final double pwrMa30Sec = mWindowSum / mWindowSize;
        final boolean hasFullWindow = (mWindowSize == WINDOW_SEC);

        // Partial averages are reported to the subclass but not counted, so the workout NP starts
        // at the 30th tick.
        mWorkoutHelper.add(pwrMa30Sec, hasFullWindow);

        if (mCsvLogger != null) {
            mCsvLogger.setCellTimeMs("time", tickMs);
            mCsvLogger.setCell("power", powerW);
            mCsvLogger.setCell("pwrMa30s", pwrMa30Sec);
            mCsvLogger.setCell("np", mWorkoutHelper.getNormalizedPower());
            mCsvLogger.setCell("if", mWorkoutHelper.getIntensityFactor());
            mCsvLogger.setCell("tss", mWorkoutHelper.getTrainingStressScore());
            mCsvLogger.newLine();
        }

        // This call comes after the totals and the log row are updated, so a subclass that reads
        // getNormalizedPower here sees this second included.
        onPwrMa30Sec(tickMs, pwrMa30Sec, hasFullWindow);
    }

    /**
     * @return true once a full 30 s window has been counted.
     */
    synchronized boolean hasData() {
        return mWorkoutHelper.hasData();
    }

    synchronized double getNormalizedPower() {
        return mWorkoutHelper.getNormalizedPower();
    }

    synchronized double getIntensityFactor() {
        return mWorkoutHelper.getIntensityFactor();
    }

    synchronized double getTrainingStressScore() {
        return mWorkoutHelper.getTrainingStressScore();
    }

    synchronized void close() {
        if (mCsvLogger != null) {
            // Setting the logger to null makes later ticks skip logging and makes a second close
            // do nothing.
            mCsvLogger.close();
            mCsvLogger = null;
        }
    }

    /**
     * The 30 second average at each second.
     *
     * @param hasFullWindow false during the first 30 s, while the average covers less
     */
    protected abstract void onPwrMa30Sec(long timeMs, double pwrMa30sec, boolean hasFullWindow);
}
