/*
 * Static native get and set pairs for five fields of a leaderboard entry record, each call naming
 * the record by a long handle passed to native code.
 */
package com.ralrevio.cruxjni.fit_sdk.wahoo;

public class FitWahooSegmentLeaderboardEntryMesg {
    /**
     * Activity ID, group primary key and segment time are long. Message index and type are int,
     * and each setter takes the same type as its getter.
     */
    native public static long get_activity_id(long handle);
    native public static long get_group_primary_key(long handle);
    native public static int get_message_index(long handle);
    native public static long get_segment_time(long handle);
    native public static int get_type(long handle);
    native public static void set_activity_id(long handle, long x);
    native public static void set_group_primary_key(long handle, long x);
    native public static void set_message_index(long handle, int x);
    native public static void set_segment_time(long handle, long x);
    native public static void set_type(long handle, int x);
}
