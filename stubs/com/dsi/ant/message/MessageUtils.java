/*
 * Stand-in for the ANT radio SDK (ANT Android API, "antlib"), which no package registry serves.
 * It stands for the ANT radio service of a phone that has no ANT radio: nothing can be bound,
 * no channel can be acquired, and the support checks answer "no ANT". The message classes decode
 * ANT messages as the ANT protocol lays them out, so the code that reads them works as written.
 * Only the members the project calls are here.
 */
package com.dsi.ant.message;

/** Reads numbers out of ANT message bytes (little endian) and bit fields. */
public final class MessageUtils {

    private MessageUtils() {
    }

    /**
     * @return the unsigned little endian number of length bytes at offset
     */
    public static long numberFromBytes(byte[] data, int offset, int length) {
        long value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }

    /**
     * @return (value &amp; mask) shifted right by shift
     */
    public static int numberFromBits(long value, int mask, int shift) {
        return (int) ((value & mask) >>> shift);
    }

    /** @return true for any non-zero number */
    public static boolean booleanFromNumber(long value) {
        return value != 0;
    }
}
