/*
 * Read-only view of one FIT record message. Time and active state are primitives that always carry
 * a value. Every sensor reading, and the developer field list, is a nullable box, so a field the
 * record lacks can come back as null rather than as a number. Unlike the device-info interface,
 * this one does not extend ICruxFitMesg.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

public interface ICruxFitRecordMesg {

    /**
     * The only method that changes the record; it removes the attached developer fields.
     */
    void clearDeveloperFields();

    long getTimeMs();

    boolean isActive();

    @Nullable
    Float getAltitude();

    @Nullable
    Float getBatterySoc();

    @Nullable
    Short getCadence();

    @Nullable
    Integer getCalories();

    @Nullable
    Float getCombinedPedalSmoothness();

    @Nullable
    Iterable<ICruxFitDeveloperField> getCruxFitDeveloperFields();

    @Nullable
    Float getDistance();

    @Nullable
    Short getGpsAccuracy();

    @Nullable
    Float getGrade();

    @Nullable
    Short getHeartRate();

    @Nullable
    Float getLeftPedalSmoothness();

    @Nullable
    Short getLeftRightBalance();

    @Nullable
    Float getLeftTorqueEffectiveness();

    @Nullable
    Integer getPositionLat();

    @Nullable
    Integer getPositionLong();

    @Nullable
    Integer getPower();

    @Nullable
    Float getRightPedalSmoothness();

    @Nullable
    Float getRightTorqueEffectiveness();

    @Nullable
    Float getSaturatedHemoglobinPercent();

    @Nullable
    Float getSpeed();

    @Nullable
    Float getStanceTime();

    @Nullable
    Byte getTemperature();

    @Nullable
    Float getTotalHemoglobinConc();

    @Nullable
    Float getVerticalOscillation();
}
