/*
 * Adapts a copied SDK length message to ICruxFitLengthMesg, adding the length type as a raw code
 * and the timestamp as ms since 1970.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garmin.fit.LengthMesg;
import com.garmin.fit.Mesg;

/**
 * A length message of the FIT SDK (one pool length of a swim) as the app's ICruxFitLengthMesg (a
 * copy of it; see CruxFitSdkMesg). Speed, stroke rate, strokes and elapsed time are the SDK's
 * getters.
 */
public class CruxFitSdkLengthMesg extends LengthMesg implements ICruxFitLengthMesg {

    public CruxFitSdkLengthMesg(@NonNull Mesg mesg) {
        super(mesg);
    }

    @Override
    public int getLengthTypeCode() {
        // 0 idle, 1 active; 0xFF when absent.
        return CruxFitSdkMesg.enumCode(this, LengthTypeFieldNum);
    }

    @Nullable
    @Override
    public Long getTimeMs() {
        // Returns null when the length carries no valid timestamp.
        return CruxFitSdkMesg.toTimeMs(getTimestamp());
    }
}
