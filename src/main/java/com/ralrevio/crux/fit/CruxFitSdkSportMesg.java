/*
 * Presents a FIT SDK sport message through ICruxFitSportMesg, reading sport and sub-sport as int
 * codes with CruxFitSdkMesg.enumCode.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.NonNull;

import com.garmin.fit.Mesg;
import com.garmin.fit.SportMesg;

/**
 * A sport message of the FIT SDK as the app's ICruxFitSportMesg (a copy of it; see
 * CruxFitSdkMesg): the sport and sub-sport codes.
 */
public class CruxFitSdkSportMesg extends SportMesg implements ICruxFitSportMesg {

    public CruxFitSdkSportMesg(@NonNull Mesg mesg) {
        super(mesg);
    }

    @Override
    public int getSportCode() {
        // Uses the same helper and field-number pattern as the session and workout wrappers, so
        // all three report sport codes the same way.
        return CruxFitSdkMesg.enumCode(this, SportFieldNum);
    }

    @Override
    public int getSubSportCode() {
        return CruxFitSdkMesg.enumCode(this, SubSportFieldNum);
    }
}
