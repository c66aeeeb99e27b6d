/*
 * Maps display colour codes to ARGB colours for drawing a preview on the phone screen.
 */
package com.ralrevio.common.display;

import android.graphics.Color;

import androidx.annotation.Nullable;

/**
 * The display's colour codes: the four grey levels of its 2-bit pixels, 0 white, 1 light grey,
 * 2 dark grey, 3 black, and 4 for none (nothing drawn, e.g. an unfilled rectangle).
 */
public class DisplayColor {

    static final int WHITE = 0;
    static final int LIGHT_GRAY = 1;
    static final int DARK_GRAY = 2;
    static final int BLACK = 3;
    static final int NONE = 4;

    /**
     * @return the ARGB colour that shows code on a phone screen; transparent for null, NONE or an
     *         unknown code
     */
    public static int getAndroidColorCode(@Nullable Integer code) {
        if (code == null) {
            return Color.TRANSPARENT;
        }
        switch (code) {
            case WHITE:
                return Color.WHITE;
            case LIGHT_GRAY:
                // The two greys split the 0..255 range into thirds, 0xAA and 0x55, so the four
                // codes are evenly spaced from white to black.
                return Color.rgb(0xAA, 0xAA, 0xAA);
            case DARK_GRAY:
                return Color.rgb(0x55, 0x55, 0x55);
            case BLACK:
                return Color.BLACK;
            default:
                // NONE and any code outside 0..3 draw nothing.
                return Color.TRANSPARENT;
        }
    }
}
