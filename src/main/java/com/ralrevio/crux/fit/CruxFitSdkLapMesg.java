/*
 * Adapts a copied SDK lap message to ICruxFitLapMesg and overrides the altitude and speed getters
 * so the enhanced 32-bit fields win, with the plain fields used only when a lap lacks them.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garmin.fit.LapMesg;
import com.garmin.fit.Mesg;

/**
 * A lap message of the FIT SDK as the app's ICruxFitLapMesg (a copy of it; see CruxFitSdkMesg).
 * The values are the SDK's getters, in their FIT units (seconds, metres, m/s, percent) and null
 * when absent or invalid; altitudes and speeds are the enhanced fields where the lap has them
 * (32-bit fields the decoder also fills from the plain ones).
 */
public class CruxFitSdkLapMesg extends LapMesg implements ICruxFitLapMesg {

    public CruxFitSdkLapMesg(@NonNull Mesg mesg) {
        super(mesg);
    }

    @Nullable
    @Override
    public Long getTimeMs() {
        // Returns null when the lap has no valid timestamp.
        return CruxFitSdkMesg.toTimeMs(getTimestamp());
    }

    @Nullable
    @Override
    public Float getAvgAltitude() {
        final Float enhanced = getEnhancedAvgAltitude();
        // For a lap whose enhanced average altitude is absent but whose plain field holds 120.5 m,
        // this returns 120.5; with both absent it returns null.
        return enhanced != null ? enhanced : super.getAvgAltitude();
    }

    @Nullable
    @Override
    public Float getMaxAltitude() {
        final Float enhanced = getEnhancedMaxAltitude();
        return enhanced != null ? enhanced : super.getMaxAltitude();
    }

    @Nullable
    @Override
    public Float getMinAltitude() {
        final Float enhanced = getEnhancedMinAltitude();
        return enhanced != null ? enhanced : super.getMinAltitude();
    }

    @Nullable
    @Override
    public Float getAvgSpeed() {
        final Float enhanced = getEnhancedAvgSpeed();
        // The call goes to super, not this, so the fallback reaches the SDK getter instead of
        // recursing into the override.
        return enhanced != null ? enhanced : super.getAvgSpeed();
    }

    @Nullable
    @Override
    public Float getMaxSpeed() {
        final Float enhanced = getEnhancedMaxSpeed();
        return enhanced != null ? enhanced : super.getMaxSpeed();
    }
}
