/*
 * Keeps one time/distance point series per StdSegmentEffortType, built row by row through
 * addTimeSec and addDistanceM, and compares a live position against each. getAheadBehindTimeMs
 * interpolates each series' elapsed time at the current distance, records ahead/behind per type
 * into the caller's map, and scales each series' end time to estimate the live total.
 * Interpolation drops points already passed, so a later query at a shorter distance gets the time
 * of the first remaining point. Optional CSV logs, enabled by the presence of a config file,
 * record each query and, after scaleDistances, each series. All public methods except close
 * synchronize on the tracker.
 */
package com.ralrevio.support.segments;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.CsvLogger;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.util.Array;
import com.ralrevio.support.database.StdFileManager;

import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * <p>
 * Compares the actual progress of the current effort against previous efforts
 * </p>
 */

public class StdSegmentProgressTracker {

    private static final String TAG = "StdSegmentProgressTracker";

    private final String mLogTag;

    private final Logger L;

    private final CsvLogger mCsv;

    /**
     * At most one series per effort type, created on first add through getEffortTracker.
     */
    private final Map<StdSegmentEffortType, ReferenceEffort> mReferenceEfforts = new EnumMap<>(StdSegmentEffortType.class);

    public StdSegmentProgressTracker(String logTag) {
        mLogTag = logTag;
        L = new Logger(TAG + "-" + logTag);

        // Whether CSV logging is on is decided once here; the live log has the extra comparison
        // columns.
        if (isLogToCsvEnabled()) {
            mCsv = createCsvLogger(logTag + ".LIVE", true);
        } else {
            mCsv = null;
        }
    }

    /**
     * Creates the series for this type if it does not exist yet.
     */
    public synchronized void addDistanceM(StdSegmentEffortType effortType, int rowIndex, double distanceM) {
        getEffortTracker(effortType).addDistanceM(rowIndex, distanceM);
    }

    /**
     * Only series that already exist get the distance, so a type appears here only after it was
     * added through addTimeSec or addDistanceM.
     */
    public synchronized void addAllDistanceM(int rowIndex, double distanceM) {
        for (StdSegmentEffortType effortType : StdSegmentEffortType.VALUES) {
            ReferenceEffort effortTracker = getExistingEffortTracker(effortType);
            if (effortTracker != null) {
                effortTracker.addDistanceM(rowIndex, distanceM);
            }
        }
    }

    public synchronized void addTimeSec(StdSegmentEffortType effortType, int rowIndex, int timeSec) {
        getEffortTracker(effortType).addTimeSec(rowIndex, timeSec);
    }

    public void close() {
        L.i("close");
        if (mCsv != null) mCsv.close();
    }

