/*
 * Lets a copied SDK heart rate zone message be used wherever ICruxFitHrZoneMesg is expected,
 * adding nothing beyond the SDK's own getters.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.NonNull;

import com.garmin.fit.HrZoneMesg;
import com.garmin.fit.Mesg;

/**
 * A heart rate zone message of the FIT SDK as the app's ICruxFitHrZoneMesg (a copy of it;
 * see CruxFitSdkMesg).
 */
public class CruxFitSdkHrZoneMesg extends HrZoneMesg implements ICruxFitHrZoneMesg {

    public CruxFitSdkHrZoneMesg(@NonNull Mesg mesg) {
        super(mesg);
    }
}
