/*
 * Stateless helpers. The & 0xFF masks undo the sign extension Java applies when a byte is widened
 * to int.
 */
package com.ralrevio.common.codecs;

import androidx.annotation.NonNull;

import com.ralrevio.common.util.Convert;

/**
 * Static reads of single values from bytes, little endian, the counterpart of Encode.
 */
public class Decode {

    public static int uint8(byte b) {
        // For example, (byte) 0xF0 is −16 as a byte and gives 240.
        return b & 0xFF;
    }

    /**
     * @param lsb the first byte on the wire
     * @param msb the second byte on the wire
     */
    public static int uint16(byte lsb, byte msb) {
        // For example, lsb 0x34 and msb 0x12 give 0x1234 = 4660.
        return (lsb & 0xFF) | ((msb & 0xFF) << 8);
    }

    /**
     * Bit bitIdx of value (0 is the least significant).
     */
    public static boolean bit(int value, int bitIdx) {
        return ((value >> bitIdx) & 1) != 0;
    }

    /**
     * Bit bitIdx of a bit mask held in bytes: byte bitIdx / 8, bit bitIdx % 8. Bits past the end of
     * the array read as false.
     */
    public static boolean bit(@NonNull byte[] bytes, int bitIdx) {
        int byteIdx = bitIdx / 8;
        // Integer division truncates toward zero (−3 / 8 is 0), so negative indexes need their own
        // check, or they would read byte 0.
        if (bitIdx < 0 || byteIdx >= bytes.length) {
            return false;
        }
        // For example, bitIdx 9 reads bit 1 of byte 1.
        return ((bytes[byteIdx] >> (bitIdx % 8)) & 1) != 0;
    }

    /**
     * The "AA:BB:CC:DD:EE:FF" form of a MAC address, bytes in the order written.
     */
    @NonNull
    public static String machAddress(@NonNull byte[] bytes) {
        // An empty array gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(Convert.byteToHexString(bytes[i]));
        }
        return sb.toString();
    }
}
