/*
 * Turns the integer and enum codes that configure display widgets, buttons, icons and triggers
 * into readable text from the app's Android string resources, and maps button functions to
 * drawable resource ids. Every method is static and keeps no state; each string lookup takes a
 * Context only to reach its Resources, then picks one string with a switch on the code. Two
 * methods also branch on an integer device type, where 0 and 1 carry the existing ECHO and RFLKT
 * comments, and type 2 is grouped with a different family in each of those two methods. Codes
 * outside a table are passed to Logger.assert_ and then turned into a fallback value rather than
 * an exception, so an unexpected code surfaces as placeholder text or a default icon.
 */
package com.ralrevio.support.rflkt;

import android.content.Context;
import android.content.res.Resources;

import com.ralrevio.common.log.Logger;
import com.ralrevio.support.R;

/**
 * Has no fields and only static methods, so callers use it without an instance and calls from any
 * thread share no mutable state here.
 */
public class DisplayValueResourceMapper {

    /**
     * Returns the default title for a widget that shows displayValue on a device of deviceType,
     * picking between the ECHO-prefixed and RFLKT-prefixed string tables. Device types 0 and 2
     * both read the ECHO table and type 1 reads the RFLKT table; for example deviceType 2 with
     * displayValue 23 returns DisplayDataType_ECHO_HR_CURRENT. The codes 0 to 56 follow the same
     * order of resource-name suffixes as getDisplayDataTypeStr except at 55 and 56, so a new code
     * needs a case in both device tables here as well as there. The context must be non-null,
     * since getResources is called before any check.
     */
    public static String getDefaultWidgetTitleStr(Context context, int displayValue, int deviceType) {
        // Fetched once and shared by whichever branch returns; getString resolves against the
        // current configuration, so the title follows the device locale.
        Resources res = context.getResources();
        // Every branch of each inner switch returns, its default included, so control never falls
        // from the case 0 and 2 block into the case 1 block; an inner case added without a return
        // would fall through into the RFLKT table.
        switch (deviceType) {
            case 0: // ECHO
            case 2:
                // ECHO-prefixed table, used for device types 0 and 2 alike.
                switch (displayValue) {
                    case 0: return res.getString(R.string.DisplayDataType_ECHO_BIKE_CAD_CURRENT);
                    case 1: return res.getString(R.string.DisplayDataType_ECHO_BIKE_CAD_LAP_AV);
                    case 2: return res.getString(R.string.DisplayDataType_ECHO_BIKE_CAD_LAP_AVMAX);
                    case 3: return res.getString(R.string.DisplayDataType_ECHO_BIKE_CAD_LAP_MAX);
                    case 4: return res.getString(R.string.DisplayDataType_ECHO_BIKE_CAD_PREVLAP_AV);
                    case 5: return res.getString(R.string.DisplayDataType_ECHO_BIKE_CAD_PREVLAP_AVMAX);
                    case 6: return res.getString(R.string.DisplayDataType_ECHO_BIKE_CAD_PREVLAP_MAX);
                    case 7: return res.getString(R.string.DisplayDataType_ECHO_BIKE_CAD_WORKOUT_AV);
                    case 8: return res.getString(R.string.DisplayDataType_ECHO_BIKE_CAD_WORKOUT_AVMAX);
                    case 9: return res.getString(R.string.DisplayDataType_ECHO_BIKE_CAD_WORKOUT_MAX);
                    case 10: return res.getString(R.string.DisplayDataType_ECHO_BIKE_POWER_CURRENT);
                    case 11: return res.getString(R.string.DisplayDataType_ECHO_CALORIES);
                    case 12: return res.getString(R.string.DisplayDataType_ECHO_CALORIES_PER_HR);
                    case 13: return res.getString(R.string.DisplayDataType_ECHO_DISTANCE_LAP);
                    case 14: return res.getString(R.string.DisplayDataType_ECHO_DISTANCE_PREVLAP);
                    case 15: return res.getString(R.string.DisplayDataType_ECHO_DISTANCE_WORKOUT);
                    case 16: return res.getString(R.string.DisplayDataType_ECHO_ELEVATION);
                    case 17: return res.getString(R.string.DisplayDataType_ECHO_GRADE);
                    case 18: return res.getString(R.string.DisplayDataType_ECHO_TEMPERATURE);
                    case 19: return res.getString(R.string.DisplayDataType_ECHO_CLIMB);
                    case 20: return res.getString(R.string.DisplayDataType_ECHO_SMOOTHNESS);
                    case 21: return res.getString(R.string.DisplayDataType_ECHO_GCT);
                    case 22: return res.getString(R.string.DisplayDataType_ECHO_VERTOSC);
                    case 23: return res.getString(R.string.DisplayDataType_ECHO_HR_CURRENT);
                    case 24: return res.getString(R.string.DisplayDataType_ECHO_HR_LAP_AV);
                    case 25: return res.getString(R.string.DisplayDataType_ECHO_HR_LAP_AVMAX);
                    case 26: return res.getString(R.string.DisplayDataType_ECHO_HR_LAP_MAX);
                    case 27: return res.getString(R.string.DisplayDataType_ECHO_HR_PREVLAP_AV);
                    case 28: return res.getString(R.string.DisplayDataType_ECHO_HR_PREVLAP_AVMAX);
                    case 29: return res.getString(R.string.DisplayDataType_ECHO_HR_PREVLAP_MAX);
                    case 30: return res.getString(R.string.DisplayDataType_ECHO_HR_WORKOUT_AV);
                    case 31: return res.getString(R.string.DisplayDataType_ECHO_HR_WORKOUT_AVMAX);
                    case 32: return res.getString(R.string.DisplayDataType_ECHO_HR_WORKOUT_MAX);
                    case 33: return res.getString(R.string.DisplayDataType_ECHO_LAP_NUMBER);
                    case 34: return res.getString(R.string.DisplayDataType_ECHO_SPEED_CURRENT);
                    case 35: return res.getString(R.string.DisplayDataType_ECHO_SPEED_LAP_AV);
                    case 36: return res.getString(R.string.DisplayDataType_ECHO_SPEED_LAP_AVMAX);
                    case 37: return res.getString(R.string.DisplayDataType_ECHO_SPEED_LAP_MAX);
                    case 38: return res.getString(R.string.DisplayDataType_ECHO_SPEED_PREVLAP_AV);
                    case 39: return res.getString(R.string.DisplayDataType_ECHO_SPEED_PREVLAP_AVMAX);
                    case 40: return res.getString(R.string.DisplayDataType_ECHO_SPEED_PREVLAP_MAX);
                    case 41: return res.getString(R.string.DisplayDataType_ECHO_SPEED_WORKOUT_AV);
                    case 42: return res.getString(R.string.DisplayDataType_ECHO_SPEED_WORKOUT_AVMAX);
                    case 43: return res.getString(R.string.DisplayDataType_ECHO_SPEED_WORKOUT_MAX);
                    case 44: return res.getString(R.string.DisplayDataType_ECHO_TEMPLATE);
                    case 45: return res.getString(R.string.DisplayDataType_ECHO_TIME_CURRENT_12H);
                    case 46: return res.getString(R.string.DisplayDataType_ECHO_TIME_CURRENT_12H_NOAMPM);
                    case 47: return res.getString(R.string.DisplayDataType_ECHO_TIME_CURRENT_24H);
                    case 48: return res.getString(R.string.DisplayDataType_ECHO_TIME_CURRENT_SYS);
                    case 49: return res.getString(R.string.DisplayDataType_ECHO_TIME_CURRENT_HHMMSS);
                    case 50: return res.getString(R.string.DisplayDataType_ECHO_TIME_LAP);
                    case 51: return res.getString(R.string.DisplayDataType_ECHO_TIME_PREVLAP);
                    case 52: return res.getString(R.string.DisplayDataType_ECHO_TIME_WORKOUT);
                    case 53: return res.getString(R.string.DisplayDataType_ECHO_WORKOUT_STATE);
                    // Codes 54, 55 and 56 all resolve to the one ECHO_PLAIN_TEXT string here,
                    // whereas the RFLKT table gives 56 its own PREVLAP_NUMBER string and
                    // getDisplayDataTypeStr gives both 55 and 56 their own strings.
                    case 54: return res.getString(R.string.DisplayDataType_ECHO_PLAIN_TEXT);
                    case 55: return res.getString(R.string.DisplayDataType_ECHO_PLAIN_TEXT);
                    case 56: return res.getString(R.string.DisplayDataType_ECHO_PLAIN_TEXT);
                    // Any code outside 0 to 56, negatives included, is handed to Logger.assert_
                    // and then yields a placeholder built from the code itself, so 57 gives
                    // "UNKNOWN_57".
                    default:
                        Logger.assert_(displayValue);
                        return "UNKNOWN_" + displayValue;
                }
            // Only device type 1 reaches the RFLKT-prefixed titles in this method.
            case 1: // RFLKT
                switch (displayValue) {
                    case 0: return res.getString(R.string.DisplayDataType_RFLKT_BIKE_CAD_CURRENT);
                    case 1: return res.getString(R.string.DisplayDataType_RFLKT_BIKE_CAD_LAP_AV);
                    case 2: return res.getString(R.string.DisplayDataType_RFLKT_BIKE_CAD_LAP_AVMAX);
                    case 3: return res.getString(R.string.DisplayDataType_RFLKT_BIKE_CAD_LAP_MAX);
                    case 4: return res.getString(R.string.DisplayDataType_RFLKT_BIKE_CAD_PREVLAP_AV);
                    case 5: return res.getString(R.string.DisplayDataType_RFLKT_BIKE_CAD_PREVLAP_AVMAX);
                    case 6: return res.getString(R.string.DisplayDataType_RFLKT_BIKE_CAD_PREVLAP_MAX);
                    case 7: return res.getString(R.string.DisplayDataType_RFLKT_BIKE_CAD_WORKOUT_AV);
                    case 8: return res.getString(R.string.DisplayDataType_RFLKT_BIKE_CAD_WORKOUT_AVMAX);
                    case 9: return res.getString(R.string.DisplayDataType_RFLKT_BIKE_CAD_WORKOUT_MAX);
                    case 10: return res.getString(R.string.DisplayDataType_RFLKT_BIKE_POWER_CURRENT);
                    case 11: return res.getString(R.string.DisplayDataType_RFLKT_CALORIES);
                    case 12: return res.getString(R.string.DisplayDataType_RFLKT_CALORIES_PER_HR);
                    case 13: return res.getString(R.string.DisplayDataType_RFLKT_DISTANCE_LAP);
                    case 14: return res.getString(R.string.DisplayDataType_RFLKT_DISTANCE_PREVLAP);
                    case 15: return res.getString(R.string.DisplayDataType_RFLKT_DISTANCE_WORKOUT);
                    case 16: return res.getString(R.string.DisplayDataType_RFLKT_ELEVATION);
                    case 17: return res.getString(R.string.DisplayDataType_RFLKT_GRADE);
                    case 18: return res.getString(R.string.DisplayDataType_RFLKT_TEMPERATURE);
                    case 19: return res.getString(R.string.DisplayDataType_RFLKT_CLIMB);
                    case 20: return res.getString(R.string.DisplayDataType_RFLKT_SMOOTHNESS);
                    case 21: return res.getString(R.string.DisplayDataType_RFLKT_GCT);
                    case 22: return res.getString(R.string.DisplayDataType_RFLKT_VERTOSC);
                    case 23: return res.getString(R.string.DisplayDataType_RFLKT_HR_CURRENT);
                    case 24: return res.getString(R.string.DisplayDataType_RFLKT_HR_LAP_AV);
                    case 25: return res.getString(R.string.DisplayDataType_RFLKT_HR_LAP_AVMAX);
                    case 26: return res.getString(R.string.DisplayDataType_RFLKT_HR_LAP_MAX);
                    case 27: return res.getString(R.string.DisplayDataType_RFLKT_HR_PREVLAP_AV);
                    case 28: return res.getString(R.string.DisplayDataType_RFLKT_HR_PREVLAP_AVMAX);
                    case 29: return res.getString(R.string.DisplayDataType_RFLKT_HR_PREVLAP_MAX);
                    case 30: return res.getString(R.string.DisplayDataType_RFLKT_HR_WORKOUT_AV);
                    case 31: return res.getString(R.string.DisplayDataType_RFLKT_HR_WORKOUT_AVMAX);
                    case 32: return res.getString(R.string.DisplayDataType_RFLKT_HR_WORKOUT_MAX);
                    case 33: return res.getString(R.string.DisplayDataType_RFLKT_LAP_NUMBER);
                    case 34: return res.getString(R.string.DisplayDataType_RFLKT_SPEED_CURRENT);
                    case 35: return res.getString(R.string.DisplayDataType_RFLKT_SPEED_LAP_AV);
                    case 36: return res.getString(R.string.DisplayDataType_RFLKT_SPEED_LAP_AVMAX);
                    case 37: return res.getString(R.string.DisplayDataType_RFLKT_SPEED_LAP_MAX);
                    case 38: return res.getString(R.string.DisplayDataType_RFLKT_SPEED_PREVLAP_AV);
                    case 39: return res.getString(R.string.DisplayDataType_RFLKT_SPEED_PREVLAP_AVMAX);
                    case 40: return res.getString(R.string.DisplayDataType_RFLKT_SPEED_PREVLAP_MAX);
                    case 41: return res.getString(R.string.DisplayDataType_RFLKT_SPEED_WORKOUT_AV);
                    case 42: return res.getString(R.string.DisplayDataType_RFLKT_SPEED_WORKOUT_AVMAX);
                    case 43: return res.getString(R.string.DisplayDataType_RFLKT_SPEED_WORKOUT_MAX);
                    case 44: return res.getString(R.string.DisplayDataType_RFLKT_TEMPLATE);
                    case 45: return res.getString(R.string.DisplayDataType_RFLKT_TIME_CURRENT_12H);
                    case 46: return res.getString(R.string.DisplayDataType_RFLKT_TIME_CURRENT_12H_NOAMPM);
                    case 47: return res.getString(R.string.DisplayDataType_RFLKT_TIME_CURRENT_24H);
                    case 48: return res.getString(R.string.DisplayDataType_RFLKT_TIME_CURRENT_SYS);
                    case 49: return res.getString(R.string.DisplayDataType_RFLKT_TIME_CURRENT_HHMMSS);
                    case 50: return res.getString(R.string.DisplayDataType_RFLKT_TIME_LAP);
                    case 51: return res.getString(R.string.DisplayDataType_RFLKT_TIME_PREVLAP);
                    case 52: return res.getString(R.string.DisplayDataType_RFLKT_TIME_WORKOUT);
                    case 53: return res.getString(R.string.DisplayDataType_RFLKT_WORKOUT_STATE);
                    // Codes 54 and 55 share RFLKT_PLAIN_TEXT, while 56 maps to
                    // RFLKT_PREVLAP_NUMBER instead of the plain-text string the ECHO table uses.
                    case 54: return res.getString(R.string.DisplayDataType_RFLKT_PLAIN_TEXT);
                    case 55: return res.getString(R.string.DisplayDataType_RFLKT_PLAIN_TEXT);
                    case 56: return res.getString(R.string.DisplayDataType_RFLKT_PREVLAP_NUMBER);
                    // Same fallback as the ECHO table: the code goes to Logger.assert_ and, for
                    // example, 60 returns "UNKNOWN_60".
                    default:
                        Logger.assert_(displayValue);
                        return "UNKNOWN_" + displayValue;
                }
            // An unrecognised device type returns before displayValue is examined, and the
            // placeholder is built from the device type instead, so deviceType 3 gives "UNKNOWN_3"
            // whatever display value was passed.
            default:
                Logger.assert_(deviceType);
                return "UNKNOWN_" + deviceType;
        }
    }

