/*
 * Turns raw workout readings into display strings and picks the units enum that goes with each,
 * reading the user's metric settings from StdCfgManager on every call. The private getValueInfo
 * switch maps each CruxDataType either to its default units enum, when no value is given, or to a
 * formatted string built by the fmt* helpers, which convert the stored value into the chosen
 * units. The public format methods join that string with the units text through a template holding
 * [v], [u] and [U]. StdFormatterSession objects fix a workout type and forward to the outer
 * formatter. The static get methods hand out one lazily fetched instance and one of its three
 * prebuilt sessions.
 */
package com.ralrevio.support.stdworkout;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.EnergyConverter;
import com.ralrevio.common.datatypes.Pressure;
import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.datatypes.Temperature;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.datatypes.Weight;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.LocaleUtils;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.connector.capabilities.Battery;
import com.ralrevio.connector.capabilities.Kickr;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxUnitsUtils;
import com.ralrevio.crux.track.CruxWorkoutType;
import com.ralrevio.support.R;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.resources.ApiResources;

import java.text.DecimalFormat;

/**
 * Extends StdManager, which supplies getContext() and the onStart/onStop hooks. Both hooks are
 * empty here, and TAG() returns the class log tag.
 */
public class StdFormatter extends StdManager {

    private static final String TAG = "StdFormatter";

    /**
     * Inner, non-static class, so every session calls back into the StdFormatter that built it. It
     * keeps one workout type and passes it only to the outer methods whose units depend on it. The
     * overload that takes an explicit units enum, and the stale, waiting and not-sourced strings,
     * never use it.
     */
    public class StdFormatterSession implements StdValue.IStdValueFormatter {

        private final int mCruxWorkoutType;

        /**
         * Private, so sessions exist only as the three fields the outer class creates when it is
         * constructed.
         */
        private StdFormatterSession(int cruxWorkoutType) {
            mCruxWorkoutType = cruxWorkoutType;
        }

        /**
         * The caller names the units enum, so the stored workout type is not needed; the outer
         * method passes a null workout type on to getValueInfo.
         */
        public String format(CruxDataType cruxDataType, double value, int units, String template) {
            return StdFormatter.this.format(cruxDataType, value, units, template);
        }

        /**
         * Units come from the stored workout type; auto-scaled distance types switch between small
         * and large units by value, through getUnitsForValue.
         */
        public String format(CruxDataType cruxDataType, double value, String template) {
            return StdFormatter.this.format(cruxDataType, value, template, mCruxWorkoutType);
        }

        public PairNonNull<String, Integer> formatAndUnits(
                CruxDataType cruxDataType, double value, String template) {
            return StdFormatter.this.formatAndUnits(cruxDataType, value, template, mCruxWorkoutType);
        }

        /**
         * A fresh reading goes through getValueString, which honours the units stored in the
         * CruxDefn before falling back to workout-type defaults.
         */
        @Override
        @NonNull
        public String getFreshValueString(@NonNull CruxDefn defn, double value) {
            return StdFormatter.this.getFreshValueString(defn, value, mCruxWorkoutType);
        }

        @NonNull
        @Override
        public String getNoWorkoutValueString(@NonNull CruxDefn defn) {
            return StdFormatter.this.getNoWorkoutValueString(defn, mCruxWorkoutType);
        }

        @NonNull
        @Override
        public String getNotSourcedValueString(@NonNull CruxDefn defn) {
            return StdFormatter.this.getNotSourcedValueString(defn);
        }

        @NonNull
        @Override
        public String getStaleValueString(@NonNull CruxDefn defn, double value) {
            return StdFormatter.this.getStaleValueString(defn, value);
        }

        public String getUnitsStr(CruxDataType cruxDataType, boolean abbreviated) {
            return StdFormatter.this.getUnitsStr(cruxDataType, abbreviated, mCruxWorkoutType);
        }

        /**
         * Unlike the CruxDataType overload, this one first swaps an ACCUM_OVER_TIME definition to
         * its rate type, so the units text matches the rate the value is shown as.
         */
        public String getUnitsStr(CruxDefn defn, boolean abbreviated) {
            return StdFormatter.this.getUnitsStr(defn, abbreviated, mCruxWorkoutType);
        }

        @Override
        public String getWaitingValueString(@NonNull CruxDefn defn) {
            return StdFormatter.this.getWaitingValueString(defn);
        }
    }

    /**
     * Shared by every instance and thread; DecimalFormat is not thread-safe, so each use locks the
     * object. The pattern takes the default locale's symbols when the class loads, so the decimal
     * separator may be a comma.
     */
    private static final DecimalFormat DF1 = new DecimalFormat("0.0");

    private static final DecimalFormat DF2 = new DecimalFormat("0.00");

    /**
     * Returned by getNaStr and used as the not-sourced string for every definition.
     */
    private static final String NA_STR = "n/a";

    /**
     * Built when the formatter is constructed. get(int) returns one of these three fields, so a
     * session carries the workout type it was built with (1, 26 or 0), not the exact type the
     * caller passed.
     */
    private final StdFormatterSession mStdFormatterSessionRun =
            new StdFormatterSession(1);

    private final StdFormatterSession mStdFormatterSessionSwim =
            new StdFormatterSession(26);

    private final StdFormatterSession mStdFormatterSessionDefault =
            new StdFormatterSession(0);

    /**
     * Lazily set by get() or initForUnitTest; every access sits in a static synchronized method,
     * so it is guarded by the class lock.
     */
    private static StdFormatter sInstance;

    public StdFormatter(Context context) {
        super(context);
    }

    //
    // Public - Format value
    //

    /**
     * Format acceleration using 1 decimal place
     */
    public String fmtAccel(double valueMs2) {
        return fmtDouble1(valueMs2);
    }

    /**
     * Format balance item (L/R Balance) - return a string "L/R" from the left percent
     */
    public String fmtBalance(double percentL) {
        // Right side is 100 minus the left. For 52.5, the remainder test is zero, so left prints
        // Math.round(52.5) = "53" and right prints (int) 47.5 = 47 → "53/47". For 52.3, the
        // remainder is nonzero, so left "52" and right fmtInt(47.7) = "48" → "52/48".
        String left;
        String right;

        if (percentL % 0.5 == 0) {
            left = fmtInt(percentL);
            right = fmtInt((int) (100.0 - percentL));
        } else {
            left = fmtInt(percentL);
            right = fmtInt(100.0 - percentL);
        }

        return left + "/" + right;
    }

    /**
     *
     * @param valueM Distance to format (in meters!)
     * @param preferSmallUnits Preference to use small units (meter or feet) if distance permits
     */
    public String fmtDistance(double valueM, boolean preferSmallUnits) {
        // Picks metres/km or feet/miles from the value and the small-unit preference, then formats
        // in that unit.
        return fmtDistance(valueM, getDistanceUnits(valueM, preferSmallUnits));
    }

    public String fmtDistance(double value, boolean preferSmallUnits, @NonNull String template) {
        // Uses the same units enum for the number and for the [u]/[U] text, so they cannot
        // disagree.
        int u = getDistanceUnits(value, preferSmallUnits);
        return format(fmtDistance(value, u), u, template);
    }

