/*
 * Wraps a native track-logging object, held as a long handle, so Java can pass it ANT and BLE
 * packets, accumulated and instant values and NMEA sentences, and drive its workout, session and
 * lap calls. Each instance method forwards this.instance and its own arguments unchanged to the
 * static native binding of the same name in snake case. The wrapper keeps only the handle and an
 * ownership flag; it does no checks, conversion or buffering. Timing reaches the native side only
 * through the up_time_ms, accum_time and abs_* arguments, so callers must pass a consistent time
 * base on every call.
 */
package com.ralrevio.cruxjni.crux.track;

public class CruxTrackLog {
       
    /**
     * create returns the raw handle that every other binding takes as its first argument;
     * createWrapper is the usual path to it, so that finalize later releases it.
     */
    public  native static long        create                          (String log_prefix, boolean log_also_enabled, long start_up_time_ms);
    /**
     * destroy releases the handle. Calling it directly on a handle that an owned wrapper still
     * holds would leave that wrapper's finalize to call destroy on it a second time.
     */
    public  native static void        destroy                         (long instance);
    /**
     * packet and packet_length travel separately, so the native side receives packet_length, not
     * packet.length; callers must keep it within the array's size. The BLE variant below follows
     * the same rule.
     */
    public  native static void        add_packet_ant                  (long instance, int channel_key, int message_id, long payload, byte[] packet, int packet_length);
    public  native static void        add_packet_btle                 (long instance, int channel_key, int sensor_state, long service_uuid, byte[] packet, int packet_length);
    public  native static void        add_value_accum                 (long instance, long accum_time, long up_time_ms, int accum_type, int value_type, float accum_metric, float accum_amountmetric);
    public  native static void        add_value_instant               (long instance, long up_time_ms, int instant_type, int instant_metric, float instant_value);
    public  native static void        add_value_rate_accum            (long instance, long accum_time, long up_time_ms, int value_type, int accum_metric, float rate_value, float accum_value, float accum_amount);
    public  native static void        do_work                         (long instance, long up_time_ms);
    /**
     * entry_type_get_debug_name and get_log_entry_format take an entry type but no handle, and no
     * instance method wraps them, so callers invoke them statically.
     */
    public  native static String      entry_type_get_debug_name       (int entry_type);
    public  native static String      get_fit_fullpath                (long instance);
    public  native static String      get_log_entry_format            (int entry_type);
    public  native static String      get_log_fullpath                (long instance);
    public  native static void        get_preferred_sensor            (long instance, int value_type, int metric_type);
    public  native static void        message                         (long instance);
    public  native static void        pause_workout                   (long instance, long up_time_ms);
    public  native static void        poll                            (long instance, long up_time_ms);
    public  native static void        register_edit_job_scale_speed_distance(long instance);
    /**
     * register_sensor identifies a sensor by channel, device id and device type, while
     * unregister_sensor takes only the device id.
     */
    public  native static void        register_sensor                 (long instance, int ant_channel, int ant_device_id, int ant_device_type);
    public  native static void        reset_abs_up_time_offset        (long instance, long abs_time_ms, long up_time_ms);
    public  native static void        resume_workout                  (long instance, long up_time_ms);
    /**
     * run_track_manual_lap takes a long lap argument and, unlike most workout calls, no
     * up_time_ms.
     */
    public  native static void        run_track_manual_lap            (long instance, long manual_lap);
    public  native static void        sensor_deregister_discovery_client(long instance, String discovery_client);
    public  native static void        sensor_register_discovery_client_v2(long instance, long sensor_discovery_time, String discovery_client, int dt_mask_0_59_60_63, int dt_mask_64_123);
    public  native static void        set_preferred_sensor_override   (long instance, int value_type, int metric_type);
    public  native static void        set_workout_imminent            (long instance, long up_time_ms, boolean imminent);
    public  native static void        split_session                   (long instance, long up_time_ms, long sport_mode);
    /**
     * start_workout passes an activity id and sport mode along with the time. split_session also
     * takes a sport mode, so a split can carry a different one.
     */
    public  native static void        start_workout                   (long instance, long activity_instance_id, long sport_mode, long up_time_ms);
    public  native static void        start_workout_fit_fullpath      (long instance, String fit_fullpath);
    public  native static void        start_workout_lap               (long instance, long up_time_ms);
    public  native static void        start_workout_session           (long instance, long up_time_ms);
    public  native static void        stop_workout                    (long instance, long up_time_ms);
    public  native static void        swim_get_manual_interval_state  (long instance, long up_time_ms);
    public  native static void        swim_pool_toggle_active_idle    (long instance, long up_time_ms);
    public  native static void        track_add_nmea_sentence         (long instance, int entry_type, long up_time_ms, String sentence, int length);
    public  native static void        track_cfg                       (long instance);
    public  native static void        unregister_sensor               (long instance, int ant_device_id);
    public  native static void        write_track_calib               (long instance, long calib_id, long abs_up_time_ms);
    
