/*
 * exportSync fills a JSONObject with activity header fields, then makes one pass over the samples.
 * On that pass it keeps every tenth sample that is active as a data row. Which columns a row has
 * is decided once, from the summary period. A UniqueList records column names in the order they
 * are first added and becomes "metricTypes" after the pass, so names line up with row positions. A
 * StdSampleLoopHelper carries running totals across callbacks, turning cumulative counters into
 * per-row deltas. Before that pass, getFirstSample runs its own passes to find fallback
 * coordinates. exportAsync wraps exportSync on a background task, relaying progress and reporting
 * completion.
 */
package com.ralrevio.support.export;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.Logger;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxWorkoutType;
import com.ralrevio.support.export.Exporter.ExportListener;
import com.ralrevio.support.stdworkout.StdPeriod;
import com.ralrevio.support.stdworkout.StdSample;
import com.ralrevio.support.stdworkout.StdWorkout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a workout as a NikeFuel JSON upload: a one-element array holding the activity object,
 * whose "metrics" carry one data row per 10 seconds of active samples, in the order of "metricTypes".
 */
public class ExporterNikeFuel {
    
    private static final String TAG = "ExporterNikeFuel";
    
    private static final Logger L = new Logger(TAG);
        
    /**
     * Mutable state shared with the anonymous Looper, holding the last cumulative value seen for
     * each counter. Each field starts at 0, so the first delta equals the first cumulative value.
     */
    private static class StdSampleLoopHelper {
        
        double lastAccumStrides = 0;
        
        double lastAccumCalories = 0;
        
        double lastAccumFuel = 0;
        
        double lastAccumDistMeters = 0;
        
    }
    
    /**
     * An ArrayList whose add(String) ignores repeats while keeping first-insertion order. Because
     * the same names are added on every row, only the first row's additions matter. At most twelve
     * distinct names are added here.
     */
    private static class UniqueList extends ArrayList<String> {

        private static final long serialVersionUID = 0x1;
        
        @Override
        public boolean add(String string) {
            // A duplicate returns false without adding, as Set.add does.
            if (!contains(string)) {
                return super.add(string);
            } else {
                return false;
            }
        }
    }
    
    public static void exportAsync(final StdWorkout stdWorkout, final File file, final ExportListener listener) {
        
        new AsyncTask<Void, Integer, Void>(TAG, "exportAsync") {

            @Override
            protected Void onBackground(Void[] params) {
                exportSync(stdWorkout, file, new ExportListener() {
                    
                    @Override
                    public void onExportProgress(int percent, int sampleNum, int sampleCum) {
                        publishProgress(percent, sampleNum, sampleCum);
                    }
                    
                    @Override
                    public void onExportComplete() {
                        // NA
                    }
                });
                return null;
            }
            
            @Override
            protected void onProgressUpdate(Integer... values) {
                // Checks that all three values are present before unboxing them for the listener.
                if (values != null && values.length >= 3 && values[0] != null && values[1] != null && values[2] != null) {
                    listener.onExportProgress(values[0], values[1], values[2]);
                }
            }
            
            @Override
            protected void onComplete(Void result, boolean success) {
                listener.onExportComplete();
            }
            
        }.start();
    }
    
