/*
 * Stand-in for Play Services Fitness (com.google.android.gms:play-services-fitness, not served by
 * Maven Central): a fitness data type, by name, the fields its points carry and the fitness scope
 * (activity, location, body) that reading or writing it needs.
 */
package com.google.android.gms.fitness.data;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class DataType {

    public static final DataType TYPE_DISTANCE_DELTA = new DataType("com.google.distance.delta", "location", Field.FIELD_DISTANCE);
    public static final DataType TYPE_CALORIES_EXPENDED = new DataType("com.google.calories.expended", "activity", Field.FIELD_CALORIES);
    public static final DataType TYPE_ACTIVITY_SEGMENT = new DataType("com.google.activity.segment", "activity", Field.FIELD_ACTIVITY);
    public static final DataType TYPE_HEART_RATE_BPM = new DataType("com.google.heart_rate.bpm", "body", Field.FIELD_BPM);
    public static final DataType TYPE_POWER_SAMPLE = new DataType("com.google.power.sample", "activity", Field.FIELD_WATTS);
    public static final DataType TYPE_CYCLING_PEDALING_CADENCE = new DataType("com.google.cycling.pedaling.cadence", "activity", Field.FIELD_RPM);
    public static final DataType TYPE_SPEED = new DataType("com.google.speed", "location", Field.FIELD_SPEED);
    public static final DataType TYPE_LOCATION_SAMPLE = new DataType("com.google.location.sample", "location",
            Field.FIELD_LATITUDE, Field.FIELD_LONGITUDE, Field.FIELD_ACCURACY, Field.FIELD_ALTITUDE);

    public static final DataType AGGREGATE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", "activity", Field.FIELD_STEPS);
    /**
     * In Google Fit, this constant and AGGREGATE_CALORIES_EXPENDED are the very TYPE_ objects;
     * here they are separate objects that compare unequal.
     */
    public static final DataType AGGREGATE_DISTANCE_DELTA = new DataType("com.google.distance.delta", "location", Field.FIELD_DISTANCE);
    public static final DataType AGGREGATE_CALORIES_EXPENDED = new DataType("com.google.calories.expended", "activity", Field.FIELD_CALORIES);
    public static final DataType AGGREGATE_POWER_SUMMARY = new DataType("com.google.power.summary", "activity",
            Field.FIELD_AVERAGE, Field.FIELD_MAX, Field.FIELD_MIN);
    public static final DataType AGGREGATE_SPEED_SUMMARY = new DataType("com.google.speed.summary", "location",
            Field.FIELD_AVERAGE, Field.FIELD_MAX, Field.FIELD_MIN);
    public static final DataType AGGREGATE_HEART_RATE_SUMMARY = new DataType("com.google.heart_rate.summary", "body",
            Field.FIELD_AVERAGE, Field.FIELD_MAX, Field.FIELD_MIN);
    public static final DataType AGGREGATE_LOCATION_BOUNDING_BOX = new DataType("com.google.location.bounding_box", "location",
            Field.FIELD_LOW_LATITUDE, Field.FIELD_LOW_LONGITUDE, Field.FIELD_HIGH_LATITUDE, Field.FIELD_HIGH_LONGITUDE);

    private final String mName;
    private final String mScopeCategory;
    private final List<Field> mFields;

    private DataType(String name, String scopeCategory, Field... fields) {
        mName = name;
        mScopeCategory = scopeCategory;
        mFields = Collections.unmodifiableList(Arrays.asList(fields));
    }

    public String getName() {
        return mName;
    }

    public List<Field> getFields() {
        return mFields;
    }

    /** The fitness scope of this type, e.g. ".../auth/fitness.activity.write". */
    public String getScope(boolean write) {
        return "https://www.googleapis.com/auth/fitness." + mScopeCategory + (write ? ".write" : ".read");
    }

    @Override
    public String toString() {
        return "DataType{" + mName + mFields + "}";
    }
}
