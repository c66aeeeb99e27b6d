/*
 * Every write appends to an internal ByteArrayOutputStream, so values come out in call order, and
 * a Decoder must read them back in that same order. toByteArray can be called at any point, and
 * writing can continue afterwards.
 */
package com.ralrevio.common.codecs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;

/**
 * Writes values in order into a growing byte array, little endian (least significant byte first),
 * in the wire forms Decoder reads (see there). Integer writes keep only the low bits of the value:
 * uint8(0x1FF) writes 0xFF.
 */
public class Encoder {

    private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();

    private void writeLE(long value, int count) {
        for (int i = 0; i < count; i++) {
            // >>> and the mask extract byte i. A negative int is sign-extended when widened to
            // long, so sint16(−1) writes 0xFF 0xFF, which Decoder.sint16 reads back as −1.
            mOut.write((int) (value >>> (8 * i)) & 0xFF);
        }
    }

    //
    // Integers
    //

    public void uint8(int value) {
        writeLE(value, 1);
    }

    public void uint16(int value) {
        writeLE(value, 2);
    }

    public void sint16(int value) {
        // Writes the same bytes as uint16; signedness matters only when the value is read.
        writeLE(value, 2);
    }

    public void uint24(int value) {
        // For example, 0x123456 is written as 0x56 0x34 0x12.
        writeLE(value, 3);
    }

    public void uint32(long value) {
        writeLE(value, 4);
    }

    public void uint64(long value) {
        writeLE(value, 8);
    }

    public void float4(float value) {
        // Float.floatToIntBits writes every NaN as the one canonical NaN bit pattern.
        writeLE(Float.floatToIntBits(value), 4);
    }

    public void bool(boolean value) {
        // Always writes exactly 1 for true, although Decoder.bool accepts any non-zero byte.
        mOut.write(value ? 1 : 0);
    }

    /**
     * One byte, flag i in bit i.
     */
    public void flags(boolean f0, boolean f1, boolean f2, boolean f3, boolean f4, boolean f5, boolean f6,
            boolean f7) {
        // For example, f0 and f2 set give 0x05.
        boolean[] flags = {f0, f1, f2, f3, f4, f5, f6, f7};
        int b = 0;
        for (int i = 0; i < flags.length; i++) {
            if (flags[i]) {
                b |= 1 << i;
            }
        }
        mOut.write(b);
    }

    /**
     * The format (version) byte a Decoder checks with format(...).
     */
    public void format(int format) {
        uint8(format);
    }

    //
    // Bytes and strings
    //

    public void bytes(@NonNull byte[] bytes) {
        mOut.write(bytes, 0, bytes.length);
    }

    /**
     * UTF-8 and a 0 terminator; null is written as the empty string.
     */
    public void stringWithNull(@Nullable String str) {
        if (str != null) {
            bytes(str.getBytes(StandardCharsets.UTF_8));
        }
        // The terminator is always written, so null and "" give the same single 0 byte.
        mOut.write(0);
    }

    /**
     * A uint8 byte count, then UTF-8; null is written as the empty string.
     *
     * @throws IllegalArgumentException if the UTF-8 form is longer than 255 bytes
     */
    public void stringWithLen(@Nullable String str) {
        byte[] bytes = (str == null) ? new byte[0] : str.getBytes(StandardCharsets.UTF_8);
        // The check comes before any write, so a rejected string leaves the output unchanged.
        if (bytes.length > 0xFF) {
            throw new IllegalArgumentException("stringWithLen too long " + bytes.length);
        }
        uint8(bytes.length);
        bytes(bytes);
    }

    //
    // Lists
    //

    /**
     * The values as uint16, back to back with no count.
     */
    public void uint16_listNoLen(@NonNull Collection<Integer> values) {
        for (Integer value : values) {
            uint16(value);
        }
    }

    /**
     * A uint16 count, then the values as uint16.
     */
    public void uint16_listWithLen(@NonNull List<Integer> values) {
        // The count goes before the items, the order in which Decoder.uint16_listWithLen reads
        // them.
        uint16(values.size());
        uint16_listNoLen(values);
    }

    //
    // Times
    //

    /**
     * uint32 seconds since 1970 UTC; the milliseconds are dropped.
     */
    public void timeInstantSec32(@NonNull TimeInstant timeInstant) {
        // Integer division truncates; for example, 1999 ms is written as 1 s.
        uint32(timeInstant.asMs() / 1000L);
    }

    /**
     * uint24 seconds; the milliseconds are dropped.
     */
    public void timePeriodSec24(@NonNull TimePeriod timePeriod) {
        // For example, 90500 ms is written as 90; only the low 24 bits of the seconds are kept.
        uint24((int) (timePeriod.asMs() / 1000L));
    }

    //
    // Output
    //

    /**
     * @return a copy of the bytes written so far
     */
    @NonNull
    public byte[] toByteArray() {
        return mOut.toByteArray();
    }

    @NonNull
    @Override
    public String toString() {
        // size is the number of bytes written so far.
        return "Encoder [len=" + mOut.size() + "]";
    }
}
