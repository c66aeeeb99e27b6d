/*
 * Reads a widget's type from its native object on each call and names the type codes for logging;
 * toString joins the two.
 */
package com.ralrevio.crux.product_specific.bolt;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * One widget of a watch face configuration. Wraps a native widget that belongs to its
 * CruxBoltWatchfaceCfg, so this object never frees it and must not outlive the configuration.
 */
public class CruxBoltWatchfaceWidget {

    /**
     * The widgets a watch face can show. A watch face holds each of them once, except DISTANCE,
     * which is no longer offered (CruxBoltWatchfaceCfg.clean removes it).
     */
    public static class CruxBoltWatchfaceWidgetType {

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltWatchfaceWidgetTypeEnum {
        }

        public static final int HEART_RATE = 0;
        public static final int STEPS = 1;
        public static final int CALORIES = 2;
        public static final int DISTANCE = 3;
        public static final int BATTERY = 4;

        /**
         * The widget types every watch face holds.
         */
        public static final int[] VALUES = {HEART_RATE, STEPS, CALORIES, BATTERY};

        @NonNull
        public static String toString(@CruxBoltWatchfaceWidgetTypeEnum int widgetType) {
            switch (widgetType) {
                case HEART_RATE: return "HEART_RATE";
                case STEPS: return "STEPS";
                case CALORIES: return "CALORIES";
                case DISTANCE: return "DISTANCE";
                case BATTERY: return "BATTERY";
                // Codes outside the table print with their number, so an unexpected native type
                // still shows in logs.
                default: return "UNKNOWN_" + widgetType;
            }
        }
    }

    /**
     * Borrowed native pointer, passed unchanged to get_type; it must still be live whenever
     * getWidgetType or toString runs.
     */
    private final long mCObj;

    public CruxBoltWatchfaceWidget(long cObj) {
        mCObj = cObj;
    }

    @CruxBoltWatchfaceWidgetType.CruxBoltWatchfaceWidgetTypeEnum
    public int getWidgetType() {
        // Not cached: the type is fetched from native memory on every call.
        return get_type(mCObj);
    }

    @NonNull
    @Override
    public String toString() {
        return "CruxBoltWatchfaceWidget [" + CruxBoltWatchfaceWidgetType.toString(getWidgetType()) + "]";
    }

    private static native int get_type(long cObj);
}
