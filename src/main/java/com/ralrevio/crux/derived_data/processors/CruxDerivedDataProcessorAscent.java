/*
 * Turns a time-ordered stream of elevation and speed samples into per-sample ascent, descent,
 * grade and vertical speed. calculate updates running state: integrated distance, smoothed
 * elevation, the counted level, the last grade, and a deque of recent points. It then reads grade
 * and vertical speed from that deque. restart resets the state after the first sample or a gap.
 * calculate and the CSV start and stop methods share the object lock, so logging can be switched
 * on or off while samples arrive.
 */
package com.ralrevio.crux.derived_data.processors;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.CsvLogger;
import com.ralrevio.common.log.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * Derives grade, vertical speed, ascent and descent from elevation and speed samples.
 * <ul>
 * <li>The elevation is smoothed (first order, time constant ELEVATION_TAU_MS) to take out sensor
 * noise.</li>
 * <li>Ascent and descent are counted with a hysteresis of HYSTERESIS_M: the smoothed elevation
 * has to move that far from the last counted level before the climb (or drop) is added, so noise
 * and small undulations are not counted.</li>
 * <li>The grade (in percent) is the rise over the distance travelled (speed integrated over
 * time) across at least GRADE_MIN_DISTANCE_M; slower than that it keeps its last value.</li>
 * <li>The vertical speed is the rise over the last VERT_SPEED_WINDOW_MS.</li>
 * </ul>
 * Samples must come in time order; a gap longer than MAX_GAP_MS starts over from the new sample.
 */
public class CruxDerivedDataProcessorAscent {

    private static final String TAG = "CruxDerivedDataProcessorAscent";

    /**
     * Smoothing time constant. At 1 s between samples the filter moves 1000 / (1000 + 4000) = 0.2
     * of the way to the raw elevation.
     */
    private static final double ELEVATION_TAU_MS = 4000;

    /**
     * The smoothed elevation must move at least this far from mLevelM before ascent or descent is
     * counted.
     */
    private static final double HYSTERESIS_M = 2.0;

    /**
     * The shortest horizontal run the grade is measured over, so short runs do not inflate it.
     */
    private static final double GRADE_MIN_DISTANCE_M = 20.0;

    /**
     * Points older than this are dropped from the deque, though at least two are always kept.
     */
    private static final long GRADE_WINDOW_MS = 60000;

    /**
     * The window for vertical speed; it must not exceed GRADE_WINDOW_MS, or older points would
     * already be gone.
     */
    private static final long VERT_SPEED_WINDOW_MS = 10000;

    /**
     * A longer pause between samples starts over instead of being treated as one long step.
     */
    private static final long MAX_GAP_MS = 60000;

    /**
     * The outcome of one sample.
     */
    public static class CruxDerivedDataProcessorAscentResult {

        private final long mDeltaMs;
        private final double mDeltaAscentM;
        private final double mDeltaDescentM;
        private final double mGradeDeg;
        private final double mVertSpeedMps;

        /**
         * The grade argument is in percent, as mGrade computes it, despite the field name.
         */
        CruxDerivedDataProcessorAscentResult(long deltaMs, double deltaAscentM, double deltaDescentM, double grade,
                                             double vertSpeedMps) {
            mDeltaMs = deltaMs;
            mDeltaAscentM = deltaAscentM;
            mDeltaDescentM = deltaDescentM;
            mGradeDeg = grade;
            mVertSpeedMps = vertSpeedMps;
        }

        /**
         * @return the time since the previous sample
         */
        public long getDeltaMs() {
            return mDeltaMs;
        }

        /**
         * @return the climb counted with this sample, 0 or more
         */
        public double getDeltaAscentM() {
            return mDeltaAscentM;
        }

        /**
         * @return the drop counted with this sample, 0 or more
         */
        public double getDeltaDescentM() {
            return mDeltaDescentM;
        }

        /**
         * @return the grade in percent (positive uphill)
         */
        public double getGradeDeg() {
            return mGradeDeg;
        }

        /**
         * @return the vertical speed in m/s (positive up)
         */
        public double getVertSpeedMps() {
            return mVertSpeedMps;
        }
    }

