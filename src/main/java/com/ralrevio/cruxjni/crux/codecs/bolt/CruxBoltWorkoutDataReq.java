/*
 * Wraps a native request for workout data, defined by a workout number, a time-stamp flag, a
 * periodic-mode request id, interval and repeat count, plus a list of field definitions. A record
 * is built from those five values by createWrapper, built straight from a packet by
 * createWrapperFromDecoder, or adopted from an existing handle. The first two, and owned adoption,
 * make finalize destroy it. Definitions are added, cleared, counted, read by index and looked up,
 * and decode and encode move the whole record to and from a packet handle.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

public class CruxBoltWorkoutDataReq {
    // ================= MEMBERS =================
    private final long instance;
    /**
     * False only for createWrapperFromBorrowedInstance.
     */
    private final boolean instance_is_owned;
    public long getBorrowedInstance() {
        return instance;
    }

    // ================= CREATION =================
    private CruxBoltWorkoutDataReq(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxBoltWorkoutDataReq createWrapperFromOwnedInstance(long instance) {
        return new CruxBoltWorkoutDataReq(instance, true);
    }

    public static CruxBoltWorkoutDataReq createWrapperFromBorrowedInstance(long instance) {
        return new CruxBoltWorkoutDataReq(instance, false);
    }

    /**
     * The five arguments go to the native create in the same order; the new record is owned.
     */
    public static CruxBoltWorkoutDataReq createWrapper(int workout_num,
                                                       boolean include_time_stamps,
                                                       int periodic_mode_request_id,
                                                       int periodic_mode_interval_sec,
                                                       int periodic_mode_repeat_count) {
        long instance = CruxBoltWorkoutDataReq
                .create(workout_num,
                        include_time_stamps,
                        periodic_mode_request_id,
                        periodic_mode_interval_sec,
                        periodic_mode_repeat_count);
        return new CruxBoltWorkoutDataReq(instance, true);
    }

    /**
     * Builds a new record from the packet rather than filling an existing one as decode does; the
     * result is owned.
     */
    public static CruxBoltWorkoutDataReq createWrapperFromDecoder(long boltPacket) {
        long instance = CruxBoltWorkoutDataReq.create_from_decoder(boltPacket);
        return new CruxBoltWorkoutDataReq(instance, true);
    }

    // ================= DESTRUCTION =================
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            CruxBoltWorkoutDataReq.destroy(instance);
        }
    }

    // ================= METHODS =================
    public void addDefn(long workoutDatafieldDefn) {
        // Takes a definition as a native handle, while getDefn32 and containsDefn32 work with the
        // encoded long form.
        CruxBoltWorkoutDataReq.add_defn(instance, workoutDatafieldDefn);
    }

    public void clearDefns() {
        CruxBoltWorkoutDataReq.clear_defns(instance);
    }

    public boolean containsDefn32(long encoded32Defn) {
        return CruxBoltWorkoutDataReq.contains_defn32(instance, encoded32Defn);
    }

    public boolean decode(long boltPacket) {
        return CruxBoltWorkoutDataReq.decode(instance, boltPacket);
    }

    /**
     * Returns nothing, unlike decode, so no success flag is passed back.
     */
    public void encode(long boltPacket) {
        CruxBoltWorkoutDataReq.encode(instance, boltPacket);
    }

    /**
     * The index goes unchecked to the native getter; getDefnCount gives the number of definitions.
     */
    public long getDefn32(int index) {
        return CruxBoltWorkoutDataReq.get_defn32(instance, index);
    }

    public int getDefnCount() {
        return CruxBoltWorkoutDataReq.get_defn_count(instance);
    }

    public int getPeriodicModeIntervalSec() {
        return CruxBoltWorkoutDataReq.get_periodic_mode_interval_sec(instance);
    }

    public int getPeriodicModeRepeatCount() {
        return CruxBoltWorkoutDataReq.get_periodic_mode_repeat_count(instance);
    }

    public int getPeriodicModeRequestId() {
        return CruxBoltWorkoutDataReq.get_periodic_mode_request_id(instance);
    }

    public int getWorkoutNum() {
        return CruxBoltWorkoutDataReq.get_workout_num(instance);
    }

    public boolean isIncludeTimeStamps() {
        return CruxBoltWorkoutDataReq.is_include_time_stamps(instance);
    }

    /**
     * Only the time-stamp flag, repeat count and workout number have setters; the request id and
     * interval come from createWrapper or from decoding.
     */
    public void setIncludeTimeStamps(boolean value) {
        CruxBoltWorkoutDataReq.set_include_time_stamps(instance, value);
    }

    public void setPeriodicModeRepeatCount(int value) {
        CruxBoltWorkoutDataReq.set_periodic_mode_repeat_count(instance, value);
    }

    public void setWorkoutNum(int value) {
        CruxBoltWorkoutDataReq.set_workout_num(instance, value);
    }

    // ================= JNI =================
    public static native long create(int workout_num,
                              boolean include_time_stamps,
                              int periodic_mode_request_id,
                              int periodic_mode_interval_sec,
                              int periodic_mode_repeat_count);

    /**
     * Native factory behind createWrapperFromDecoder; it returns a new handle.
     */
    public static native long create_from_decoder(long boltPacket);

    /**
     * Called from finalize for owned wrappers only.
     */
    public static native void destroy(long instance);

    public static native void add_defn(long instance, long workoutDatafieldDefn);

    public static native void clear_defns(long instance);

    /**
     * Native side of containsDefn32; word receives the encoded definition.
     */
    public static native boolean contains_defn32(long instance, long word);

    public static native boolean decode(long instance, long boltPacket);

    public static native void encode(long instance, long boltPacket);

    public static native long get_defn32(long instance, int index);

    public static native int get_defn_count(long instance);

    public static native int get_periodic_mode_interval_sec(long instance);

    public static native int get_periodic_mode_repeat_count(long instance);

    public static native int get_periodic_mode_request_id(long instance);

    public static native int get_workout_num(long instance);

    public static native boolean is_include_time_stamps(long instance);

    public static native void set_include_time_stamps(long instance, boolean value);

    public static native void set_periodic_mode_repeat_count(long instance, int value);

    public static native void set_workout_num(long instance, int value);
}
