/*
 * Static helpers that turn raw field integers into nullable boxed values. Each helper masks or
 * narrows the raw value to the width of its FIT base type and compares the result with that type's
 * invalid marker. The scaled variants reuse the unscaled check before dividing, and
 * validTimestampToTimeMs chains the uint32 check into the epoch conversion.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.TimeInstant;

/**
 * Turns raw FIT field values into boxed values, or null when the value is the invalid value of its
 * FIT base type (0xFF for uint8, 0x00 for uint8z, 0x7F for sint8, 0xFFFF for uint16, 0x7FFF for
 * sint16, 0x7FFFFFFF for sint32, 0xFFFFFFFF for uint32, 0x00000000 for uint32z, NaN for float64).
 * The scaled forms divide by the FIT scale and subtract the FIT offset.
 */
public class CruxFitValid {

    /**
     * Serves both as the 32-bit mask and as the uint32 invalid marker.
     */
    private static final long UINT32_INVALID = 0xFFFFFFFFL;

    @Nullable
    public static Short uint8(int raw) {
        // Only the low byte counts: raw 0x1FF masks to 0xFF and gives null, while raw 0x105 gives
        // 5.
        final int v = raw & 0xFF;
        return v == 0xFF ? null : (short) v;
    }

    @Nullable
    public static Float uint8(int raw, float scale) {
        final Short v = uint8(raw);
        // Example: raw 50 with scale 10 gives 5.0.
        return v == null ? null : v / scale;
    }

    @Nullable
    public static Integer uint8AsInt(int raw) {
        final Short v = uint8(raw);
        return v == null ? null : (int) v;
    }

    @Nullable
    public static Short uint8z(int raw) {
        final int v = raw & 0xFF;
        return v == 0 ? null : (short) v;
    }

    @Nullable
    public static Byte sint8(int raw) {
        // The cast keeps the low byte as a signed value, so raw 0x17F also reads as 0x7F and gives
        // null, while 0xFF gives -1.
        final byte v = (byte) raw;
        return v == 0x7F ? null : v;
    }

    @Nullable
    public static Integer uint16(int raw) {
        final int v = raw & 0xFFFF;
        return v == 0xFFFF ? null : v;
    }

    @Nullable
    public static Float uint16(int raw, double scale, double offset) {
        final Integer v = uint16(raw);
        // The scale is applied before the offset: raw 2600 with scale 5 and offset 500 gives 520 -
        // 500 = 20.0.
        return v == null ? null : (float) (v / scale - offset);
    }

    @Nullable
    public static Float sint16(int raw, float scale) {
        final short v = (short) raw;
        // The short cast makes raw 0xFFFF read as -1, which counts as valid, while 0x7FFF gives
        // null.
        return v == 0x7FFF ? null : v / scale;
    }

    @Nullable
    public static Integer sint32(int raw) {
        return raw == Integer.MAX_VALUE ? null : raw;
    }

    @Nullable
    public static Long uint32(long raw) {
        // Masking undoes sign extension: an int -1 widened to long becomes 0xFFFFFFFF and gives
        // null.
        final long v = raw & UINT32_INVALID;
        return v == UINT32_INVALID ? null : v;
    }

    @Nullable
    public static Float uint32(long raw, float scale) {
        final Long v = uint32(raw);
        return v == null ? null : v / scale;
    }

    @Nullable
    public static Long uint32z(long raw) {
        final long v = raw & UINT32_INVALID;
        return v == 0 ? null : v;
    }

    @Nullable
    public static Double float64(double raw) {
        // Infinities are rejected as well as NaN.
        return Double.isNaN(raw) || Double.isInfinite(raw) ? null : raw;
    }

    /**
     * @param fitTimestamp FIT date_time, seconds since the FIT epoch (uint32)
     * @return the time in ms since 1970, null for the invalid timestamp
     */
    @Nullable
    public static Long validTimestampToTimeMs(long fitTimestamp) {
        final Long sec = uint32(fitTimestamp);
        return sec == null ? null : TimeInstant.sec1989_to_ms1970(sec);
    }
}
