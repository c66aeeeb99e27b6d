/*
 * Converts between FIT manufacturer ids and the string keys stored for them, using the FIT SDK's
 * Manufacturer name table, with decimal text as the fallback in both directions.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garmin.fit.Manufacturer;

import java.util.Locale;

/**
 * FIT manufacturer ids (as ANT devices report them) and their keys, the FIT SDK names such as
 * "WAHOO_FITNESS" (32) or "PIONEER" (48). The keys are what device info stores as the manufacturer
 * name of an ANT device, so fromKey(getKey(id)) gives the id back.
 */
public class CruxFitManufacturer {

    /**
     * The FIT invalid manufacturer (uint16 0xFFFF).
     */
    public static final int INVALID = 0xFFFF;

    /**
     * @return the FIT name of the manufacturer, or its id in decimal when FIT has no name for it
     */
    @NonNull
    public static String getKey(int manufacturer) {
        final String name = Manufacturer.getStringFromValue(manufacturer);
        // An id the SDK does not name, such as 9999, becomes "9999", which fromKey parses back to
        // 9999.
        return (name == null || name.isEmpty()) ? String.valueOf(manufacturer) : name;
    }

    /**
     * @param key a FIT manufacturer name (case and spaces do not matter, so "Wahoo Fitness" gives
     *            WAHOO_FITNESS) or a decimal id
     * @return the manufacturer id, INVALID when the key names none
     */
    public static int fromKey(@Nullable String key) {
        if (key == null) {
            return INVALID;
        }
        final String trimmed = key.trim();
        final Integer value = Manufacturer.getValueFromString(trimmed.toUpperCase(Locale.US).replace(' ', '_'));
        // A name that maps to INVALID is not accepted here and falls through to the decimal parse.
        if (value != null && value != INVALID) {
            return value;
        }
        try {
            // Decimal keys written by getKey land here; any other text yields INVALID.
            return Integer.parseInt(trimmed);
        } catch (NumberFormatException e) {
            return INVALID;
        }
    }

    @NonNull
    public static String toString(int manufacturer) {
        // Gives the same text as getKey, so a logged value can be passed to fromKey.
        return getKey(manufacturer);
    }
}
