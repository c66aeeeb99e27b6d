/*
 * Wraps a native lap message and turns its raw per-lap statistics into nullable values. Most
 * natives come from CruxFitPeriodMesg and are called with a leading 0 before the handle; only the
 * time stamp uses this class's own one-argument native. Each getter passes the raw value, with a
 * scale and sometimes a second constant, to a CruxFitValid helper matching the field's width and
 * sign. The running cadence getters reuse the plain cadence ones instead of reading their own
 * fields.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

public class CruxFitLapMesg extends CruxFitPeriodMesg implements ICruxFitLapMesg {
    private static final String TAG = "CruxFitLapMesg";

    public CruxFitLapMesg(long cppObj) {
        initCppObj(cppObj);
    }

    private static native long get_time_stamp(long nativeObj);

    @Nullable
    @Override
    public Float getAvgAltitude() {
        // The avg, max and min altitude getters all pass 5 and 500 to CruxFitValid.uint16; keep
        // the three in step so they stay comparable.
        return CruxFitValid.uint16(get_avg_altitude(0, mCppObj), 5d, 500d);
    }

    @Nullable
    @Override
    public Short getAvgCadence() {
        return CruxFitValid.uint8(get_avg_cadence(0, mCppObj));
    }

    @Nullable
    @Override
    public Float getAvgGrade() {
        // Grades are signed 16-bit values with factor 100; the max negative and max positive grade
        // getters use the same treatment.
        return CruxFitValid.sint16(get_avg_grade(0, mCppObj), 100f);
    }

    @Nullable
    @Override
    public Short getAvgHeartRate() {
        return CruxFitValid.uint8(get_avg_heart_rate(0, mCppObj));
    }

    @Nullable
    @Override
    public Integer getAvgPower() {
        return CruxFitValid.uint16(get_avg_power(0, mCppObj));
    }

    @Nullable
    @Override
    public Short getAvgRunningCadence() {
        // There is no separate running cadence read: this returns exactly what getAvgCadence
        // returns.
        return getAvgCadence();
    }

    @Nullable
    @Override
    public Float getAvgSaturatedHemoglobinPercent(int avgSaturatedHemoglobinPercentIx) {
        // The index picks one entry of a multi-valued field and is forwarded unchanged to native
        // code; the other hemoglobin getters work the same way.
        return CruxFitValid.uint16(get_avg_saturated_hemoglobin_percent(0, mCppObj, avgSaturatedHemoglobinPercentIx), 10d, 0d);
    }

    @Nullable
    @Override
    public Float getAvgSpeed() {
        // Avg and max speed both pass 1000 and 0 to uint16, the same pair CruxFitLengthMesg uses
        // for its speed.
        return CruxFitValid.uint16(get_avg_speed(0, mCppObj), 1000d, 0d);
    }

    @Nullable
    @Override
    public Byte getAvgTemperature() {
        // Temperatures are signed 8-bit and come back as Byte, so negative values survive.
        return CruxFitValid.sint8(get_avg_temperature(0, mCppObj));
    }

    @Nullable
    @Override
    public Float getAvgTotalHemoglobinConc(int avgTotalHemoglobinConcIx) {
        return CruxFitValid.uint16(get_avg_total_hemoglobin_conc(0, mCppObj, avgTotalHemoglobinConcIx), 100d, 0d);
    }

    @Nullable
    @Override
    public Integer getLeftRightBalance() {
        // Left-right balance is returned through uint16 with no scale, as an Integer.
        return CruxFitValid.uint16(get_left_right_balance(0, mCppObj));
    }

    @Nullable
    @Override
    public Float getMaxAltitude() {
        return CruxFitValid.uint16(get_max_altitude(0, mCppObj), 5d, 500d);
    }

    @Nullable
    @Override
    public Short getMaxCadence() {
        return CruxFitValid.uint8(get_max_cadence(0, mCppObj));
    }

    @Nullable
    @Override
    public Short getMaxHeartRate() {
        return CruxFitValid.uint8(get_max_heart_rate(0, mCppObj));
    }

    @Nullable
    @Override
    public Float getMaxNegGrade() {
        return CruxFitValid.sint16(get_max_neg_grade(0, mCppObj), 100f);
    }

    @Nullable
    @Override
    public Float getMaxPosGrade() {
        return CruxFitValid.sint16(get_max_pos_grade(0, mCppObj), 100f);
    }

    @Nullable
    @Override
    public Integer getMaxPower() {
        return CruxFitValid.uint16(get_max_power(0, mCppObj));
    }

    @Nullable
    @Override
    public Short getMaxRunningCadence() {
        // Mirrors getMaxCadence, like the average running cadence getter above.
        return getMaxCadence();
    }

    @Nullable
    @Override
    public Float getMaxSaturatedHemoglobinPercent(int maxSaturatedHemoglobinPercentIx) {
        return CruxFitValid.uint16(get_max_saturated_hemoglobin_percent(0, mCppObj, maxSaturatedHemoglobinPercentIx), 10d, 0d);
    }

    @Nullable
    @Override
    public Float getMaxSpeed() {
        return CruxFitValid.uint16(get_max_speed(0, mCppObj), 1000d, 0d);
    }

    @Nullable
    @Override
    public Byte getMaxTemperature() {
        return CruxFitValid.sint8(get_max_temperature(0, mCppObj));
    }

    @Nullable
    @Override
    public Float getMaxTotalHemoglobinConc(int maxTotalHemoglobinConcIx) {
        return CruxFitValid.uint16(get_max_total_hemoglobin_conc(0, mCppObj, maxTotalHemoglobinConcIx), 100d, 0d);
    }

    @Nullable
    @Override
    public Float getMinAltitude() {
        return CruxFitValid.uint16(get_min_altitude(0, mCppObj), 5d, 500d);
    }

    @Nullable
    @Override
    public Short getMinHeartRate() {
        return CruxFitValid.uint8(get_min_heart_rate(0, mCppObj));
    }

    @Nullable
    @Override
    public Float getMinSaturatedHemoglobinPercent(int minSaturatedHemoglobinPercentIx) {
        return CruxFitValid.uint16(get_min_saturated_hemoglobin_percent(0, mCppObj, minSaturatedHemoglobinPercentIx), 10d, 0d);
    }

    @Nullable
    @Override
    public Float getMinTotalHemoglobinConc(int minTotalHemoglobinConcIx) {
        return CruxFitValid.uint16(get_min_total_hemoglobin_conc(0, mCppObj, minTotalHemoglobinConcIx), 100d, 0d);
    }

    @Nullable
    @Override
    public Integer getNormalizedPower() {
        return CruxFitValid.uint16(get_normalized_power(0, mCppObj));
    }

    @Nullable
    @Override
    public Float getTimeInHrZone(int timeInHrZoneIx) {
        // The zone index is forwarded to native code; each entry is an unsigned 32-bit value
        // passed with factor 1000, as the power zone getter also does.
        return CruxFitValid.uint32(get_time_in_hr_zone(0, mCppObj, timeInHrZoneIx), 1000f);
    }

    @Nullable
    @Override
    public Float getTimeInPowerZone(int timeInPowerZoneIx) {
        return CruxFitValid.uint32(get_time_in_power_zone(0, mCppObj, timeInPowerZoneIx), 1000f);
    }

    @Nullable
    @Override
    public Long getTimeMs() {
        // The only getter using this class's own get_time_stamp instead of an inherited native
        // with a leading 0.
        return CruxFitValid.validTimestampToTimeMs(get_time_stamp(mCppObj));
    }

    @Nullable
    @Override
    public Integer getTotalAscent() {
        return CruxFitValid.uint16(get_total_ascent(0, mCppObj));
    }

    @Nullable
    @Override
    public Integer getTotalCalories() {
        return CruxFitValid.uint16(get_total_calories(0, mCppObj));
    }

    @Nullable
    @Override
    public Integer getTotalDescent() {
        return CruxFitValid.uint16(get_total_descent(0, mCppObj));
    }

    @Nullable
    @Override
    public Float getTotalDistance() {
        // Distance uses factor 100 while elapsed and timer time use 1000, matching the course
        // point distance and activity timer getters.
        return CruxFitValid.uint32(get_total_distance(0, mCppObj), 100f);
    }

    @Nullable
    @Override
    public Float getTotalElapsedTime() {
        return CruxFitValid.uint32(get_total_elapsed_time(0, mCppObj), 1000f);
    }

    @Nullable
    @Override
    public Float getTotalTimerTime() {
        return CruxFitValid.uint32(get_total_timer_time(0, mCppObj), 1000f);
    }

    @Nullable
    @Override
    public Long getTotalWork() {
        // Total work goes to uint32 without a factor and comes back as Long, not Float.
        return CruxFitValid.uint32(get_total_work(0, mCppObj));
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        crux_free(mCppObj);
    }
}