    /**
     * The listener is called during the sample loop without a null check, so callers must pass
     * one.
     */
    public static boolean exportSync(final StdWorkout stdWorkout, final File file,
                                     final ExportListener listener) {
        
        String nikeFuelActivityType = CruxWorkoutType.getNikeFuelActivityType(stdWorkout.getCruxWorkoutType());
        
        JSONObject jo = new JSONObject();
        try {
            jo.put("activityType", nikeFuelActivityType);
            jo.put("deviceName", "Wahoo Fitness");
            jo.put("deviceType", "PHONE");
            // Start time in epoch milliseconds, paired with the device's default time zone ID.
            jo.put("startTime", stdWorkout.getStartTime().asMs());
            jo.put("timeZoneName", java.util.TimeZone.getDefault().getID());
            
            JSONObject ionf = new JSONObject();
            jo.put("metrics", ionf);
            {
                ionf.put("intervalUnit", "sec");
                // The interval of 10 seconds matches SAMPLE_FREQ_SECS in the loop below.
                ionf.put("intervalValue", 10);
                
                UniqueList metricTypesSet = new UniqueList();
                
                JSONArray data = new JSONArray();
                ionf.put("data", data);
                {
                    // Fallback coordinates for rows whose sample lacks a position. Each is null
                    // when the workout has no value of that type.
                    final Double gpsLat0 = getFirstSample(stdWorkout, CruxDataType.LAT_GPS);
                    final Double gpsLon0 = getFirstSample(stdWorkout, CruxDataType.LON_GPS);
                    
                    final int sampleCount = stdWorkout.getSampleCount();
                    StdPeriod summaryPeriod = stdWorkout.getWorkout();
                    
                    // These flags are fixed for the whole workout, so every row has the same
                    // columns in the same order. This is what keeps metricTypes valid for all
                    // rows.
                    final boolean hasSpeed = summaryPeriod.getValue(CruxDataType.SPEED, CruxAvgType.LAST) != null;
                    final boolean hasLatGps = summaryPeriod.getValue(CruxDataType.LAT_GPS, CruxAvgType.LAST) != null;
                    final boolean hasHr = summaryPeriod.getValue(CruxDataType.HEARTRATE, CruxAvgType.LAST) != null;
                    final boolean hasBikePwr = summaryPeriod.getValue(CruxDataType.POWER_BIKE, CruxAvgType.LAST) != null;
                    final boolean hasDistance = summaryPeriod.getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM) != null;
                    final boolean hasRunStrides = summaryPeriod.getValue(CruxDataType.RUN_STRIDES, CruxAvgType.ACCUM) != null;
                    final boolean hasCalories = summaryPeriod.getValue(CruxDataType.CALORIES, CruxAvgType.ACCUM) != null;
                    final boolean hasGrade = summaryPeriod.getValue(CruxDataType.GRADE, CruxAvgType.LAST) != null;
                    final boolean hasNikeFuel = summaryPeriod.getValue(CruxDataType.NIKE_FUEL, CruxAvgType.ACCUM) != null;
                    
                    L.i("exportSync hasSpeed", hasSpeed);
                    L.i("exportSync hasLatGps", hasLatGps);
                    L.i("exportSync hasHr", hasHr);
                    L.i("exportSync hasBikePwr", hasBikePwr);
                    L.i("exportSync hasDistance", hasDistance);
                    L.i("exportSync hasRunStrides", hasRunStrides);
                    L.i("exportSync hasCalories", hasCalories);
                    L.i("exportSync hasGrade", hasGrade);
                    L.i("exportSync hasNikeFuel", hasNikeFuel);
                    
                    final StdSampleLoopHelper helper = new StdSampleLoopHelper();
                    
                    final AtomicInteger lastPercent = new AtomicInteger(0);
                    
                    stdWorkout.loop(new StdSample.Looper() {
                        @Override
                        public boolean onStdSample(int sampleNum, StdSample sample) {
                            
                            final int SAMPLE_FREQ_SECS = 10;
                            // Only multiples of ten are kept, as in samples 0, 10, 20 and so on.
                            // Progress is therefore updated only on those samples.
                            if (sampleNum % SAMPLE_FREQ_SECS != 0) {
                                return true;
                            }

                            // Example: sample 250 of 1000 gives 25 percent, reported only if the
                            // previous kept sample gave a different value.
                            int percent = (int) (100d * sampleNum / sampleCount);
                            if (lastPercent.getAndSet(percent) != percent) {
                                listener.onExportProgress(percent, sampleNum, sampleCount);
                            }
                            
                            // Inactive samples are skipped after progress is reported and produce
                            // no row. The counters are not updated for them, so the next active
                            // row's delta also covers the skipped span.
                            if (!sample.isActive()) {
                                return true;
                            }
                            
                            // The row is appended before it is filled. Later puts still show up,
                            // since the array holds the row itself.
                            JSONArray dataSample = new JSONArray();
                            data.put(dataSample);
                            
                            if (hasLatGps) {
                                metricTypesSet.add("elevation");
                                metricTypesSet.add("gpssignalstrength");
                                metricTypesSet.add("latitude");
                                metricTypesSet.add("longitude");
                                
                                Double elevationGps = sample.getValue(CruxDataType.ELEVATION_GPS);
                                // GPS elevation is truncated to int, and a missing value gives 0.
                                // It is followed by a constant signal strength of 100.
                                dataSample.put(elevationGps != null ? elevationGps.intValue() : 0);
                                dataSample.put(100); // gpssignalstrength, fixed value
                                
                                Double latGps = sample.getValue(CruxDataType.LAT_GPS);
                                if (latGps != null) {
                                    // A missing coordinate is replaced by the first coordinate
                                    // found in the workout.
                                    dataSample.put(latGps);
                                } else {
                                    dataSample.put(gpsLat0);
                                }
                                
                                Double lonGps = sample.getValue(CruxDataType.LON_GPS);
                                if (lonGps != null) {
                                    dataSample.put(lonGps);
                                } else {
                                    dataSample.put(gpsLon0);
                                }
                            }
                            
                            if (hasHr) {
                                metricTypesSet.add("heartrate");
                                // The two-argument getValue supplies 0 for a missing heart rate;
                                // the value is then multiplied by 60 and truncated.
                                dataSample.put((int) (sample.getValue(CruxDataType.HEARTRATE, 0) * 60));
                            }
                            
                            if (hasBikePwr) {
                                metricTypesSet.add("watts");
                                Double value = sample.getValue(CruxDataType.POWER_BIKE);
                                dataSample.put(value != null ? value.intValue() : 0);
                            }
                            
                            if (hasDistance) {
                                metricTypesSet.add("distance");
                                Double value = sample.getValue(CruxDataType.DISTANCE);
                                // Distance never decreases. It advances only on a larger reading
                                // and is written in kilometres. For example, 1500 m gives 1.5, and
                                // a later reading of 1400 or a missing value writes 1.5 again.
                                if (value != null && value > helper.lastAccumDistMeters) {
                                    helper.lastAccumDistMeters = value;
                                }
                                try {
                                    // JSONArray.put(double) throws for NaN or infinite values.
                                    // That failure is printed here and the row goes on without
                                    // this column.
                                    dataSample.put((double) helper.lastAccumDistMeters / 1000);
                                } catch (final JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            
                            if (hasSpeed) {
                                metricTypesSet.add("speed");
                                Double value = sample.getValue(CruxDataType.SPEED);
                                try {
                                    dataSample.put(value != null ? value.doubleValue() : 0);
                                } catch (final JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            
                            if (hasRunStrides) {
                                metricTypesSet.add("steps");
                                Double value = sample.getValue(CruxDataType.RUN_STRIDES);
                                // Writes the strides added since the last row, doubled and
                                // rounded. For example, cumulative strides of 100 then 130 give a
                                // delta of 30, written as 60. A missing or non-increasing reading
                                // writes 0.
                                if (value != null && value > helper.lastAccumStrides) {
                                    double delta = value - helper.lastAccumStrides;
                                    helper.lastAccumStrides = value;
                                    // Two steps per stride
                                    dataSample.put((int) Math.round(delta * 2));
                                } else {
                                    dataSample.put(0);
                                }
                            }
                            
                            if (hasGrade) {
                                metricTypesSet.add("grade");
                                Double value = sample.getValue(CruxDataType.GRADE);
                                try {
                                    // A missing grade writes 0; otherwise the value divided by 90
                                    // is written.
                                    dataSample.put(value != null ? value / 90 : 0);
                                } catch (final JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            
                            if (hasCalories) {
                                metricTypesSet.add("Calories");
                                Double value = sample.getValue(CruxDataType.CALORIES);
                                // Calories are written as the rounded increase since the last row.
                                // For example, cumulative readings of 10.0 then 12.6 give 2.6,
                                // written as 3. Rounding is per row, so the row sum can differ
                                // from the total.
                                if (value != null && value > helper.lastAccumCalories) {
                                    double delta = value - helper.lastAccumCalories;
                                    helper.lastAccumCalories = value;
                                    dataSample.put((int) Math.round(delta));
                                } else {
                                    dataSample.put(0);
                                }
                            }
                            
                            if (hasNikeFuel) {
                                metricTypesSet.add("fuel");
                                Double value = sample.getValue(CruxDataType.NIKE_FUEL);
                                // Fuel uses the same rounded per-row delta scheme as calories,
                                // with its own running total.
                                if (value != null && value > helper.lastAccumFuel) {
                                    double delta = value - helper.lastAccumFuel;
                                    helper.lastAccumFuel = value;
                                    dataSample.put((int) Math.round(delta));
                                } else {
                                    dataSample.put(0);
                                }
                            }
                            
                            return true;
                        }
                    });

                    // metricTypes is built after the pass in first-addition order, which is the
                    // column order of every row. With no active kept samples, both data and
                    // metricTypes stay empty.
                    JSONArray metricTypes = new JSONArray();
                    for (String metricType : metricTypesSet) {
                        metricTypes.put(metricType);
                    }
                    ionf.put("metricTypes", metricTypes);
                }
            }

            JSONArray uploadArray = new JSONArray();
            uploadArray.put(jo);
            
            // The single-element array is serialized compactly and written as the file's only
            // line.
            String uploadJson = uploadArray.toString();
            
            List<String> contents = new ArrayList<String>();
            contents.add(uploadJson);
            
            FileHelper.writeLines(file, contents);
            
            return true;
        } catch (final JSONException e) {
            L.e("exportSync JSONException", e.getMessage());
            e.printStackTrace();
        }
        
        return false;
    }

    /**
     * Returns the first non-null value of the type in sample order, stopping the loop as soon as
     * it is found. It returns null when the workout lacks the type. If the workout claims the type
     * but no sample has it, it raises an assertion log and returns null.
     */
    private static Double getFirstSample(final StdWorkout stdWorkout, final CruxDataType cruxDataType) {
        if (stdWorkout.contains(cruxDataType)) {
            final AtomicReference<Double> result = new AtomicReference<Double>(null);
            stdWorkout.loop(new StdSample.Looper() {
                @Override
                public boolean onStdSample(int sampleNum, StdSample sample) {
                    Double value = sample.getValue(cruxDataType);
                    if (value != null) {
                        result.set(value);
                        return false; // found first
                    } else {
                        return true;
                    }
                }
            });
            
            Double value = result.get();
            
            if (value == null) {
                Log.assert_("StdWorkout contains " + cruxDataType + " but sample with " + cruxDataType + "not found");
                return null;
            }
            
            return value;
        } else {
            return null;
        }
    }
}
