/*
 * Wraps a native FIT session-message handle and exposes its summary fields as Java values:
 * altitude, cadence, heart rate, power, speed, hemoglobin, temperature, zone times, totals and
 * sport codes. Each getter reads a raw integer from a native function using mCppObj. It then
 * passes that integer to a CruxFitValid helper, which returns either null or a boxed value,
 * applying scale and offset arguments to fractional fields. Most getters call natives that take
 * the handle plus 0L. The rest use the handle-only natives declared at the end of the class.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

public class CruxFitSessionMesg extends CruxFitPeriodMesg implements ICruxFitSessionMesg {

    private static final String TAG = "CruxFitSessionMesg";

    /**
     * Adopts an existing native session handle instead of creating one; onDestroyCppObj later
     * releases it with crux_free.
     */
    public CruxFitSessionMesg(long cppObj) {
        initCppObj(cppObj);
    }

    //
    // ICruxFitSessionMesg
    //

    @Nullable
    @Override
    public Float getAvgAltitude() {
        // The scale 5 and offset 500 follow FIT's value = raw / scale - offset, so a raw 3000
        // gives 3000 / 5 - 500 = 100; the min and max altitude getters use the same pair.
        return CruxFitValid.uint16(get_avg_altitude(mCppObj, 0L), 5.0, 500);
    }

    @Nullable
    @Override
    public Short getAvgCadence() {
        // An unscaled uint8 is boxed as Short, so the full 0..255 range fits without going
        // negative.
        return CruxFitValid.uint8(get_avg_cadence(mCppObj, 0L));
    }

    @Nullable
    @Override
    public Float getAvgGrade() {
        // A signed 16-bit value with scale 100, so a raw -250 becomes -2.5; the max negative and
        // max positive grade getters decode the same way.
        return CruxFitValid.sint16(get_avg_grade(mCppObj, 0L), 100f);
    }

    @Nullable
    @Override
    public Short getAvgHeartRate() {
        return CruxFitValid.uint8(get_avg_heart_rate(mCppObj, 0L));
    }

    @Nullable
    @Override
    public Integer getAvgPower() {
        // An unscaled uint16, boxed as Integer so that values above 32767 stay positive.
        return CruxFitValid.uint16(get_avg_power(mCppObj, 0L));
    }

    @Nullable
    @Override
    public Short getAvgRunningCadence() {
        // Running cadence reads the same native cadence field, so both getters return identical
        // results.
        return getAvgCadence();
    }

    @Nullable
    @Override
    public Float getAvgSaturatedHemoglobinPercent(int index) {
        // Scale 10 with no offset turns a raw 985 into 98.5; index goes straight to the native
        // getter with no range check here.
        return CruxFitValid.uint16(get_avg_saturated_hemoglobin_percent(mCppObj, 0L, index), 10.0, 0);
    }

    @Nullable
    @Override
    public Float getAvgSpeed() {
        // Scale 1000, so a raw 12500 becomes 12.5.
        return CruxFitValid.uint16(get_avg_speed(mCppObj, 0L), 1000.0, 0);
    }

    @Nullable
    @Override
    public Byte getAvgTemperature() {
        return CruxFitValid.sint8(get_avg_temperature(mCppObj, 0L));
    }

    @Nullable
    @Override
    public Float getAvgTotalHemoglobinConc(int index) {
        // Scale 100, so a raw 1234 becomes 12.34; index is forwarded unchecked, as in the other
        // indexed getters.
        return CruxFitValid.uint16(get_avg_total_hemoglobin_conc(mCppObj, 0L, index), 100.0, 0);
    }

    @Nullable
    @Override
    public Float getIntensityFactor() {
        // Uses a handle-only native; scale 1000 turns a raw 850 into 0.85.
        return CruxFitValid.uint16(get_intensity_factor(mCppObj), 1000.0, 0);
    }

    @Nullable
    @Override
    public Integer getLeftRightBalance() {
        return CruxFitValid.uint16(get_left_right_balance(mCppObj, 0L));
    }

    @Nullable
    @Override
    public Float getLevBatteryConsumption() {
        // A uint8 with scale 2, so a raw 45 becomes 22.5.
        return CruxFitValid.uint8(get_lev_battery_consumption(mCppObj), 2f);
    }

    @Nullable
    @Override
    public Float getMaxAltitude() {
        return CruxFitValid.uint16(get_max_altitude(mCppObj, 0L), 5.0, 500);
    }

    @Nullable
    @Override
    public Short getMaxCadence() {
        return CruxFitValid.uint8(get_max_cadence(mCppObj, 0L));
    }

    @Nullable
    @Override
    public Short getMaxHeartRate() {
        return CruxFitValid.uint8(get_max_heart_rate(mCppObj, 0L));
    }

    @Nullable
    @Override
    public Float getMaxNegGrade() {
        return CruxFitValid.sint16(get_max_neg_grade(mCppObj, 0L), 100f);
    }

    @Nullable
    @Override
    public Float getMaxPosGrade() {
        return CruxFitValid.sint16(get_max_pos_grade(mCppObj, 0L), 100f);
    }

    @Nullable
    @Override
    public Integer getMaxPower() {
        return CruxFitValid.uint16(get_max_power(mCppObj, 0L));
    }

    @Nullable
    @Override
    public Short getMaxRunningCadence() {
        // Like getAvgRunningCadence, this mirrors the plain cadence field.
        return getMaxCadence();
    }

    @Nullable
    @Override
    public Float getMaxSaturatedHemoglobinPercent(int index) {
        return CruxFitValid.uint16(get_max_saturated_hemoglobin_percent(mCppObj, 0L, index), 10.0, 0);
    }

    @Nullable
    @Override
    public Float getMaxSpeed() {
        return CruxFitValid.uint16(get_max_speed(mCppObj, 0L), 1000.0, 0);
    }

    @Nullable
    @Override
    public Byte getMaxTemperature() {
        return CruxFitValid.sint8(get_max_temperature(mCppObj, 0L));
    }

    @Nullable
    @Override
    public Float getMaxTotalHemoglobinConc(int index) {
        return CruxFitValid.uint16(get_max_total_hemoglobin_conc(mCppObj, 0L, index), 100.0, 0);
    }

    @Nullable
    @Override
    public Float getMinAltitude() {
        return CruxFitValid.uint16(get_min_altitude(mCppObj, 0L), 5.0, 500);
    }

    @Nullable
    @Override
    public Short getMinHeartRate() {
        return CruxFitValid.uint8(get_min_heart_rate(mCppObj, 0L));
    }

    @Nullable
    @Override
    public Float getMinSaturatedHemoglobinPercent(int index) {
        return CruxFitValid.uint16(get_min_saturated_hemoglobin_percent(mCppObj, 0L, index), 10.0, 0);
    }

    @Nullable
    @Override
    public Float getMinTotalHemoglobinConc(int index) {
        return CruxFitValid.uint16(get_min_total_hemoglobin_conc(mCppObj, 0L, index), 100.0, 0);
    }

    @Nullable
    @Override
    public Integer getNormalizedPower() {
        return CruxFitValid.uint16(get_normalized_power(mCppObj, 0L));
    }

    @Nullable
    @Override
    public Integer getNumLaps() {
        // The lap count is a plain uint16 with no scaling.
        return CruxFitValid.uint16(get_num_laps(mCppObj));
    }

    @Override
    public int getSportCode() {
        // Sport and sub-sport codes are returned raw with no CruxFitValid step, so callers get
        // whatever int the native layer supplies.
        return get_sport(mCppObj);
    }

    @Override
    public int getSubSportCode() {
        return get_sub_sport(mCppObj);
    }

    @Nullable
    @Override
    public Integer getThresholdPower() {
        return CruxFitValid.uint16(get_threshold_power(mCppObj));
    }

    @Nullable
    @Override
    public Float getTimeInHrZone(int zone) {
        // A uint32 with scale 1000, so a raw 90500 for the zone becomes 90.5; the power-zone
        // getter decodes the same way.
        return CruxFitValid.uint32(get_time_in_hr_zone(mCppObj, 0L, zone), 1000f);
    }

    @Nullable
    @Override
    public Float getTimeInPowerZone(int zone) {
        return CruxFitValid.uint32(get_time_in_power_zone(mCppObj, 0L, zone), 1000f);
    }

    @Nullable
    @Override
    public Long getTimeMs() {
        // The native timestamp is turned into epoch milliseconds by CruxFitValid, which may yield
        // null instead of a time.
        return CruxFitValid.validTimestampToTimeMs(get_time_stamp(mCppObj));
    }

    @Nullable
    @Override
    public Integer getTotalAscent() {
        return CruxFitValid.uint16(get_total_ascent(mCppObj, 0L));
    }

    @Nullable
    @Override
    public Integer getTotalCalories() {
        return CruxFitValid.uint16(get_total_calories(mCppObj, 0L));
    }

    @Nullable
    @Override
    public Integer getTotalDescent() {
        return CruxFitValid.uint16(get_total_descent(mCppObj, 0L));
    }

    @Nullable
    @Override
    public Float getTotalDistance() {
        // Scale 100, so a raw 1234567 becomes 12345.67.
        return CruxFitValid.uint32(get_total_distance(mCppObj, 0L), 100f);
    }

    @Nullable
    @Override
    public Float getTotalElapsedTime() {
        // The elapsed, moving and timer times all use scale 1000: a raw 3600500 becomes 3600.5.
        return CruxFitValid.uint32(get_total_elapsed_time(mCppObj, 0L), 1000f);
    }

    @Nullable
    @Override
    public Float getTotalMovingTime() {
        return CruxFitValid.uint32(get_total_moving_time(mCppObj, 0L), 1000f);
    }

    @Nullable
    @Override
    public Float getTotalTimerTime() {
        return CruxFitValid.uint32(get_total_timer_time(mCppObj, 0L), 1000f);
    }

    @Nullable
    @Override
    public Long getTotalWork() {
        // An unscaled uint32 boxed as Long, so values above Integer.MAX_VALUE keep their unsigned
        // magnitude.
        return CruxFitValid.uint32(get_total_work(mCppObj, 0L));
    }

    @Nullable
    @Override
    public Float getTrainingStressScore() {
        // Scale 10, so a raw 1025 becomes 102.5.
        return CruxFitValid.uint16(get_training_stress_score(mCppObj), 10.0, 0);
    }

    @Nullable
    @Override
    public Float getPoolLength() {
        // Scale 100, so a raw 2500 becomes 25.0.
        return CruxFitValid.uint16(get_pool_length(mCppObj), 100.0, 0);
    }

    @Nullable
    @Override
    public Short getPoolLengthUnitCode() {
        // Returned without any CruxFitValid check; the native short is autoboxed, so this never
        // yields null.
        return get_pool_length_unit(mCppObj);
    }

    @Override
    public Iterable<ICruxFitDeveloperField> getCruxFitDeveloperFields() {
        return null;
    }

    //
    // CruxObject
    //

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        crux_free(mCppObj);
    }

    //
    // Private
    //

    private static native int get_intensity_factor(long cppObj);

    /**
     * These session-specific natives take only the handle and return raw field values; unsigned
     * fields are widened into int, and the timestamp comes back as long.
     */
    private static native int get_lev_battery_consumption(long cppObj);

    private static native int get_num_laps(long cppObj);

    private static native int get_pool_length(long cppObj);

    private static native short get_pool_length_unit(long cppObj);

    private static native int get_sport(long cppObj);

    private static native int get_sub_sport(long cppObj);

    private static native int get_threshold_power(long cppObj);

    private static native long get_time_stamp(long cppObj);

    private static native int get_training_stress_score(long cppObj);

}
