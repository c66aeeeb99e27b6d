/*
 * Names the five button bit codes and lists them in VALUES for code that walks every button.
 */
package com.ralrevio.common.display;

/**
 * The hardware buttons of a display, as the bit codes the devices report them with: 1 top right,
 * 2 top left, 4 bottom right, 8 bottom left, 16 centre.
 */
public class DisplayButtonPosition {

    private static final int TOP_RIGHT = 1;
    private static final int TOP_LEFT = 2;
    private static final int BOTTOM_RIGHT = 4;
    private static final int BOTTOM_LEFT = 8;
    private static final int CENTER = 16;

    /**
     * Each code is a different single bit, in ascending order from 1 to 16.
     */
    public static final int[] VALUES = {TOP_RIGHT, TOP_LEFT, BOTTOM_RIGHT, BOTTOM_LEFT, CENTER};
}
