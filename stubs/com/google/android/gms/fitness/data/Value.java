/*
 * Stand-in for Play Services Fitness (com.google.android.gms:play-services-fitness, not served by
 * Maven Central): the value of one field of a data point.
 */
package com.google.android.gms.fitness.data;

public final class Value {

    private final int mFormat;
    private int mInt;
    private float mFloat;
    private String mActivity;

    Value(int format) {
        mFormat = format;
    }

    public void setInt(int value) {
        checkFormat(Field.FORMAT_INT32);
        mInt = value;
    }

    public void setFloat(float value) {
        checkFormat(Field.FORMAT_FLOAT);
        mFloat = value;
    }

    /** Sets an activity (such as "biking" or "still") as the value of an activity field. */
    public void setActivity(String activity) {
        checkFormat(Field.FORMAT_INT32);
        // This stub keeps the name and leaves the int unchanged, while Google Fit stores the
        // activity's integer code as the int value.
        mActivity = activity;
    }

    private void checkFormat(int format) {
        if (mFormat != format) {
            throw new IllegalStateException("Value format is " + mFormat + ", not " + format);
        }
    }
}
