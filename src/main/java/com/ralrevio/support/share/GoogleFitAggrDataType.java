/*
 * Maps each workout summary kind to what Google Fit needs for it and to what the workout model
 * supplies for it. getDataType, getStreamName and getDataField pick the Google Fit type, stream
 * name and value field. getAvgStdDataType, getMinMaxStdDataType and getAverageType pick which
 * workout data GoogleFitAggrDataSet reads and how it is averaged, and getMultiplier scales those
 * values. createGoogleFitDataSet combines the Google Fit side into an empty data set for the
 * constant. Each switch covers all six constants, so its trailing assert and fallback run only for
 * a constant with no case.
 */
package com.ralrevio.support.share;

import android.content.Context;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.ralrevio.common.log.Logger;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;

enum GoogleFitAggrDataType {
        
        CALORIES_EXPENDED, DISTANCE_SUMMARY, HEART_RATE_SUMMARY, LOCATION_BOUND_BOX, POWER_SUMMARY, SPEED_SUMMARY;
        
        /**
         * Cached copy of values(), so loops over the constants don't allocate a new array each
         * time.
         */
        public static GoogleFitAggrDataType[] VALUES = GoogleFitAggrDataType.values();
        
        /**
         * Enum constants are single shared instances, so a link set through setAssocInstDataType
         * is seen by every user of the constant. It is null until set.
         */
        private GoogleFitInstDataType assocInstDataType;
        
        public GoogleFitAggrDataSet createGoogleFitDataSet(final Context context) {
            // One raw data source per constant, tagged with the app's package and this constant's
            // type and stream name, so each summary kind goes to its own stream.
            final DataSource baseDataSource = new DataSource.Builder()
                    .setAppPackageName(context)
                    .setDataType(getDataType()) // data type
                    .setStreamName(getStreamName()) // stream name
                    .setType(DataSource.TYPE_RAW) // type 0
                    .build();
        
            return new GoogleFitAggrDataSet(DataSet.create(baseDataSource)); // this will create the dataSet
        }
        
        public GoogleFitInstDataType getAssocInstDataType() {
            return assocInstDataType;
        }
        
        /**
         * Returns the method we should use to get the average.
         */
        public CruxAvgType getAverageType() {
            
            // Distance and calories accumulate, while heart rate, power and speed are accumulated
            // over time. The bounding box maps to LAST, though GoogleFitAggrDataSet never reads
            // this value for that case.
            switch (this) {
                case DISTANCE_SUMMARY:
                    return CruxAvgType.ACCUM;
                case POWER_SUMMARY:
                case HEART_RATE_SUMMARY:
                case SPEED_SUMMARY:
                    return CruxAvgType.ACCUM_OVER_TIME;
                case LOCATION_BOUND_BOX:
                    return CruxAvgType.LAST;
                case CALORIES_EXPENDED:
                    return CruxAvgType.ACCUM;
            }
            Logger.assert_(name());
            return CruxAvgType.AVG;
        }
        
        public CruxDataType getAvgStdDataType() {
            
            // Speed reads DISTANCE, not SPEED, together with ACCUM_OVER_TIME from getAverageType,
            // and power reads WORK_BIKE. Their min and max come from getMinMaxStdDataType instead.
            switch (this) {
                case DISTANCE_SUMMARY:
                    return CruxDataType.DISTANCE;
                case POWER_SUMMARY:
                    return CruxDataType.WORK_BIKE;
                case SPEED_SUMMARY:
                    return CruxDataType.DISTANCE;
                case HEART_RATE_SUMMARY:
                    return CruxDataType.HEART_BEATS;
                case LOCATION_BOUND_BOX:
                    return CruxDataType.LAT;
                case CALORIES_EXPENDED:
                    return CruxDataType.CALORIES;
            }
            Logger.assert_(name());
            return CruxDataType.DISTANCE;
        }
        
        private DataType getDataType() {
            // Distance and calories use delta types that carry one value. The other four use
            // aggregate types, which GoogleFitAggrDataSet fills with average, max and min fields
            // or with box corners.
            switch (this) {
                case DISTANCE_SUMMARY:
                    return DataType.TYPE_DISTANCE_DELTA;
                case POWER_SUMMARY:
                    return DataType.AGGREGATE_POWER_SUMMARY;
                case SPEED_SUMMARY:
                    return DataType.AGGREGATE_SPEED_SUMMARY;
                case HEART_RATE_SUMMARY:
                    return DataType.AGGREGATE_HEART_RATE_SUMMARY;
                case LOCATION_BOUND_BOX:
                    return DataType.AGGREGATE_LOCATION_BOUNDING_BOX;
                case CALORIES_EXPENDED:
                    return DataType.TYPE_CALORIES_EXPENDED;
            }
            Logger.assert_(name());
            return DataType.TYPE_DISTANCE_DELTA;
        }
        
