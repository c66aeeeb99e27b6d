package com.ralrevio.cruxjni.crux.portable;

/**
 * CRC32 runs _32_start, then _32_update or _32_update_block any number of times, then
 * _32_finalize. _32_calc does all three in one call. CRC32 values are carried as long.
 */
public class CruxPortCrc {
    /* Utility CRC functions. */

    /* 16-bit update CRC. */

    public static native int _16_update(int old, int new_byte);

    /* Calculate CRC for given buffer. */

    public static native int _16(byte buffer[], int length);

    /* CRC32 functions. */

    /* 32-bit CRC32 interface. Start CRC. */

    public static native long _32_start();

    /* Continue CRC32 calculation with 8 new bits. */

    public static native long _32_update(long crc, int new_byte);

    /* Continue CRC32 calculation with a data block. */

    public static native long _32_update_block(long crc, byte data[], long length);

    /* Finalize CRC32 calculation. */

    public static native long _32_finalize(long crc);

    /* Calculate CRC32 directly. */

    public static native long _32_calc(byte data[], long len);
}
