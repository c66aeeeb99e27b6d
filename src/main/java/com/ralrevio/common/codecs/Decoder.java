/*
 * One instance reads one message. mData and mPos are its only state, and each read checks the
 * length through need before advancing mPos, which is how a failed read leaves the position
 * unchanged. reset(data) reuses the instance for another message. No method is synchronized.
 */
package com.ralrevio.common.codecs;

import androidx.annotation.NonNull;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads values in order from a byte array, little endian (least significant byte first), as
 * Bluetooth LE and ANT payloads carry them. Each read moves the position on; a read past the end
 * throws IndexOutOfBoundsException and leaves the position where it was.
 * <p>
 * Wire forms (shared with Encoder): bool is one byte (non-zero true); flags is one byte, bit i is
 * flag i; stringWithNull is UTF-8 ended by a 0 byte; stringWithLen is a uint8 byte count then
 * UTF-8; a list with length is a uint16 count then the items; timeInstantSec32 is uint32 seconds
 * since 1970 UTC; timePeriodSec24 is uint24 seconds; float4 is an IEEE 754 float.
 */
public class Decoder {

    /**
     * Not final, so that reset(data) can swap it. The caller's array is held as given, not copied.
     */
    private byte[] mData;

    private int mPos;

    public Decoder(@NonNull byte[] data) {
        mData = data;
        mPos = 0;
    }

    /**
     * Starts again at the first byte of the current data.
     */
    public void reset() {
        mPos = 0;
    }

    /**
     * Starts again at the first byte of new data.
     */
    public void reset(@NonNull byte[] data) {
        mData = data;
        mPos = 0;
    }

    /**
     * @return the bytes not yet read
     */
    public int remaining() {
        return mData.length - mPos;
    }

    private void need(int count) {
        // A negative count is rejected as well, so bytes(-1) throws here rather than inside
        // Arrays.copyOfRange.
        if (count < 0 || remaining() < count) {
            throw new IndexOutOfBoundsException("Decoder needs " + count + " bytes at " + mPos + ", has "
                    + remaining());
        }
    }

    private long readLE(int count) {
        need(count);
        long value = 0;
        for (int i = 0; i < count; i++) {
            // & 0xFFL stops sign extension, and byte i is shifted to bits 8i and up; for example,
            // 0x34 then 0x12 gives 0x1234.
            value |= (mData[mPos + i] & 0xFFL) << (8 * i);
        }
        mPos += count;
        return value;
    }

    //
    // Integers
    //

    public int uint8() {
        return (int) readLE(1);
    }

    public int uint16() {
        return (int) readLE(2);
    }

    public int sint16() {
        // The cast to short reads the 16 bits as signed, so 0xFFFF gives −1.
        return (short) readLE(2);
    }

    public int uint24() {
        // At most 0xFFFFFF = 16777215, which always fits in an int.
        return (int) readLE(3);
    }

    public long uint32() {
        // Returned as a long because values up to 4294967295 do not fit in an int.
        return readLE(4);
    }

    /**
     * Values above Long.MAX_VALUE come back negative, with the same 64 bits.
     */
    public long uint64() {
        return readLE(8);
    }

    public float float4() {
        // The 4 bytes are reinterpreted as IEEE 754 bits, not converted numerically.
        return Float.intBitsToFloat((int) readLE(4));
    }

    public boolean bool() {
        return readLE(1) != 0;
    }

    /**
     * @return the 8 flags of one byte, flag i from bit i
     */
    @NonNull
    public boolean[] flags() {
        // For example, the byte 0x05 sets flags[0] and flags[2].
        int b = uint8();
        boolean[] flags = new boolean[8];
        for (int i = 0; i < 8; i++) {
            flags[i] = (b & (1 << i)) != 0;
        }
        return flags;
    }

    /**
     * Reads the format (version) byte and checks it is one of the supported ones.
     *
     * @return the format read
     * @throws IllegalArgumentException for an unsupported format
     */
    public int format(int... supportedFormats) {
        // The byte is consumed before the check, so after an unsupported format the position has
        // still moved on by one.
        int format = uint8();
        for (int supported : supportedFormats) {
            if (supported == format) {
                return format;
            }
        }
        throw new IllegalArgumentException("Unsupported format " + format + ", expected "
                + Arrays.toString(supportedFormats));
    }

    //
    // Bytes and strings
    //

    @NonNull
    public byte[] bytes(int count) {
        need(count);
        byte[] out = Arrays.copyOfRange(mData, mPos, mPos + count);
        mPos += count;
        return out;
    }

    /**
     * Copies the bytes left, without moving the read position.
     */
    @NonNull
    public byte[] copyRemaining() {
        // Gives an empty array once everything has been read.
        return Arrays.copyOfRange(mData, mPos, mData.length);
    }

    /**
     * Reads a UTF-8 string up to its 0 terminator (which is consumed).
     */
    @NonNull
    public String stringWithNull() {
        int end = mPos;
        while (end < mData.length && mData[end] != 0) {
            end++;
        }
        // If no 0 byte is found, this throws with the position unchanged.
        if (end >= mData.length) {
            throw new IndexOutOfBoundsException("Decoder string at " + mPos + " has no terminator");
        }
        String str = new String(mData, mPos, end - mPos, StandardCharsets.UTF_8);
        // Skips past the terminator, so the next read starts after it.
        mPos = end + 1;
        return str;
    }

    /**
     * Reads a uint8 byte count, then that many bytes of UTF-8.
     */
    @NonNull
    public String stringWithLen() {
        int start = mPos;
        int len = uint8();
        // On a shortfall this rewinds over the count byte before throwing, so the position stays
        // where it was, and need reports the full size. For example, a count of 5 with 3 bytes
        // after it reports that 6 bytes are needed and 4 are left.
        if (remaining() < len) {
            mPos = start;
            need(len + 1);
        }
        return new String(bytes(len), StandardCharsets.UTF_8);
    }

    //
    // Lists
    //

    /**
     * Reads count uint16 values.
     */
    @NonNull
    public List<Integer> uint16_listNoLen(int count) {
        // The whole list is checked up front, so a short array throws before any item is read
        // rather than partway through.
        need(2 * count);
        List<Integer> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            list.add(uint16());
        }
        return list;
    }

    /**
     * Reads a uint16 count, then that many uint16 values.
     */
    @NonNull
    public List<Integer> uint16_listWithLen() {
        int start = mPos;
        int count = uint16();
        // Rewinds over the count on a shortfall, the same way stringWithLen does.
        if (remaining() < 2 * count) {
            mPos = start;
            need(2 + 2 * count);
        }
        return uint16_listNoLen(count);
    }

    //
    // Times
    //

    /**
     * Reads uint32 seconds since 1970 UTC.
     */
    @NonNull
    public TimeInstant timeInstantSec32() {
        // uint32 × 1000 stays well within the long range.
        return TimeInstant.fromMs(uint32() * 1000L);
    }

    /**
     * Reads a uint24 number of seconds.
     */
    @NonNull
    public TimePeriod timePeriodSec24() {
        // Multiplying by 1000L widens the value to long before the multiplication.
        return TimePeriod.fromMs(uint24() * 1000L);
    }

    @NonNull
    @Override
    public String toString() {
        return "Decoder [pos=" + mPos + " len=" + mData.length + "]";
    }
}
