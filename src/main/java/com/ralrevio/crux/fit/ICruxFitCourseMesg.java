/*
 * Gives a course's name, which may be null, and its sport as a plain int code, which cannot be
 * null.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

/**
 * A FIT course message: the name and sport of a course. Getters that may return null return it
 * when the field is absent or invalid.
 */
public interface ICruxFitCourseMesg extends ICruxFitMesg {

    @Nullable
    String getName();

    int getSportCode();
}