    public String fmtDistance(double value, int distanceUnit, @NonNull String template) {
        return format(fmtDistance(value, distanceUnit), distanceUnit, template);
    }

    /**
     * Format distance using the specified units.
     */
    public String fmtDistance(double valueM, int distanceUnit) {
        // Small units are rounded to whole numbers and large ones get two decimals. An unknown
        // enum is logged and the raw value is printed as whole metres.
        switch (distanceUnit) {
            case 20: // m
                return fmtInt(valueM);
            case 11: // km
                return fmtDouble2(Distance.m_to_km(valueM));
            case 21: // ft
                return fmtInt(Distance.m_to_ft(valueM));
            case 12: // mi
                return fmtDouble2(Distance.m_to_mi(valueM));
            case 33: // cm
                return fmtInt(Distance.m_to_cm(valueM));
            case 46: // yds
                return fmtInt(Distance.m_to_yds(valueM));
        }
        Log.e(TAG, "fmtDistance invalid units", distanceUnit);
        return fmtInt(valueM);
    }

    /**
     * Format length in meters to feet and inches.
     * @param valueM length in meters
     * @return feet and inches (eg. 5'11")
     */
    public String fmtDistanceFeetInches(double valueM) {
        // Rounds the total inches before splitting, so a length of about 71.7 inches becomes 72
        // and prints 6'0" rather than 5'12". With 71 inches: 71 / 12 = 5 feet, 71 % 12 = 11 →
        // 5'11".
        int inches = (int) Math.round(Distance.m_to_in(valueM));
        int feet = inches / 12;
        inches = inches % 12;
        // A fixed locale keeps the digits and layout the same whatever the device language.
        return String.format(LocaleUtils.US, "%d'%d\"", feet, inches);
    }

    /**
     * @return The formatted distance value rounded to int (eg. "12")
     */
    public String fmtDistanceInt(double valueM, int distanceUnit) {
        // Only km and mi are handled; any other enum is logged and the value is printed as whole
        // kilometres.
        switch (distanceUnit) {
            case 11: // km
                return fmtInt(Distance.m_to_km(valueM));
            case 12: // mi
                return fmtInt(Distance.m_to_mi(valueM));
        }
        Log.e(TAG, "fmtDistance invalid units", distanceUnit);
        return fmtInt(Distance.m_to_km(valueM));
    }

    /**
     * @return A pair of formatted value and units eg. ("12.00", "mi")
     */
    @NonNull
    public PairNonNull<String, String> fmtDistanceParts(
            double valueM,
            boolean preferSmallUnits,
            boolean uppercase) {
        // Same unit choice as fmtDistance(double, boolean), so the value and label pair always
        // match.
        int unitsEnum = getDistanceUnits(valueM, preferSmallUnits);
        String unitsStr = CruxUnitsUtils.getString(getContext(), unitsEnum);
        // Uppercasing here uses the default locale, while the template formatter uses US rules for
        // [u] and [U].
        String formattedUnitsStr = uppercase ? unitsStr.toUpperCase(LocaleUtils.getDefault()) : unitsStr;
        String formattedDistance = fmtDistance(valueM, unitsEnum);
        return new PairNonNull<>(formattedDistance, formattedUnitsStr);
    }

    /**
     * @return The formatted DOB
     */
    public String fmtDob(TimeInstant timeInstant, int dobFormat) {
        return timeInstant.format(dobFormat, null);
    }

    public String fmtDouble1(double value) {
        // Lock held only for the format call; DF2 has its own lock, so one- and two-decimal
        // formatting do not block each other.
        synchronized (DF1) {
            return DF1.format(value);
        }
    }

    public String fmtDouble2(double value) {
        synchronized (DF2) {
            return DF2.format(value);
        }
    }

    /**
     * Format duration item (HH:MM:SS)
     *
     * @param duration in ms
     */
    public String fmtDuration(long duration) {
        // Rounds to the nearest whole second before formatting: 1499 ms → 1.499 → 1 → 1000 ms;
        // 1500 ms → 2000 ms. This keeps the shown seconds from depending on how TimePeriod treats
        // leftover milliseconds.
        duration = Math.round(duration / 1000.0) * 1000;
        TimePeriod timePeriod = TimePeriod.fromMs(duration);

        String hhmmss = "[H]:[mm]:[ss]";
        String mmss = "[mm]:[ss]";
        return timePeriod.format(null, null, hhmmss, mmss, mmss);
    }

    /**
     * Format GPS item (heading in degrees, eg 0-359) - convert bearing to a compass string Sample strings:
     * "NE", "N", etc
     */
    public String fmtGpsHeading(double gpsHeadingDegrees) {
        // The bands below cover the range 0 to 360; fix360 is relied on to bring any input into
        // it.
        double gpsHeading = Angle.fix360(gpsHeadingDegrees);

        // Each compass point owns a 45° band centred on it. Example: 45 falls in [22.5, 67.5) →
        // northeast; 100 falls in [67.5, 112.5) → east; 350 skips every band and lands on north
        // below.
        if (gpsHeading >= 22.5 && gpsHeading < 67.5)
            return getContext().getString(R.string.compass_northeast_abbreviation);
        if (gpsHeading >= 67.5 && gpsHeading < 112.5)
            return getContext().getString(R.string.compass_east_abbreviation);
        if (gpsHeading >= 112.5 && gpsHeading < 157.5)
            return getContext().getString(R.string.compass_southeast_abbreviation);
        if (gpsHeading >= 157.5 && gpsHeading < 202.5)
            return getContext().getString(R.string.compass_south_abbreviation);
        if (gpsHeading >= 202.5 && gpsHeading < 247.5)
            return getContext().getString(R.string.compass_southwest_abbreviation);
        if (gpsHeading >= 247.5 && gpsHeading < 292.5)
            return getContext().getString(R.string.compass_west_abbreviation);
        if (gpsHeading >= 292.5 && gpsHeading < 337.5)
            return getContext().getString(R.string.compass_northwest_abbreviation);

        // else or on 0 to 22.5
        if (gpsHeading >= 337.5 || gpsHeading < 22.5)
            return getContext().getString(R.string.compass_north_abbreviation);

        // Reached only when no comparison held, which happens for NaN; it logs and still returns
        // north.
        Log.assert_(gpsHeading);
        return getContext().getString(R.string.compass_north_abbreviation);
    }

    public String fmtGrade(double gradeDegrees) {
        // The input is in degrees and is converted to a percent grade before printing with one
        // decimal.
        return fmtDouble1(Angle.convertDegreesToPercent(gradeDegrees));
    }

    /**
     * Format intensity factor using 2 decimal places
     */
    public String fmtIf(double ifactor) {
        return fmtDouble2(ifactor);
    }

    public String fmtInt(double value) {
        // Math.round rounds half up, so 2.5 → "3" and -2.5 → "-2". The long result is cast to int,
        // so values beyond the int range wrap.
        return "" + (int) Math.round(value);
    }

