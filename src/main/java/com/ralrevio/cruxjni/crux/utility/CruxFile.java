/*
 * Static native file helpers keyed by a path string. They cover a size lookup, recursive directory
 * creation, reading a whole file as a string, and writing bytes or a string with a boolean result.
 */
package com.ralrevio.cruxjni.crux.utility;

public class CruxFile {
       
    public  native static long      get_size                        (String path);
    public  native static int       mkdir_recursive                 (String path);
    public  native static String    read_string_from_file           (String path);
    /**
     * length is passed apart from the array, so it must not exceed bytes.length.
     */
    public  native static boolean   write_bytes_to_file             (String path, byte[] bytes, long length);
    public  native static boolean   write_string_to_file            (String path, String data);
        
}
