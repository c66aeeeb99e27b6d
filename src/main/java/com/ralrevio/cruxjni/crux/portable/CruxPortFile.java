package com.ralrevio.cruxjni.crux.portable;

/**
 * Each stream is a native handle passed as long. The methods follow the C stdio calls they are
 * named after.
 */
public class CruxPortFile {
    /* Standard C file read & write functions. */

    /* Flush stream to disk. */

    public static native int flush(long stream);

    /* Get current used path name max (including null). */

    public static native long get_path_max();

    public static native long printf(long stream, String str);

    public static native long write_string(String ptr, long stream);

    /**
     * The int result lets a byte value be told apart from end of stream, as with C getc.
     */
    public static native int getc(long stream);

    public static native int ungetc(int value, long stream);

    /**
     * Origin selects the base the offset counts from, as in C fseek.
     */
    public static native int seek(long stream, int offset, int origin);

    /* Obtain current position of stream. */

    public static native int tell(long stream);

    /* Check for end of stream. */

    public static native int eof(long stream);

    /* Return nonzero on stream error. */

    public static native int error(long stream);

    /* Close a stream. */

    public static native int close(long stream);

    /* Miscellaneous file functions. */

    /* Does the file exist? */

    public static native boolean exists(String file_name);

    /* Remove an existing file. */

    public static native int delete(String file_name);

    /* Move a file, either to a different path or different name. */

    public static native int rename(String old_path, String new_path);
}