    public String fmtKickrMode(Kickr.BikeTrainerMode bikeTrainerMode) {
        // FTP and ERG labels come from string resources; the other labels are fixed text.
        switch (bikeTrainerMode) {
            case STANDARD:
                return "STD";

            case FTP:
                return getContext().getString(R.string.FTP);

            case ERG:
                return getContext().getString(R.string.ERG);

            case RESISTANCE:
                return "RES";

            case SIM:
                return "SIM";

            case NONE:
                return "ERR";
        }

        // Only reached by a mode with no case above; it logs and shows the standard label.
        Log.assert_(bikeTrainerMode);
        return "STD";
    }

    /**
     * Format LAT/LON item (degrees)
     */
    public String fmtLatLon(double latLonDegrees) {
        // Uses Java's default double-to-text conversion with no rounding, so full precision is
        // shown, and magnitudes under 0.001 switch to exponent form such as "1.0E-4".
        return "" + latLonDegrees;
    }

    public String fmtMilliseconds(double value, int units) {
        // Only enum 42 is accepted; anything else is logged and still printed as a rounded
        // integer.
        switch (units) {
            case 42: // ms
                return "" + fmtInt(value);
        }
        Log.e(TAG, "fmtMilliseconds invalid units", units);
        return fmtInt(value);
    }

    /**
     * Format percent value
     */
    public String fmtPercent(double value) {
        return fmtInt(value);
    }

    public String fmtPressure(double value, int units) {
        switch (units) {
            // Enum 8 prints the stored value as is; enum 40 converts it first. Both paths round to
            // a whole number.
            case 8: // N/m2
                return "" + (int) Math.round(value);
            case 40: // psi
                return "" + (int) Math.round(Pressure.NpM2_to_psi(value));
        }

        Log.e(TAG, "fmtPressure invalid units", units);
        return "" + (int) Math.round(value);
    }

    /**
     * Format power in the given units (W, Cal/hr or kJ/hr)
     */
    public String fmtPwr(double pwrW, int units) {
        // The stored value is mechanical watts; the other two units go through EnergyConverter, so
        // they are not simple unit scalings of the same number.
        switch (units) {
            case 4: // W
                return fmtInt(pwrW);
            case 3: // Cal/hr
                return fmtInt(EnergyConverter.mechWatts_to_CalPerHr(pwrW));
            case 5: // kJ/hr
                return fmtInt(EnergyConverter.mechWatts_to_metabolicKjoulesPerHr(pwrW));
        }
        Log.e(TAG, "fmtPwr invalid units", units);
        return fmtInt(pwrW);
    }

    public String fmtSpeed(double value, int units) {
        // Input is metres per second. Rate units print one decimal, pace units print as a
        // duration, and vertical rates print whole numbers. An unknown enum is logged and the raw
        // value is printed with one decimal.
        switch (units) {
            case 13: // kph
                return fmtDouble1(Speed.mps_to_kph(value));
            case 14: // mph
                return fmtDouble1(Speed.mps_to_mph(value));
            case 44: // sec per 100 m
                // Seconds from the converter become milliseconds, and fmtDuration then rounds them
                // to whole seconds.
                return fmtDuration((long) (Speed.convertToSecondsPer100(value) * 1000));
            case 45: // sec per 100 yds
                return fmtDuration((long) (Speed.convertToSecondsPer100(Distance.m_to_yds(value)) * 1000));
            case 31: // min per km
                // Below 0.01 m/s the pace would be huge or infinite, so a placeholder is shown
                // instead.
                if (value < 0.01) {
                    return "--";
                } else {
                    double min = Speed.convertMetersPerSecondToMinutesPerKilometer(value, 99.0);
                    // Minutes to milliseconds: a pace of 5.5 min/km gives 5.5 × 60 × 1000 = 330000
                    // ms for fmtDuration. The cast truncates, and fmtDuration then rounds to the
                    // second.
                    long durationInMs = (long) (min * 60 * 1000);
                    return fmtDuration(durationInMs);
                }
            case 32: // min per mi
                if (value < 0.01) {
                    return "--";
                } else {
                    double min = Speed.convertMetersPerSecondToMinutesPerMile(value, 99.0);
                    long durationInMs = (long) (min * 60 * 1000);
                    return fmtDuration(durationInMs);
                }
            case 30: // m per hr
                // Per-second to per-hour: 0.5 m/s × 3600 = 1800.
                return fmtInt(value * 3600);
            case 23: // ft per min
                // Metres per minute converted to feet: 0.5 m/s × 60 = 30 m before conversion.
                return fmtInt(Distance.m_to_ft(value * 60));
            case 22: // m per min
                return fmtInt(value * 60);
            default:
                Log.e(TAG, "fmtSpeed invalid units", units);
                return fmtDouble1(value);
        }
    }

    public String fmtSpeed(double mps, int speedUnit, @NonNull String template) {
        return format(fmtSpeed(mps, speedUnit), speedUnit, template);
    }

    public String fmtStartTime(TimeInstant timeInstant) {
        return timeInstant.format(
                1,
                3);
    }

    public String fmtTScore(double value) {
        return fmtInt(value);
    }

    public String fmtTemp(double value, int units) {
        switch (units) {
            case 18: // deg C
                return fmtInt(value);
            case 19: // deg F
                // Stored values are Celsius; only enum 19 converts.
                return fmtInt(Temperature.convertDegreesCelsiusToFahrenheit(value));
        }
        Log.e(TAG, "fmtTemp invalid units", units);
        return fmtInt(value);
    }

    public String fmtTime(TimeInstant timeInstant) {
        // Uses the user's configured time format, read fresh from StdCfgManager on each call.
        return timeInstant.format(getUserTimeFormat());
    }

    public String fmtTorque(double value) {
        return fmtDouble1(value);
    }

    /**
     * Format TSS using 0 decimal places
     */
    public String fmtTss(double tss) {
        return fmtInt(tss);
    }

    /**
     * Format Variability Index using 2 decimal places
     */
    public String fmtVi(double vi) {
        return fmtDouble2(vi);
    }

    public String fmtWeight(double weightKg, int units, @NonNull String template) {
        return format(fmtWeight(weightKg, units), units, template);
    }

    public String fmtWeight(double weightKg, int units) {
        // Stored value is kilograms; enum 35 converts, and both results are rounded to whole
        // numbers.
        switch (units) {
            case 34: // kg
                return fmtInt(weightKg);
            case 35: // lbs
                return fmtInt(Weight.kg_to_lbs(weightKg));
        }
        Log.e(TAG, "fmtWeight invalid units", units);
        return fmtInt(weightKg);
    }

    public String fmtWork(double workJ, int units) {
        switch (units) {
            // Mechanical joules are the stored form. kJ divides by 1000 (123456 → 123.456 →
            // "123"). Metabolic kJ and Cal go through EnergyConverter, so they give different
            // numbers from plain kJ.
            case 1: // mech J
                return fmtInt(workJ);
            case 28: // kJ
                return fmtInt(workJ / 1000);
            case 2: // metabolic kJ
                return fmtInt(EnergyConverter.mechJoules_to_metabolicJoules(workJ) / 1000);
            case 0: // Cal
                return fmtInt(EnergyConverter.mechJoules_to_Cal(workJ));
        }
        Log.e(TAG, "fmtWork invalid units", units);
        return fmtInt(workJ);
    }

