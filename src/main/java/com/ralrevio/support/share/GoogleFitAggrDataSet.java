/*
 * Builds one Google Fit DataSet holding a single summary data point for a whole workout. The
 * caller supplies the empty DataSet, such as one built by
 * GoogleFitAggrDataType.createGoogleFitDataSet, then calls addAggregateDataPoint. That method
 * reads totals, averages, maxima and minima from the workout's StdPeriod, or a bounding box from
 * the instantaneous data set. It scales the period values by the type's multiplier. getDataSet
 * returns null while nothing has been added, so a skipped type yields no set.
 */
package com.ralrevio.support.share;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Field;
import com.ralrevio.common.log.Logger;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.support.stdworkout.StdPeriod;
import com.ralrevio.support.stdworkout.StdWorkout;

import java.util.concurrent.TimeUnit;

class GoogleFitAggrDataSet {

    private static final Logger L = new Logger("GoogleFitAggrDataSet");
    
    /**
     * Each call to addAggregateDataPoint appends to this set, and getDataSet hands it back as is.
     */
    private DataSet mBaseDataSet;

    public GoogleFitAggrDataSet(final DataSet baseDataSet) {
        this.mBaseDataSet = baseDataSet;
    }

    /**
     * Adds one aggregate data point spanning the whole workout.
     * 
     * @param stdWorkout
     * @param aggrDataType
     * @param instDataSet
     */
    public void addAggregateDataPoint(StdWorkout stdWorkout, GoogleFitAggrDataType aggrDataType, GoogleFitInstDataSet instDataSet) {

        L.i("addAggregateDataPoint");
        L.v("GoogleFitAggrDataType = ", aggrDataType.toString());

        boolean dataOK = true;
        // A bounding box needs the latitude and longitude extremes from the instantaneous data.
        // Without them no point is added, and the set stays empty.
        if (aggrDataType == GoogleFitAggrDataType.LOCATION_BOUND_BOX && (instDataSet == null || !instDataSet.hasBounds())) {
            dataOK = false;
        }

        if (dataOK) {
            L.i("data is OK");
            
            // For heart rate this is 60, applied to the average, max and min alike; for every
            // other type it is 1.
            final float multiplier = aggrDataType.getMultiplier();

            L.v("data type multipler = ", multiplier);

            StdPeriod period = stdWorkout.getWorkout();

            DataPoint dataPoint = mBaseDataSet.createDataPoint();
            // The point spans the workout from its start to start plus the period's total
            // duration. For example, a start of 1000 ms and a duration of 600000 ms give an
            // interval of 1000 to 601000.
            dataPoint.setTimeInterval(stdWorkout.getStartTimeMs(), (stdWorkout.getStartTimeMs() + period.getTotalDurationMs()), TimeUnit.MILLISECONDS);

            switch (aggrDataType) {
                case CALORIES_EXPENDED:
                case DISTANCE_SUMMARY:
                    // Totals are read with the type's own averaging, ACCUM for both kinds, and
                    // written to the single field that getDataField names.
                    final float value = (float) period.getValue(aggrDataType.getAvgStdDataType(), aggrDataType.getAverageType(), 0);
                    dataPoint.getValue(aggrDataType.getDataField()).setFloat(value * multiplier);
                    L.v("Calories / Distance value = ", value);
                    break;
                case HEART_RATE_SUMMARY:
                case POWER_SUMMARY:
                case SPEED_SUMMARY:
                    // The average uses the type's averaging over its avg data type, while max and
                    // min read a different data type. For example, heart rate uses HEART_BEATS for
                    // the average but HEARTRATE for the extremes.
                    final float avg = (float) period.getValue(aggrDataType.getAvgStdDataType(), aggrDataType.getAverageType(), 0);
                    final float max = (float) period.getValue(aggrDataType.getMinMaxStdDataType(), CruxAvgType.MAX, 0);
                    final float min = (float) period.getValue(aggrDataType.getMinMaxStdDataType(), CruxAvgType.MIN, 0);
                    dataPoint.getValue(Field.FIELD_AVERAGE).setFloat((avg * multiplier));
                    dataPoint.getValue(Field.FIELD_MAX).setFloat((max * multiplier));
                    dataPoint.getValue(Field.FIELD_MIN).setFloat((min * multiplier));

                    L.v("Average Value = ", avg);
                    L.v("Maximum Value = ", max);
                    L.v("Minimum Value = ", min);
                    break;
                case LOCATION_BOUND_BOX:
                    // Coordinates are copied without the multiplier. instDataSet is non-null here
                    // because the check above blocks this case when it is missing.
                    dataPoint.getValue(Field.FIELD_LOW_LATITUDE).setFloat(instDataSet.getLowLat());
                    dataPoint.getValue(Field.FIELD_LOW_LONGITUDE).setFloat(instDataSet.getLowLon());
                    dataPoint.getValue(Field.FIELD_HIGH_LATITUDE).setFloat(instDataSet.getHighLat());
                    dataPoint.getValue(Field.FIELD_HIGH_LONGITUDE).setFloat(instDataSet.getHighLon());

                    L.v("Low Latitiude = ", instDataSet.getLowLat());
                    L.v("Low Longitude = ", instDataSet.getLowLon());
                    L.v("High Latitude = ", instDataSet.getHighLat());
                    L.v("High Longitude = ", instDataSet.getHighLon());
                    break;
                default:
                    break;
            }
            // Reached only when dataOK held, so each call adds at most one point.
            mBaseDataSet.add(dataPoint);
        }
    }
    
    public DataSet getDataSet(){
        // Returns null rather than an empty set, so callers can skip a type that produced no
        // point.
        if(mBaseDataSet.isEmpty()) return null;
        return mBaseDataSet;
    }
}
