/*
 * Groups static native hooks for a debug allocator. The calloc-style and calculate calls take the
 * caller's source file name and line number. The rest clear counts, turn tracing on or off, print
 * the trace or log the heap.
 */
package com.ralrevio.cruxjni.crux.utility;

public class CruxDebugMalloc {
       
    public  native static long      calculate                       (long nmemb, String file, int line);
    public  native static void      clear_counts                    ();
    public  native static long      crux_debug_calloc               (long nmemb, long size, String file, int line);
    public  native static void      log_heap                        ();
    public  native static void      trace_enable                    (boolean enable);
    public  native static void      trace_print                     ();
        
}
