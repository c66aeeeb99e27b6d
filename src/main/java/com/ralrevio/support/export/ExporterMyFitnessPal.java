/*
 * Builds a JSON request body for logging a cardio exercise and writes it to a file. exportSync
 * chooses an activity type from the workout's average speed and workout type. It reads totals and
 * peaks from the whole-workout summary period and adds optional fields only when they have values.
 * It then logs every field except the access token and writes the JSON text with FileHelper.
 * exportAsync runs exportSync on a background task and calls listener.onExportComplete when it
 * ends. It publishes no progress and ignores exportSync's result.
 */
package com.ralrevio.support.export;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Logger;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxWorkoutType;
import com.ralrevio.support.export.Exporter.ExportListener;
import com.ralrevio.support.stdworkout.StdPeriod;
import com.ralrevio.support.stdworkout.StdWorkout;

import java.io.File;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ExporterMyFitnessPal {
    private static final String TAG = "ExporterMyFitnessPal";
    
    private static final Logger L = new Logger(TAG);
    
    public static void exportAsync(final StdWorkout stdWorkout, final File file, final String fbAuthToken,
                                   final ExportListener listener) {
        
        new AsyncTask<Void, Integer, Void>(TAG, "exportAsync") {

            @Override
            protected Void onBackground(Void[] params) {
                exportSync(stdWorkout, file, fbAuthToken);
                return null;
            }
            
            @Override
            protected void onProgressUpdate(Integer... values) {
                listener.onExportProgress(values[0], values[1], values[2]);
            }
            
            @Override
            protected void onComplete(Void result, boolean success) {
                listener.onExportComplete();
            }
            
        }.start();
    }
    
    public static boolean exportSync(final StdWorkout stdWorkout, final File file, final String fbAuthToken) {
        // The activity type depends on both the average speed and the workout type.
        String myFitnessPalActivityType = CruxWorkoutType.getMfpActivityType(stdWorkout.getWorkout().getValue(CruxDataType.SPEED, CruxAvgType.AVG), 
                                                                             stdWorkout.getCruxWorkoutType());
        
        StdPeriod summaryPeriod = stdWorkout.getWorkout();
        
        try {
            JSONObject jo = new JSONObject();
            
            jo.put("units", "Metric");
            jo.put("action", "log_cardio_exercise");
            jo.put("access_token", fbAuthToken);
            jo.put("exercise_id", myFitnessPalActivityType);
            // Active duration in milliseconds, stored as a float.
            jo.put("duration", (float) summaryPeriod.getActiveDurationMs());
            // The three-argument getValue yields a primitive here, so calories and distance always
            // have a number, unlike the nullable heart-rate lookups below.
            jo.put("energy_expended", (int) summaryPeriod.getValue(CruxDataType.CALORIES, CruxAvgType.ACCUM, 1));
            // The start time is formatted in GMT, so the text does not depend on the device's time
            // zone.
            jo.put("start_time", stdWorkout.getStartTime().format("yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("GMT")));
          
            float distance = (float) summaryPeriod.getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM, 0);
            // Distance is sent only when positive. A zero distance leaves the key out.
            if (distance > 0) { jo.put("distance", distance); }
            
            double max_speed_mps = summaryPeriod.getValue(CruxDataType.SPEED, CruxAvgType.MAX, 0);
            // Maximum speed is converted from metres per second to km/h, in line with the "Metric"
            // units field.
            if (max_speed_mps > 0) { jo.put("max_speed", (float) Speed.mps_to_kph(max_speed_mps)); }
            
            Double avg_bpm = summaryPeriod.getValue(CruxDataType.HEARTRATE, CruxAvgType.AVG);
            // The heart-rate value is multiplied by 60 and truncated to int. The key is left out
            // when no average exists.
            if (avg_bpm != null) { jo.put("avg_heart_rate", (int) (avg_bpm * 60)); }

            Double max_bpm = summaryPeriod.getValue(CruxDataType.HEARTRATE, CruxAvgType.MAX);
            if (max_bpm != null) { jo.put("max_heart_rate", (int) (max_bpm * 60)); }
            
            // The %...% placeholders are written literally; nothing in this method substitutes
            // them.
            jo.put("status_update_message", "%QUANTITY% min %DESCRIPTION% with Wahoo Fitness, I burned %CALORIES% calories");
            
            L.i("======");
            Iterator<String> keys = jo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Keep the access token out of the log
                if ("access_token".equals(key)) {
                    continue;
                }
                // A value that cannot be read is printed and skipped, so logging never aborts the
                // export.
                try {
                    L.i("export", key, jo.get(key).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            L.i("======");
            
            // A failed write is logged with its result and makes the method return false.
            FileHelper.Result result = FileHelper.writeString(file, jo.toString());
            if (result.success()) {
                L.i("export write OK");
            } else {
                L.e("export write FAILED", result);
                return false;
            }
            
            return true;
        } catch (final JSONException e) {
            L.e("export JSONException", e.getMessage());
            e.printStackTrace();
        }
        
        return false;
    }
}
