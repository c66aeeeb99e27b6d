/*
 * Adds session-only values to the set shared with laps: sport codes, lap count, power and training
 * load figures, pool length with its unit code, and developer fields.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

/**
 * A FIT session message.
 */
public interface ICruxFitSessionMesg extends ICruxFitPeriodMesg {

    @Nullable
    Float getIntensityFactor();

    @Nullable
    Float getLevBatteryConsumption();

    @Nullable
    Integer getNumLaps();

    int getSportCode();

    int getSubSportCode();

    @Nullable
    Integer getThresholdPower();

    @Nullable
    Float getTotalMovingTime();

    @Nullable
    Float getTrainingStressScore();

    @Nullable
    Float getPoolLength();

    @Nullable
    Short getPoolLengthUnitCode();

    Iterable<ICruxFitDeveloperField> getCruxFitDeveloperFields();
}
