/*
 * Adapts a copied SDK course message to ICruxFitCourseMesg and adds the sport as its raw enum
 * code.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.NonNull;

import com.garmin.fit.CourseMesg;
import com.garmin.fit.Mesg;

/**
 * A course message of the FIT SDK (the name and sport of a course) as the app's
 * ICruxFitCourseMesg (a copy of it; see CruxFitSdkMesg).
 */
public class CruxFitSdkCourseMesg extends CourseMesg implements ICruxFitCourseMesg {

    public CruxFitSdkCourseMesg(@NonNull Mesg mesg) {
        super(mesg);
    }

    @Override
    public int getSportCode() {
        // Gives the raw code of the sport field, or 0xFF when the course has none.
        return CruxFitSdkMesg.enumCode(this, SportFieldNum);
    }

    @NonNull
    @Override
    public String toString() {
        // Shows the sport as its number rather than an enum name.
        return "CourseMesg [" + getName() + " sport=" + getSportCode() + "]";
    }
}