    /**
     * Returns the label for a button bound to function on a device of deviceType, or an assign
     * prompt when function is null. A null deviceType returns null before the context is used, so
     * on that path no string is produced and a null context causes no failure. Unlike
     * getDefaultWidgetTitleStr, this method groups device type 2 with RFLKT rather than ECHO.
     * Unmatched device types or functions give the fixed text "ERR" instead of an "UNKNOWN_"
     * placeholder, so the offending code is not visible in the result.
     */
    public static String getDisplayButtonFunctionStr(Context context, DisplayButtonFunction function, Integer deviceType) {
        // This check must stay first: the switches below unbox deviceType, which would throw a
        // NullPointerException on null.
        if (deviceType == null) {
            return null;
        }

        // Fetched only after the null deviceType check, so the context is touched only when a
        // label will be produced.
        Resources res = context.getResources();
        // Java throws a NullPointerException when switching on a null enum, so the unassigned case
        // has to be handled here, before the function switch below.
        if (function == null) {
            // No function assigned yet
            switch (deviceType) {
                case 0: // ECHO
                    return res.getString(R.string.DisplayButtonFunction_ECHO_assign);
                case 1: // RFLKT
                // Device type 2 shows the same RFLKT assign prompt as type 1.
                case 2:
                    return res.getString(R.string.DisplayButtonFunction_RFLKT_assign);
                // deviceType is non-null here, so only an unlisted number such as 5 arrives; it
                // goes to Logger.assert_ and the label becomes "ERR".
                default:
                    Logger.assert_(deviceType);
                    return "ERR";
            }
        }

        switch (deviceType) {
            case 0: // ECHO
                // function is non-null at this point; each listed constant has its own
                // ECHO-prefixed label, including the two hardware page constants, which get
                // strings separate from PAGE_LEFT and PAGE_RIGHT.
                switch (function) {
                    case LAP: return res.getString(R.string.DisplayButtonFunction_ECHO_LAP);
                    case PAGE_LEFT: return res.getString(R.string.DisplayButtonFunction_ECHO_PAGE_LEFT);
                    case PAGE_RIGHT: return res.getString(R.string.DisplayButtonFunction_ECHO_PAGE_RIGHT);
                    case PLAY_PAUSE_SONG: return res.getString(R.string.DisplayButtonFunction_ECHO_PLAY_PAUSE_SONG);
                    case SKIP_SONG: return res.getString(R.string.DisplayButtonFunction_ECHO_SKIP_SONG);
                    case START_STOP_WORKOUT: return res.getString(R.string.DisplayButtonFunction_ECHO_START_STOP_WORKOUT);
                    case TOGGLE_BACKLIGHT: return res.getString(R.string.DisplayButtonFunction_ECHO_TOGGLE_BACKLIGHT);
                    case hardwarePageLeft: return res.getString(R.string.DisplayButtonFunction_ECHO_hardwarePageLeft);
                    case hardwarePageRight: return res.getString(R.string.DisplayButtonFunction_ECHO_hardwarePageRight);
                    // Reached only by a DisplayButtonFunction constant not listed above, so adding
                    // a constant to that enum without a case here makes its ECHO label "ERR".
                    default:
                        Logger.assert_(function);
                        return "ERR";
                }
            case 1: // RFLKT
            // Device type 2 reads the RFLKT button labels, getting exactly the strings type 1
            // gets.
            case 2:
                switch (function) {
                    case LAP: return res.getString(R.string.DisplayButtonFunction_RFLKT_LAP);
                    case PAGE_LEFT: return res.getString(R.string.DisplayButtonFunction_RFLKT_PAGE_LEFT);
                    case PAGE_RIGHT: return res.getString(R.string.DisplayButtonFunction_RFLKT_PAGE_RIGHT);
                    case PLAY_PAUSE_SONG: return res.getString(R.string.DisplayButtonFunction_RFLKT_PLAY_PAUSE_SONG);
                    case SKIP_SONG: return res.getString(R.string.DisplayButtonFunction_RFLKT_SKIP_SONG);
                    case START_STOP_WORKOUT: return res.getString(R.string.DisplayButtonFunction_RFLKT_START_STOP_WORKOUT);
                    case TOGGLE_BACKLIGHT: return res.getString(R.string.DisplayButtonFunction_RFLKT_TOGGLE_BACKLIGHT);
                    case hardwarePageLeft: return res.getString(R.string.DisplayButtonFunction_RFLKT_hardwarePageLeft);
                    case hardwarePageRight: return res.getString(R.string.DisplayButtonFunction_RFLKT_hardwarePageRight);
                    // Same rule as the ECHO table: an unlisted constant is passed to
                    // Logger.assert_ and labelled "ERR".
                    default:
                        Logger.assert_(function);
                        return "ERR";
                }
            // With a non-null function, an unknown device type such as 3 also gives "ERR", the
            // same text an unknown function gives, after passing the device type to
            // Logger.assert_.
            default:
                Logger.assert_(deviceType);
                return "ERR";
        }
    }

