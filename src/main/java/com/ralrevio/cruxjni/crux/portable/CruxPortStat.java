package com.ralrevio.cruxjni.crux.portable;

/**
 * Platform-specific file stat functions.
 */
public class CruxPortStat {
    /* Get file stat of the symbolic link itself, not of its target. */

    public static native int crux_port_lstat(String path_prt, long statbuf);

    /* Get open file descriptor. */

    public static native int crux_port_fstat(int file_descriptor, long statbuf);

    /* Get file stat. */

    public static native int calculate(String path, long statbuf);
}
