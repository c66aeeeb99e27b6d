/*
 * Names the display page kinds as int constants, with CruxDisplayPageTypeEnum letting lint check
 * ints passed where a page kind is expected, and answers questions about a page kind. The
 * capability queries, the field-count queries and toString each call CruxObject.checkLoadCrux()
 * first and reach their private native only when it returns true. Otherwise they return a fixed
 * fallback: false, 0 or "ERROR". The is* predicates are plain comparisons that never touch native
 * code.
 */
package com.ralrevio.crux.display;

import androidx.annotation.IntDef;

import com.ralrevio.crux.CruxObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxDisplayPageType {
    
    /**
     * SOURCE retention means the annotation only guides lint and IDE checks; at run time any int
     * can still be passed, so the native queries may receive values outside this list.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({NONE,BOLTAPP_WORKOUT,BOLTAPP_LAP,BOLTAPP_CLIMB,BOLTAPP_MAP,BOLTAPP_KICKR,BOLTAPP_ZOOM,BOLTAPP_GRAPH,BOLTAPP_SEGMENT,MINI_WORKOUT,MINI_LAP,MINI_CADENCE,MINI_HEARTRATE,MINI_CALORIES,MINI_CUSTOM,RNNR_WORKOUT,RNNR_CADENCE,RNNR_LAP,RNNR_CLIMB,RNNR_HEARTRATE,RNNR_POWER,RNNR_CUSTOM,RNNR_LAP_LIST,RNNR_TRAINER,BOLTAPP_PEDAL_MONITOR,RNNR_ACTIVE_SET,RNNR_RESTING_SET,RNNR_MULTISPORT,BOLTAPP_MULTISPORT,BOLTAPP_PLANNED_WORKOUT,RNNR_LAP_PACE,RNNR_PLAN_DIAL,RNNR_PLAN_GRAPH,RNNR_WORK_REST,BOLTAPP_HEADWIND,BOLTAPP_TRAIL})
    public @interface CruxDisplayPageTypeEnum {}


    /**
     * NONE is 255, well outside the 0 to 36 range the page kinds use; 7 and 34 are not assigned to
     * any constant.
     */
    public static final int NONE = 255;
    /**
     * Numbers are not in declaration order across groups, e.g. BOLTAPP_PLANNED_WORKOUT is 15,
     * between MINI_CUSTOM 14 and RNNR_WORKOUT 16. A new kind needs an unused number and an entry
     * in the IntDef list above.
     */
    public static final int BOLTAPP_WORKOUT = 0, BOLTAPP_LAP = 1, BOLTAPP_CLIMB = 2, BOLTAPP_MAP = 3,
            BOLTAPP_KICKR = 4, BOLTAPP_ZOOM = 5, BOLTAPP_GRAPH = 6, BOLTAPP_SEGMENT = 8, BOLTAPP_PEDAL_MONITOR = 25, BOLTAPP_MULTISPORT = 29, BOLTAPP_PLANNED_WORKOUT = 15, BOLTAPP_HEADWIND = 35, BOLTAPP_TRAIL = 36;
    public static final int MINI_WORKOUT = 9, MINI_LAP = 10, MINI_CADENCE = 11, MINI_HEARTRATE = 12,
            MINI_CALORIES = 13, MINI_CUSTOM = 14;
    public static final int RNNR_WORKOUT = 16, RNNR_CADENCE = 17, RNNR_LAP = 18, RNNR_CLIMB = 19,
            RNNR_HEARTRATE = 20, RNNR_POWER = 21, RNNR_CUSTOM = 22, RNNR_LAP_LIST = 23, RNNR_TRAINER = 24, RNNR_ACTIVE_SET = 26, RNNR_RESTING_SET = 27, RNNR_MULTISPORT = 28, RNNR_LAP_PACE = 30, RNNR_PLAN_DIAL = 31, RNNR_PLAN_GRAPH = 32, RNNR_WORK_REST = 33;

    private static native boolean can_delete(@CruxDisplayPageTypeEnum int pageType);

    /**
     * A false result can mean either that the native side says no or that checkLoadCrux() failed;
     * callers cannot tell the two apart.
     */
    public static boolean canDelete(@CruxDisplayPageTypeEnum int pageType) {
        if (!CruxObject.checkLoadCrux())
            return false;
        return can_delete(pageType);
    }

    private static native boolean can_edit(@CruxDisplayPageTypeEnum int pageType);

    public static boolean canEdit(@CruxDisplayPageTypeEnum int pageType) {
        if (!CruxObject.checkLoadCrux())
            return false;
        return can_edit(pageType);
    }

    private static native boolean can_disable(@CruxDisplayPageTypeEnum int pageType);

    public static boolean canDisable(@CruxDisplayPageTypeEnum int pageType) {
        if (!CruxObject.checkLoadCrux())
            return false;
        return can_disable(pageType);
    }

    private static native int get_max_fields(@CruxDisplayPageTypeEnum int pageType, int pageRows);

    /**
     * pageRows is forwarded unchanged, so the limit depends on both page kind and row count;
     * getMinFields follows the same shape and also gives 0 when the library check fails.
     */
    public static int getMaxFields(@CruxDisplayPageTypeEnum int pageType, int pageRows) {
        if (!CruxObject.checkLoadCrux())
            return 0;
        return get_max_fields(pageType, pageRows);
    }

    private static native int get_min_fields(@CruxDisplayPageTypeEnum int pageType, int pageRows);

    public static int getMinFields(@CruxDisplayPageTypeEnum int pageType, int pageRows) {
        if (!CruxObject.checkLoadCrux())
            return 0;
        return get_min_fields(pageType, pageRows);
    }

    private static native String to_string(@CruxDisplayPageTypeEnum int pageType);

    /**
     * Both a failed library check and a null from native code become the literal "ERROR", so this
     * never returns null.
     */
    public static String toString(@CruxDisplayPageTypeEnum int pageType) {
        if (!CruxObject.checkLoadCrux())
            return "ERROR";
        String s = to_string(pageType);
        return s != null ? s : "ERROR";
    }

    /**
     * Each predicate matches exactly one BOLTAPP_* value, so a runner page gives false:
     * isClimb(RNNR_CLIMB), i.e. isClimb(19), is false because only 2 matches.
     */
    public static boolean isClimb(@CruxDisplayPageTypeEnum int pageType) {
        return pageType == BOLTAPP_CLIMB;
    }

    public static boolean isKickr(@CruxDisplayPageTypeEnum int pageType) {
        return pageType == BOLTAPP_KICKR;
    }

    public static boolean isMap(@CruxDisplayPageTypeEnum int pageType) {
        return pageType == BOLTAPP_MAP;
    }

    public static boolean isSegment(@CruxDisplayPageTypeEnum int pageType) {
        return pageType == BOLTAPP_SEGMENT;
    }

    /**
     * isLap(RNNR_LAP) is false too, since 18 differs from BOLTAPP_LAP's 1.
     */
    public static boolean isLap(@CruxDisplayPageTypeEnum int pageType) {
        return pageType == BOLTAPP_LAP;
    }

    public static boolean isPlannedWorkout(@CruxDisplayPageTypeEnum int pageType) {
        return pageType == BOLTAPP_PLANNED_WORKOUT;
    }
    public static boolean isMultisport(@CruxDisplayPageTypeEnum int pageType) {
        return pageType == BOLTAPP_MULTISPORT;
    }

    public static boolean isElemntPedalMonitor(@CruxDisplayPageTypeEnum int pageType) {
        return pageType == BOLTAPP_PEDAL_MONITOR;
    }

    public static boolean isHeadwind(@CruxDisplayPageTypeEnum int pageType) {
        return pageType == BOLTAPP_HEADWIND;
    }
}