    /**
     * Stores the ahead/behind time of each available ReferenceEffort in targetAheadBehindTimesMap and returns the
     * estimated time in ms its going to take the user to reach the end of the segment, based on the LAST, PR or KOM
     * ReferenceEffort, whichever is first available in that order.
     */
    public synchronized long getAheadBehindTimeMs(long actRelTimeMs,
                                     double actRelDistanceM,
                                     Map<StdSegmentEffortType, Long> targetAheadBehindTimesMap) {
        // Each type gets the same calculation. For example, a reference time of 95000 ms against
        // an actual 100000 ms gives -5000 (behind) and a factor of 0.95; a reference end of 300 s
        // then estimates 300000 / 0.95 ≈ 315789 ms.
        long aheadBehindTime;
        double compareFactor = 0;

        long prEstTimeMs = 0;
        Long prAheadBehindTime = null;
        double prCompareFactor = 0;

        ReferenceEffort prReferenceEffort = getExistingEffortTracker(StdSegmentEffortType.PR);
        if (prReferenceEffort != null) {
            long refRelTimeMs = prReferenceEffort.getReferenceEffortRelTimeMs(actRelDistanceM);
            // A result of 0 means no reference time, and the type is skipped, leaving any older
            // value for it in the caller's map. If actRelTimeMs is 0, the factor is infinite and
            // the estimate becomes 0, so that type is not chosen below.
            if (refRelTimeMs > 0) {
                aheadBehindTime = refRelTimeMs - actRelTimeMs;
                compareFactor = (refRelTimeMs * 1d) / actRelTimeMs;

                prEstTimeMs = (long) (prReferenceEffort.getRelTimeEndMs() / compareFactor);
                prAheadBehindTime = aheadBehindTime;
                prCompareFactor = compareFactor;
                targetAheadBehindTimesMap.put(StdSegmentEffortType.PR, aheadBehindTime);
            }
        }

        long komEstTimeMs = 0;
        Long komAheadBehindTime = null;
        double komCompareFactor = 0;

        ReferenceEffort komReferenceEffort = getExistingEffortTracker(StdSegmentEffortType.KOM);
        if (komReferenceEffort != null) {
            long refRelTimeMs = komReferenceEffort.getReferenceEffortRelTimeMs(actRelDistanceM);
            if (refRelTimeMs > 0) {
                aheadBehindTime = refRelTimeMs - actRelTimeMs;
                compareFactor = (refRelTimeMs * 1d) / actRelTimeMs;

                komEstTimeMs = (long) (komReferenceEffort.getRelTimeEndMs() / compareFactor);
                komAheadBehindTime = aheadBehindTime;
                komCompareFactor = compareFactor;
                targetAheadBehindTimesMap.put(StdSegmentEffortType.KOM, aheadBehindTime);
            }
        }

        long lastEstTimeMs = 0;
        Long lastAheadBehindTime = null;
        double lastCompareFactor = 0;

        //
        // Last
        //

        ReferenceEffort lastReferenceEffort = getExistingEffortTracker(StdSegmentEffortType.LAST);
        if (lastReferenceEffort != null) {
            long refRelTimeMs = lastReferenceEffort.getReferenceEffortRelTimeMs(actRelDistanceM);
            if (refRelTimeMs > 0) {
                aheadBehindTime = refRelTimeMs - actRelTimeMs;
                compareFactor = refRelTimeMs * 1d / actRelTimeMs;

                lastEstTimeMs = (long) (lastReferenceEffort.getRelTimeEndMs() / compareFactor);
                lastAheadBehindTime = aheadBehindTime;
                lastCompareFactor = compareFactor;
                targetAheadBehindTimesMap.put(StdSegmentEffortType.LAST, aheadBehindTime);
            }
        }

        final long endTimeMs;

        // The first positive estimate in the order LAST, PR, KOM is returned; 0 means none could
        // be estimated.
        if (lastEstTimeMs > 0)
            endTimeMs = lastEstTimeMs;
        else if (prEstTimeMs > 0)
            endTimeMs = prEstTimeMs;
        else if (komEstTimeMs > 0)
            endTimeMs = komEstTimeMs;
        else
            endTimeMs = 0;

        if (mCsv != null) {
            mCsv.setCell("relTimeSec", actRelTimeMs / 1000d);
            mCsv.setCell("relDistanceM", actRelDistanceM);

            // A missing KOM value is written as "na", while missing PR and LAST values are written
            // as empty cells.
            mCsv.setCell("aheadBehindTimeSec-KOM",
                    (komAheadBehindTime != null) ? Double.valueOf(komAheadBehindTime / 1000d) : "na");
            mCsv.setCell("aheadBehindTimeSec-PR",
                    (prAheadBehindTime != null) ? Double.valueOf(prAheadBehindTime / 1000d) : "");
            mCsv.setCell("aheadBehindTimeSec-LAST",
                    (lastAheadBehindTime != null) ? Double.valueOf(lastAheadBehindTime / 1000d) : "");

            mCsv.setCell("compareFactor-KOM", komCompareFactor);
            mCsv.setCell("compareFactor-PR", prCompareFactor);
            mCsv.setCell("compareFactor-LAST", lastCompareFactor);

            mCsv.setCell("estEndTimesSec", endTimeMs / 1000d);

            mCsv.newLine();
        }

        return endTimeMs;
    }

    /**
     * Stretches every series so that its last distance equals scaleDistanceM, and dumps each
     * series to CSV when logging is enabled.
     */
    public synchronized void scaleDistances(double scaleDistanceM) {
        L.i("scaleDistances", scaleDistanceM);

        boolean logToCsvEnabled = isLogToCsvEnabled();

        for (ReferenceEffort referenceEffort : mReferenceEfforts.values()) {
            referenceEffort.scaleDistances(scaleDistanceM);
            if (logToCsvEnabled)
                referenceEffort.logToCsv();
        }
    }

