/*
 * Presents a FIT SDK workout message through ICruxFitWorkoutMesg; name and capabilities are
 * inherited, and only the sport is read as an int code through CruxFitSdkMesg.enumCode.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.NonNull;

import com.garmin.fit.Mesg;
import com.garmin.fit.WorkoutMesg;

/**
 * A workout message of the FIT SDK as the app's ICruxFitWorkoutMesg (a copy of it; see
 * CruxFitSdkMesg). Name and capabilities are the SDK's getters.
 */
public class CruxFitSdkWorkoutMesg extends WorkoutMesg implements ICruxFitWorkoutMesg {

    public CruxFitSdkWorkoutMesg(@NonNull Mesg mesg) {
        super(mesg);
    }

    @Override
    public int getSportCode() {
        return CruxFitSdkMesg.enumCode(this, SportFieldNum);
    }
}
