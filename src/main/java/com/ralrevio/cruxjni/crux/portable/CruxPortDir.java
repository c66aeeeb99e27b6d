package com.ralrevio.cruxjni.crux.portable;

/**
 * Directory streams and entries are native handles passed as long. An entry is released with
 * read_free and a stream with close; neither may be used after release. Int results come back from
 * native code unchanged.
 */
public class CruxPortDir {
    /* Change current directory. */

    public static native int chdir(String dir);

    /* Create this directory. */

    public static native int mkdir(String dir, int mode);

    /* Rewind directory stream. */

    public static native void rewind(long dir);

    /* Close directory. */

    public static native int close(long dir);

    /* Free a directory entry. */

    public static native void read_free(long dir_st);

    /* Check whether the entry is a file. */

    public static native boolean entry_is_file(long dir_st);

    /* Check whether the entry is a folder. */

    public static native boolean entry_is_folder(long dir_st);

    /* Get name of entry. */

    public static native String entry_get_name(long dir_st);

    /* Get entry modification time. */

    public static native long get_modified_time_ms(long dir_st);

    /* Unlink file or folder file. */

    public static native int unlink(String path);

    /* Change mode of file or folder. */

    public static native int chmod(String path, int mode);

    /* Get file size. */

    public static native long entry_get_filesize(long dir_st);

    /* Destroy filesystem search handle. */

    public static native void search_destroy(long simple_dir_search_handle);
}
