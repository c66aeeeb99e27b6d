/*
 * Gives a course point's name, distance, latitude and longitude as nullable values, and its point
 * type as a plain int code that cannot be null.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

/**
 * A FIT course point message: a named point on a course with its position and distance. Getters
 * that may return null return it when the field is absent or invalid.
 */
public interface ICruxFitCoursePointMesg extends ICruxFitMesg {

    @Nullable
    Float getDistance();

    @Nullable
    String getName();

    @Nullable
    Integer getPositionLat();

    @Nullable
    Integer getPositionLong();

    int getCoursePointTypeCode();
}
