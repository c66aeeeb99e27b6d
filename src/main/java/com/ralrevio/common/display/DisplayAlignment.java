/*
 * Sorts the six alignment codes into vertical, centred and right-aligned groups.
 */
package com.ralrevio.common.display;

/**
 * Text alignment codes of a DisplayElementString: 0 left, 1 centre, 2 right for horizontal text;
 * 3 left, 4 centre, 5 right for vertical text (one character under the other).
 */
public class DisplayAlignment {

    public static boolean isVertical(int alignment) {
        // Codes 0 and 3 are neither centred nor right, so callers treat them as left. Codes
        // outside 0..5 match no check.
        return alignment >= 3 && alignment <= 5;
    }

    public static boolean isCenter(int alignment) {
        return alignment == 1 || alignment == 4;
    }

    public static boolean isRight(int alignment) {
        return alignment == 2 || alignment == 5;
    }
}
