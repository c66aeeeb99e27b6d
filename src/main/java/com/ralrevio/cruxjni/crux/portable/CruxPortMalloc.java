/*
 * Static native calls that take a size, one also a section, returning longs.
 */
package com.ralrevio.cruxjni.crux.portable;

public class CruxPortMalloc {
    /* Calloc. */

    public static native long crux_port_calloc(long size, long section);

    public static native long calculate(long size);
}