    /**
     * Returns the device-independent name of a display data type code from the unprefixed
     * DisplayDataType strings, so it needs no device type. Valid codes run 0 to 56; for instance
     * 34 yields DisplayDataType_SPEED_CURRENT. Code 55 maps to ANCS_NOTIF_COUNT and 56 to
     * PREVLAP_NUMBER here, while the device-specific titles in getDefaultWidgetTitleStr map 55 to
     * their plain-text strings.
     */
    public static String getDisplayDataTypeStr(Context context, int displayValue) {
        Resources res = context.getResources();
        switch (displayValue) {
            case 0: return res.getString(R.string.DisplayDataType_BIKE_CAD_CURRENT);
            case 1: return res.getString(R.string.DisplayDataType_BIKE_CAD_LAP_AV);
            case 2: return res.getString(R.string.DisplayDataType_BIKE_CAD_LAP_AVMAX);
            case 3: return res.getString(R.string.DisplayDataType_BIKE_CAD_LAP_MAX);
            case 4: return res.getString(R.string.DisplayDataType_BIKE_CAD_PREVLAP_AV);
            case 5: return res.getString(R.string.DisplayDataType_BIKE_CAD_PREVLAP_AVMAX);
            case 6: return res.getString(R.string.DisplayDataType_BIKE_CAD_PREVLAP_MAX);
            case 7: return res.getString(R.string.DisplayDataType_BIKE_CAD_WORKOUT_AV);
            case 8: return res.getString(R.string.DisplayDataType_BIKE_CAD_WORKOUT_AVMAX);
            case 9: return res.getString(R.string.DisplayDataType_BIKE_CAD_WORKOUT_MAX);
            case 10: return res.getString(R.string.DisplayDataType_BIKE_POWER_CURRENT);
            case 11: return res.getString(R.string.DisplayDataType_CALORIES);
            case 12: return res.getString(R.string.DisplayDataType_CALORIES_PER_HR);
            case 13: return res.getString(R.string.DisplayDataType_DISTANCE_LAP);
            case 14: return res.getString(R.string.DisplayDataType_DISTANCE_PREVLAP);
            case 15: return res.getString(R.string.DisplayDataType_DISTANCE_WORKOUT);
            case 16: return res.getString(R.string.DisplayDataType_ELEVATION);
            case 17: return res.getString(R.string.DisplayDataType_GRADE);
            case 18: return res.getString(R.string.DisplayDataType_TEMPERATURE);
            case 19: return res.getString(R.string.DisplayDataType_CLIMB);
            case 20: return res.getString(R.string.DisplayDataType_SMOOTHNESS);
            case 21: return res.getString(R.string.DisplayDataType_GCT);
            case 22: return res.getString(R.string.DisplayDataType_VERTOSC);
            case 23: return res.getString(R.string.DisplayDataType_HR_CURRENT);
            case 24: return res.getString(R.string.DisplayDataType_HR_LAP_AV);
            case 25: return res.getString(R.string.DisplayDataType_HR_LAP_AVMAX);
            case 26: return res.getString(R.string.DisplayDataType_HR_LAP_MAX);
            case 27: return res.getString(R.string.DisplayDataType_HR_PREVLAP_AV);
            case 28: return res.getString(R.string.DisplayDataType_HR_PREVLAP_AVMAX);
            case 29: return res.getString(R.string.DisplayDataType_HR_PREVLAP_MAX);
            case 30: return res.getString(R.string.DisplayDataType_HR_WORKOUT_AV);
            case 31: return res.getString(R.string.DisplayDataType_HR_WORKOUT_AVMAX);
            case 32: return res.getString(R.string.DisplayDataType_HR_WORKOUT_MAX);
            case 33: return res.getString(R.string.DisplayDataType_LAP_NUMBER);
            case 34: return res.getString(R.string.DisplayDataType_SPEED_CURRENT);
            case 35: return res.getString(R.string.DisplayDataType_SPEED_LAP_AV);
            case 36: return res.getString(R.string.DisplayDataType_SPEED_LAP_AVMAX);
            case 37: return res.getString(R.string.DisplayDataType_SPEED_LAP_MAX);
            case 38: return res.getString(R.string.DisplayDataType_SPEED_PREVLAP_AV);
            case 39: return res.getString(R.string.DisplayDataType_SPEED_PREVLAP_AVMAX);
            case 40: return res.getString(R.string.DisplayDataType_SPEED_PREVLAP_MAX);
            case 41: return res.getString(R.string.DisplayDataType_SPEED_WORKOUT_AV);
            case 42: return res.getString(R.string.DisplayDataType_SPEED_WORKOUT_AVMAX);
            case 43: return res.getString(R.string.DisplayDataType_SPEED_WORKOUT_MAX);
            case 44: return res.getString(R.string.DisplayDataType_TEMPLATE);
            case 45: return res.getString(R.string.DisplayDataType_TIME_CURRENT_12H);
            case 46: return res.getString(R.string.DisplayDataType_TIME_CURRENT_12H_NOAMPM);
            case 47: return res.getString(R.string.DisplayDataType_TIME_CURRENT_24H);
            case 48: return res.getString(R.string.DisplayDataType_TIME_CURRENT_SYS);
            case 49: return res.getString(R.string.DisplayDataType_TIME_CURRENT_HHMMSS);
            case 50: return res.getString(R.string.DisplayDataType_TIME_LAP);
            case 51: return res.getString(R.string.DisplayDataType_TIME_PREVLAP);
            case 52: return res.getString(R.string.DisplayDataType_TIME_WORKOUT);
            case 53: return res.getString(R.string.DisplayDataType_WORKOUT_STATE);
            case 54: return res.getString(R.string.DisplayDataType_PLAIN_TEXT);
            case 55: return res.getString(R.string.DisplayDataType_ANCS_NOTIF_COUNT);
            case 56: return res.getString(R.string.DisplayDataType_PREVLAP_NUMBER);
            // Codes outside 0 to 56 are passed to Logger.assert_ and returned as a placeholder, so
            // -1 gives "UNKNOWN_-1".
            default:
                Logger.assert_(displayValue);
                return "UNKNOWN_" + displayValue;
        }
    }