    /**
     * Returns the raw handle without giving up ownership. The handle stays usable only while its
     * owner lives; holding this long does not keep an owning wrapper reachable, so that wrapper's
     * finalize may destroy the handle while the long is still in use.
     */
    public long getBorrowedInstance() {
        return instance;
    }    
    
    /**
     * Final, so a wrapper refers to one native object for its whole life.
     */
    private final long instance;
    /**
     * True only when this wrapper must call destroy. It is set once by the factory that built the
     * wrapper and never changes.
     */
    private final boolean instance_is_owned;
    
    /**
     * Private, so every wrapper comes from a factory that states its ownership.
     */
    private CruxTrackLog(long instance_, boolean instance_is_owned_) {
        this.instance = instance_;
        this.instance_is_owned = instance_is_owned_;
    }
    
    // wraps pointer, managing it's lifetime
    public static CruxTrackLog createWrapperFromOwnedInstance(long instance_) {        
        // Use only for a handle nothing else will destroy. Wrapping the same handle as owned twice
        // would make both finalizers call destroy on it.
        return new CruxTrackLog(instance_, true);    
    }
    
    // wraps pointer, leaving it's lifetime unmanaged
    public static CruxTrackLog createWrapperFromBorrowedInstance(long instance_) {
        // The caller's other owner must keep the handle alive for as long as this wrapper is used,
        // because this wrapper never releases it.
        return new CruxTrackLog(instance_, false);    
    }
    
    // constructs a new instance, wraps pointer, managing it's lifetime
    public static CruxTrackLog createWrapper(String log_prefix, boolean log_also_enabled, long start_up_time_ms) {        
        // The arguments pass to create unchanged, and the handle it returns is wrapped as owned.
        // The native object therefore lives until this wrapper is collected and finalized.
        long instance_ = CruxTrackLog.create(log_prefix, log_also_enabled, start_up_time_ms);
        return new CruxTrackLog(instance_, true);    
    }
        
    @Override
    protected void finalize() throws Throwable {
        // Object.finalize does nothing, so calling it first does not change the release. destroy
        // runs only for owned wrappers, and at most once per wrapper, because the collector
        // finalizes an object once.
        super.finalize();
        if (this.instance_is_owned) {
            CruxTrackLog.destroy(this.instance);
        }
    }
    
    /**
     * Like every method below, this passes this.instance first, then its own arguments in the same
     * order, and returns nothing the native call does not.
     */
    public void addPacketAnt(int channel_key, int message_id, long payload, byte[] packet, int packet_length) {
        CruxTrackLog.add_packet_ant(this.instance, channel_key, message_id, payload, packet, packet_length);
    }
    
    public void addPacketBtle(int channel_key, int sensor_state, long service_uuid, byte[] packet, int packet_length) {
        CruxTrackLog.add_packet_btle(this.instance, channel_key, sensor_state, service_uuid, packet, packet_length);
    }
    
    public void addValueAccum(long accum_time, long up_time_ms, int accum_type, int value_type, float accum_metric, float accum_amountmetric) {
        CruxTrackLog.add_value_accum(this.instance, accum_time, up_time_ms, accum_type, value_type, accum_metric, accum_amountmetric);
    }
    
    public void addValueInstant(long up_time_ms, int instant_type, int instant_metric, float instant_value) {
        CruxTrackLog.add_value_instant(this.instance, up_time_ms, instant_type, instant_metric, instant_value);
    }
    
    public void addValueRateAccum(long accum_time, long up_time_ms, int value_type, int accum_metric, float rate_value, float accum_value, float accum_amount) {
        CruxTrackLog.add_value_rate_accum(this.instance, accum_time, up_time_ms, value_type, accum_metric, rate_value, accum_value, accum_amount);
    }
    
    public void doWork(long up_time_ms) {
        CruxTrackLog.do_work(this.instance, up_time_ms);
    }
    
    /**
     * The native string is returned as received, with no substitution for null, unlike
     * CruxAvgType.toString.
     */
    public String getFitFullpath() {
        String ret = CruxTrackLog.get_fit_fullpath(this.instance);
        return ret;    
    }
    
    public String getLogFullpath() {
        String ret = CruxTrackLog.get_log_fullpath(this.instance);
        return ret;    
    }
    
