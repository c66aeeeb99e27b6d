/*
 * Static helpers for converting dp to pixels and reading the display width.
 */
package com.ralrevio.common.android;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.annotation.NonNull;

/**
 * Screen measures from the context's display metrics.
 */
public class Screen {

    /**
     * dp converted to whole pixels (truncated) at the context's density.
     */
    public static int dpToPx(@NonNull Context context, int dp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The cast truncates: 10 dp at density 2.625 is 26.25, returned as 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm);
    }

    /**
     * @return the width of the display in pixels
     */
    public static int getWidthPixels(@NonNull Context context) {
        // Read from the resources' display metrics at each call; nothing is cached.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