    public String fmtZone(double zone) {
        zone += 1;  // zone is zero indexed, display as 1 indexed
        return "" + (int) Math.round(zone);
    }

    //
    // Format by CruxDataType
    //

    @NonNull
    public String format(@NonNull CruxDataType cruxDataType, double value,
                         @NonNull String template, int cruxWorkoutType) {
        // Value string and units enum are looked up separately. getUnitsForValue, rather than
        // getUnits, keeps auto-scaled distances labelled with the unit actually printed.
        return format((String) getValueInfo(cruxDataType, value, null, cruxWorkoutType),
                getUnitsForValue(cruxDataType, value, cruxWorkoutType), template);
    }

    @NonNull
    public String format(@NonNull CruxDataType cruxDataType, double value,
                         int unitEnum, @NonNull String template) {
        // Workout type is null here, so branches that need it either use this unitEnum or fall
        // back to workout type 0 with a warning. A null unitEnum combined with the null workout
        // type triggers the assert in getValueInfo.
        return format((String) getValueInfo(cruxDataType, value, unitEnum, null),
                unitEnum, template);
    }

    @NonNull
    public PairNonNull<String, Integer> formatAndUnits(@NonNull CruxDataType cruxDataType, double value,
                                                       @NonNull String template, int cruxWorkoutType) {
        // Two lookups on the same type: one for the value string and one for the units enum that
        // matches it. Both use the defaults because no unitEnum is passed.
        String formattedValue = (String) getValueInfo(cruxDataType, value, null, cruxWorkoutType);
        Integer unitEnum = getUnitsForValue(cruxDataType, value, cruxWorkoutType);
        String formattedValueAndUnits = format(formattedValue, unitEnum, template);
        // Returns both the finished string and the units enum so callers can reuse the enum
        // without another lookup.
        return new PairNonNull<>(formattedValueAndUnits, unitEnum);
    }

    public int getCadenceUnits(int cruxWorkoutType) {
        // Run types get enum 41; every other type gets 16. The cadence branch of getValueInfo
        // multiplies by 120 and 60 respectively.
        if (CruxWorkoutType.isRun(cruxWorkoutType)) return 41;
        return 16;
    }

    public int getDistanceUnits(double value, boolean preferSmallUnit) {
        // Example metric with preferSmallUnit: 850 → 20, 1200 → 11; without the preference, always
        // 11. Imperial switches to 21 only when the value converts to under 1000 ft. This matches
        // the thresholds of the auto-scale branch of getValueInfo.
        if (isMetric_SpeedDistance()) {
            if (preferSmallUnit && value < 1000) {
                return 20;   // meters
            } else {
                return 11;  // kilometers
            }
        } else {
            if (preferSmallUnit && Distance.m_to_ft(value) < 1000) {
                return 21;  // feet
            } else {
                return 12;  // miles
            }
        }
    }

    public int getDistanceUnitsSwim(double value) {
        if (isMetric_SpeedDistance()) {
            // Small units are kept up to 999000 of them (metres, or yards after conversion), so
            // ordinary swim distances stay in metres or yards.
            if (value < 999000) {
                return 20;   // meters
            } else {
                return 11;  // kilometers
            }
        } else {
            if (Distance.m_to_yds(value) < 999000) {
                return 46;   // yards
            } else {
                return 12;  // miles
            }
        }
    }

    public int getSpeedUnits(int cruxWorkoutType) {
        // Run and swim types get pace units, and all others get per-hour speed units; the metric
        // flag picks the variant.
        boolean isMetric = isMetric_SpeedDistance();

        if (CruxWorkoutType.isRun(cruxWorkoutType)) {
            return isMetric ? 31 : 32;
        }

        if (CruxWorkoutType.isSwim(cruxWorkoutType)) {
            return isMetric ? 44 : 45;
        }

        return isMetric ? 13 : 14;
    }

    public int getUnits(@NonNull CruxDefn defn, int cruxWorkoutType) {
        CruxDataType dataType = defn.getCruxDataType();

        // An accumulated-over-time definition is labelled by its rate type's units, the same swap
        // that getValueString makes for values.
        if (defn.getCruxAvgType() == CruxAvgType.ACCUM_OVER_TIME) {
            CruxDataType rateType = dataType.getRateType();

            if (rateType != null) {
                dataType = rateType;
            } else {
                // Without a rate type it logs and keeps the original data type.
                Log.assert_("getUnits invalid CruxDataType for CruxAvgType.ACCUM_OVER_TIME");
            }
        }

        return getUnits(dataType, cruxWorkoutType);
    }

    @NonNull
    protected String getDisabledValueString(@NonNull CruxDefn defn) {
        return getContext().getString(R.string.display_status_disabled);
    }

    @NonNull
    protected String getErrorValueString(@NonNull CruxDefn defn) {
        return getContext().getString(R.string.display_status_error);
    }

    @NonNull
    protected String getFreshValueString(@NonNull CruxDefn defn, double value, int cruxWorkoutType) {
        return getValueString(defn, value, cruxWorkoutType);
    }

    @NonNull
    protected String getNoWorkoutValueString(@NonNull CruxDefn defn, int cruxWorkoutType) {
        // Balance types show a two-sided placeholder and smoothness/effectiveness types a single
        // one. Every other type formats zero, so a power field, for example, shows "0" in its
        // current units.
        switch (defn.getCruxDataType()) {
            case POWER_BIKE_LR_BALANCE_03S:
            case POWER_BIKE_LR_BALANCE_05S:
            case POWER_BIKE_LR_BALANCE_20S:
            case POWER_BIKE_LR_BALANCE_30S:
            case POWER_BIKE_LR_BALANCE:
                return "--/--";

            case POWER_BIKE_PEDAL_SMOOTHNESS_COMBINED:
            case POWER_BIKE_PEDAL_SMOOTHNESS_LEFT:
            case POWER_BIKE_PEDAL_SMOOTHNESS_RIGHT:
            case POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT:
            case POWER_BIKE_TORQUE_EFFECTIVENESS_RIGHT:
                return "--";

            default:
                return getValueString(defn, 0, cruxWorkoutType);
        }
    }

    protected String getNotSourcedValueString(@NonNull CruxDefn defn) {
        // The same "n/a" text for every definition.
        return getNaStr();
    }

    @NonNull
    protected String getStaleValueString(@NonNull CruxDefn defn, double value) {
        // Stale values are never shown, only a placeholder: two-sided for balance types and single
        // for the rest.
        switch (defn.getCruxDataType()) {
            case POWER_BIKE_LR_BALANCE_03S:
            case POWER_BIKE_LR_BALANCE_05S:
            case POWER_BIKE_LR_BALANCE_20S:
            case POWER_BIKE_LR_BALANCE_30S:
            case POWER_BIKE_LR_BALANCE:
                return "--/--";

            default:
                return "--";
        }
    }

