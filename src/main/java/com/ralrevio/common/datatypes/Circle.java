/*
 * Holds a wheel's circumference in metres, built from a Distance or a plain number, so that Speed
 * can turn revolutions into metres.
 */
package com.ralrevio.common.datatypes;

import androidx.annotation.NonNull;

/**
 * An immutable circle (a wheel), held by its circumference in metres.
 */
public class Circle {

    private final double mCircumferenceM;

    private Circle(double circumferenceM) {
        mCircumferenceM = circumferenceM;
    }

    @NonNull
    public static Circle fromCircumference(@NonNull Distance circumference) {
        return new Circle(circumference.asM());
    }

    @NonNull
    public static Circle fromCircumferenceM(double circumferenceM) {
        return new Circle(circumferenceM);
    }

    /**
     * Package-private; Speed.fromAngularSpeed reads it to multiply revolutions per second into
     * metres per second.
     */
    double getCircumferenceM() {
        return mCircumferenceM;
    }

    @NonNull
    @Override
    public String toString() {
        return "Circle[" + mCircumferenceM + "m]";
    }
}