    // PRIVATE

    private ReferenceEffort getEffortTracker(StdSegmentEffortType effortType) {
        ReferenceEffort referenceEffort = mReferenceEfforts.get(effortType);
        if (referenceEffort == null) {
            referenceEffort = new ReferenceEffort(effortType);
            mReferenceEfforts.put(effortType, referenceEffort);
        }
        return referenceEffort;
    }

    private ReferenceEffort getExistingEffortTracker(StdSegmentEffortType effortType) {
        return mReferenceEfforts.get(effortType);
    }

    /**
     * One reference series; points are indexed by row, and times and distances are stored relative
     * to the values given for row 0.
     */
    private class ReferenceEffort {

        private final Logger L;

        private final StdSegmentEffortType effortType;

        final Array<EffortPoint> points = new Array<>();

        int absTimeSec0;                    // The absolute time in seconds of the first point.

        double absDistanceM0;                // The absolute distance in meters of the first point.

        double lastRelTimeSec;                // The last computed relative elapsed time in seconds.

        ReferenceEffort(StdSegmentEffortType effortType) {
            L = new Logger(TAG + "-" + mLogTag + "-" + effortType);
            this.effortType = effortType;
        }

        /**
         * Interpolation removes points only from the front and always keeps the last one, so this
         * stays the series' full duration in ms; it is 0 for an empty series.
         */
        long getRelTimeEndMs() {
            EffortPoint endPoint = points.getLast();
            return (endPoint == null) ? 0 : (endPoint.relTimeSec * 1000);
        }

        void addDistanceM(int rowIndex, double absDistanceM) {
            // Row 0 sets the base: row 0 at 1250 m and row 3 at 1400 m give a relative 150 m. If
            // row 0 is never added, the base stays 0 and distances stay absolute.
            if (rowIndex == 0)
                absDistanceM0 = absDistanceM;

            propagate(rowIndex).relDistanceM = absDistanceM - absDistanceM0;
        }

        void addTimeSec(int rowIndex, int absTimeSec) {
            if (rowIndex == 0)
                absTimeSec0 = absTimeSec;

            propagate(rowIndex).relTimeSec = absTimeSec - absTimeSec0;
        }

        /**
         * A reference time of 0 or less, including exactly 0 at the start of the series, is
         * reported as no reference.
         */
        long getReferenceEffortRelTimeMs(double actRelDistanceM) {
            double refEffortTimeSec = interpolateRelTimeSec(actRelDistanceM);
            if (refEffortTimeSec <= 0)
                return 0; // no reference effort
            return (long) (refEffortTimeSec * 1000);
        }

        /**
         * Interpolates this tracked ReferenceEffort to the nearest point based on actRelDistanceM
         */
        double interpolateRelTimeSec(double actRelDistanceM) {

            // The first two remaining points bracket the query; the loop ends once the distance
            // falls before the first point or between the two.
            while (true) { // drops points which have already been passed

                final EffortPoint pointA = points.get(0);
                if (pointA == null)
                    return lastRelTimeSec;

                final EffortPoint pointB = points.get(1);
                if (pointB == null) {
                    return pointA.relTimeSec;
                }

                L.d("interpolateRelTimeSec PointA: ", pointA.relTimeSec, pointA.relDistanceM, " PointB: ", pointB.relTimeSec, pointB.relDistanceM);

                // Before the first remaining point there is nothing to interpolate, so that
                // point's time is used as is.
                if (actRelDistanceM < pointA.relDistanceM) {
                    return pointA.relTimeSec;
                }

                // The first point has been passed for good and is removed, so it is never
                // considered again by later queries.
                if (actRelDistanceM > pointB.relDistanceM) {
                    points.remove(0);
                    continue;
                }

                // actRelDistanceM >= pointA.relDistanceM
                // actRelDistanceM <= pointB.relDistanceM

                final double a = actRelDistanceM - pointA.relDistanceM;
                // Linear interpolation: from A (60 s, 300 m) and B (80 s, 400 m), a distance of
                // 350 m gives a ratio of 0.5 and a time of 70 s.
                final double b = pointB.relDistanceM - pointA.relDistanceM;
                final double ratio = a / b;

                lastRelTimeSec = pointA.relTimeSec + (pointB.relTimeSec - pointA.relTimeSec) * ratio;
                return lastRelTimeSec;
            }
        }

