/*
 * Maps each kind of per-sample workout value to what Google Fit needs in order to store it. For
 * each type this gives the Google Fit DataType and field, the stream name of its DataSource, the
 * CruxDataType read from the workout, a unit multiplier and the summary written with it. Each
 * fused type and its GPS pair share one Google Fit type, field, stream and summary, so data
 * written from either looks the same in Google Fit. The is... predicates tell a
 * GoogleFitInstDataSet how to fill its points.
 */
package com.ralrevio.support.share;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.ralrevio.crux.track.CruxDataType;

/**
 * The instantaneous (per sample) Google Fit data types a workout is written as, each with the
 * workout data type it is read from. A primary type is read from the fused value; when the workout
 * has none, its secondary type (the same value from GPS) is used instead.
 */
enum GoogleFitInstDataType {

    /**
     * Not a sampled value: it marks the workout's active span with fitnessActivity and reads the
     * active duration from the workout.
     */
    ACTIVITY_SEGMENT,
    HEART_RATE,
    POWER,
    CADENCE,
    SPEED,
    SPEED_GPS,
    DISTANCE,
    DISTANCE_GPS,
    LOCATION,
    LOCATION_GPS;

    /**
     * Cached once, since values() returns a new array on every call.
     */
    public static final GoogleFitInstDataType[] VALUES = values();

    /**
     * @param fitnessActivity the Google Fit activity of the workout, written in activity segments
     */
    @NonNull
    public GoogleFitInstDataSet createGoogleFitDataSet(@NonNull Context context, @NonNull String fitnessActivity) {
        // The data set starts from createAdditionalDataSet, so its first set and any later ones
        // come from an identical data source.
        return new GoogleFitInstDataSet(createAdditionalDataSet(context), context, fitnessActivity);
    }

    /**
     * An empty data set of this type from this app's data source, for the points past the first
     * 1000 of a data set.
     */
    @NonNull
    public DataSet createAdditionalDataSet(@NonNull Context context) {
        // Built the same way on every call, so every set of one stream comes from the same app,
        // type, stream name and source type.
        final DataSource dataSource = new DataSource.Builder()
                .setAppPackageName(context)
                .setDataType(getDataType())
                .setStreamName(getStreamName())
                .setType(DataSource.TYPE_RAW)
                .build();
        return DataSet.create(dataSource);
    }

    /**
     * The summary written with this type, or null when there is none.
     */
    @Nullable
    public GoogleFitAggrDataType getAggrDataType() {
        // CADENCE and ACTIVITY_SEGMENT fall to the default branch, so no summary is written for
        // them.
        switch (this) {
            case HEART_RATE:
                return GoogleFitAggrDataType.HEART_RATE_SUMMARY;
            case POWER:
                return GoogleFitAggrDataType.POWER_SUMMARY;
            case SPEED:
            case SPEED_GPS:
                return GoogleFitAggrDataType.SPEED_SUMMARY;
            case DISTANCE:
            case DISTANCE_GPS:
                return GoogleFitAggrDataType.DISTANCE_SUMMARY;
            case LOCATION:
            case LOCATION_GPS:
                return GoogleFitAggrDataType.LOCATION_BOUND_BOX;
            default:
                return null;
        }
    }

    /**
     * The field a point's value is written to (for locations, the latitude; the other location
     * fields are set by the data set).
     */
    @NonNull
    public Field getDataField() {
        switch (this) {
            case ACTIVITY_SEGMENT:
                return Field.FIELD_ACTIVITY;
            case HEART_RATE:
                return Field.FIELD_BPM;
            case POWER:
                return Field.FIELD_WATTS;
            case CADENCE:
                return Field.FIELD_RPM;
            case SPEED:
            case SPEED_GPS:
                return Field.FIELD_SPEED;
            case DISTANCE:
            case DISTANCE_GPS:
                return Field.FIELD_DISTANCE;
            case LOCATION:
            case LOCATION_GPS:
            default:
                return Field.FIELD_LATITUDE;
        }
    }

    /**
     * Heart rate and cadence are stored per second and written per minute.
     */
    public float getMultiplier() {
        // For example, a stored heart rate of 2.5 beats per second is written as 150 bpm.
        switch (this) {
            case HEART_RATE:
            case CADENCE:
                return 60f;
            default:
                return 1f;
        }
    }

    /**
     * The same value from GPS, or this type when there is no alternative.
     */
    @NonNull
    public GoogleFitInstDataType getSecondaryDataType() {
        // Only the three fused types have GPS versions. Every other type, the GPS ones included,
        // returns itself, so comparing the result with this shows whether a fallback exists.
        switch (this) {
            case SPEED:
                return SPEED_GPS;
            case DISTANCE:
                return DISTANCE_GPS;
            case LOCATION:
                return LOCATION_GPS;
            default:
                return this;
        }
    }

