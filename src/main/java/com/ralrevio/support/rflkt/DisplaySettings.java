/*
 * Reads and writes four settings of a display configuration through its custom values, each stored
 * as a string under its own key. Booleans are stored as "true" or "false", periods as whole
 * seconds. The getters parse on every call and fall back to off (false or 0) for missing or bad
 * values, so no setter has to run first.
 */
package com.ralrevio.support.rflkt;

import androidx.annotation.NonNull;

import com.ralrevio.common.display.DisplayConfiguration;
import com.ralrevio.common.log.Logger;

/**
 * The device settings kept in a display configuration: whether the backlight is on by default,
 * how long a button press lights it, the auto-scroll delay between pages and colour inversion.
 * They are stored as custom values of the configuration, so saving the configuration saves them.
 * A configuration that has never been given a setting reads as all off.
 */
public class DisplaySettings {

    private static final Logger L = new Logger("DisplaySettings");

    /**
     * These keys name the stored values; renaming one makes existing configurations read that
     * setting as off.
     */
    private static final String KEY_BACKLIGHT_DEFAULT_ON = "settings.backlightDefaultOn";
    private static final String KEY_BACKLIGHT_ON_PRESS_PERIOD = "settings.backlightOnPressPeriod";
    private static final String KEY_AUTOSCROLL_DELAY = "settings.autoscrollDelay";
    private static final String KEY_COLOR_INVERT = "settings.colorInvert";

    @NonNull
    private final DisplayConfiguration mDisplayConfiguration;

    public DisplaySettings(@NonNull DisplayConfiguration displayConfiguration) {
        mDisplayConfiguration = displayConfiguration;
    }

    public boolean getBacklightDefaultOn() {
        return getBoolean(KEY_BACKLIGHT_DEFAULT_ON);
    }

    public void setBacklightDefaultOn(boolean on) {
        mDisplayConfiguration.setCustom(KEY_BACKLIGHT_DEFAULT_ON, Boolean.toString(on));
    }

    /**
     * @return seconds the backlight stays on after a button press, 0 for off
     */
    public int getBacklightOnPressPeriod() {
        return getSeconds(KEY_BACKLIGHT_ON_PRESS_PERIOD);
    }

    public void setBacklightOnPressPeriod(int seconds) {
        // Negative values are stored as 0, e.g. -5 becomes "0".
        mDisplayConfiguration.setCustom(KEY_BACKLIGHT_ON_PRESS_PERIOD, Integer.toString(Math.max(0, seconds)));
    }

    /**
     * @return seconds each page is shown before the display scrolls to the next, 0 for off
     */
    public int getAutoscrollDelay() {
        return getSeconds(KEY_AUTOSCROLL_DELAY);
    }

    public void setAutoscrollDelay(int seconds) {
        mDisplayConfiguration.setCustom(KEY_AUTOSCROLL_DELAY, Integer.toString(Math.max(0, seconds)));
    }

    public boolean getColorInvert() {
        return getBoolean(KEY_COLOR_INVERT);
    }

    public void setColorInvert(boolean invert) {
        mDisplayConfiguration.setCustom(KEY_COLOR_INVERT, Boolean.toString(invert));
    }

    private boolean getBoolean(@NonNull String key) {
        // parseBoolean gives false for null and for anything but "true" in any letter case, so a
        // missing value reads as off.
        return Boolean.parseBoolean(mDisplayConfiguration.getCustom(key));
    }

    /**
     * Parses the stored text: null gives 0, " 30 " gives 30 after trimming, "-5" gives 0, and
     * "abc" logs an error and gives 0.
     */
    private int getSeconds(@NonNull String key) {
        final String value = mDisplayConfiguration.getCustom(key);
        if (value == null) {
            return 0;
        }
        try {
            return Math.max(0, Integer.parseInt(value.trim()));
        } catch (NumberFormatException e) {
            L.e("getSeconds invalid", key, value);
            return 0;
        }
    }
}
