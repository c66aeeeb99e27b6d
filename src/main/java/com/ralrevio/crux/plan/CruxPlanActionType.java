/*
 * Defines the integer action codes a plan can carry, with an IntDef annotation so int parameters
 * are checked against the set at build time. Static helpers classify a code: which sensor data
 * type it measures, which low/high pair it belongs to, whether it can be graphed, how to convert
 * its value to SI units, and a readable name from the native library. Each classifying switch
 * lists known codes explicitly and sends anything else to Log.assert_ before returning a neutral
 * result, so adding a code means adding it to every switch. fromCodeStr turns key strings from
 * native callbacks back into codes.
 */
package com.ralrevio.crux.plan;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;
import com.ralrevio.common.util.EnumUtils;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.track.CruxDataType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.TimeZone;

/**
 * CruxPlanActionType contains the types of possible plan actions.
 */
@SuppressWarnings("UnnecessaryInterfaceModifier")
public class CruxPlanActionType {

    private static final String TAG = "CruxPlanActionType";

    @IntDef({
            NONE,
            MSG,
            ERG,
            SCHEDULED,
            PERCENT_FTP_HI,
            NAME,
            DESCRIPTION,
            EXIT,

            MSG_DURATION_SEC,
            INTERVAL_NAME,
            INTERVAL_DESCRIPTION,
            REPEAT,
            HR_LO,
            HR_HI,
            PWR_LO,
            PWR_HI,
            CAD_LO,
            CAD_HI,
            SPD_LO,
            SPD_HI,
            RPE_LO,
            RPE_HI,
            DISTANCE_M,
            INTERVAL_INDEX,
            INTERVAL_COUNT,
            TSS,
            IF,
            LEVEL,
            FTP_TEST_FACTOR,
            FTP_TEST_ACTION,
            PERCENT_FTP_LO,
            FTP_TEST_RESULT,
            PROGRESS_TYPE,
            WORK_REST_STATE,
            PLAN_TYPE,
            STREAM_DISABLED,
            STREAM_CREATED,
            TARGET_4DP_TYPE,
            PERCENT_4DP_LO,
            PERCENT_4DP_HI,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxPlanActionTypeEnum {
    }

    /**
     * These numeric values are the codes exchanged with native code and parsed back from keys by
     * fromCodeStr, so existing values must not be renumbered.
     */
    public static final int NONE = 0;
    public static final int MSG = 1;
    public static final int ERG = 2;
    public static final int SCHEDULED = 3;                      // date in YYYYMMDD format
    public static final int PERCENT_FTP_HI = 4;
    public static final int NAME = 5;
    public static final int DESCRIPTION = 6;
    public static final int EXIT = 7;

    /**
     * Filled once when the class is initialised, by EnumUtils working from this class.
     */
    public static final int[] VALUES = EnumUtils.getIntDefEnumValues(CruxPlanActionType.class);
    public static final int MSG_DURATION_SEC = 8;
    public static final int INTERVAL_NAME = 9;
    public static final int INTERVAL_DESCRIPTION = 10;
    public static final int REPEAT = 11;
    public static final int HR_LO = 12;                         //  beats per min.
    public static final int HR_HI = 13;                         //  beats per min.
    public static final int PWR_LO = 14;                        //  W.
    public static final int PWR_HI = 15;                        //  W.
    public static final int CAD_LO = 16;                        //  rev per min.
    public static final int CAD_HI = 17;                        //  rev per min.
    public static final int INTENSITY = 18;
    public static final int TSCORE = 19;
    public static final int DURATION_SEC = 20;
    public static final int WORKOUT_TYPE = 21;
    public static final int SPD_LO = 22;                        // SI units of m/s
    public static final int SPD_HI = 23;                        // SI units of m/s
    public static final int RPE_LO = 24;
    public static final int RPE_HI = 25;
    public static final int DISTANCE_M = 26;                    // in meters
    public static final int INTERVAL_INDEX = 27;
    public static final int INTERVAL_COUNT = 28;                // The total number of intervals
    public static final int TSS = 29;
    public static final int IF = 30;
    public static final int LEVEL = 31;
    public static final int FTP_TEST_FACTOR = 32;
    public static final int FTP_TEST_ACTION = 33;
    public static final int PERCENT_FTP_LO = 34;
    public static final int FTP_TEST_RESULT = 35;
    public static final int PROGRESS_TYPE = 36;
    public static final int WORK_REST_STATE = 37;
    public static final int PLAN_TYPE = 38;
    public static final int STREAM_DISABLED = 39;
    public static final int STREAM_CREATED = 40;
    public static final int TARGET_4DP_TYPE = 41;
    public static final int PERCENT_4DP_LO = 42;
    public static final int PERCENT_4DP_HI = 43;

    @CruxPlanActionTypeEnum
    public static
    int fromCodeStr(String s) {
        // Convert.toInt yields null for text that is not a number; numeric strings pass through
        // unchecked, so "99" returns 99 and later reaches the default branch of each classifying
        // switch.
        final Integer i = Convert.toInt(s);

        // Non-numeric codes map to NAME
        return i == null ? NAME : i;
    }

    /**
     * Maps a low or high bound to the data type it limits; both members of a pair give the same
     * type, so HR_LO and HR_HI both give HEARTRATE.
     */
    public static CruxDataType getCruxDataType(final @CruxPlanActionTypeEnum int actionType) {
        switch (actionType) {
            case HR_LO:
            case HR_HI:
                return CruxDataType.HEARTRATE;

            case PWR_LO:
            case PWR_HI:
                return CruxDataType.POWER;

            case CAD_LO:
            case CAD_HI:
                return CruxDataType.CADENCE;

            case SPD_LO:
            case SPD_HI:
                return CruxDataType.SPEED;

            case PERCENT_FTP_LO:
            case PERCENT_FTP_HI:
                return CruxDataType.POWER_BIKE_PERCENT_FTP;

            // Codes with no measured data type give null, including RPE_LO/HI and
            // PERCENT_4DP_LO/HI even though getLoHi treats them as pairs, so callers must handle
            // null.
            case NONE:
            case MSG:
            case RPE_LO:
            case RPE_HI:
            case ERG:
            case SCHEDULED:
            case NAME:
            case DESCRIPTION:
            case EXIT:
            case MSG_DURATION_SEC:
            case INTERVAL_NAME:
            case INTERVAL_DESCRIPTION:
            case REPEAT:
            case DURATION_SEC:
            case INTENSITY:
            case TSCORE:
            case WORKOUT_TYPE:
            case DISTANCE_M:
            case INTERVAL_INDEX:
            case INTERVAL_COUNT:
            case TSS:
            case IF:
            case LEVEL:
            case FTP_TEST_FACTOR:
            case FTP_TEST_ACTION:
            case FTP_TEST_RESULT:
            case PROGRESS_TYPE:
            case WORK_REST_STATE:
            case PLAN_TYPE:
            case STREAM_DISABLED:
            case STREAM_CREATED:
            case TARGET_4DP_TYPE:
            case PERCENT_4DP_LO:
            case PERCENT_4DP_HI:
                return null;

            default:
                // Unknown codes trigger Log.assert_ and then null, the same result as a known code
                // without a data type.
                Log.assert_(actionType);
                return null;
        }
    }

    /**
     * Returns a new two-element array ordered low then high whichever member was passed, so PWR_HI
     * gives {14, 15}; null means the code is not part of a range.
     */
    public static int[] getLoHi(final @CruxPlanActionTypeEnum int actionType) {
        switch (actionType) {
            case HR_LO:
            case HR_HI:
                return new int[]{HR_LO, HR_HI};

            case PWR_LO:
            case PWR_HI:
                return new int[]{PWR_LO, PWR_HI};

            case CAD_LO:
            case CAD_HI:
                return new int[]{CAD_LO, CAD_HI};

            case SPD_LO:
            case SPD_HI:
                return new int[]{SPD_LO, SPD_HI};

            case RPE_LO:
            case RPE_HI:
                return new int[]{RPE_LO, RPE_HI};

            case PERCENT_FTP_LO:
            case PERCENT_FTP_HI:
                return new int[]{PERCENT_FTP_LO, PERCENT_FTP_HI};

            // PERCENT_4DP forms a range here even though getCruxDataType gives it no data type.
            case PERCENT_4DP_LO:
            case PERCENT_4DP_HI:
                return new int[]{PERCENT_4DP_LO, PERCENT_4DP_HI};

            // Single-valued codes, including ERG and LEVEL, have no partner and give null.
            case NONE:
            case MSG:
            case ERG:
            case SCHEDULED:
            case NAME:
            case DESCRIPTION:
            case EXIT:
            case MSG_DURATION_SEC:
            case INTERVAL_NAME:
            case INTERVAL_DESCRIPTION:
            case REPEAT:
            case DURATION_SEC:
            case INTENSITY:
            case TSCORE:
            case WORKOUT_TYPE:
            case DISTANCE_M:
            case INTERVAL_INDEX:
            case INTERVAL_COUNT:
            case TSS:
            case IF:
            case LEVEL:
            case FTP_TEST_FACTOR:
            case FTP_TEST_ACTION:
            case FTP_TEST_RESULT:
            case PROGRESS_TYPE:
            case WORK_REST_STATE:
            case PLAN_TYPE:
            case STREAM_DISABLED:
            case STREAM_CREATED:
            case TARGET_4DP_TYPE:
                return null;

            default:
                Log.assert_(actionType);
                return null;
        }
    }

    public static @Nullable
    TimeInstant getScheduledStartTimeAsLocalMidnight(String scheduledString) {
        // The text is parsed as year, month and day in the device's default time zone, so the same
        // SCHEDULED value gives different instants on devices in different zones.
        TimeInstant timeInstant = TimeInstant.fromString("yyyyMMdd", scheduledString, TimeZone.getDefault());

        if (timeInstant == null) {
            // Unparseable text is logged at warning level and reported as null rather than
            // throwing.
            Log.w(TAG, "getScheduledStartTime invalid SCHEDULED", scheduledString);
            return null;
        } else {
            return timeInstant;
        }
    }

    /**
     * True for every range bound plus ERG and LEVEL, which are single values that still vary over
     * a plan; message, name, count and test codes give false.
     */
    public static boolean isGraphable(final @CruxPlanActionTypeEnum int actionType) {
        switch (actionType) {
            case ERG:
            case PERCENT_FTP_HI:
            case HR_LO:
            case HR_HI:
            case PWR_LO:
            case PWR_HI:
            case CAD_LO:
            case CAD_HI:
            case SPD_LO:
            case SPD_HI:
            case PERCENT_FTP_LO:
            case PERCENT_4DP_LO:
            case PERCENT_4DP_HI:
            case RPE_LO:
            case RPE_HI:
            case LEVEL:
                return true;

            case NONE:
            case MSG:
            case INTENSITY:
            case SCHEDULED:
            case NAME:
            case DESCRIPTION:
            case EXIT:
            case INTERVAL_NAME:
            case INTERVAL_DESCRIPTION:
            case MSG_DURATION_SEC:
            case REPEAT:
            case TSCORE:
            case DURATION_SEC:
            case WORKOUT_TYPE:
            case DISTANCE_M:
            case INTERVAL_INDEX:
            case INTERVAL_COUNT:
            case TSS:
            case IF:
            case FTP_TEST_FACTOR:
            case FTP_TEST_ACTION:
            case FTP_TEST_RESULT:
            case PROGRESS_TYPE:
            case WORK_REST_STATE:
            case PLAN_TYPE:
            case STREAM_DISABLED:
            case STREAM_CREATED:
            case TARGET_4DP_TYPE:
                return false;

            default:
                Log.assert_(actionType);
                return false;
        }
    }

    /**
     * Only heart-rate and cadence are rescaled; every other known code, including speed already
     * stored in m/s and power in W, comes back unchanged.
     */
    public static double toSiUnits(final @CruxPlanActionTypeEnum int actionType, double val) {
        switch (actionType) {
            case CAD_LO:
            case CAD_HI:
            case HR_LO:
            case HR_HI:
                // Per-minute rates become per-second, so 120 bpm gives 2.0 and 90 rpm gives 1.5.
                return val / 60;        // convert rpm, bpm into rps, bps

            case NONE:
            case MSG:
            case PERCENT_FTP_HI:
            case PERCENT_FTP_LO:
            case SPD_LO:
            case SPD_HI:
            case PWR_LO:
            case PWR_HI:
            case RPE_LO:
            case RPE_HI:
            case ERG:
            case SCHEDULED:
            case NAME:
            case DESCRIPTION:
            case EXIT:
            case INTERVAL_NAME:
            case INTERVAL_DESCRIPTION:
            case INTERVAL_COUNT:
            case INTERVAL_INDEX:
            case DISTANCE_M:
            case MSG_DURATION_SEC:
            case REPEAT:
            case INTENSITY:
            case TSCORE:
            case DURATION_SEC:
            case WORKOUT_TYPE:
            case TSS:
            case IF:
            case LEVEL:
            case FTP_TEST_FACTOR:
            case FTP_TEST_ACTION:
            case FTP_TEST_RESULT:
            case PROGRESS_TYPE:
            case WORK_REST_STATE:
            case PLAN_TYPE:
            case STREAM_DISABLED:
            case STREAM_CREATED:
            case TARGET_4DP_TYPE:
            case PERCENT_4DP_LO:
            case PERCENT_4DP_HI:
                return val;

            default:
                Log.assert_(actionType);
                // An unknown code is asserted but its value is still returned as-is.
                return val;
        }
    }

    public static String toString(final @CruxPlanActionTypeEnum int actionType) {
        if (!CruxObject.checkLoadCrux()) {
            // Native library unavailable, fall back to the numeric code.
            return actionType + "";
        }

        // The native library supplies the readable name; the guard above keeps this call from
        // being made when that library could not be loaded, returning for example "5" for NAME
        // instead.
        return to_string(actionType);
    }

    public static boolean isNone(final @CruxPlanActionTypeEnum int actionType) {
        return actionType == NONE;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // NATIVE
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private static native String to_string(int actionType);
}