    /**
     * The workout data type the values are read from (for locations, the latitude).
     */
    @NonNull
    public CruxDataType getStdDataType() {
        // ACTIVITY_SEGMENT has no value of its own and reads the active duration.
        switch (this) {
            case HEART_RATE:
                return CruxDataType.HEARTRATE;
            case POWER:
                return CruxDataType.POWER;
            case CADENCE:
                return CruxDataType.CADENCE;
            case SPEED:
                return CruxDataType.SPEED;
            case SPEED_GPS:
                return CruxDataType.SPEED_GPS;
            case DISTANCE:
                return CruxDataType.DISTANCE;
            case DISTANCE_GPS:
                return CruxDataType.DISTANCE_GPS;
            case LOCATION:
                return CruxDataType.LAT;
            case LOCATION_GPS:
                return CruxDataType.LAT_GPS;
            case ACTIVITY_SEGMENT:
            default:
                return CruxDataType.DURATION_ACTIVE;
        }
    }

    @NonNull
    public CruxDataType getLatType() {
        // Only LOCATION_GPS reads the GPS coordinates. LOCATION and every non-location type get
        // the fused ones, so these three are meaningful only for location types.
        return this == LOCATION_GPS ? CruxDataType.LAT_GPS : CruxDataType.LAT;
    }

    @NonNull
    public CruxDataType getLonType() {
        return this == LOCATION_GPS ? CruxDataType.LON_GPS : CruxDataType.LON;
    }

    @NonNull
    public CruxDataType getElevType() {
        return this == LOCATION_GPS ? CruxDataType.ELEVATION_GPS : CruxDataType.ELEVATION;
    }

    @NonNull
    public CruxDataType getHorAccType() {
        // Both LOCATION and LOCATION_GPS read the GPS horizontal accuracy.
        return CruxDataType.HOR_ACC_GPS;
    }

    public boolean isActivitySegment() {
        return this == ACTIVITY_SEGMENT;
    }

    /**
     * Distances are accumulated by the workout, so only the increase since the previous point is
     * written.
     */
    public boolean isDelta() {
        // For example, cumulative distances of 100 m and then 130 m give a delta of 30 m for the
        // second point.
        return isDistance();
    }

    public boolean isDistance() {
        return this == DISTANCE || this == DISTANCE_GPS;
    }

    /**
     * Every value type is written as a float.
     */
    public boolean isFloat() {
        // The activity segment's field holds the activity, not a number from the workout, so it
        // alone is not written as a float.
        return !isActivitySegment();
    }

    public boolean isLocation() {
        return this == LOCATION || this == LOCATION_GPS;
    }

    /**
     * The GPS alternatives are secondary: used only when the workout lacks the primary value.
     */
    public boolean isPrimary() {
        switch (this) {
            case SPEED_GPS:
            case DISTANCE_GPS:
            case LOCATION_GPS:
                return false;
            default:
                return true;
        }
    }

    @NonNull
    private DataType getDataType() {
        switch (this) {
            case ACTIVITY_SEGMENT:
                return DataType.TYPE_ACTIVITY_SEGMENT;
            case HEART_RATE:
                return DataType.TYPE_HEART_RATE_BPM;
            case POWER:
                return DataType.TYPE_POWER_SAMPLE;
            case CADENCE:
                return DataType.TYPE_CYCLING_PEDALING_CADENCE;
            case SPEED:
            case SPEED_GPS:
                return DataType.TYPE_SPEED;
            case DISTANCE:
            case DISTANCE_GPS:
                // Google Fit stores distance as deltas, which is why isDelta is true for the
                // distance types.
                return DataType.TYPE_DISTANCE_DELTA;
            case LOCATION:
            case LOCATION_GPS:
            default:
                return DataType.TYPE_LOCATION_SAMPLE;
        }
    }

    /**
     * The stream name is part of the data source's identity, so the fused and GPS versions of a
     * value share one stream.
     */
    @NonNull
    private String getStreamName() {
        // Renaming a stream creates a different data source, so points written before and after
        // the change would sit in separate streams.
        switch (this) {
            case ACTIVITY_SEGMENT:
                return "Activity Segment";
            case HEART_RATE:
                return "HeartRate";
            case POWER:
                return "Power";
            case CADENCE:
                return "Cadence";
            case SPEED:
            case SPEED_GPS:
                return "Speed";
            case DISTANCE:
            case DISTANCE_GPS:
                return "Distance";
            case LOCATION:
            case LOCATION_GPS:
            default:
                return "Location";
        }
    }
}
