/*
 * Turns a StdWorkout into one JSON object of RunKeeper-style activity fields and writes its text
 * to a file. exportSync builds three per-sample arrays (GPS path, distance, heart rate), each from
 * its own pass over the samples, then adds whole-workout figures read from the workout period.
 * exportAsync runs exportSync inside an AsyncTask and relays progress to the caller's listener.
 * Because each pass reports progress on its own, a listener sees the percentage rise toward 100
 * three times during one export.
 */
package com.ralrevio.support.export;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.log.Logger;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxWorkoutType;
import com.ralrevio.support.stdworkout.StdPeriod;
import com.ralrevio.support.stdworkout.StdSample;
import com.ralrevio.support.stdworkout.StdWorkout;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExporterRunKeeper {

    private static final String TAG = "ExporterRunKeeper";

    private static final Logger L = new Logger(TAG);

    /**
     * SimpleDateFormat keeps mutable state and this instance is shared static, so exportSync
     * formats under a lock on it; Locale.US keeps weekday and month names in English whatever the
     * device locale.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss", Locale.US);

    /**
     * The listener's completion callback is driven from the task's onComplete, and the boolean
     * that exportSync returns is not passed on to it.
     */
    public static void exportAsync(final StdWorkout stdWorkout, final File jsonFile, final Exporter.ExportListener listener) {
        new AsyncTask<Void, Integer, Void>(TAG, "exportAsync") {

            @Override
            protected Void onBackground(Void[] params) {
                // The inner listener only bridges threads: progress from the background pass goes
                // through publishProgress, and its own completion callback is ignored because the
                // outer task reports completion itself.
                exportSync(stdWorkout, jsonFile, new Exporter.ExportListener() {

                    @Override
                    public void onExportProgress(int percent, int sampleNum, int sampleCount) {
                        publishProgress(percent, sampleNum, sampleCount);
                    }

                    @Override
                    public void onExportComplete() {
                        // NOP
                    }
                });
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // The three values arrive in the order publishProgress packed them: percent,
                // sample index, sample count.
                listener.onExportProgress(values[0], values[1], values[2]);
            }

            @Override
            protected void onComplete(Void result, boolean background) {
                listener.onExportComplete();
            }
        }.start();
    }

    /**
     * Returns true only when the JSON was built and written; a JSONException from any builder or
     * put, or an IOException while writing, is logged and yields false. All three arrays are built
     * before any field is set, so a failure in any of them leaves no file written.
     */
    public static boolean exportSync(StdWorkout stdWorkout,
                                     File jsonFile,
                                     Exporter.ExportListener listener) {

        final String rkActivityType = CruxWorkoutType.getRunKeeperActivityType(stdWorkout.getCruxWorkoutType());
        L.i("export", stdWorkout, jsonFile);

        final StdPeriod workout = stdWorkout.getWorkout();

        JSONObject json;
        JSONException ex;
        try {
            json = new JSONObject();

            final JSONArray workoutPathJSON = getWorkoutPathJSON(stdWorkout, listener);
            final JSONArray workoutDistanceJSON = getWorkoutDistanceJSON(stdWorkout, listener);
            final JSONArray workoutHeartrateJSON = getWorkoutHeartrateJSON(stdWorkout, listener);
            // Integer division truncates, so 90999 ms becomes a duration of 90.
            final int duration = (int) (workout.getTotalDurationMs() / 1000L); // README seconds

            final String startTime;
            synchronized (DATE_FORMAT) {
                startTime = stdWorkout.getStartTime().format(DATE_FORMAT);
            }

            json.put("start_time", startTime);
            json.put("duration", duration);

            // Rounding happens before the zero check, so an accumulated 0.4 rounds to 0 and
            // total_calories is left out.
            final int totalCalories = (int) Math.round(workout.getValue(CruxDataType.CALORIES, CruxAvgType.ACCUM, 0d));
            if (totalCalories > 0) json.put("total_calories", totalCalories);

            final double totalDistance = workout.getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM, 0d);
            if (totalDistance > 0) json.put("total_distance", totalDistance);

            json.put("type", rkActivityType);

            // Empty arrays are left out rather than written as [], so a workout without GPS has no
            // path key.
            if (workoutPathJSON.length() > 0) json.put("path", workoutPathJSON);
            if (workoutDistanceJSON.length() > 0) json.put("distance", workoutDistanceJSON);
            if (workoutHeartrateJSON.length() > 0) json.put("heart_rate", workoutHeartrateJSON);

            // The stored heart rate is scaled by 60 to match the bpm used in the per-sample array,
            // e.g. 2.5 becomes 150; a zero or absent average drops the field.
            final int avgHeartRate = (int) Math.round(workout.getValue(CruxDataType.HEARTRATE, CruxAvgType.AVG, 0.0d) * 60);
            if (avgHeartRate > 0) json.put("average_heart_rate", avgHeartRate);

        } catch (JSONException e) {
            ex = e;

            L.e("export JSONException", ex.getMessage());
            ex.printStackTrace();
            return false;
        }

        BufferedWriter bufferedWriter = null;
        try {
            // FileWriter replaces any existing file content.
            bufferedWriter = new BufferedWriter(new FileWriter(jsonFile.getAbsoluteFile()));
            bufferedWriter.write(json.toString());

            return true;
        } catch (IOException e) {
            L.e("export IOException", e.getMessage());
            e.printStackTrace();
            return false;

        } finally {
            // The finally block closes the writer on both the success and the IOException path; a
            // failure while closing is logged but does not change the value already being
            // returned.
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    L.e("export IOException (close out)", e.getMessage());
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Collects one entry for each sample that has a distance value, paired with a timestamp of the
     * sample index plus one, so sample 0 is written at 1.
     */
    private static JSONArray getWorkoutDistanceJSON(final StdWorkout stdWorkout,
                                                    final Exporter.ExportListener listener) throws JSONException {
        final JSONArray array = new JSONArray();

        final int sampleCount = stdWorkout.getSampleCount();
        final AtomicInteger percent = new AtomicInteger(0);
        // The looper callback can only capture final locals, so the exception is parked here and
        // rethrown after the loop to reach exportSync's catch.
        final AtomicReference<JSONException> jsonException = new AtomicReference<>(null);

        stdWorkout.loop(new StdSample.Looper() {

            @Override
            public boolean onStdSample(int sampleNum, StdSample sample) {
                {
                    // A report goes out only when the truncated percentage changes: with 400
                    // samples, index 3 gives 0 (same as the start value, no report) and index 4
                    // gives 1, which is reported.
                    final double trackProgressPercent = sampleNum * 100.0 / sampleCount;
                    final int percentTmp = (int) trackProgressPercent;
                    if (percent.getAndSet(percentTmp) != percentTmp) listener.onExportProgress(percentTmp, sampleNum, sampleCount);
                }

                final Double distance = sample.getValue(CruxDataType.DISTANCE);
                if (distance != null) {
                    final JSONObject sampleJson = new JSONObject();
                    try {
                        // README seconds
                        sampleJson.put("timestamp", sampleNum+1);

                        // README meters
                        sampleJson.put("distance", distance);

                        array.put(sampleJson);

                    } catch (JSONException e) {
                        L.e("onStdSample JSONException", e);
                        e.printStackTrace();
                        jsonException.set(e);
                        // Returning false hands the looper a stop signal; the stored exception is
                        // what surfaces the failure.
                        return false;
                    }
                }
                return true;
            };
        });

        final JSONException ex = jsonException.get();
        if (ex != null)
            throw ex;

        return array;
    }


    /**
     * Same loop shape as the distance pass, but keeps only samples that are active and have a
     * positive heart rate.
     */
    private static JSONArray getWorkoutHeartrateJSON(final StdWorkout stdWorkout,
                                                     final Exporter.ExportListener listener) throws JSONException {
        final JSONArray array = new JSONArray();

        final int sampleCount = stdWorkout.getSampleCount();
        final AtomicInteger percent = new AtomicInteger(0);
        final AtomicReference<JSONException> jsonException = new AtomicReference<>(null);

        stdWorkout.loop(new StdSample.Looper() {

            @Override
            public boolean onStdSample(int sampleNum, StdSample sample) {
                {
                    final double trackProgressPercent = sampleNum * 100.0 / sampleCount;
                    final int percentTmp = (int) trackProgressPercent;
                    if (percent.getAndSet(percentTmp) != percentTmp) listener.onExportProgress(percentTmp, sampleNum, sampleCount);
                }

                // A missing heart rate defaults to 0 and is therefore skipped; a value of 2.0
                // becomes 120 bpm.
                final double hrInBpm = sample.getValue(CruxDataType.HEARTRATE, 0d) * 60d; // README bpm
                if (hrInBpm > 0 && sample.isActive()) {
                    final JSONObject sampleJson = new JSONObject();
                    try {
                        // README seconds
                        sampleJson.put("timestamp", sampleNum+1);

                        // README bpm
                        sampleJson.put("heart_rate", Math.round(hrInBpm));

                        array.put(sampleJson);

                    } catch (JSONException e) {
                        L.e("onStdSample JSONException", e);
                        e.printStackTrace();
                        jsonException.set(e);
                        return false;
                    }
                }
                return true;
            };
        });

        final JSONException ex = jsonException.get();
        if (ex != null)
            throw ex;

        return array;
    }


    /**
     * Emits one path point per sample that has both latitude and longitude, each tagged with a
     * point type derived from its position and active state.
     */
    private static JSONArray getWorkoutPathJSON(final StdWorkout stdWorkout,
                                                final Exporter.ExportListener listener) throws JSONException {
        final JSONArray array = new JSONArray();

        final int sampleCount = stdWorkout.getSampleCount();
        // start and pause carry state across callbacks: start marks that no point has been emitted
        // yet, pause that the last tagged point was a pause so the next active one becomes a
        // resume.
        final AtomicBoolean start = new AtomicBoolean(true);
        final AtomicBoolean pause = new AtomicBoolean(false);
        final AtomicInteger percent = new AtomicInteger(0);
        final AtomicReference<JSONException> jsonException = new AtomicReference<>(null);

        stdWorkout.loop(new StdSample.Looper() {

            @Override
            public boolean onStdSample(int sampleNum, StdSample sample) {
                {
                    final double trackProgressPercent = sampleNum * 100.0 / sampleCount;
                    final int percentTmp = (int) trackProgressPercent;
                    if (percent.getAndSet(percentTmp) != percentTmp) listener.onExportProgress(percentTmp, sampleNum, sampleCount);
                }

                // README only interested in samples with a GPS
                final Double lat = sample.getValue(CruxDataType.LAT_GPS);
                final Double lng = sample.getValue(CruxDataType.LON_GPS);
                if (lat != null && lng != null) {
                    final Double alt = sample.getValue(CruxDataType.ELEVATION_GPS);
                    // A point with no elevation is written with altitude 0 rather than skipped.
                    final Double altitude = (alt != null) ? alt : 0.0d; // README meters

                    // The checks run in priority order: the first GPS point is always start, even
                    // if inactive; the last sample index is end, but only if that sample has GPS;
                    // otherwise inactive is pause and the first active point after a pause is
                    // resume. Samples active, active, inactive, inactive, active, last give start,
                    // gps, pause, pause, resume, end.
                    final String type;
                    if (start.get()) {
                        start.set(false);
                        type = "start";

                    } else if (sampleNum == sampleCount-1) {
                        type = "end";

                    } else if (!sample.isActive()) {
                        pause.set(true);
                        type = "pause";

                    } else if (pause.get()) {
                        pause.set(false);
                        type = "resume";

                    } else {
                        type = "gps";
                    }

                    final JSONObject sampleJson = new JSONObject();
                    try {
                        // README seconds
                        sampleJson.put("timestamp", sampleNum+1);

                        // README degrees
                        sampleJson.put("latitude", lat);
                        sampleJson.put("longitude", lng);

                        // README meters
                        sampleJson.put("altitude", altitude);

                        sampleJson.put("type", type);

                        array.put(sampleJson);

                    } catch (JSONException e) {
                        L.e("getWorkoutPathJSON JSONException", e);
                        e.printStackTrace();
                        jsonException.set(e);
                        // As in the other passes, the error is stored for rethrow after the loop
                        // and false is returned to the looper.
                        return false;
                    }
                }
                return true;
            };
        });

        final JSONException ex = jsonException.get();
        if (ex != null)
            throw ex;

        return array;
    }
}
