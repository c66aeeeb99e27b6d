/*
 * Lets a copied SDK activity message be used wherever ICruxFitActivityMesg is expected, adding
 * nothing beyond the SDK's own getters.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.NonNull;

import com.garmin.fit.ActivityMesg;
import com.garmin.fit.Mesg;

/**
 * An activity message of the FIT SDK as the app's ICruxFitActivityMesg (a copy of it; see
 * CruxFitSdkMesg).
 */
public class CruxFitSdkActivityMesg extends ActivityMesg implements ICruxFitActivityMesg {

    public CruxFitSdkActivityMesg(@NonNull Mesg mesg) {
        super(mesg);
    }
}