        /**
         * Writes the current, possibly already trimmed, points to their own CSV file with only the
         * time and distance columns.
         */
        void logToCsv() {
            L.i("logToCsv");
            CsvLogger csv = createCsvLogger(mLogTag + "." + effortType, false);
            if (csv != null) {
                for (EffortPoint point : points) {
                    csv.setCell("relTimeSec", point.relTimeSec);
                    csv.setCell("relDistanceM", point.relDistanceM);
                    csv.newLine();
                }
                csv.close();
            }
        }

        /**
         * @return the point at incRowIndex, padding with copies of the last point as needed
         */
        EffortPoint propagate(int incRowIndex) {
            // Appends copies of the last point until the row exists: with 2 points, asking for row
            // 4 appends three copies. The first point of an empty list starts at zero.
            EffortPoint effortPoint = points.get(incRowIndex);
            while (effortPoint == null) {
                points.add(new EffortPoint(points.getLast()));
                effortPoint = points.get(incRowIndex);
            }
            return effortPoint;
        }

        void scaleDistances(double scaleDistanceM) {
            EffortPoint last = points.getLast();
            if (last == null) {
                L.e("scaleDistances no points");
                return;
            }
            // The factor maps the last distance onto the target, e.g. 980 m scaled to 1000 m gives
            // about 1.0204, applied to every point.
            double factor = 1d * scaleDistanceM / last.relDistanceM;
            L.i("scaleDistances", scaleDistanceM, "requires factor", factor);
            for (EffortPoint point : points) {
                point.relDistanceM = point.relDistanceM * factor;
            }
            L.v("scaleDistances last", points.getLast());
        }
    }

    /**
     * One row of a series, as elapsed seconds and distance in meters since row 0.
     */
    private static class EffortPoint {
        int relTimeSec;

        double relDistanceM;

        EffortPoint(EffortPoint ep) {
            // With no point to copy, the new point keeps zero time and distance.
            if (ep == null)
                return;

            relTimeSec = ep.relTimeSec;
            relDistanceM = ep.relDistanceM;
        }

        @Override
        public String toString() {
            return "EffortPoint [" + relTimeSec + "s " + relDistanceM + "m]";
        }
    }

    /**
     * Creates a timestamped CSV file in the temp folder; input logs add the ahead/behind, factor
     * and estimate columns. It returns null when the folder is unavailable or the logger cannot be
     * built.
     */
    private static CsvLogger createCsvLogger(String logTag, boolean isInputLog) {
        CsvLogger csvLogger;

        File folder = StdFileManager.get().getTmpFolder(TAG);

        if (folder == null) {
            Log.e(TAG, "createCsvLogger FS error");
            return null;
        }

        String fileName = TimeInstant.now().format("yyyyMMdd.HHmmss") + "." + logTag + ".csv";

        File file = new File(folder, fileName);

        CsvLogger.Builder builder = new CsvLogger.Builder(file, false);
        builder.addColumn("relTimeSec");
        builder.addColumn("relDistanceM");
        if (isInputLog) {
            builder.addColumn("aheadBehindTimeSec-KOM");
            builder.addColumn("aheadBehindTimeSec-PR");
            builder.addColumn("aheadBehindTimeSec-LAST");
            builder.addColumn("compareFactor-KOM");
            builder.addColumn("compareFactor-PR");
            builder.addColumn("compareFactor-LAST");
            builder.addColumn("estEndTimesSec");
        }

        try {
            csvLogger = builder.build();
        } catch (IOException e) {
            e.printStackTrace();
            csvLogger = null;
        }

        return csvLogger;
    }

    private static boolean isLogToCsvEnabled() {
        // Logging is switched on only by the presence of this config file.
        return StdFileManager.isSdCfgFileExists("cfg_StdSegmentProgressTracker_LogToCsv");
    }
}