    public void getPreferredSensor(int value_type, int instant_type) {
        CruxTrackLog.get_preferred_sensor(this.instance, value_type, instant_type);
    }
    
    public void message() {
        CruxTrackLog.message(this.instance);
    }
    
    public void pauseWorkout(long up_time_ms) {
        CruxTrackLog.pause_workout(this.instance, up_time_ms);
    }
    
    public void poll(long up_time_ms) {
        CruxTrackLog.poll(this.instance, up_time_ms);
    }
    
    public void registerEditJobScaleSpeedDistance() {
        CruxTrackLog.register_edit_job_scale_speed_distance(this.instance);
    }
    
    public void registerSensor(int ant_channel, int ant_device_id, int ant_device_type) {
        CruxTrackLog.register_sensor(this.instance, ant_channel, ant_device_id, ant_device_type);
    }
    
    /**
     * Passes an absolute time and an uptime taken together, so both should come from the same
     * moment.
     */
    public void resetAbsUpTimeOffset(long abs_time_ms, long up_time_ms) {
        CruxTrackLog.reset_abs_up_time_offset(this.instance, abs_time_ms, up_time_ms);
    }
    
    public void resumeWorkout(long up_time_ms) {
        CruxTrackLog.resume_workout(this.instance, up_time_ms);
    }
    
    public void runTrackManualLap(long manual_lap) {
        CruxTrackLog.run_track_manual_lap(this.instance, manual_lap);
    }
    
    public void sensorDeregisterDiscoveryClient(String discovery_client) {
        CruxTrackLog.sensor_deregister_discovery_client(this.instance, discovery_client);
    }
    
    public void sensorRegisterDiscoveryClientV2(long sensor_discovery_time, String discovery_client, int dt_mask_0_59_60_63, int dt_mask_64_123) {
        CruxTrackLog.sensor_register_discovery_client_v2(this.instance, sensor_discovery_time, discovery_client, dt_mask_0_59_60_63, dt_mask_64_123);
    }
    
    public void setPreferredSensorOverride(int preferred_sensor_value_type, int preferred_sensor_instant_type) {
        CruxTrackLog.set_preferred_sensor_override(this.instance, preferred_sensor_value_type, preferred_sensor_instant_type);
    }
    
    public void setWorkoutImminent(long up_time_ms, boolean imminent) {
        CruxTrackLog.set_workout_imminent(this.instance, up_time_ms, imminent);
    }
    
    public void splitSession(long up_time_ms, long sport_mode) {
        CruxTrackLog.split_session(this.instance, up_time_ms, sport_mode);
    }
    
    public void startWorkout(long activity_instance_id, long sport_mode, long up_time_ms) {
        CruxTrackLog.start_workout(this.instance, activity_instance_id, sport_mode, up_time_ms);
    }
    
    public void startWorkoutFitFullpath(String fit_fullpath) {
        CruxTrackLog.start_workout_fit_fullpath(this.instance, fit_fullpath);
    }
    
    public void startWorkoutLap(long up_time_ms) {
        CruxTrackLog.start_workout_lap(this.instance, up_time_ms);
    }
    
    public void startWorkoutSession(long up_time_ms) {
        CruxTrackLog.start_workout_session(this.instance, up_time_ms);
    }
    
    public void stopWorkout(long up_time_ms) {
        CruxTrackLog.stop_workout(this.instance, up_time_ms);
    }
    
    public void swimGetManualIntervalState(long up_time_ms) {
        CruxTrackLog.swim_get_manual_interval_state(this.instance, up_time_ms);
    }
    
    public void swimPoolToggleActiveIdle(long up_time_ms) {
        CruxTrackLog.swim_pool_toggle_active_idle(this.instance, up_time_ms);
    }
    
    /**
     * length is passed separately and is not derived from sentence.length(), so callers must
     * supply it to match the sentence.
     */
    public void trackAddNmeaSentence(int entry_type, long up_time_ms, String sentence, int length) {
        CruxTrackLog.track_add_nmea_sentence(this.instance, entry_type, up_time_ms, sentence, length);
    }
    
    public void trackCfg() {
        CruxTrackLog.track_cfg(this.instance);
    }
    
    public void unregisterSensor(int ant_device_id) {
        CruxTrackLog.unregister_sensor(this.instance, ant_device_id);
    }
    
    /**
     * This call takes abs_up_time_ms rather than the plain up_time_ms most other calls use.
     */
    public void writeTrackCalib(long calib_id, long abs_up_time_ms) {
        CruxTrackLog.write_track_calib(this.instance, calib_id, abs_up_time_ms);
    }
    
}
