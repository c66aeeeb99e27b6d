/*
 * Lets a copied SDK power zone message be used wherever ICruxFitPowerZoneMesg is expected, adding
 * nothing beyond the SDK's own getters.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.NonNull;

import com.garmin.fit.PowerZoneMesg;
import com.garmin.fit.Mesg;

/**
 * A power zone message of the FIT SDK as the app's ICruxFitPowerZoneMesg (a copy of it;
 * see CruxFitSdkMesg).
 */
public class CruxFitSdkPowerZoneMesg extends PowerZoneMesg implements ICruxFitPowerZoneMesg {

    public CruxFitSdkPowerZoneMesg(@NonNull Mesg mesg) {
        super(mesg);
    }
}