    /**
     * A snapshot of time, integrated distance and smoothed elevation, which gives the grade and
     * the vertical speed.
     */
    private static class Point {
        final long timeMs;
        final double distanceM;
        final double elevationM;

        Point(long timeMs, double distanceM, double elevationM) {
            this.timeMs = timeMs;
            this.distanceM = distanceM;
            this.elevationM = elevationM;
        }
    }

    /**
     * Oldest point first, newest last, in time order; restart always seeds it with one point.
     */
    private final ArrayDeque<Point> mPoints = new ArrayDeque<>();

    /**
     * -1 means no sample yet, which makes the next sample a restart.
     */
    private long mLastTimeMs = -1;

    /**
     * Distance travelled since the last restart, from speed integrated over time.
     */
    private double mDistanceM;

    /**
     * Low-pass filtered elevation; restart seeds it with the raw value.
     */
    private double mSmoothedElevationM;

    /**
     * The level ascent and descent were last counted at.
     */
    private double mLevelM;

    /**
     * Kept between calls, so a sample with no point 20 m back reports the last grade.
     */
    private double mGrade;

    @Nullable
    private CsvLogger mCsvLogger;

    /**
     * Adds a sample.
     *
     * @param timeMs     time of the sample (any clock, as long as it is the same for every sample)
     * @param elevationM elevation in metres
     * @param speedMps   speed in m/s
     * @return the derived values, null for the first sample (after a start or a gap) and for a
     * sample that is not later than the previous one
     */
    @Nullable
    public synchronized CruxDerivedDataProcessorAscentResult calculate(long timeMs, double elevationM, double speedMps) {
        // A NaN sample is dropped before any state changes, so it neither restarts nor advances
        // time.
        if (Double.isNaN(elevationM) || Double.isNaN(speedMps)) {
            return null;
        }
        // The first sample, or one more than 60 s after the previous one, only seeds the state and
        // gives no result.
        if (mLastTimeMs < 0 || timeMs - mLastTimeMs > MAX_GAP_MS) {
            restart(timeMs, elevationM);
            return null;
        }
        final long deltaMs = timeMs - mLastTimeMs;
        // A repeated or earlier timestamp is ignored without updating mLastTimeMs, so the next
        // later sample is measured from the last good one.
        if (deltaMs <= 0) {
            return null;
        }
        mLastTimeMs = timeMs;

        // Negative speed is clamped to 0, so distance never decreases. For example, 5 m/s for 1000
        // ms adds 5 m.
        mDistanceM += Math.max(0, speedMps) * deltaMs / 1000.0;
        // The weight grows with the step, so uneven sample rates smooth alike. For example, 100 m
        // smoothed and 110 m raw with a 1 s step give 100 + 0.2 × 10 = 102 m.
        final double alpha = deltaMs / (deltaMs + ELEVATION_TAU_MS);
        mSmoothedElevationM += alpha * (elevationM - mSmoothedElevationM);

        double deltaAscentM = 0;
        double deltaDescentM = 0;
        // From the 102 m example, with a level of 100 m: 102 ≥ 100 + 2, so 2 m of ascent is
        // counted and the level moves to 102. At 101.9 m nothing would be counted yet.
        if (mSmoothedElevationM >= mLevelM + HYSTERESIS_M) {
            deltaAscentM = mSmoothedElevationM - mLevelM;
            mLevelM = mSmoothedElevationM;
        } else if (mSmoothedElevationM <= mLevelM - HYSTERESIS_M) {
            deltaDescentM = mLevelM - mSmoothedElevationM;
            mLevelM = mSmoothedElevationM;
        }

        // Each point stores the smoothed elevation, not the raw one, so the grade and vertical
        // speed inherit the filtering.
        mPoints.addLast(new Point(timeMs, mDistanceM, mSmoothedElevationM));
        // Keeping at least two points leaves a reference for the grade even after a long slow
        // stretch.
        while (mPoints.size() > 2 && timeMs - mPoints.peekFirst().timeMs > GRADE_WINDOW_MS) {
            mPoints.removeFirst();
        }

        // Grade over the most recent stretch of at least GRADE_MIN_DISTANCE_M
        final Iterator<Point> back = mPoints.descendingIterator();
        while (back.hasNext()) {
            final Point p = back.next();
            // The newest point has a run of 0, so the search always starts from an older point and
            // stops at the newest one at least 20 m back.
            final double runM = mDistanceM - p.distanceM;
            if (runM >= GRADE_MIN_DISTANCE_M) {
                // For example, 1 m of rise over a 25 m run gives 100 × 1 / 25 = 4 percent. If no
                // point is 20 m back, mGrade is not updated.
                mGrade = 100.0 * (mSmoothedElevationM - p.elevationM) / runM;
                break;
            }
        }

        // Vertical speed over the last VERT_SPEED_WINDOW_MS
        Point first = mPoints.peekFirst();
        // Finds the oldest point within 10 s. The newest point always qualifies, so the loop
        // always sets first.
        for (Point p : mPoints) {
            if (timeMs - p.timeMs <= VERT_SPEED_WINDOW_MS) {
                first = p;
                break;
            }
        }
        final long spanMs = timeMs - first.timeMs;
        // When only the newest point is in the window the span is 0 and the speed is 0. For
        // example, 2 m of rise over 10000 ms gives 0.2 m/s.
        final double vertSpeedMps = spanMs > 0 ? (mSmoothedElevationM - first.elevationM) * 1000.0 / spanMs : 0;

        final CruxDerivedDataProcessorAscentResult result =
                new CruxDerivedDataProcessorAscentResult(deltaMs, deltaAscentM, deltaDescentM, mGrade, vertSpeedMps);
        // Logs the raw inputs alongside the result, so the filtering can be checked offline.
        logCsv(timeMs, elevationM, speedMps, result);
        return result;
    }

