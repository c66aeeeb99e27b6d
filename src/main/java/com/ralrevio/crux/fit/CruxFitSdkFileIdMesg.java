/*
 * Lets a copied SDK file id message be used wherever ICruxFitFileIdMesg is expected, adding
 * nothing beyond the SDK's own getters.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.NonNull;

import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Mesg;

/**
 * A file id message of the FIT SDK as the app's ICruxFitFileIdMesg (a copy of it;
 * see CruxFitSdkMesg).
 */
public class CruxFitSdkFileIdMesg extends FileIdMesg implements ICruxFitFileIdMesg {

    public CruxFitSdkFileIdMesg(@NonNull Mesg mesg) {
        super(mesg);
    }
}