    @NonNull
    protected String getWaitingValueString(@NonNull CruxDefn defn) {
        switch (defn.getCruxDataType()) {
            case POWER_BIKE_LR_BALANCE_03S:
            case POWER_BIKE_LR_BALANCE_05S:
            case POWER_BIKE_LR_BALANCE_20S:
            case POWER_BIKE_LR_BALANCE_30S:
            case POWER_BIKE_LR_BALANCE:
                return "--/--";

            default:
                return "--";
        }
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Nothing to start or stop: the formatters and sessions are fixed at construction, and user
     * settings are read per call.
     */
    @Override
    protected void onStart() {
    }

    @Override
    protected void onStop() {
    }

    public String fmtBbZone(int bbZone) {
        // Only codes 0 and 1 have labels; any other code gives an empty string.
        if (bbZone == 0) return "Burn";
        if (bbZone == 1) return "Burst";
        return "";
    }

    @Nullable
    private String fmtBatteryLevel(double level) {
        // The level is truncated to an int code; an unknown code gives "Err".
        Battery.BatteryLevel batteryLevel = Battery.BatteryLevel.fromCode((int) level);
        if (batteryLevel == null) {
            return "Err";
        } else {
            return ApiResources.toString(getContext(), batteryLevel);
        }
    }

    @NonNull
    private String format(@NonNull String formattedValue, int units, @NonNull String template) {
        // Units text is looked up once and inserted lowercased for [u] and uppercased for [U]; [v]
        // takes the value. Example: the template "[v] [U]" gives the value, a space and the units
        // text in capitals.
        String unitsStr = CruxUnitsUtils.getString(getContext(), units);
        return template
                .replace("[v]", formattedValue)
                .replace("[u]", unitsStr.toLowerCase(LocaleUtils.US))
                .replace("[U]", unitsStr.toUpperCase(LocaleUtils.US));
    }

    private int getUnits(@NonNull CruxDataType cruxDataType, int cruxWorkoutType) {
        // getValueInfo returns an Integer on every branch when the value is null, so this cast
        // holds for all data types.
        return (Integer) getValueInfo(cruxDataType, null, null, cruxWorkoutType);
    }

    /**
     * Example metric: 1500 m → getDistanceUnits(1500, true) → 11, matching the km string
     * getValueInfo prints, while getUnits alone would give 20.
     */
    private int getUnitsForValue(@NonNull CruxDataType cruxDataType, double value, int cruxWorkoutType) {
        // Auto-scaled distances are printed in km or mi from 1000 m or 1000 ft up.
        switch (cruxDataType) {
            case ROUTE_DISTANCE_NEXT_COURSE_POINT:
            case ROUTE_DISTANCE_REMAINING:
            case SEGMENT_DISTANCE_REMAINING:
            case PLAN_INTERVAL_DISTANCE_REMAINING:
            case PLAN_INTERVAL_DISTANCE:
            case PLAN_WORKOUT_DISTANCE_REMAINING:
            case PLAN_WORKOUT_DISTANCE:
                return getDistanceUnits(value, true);
            default:
                return getUnits(cruxDataType, cruxWorkoutType);
        }
    }

    @NonNull
    private String getUnitsStr(@NonNull CruxDefn defn, boolean capitalized, int cruxWorkoutType) {
        // Goes through getUnits(CruxDefn), so ACCUM_OVER_TIME definitions take their rate type's
        // units.
        int units = getUnits(defn, cruxWorkoutType);
        return CruxUnitsUtils.getString(getContext(), units, capitalized);
    }

    @NonNull
    private String getUnitsStr(@NonNull CruxDataType cruxDataType, boolean capitalized,
                               int cruxWorkoutType) {
        int units = getUnits(cruxDataType, cruxWorkoutType);
        return CruxUnitsUtils.getString(getContext(), units, capitalized);
    }

    private String getUserTimeFormat() {
        // Read from the config singleton on every call; nothing is cached here.
        return StdCfgManager.get().getUserTimeFormat();
    }

    /**
     * Gets the formatted value or units (if valueD == null)
     *
     * @param valueD null to query units otherwise value
     */
    @NonNull
    private Object getValueInfo(@NonNull CruxDataType cruxDataType, @Nullable Double valueD,
                                @Nullable Integer unitEnum, @Nullable Integer cruxWorkoutType) {
        // A null value switches the whole method to units mode: each branch then returns an
        // Integer enum instead of a String, and callers cast the result accordingly. When a value
        // is given, every branch returns a String.
        final boolean isQueryUnits = valueD == null;

        // Logs only; execution continues, and branches that need a workout type default it to 0.
        if (cruxWorkoutType == null && unitEnum == null) {
            Log.assert_("units or workoutType must be specified");
        }

        // A caller-supplied unitEnum overrides the default only in branches that pass it on to a
        // fmt* helper. Branches that format directly, such as percent, heart rate or lat/lon,
        // ignore it.
        switch (cruxDataType) {

            //
            // Integer %
            //

            case BATTERY_LOCAL:
            case BATTERY_REMOTE:
            case BATTERY_WATCH:

            case HEARTRATE_PERC:
            case POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT:
            case POWER_BIKE_TORQUE_EFFECTIVENESS_RIGHT:
            case POWER_BIKE_PEDAL_SMOOTHNESS_COMBINED:
            case POWER_BIKE_PEDAL_SMOOTHNESS_LEFT:
            case POWER_BIKE_PEDAL_SMOOTHNESS_RIGHT:
            case POWER_BIKE_03S_PERCENT_FTP:
            case POWER_BIKE_05S_PERCENT_FTP:
            case POWER_BIKE_20S_PERCENT_FTP:
            case POWER_BIKE_30S_PERCENT_FTP:
            case POWER_BIKE_PERCENT_FTP:
            case POWER_BIKE_LEFT_PERC:
            case POWER_BIKE_RIGHT_PERC:
            case LEV_BATTERY_0_PERC:
            case LEV_BATTERY_1_PERC:
            case POWER_RUN_PERCENT_CP:
            case POWER_RUN_03S_PERCENT_CP:
            case POWER_RUN_05S_PERCENT_CP:
            case POWER_RUN_20S_PERCENT_CP:
            case POWER_RUN_30S_PERCENT_CP:
                // Percent values print rounded to whole numbers with units enum 10.
                return isQueryUnits ? 10 : fmtPercent(valueD);

            //
            // String L / R
            //

            case POWER_BIKE_LR_BALANCE_03S:
            case POWER_BIKE_LR_BALANCE_05S:
            case POWER_BIKE_LR_BALANCE_20S:
            case POWER_BIKE_LR_BALANCE_30S:
            case POWER_BIKE_LR_BALANCE:
                // Value is the left-side percent; fmtBalance derives the right side.
                return isQueryUnits ? 10 : fmtBalance(valueD);

            //
            // String (Wahoo specific)
            //

            case WORKOUT_STATE:
            case WORKOUT_TYPE:
                // intValue truncates, so 2.9 prints "2".
                return isQueryUnits ? 7 : valueD.intValue() + "";

            //
            // Acceleration
            //

            case ACCEL_X:
            case ACCEL_Y:
            case ACCEL_Z:
                return isQueryUnits ? 9 : fmtAccel(valueD);

            //
            // Integer barometric pressure
            //

            case PRESSURE_BAROM:
                // Default pressure enum is 8, and a caller enum such as 40 converts.
                return isQueryUnits ? 8 : fmtPressure(valueD, unitEnum != null ? unitEnum : 8);

            //
            // Integer ERG Target
            //
            case KICKR_ERG:
                return isQueryUnits ? 4 : fmtPwr(valueD, unitEnum != null ? unitEnum : 4);

            //
            // Integer RES Target
            //
            case KICKR_LVL:
                return isQueryUnits ? 7 : fmtInt(valueD);

            //
            // Integer % RES Target
            //
            case KICKR_RES:
                return isQueryUnits ? 10 : fmtPercent(valueD);

            case KICKR_MODE:
                if (isQueryUnits) {
                    return 7;
                } else {
                    // Rounds the reading to the nearest mode code; an unknown code falls back to
                    // the NONE mode, which prints "ERR".
                    Kickr.BikeTrainerMode mode = Kickr.BikeTrainerMode.fromCode((int) Math.round(valueD));
                    if (mode != null) {
                        return fmtKickrMode(mode);
                    } else {
                        return fmtKickrMode(Kickr.BikeTrainerMode.NONE);
                    }
                }

            //
            // Integer distance
            //

            case DISTANCE:
            case DISTANCE_BIKE:
            case DISTANCE_RUN:
            case DISTANCE_GPS:
            case DISTANCE_SWIM:
            case LEV_REMAINING_RANGE_M:

                // Reassigns only the local parameter so that the isSwim test below has a value.
                if (cruxWorkoutType == null) {
                    cruxWorkoutType = 0;
                }

                // Swim types use metres or yards; others use km or miles. The metric setting for
                // speed and distance picks between each pair.
                if (CruxWorkoutType.isSwim(cruxWorkoutType)) {
                    if (isMetric_SpeedDistance()) {
                        return isQueryUnits ? 20 : fmtDistance(valueD, unitEnum != null ? unitEnum : 20);
                    } else {
                        return isQueryUnits ? 46 : fmtDistance(valueD, unitEnum != null ? unitEnum : 46);
                    }
                } else {
                    if (isMetric_SpeedDistance()) {
                        return isQueryUnits ? 11 : fmtDistance(valueD, unitEnum != null ? unitEnum : 11);
                    } else {
                        return isQueryUnits ? 12 : fmtDistance(valueD, unitEnum != null ? unitEnum : 12);
                    }
                }

            //
            // Integer duration
            //

            case DURATION_ACTIVE:
            case DURATION_PAUSED:
            case DURATION_TOTAL:

            case DURATION_SWIM_ACTIVE:
            case DURATION_SWIM_IDLE:

            case SEGMENT_DURATION_ACTIVE:
            case SEGMENT_AHEAD_BEHIND_TIME:
            case SEGMENT_DURATION_TARGET:
            case SEGMENT_DURATION_ESTIMATED:

            case TIZ_HR1:
            case TIZ_HR2:
            case TIZ_HR3:
            case TIZ_HR4:
            case TIZ_HR5:
            case TIZ_HR_BURN:
            case TIZ_HR_BURST:

            case TIZ_PWR1:
            case TIZ_PWR2:
            case TIZ_PWR3:
            case TIZ_PWR4:
            case TIZ_PWR5:
            case TIZ_PWR6:
            case TIZ_PWR7:
            case TIZ_PWR8:

            case TIZ_TAL_1:
            case TIZ_TAL_2:
            case TIZ_TAL_3:
            case TIZ_TAL_4:
            case TIZ_TAL_5:
            case TIZ_TAL_6:
            case TIZ_TAL_7:
            case TIZ_TAL_8:

            case PLAN_INTERVAL_DURATION_REMAINING:
            case PLAN_INTERVAL_DURATION:
            case PLAN_WORKOUT_DURATION_REMAINING:
            case PLAN_WORKOUT_DURATION:
                // longValue truncates before fmtDuration rounds: 1499.9 → 1499 → 1000 ms.
                return isQueryUnits ? 7 : fmtDuration(valueD.longValue());

            //
            // Integer distance (auto scale)
            //

            case ROUTE_DISTANCE_NEXT_COURSE_POINT:
            case ROUTE_DISTANCE_REMAINING:
            case SEGMENT_DISTANCE_REMAINING:

            case PLAN_INTERVAL_DISTANCE_REMAINING:
            case PLAN_INTERVAL_DISTANCE:
            case PLAN_WORKOUT_DISTANCE_REMAINING:
            case PLAN_WORKOUT_DISTANCE:

                // In units mode the small unit (20 or 21) is always returned, even though large
                // values print in km or mi. getUnitsForValue corrects the units for these types
                // when a value is known.
                if (isMetric_SpeedDistance()) {
                    if (isQueryUnits) {
                        return 20;
                    } else if (valueD >= 1000) {
                        return fmtDistance(valueD, 11);
                    } else {
                        return fmtDistance(valueD, 20);
                    }
                } else {
                    if (isQueryUnits) {
                        return 21;
                    } else if (Distance.m_to_ft(valueD) >= 1000) {
                        return fmtDistance(valueD, 12);
                    } else {
                        return fmtDistance(valueD, 21);
                    }
                }

            //
            // Integer
            //

            case SESSION_INDEX:
            case LAP_INDEX:

            case LENGTH_INDEX:
            case LENGTH_ACTIVE_INDEX:
            case LENGTH_IDLE_INDEX:

            case GEAR_INDEX_FRONT:
            case GEAR_INDEX_REAR:
                return isQueryUnits ? 7 : fmtInt(valueD);

            case PLAN_INTERVAL_INDEX:
                // Adds one before printing, so a stored index of 0 shows as "1".
                return isQueryUnits ? 7 : fmtInt(valueD + 1.0);

            //
            // Integer
            //

            case GEAR_COUNT_FRONT:
            case GEAR_COUNT_REAR:
            case PLAN_INTERVAL_COUNT:
                return isQueryUnits ? 7 : fmtInt(valueD);

            //
            // Integer work
            //

            case WORK:
            case WORK_BIKE:
            case WORK_RUN:
                // Defaults to enum 28, which fmtWork divides by 1000; an explicit enum such as 0
                // or 2 goes through EnergyConverter instead.
                return isQueryUnits ? 28 : fmtWork(valueD, unitEnum != null ? unitEnum : 28);

            //
            // Integer pwr
            //

            case POWER:
            case POWER_BIKE:
            case POWER_RUN:
            case POWER_BIKE_LEFT:
            case POWER_BIKE_RIGHT:
            case POWER_03S:
            case POWER_05S:
            case POWER_20S:
            case POWER_30S:
            case POWER_60S:
            case POWER_05M:
            case POWER_20M:
            case POWER_30M:
            case POWER_60M:
            case ROUTE_TARGET_POWER:
            case PLAN_TARGET_POWER_LO:
            case PLAN_TARGET_POWER_HI:
            case FORM_POWER:
            case AIR_POWER:
                return isQueryUnits ? 4 : fmtPwr(valueD, unitEnum != null ? unitEnum : 4);

            //
            // Double torque
            //

            case TORQUE_BIKE:
            case TORQUE_BIKE_03S:
            case TORQUE_BIKE_05S:
            case TORQUE_BIKE_20S:
            case TORQUE_BIKE_30S:
                return isQueryUnits ? 27 : fmtTorque(valueD);

            //
            // Integer cadence
            //

            case CADENCE:
            case CADENCE_RUN:
            case CADENCE_BIKE:
            case PLAN_TARGET_CADENCE_LO:
            case PLAN_TARGET_CADENCE_HI:

                // Units mode: a null workout type is logged and treated as 0, so getCadenceUnits
                // returns 16.
                if (isQueryUnits) {
                    if (cruxWorkoutType == null) {
                        Log.w(TAG, "getValueInfo", cruxDataType,
                                "units assuming workoutType BIKING");
                        cruxWorkoutType = 0;
                    }

                    return getCadenceUnits(cruxWorkoutType);
                }

                // An explicit units enum wins over the workout type; only when it is absent does
                // the workout type pick one.
                if (unitEnum == null) {
                    if (cruxWorkoutType == null) {
                        Log.w(TAG, "getValueInfo", cruxDataType,
                                "value assuming workoutType BIKING");
                        cruxWorkoutType = 0;
                    }

                    unitEnum = getCadenceUnits(cruxWorkoutType);
                }

                // Example: a stored 1.5 prints "90" under 16 or 24, and "180" under 41.
                switch (unitEnum) {
                    case 16: // bike cadence
                        return fmtInt(valueD * 60);

                    case 24:
                        return fmtInt(valueD * 60);

                    case 41: // run cadence
                        return fmtInt(valueD * 120);

                    // Unknown enums are logged and use the ×60 scaling.
                    default:
                        Log.w(TAG, "getValueInfo unexpected units", cruxDataType, unitEnum);
                        return fmtInt(valueD * 60);
                }

            case NIKE_FUEL:
                return isQueryUnits ? 25 : fmtInt(valueD);

            case CALORIES:
            case CALORIES_HR:
            case CALORIES_PWR:
                return isQueryUnits ? 0 : fmtInt(valueD);

            //
            // Integer revolutions / strides / beats
            //

            case HEART_BEATS:
            case CRANK_REVS:
            case RUN_STRIDES:
            case REVS:
                return isQueryUnits ? 7 : fmtInt(valueD);

            //
            // Integer Other
            //

            case POWER_BIKE_NP:
                return isQueryUnits ? 7 : fmtInt(valueD);

            case POWER_TO_WEIGHT:
                return isQueryUnits ? 7 : fmtDouble1(valueD);

            case POWER_RUN_RSS:
            case POWER_BIKE_TSS:
                return isQueryUnits ? 7 : fmtTss(valueD);

            case POWER_RUN_VI:
            case POWER_BIKE_VI:
                return isQueryUnits ? 7 : fmtVi(valueD);

            case POWER_RUN_IF:
            case POWER_BIKE_IF:
                return isQueryUnits ? 7 : fmtIf(valueD);

            //
            // Float Altitude
            //

            case ASCENT_BAROM:
            case ASCENT_GPS:
            case ASCENT_ROUTE:
            case ASCENT:

            case DESCENT_BAROM:
            case DESCENT_GPS:
            case DESCENT_ROUTE:
            case DESCENT:
                if (isMetric_Elevation()) {
                    return isQueryUnits ? 20 : fmtDistance(valueD, unitEnum != null ? unitEnum : 20);
                } else {
                    return isQueryUnits ? 21 : fmtDistance(valueD, unitEnum != null ? unitEnum : 21);
                }

            //
            // Float speed
            //

            case GAP:
            case SPEED:
            case SPEED_BIKE:
            case SPEED_GPS:
            case SPEED_RUN:
            case SPEED_SWIM:
            case ROUTE_TARGET_SPEED:
                if (isQueryUnits) {
                    if (cruxWorkoutType == null) {
                        Log.w(TAG, "getValueInfo", cruxDataType,
                                "units assuming workoutType BIKING");
                        cruxWorkoutType = 0;
                    }

                    return getSpeedUnits(cruxWorkoutType);
                }

                if (unitEnum == null) {
                    if (cruxWorkoutType == null) {
                        Log.w(TAG, "getValueInfo", cruxDataType,
                                "value assuming workoutType BIKING");
                        cruxWorkoutType = 0;
                    }

                    unitEnum = getSpeedUnits(cruxWorkoutType);
                }

                // fmtSpeed decides between speed and pace output from the enum chosen above.
                return fmtSpeed(valueD, unitEnum);
            case SWIM_STROKES:
                return  isQueryUnits ? 48 : fmtInt(valueD);
            case SWIM_STROKE_RATE:
                // Scaled ×60 like heart rate and cadence: 0.5 → "30".
                return  isQueryUnits ? 47 : fmtInt(valueD * 60);

            //
            // Float Vspeed
            //

            case VERT_SPEED_BAROM:
            case VERT_SPEED_GPS:
            case VERT_SPEED_ROUTE:
            case VERT_SPEED:
                // Defaults to enum 30, which fmtSpeed prints as value × 3600.
                return isQueryUnits ? 30 : fmtSpeed(valueD, unitEnum != null ? unitEnum : 30);

            //
            // Float bpm
            //

            case HEARTRATE:
            case PLAN_TARGET_HEARTRATE_LO:
            case PLAN_TARGET_HEARTRATE_HI:
                // Scaled ×60: 2.5 → "150".
                return isQueryUnits ? 15 : fmtInt(valueD * 60);

            //
            // Float Other
            //

            case NIKE_FUEL_RATE:
                return isQueryUnits ? 26 : fmtInt(valueD * 60);

            case GLUCOSE_RATE:
                return isQueryUnits ? 49 : fmtInt(valueD * 60);

            case CALORIE_RATE:
            case CALORIE_RATE_HR:
            case CALORIE_RATE_PWR:
                // Scaled ×3600: 0.05 → "180".
                return isQueryUnits ? 3 : fmtInt(valueD * 60 * 60);

            //
            // Double Grade
            //

            case GRADE:
            case GRADE_BAROM:
            case GRADE_GPS:
            case GRADE_ROUTE:
                return isQueryUnits ? 7 : fmtGrade(valueD);

            //
            // Double altitude
            //

            case ELEVATION:
            case ELEVATION_GPS:
            case ELEVATION_BAROM:
            case ELEVATION_ROUTE:
                // Uses the elevation metric setting, which is separate from the speed and distance
                // setting.
                if (isMetric_Elevation()) {
                    return isQueryUnits ? 20 : fmtDistance(valueD, unitEnum != null ? unitEnum : 20);
                } else {
                    return isQueryUnits ? 21 : fmtDistance(valueD, unitEnum != null ? unitEnum : 21);
                }

            //
            // Double Horizontal Accuracy
            //

            case HOR_ACC:
            case HOR_ACC_GPS:
            case HOR_ACC_ROUTE:
                // Accuracy follows the speed and distance setting, not the elevation one, so it
                // can show metres while elevation shows feet.
                if (isMetric_SpeedDistance()) {
                    return isQueryUnits ? 20 : fmtDistance(valueD, unitEnum != null ? unitEnum : 20);
                } else {
                    return isQueryUnits ? 21 : fmtDistance(valueD, unitEnum != null ? unitEnum : 21);
                }

            //
            // Double Temperature
            //

            case TEMPERATURE:
                // Stored values are Celsius; the default enum follows the temperature setting, and
                // an explicit enum still wins.
                if (isMetric_Temperature()) {
                    return isQueryUnits ? 18 : fmtTemp(valueD, unitEnum != null ? unitEnum : 18);
                } else {
                    return isQueryUnits ? 19 : fmtTemp(valueD, unitEnum != null ? unitEnum : 19);
                }

            //
            // Double Tyre Pressure (psi)
            //

            case TYRE_PRESSURE_FRONT:
            case TYRE_PRESSURE_REAR:
                // Defaults to enum 40, so fmtPressure converts; enum 8 would print the stored
                // value.
                return isQueryUnits ? 40 : fmtPressure(valueD, unitEnum != null ? unitEnum : 40);

            //
            // Tyre Pressure OK
            //

            case TYRE_PRESSURE_FRONT_OK:
            case TYRE_PRESSURE_REAR_OK:
                return isQueryUnits ? 7 : fmtInt(valueD);

            //
            // Time - valueD is UNIX time in ms
            //

            case TIME:
                // longValue truncates the millisecond timestamp before building the TimeInstant.
                return isQueryUnits ? 7 : fmtTime(TimeInstant.fromMs(valueD.longValue()));

            //
            // Double LAT/LON
            //

            case LAT:
            case LON:
            case LAT_GPS:
            case LON_GPS:
            case LAT_ROUTE:
            case LON_ROUTE:
                return isQueryUnits ? 17 : fmtLatLon(valueD);

            //
            // Double Heading
            //

            case HEADING:
            case HEADING_GPS:
            case HEADING_ROUTE:
                // Same units enum (17) as lat/lon, but the value prints as a compass label rather
                // than a number.
                return isQueryUnits ? 17 : fmtGpsHeading(valueD);

            //
            // Integer
            //

            case MA_SMOOTHNESS:
            case MA_SMOOTHNESS_X:
            case MA_SMOOTHNESS_Y:
            case MA_SMOOTHNESS_Z:
                return isQueryUnits ? 7 : fmtInt(valueD);

            case LEG_SPRING_STIFFNESS:
                return isQueryUnits ? 50 : fmtDouble2(valueD);

            case RUNNING_EFFECTIVENESS:
                return isQueryUnits ? 51 : fmtInt(valueD);

            //
            // Double cm
            //

            case MA_VERT_OCS_CM:
                return isQueryUnits ? 33 : fmtDouble1(valueD);

            //
            // Integer ms
            //

            case MA_GCT_MS:
                return isQueryUnits ? 42 : fmtMilliseconds(valueD, unitEnum != null ? unitEnum : 42);

            //
            // BB Zone
            //

            case BB_ZONE:
                // Rounds before choosing the label, so 0.4 → "Burn" and 1.6 → 2 → "".
                return isQueryUnits ? 7 : fmtBbZone((int) Math.round(valueD));

            //
            // Hemoglobins %
            //

            case HEMOGLOBIN_SATURATED_PERCENT:
                return isQueryUnits ? 10 : fmtDouble1(valueD);

            //
            // Hemoglobins g/dL
            //

            case HEMOGLOBIN_TOTAL_CONCENTRATION:
                return isQueryUnits ? 29 : fmtDouble2(valueD);

            //
            // Zone
            //

            case HEARTRATE_ZONE:
            case PWR_ZONE:
            case SPD_ZONE:
                // fmtZone adds one, so zone 0 prints "1".
                return isQueryUnits ? 7 : fmtZone(valueD);
            case RELATIVE_EFFORT:
                return isQueryUnits ? 7 : fmtInt(valueD);

            //
            // Efficiency
            //

            case PIONEER_PM_EFFICIENCY:
                return isQueryUnits ? 10 : fmtPercent(valueD);

            case GLUCOSE:
                return isQueryUnits ? 43 : fmtInt(valueD);

            case LEV_TRAVEL_ASSIST_LEVEL:
            case SUMMARY_CLOUD_ID:
                return isQueryUnits ? 7 : fmtInt(valueD);

            case PLAN_TARGET_4DP_TYPE:
                // Code is truncated, not rounded, inside fmt4dpType.
                return isQueryUnits ? 7 : fmt4dpType(valueD);
            default:
                // Unlisted types log an assert and fall back to enum 7 or a rounded integer.
                Log.assert_(cruxDataType);
                return isQueryUnits ? 7 : fmtInt(valueD);
        }
    }

    @NonNull
    private String getValueString(@NonNull CruxDefn defn, double value, int cruxWorkoutType) {
        // Same ACCUM_OVER_TIME swap as getUnits(CruxDefn), so the value and its units come from
        // the same data type.
        CruxDataType dataType = defn.getCruxDataType();

        if (defn.getCruxAvgType() == CruxAvgType.ACCUM_OVER_TIME) {
            CruxDataType rateDataType = dataType.getRateType();

            if (rateDataType != null) {
                dataType = rateDataType;
            } else {
                Log.assert_("getValueInfo invalid CruxDataType " + dataType + " for ACCUM_OVER_TIME");
            }
        }

        // The definition's own units are passed as unitEnum, and they override the workout-type
        // default in branches that honour it.
        return (String) getValueInfo(dataType, value, defn.getUnits(), cruxWorkoutType);
    }

    private boolean isMetric_Elevation() {
        return StdCfgManager.get().isUserMetric_Elevation();
    }

    private boolean isMetric_SpeedDistance() {
        return StdCfgManager.get().isUserMetric_SpeedDistance();
    }

    private boolean isMetric_Temperature() {
        return StdCfgManager.get().isUserMetric_Temperature();
    }

    @NonNull
    public String getNaStr() {
        return NA_STR;
    }

    //
    // Public static
    //

    @NonNull
    public static synchronized StdFormatterSession get(int cruxWorkoutType) {
        // Run types get the session built with 1, swim types the one built with 26, and all others
        // the one built with 0. The returned session is shared, not created per call.
        if (CruxWorkoutType.isRun(cruxWorkoutType)) return get().mStdFormatterSessionRun;
        if (CruxWorkoutType.isSwim(cruxWorkoutType)) return get().mStdFormatterSessionSwim;
        return get().mStdFormatterSessionDefault;
    }

    @NonNull
    public static synchronized StdFormatter get() {
        // Fetched once from StdApp and reused; the class lock makes the first fetch happen only
        // once.
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdFormatter.class);
        }

        return sInstance;
    }

    public static synchronized void initForUnitTest(@NonNull Context context) {
        if (sInstance == null) {
            // Prefers a manager StdApp already holds; only when none exists is one built directly
            // from the given Context.
            sInstance = StdApp.optManager(StdFormatter.class);
            if (sInstance == null) {
                sInstance = new StdFormatter(context); // unit test only
            }
        }
    }

    private String fmt4dpType(double type) {
        // The cast truncates, so 2.9 → 2 → "5MIN". Codes 0–3 have labels, 255 gives "NONE", and
        // anything else gives "ERR".
        switch ((int)type) {
            case 0:
                return "5SEC";
            case 1:
                return "1MIN";
            case 2:
                return "5MIN";
            case 3:
                return "20MIN";
            default:
                if ((int)type == 255) {
                    return "NONE";
                }
                return "ERR";
        }
    }
}