        /**
         * Gets the field type for the Data type
         */
        public Field getDataField() {
            // GoogleFitAggrDataSet reads this field only for DISTANCE_SUMMARY and
            // CALORIES_EXPENDED. The other types have their named fields set directly.
            switch (this) {
                case DISTANCE_SUMMARY:
                    return Field.FIELD_DISTANCE;
                case POWER_SUMMARY:
                    return Field.FIELD_WATTS;
                case SPEED_SUMMARY:
                    return Field.FIELD_SPEED;
                case HEART_RATE_SUMMARY:
                    return Field.FIELD_BPM;
                case LOCATION_BOUND_BOX:
                    return Field.FIELD_LOW_LATITUDE;
                case CALORIES_EXPENDED:
                    return Field.FIELD_CALORIES;
            }
            Logger.assert_(name());
            return Field.FIELD_SPEED;
        }
        
        public CruxDataType getMinMaxStdDataType() {
            // Source for the max and min of the three summary types. For example,
            // HEART_RATE_SUMMARY reads HEARTRATE here, not HEART_BEATS.
            switch (this) {
                case DISTANCE_SUMMARY:
                    return CruxDataType.DISTANCE;
                case POWER_SUMMARY:
                    return CruxDataType.POWER;
                case HEART_RATE_SUMMARY:
                    return CruxDataType.HEARTRATE;
                case SPEED_SUMMARY:
                    return CruxDataType.SPEED;
                case LOCATION_BOUND_BOX:
                    return CruxDataType.LAT;
                case CALORIES_EXPENDED:
                    return CruxDataType.CALORIES;
            }
            Logger.assert_(name());
            return CruxDataType.DISTANCE;
        }
        
        /**
         * Speed stays in m/s (5 m/s stays 5). 60 turns a per-second rate into a
         * per-minute one (2.5 gives 150).
         */
        public float getMultiplier() {
            // Only HEART_RATE_SUMMARY differs from 1. The location value of 1 is never applied,
            // because the box is copied without it.
            switch (this) {
                case DISTANCE_SUMMARY:
                case POWER_SUMMARY:
                    return 1.0f;
                case SPEED_SUMMARY:
                    return 1.0f;
                case HEART_RATE_SUMMARY:
                    return 60f;
                case LOCATION_BOUND_BOX:
                    return 1.0f;
                case CALORIES_EXPENDED:
                    return 1.0f;
            }
            Logger.assert_(name());
            return 1.0f;
        }
        
        public boolean hasInstPartner() {
            // Every case except CALORIES_EXPENDED breaks out to return true, so calories is the
            // one kind with no instantaneous counterpart.
            switch (this) {
                case DISTANCE_SUMMARY:
                    break;
                case HEART_RATE_SUMMARY:
                    break;
                case LOCATION_BOUND_BOX:
                    break;
                case POWER_SUMMARY:
                    break;
                case SPEED_SUMMARY:
                    break;
                case CALORIES_EXPENDED:
                    return false;
                default:
                    break;
            
            }
            return true;
        }
        
        private String getStreamName() {
            // Each constant gets a distinct name, so the data sources built in
            // createGoogleFitDataSet stay apart.
            switch (this) {
                case DISTANCE_SUMMARY:
                    return "Distance Summary";
                case HEART_RATE_SUMMARY:
                    return "HeartRate Summary";
                case LOCATION_BOUND_BOX:
                    return "Location Bounding Box";
                case POWER_SUMMARY:
                    return "Power Summary";
                case SPEED_SUMMARY:
                    return "Speed Summary";
                case CALORIES_EXPENDED:
                    return "Calories Expended";
            }
            Logger.assert_(name());
            return "Nothing";
        }
        
        /**
         * Replaces any previous link for the whole constant, not just for one data set.
         */
        public void setAssocInstDataType(GoogleFitInstDataType assocInstDataType) {
            this.assocInstDataType = assocInstDataType;
        }

    }