    /**
     * Returns the display name of an icon code from 0 to 16; code 16 maps to DisplayIcon_NONE, so
     * having no icon is an ordinary code with its own label rather than the fallback path.
     */
    public static String getDisplayIconStr(Context context, int displayIcon) {
        Resources res = context.getResources();
        switch (displayIcon) {
            case 0:  return res.getString(R.string.DisplayIcon_BATTERY);
            case 1:  return res.getString(R.string.DisplayIcon_CLOCK);
            case 2:  return res.getString(R.string.DisplayIcon_HEART);
            case 3:  return res.getString(R.string.DisplayIcon_HILL);
            case 4:  return res.getString(R.string.DisplayIcon_LAP);
            case 5:  return res.getString(R.string.DisplayIcon_LIGHTNING);
            case 6:  return res.getString(R.string.DisplayIcon_MAP_ARROW);
            case 7:  return res.getString(R.string.DisplayIcon_MOUNTAIN);
            case 8:  return res.getString(R.string.DisplayIcon_MUSIC);
            case 9:  return res.getString(R.string.DisplayIcon_PEDAL);
            case 10: return res.getString(R.string.DisplayIcon_QUESTION_MARK);
            case 11: return res.getString(R.string.DisplayIcon_SPEEDO);
            case 12: return res.getString(R.string.DisplayIcon_THERMOSTAT);
            case 13: return res.getString(R.string.DisplayIcon_UP_ARROW);
            case 14: return res.getString(R.string.DisplayIcon_WORKOUT);
            case 15: return res.getString(R.string.DisplayIcon_EXCLIMATION);
            case 16: return res.getString(R.string.DisplayIcon_NONE);
            // Any other code, such as 17, is passed to Logger.assert_ and returned as
            // "UNKNOWN_17".
            default:
                Logger.assert_(displayIcon);
                return "UNKNOWN_" + displayIcon;
        }
    }

