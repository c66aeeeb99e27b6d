/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, published on JitPack only, not on
 * Maven Central): the chart utilities, initialised with a context for the display density that
 * turns the data sets' dp sizes into pixels.
 */
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public final class Utils {

    private static DisplayMetrics sMetrics;

    private Utils() {
    }

    public static void init(Context context) {
        sMetrics = context.getResources().getDisplayMetrics();
    }

    /** dp to pixels at the display's density; before init, 1 dp counts as 1 pixel. */
    public static float convertDpToPixel(float dp) {
        return sMetrics == null ? dp : dp * sMetrics.density;
    }
}