    /**
     * Called only from calculate while the lock is held. It resets every derived value to the new
     * sample and leaves a single point at distance 0.
     */
    private void restart(long timeMs, double elevationM) {
        mPoints.clear();
        mLastTimeMs = timeMs;
        mDistanceM = 0;
        mSmoothedElevationM = elevationM;
        mLevelM = elevationM;
        mGrade = 0;
        mPoints.addLast(new Point(timeMs, 0, elevationM));
    }

    //==============================================================================================
    // CSV logging
    //==============================================================================================

    /**
     * Logs every sample and its result to the file until stopCsvLogging.
     */
    public synchronized void startCsvLogging(@NonNull File csvFile) {
        // Closes any file already open first, so only one logger is ever active.
        stopCsvLogging();
        try {
            mCsvLogger = new CsvLogger.Builder(csvFile, false)
                    .addColumn("timeMs")
                    .addColumn("elevationM")
                    .addColumn("speedMps")
                    .addColumn("deltaMs")
                    .addColumn("deltaAscentM")
                    .addColumn("deltaDescentM")
                    .addColumn("grade")
                    .addColumn("vertSpeedMps")
                    .build();
        } catch (IOException e) {
            Log.e(TAG, "startCsvLogging IOException", e);
            // On failure logging stays off, and calculate goes on without it.
            mCsvLogger = null;
        }
    }

    public synchronized void stopCsvLogging() {
        if (mCsvLogger != null) {
            mCsvLogger.close();
            mCsvLogger = null;
        }
    }

    private void logCsv(long timeMs, double elevationM, double speedMps, @NonNull CruxDerivedDataProcessorAscentResult r) {
        if (mCsvLogger == null) {
            return;
        }
        // Cells are set by column name and must match the columns built in startCsvLogging;
        // newLine then writes the row.
        mCsvLogger.setCell("timeMs", timeMs);
        mCsvLogger.setCell("elevationM", elevationM);
        mCsvLogger.setCell("speedMps", speedMps);
        mCsvLogger.setCell("deltaMs", r.getDeltaMs());
        mCsvLogger.setCell("deltaAscentM", r.getDeltaAscentM());
        mCsvLogger.setCell("deltaDescentM", r.getDeltaDescentM());
        mCsvLogger.setCell("grade", r.getGradeDeg());
        mCsvLogger.setCell("vertSpeedMps", r.getVertSpeedMps());
        mCsvLogger.newLine();
    }
}