    /**
     * Returns the label of a display trigger code from 0 to 7, following the same
     * switch-and-fallback pattern as the other lookups in this class.
     */
    public static String getDisplayTriggerStr(Context context, int displayTrigger) {
        Resources res = context.getResources();
        switch (displayTrigger) {
            case 0: return res.getString(R.string.DisplayTrigger_WORKOUT_START);
            case 1: return res.getString(R.string.DisplayTrigger_WORKOUT_PAUSE);
            case 2: return res.getString(R.string.DisplayTrigger_WORKOUT_RESUME);
            case 3: return res.getString(R.string.DisplayTrigger_WORKOUT_STOP);
            case 4: return res.getString(R.string.DisplayTrigger_LAP);
            case 5: return res.getString(R.string.DisplayTrigger_WORKOUT_STATE);
            case 6: return res.getString(R.string.DisplayTrigger_NO_HR_PRESENT);
            case 7: return res.getString(R.string.DisplayTrigger_HR_PRESENT);
            // Codes outside 0 to 7, such as 8, go to Logger.assert_ and return "UNKNOWN_8".
            default:
                Logger.assert_(displayTrigger);
                return "UNKNOWN_" + displayTrigger;
        }
    }

    /**
     * Maps a button function to the drawable resource id used to show it; it reads only R.drawable
     * ids and needs no Context. A null function and an unlisted constant both return
     * ic_action_new, so an unassigned button and an unmapped function look the same on screen,
     * though only the latter also calls Logger.assert_.
     */
    public static int toIcon(DisplayButtonFunction function) {
        // Checked before the switch because switching on a null enum would throw a
        // NullPointerException.
        if (function == null) {
            return R.drawable.ic_action_new;
        }

        switch (function) {
            case LAP:
                return R.drawable.ic_action_repeat;
            // The hardware and on-screen page-left functions share the back icon, as the two
            // page-right functions share the forward icon below, so they cannot be told apart by
            // icon alone.
            case hardwarePageLeft:
            case PAGE_LEFT:
                return R.drawable.ic_action_back;
            case hardwarePageRight:
            case PAGE_RIGHT:
                return R.drawable.ic_action_forward;
            case PLAY_PAUSE_SONG:
                return R.drawable.ic_action_play;
            case SKIP_SONG:
                return R.drawable.ic_action_next;
            case START_STOP_WORKOUT:
                return R.drawable.ic_action_play_over_video;
            case TOGGLE_BACKLIGHT:
                return R.drawable.ic_action_brightness_medium;
            // Reached only by a DisplayButtonFunction constant with no case above; it goes to
            // Logger.assert_ and falls back to the same icon as the unassigned state.
            default:
                Logger.assert_(function);
                return R.drawable.ic_action_new;
        }
    }
}
