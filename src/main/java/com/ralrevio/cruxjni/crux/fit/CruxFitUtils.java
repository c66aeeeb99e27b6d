/*
 * Gathers static native helpers for FIT data: time and coordinate conversions, conversions from
 * float to FIT integer types, validity checks, and functions that fill or merge FIT messages.
 * Messages are passed as long handles whose parameter names begin with p. The populate and merge
 * helpers take the destination handle first. No state is kept on the Java side.
 */
package com.ralrevio.cruxjni.crux.fit;

@SuppressWarnings({"RedundantThrows", "JavaJniMissingFunction", "unused", "RedundantSuppression"})
public class CruxFitUtils {

    
    // Degrees go in as a double and come out as an int; semis_to_deg takes the int form back to a
    // double.
    public static native int deg_to_semis(double longAsDeg);
    // By their parameter names, get_abs_time_ms takes FIT seconds and get_fit_time takes epoch
    // milliseconds, so the two convert between these time bases in opposite directions.
    public static native long get_abs_time_ms(long fitTimeSec);
    public static native long get_fit_compatible_serial_number(String serialNum);
    public static native long get_fit_time(long epochUtcMs);
    public static native long get_size_from_mesg_num(int mesgNum);
    public static native int get_utc_offset_sec_from_activity_mesg(long pFitActivityMesg);
    public static native boolean is_valid_float32(float value);
    public static native boolean is_valid_float64(double value);
    public static native int percent_1_2_to_uint8(float firstLegPercent);
    public static native int to_sint16(float value);
    public static native int to_sint8(float value);
    // Unsigned results are widened to a larger Java type, int for uint8 and uint16 and long for
    // uint32, because Java has no unsigned integer types.
    public static native int to_uint16(float value);
    public static native long to_uint32(float value);
    public static native long to_uint64(float value);
    public static native int to_uint8(float value);
    public static native double semis_to_deg(int longAsSemis);
    public static native void merge_session_mesg(long pDestFitSessionMesg, long pFitSessionMesg);
    // Distances and durations are passed as long millimetres and milliseconds, as the names
    // abs_dist_mm and moving_dur_ms indicate.
    public static native void populate_activity_mesg(long pDestFitActivityMesg, long abs_dist_mm, long moving_dur_ms, int num_sessions, int activity_type);
    // The hardware version is passed as a Java byte array, alongside string and numeric
    // identifiers and a timestamp in milliseconds.
    public static native void populate_device_info_mesg(long pDestFitDeviceInfoMesg, long abs_dist_mm, int device_index, String pStrManufacturer, String pStrProduct, int product, String pStrSerialNumber, long serial_number, int device_type, int source_type, byte[] pByteArrayHardwareVersion, int batteryStatus, int voltage, long timestampMs);
    public static native void populate_lap_mesg(long pDestFitLapMesg, long startTsMs, long totalTimerMs, long totalDistanceMm, int sport_int, int sportTypeValue, int lap_trigger, float message_idx);
    public static native void populate_length_mesg(long pDestFitLengthMesg, long abs_dist_mm, long moving_dur_ms);
    public static native void populate_period_from_lap_mesg(long pDestFitPeriodAux, long pFitLapMesg, long start_time_ms);
    // The _edit variants take a submitDistScale factor along with the source messages, and no
    // start time.
    public static native void populate_period_from_lap_mesg_edit(long pDestFitPeriodAux, long pFitLapMesg, long pFitSessionMesg, float submitDistScale);
    public static native void populate_period_from_length_mesg(long pDestFitPeriodAux, long pFitLengthMesg, long start_time_ms);
    public static native void populate_period_from_length_mesg_edit(long pDestFitPeriodAux, long pFitLengthMesg, long pFitSessionMesg, float submitDistScale);
    public static native void populate_period_from_session_mesg(long pDestFitPeriodAux, long pFitSessionMesg, long start_time_ms);
    public static native void populate_period_from_session_mesg_edit(long pDestFitPeriodAux, long pFitSessionMesg, long pOrigPeriodAux, float submitDistScale, int submit_user_metrics_flags);
    public static native void populate_session_mesg(long pDestFitSessionMesg, long start_time_ms, long total_timer_time_ms, long total_distance_mm, int sport_int, int sport_type);
    public static native void populate_sport_mesg(long pDestFitWorkoutMesg, int fitSportInt);
    public static native void populate_workout_mesg(long pDestFitWorkoutMesg, int fitSportInt, String pSportTypeNameStr);
    // Returns a boolean, unlike the void populate and merge helpers.
    public static native boolean set_record_mesg_value(long pDestFitRecordMesg, long start_time_ms, int fieldNumber, double value);
    
}
