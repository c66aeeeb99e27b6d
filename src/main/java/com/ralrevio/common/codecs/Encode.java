/*
 * Stateless helpers. The byte-array bit helper uses the same index rule as Decode.bit.
 */
package com.ralrevio.common.codecs;

import androidx.annotation.NonNull;

/**
 * Static writes of single values, the counterpart of Decode.
 */
public class Encode {

    /**
     * value with bit bitIdx set or cleared.
     */
    public static int bit(int value, int bitIdx, boolean set) {
        if (set) {
            return value | (1 << bitIdx);
        } else {
            // ~ clears only the chosen bit; for example, 0b1111 with bit 1 cleared gives 0b1101.
            return value & ~(1 << bitIdx);
        }
    }

    /**
     * Sets or clears bit bitIdx of a bit mask held in bytes (byte bitIdx / 8, bit bitIdx % 8), in
     * place.
     *
     * @throws ArrayIndexOutOfBoundsException if the bit is past the end of the array
     */
    public static void bit(@NonNull byte[] bytes, int bitIdx, boolean set) {
        int byteIdx = bitIdx / 8;
        // The byte is sign-extended when widened to int, but the (byte) cast keeps only the low 8
        // bits, so the other bits of that byte are unchanged.
        bytes[byteIdx] = (byte) bit(bytes[byteIdx], bitIdx % 8, set);
    }

    /**
     * value clamped to the sint16 range, -32768..32767.
     */
    public static int latch_sint16(int value) {
        // For example, 40000 gives 32767 and −40000 gives −32768.
        return Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
    }

    /**
     * The bytes of a MAC address written "AA:BB:CC:DD:EE:FF" (or with '-' separators), in order.
     *
     * @throws IllegalArgumentException if a part is not a hex byte
     */
    @NonNull
    public static byte[] machAddress(@NonNull String address) {
        // The number of parts is not checked, so the array length follows the string.
        String[] parts = address.split("[:-]");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // A part that is not hex throws NumberFormatException, which is an
            // IllegalArgumentException. A part such as "1FF" parses, but the range check rejects
            // it.
            int value = Integer.parseInt(parts[i], 16);
            if (value < 0 || value > 0xFF) {
                throw new IllegalArgumentException("Invalid MAC address " + address);
            }
            bytes[i] = (byte) value;
        }
        return bytes;
    }
}
