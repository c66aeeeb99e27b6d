/*
 * Presents a FIT SDK session message through ICruxFitSessionMesg. Most values come straight from
 * the inherited SDK getters. The altitude and speed getters prefer the enhanced field and fall
 * back to the plain one. The timestamp is converted with CruxFitSdkMesg.toTimeMs, and sport and
 * sub-sport come back as int codes through CruxFitSdkMesg.enumCode.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garmin.fit.Fit;
import com.garmin.fit.Mesg;
import com.garmin.fit.SessionMesg;

/**
 * A session message of the FIT SDK as the app's ICruxFitSessionMesg (a copy of it;
 * see CruxFitSdkMesg).
 * The values are the SDK's getters, in their FIT units (seconds, metres, m/s, percent) and null
 * when absent or invalid; altitudes and speeds are the enhanced fields where the session has them
 * (32-bit fields the decoder also fills from the plain ones).
 */
public class CruxFitSdkSessionMesg extends SessionMesg implements ICruxFitSessionMesg {

    public CruxFitSdkSessionMesg(@NonNull Mesg mesg) {
        super(mesg);
    }

    @Nullable
    @Override
    public Long getTimeMs() {
        return CruxFitSdkMesg.toTimeMs(getTimestamp());
    }

    @Nullable
    @Override
    public Float getAvgAltitude() {
        // The enhanced value wins whenever it is non-null, even when the plain field also holds a
        // value, and null comes back only when both are absent; the other altitude and speed
        // getters below follow the same rule.
        final Float enhanced = getEnhancedAvgAltitude();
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
        return enhanced != null ? enhanced : super.getAvgSpeed();
    }

    @Nullable
    @Override
    public Float getMaxSpeed() {
        final Float enhanced = getEnhancedMaxSpeed();
        return enhanced != null ? enhanced : super.getMaxSpeed();
    }

    @Nullable
    @Override
    public Iterable<ICruxFitDeveloperField> getCruxFitDeveloperFields() {
        return null;
    }

    @Override
    public int getSportCode() {
        // The field number and this message go to the shared helper, which gives the int code that
        // the interface declares instead of an SDK enum.
        return CruxFitSdkMesg.enumCode(this, SportFieldNum);
    }

    @Override
    public int getSubSportCode() {
        return CruxFitSdkMesg.enumCode(this, SubSportFieldNum);
    }

    @Nullable
    @Override
    public Short getPoolLengthUnitCode() {
        // The raw DisplayMeasure code, null when absent.
        return getFieldShortValue(PoolLengthUnitFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }
}
