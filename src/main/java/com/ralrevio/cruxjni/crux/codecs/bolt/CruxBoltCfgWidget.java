/*
 * Gives static native accessors for a widget config handle: enabled flag, type, timezone offset in
 * seconds and title. The nested class lists widget type codes and turns a code into a name through
 * the static native s_get_debug_name.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltCfgWidget
{
    /**
     * Widget type codes run from 0 (NONE) to 11 (NEXT) with no gaps.
     */
    public static class CruxBoltWidgetType {
        public static final int NONE = 0;
        public static final int WORLD_CLOCK = 1;
        public static final int STEP_COUNT = 2;
        public static final int DISTANCE = 3;
        public static final int CALORIES = 4;
        public static final int WEEKLY_ACTIVE_TIME = 5;
        public static final int BATTERY = 6;
        public static final int WEEKLY_SWIM_DISTANCE = 7;
        public static final int WEEKLY_BIKE_DISTANCE = 8;
        public static final int WEEKLY_RUN_DISTANCE = 9;
        public static final int HR = 10;
        public static final int NEXT = 11;


        /**
         * A null from native code, for example for a code with no name, comes back as the text
         * "NULL", so this never returns null.
         */
        public static String toString(@CruxBoltCfgWidget.CruxBoltWidgetType.CruxBoltWidgetTypeEnum int type) {
            String s = CruxBoltCfgWidget.s_get_debug_name(type);
            return s == null ? "NULL" : s;
        }

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltWidgetTypeEnum {}
    }

    /**
     * Static and handle-free, so toString can call it without a widget object.
     */
    public static native String s_get_debug_name(int type);

    public static native boolean is_enabled(long instance);
    public static native boolean set_enabled(long instance, boolean enabled);

    public static native int get_type(long instance);
    public static native boolean set_type(long instance, int type);

    public static native int get_timezone_offset_sec(long instance);
    public static native boolean set_timezone_offset_sec(long instance, int timezone_offset_sec);

    public static native String clone_title(long instance);
    public static native boolean set_title(long instance, String title);
}
