/*
 * Exposes native thread operations as static calls on a raw long handle, with no wrapper or
 * ownership tracking, so destroying a handle is left to the caller; the delay methods take no
 * handle at all.
 */
package com.ralrevio.cruxjni.crux.thread;

// Static native accessors for thread handles
@SuppressWarnings("JniMissingFunction")
public class CruxThread {

    public native static String get_name(long instance);
    public native static boolean has_started(long instance);
    public native static boolean has_ended(long instance);
    public native static boolean is_running(long instance);
    public native static int cancel(long instance);
    public native static void destroy(long instance);
    public native static void delay_us(long delta); // microseconds
    public native static void delay_ms(long delta); // milliseconds
    public native static void delay_s(long delta); // seconds
}
