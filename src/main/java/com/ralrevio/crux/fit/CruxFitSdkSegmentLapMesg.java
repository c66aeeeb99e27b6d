/*
 * Wraps a decoded FIT SDK message as a segment lap, so the app reads it through
 * ICruxFitSegmentLapMesg; only the start time needs adapting, through CruxFitSdkMesg.toTimeMs.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garmin.fit.Mesg;
import com.garmin.fit.SegmentLapMesg;

/**
 * A segment lap message of the FIT SDK (one effort on a segment) as the app's
 * ICruxFitSegmentLapMesg (a copy of it; see CruxFitSdkMesg). Uuid, name and timer time are the
 * SDK's getters.
 */
public class CruxFitSdkSegmentLapMesg extends SegmentLapMesg implements ICruxFitSegmentLapMesg {

    public CruxFitSdkSegmentLapMesg(@NonNull Mesg mesg) {
        super(mesg);
    }

    @Nullable
    @Override
    public Long getStartTimeMs() {
        // The SDK start time goes through the shared CruxFitSdkMesg helper to give the ms value
        // that the interface returns.
        return CruxFitSdkMesg.toTimeMs(getStartTime());
    }
}
