/*
 * Adapts a copied SDK course point message to ICruxFitCoursePointMesg and adds its point type as a
 * raw enum code.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.NonNull;

import com.garmin.fit.CoursePointMesg;
import com.garmin.fit.Mesg;

/**
 * A course point message of the FIT SDK (a named point on a course with its position and
 * distance) as the app's ICruxFitCoursePointMesg (a copy of it; see CruxFitSdkMesg).
 */
public class CruxFitSdkCoursePointMesg extends CoursePointMesg implements ICruxFitCoursePointMesg {

    public CruxFitSdkCoursePointMesg(@NonNull Mesg mesg) {
        super(mesg);
    }

    @Override
    public int getCoursePointTypeCode() {
        // Gives the raw code of the type field, 0xFF when absent, rather than the SDK's enum
        // object.
        return CruxFitSdkMesg.enumCode(this, TypeFieldNum);
    }

    @NonNull
    @Override
    public String toString() {
        return "CoursePointMesg [" + getName() + " type=" + getCoursePointTypeCode() + "]";
    }
}
