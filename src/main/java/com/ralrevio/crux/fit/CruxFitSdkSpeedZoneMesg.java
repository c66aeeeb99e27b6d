/*
 * Lets the app hold a FIT SDK speed zone message as an ICruxFitSpeedZoneMesg; it adds no getters
 * of its own.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.NonNull;

import com.garmin.fit.SpeedZoneMesg;
import com.garmin.fit.Mesg;

/**
 * A speed zone message of the FIT SDK as the app's ICruxFitSpeedZoneMesg (a copy of it;
 * see CruxFitSdkMesg).
 */
public class CruxFitSdkSpeedZoneMesg extends SpeedZoneMesg implements ICruxFitSpeedZoneMesg {

    public CruxFitSdkSpeedZoneMesg(@NonNull Mesg mesg) {
        super(mesg);
    }
}
