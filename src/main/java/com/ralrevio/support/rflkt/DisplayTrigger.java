/*
 * Defines eight integer codes, 0 through 7, for the events that can drive a display, with VALUES
 * listing every code. isPopup sorts the codes into popup and non-popup events. toString and
 * fromString convert between a code and its name through the private string constants at the end
 * of the class. Any value outside the eight codes is reported through Logger.assert_ and then gets
 * a fallback result instead of an exception.
 */
package com.ralrevio.support.rflkt;

import com.ralrevio.common.log.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DisplayTrigger {
    
    public static final int WORKOUT_START = 0;
    
    public static final int WORKOUT_PAUSE = 1;
    
    public static final int WORKOUT_RESUME = 2;
    
    public static final int WORKOUT_STOP = 3;
    
    public static final int LAP = 4;
    
    public static final int WORKOUT_STATE = 5;
    
    public static final int NO_HR_PRESENT = 6;
    
    public static final int HR_PRESENT = 7;
    
    /**
     * Each entry sits at the index equal to its own code, so VALUES[i] == i for i from 0 to 7.
     */
    public static final int[] VALUES = {
        WORKOUT_START,
        WORKOUT_PAUSE,
        WORKOUT_RESUME,
        WORKOUT_STOP,
        LAP,
        WORKOUT_STATE,
        NO_HR_PRESENT,
        HR_PRESENT,
    };
    
    /**
     * SOURCE retention means the annotation is dropped at compile time; it only marks parameters
     * and returns as display trigger codes and does no runtime check.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DisplayTriggerEnum {}
    
    /**
     * Only LAP and WORKOUT_STATE count as popups; an unknown code such as 9 is logged and treated
     * as not a popup.
     */
    public static boolean isPopup(@DisplayTriggerEnum int displayTrigger) {
        switch (displayTrigger) {
            case WORKOUT_START:
            case WORKOUT_PAUSE:
            case WORKOUT_RESUME:
            case WORKOUT_STOP:
            case NO_HR_PRESENT:
            case HR_PRESENT:
                return false;
            case LAP:
            case WORKOUT_STATE:
                return true;
            default:
                Logger.assert_(displayTrigger);
                return false;
        }
    }
    
    /**
     * An unknown code is logged and turned into a placeholder name, so 9 gives "UNKNOWN_9", which
     * fromString does not accept back.
     */
    public static String toString(@DisplayTriggerEnum int displayTrigger) {
        switch (displayTrigger) {
            case WORKOUT_START:     return WORKOUT_START_STR;
            case WORKOUT_PAUSE:     return WORKOUT_PAUSE_STR;
            case WORKOUT_RESUME:    return WORKOUT_RESUME_STR;
            case WORKOUT_STOP:      return WORKOUT_STOP_STR;
            case LAP:               return LAP_STR;
            case WORKOUT_STATE:     return WORKOUT_STATE_STR;
            case NO_HR_PRESENT:     return NO_HR_PRESENT_STR;
            case HR_PRESENT:        return HR_PRESENT_STR;
            default:
                Logger.assert_(displayTrigger);
                return "UNKNOWN_" + displayTrigger;
        }
    }
    
    @DisplayTriggerEnum
    public static Integer fromString(String displayTrigger) {
        switch (displayTrigger) {
            case WORKOUT_START_STR:     return WORKOUT_START;
            case WORKOUT_PAUSE_STR:     return WORKOUT_PAUSE;
            case WORKOUT_RESUME_STR:    return WORKOUT_RESUME;
            case WORKOUT_STOP_STR:      return WORKOUT_STOP;
            case LAP_STR:               return LAP;
            case WORKOUT_STATE_STR:     return WORKOUT_STATE;
            case NO_HR_PRESENT_STR:     return NO_HR_PRESENT;
            case HR_PRESENT_STR:        return HR_PRESENT;
            default:
                Logger.assert_(displayTrigger);
                return null;
        }
    }

    /**
     * These must stay compile-time constants because fromString uses them as case labels; each
     * text equals its constant's name, so toString and fromString round-trip for all eight codes.
     */
    private static final String WORKOUT_START_STR = "WORKOUT_START";
    private static final String WORKOUT_PAUSE_STR = "WORKOUT_PAUSE";
    private static final String WORKOUT_RESUME_STR = "WORKOUT_RESUME";
    private static final String WORKOUT_STOP_STR = "WORKOUT_STOP";
    private static final String LAP_STR = "LAP";
    private static final String WORKOUT_STATE_STR = "WORKOUT_STATE";
    private static final String NO_HR_PRESENT_STR = "NO_HR_PRESENT";
    private static final String HR_PRESENT_STR = "HR_PRESENT";
    
}
