/*
 * Defines an integer code, 0 to 56, for each kind of value a display field can show, and converts
 * each code to its other forms. toString and fromString turn a code into its name and back, and
 * each returns the other's input. getSampleValue gives fixed preview text, getUpdateKey builds
 * "<name>.value", and getDefaultIcon and getDefaultIconString give a default icon number or its
 * encoded string. Every lookup is a separate switch over the same constant set, so a new type
 * needs a constant, an entry in VALUES and the IntDef, and a case in each switch; a code with no
 * case falls to that method's default branch. The annotation is checked only by lint at build
 * time, so any int can still arrive at run time.
 */
package com.ralrevio.support.rflkt;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.display.DisplayIcon;
import com.ralrevio.common.log.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DisplayDataType {

    /**
     * Tag-named logger used only by fromString to report text that matches no name; the int
     * lookups report unknown codes through the static Logger.assert_ instead.
     */
    private static final Logger LOG = new Logger("DisplayDataType");

    /**
     * Suffix that getUpdateKey joins to a type's name after a dot, so HR_CURRENT's key is
     * "HR_CURRENT.value".
     */
    public static final String VALUE_KEY = "value";

    /**
     * Codes are dense and start at zero, and each constant equals its own index in VALUES, so 57
     * types cover 0..56 and the next free code is 57.
     */
    public static final int BIKE_CAD_CURRENT = 0;
    /**
     * AV, MAX and AVMAX are separate codes for one measurement; the cadence previews show AVMAX as
     * the average and the maximum together, e.g. AV "55" and MAX "78" give "55 / 78".
     */
    public static final int BIKE_CAD_LAP_AV = 1;
    public static final int BIKE_CAD_LAP_AVMAX = 2;
    public static final int BIKE_CAD_LAP_MAX = 3;
    public static final int BIKE_CAD_PREVLAP_AV = 4;
    public static final int BIKE_CAD_PREVLAP_AVMAX = 5;
    public static final int BIKE_CAD_PREVLAP_MAX = 6;
    public static final int BIKE_CAD_WORKOUT_AV = 7;
    public static final int BIKE_CAD_WORKOUT_AVMAX = 8;
    public static final int BIKE_CAD_WORKOUT_MAX = 9;
    /**
     * Power has a single code with no lap, previous-lap or workout variants; its preview is "143"
     * and its icon number is 5.
     */
    public static final int BIKE_POWER_CURRENT = 10;
    /**
     * The total and hourly calorie codes both map to icon number 2, the same number the heart-rate
     * codes use, with previews "1254" and "12".
     */
    public static final int CALORIES = 11;
    public static final int CALORIES_PER_HR = 12;
    /**
     * Distance has no current or AVMAX variants, and its previews differ by scope ("5.1", "4.4",
     * "45.1") while all three share icon number 6.
     */
    public static final int DISTANCE_LAP = 13;
    public static final int DISTANCE_PREVLAP = 14;
    public static final int DISTANCE_WORKOUT = 15;
    public static final int ELEVATION = 16;
    public static final int GRADE = 17;
    public static final int TEMPERATURE = 18;
    public static final int CLIMB = 19;
    public static final int SMOOTHNESS = 20;
    public static final int GCT = 21;
    public static final int VERTOSC = 22;
    public static final int HR_CURRENT = 23;
    public static final int HR_LAP_AV = 24;
    public static final int HR_LAP_AVMAX = 25;
    public static final int HR_LAP_MAX = 26;
    public static final int HR_PREVLAP_AV = 27;
    public static final int HR_PREVLAP_AVMAX = 28;
    public static final int HR_PREVLAP_MAX = 29;
    public static final int HR_WORKOUT_AV = 30;
    public static final int HR_WORKOUT_AVMAX = 31;
    public static final int HR_WORKOUT_MAX = 32;
    /**
     * LAP_NUMBER and PREVLAP_NUMBER (56) share icon number 4, with previews "67" and "66", the
     * previous lap being one less.
     */
    public static final int LAP_NUMBER = 33;
    public static final int SPEED_CURRENT = 34;
    public static final int SPEED_LAP_AV = 35;
    public static final int SPEED_LAP_AVMAX = 36;
    public static final int SPEED_LAP_MAX = 37;
    public static final int SPEED_PREVLAP_AV = 38;
    public static final int SPEED_PREVLAP_AVMAX = 39;
    public static final int SPEED_PREVLAP_MAX = 40;
    public static final int SPEED_WORKOUT_AV = 41;
    public static final int SPEED_WORKOUT_AVMAX = 42;
    public static final int SPEED_WORKOUT_MAX = 43;
    public static final int TEMPLATE = 44;
    /**
     * The five current-time codes differ only in preview text ("11:34 PM", "11:34", "23:34",
     * "23:34", "23:34:55"); together with the lap, previous-lap and workout times, all eight time
     * codes map to icon number 1.
     */
    public static final int TIME_CURRENT_12H = 45;
    public static final int TIME_CURRENT_12H_NOAMPM = 46;
    public static final int TIME_CURRENT_24H = 47;
    public static final int TIME_CURRENT_SYS = 48;
    public static final int TIME_CURRENT_HHMMSS = 49;
    public static final int TIME_LAP = 50;
    public static final int TIME_PREVLAP = 51;
    public static final int TIME_WORKOUT = 52;
    public static final int WORKOUT_STATE = 53;
    /**
     * Preview text is "TEXT", and the icon number is 16, the same value the default branches
     * return for unknown codes.
     */
    public static final int PLAIN_TEXT = 54;
    /**
     * Preview "123" and icon number 15, a number no other code uses.
     */
    public static final int ANCS_NOTIF_COUNT = 55;
    public static final int PREVLAP_NUMBER = 56;

    /**
     * Lists every constant once in ascending order, so VALUES[i] == i. It is the only run-time
     * list of all types, because the IntDef below is discarded after compilation.
     */
    public static final int[] VALUES = new int[]{
            BIKE_CAD_CURRENT, BIKE_CAD_LAP_AV, BIKE_CAD_LAP_AVMAX, BIKE_CAD_LAP_MAX,
            BIKE_CAD_PREVLAP_AV, BIKE_CAD_PREVLAP_AVMAX, BIKE_CAD_PREVLAP_MAX,
            BIKE_CAD_WORKOUT_AV, BIKE_CAD_WORKOUT_AVMAX, BIKE_CAD_WORKOUT_MAX,
            BIKE_POWER_CURRENT,
            CALORIES, CALORIES_PER_HR,
            DISTANCE_LAP, DISTANCE_PREVLAP, DISTANCE_WORKOUT,
            ELEVATION, GRADE, TEMPERATURE, CLIMB, SMOOTHNESS, GCT, VERTOSC,
            HR_CURRENT,
            HR_LAP_AV, HR_LAP_AVMAX, HR_LAP_MAX,
            HR_PREVLAP_AV, HR_PREVLAP_AVMAX, HR_PREVLAP_MAX,
            HR_WORKOUT_AV, HR_WORKOUT_AVMAX, HR_WORKOUT_MAX,
            LAP_NUMBER,
            SPEED_CURRENT,
            SPEED_LAP_AV, SPEED_LAP_AVMAX, SPEED_LAP_MAX,
            SPEED_PREVLAP_AV, SPEED_PREVLAP_AVMAX, SPEED_PREVLAP_MAX,
            SPEED_WORKOUT_AV, SPEED_WORKOUT_AVMAX, SPEED_WORKOUT_MAX,
            TEMPLATE,
            TIME_CURRENT_12H, TIME_CURRENT_12H_NOAMPM, TIME_CURRENT_24H,
            TIME_CURRENT_SYS, TIME_CURRENT_HHMMSS,
            TIME_LAP, TIME_PREVLAP, TIME_WORKOUT,
            WORKOUT_STATE,
            PLAIN_TEXT,
            ANCS_NOTIF_COUNT, PREVLAP_NUMBER,
    };

    /**
     * SOURCE retention keeps the annotation out of class files, so it only lets lint flag an int
     * outside this list where DisplayDataTypeEnum is expected. Its list has to match VALUES, or
     * lint would accept or reject codes differently from the switches.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({BIKE_CAD_CURRENT, BIKE_CAD_LAP_AV, BIKE_CAD_LAP_AVMAX, BIKE_CAD_LAP_MAX,
            BIKE_CAD_PREVLAP_AV, BIKE_CAD_PREVLAP_AVMAX, BIKE_CAD_PREVLAP_MAX,
            BIKE_CAD_WORKOUT_AV, BIKE_CAD_WORKOUT_AVMAX, BIKE_CAD_WORKOUT_MAX,
            BIKE_POWER_CURRENT,
            CALORIES, CALORIES_PER_HR,
            DISTANCE_LAP, DISTANCE_PREVLAP, DISTANCE_WORKOUT,
            ELEVATION, GRADE, TEMPERATURE, CLIMB, SMOOTHNESS, GCT, VERTOSC,
            HR_CURRENT,
            HR_LAP_AV, HR_LAP_AVMAX, HR_LAP_MAX,
            HR_PREVLAP_AV, HR_PREVLAP_AVMAX, HR_PREVLAP_MAX,
            HR_WORKOUT_AV, HR_WORKOUT_AVMAX, HR_WORKOUT_MAX,
            LAP_NUMBER,
            SPEED_CURRENT,
            SPEED_LAP_AV, SPEED_LAP_AVMAX, SPEED_LAP_MAX,
            SPEED_PREVLAP_AV, SPEED_PREVLAP_AVMAX, SPEED_PREVLAP_MAX,
            SPEED_WORKOUT_AV, SPEED_WORKOUT_AVMAX, SPEED_WORKOUT_MAX,
            TEMPLATE,
            TIME_CURRENT_12H, TIME_CURRENT_12H_NOAMPM, TIME_CURRENT_24H,
            TIME_CURRENT_SYS, TIME_CURRENT_HHMMSS,
            TIME_LAP, TIME_PREVLAP, TIME_WORKOUT,
            WORKOUT_STATE,
            PLAIN_TEXT,
            ANCS_NOTIF_COUNT, PREVLAP_NUMBER,
    })
    public @interface DisplayDataTypeEnum {

    }

    /**
     * @param dataType
     * @return empty string if invalid dataType
     */
    public static String toString(@DisplayDataTypeEnum int dataType) {
        // Each case returns the constant's identifier, except TIME_CURRENT_12H_NOAMPM, which maps
        // to "TIME_CURRENT_12H_NOAMP". fromString accepts that same spelling, so the pair still
        // round-trips, and stored names and update keys use the shorter form.
        switch (dataType) {
            case BIKE_CAD_CURRENT:
                return "BIKE_CAD_CURRENT";
            case BIKE_CAD_LAP_AV:
                return "BIKE_CAD_LAP_AV";
            case BIKE_CAD_LAP_AVMAX:
                return "BIKE_CAD_LAP_AVMAX";
            case BIKE_CAD_LAP_MAX:
                return "BIKE_CAD_LAP_MAX";
            case BIKE_CAD_PREVLAP_AV:
                return "BIKE_CAD_PREVLAP_AV";
            case BIKE_CAD_PREVLAP_AVMAX:
                return "BIKE_CAD_PREVLAP_AVMAX";
            case BIKE_CAD_PREVLAP_MAX:
                return "BIKE_CAD_PREVLAP_MAX";
            case BIKE_CAD_WORKOUT_AV:
                return "BIKE_CAD_WORKOUT_AV";
            case BIKE_CAD_WORKOUT_AVMAX:
                return "BIKE_CAD_WORKOUT_AVMAX";
            case BIKE_CAD_WORKOUT_MAX:
                return "BIKE_CAD_WORKOUT_MAX";
            case BIKE_POWER_CURRENT:
                return "BIKE_POWER_CURRENT";
            case CALORIES:
                return "CALORIES";
            case CALORIES_PER_HR:
                return "CALORIES_PER_HR";
            case DISTANCE_LAP:
                return "DISTANCE_LAP";
            case DISTANCE_PREVLAP:
                return "DISTANCE_PREVLAP";
            case DISTANCE_WORKOUT:
                return "DISTANCE_WORKOUT";
            case ELEVATION:
                return "ELEVATION";
            case GRADE:
                return "GRADE";
            case TEMPERATURE:
                return "TEMPERATURE";
            case CLIMB:
                return "CLIMB";
            case SMOOTHNESS:
                return "SMOOTHNESS";
            case GCT:
                return "GCT";
            case VERTOSC:
                return "VERTOSC";
            case HR_CURRENT:
                return "HR_CURRENT";
            case HR_LAP_AV:
                return "HR_LAP_AV";
            case HR_LAP_AVMAX:
                return "HR_LAP_AVMAX";
            case HR_LAP_MAX:
                return "HR_LAP_MAX";
            case HR_PREVLAP_AV:
                return "HR_PREVLAP_AV";
            case HR_PREVLAP_AVMAX:
                return "HR_PREVLAP_AVMAX";
            case HR_PREVLAP_MAX:
                return "HR_PREVLAP_MAX";
            case HR_WORKOUT_AV:
                return "HR_WORKOUT_AV";
            case HR_WORKOUT_AVMAX:
                return "HR_WORKOUT_AVMAX";
            case HR_WORKOUT_MAX:
                return "HR_WORKOUT_MAX";
            case LAP_NUMBER:
                return "LAP_NUMBER";
            case SPEED_CURRENT:
                return "SPEED_CURRENT";
            case SPEED_LAP_AV:
                return "SPEED_LAP_AV";
            case SPEED_LAP_AVMAX:
                return "SPEED_LAP_AVMAX";
            case SPEED_LAP_MAX:
                return "SPEED_LAP_MAX";
            case SPEED_PREVLAP_AV:
                return "SPEED_PREVLAP_AV";
            case SPEED_PREVLAP_AVMAX:
                return "SPEED_PREVLAP_AVMAX";
            case SPEED_PREVLAP_MAX:
                return "SPEED_PREVLAP_MAX";
            case SPEED_WORKOUT_AV:
                return "SPEED_WORKOUT_AV";
            case SPEED_WORKOUT_AVMAX:
                return "SPEED_WORKOUT_AVMAX";
            case SPEED_WORKOUT_MAX:
                return "SPEED_WORKOUT_MAX";
            case TEMPLATE:
                return "TEMPLATE";
            case TIME_CURRENT_12H:
                return "TIME_CURRENT_12H";
            case TIME_CURRENT_12H_NOAMPM:
                return "TIME_CURRENT_12H_NOAMP";
            case TIME_CURRENT_24H:
                return "TIME_CURRENT_24H";
            case TIME_CURRENT_SYS:
                return "TIME_CURRENT_SYS";
            case TIME_CURRENT_HHMMSS:
                return "TIME_CURRENT_HHMMSS";
            case TIME_LAP:
                return "TIME_LAP";
            case TIME_PREVLAP:
                return "TIME_PREVLAP";
            case TIME_WORKOUT:
                return "TIME_WORKOUT";
            case WORKOUT_STATE:
                return "WORKOUT_STATE";
            case PLAIN_TEXT:
                return "PLAIN_TEXT";
            case ANCS_NOTIF_COUNT:
                return "ANCS_NOTIF_COUNT";
            case PREVLAP_NUMBER:
                return "PREVLAP_NUMBER";
            // An int outside 0..56 can still reach this branch despite the annotation. If
            // Logger.assert_ returns, the result is "" as the javadoc states, and getUpdateKey
            // then turns that into ".value".
            default:
                Logger.assert_(dataType);
                return "";
        }
    }

    /**
     * Inverse of toString: an exact, case-sensitive match on a name gives the boxed code, e.g.
     * "GRADE" gives 17, and toString(fromString(s)) equals s for each name accepted here.
     */
    @Nullable
    public static Integer fromString(@NonNull String string) {
        int displayDataType;
        // Switching on a null String throws NullPointerException in Java, so a null argument never
        // reaches the default branch or returns null.
        switch (string) {
            case "ANCS_NOTIF_COUNT":
                displayDataType = ANCS_NOTIF_COUNT;
                break;
            case "BIKE_CAD_CURRENT":
                displayDataType = BIKE_CAD_CURRENT;
                break;
            case "BIKE_CAD_LAP_AV":
                displayDataType = BIKE_CAD_LAP_AV;
                break;
            case "BIKE_CAD_LAP_AVMAX":
                displayDataType = BIKE_CAD_LAP_AVMAX;
                break;
            case "BIKE_CAD_LAP_MAX":
                displayDataType = BIKE_CAD_LAP_MAX;
                break;
            case "BIKE_CAD_PREVLAP_AV":
                displayDataType = BIKE_CAD_PREVLAP_AV;
                break;
            case "BIKE_CAD_PREVLAP_AVMAX":
                displayDataType = BIKE_CAD_PREVLAP_AVMAX;
                break;
            case "BIKE_CAD_PREVLAP_MAX":
                displayDataType = BIKE_CAD_PREVLAP_MAX;
                break;
            case "BIKE_CAD_WORKOUT_AV":
                displayDataType = BIKE_CAD_WORKOUT_AV;
                break;
            case "BIKE_CAD_WORKOUT_AVMAX":
                displayDataType = BIKE_CAD_WORKOUT_AVMAX;
                break;
            case "BIKE_CAD_WORKOUT_MAX":
                displayDataType = BIKE_CAD_WORKOUT_MAX;
                break;
            case "BIKE_POWER_CURRENT":
                displayDataType = BIKE_POWER_CURRENT;
                break;
            case "CALORIES":
                displayDataType = CALORIES;
                break;
            case "CALORIES_PER_HR":
                displayDataType = CALORIES_PER_HR;
                break;
            case "CLIMB":
                displayDataType = CLIMB;
                break;
            case "DISTANCE_LAP":
                displayDataType = DISTANCE_LAP;
                break;
            case "DISTANCE_PREVLAP":
                displayDataType = DISTANCE_PREVLAP;
                break;
            case "DISTANCE_WORKOUT":
                displayDataType = DISTANCE_WORKOUT;
                break;
            case "ELEVATION":
                displayDataType = ELEVATION;
                break;
            case "GCT":
                displayDataType = GCT;
                break;
            case "GRADE":
                displayDataType = GRADE;
                break;
            case "HR_CURRENT":
                displayDataType = HR_CURRENT;
                break;
            case "HR_LAP_AV":
                displayDataType = HR_LAP_AV;
                break;
            case "HR_LAP_AVMAX":
                displayDataType = HR_LAP_AVMAX;
                break;
            case "HR_LAP_MAX":
                displayDataType = HR_LAP_MAX;
                break;
            case "HR_PREVLAP_AV":
                displayDataType = HR_PREVLAP_AV;
                break;
            case "HR_PREVLAP_AVMAX":
                displayDataType = HR_PREVLAP_AVMAX;
                break;
            case "HR_PREVLAP_MAX":
                displayDataType = HR_PREVLAP_MAX;
                break;
            case "HR_WORKOUT_AV":
                displayDataType = HR_WORKOUT_AV;
                break;
            case "HR_WORKOUT_AVMAX":
                displayDataType = HR_WORKOUT_AVMAX;
                break;
            case "HR_WORKOUT_MAX":
                displayDataType = HR_WORKOUT_MAX;
                break;
            case "LAP_NUMBER":
                displayDataType = LAP_NUMBER;
                break;
            case "PLAIN_TEXT":
                displayDataType = PLAIN_TEXT;
                break;
            case "PREVLAP_NUMBER":
                displayDataType = PREVLAP_NUMBER;
                break;
            case "SPEED_CURRENT":
                displayDataType = SPEED_CURRENT;
                break;
            case "SPEED_LAP_AV":
                displayDataType = SPEED_LAP_AV;
                break;
            case "SPEED_LAP_AVMAX":
                displayDataType = SPEED_LAP_AVMAX;
                break;
            case "SPEED_LAP_MAX":
                displayDataType = SPEED_LAP_MAX;
                break;
            case "SPEED_PREVLAP_AV":
                displayDataType = SPEED_PREVLAP_AV;
                break;
            case "SPEED_PREVLAP_AVMAX":
                displayDataType = SPEED_PREVLAP_AVMAX;
                break;
            case "SPEED_PREVLAP_MAX":
                displayDataType = SPEED_PREVLAP_MAX;
                break;
            case "SPEED_WORKOUT_AV":
                displayDataType = SPEED_WORKOUT_AV;
                break;
            case "SPEED_WORKOUT_AVMAX":
                displayDataType = SPEED_WORKOUT_AVMAX;
                break;
            case "SPEED_WORKOUT_MAX":
                displayDataType = SPEED_WORKOUT_MAX;
                break;
            case "SMOOTHNESS":
                displayDataType = SMOOTHNESS;
                break;
            case "TEMPERATURE":
                displayDataType = TEMPERATURE;
                break;
            case "TEMPLATE":
                displayDataType = TEMPLATE;
                break;
            case "TIME_CURRENT_12H":
                displayDataType = TIME_CURRENT_12H;
                break;
            case "TIME_CURRENT_12H_NOAMP":
                displayDataType = TIME_CURRENT_12H_NOAMPM;
                break;
            case "TIME_CURRENT_24H":
                displayDataType = TIME_CURRENT_24H;
                break;
            case "TIME_CURRENT_SYS":
                displayDataType = TIME_CURRENT_SYS;
                break;
            case "TIME_CURRENT_HHMMSS":
                displayDataType = TIME_CURRENT_HHMMSS;
                break;
            case "TIME_LAP":
                displayDataType = TIME_LAP;
                break;
            case "TIME_PREVLAP":
                displayDataType = TIME_PREVLAP;
                break;
            case "TIME_WORKOUT":
                displayDataType = TIME_WORKOUT;
                break;
            case "VERTOSC":
                displayDataType = VERTOSC;
                break;
            case "WORKOUT_STATE":
                displayDataType = WORKOUT_STATE;
                break;
            // Any other text, including "" or "grade" in lower case, is logged together with the
            // rejected string and yields null. Unboxing that null into an int would throw
            // NullPointerException, so callers have to check the result first.
            default:
                LOG.e("fromString unrecognized type", string);
                return null;
        }
        // Every path that reaches this line has assigned the variable in a case, which is why it
        // compiles without an initial value; the int is boxed to Integer on return.
        return displayDataType;
    }

    /**
     * @param dataType
     * @return null if invalid dataType
     */
    public static String getSampleValue(@DisplayDataTypeEnum int dataType) {
        // Returns fixed preview text, not live readings. Within the cadence, heart-rate and speed
        // groups, the lap, previous-lap and workout variants share the same samples, e.g. all
        // three SPEED_*_AVMAX codes give "23.4 / 45.3".
        switch (dataType) {
            case BIKE_CAD_CURRENT:
                return "67";
            case BIKE_CAD_LAP_AV:
                return "55";
            case BIKE_CAD_LAP_AVMAX:
                return "55 / 78";
            case BIKE_CAD_LAP_MAX:
                return "78";
            case BIKE_CAD_PREVLAP_AV:
                return "55";
            case BIKE_CAD_PREVLAP_AVMAX:
                return "55 / 78";
            case BIKE_CAD_PREVLAP_MAX:
                return "78";
            case BIKE_CAD_WORKOUT_AV:
                return "55";
            case BIKE_CAD_WORKOUT_AVMAX:
                return "55 / 78";
            case BIKE_CAD_WORKOUT_MAX:
                return "78";
            case BIKE_POWER_CURRENT:
                return "143";
            case CALORIES:
                return "1254";
            case CALORIES_PER_HR:
                return "12";
            case DISTANCE_LAP:
                return "5.1";
            case DISTANCE_PREVLAP:
                return "4.4";
            case DISTANCE_WORKOUT:
                return "45.1";
            case ELEVATION:
                return "123";
            case GRADE:
                return "12";
            case TEMPERATURE:
                return "14";
            case CLIMB:
                return "32";
            case SMOOTHNESS:
                return "99";
            case GCT:
                return "324";
            case VERTOSC:
                return "12";
            case HR_CURRENT:
                return "125";
            case HR_LAP_AV:
                return "114";
            case HR_LAP_AVMAX:
                return "123 / 150";
            case HR_LAP_MAX:
                return "150";
            case HR_PREVLAP_AV:
                return "114";
            case HR_PREVLAP_AVMAX:
                return "123 / 150";
            case HR_PREVLAP_MAX:
                return "150";
            case HR_WORKOUT_AV:
                return "114";
            case HR_WORKOUT_AVMAX:
                return "123 / 150";
            case HR_WORKOUT_MAX:
                return "150";
            case LAP_NUMBER:
                return "67";
            case SPEED_CURRENT:
                return "35.8";
            case SPEED_LAP_AV:
                return "23.4";
            case SPEED_LAP_AVMAX:
                return "23.4 / 45.3";
            case SPEED_LAP_MAX:
                return "45.3";
            case SPEED_PREVLAP_AV:
                return "23.4";
            case SPEED_PREVLAP_AVMAX:
                return "23.4 / 45.3";
            case SPEED_PREVLAP_MAX:
                return "45.3";
            case SPEED_WORKOUT_AV:
                return "23.4";
            case SPEED_WORKOUT_AVMAX:
                return "23.4 / 45.3";
            case SPEED_WORKOUT_MAX:
                return "45.3";
            case TEMPLATE:
                return "00";
            case TIME_CURRENT_12H:
                return "11:34 PM";
            case TIME_CURRENT_12H_NOAMPM:
                return "11:34";
            case TIME_CURRENT_24H:
                return "23:34";
            case TIME_CURRENT_SYS:
                return "23:34";
            case TIME_CURRENT_HHMMSS:
                return "23:34:55";
            case TIME_LAP:
                return "11:43";
            case TIME_PREVLAP:
                return "12:54";
            case TIME_WORKOUT:
                return "1:23:51";
            case WORKOUT_STATE:
                return "PAUSED";
            case PLAIN_TEXT:
                return "TEXT";
            case ANCS_NOTIF_COUNT:
                return "123";
            case PREVLAP_NUMBER:
                return "66";
            // Unlike toString's "", this default returns null, as this method's javadoc states, so
            // text built from the result has to handle null.
            default:
                Logger.assert_(dataType);
                return null;
        }
    }

    /**
     * This parameter lacks the DisplayDataTypeEnum annotation, so lint does not check callers. The
     * name comes from toString, e.g. SPEED_CURRENT (34) gives "SPEED_CURRENT.value" and
     * TIME_CURRENT_12H_NOAMPM gives "TIME_CURRENT_12H_NOAMP.value".
     */
    public static String getUpdateKey(int dataType) {
        return toString(dataType) + "." + VALUE_KEY;
    }

    /**
     * Groups codes by measurement and returns one icon number per group. Numbers repeat across
     * unrelated groups: calories and heart rate both give 2, and SMOOTHNESS, GCT, VERTOSC and
     * PLAIN_TEXT all give 16. For each code, getDefaultIconString encodes the same number this
     * method returns.
     */
    public static int getDefaultIcon(@DisplayDataTypeEnum int dataType) {
        switch (dataType) {

            case BIKE_CAD_CURRENT:
            case BIKE_CAD_LAP_AV:
            case BIKE_CAD_LAP_AVMAX:
            case BIKE_CAD_LAP_MAX:
            case BIKE_CAD_PREVLAP_AV:
            case BIKE_CAD_PREVLAP_AVMAX:
            case BIKE_CAD_PREVLAP_MAX:
            case BIKE_CAD_WORKOUT_AV:
            case BIKE_CAD_WORKOUT_AVMAX:
            case BIKE_CAD_WORKOUT_MAX:
                return 9;

            case BIKE_POWER_CURRENT:
                return 5;

            case CALORIES:
            case CALORIES_PER_HR:
                return 2;

            case DISTANCE_LAP:
            case DISTANCE_PREVLAP:
            case DISTANCE_WORKOUT:
                return 6;

            case ELEVATION:
                return 7;

            case GRADE:
                return 3;

            case TEMPERATURE:
                return 12;

            case CLIMB:
                return 13;

            // These three codes have no group number of their own and share 16 with PLAIN_TEXT and
            // with the default branch.
            case SMOOTHNESS:
            case GCT:
            case VERTOSC:
                return 16;

            case HR_CURRENT:
            case HR_LAP_AV:
            case HR_LAP_AVMAX:
            case HR_LAP_MAX:
            case HR_PREVLAP_AV:
            case HR_PREVLAP_AVMAX:
            case HR_PREVLAP_MAX:
            case HR_WORKOUT_AV:
            case HR_WORKOUT_AVMAX:
            case HR_WORKOUT_MAX:
                return 2;

            case LAP_NUMBER:
            case PREVLAP_NUMBER:
                return 4;

            case SPEED_CURRENT:
            case SPEED_LAP_AV:
            case SPEED_LAP_AVMAX:
            case SPEED_LAP_MAX:
            case SPEED_PREVLAP_AV:
            case SPEED_PREVLAP_AVMAX:
            case SPEED_PREVLAP_MAX:
            case SPEED_WORKOUT_AV:
            case SPEED_WORKOUT_AVMAX:
            case SPEED_WORKOUT_MAX:
                return 11;

            case TEMPLATE:
                return 10;

            case TIME_CURRENT_12H:
            case TIME_CURRENT_12H_NOAMPM:
            case TIME_CURRENT_24H:
            case TIME_CURRENT_SYS:
            case TIME_CURRENT_HHMMSS:
            case TIME_LAP:
            case TIME_PREVLAP:
            case TIME_WORKOUT:
                return 1;

            case WORKOUT_STATE:
                return 14;

            case PLAIN_TEXT:
                return 16;

            case ANCS_NOTIF_COUNT:
                return 15;

            // If Logger.assert_ returns, the fallback is 16, not an error value, so a caller
            // cannot tell an unknown code from PLAIN_TEXT.
            default:
                Logger.assert_(dataType);
                return 16;
        }
    }

    /**
     * Repeats getDefaultIcon's mapping case by case and passes the number to DisplayIcon.encode,
     * so for each code the result equals DisplayIcon.encode(getDefaultIcon(code)). The two
     * switches are separate, so an icon change has to be made in both to keep them equal.
     */
    public static String getDefaultIconString(@DisplayDataTypeEnum int dataType) {
        switch (dataType) {

            case BIKE_CAD_CURRENT:
                return DisplayIcon.encode(9);
            case BIKE_CAD_LAP_AV:
                return DisplayIcon.encode(9);
            case BIKE_CAD_LAP_AVMAX:
                return DisplayIcon.encode(9);
            case BIKE_CAD_LAP_MAX:
                return DisplayIcon.encode(9);
            case BIKE_CAD_PREVLAP_AV:
                return DisplayIcon.encode(9);
            case BIKE_CAD_PREVLAP_AVMAX:
                return DisplayIcon.encode(9);
            case BIKE_CAD_PREVLAP_MAX:
                return DisplayIcon.encode(9);
            case BIKE_CAD_WORKOUT_AV:
                return DisplayIcon.encode(9);
            case BIKE_CAD_WORKOUT_AVMAX:
                return DisplayIcon.encode(9);
            case BIKE_CAD_WORKOUT_MAX:
                return DisplayIcon.encode(9);

            case BIKE_POWER_CURRENT:
                return DisplayIcon.encode(5);

            case CALORIES:
                return DisplayIcon.encode(2);
            case CALORIES_PER_HR:
                return DisplayIcon.encode(2);

            case DISTANCE_LAP:
                return DisplayIcon.encode(6);
            case DISTANCE_PREVLAP:
                return DisplayIcon.encode(6);
            case DISTANCE_WORKOUT:
                return DisplayIcon.encode(6);

            case ELEVATION:
                return DisplayIcon.encode(7);

            case GRADE:
                return DisplayIcon.encode(3);

            case TEMPERATURE:
                return DisplayIcon.encode(12);

            case CLIMB:
                return DisplayIcon.encode(13);

            case SMOOTHNESS:
                return DisplayIcon.encode(16);
            case GCT:
                return DisplayIcon.encode(16);
            case VERTOSC:
                return DisplayIcon.encode(16);

            case HR_CURRENT:
                return DisplayIcon.encode(2);
            case HR_LAP_AV:
                return DisplayIcon.encode(2);
            case HR_LAP_AVMAX:
                return DisplayIcon.encode(2);
            case HR_LAP_MAX:
                return DisplayIcon.encode(2);
            case HR_PREVLAP_AV:
                return DisplayIcon.encode(2);
            case HR_PREVLAP_AVMAX:
                return DisplayIcon.encode(2);
            case HR_PREVLAP_MAX:
                return DisplayIcon.encode(2);
            case HR_WORKOUT_AV:
                return DisplayIcon.encode(2);
            case HR_WORKOUT_AVMAX:
                return DisplayIcon.encode(2);
            case HR_WORKOUT_MAX:
                return DisplayIcon.encode(2);

            case LAP_NUMBER:
                return DisplayIcon.encode(4);
            case PREVLAP_NUMBER:
                return DisplayIcon.encode(4);

            case SPEED_CURRENT:
                return DisplayIcon.encode(11);
            case SPEED_LAP_AV:
                return DisplayIcon.encode(11);
            case SPEED_LAP_AVMAX:
                return DisplayIcon.encode(11);
            case SPEED_LAP_MAX:
                return DisplayIcon.encode(11);
            case SPEED_PREVLAP_AV:
                return DisplayIcon.encode(11);
            case SPEED_PREVLAP_AVMAX:
                return DisplayIcon.encode(11);
            case SPEED_PREVLAP_MAX:
                return DisplayIcon.encode(11);
            case SPEED_WORKOUT_AV:
                return DisplayIcon.encode(11);
            case SPEED_WORKOUT_AVMAX:
                return DisplayIcon.encode(11);
            case SPEED_WORKOUT_MAX:
                return DisplayIcon.encode(11);

            case TEMPLATE:
                return DisplayIcon.encode(10);

            case TIME_CURRENT_12H:
                return DisplayIcon.encode(1);
            case TIME_CURRENT_12H_NOAMPM:
                return DisplayIcon.encode(1);
            case TIME_CURRENT_24H:
                return DisplayIcon.encode(1);
            case TIME_CURRENT_SYS:
                return DisplayIcon.encode(1);
            case TIME_CURRENT_HHMMSS:
                return DisplayIcon.encode(1);
            case TIME_LAP:
                return DisplayIcon.encode(1);
            case TIME_PREVLAP:
                return DisplayIcon.encode(1);
            case TIME_WORKOUT:
                return DisplayIcon.encode(1);

            case WORKOUT_STATE:
                return DisplayIcon.encode(14);

            case ANCS_NOTIF_COUNT:
                return DisplayIcon.encode(15);

            case PLAIN_TEXT:
                return DisplayIcon.encode(16);

            // Uses the same fallback number as getDefaultIcon's default, so unknown codes get the
            // encoding of 16.
            default:
                Logger.assert_(dataType);
                return DisplayIcon.encode(16);
        }
    }
}
