package com.ralrevio.crux.track;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * Definition of a value: a data type, optionally combined with an avg type over a period (for
 * example the average power over the current lap), and optionally shown in given units.
 * <p>
 * A definition without avg type is an instant value: the latest reading of the data type.
 * Definitions are equal when all their parts are equal, so they can be used as keys.
 */
public class CruxDefn {

    public static final CruxDefn CADENCE = instant(CruxDataType.CADENCE);
    public static final CruxDefn CADENCE_BIKE = instant(CruxDataType.CADENCE_BIKE);
    public static final CruxDefn CADENCE_RUN = instant(CruxDataType.CADENCE_RUN);
    public static final CruxDefn CALORIE_RATE = instant(CruxDataType.CALORIE_RATE);
    public static final CruxDefn CALORIE_RATE_HR = instant(CruxDataType.CALORIE_RATE_HR);
    public static final CruxDefn CALORIE_RATE_PWR = instant(CruxDataType.CALORIE_RATE_PWR);
    public static final CruxDefn ELEVATION = instant(CruxDataType.ELEVATION);
    public static final CruxDefn ELEVATION_BAROM = instant(CruxDataType.ELEVATION_BAROM);
    public static final CruxDefn ELEVATION_GPS = instant(CruxDataType.ELEVATION_GPS);
    public static final CruxDefn ELEVATION_ROUTE = instant(CruxDataType.ELEVATION_ROUTE);
    public static final CruxDefn GRADE = instant(CruxDataType.GRADE);
    public static final CruxDefn GRADE_BAROM = instant(CruxDataType.GRADE_BAROM);
    public static final CruxDefn GRADE_GPS = instant(CruxDataType.GRADE_GPS);
    public static final CruxDefn GRADE_ROUTE = instant(CruxDataType.GRADE_ROUTE);
    public static final CruxDefn HEARTRATE = instant(CruxDataType.HEARTRATE);
    public static final CruxDefn KICKR_ERG = instant(CruxDataType.KICKR_ERG);
    public static final CruxDefn KICKR_LVL = instant(CruxDataType.KICKR_LVL);
    public static final CruxDefn KICKR_MODE = instant(CruxDataType.KICKR_MODE);
    public static final CruxDefn LAT_GPS = instant(CruxDataType.LAT_GPS);
    public static final CruxDefn LAT_ROUTE = instant(CruxDataType.LAT_ROUTE);
    public static final CruxDefn POWER = instant(CruxDataType.POWER);
    public static final CruxDefn POWER_BIKE = instant(CruxDataType.POWER_BIKE);
    public static final CruxDefn SPEED = instant(CruxDataType.SPEED);
    public static final CruxDefn SPEED_BIKE = instant(CruxDataType.SPEED_BIKE);
    public static final CruxDefn SPEED_GPS = instant(CruxDataType.SPEED_GPS);
    public static final CruxDefn SPEED_RUN = instant(CruxDataType.SPEED_RUN);

    private static final CruxPeriodDefn CURRENT_LAP = new CruxPeriodDefn(CruxPeriodType.LAP, CruxPeriodDefn.INDEX_CURRENT);

    private static final CruxPeriodDefn CURRENT_SESSION = new CruxPeriodDefn(CruxPeriodType.SESSION, CruxPeriodDefn.INDEX_CURRENT);

    private static final CruxPeriodDefn CURRENT_WORKOUT = new CruxPeriodDefn(CruxPeriodType.WORKOUT, CruxPeriodDefn.INDEX_CURRENT);

    /**
     * encode32 layout: data type code in bits 0-8, avg type code in bits 9-12, period type code in
     * bits 13-16 (all ones when absent), period index code in bits 17-31 (signed; LOWEST and
     * HIGHEST as the two largest values).
     */
    private static final int ENCODE_NONE_4BITS = 0xF;

    private static final int ENCODE_INDEX_LOWEST = 0x3FFF;

    private static final int ENCODE_INDEX_HIGHEST = 0x3FFE;

    @NonNull
    private final CruxDataType mCruxDataType;

    /**
     * Moving average window in seconds, null for the plain reading.
     */
    @Nullable
    private final Integer mMaSec;

    @Nullable
    private final CruxAvgType mCruxAvgType;

    @Nullable
    private final CruxPeriodDefn mStdPeriodDefn;

    /**
     * CruxUnits code to show the value in, null for the default units of the data type.
     */
    @Nullable
    private final Integer mUnits;

    public CruxDefn(@NonNull CruxDataType cruxDataType, @Nullable Integer maSec, @Nullable CruxAvgType cruxAvgType,
                    @Nullable CruxPeriodDefn stdPeriodDefn, @Nullable Integer units) {
        mCruxDataType = cruxDataType;
        mMaSec = maSec;
        mCruxAvgType = cruxAvgType;
        mStdPeriodDefn = stdPeriodDefn;
        mUnits = units;
    }

    //==============================================================================================
    // Factories
    //==============================================================================================

    /**
     * @return the latest reading of the data type
     */
    @NonNull
    public static CruxDefn instant(@NonNull CruxDataType cruxDataType) {
        return new CruxDefn(cruxDataType, null, null, null, null);
    }

    /**
     * @return the reading of the data type averaged over the last maSec seconds
     */
    @NonNull
    public static CruxDefn instant(@NonNull CruxDataType cruxDataType, int maSec) {
        return new CruxDefn(cruxDataType, maSec, null, null, null);
    }

    /**
     * @return the current (latest) reading of the data type, the same definition as instant
     */
    @NonNull
    public static CruxDefn current(@NonNull CruxDataType cruxDataType) {
        return instant(cruxDataType);
    }

