/*
 * Writes workouts and routes as FIT files using the FIT SDK. The exportRouteSync overloads gather
 * track points, either from a workout's samples or from a RouteImplem. They feed one writer that
 * emits a course file: file id, course, lap, one record per point, then course points. exportSync
 * streams a workout's samples through StdFitBuilder, turning active/inactive changes into pause
 * and resume and lap-index jumps into new laps, while reporting progress. exportAsync runs
 * exportSync in an AsyncTask and relays progress and completion to an ExportListener.
 */
package com.ralrevio.support.export;

import com.garmin.fit.CourseMesg;
import com.garmin.fit.CoursePointMesg;
import com.garmin.fit.DateTime;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;
import com.garmin.fit.LapMesg;
import com.garmin.fit.Sport;
import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.NumberUtils;
import com.ralrevio.common.util.ReadOnlyArray;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.support.routes.StdCrumb;
import com.ralrevio.support.routes.model.CoursePoint;
import com.ralrevio.support.routes.model.RouteImplem;
import com.ralrevio.support.stdworkout.StdFitBuilder;
import com.ralrevio.support.stdworkout.StdFitUtils;
import com.ralrevio.support.stdworkout.StdPeriod;
import com.ralrevio.support.stdworkout.StdSample;
import com.ralrevio.support.stdworkout.StdWorkout;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExporterFit {

    private static final String TAG = "ExporterFit";

    /**
     * Keeps only samples that have both latitude and longitude; elevation may be null. The total
     * distance is the workout's accumulated DISTANCE, or 0 when absent. No course points are
     * written.
     */
    public static boolean exportRouteSync(StdWorkout stdWorkout, String name, File dstFile) {
        double totalDistanceM = stdWorkout.getWorkout().getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM, 0d);
        final List<StdCrumb> crumbs = new ArrayList<>();
        stdWorkout.loop(new StdSample.Looper() {
            @Override
            public boolean onStdSample(int i, StdSample stdSample) {
                Double lat = stdSample.getValue(CruxDataType.LAT);
                Double lon = stdSample.getValue(CruxDataType.LON);
                Double altM = stdSample.getValue(CruxDataType.ELEVATION);
                if ((lat != null) && (lon != null))
                    crumbs.add(new StdCrumb(lat, lon, altM));
                return true;
            }
        });
        return exportRouteSync(name, totalDistanceM, new ReadOnlyArray<>(crumbs), null, dstFile);
    }

    public static boolean exportRouteSync(RouteImplem routeImplem, File dstFile) {
        return exportRouteSync(
                routeImplem.getName(),
                routeImplem.getDistanceM(),
                routeImplem.getStdCrumbs(),
                routeImplem.getCoursePoints(),
                dstFile);
    }

    /**
     * Returns false without creating an encoder when there are no crumbs. Otherwise messages go
     * out in a fixed order: file id, course, lap, records, course points. The encoder is closed in
     * finally on every path, including the early null-crumb return and any exception. An exception
     * is logged and yields false.
     */
    public static boolean exportRouteSync(String name,
                                          Double totalDistanceM,
                                          ReadOnlyArray<StdCrumb> crumbs,
                                          List<CoursePoint> coursePoints,
                                          File dstFile) {
        if (crumbs.isEmpty()) {
            Log.e(TAG, "exportRouteSync no crumbs");
            return false;
        }

        FileEncoder fileEncoder = null;

        try {
            fileEncoder = new FileEncoder(dstFile, Fit.ProtocolVersion.V2_0);

            // Write the ID message to the output stream (manufacturer 32 is Wahoo Fitness)
            FileIdMesg fileIdMesg = new FileIdMesg();
            fileIdMesg.setManufacturer(32);
            fileIdMesg.setProduct(0);
            fileIdMesg.setSerialNumber(0l);
            fileIdMesg.setTimeCreated(new DateTime(new Date()));
            fileIdMesg.setType(com.garmin.fit.File.COURSE);
            fileEncoder.write(fileIdMesg);

            // Write the Course message to the output stream
            CourseMesg courseMesg = new CourseMesg();
            courseMesg.setName(name);
            courseMesg.setCapabilities(0L);
            courseMesg.setSport(Sport.CYCLING);
            fileEncoder.write(courseMesg);

            int numCrumbs = crumbs.size();
            StdCrumb startCrumb = crumbs.get(0);
            StdCrumb endCrumb = crumbs.get(numCrumbs - 1);
            if ((startCrumb == null || endCrumb == null)) {
                return false;
            }

            // Create the lap message for the file
            LapMesg lapMesg = new LapMesg();
            // The lap carries only start and end positions taken from the first and last crumb.
            // The total distance is left unset when totalDistanceM is null.
            lapMesg.setTimestamp(new DateTime(new Date()));
            lapMesg.setStartPositionLat(StdFitUtils.convertDegreesToFitSemis(startCrumb.getLatDeg()));
            lapMesg.setStartPositionLong(StdFitUtils.convertDegreesToFitSemis(startCrumb.getLonDeg()));
            lapMesg.setEndPositionLat(StdFitUtils.convertDegreesToFitSemis(endCrumb.getLatDeg()));
            lapMesg.setEndPositionLong(StdFitUtils.convertDegreesToFitSemis(endCrumb.getLonDeg()));
            if (totalDistanceM != null) {
                lapMesg.setTotalDistance(totalDistanceM.floatValue());
            }
            fileEncoder.write(lapMesg);

            // trkDistanceM is the running sum of distances between consecutive crumbs. A crumb
            // whose stored distance is 0 gets that sum written into the crumb object itself. For
            // example, three crumbs 100 m then 50 m apart with no stored distance become 0, 100
            // and 150 m. A crumb with a nonzero distance keeps it, but the running sum still grows
            // from the geometry.
            double trkDistanceM = 0d;
            GeoLocation prevGeoLoc = null;
            for (int i = 0; i < numCrumbs; ++i) {
                StdCrumb crumb = crumbs.get(i);
                GeoLocation geoLoc = crumb.getGeoLocation();
                if (prevGeoLoc != null) {
                    trkDistanceM += geoLoc.distanceToM(prevGeoLoc);
                }
                if (crumb.getDistanceM(0d) == 0d) { // no distance in the crumb - we need to add it
                    crumb.setDistanceM(trkDistanceM);
                }
                // Every record is encoded with timestamp 0.
                fileEncoder.write(StdFitUtils.encodeRecordMesg(0l, crumb));
                prevGeoLoc = geoLoc;
            }

            // Course point distances are the distances along the route that the route holds for
            // its course points.
            if ((coursePoints != null) && !coursePoints.isEmpty()) {
                for (CoursePoint coursePoint : coursePoints) {
                    GeoLocation geoLoc = coursePoint.getLocation();
                    CoursePointMesg courseMsg = new CoursePointMesg();

                    // Each course point gets timestamp 0 and the distance the route stores for it,
                    // not one measured here. Its name is set only when createName returns
                    // non-null.
                    courseMsg.setTimestamp(new DateTime(0L));
                    courseMsg.setPositionLat(StdFitUtils.convertDegreesToFitSemis(geoLoc.getLatDeg()));
                    courseMsg.setPositionLong(StdFitUtils.convertDegreesToFitSemis(geoLoc.getLonDeg()));
                    courseMsg.setDistance((float) coursePoint.getDistanceM());
                    courseMsg.setType(convertWahooCoursePointTypeToFitCoursePointType(coursePoint.getType()));
                    String coursePointName = coursePoint.createName();
                    if (coursePointName != null) {
                        courseMsg.setName(coursePointName);
                    }

                    fileEncoder.write(courseMsg);
                }
            }

            return true;
        } catch (Exception ex) {
            Log.e(TAG, "exportRouteSync Exception", ex);
            ex.printStackTrace();
        } finally {
            if (fileEncoder != null) {
                fileEncoder.close();
            }
        }

        return false;
    }

    /**
     * Types without their own case map to GENERIC, and so does ROUNDABOUT_RIGHT, whose case breaks
     * out to the final return. A null type makes the switch throw NullPointerException, which
     * exportRouteSync catches and turns into false.
     */
    private static com.garmin.fit.CoursePoint convertWahooCoursePointTypeToFitCoursePointType(CoursePoint.Type type) {
        switch (type) {
        case ARRIVE: /* FALLTHRU */
        case DEPART: /* FALLTHRU */
        case ROUNDABOUT: /* FALLTHRU */
        case OTHER: /* FALLTHRU */
        case WAY_POINT: /* FALLTHRU */
        case ROUNDABOUT_LEFT: /* FALLTHRU */
        default:
            return com.garmin.fit.CoursePoint.GENERIC;

        case CONTINUE:
            return com.garmin.fit.CoursePoint.STRAIGHT;
        case CLIMB_1ST_CAT:
            return com.garmin.fit.CoursePoint.FIRST_CATEGORY;
        case CLIMB_2ND_CAT:
            return com.garmin.fit.CoursePoint.SECOND_CATEGORY;
        case CLIMB_3RD_CAT:
            return com.garmin.fit.CoursePoint.THIRD_CATEGORY;
        case CLIMB_4TH_CAT:
            return com.garmin.fit.CoursePoint.FOURTH_CATEGORY;
        case CLIMB_HORS_CAT:
            return com.garmin.fit.CoursePoint.HORS_CATEGORY;
        case FIRST_AID:
            return com.garmin.fit.CoursePoint.FIRST_AID;
        case FOOD:
            return com.garmin.fit.CoursePoint.FOOD;
        case LEFT:
            return com.garmin.fit.CoursePoint.LEFT;
        case RIGHT:
            return com.garmin.fit.CoursePoint.RIGHT;
        case ROUNDABOUT_RIGHT:
            break;
        case SHARP_LEFT:
            return com.garmin.fit.CoursePoint.SHARP_LEFT;
        case SHARP_RIGHT:
            return com.garmin.fit.CoursePoint.SHARP_RIGHT;
        case SLIGHT_LEFT:
            return com.garmin.fit.CoursePoint.SLIGHT_LEFT;
        case SLIGHT_RIGHT:
            return com.garmin.fit.CoursePoint.SLIGHT_RIGHT;
        case SPINT:
            return com.garmin.fit.CoursePoint.SPRINT;
        case SUMMIT:
            return com.garmin.fit.CoursePoint.SUMMIT;
        case U_TURN:
            return com.garmin.fit.CoursePoint.U_TURN;
        case VALLY:
            return com.garmin.fit.CoursePoint.VALLEY;
        case WARNING:
            return com.garmin.fit.CoursePoint.DANGER;
        case WATER:
            return com.garmin.fit.CoursePoint.WATER;
        }

        return com.garmin.fit.CoursePoint.GENERIC;
    }

    public static void exportAsync(StdWorkout stdWorkout,
                                   File dstFile,
                                   final Exporter.ExportListener listener) {
        // onBackground calls exportSync with a listener that only publishes progress as (percent,
        // i, count), and onProgressUpdate unpacks those three values in the same order. The
        // caller's onExportComplete comes from onComplete, not from exportSync. It is called
        // whatever exportSync returned.
        new AsyncTask<Void, Integer, Void>(TAG, "exportAsync") {

            @Override
            protected Void onBackground(Void[] params) {
                exportSync(stdWorkout, dstFile, new Exporter.ExportListener() {
                    @Override
                    public void onExportProgress(int percent, int i, int count) {
                        publishProgress(percent, i, count);
                    }

                    @Override
                    public void onExportComplete() {
                    }

                });
                return null;
            }

            @Override
            protected void onComplete(Void result, boolean completed) {
                if (listener != null) {
                    listener.onExportComplete();
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                if (listener != null) {
                    listener.onExportProgress(values[0], values[1], values[2]);
                }
            }

        }.start();
    }

    /**
     * Export the workout to FIT.
     * 
     * @return true if the file has been exported successfully
     */
    public static boolean exportSync(final StdWorkout stdWorkout, File dstFile, final Exporter.ExportListener listener) {

        // Start time and duration are each passed through roundDownTo with 1000. The stop time is
        // their sum, not a stop time read from the period.
        final StdPeriod workoutPeriod = stdWorkout.getWorkout();
        long startTimeMs = NumberUtils.roundDownTo(workoutPeriod.getStartTimeMs(), 1000L);
        long stopTimeMs = startTimeMs + NumberUtils.roundDownTo(workoutPeriod.getTotalDurationMs(), 1000L);

        StdWorkoutId stdWorkoutId = workoutPeriod.getStdWorkoutId();
        String appToken = stdWorkoutId.getAppToken();
        int workoutNum = stdWorkoutId.getWorkoutNum();
        int cruxWorkoutType = workoutPeriod.getCruxWorkoutType();
        String workoutName = stdWorkout.getName();

        // The last session and last lap are looked up at count minus one and handed to stopWorkout
        // at the end.
        final StdPeriod lastSession = stdWorkout.getSession(stdWorkout.getSessionCount() - 1);
        final StdPeriod lastLap = stdWorkout.getLap(stdWorkout.getWorkoutLapCount() - 1);

        Log.v(TAG, "exportSync startTimeMs", startTimeMs);
        Log.v(TAG, "exportSync endTimeMs", stopTimeMs);
        Log.v(TAG, "exportSync appToken", appToken);
        Log.v(TAG, "exportSync workoutNum", workoutNum);
        Log.v(TAG, "exportSync cruxWorkoutType", cruxWorkoutType);
        Log.v(TAG, "exportSync workoutName", workoutName);

        final StdFitBuilder stdFitBuilder = new StdFitBuilder();

        // The builder is driven in this order: open, startWorkout, add and flushOld per sample,
        // stopWorkout, close.
        stdFitBuilder.open(dstFile);

        stdFitBuilder.startWorkout(startTimeMs, appToken, workoutNum, cruxWorkoutType, workoutName);

        final int sampleCount = stdWorkout.getSampleCount();

        stdWorkout.loop(new StdSample.Looper() {

            // percent starts at 0, so no progress is reported for sample 0. active starts true, so
            // an inactive first sample triggers a pause.
            private int percent = 0;

            private boolean active = true;

            private int lapIndex = 0;

            @Override
            public boolean onStdSample(int i, StdSample stdSample) {
                if (listener != null) {
                    // Progress fires only when the truncated percent changes. With 250 samples, i
                    // = 3 gives 100*3/250.0 = 1.2, so 1, which is reported. i = 4 gives 1.6, still
                    // 1, so it is skipped.
                    int newPercent = (int) (100 * i / (double) sampleCount);
                    if (percent != newPercent) {
                        percent = newPercent;
                        listener.onExportProgress(newPercent, i, sampleCount);
                    }
                }

                boolean isActive = stdSample.isActive();
                long timeMs = NumberUtils.roundDownTo(stdSample.getTimeMs(), 1000L);

                // Only transitions are sent: a run of inactive samples produces one pause at its
                // first sample and one resume at the next active one.
                if (active && !isActive) {
                    Log.v(TAG, "exportSync onStdSample pause", timeMs);
                    stdFitBuilder.pauseWorkout(timeMs, true);
                    active = false;

                } else if (!active && isActive) {
                    Log.v(TAG, "exportSync onStdSample resume", timeMs);
                    stdFitBuilder.resumeWorkout(timeMs, true);
                    active = true;
                }

                int sampleLapIndex = stdSample.getLapIndex();
                // Closes every lap the sample has moved past, passing each lap's period as it
                // ends. A jump from lap index 0 to 2 writes laps 0 and 1, both at this sample's
                // time.
                while (sampleLapIndex > lapIndex) {
                    Log.v(TAG, "exportSync onStdSample lap", lapIndex, timeMs);
                    StdPeriod lap = stdWorkout.getLap(lapIndex++);
                    stdFitBuilder.newLap(timeMs, lap);
                }

                stdFitBuilder.add(stdSample);
                stdFitBuilder.flushOld();

                return true;
            }

        });

        // stopTimeMs is passed for both time arguments, together with the whole workout period and
        // the last session and lap found above.
        stdFitBuilder.stopWorkout(stopTimeMs, stopTimeMs, workoutPeriod, lastSession, lastLap);

        stdFitBuilder.close(null);

        Log.v(TAG, "exportSync done");
        return true;
    }

}