    @NonNull
    public static CruxDefn overPeriod(@NonNull CruxDataType cruxDataType, @NonNull CruxAvgType cruxAvgType,
                                      @NonNull CruxPeriodDefn periodDefn) {
        return new CruxDefn(cruxDataType, null, cruxAvgType, periodDefn, null);
    }

    /**
     * @return the value over the current lap
     */
    @NonNull
    public static CruxDefn overLap(@NonNull CruxDataType cruxDataType, @NonNull CruxAvgType cruxAvgType) {
        return overPeriod(cruxDataType, cruxAvgType, CURRENT_LAP);
    }

    /**
     * @return the value over the current session
     */
    @NonNull
    public static CruxDefn overSession(@NonNull CruxDataType cruxDataType, @NonNull CruxAvgType cruxAvgType) {
        return overPeriod(cruxDataType, cruxAvgType, CURRENT_SESSION);
    }

    /**
     * @return the value over the current workout
     */
    @NonNull
    public static CruxDefn overWorkout(@NonNull CruxDataType cruxDataType, @NonNull CruxAvgType cruxAvgType) {
        return overPeriod(cruxDataType, cruxAvgType, CURRENT_WORKOUT);
    }

    @NonNull
    public static CruxDefn accumOverSession(@NonNull CruxDataType cruxDataType) {
        return overSession(cruxDataType, CruxAvgType.ACCUM);
    }

    /**
     * @return the last value of the data type in the current workout
     */
    @NonNull
    public static CruxDefn lastInWorkout(@NonNull CruxDataType cruxDataType) {
        return overWorkout(cruxDataType, CruxAvgType.LAST);
    }

    /**
     * @return the active time of the current lap
     */
    @NonNull
    public static CruxDefn activeTimeLap() {
        return overLap(CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM);
    }

    /**
     * @return the active time of the current session
     */
    @NonNull
    public static CruxDefn activeTimeSession() {
        return accumOverSession(CruxDataType.DURATION_ACTIVE);
    }

    //==============================================================================================
    // Accessors
    //==============================================================================================

    @NonNull
    public CruxDataType getCruxDataType() {
        return mCruxDataType;
    }

    @Nullable
    public CruxAvgType getCruxAvgType() {
        return mCruxAvgType;
    }

    @Nullable
    public CruxPeriodDefn getStdPeriodDefn() {
        return mStdPeriodDefn;
    }

    @Nullable
    public Integer getUnits() {
        return mUnits;
    }

    /**
     * Packs the data type, avg type and period of this definition into 32 bits (see
     * ENCODE_NONE_4BITS for the layout), the form the native workout parser takes.
     */
    public int encode32() {
        int encoded = mCruxDataType.getCode() & 0x1FF;
        final int avgCode = mCruxAvgType != null ? mCruxAvgType.getCode() & ENCODE_NONE_4BITS : ENCODE_NONE_4BITS;
        encoded |= avgCode << 9;
        int periodCode = ENCODE_NONE_4BITS;
        int indexCode = 0;
        if (mStdPeriodDefn != null) {
            periodCode = mStdPeriodDefn.getStdPeriodType().getCode() & ENCODE_NONE_4BITS;
            final int index = mStdPeriodDefn.getIndexCode();
            if (index == CruxPeriodDefn.INDEX_LOWEST) {
                indexCode = ENCODE_INDEX_LOWEST;
            } else if (index == CruxPeriodDefn.INDEX_HIGHEST) {
                indexCode = ENCODE_INDEX_HIGHEST;
            } else {
                indexCode = index;
            }
        }
        encoded |= periodCode << 13;
        encoded |= (indexCode & 0x7FFF) << 17;
        return encoded;
    }

    /**
     * @return the definition encode32 packed into the 32 bits (moving average and units are not
     * in them), null for an unknown data type
     */
    @Nullable
    public static CruxDefn decode32(int encoded) {
        final CruxDataType cruxDataType = CruxDataType.fromCode(encoded & 0x1FF);
        if (cruxDataType == null) {
            return null;
        }
        final CruxPeriodType periodType = CruxPeriodType.fromCode((encoded >> 13) & ENCODE_NONE_4BITS);
        int index = encoded >> 17;
        if (index == ENCODE_INDEX_LOWEST) {
            index = CruxPeriodDefn.INDEX_LOWEST;
        } else if (index == ENCODE_INDEX_HIGHEST) {
            index = CruxPeriodDefn.INDEX_HIGHEST;
        }
        return new CruxDefn(cruxDataType, null, CruxAvgType.fromCode((encoded >> 9) & ENCODE_NONE_4BITS),
                periodType != null ? new CruxPeriodDefn(periodType, index) : null, null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final CruxDefn that = (CruxDefn) o;
        return mCruxDataType == that.mCruxDataType
                && Objects.equals(mMaSec, that.mMaSec)
                && mCruxAvgType == that.mCruxAvgType
                && Objects.equals(mStdPeriodDefn, that.mStdPeriodDefn)
                && Objects.equals(mUnits, that.mUnits);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mCruxDataType, mMaSec, mCruxAvgType, mStdPeriodDefn, mUnits);
    }

    @NonNull
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CruxDefn [").append(mCruxDataType);
        if (mMaSec != null) sb.append(" ma=").append(mMaSec).append("s");
        if (mCruxAvgType != null) sb.append(" ").append(mCruxAvgType);
        if (mStdPeriodDefn != null) sb.append(" ").append(mStdPeriodDefn.getStdPeriodType())
                .append(" ").append(mStdPeriodDefn.getIndexCode());
        if (mUnits != null) sb.append(" units=").append(mUnits);
        return sb.append("]").toString();
    }
}
