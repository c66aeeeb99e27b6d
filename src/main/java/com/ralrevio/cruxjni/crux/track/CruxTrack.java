/*
 * Wraps a native track object, identified by a long handle, and exposes its operations as Java
 * instance methods. Each instance method passes the stored handle as the first argument to a
 * matching public static native method. It returns that method's result unchanged and adds no
 * checks of its own. Handles come from native create or create_v2 through the two createWrapper
 * factories, or from elsewhere through the owned and borrowed factories. The ownership flag
 * decides whether finalize releases the handle through destroy. Because the native methods are
 * public and static, code can also call them directly with any handle, outside this ownership
 * tracking.
 */
package com.ralrevio.cruxjni.crux.track;

public class CruxTrack {
    /**
     * Native handle passed to every native call. It is final, so a wrapper refers to one native
     * object for its whole life.
     */
    private final long instance;
    /**
     * True when this wrapper must release the handle through destroy on finalization. False for
     * borrowed handles whose lifetime is managed elsewhere.
     */
    private final boolean instance_is_owned;

    /**
     * Returns the raw handle without giving up ownership. If this wrapper owns it, the handle is
     * destroyed once the wrapper is finalized, so the caller must keep the wrapper reachable for
     * as long as the handle is used.
     */
    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * Private, so wrappers are made only through the static factories, which fix the ownership
     * flag.
     */
    private CruxTrack(long instance_, boolean owned) {
        instance = instance_;
        instance_is_owned = owned;
    }

    /**
     * Takes over the handle, so finalize will call destroy on it. Wrap a given handle as owned at
     * most once, since each owned wrapper destroys it when finalized.
     */
    public static CruxTrack createWrapperFromOwnedInstance(long instance_) {
        return new CruxTrack(instance_,true);
    }

    /**
     * Wraps a handle that stays owned elsewhere. Finalize leaves it alone, so the real owner must
     * keep it alive while this wrapper is in use.
     */
    public static CruxTrack createWrapperFromBorrowedInstance(long instance_) {
        return new CruxTrack(instance_,false);
    }

    /**
     * Allocates a new native object through create and wraps the returned handle as owned. The
     * handle is wrapped without inspection.
     */
    public static CruxTrack createWrapper(
          long arg0
        , long arg1
    ) {
        long inst = create(
              arg0
            , arg1
        );

        return new CruxTrack(inst, true);
    }

    /**
     * Works like createWrapper but allocates through create_v2 with four long arguments. The
     * resulting wrapper also owns its handle.
     */
    public static CruxTrack createWrapperV2(
          long arg0
        , long arg1
        , long arg2
        , long arg3
    ) {
        long inst = create_v2(
              arg0
            , arg1
            , arg2
            , arg3
        );

        return new CruxTrack(inst, true);
    }

    /**
     * Runs when the garbage collector finds the wrapper unreachable, so when destroy happens is
     * not predictable, and it may not happen before the JVM exits. The superclass finalizer runs
     * first, then an owned handle is destroyed; borrowed handles are left untouched.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        if (instance_is_owned) {
            destroy(instance);
        }
    }

    /**
     * Reads a float from native code for the two int arguments. The wrapper adds nothing, so any
     * value meaning "no data" is whatever the native side returns.
     */
    public float _247GetTotalValue(
          int arg0
        , int arg1
    ) {
        return _247_get_total_value(
              instance
            , arg0
            , arg1
        );
    }

    /**
     * Like _247GetTotalValue but with a third int argument; all three are forwarded in order after
     * the handle.
     */
    public float _247GetValue(
          int arg0
        , int arg1
        , int arg2
    ) {
        return _247_get_value(
              instance
            , arg0
            , arg1
            , arg2
        );
    }

    /**
     * _247Restart, _247Start and _247Stop each forward one long and hand back the native boolean.
     * A false result is not turned into an exception, so callers have to check it.
     */
    public boolean _247Restart(
          long arg0
    ) {
        return _247_restart(
              instance
            , arg0
        );
    }

    /**
     * Returns nothing, so the Java side gets no sign of whether the native call succeeded; the
     * same holds for _247RrSessionStart below.
     */
    public void _247RrSessionEnd(
          long arg0
        , long arg1
    ) {
        _247_rr_session_end(
              instance
            , arg0
            , arg1
        );
    }

    public void _247RrSessionStart(
          long arg0
        , long arg1
    ) {
        _247_rr_session_start(
              instance
            , arg0
            , arg1
        );
    }

    public boolean _247Start(
          long arg0
    ) {
        return _247_start(
              instance
            , arg0
        );
    }

    public boolean _247Stop(
          long arg0
    ) {
        return _247_stop(
              instance
            , arg0
        );
    }

    /**
     * Takes no argument besides the handle; any effect it has is on the native side only.
     */
    public void _247WeekSummaryLogStructure(
    ) {
        _247_week_summary_log_structure(
              instance
        );
    }

    /**
     * The String is passed as given, null included. The wrapper validates neither it nor the ints
     * around it.
     */
    public void addNmeaSentence(
          int arg0
        , long arg1
        , String arg2
        , int arg3
    ) {
        add_nmea_sentence(
              instance
            , arg0
            , arg1
            , arg2
            , arg3
        );
    }

    /**
     * The array reference itself is handed to native code. Nothing here checks the array's length
     * against the int arguments.
     */
    public int addPacketAnt(
          int arg0
        , int arg1
        , long arg2
        , byte[] arg3
        , int arg4
    ) {
        return add_packet_ant(
              instance
            , arg0
            , arg1
            , arg2
            , arg3
            , arg4
        );
    }

    /**
     * Has the same Java signature as addPacketAnt; the two differ only in which native function
     * receives the call. Swapping one for the other therefore compiles without complaint.
     */
    public int addPacketAntV2(
          int arg0
        , int arg1
        , long arg2
        , byte[] arg3
        , int arg4
    ) {
        return add_packet_ant_v2(
              instance
            , arg0
            , arg1
            , arg2
            , arg3
            , arg4
        );
    }

    /**
     * Unlike the two ant variants, this returns void, so no int status comes back from the native
     * side.
     */
    public void addPacketBtle(
          int arg0
        , int arg1
        , long arg2
        , byte[] arg3
        , int arg4
    ) {
        add_packet_btle(
              instance
            , arg0
            , arg1
            , arg2
            , arg3
            , arg4
        );
    }

    /**
     * Arguments of the same type sit next to each other (arg2 and arg3 are ints, arg4 and arg5 are
     * floats). Swapping either pair would still compile, so their order must be kept in step with
     * the native declaration.
     */
    public void addValueAccum(
          long arg0
        , long arg1
        , int arg2
        , int arg3
        , float arg4
        , float arg5
    ) {
        add_value_accum(
              instance
            , arg0
            , arg1
            , arg2
            , arg3
            , arg4
            , arg5
        );
    }

    /**
     * Carries one long, two ints and one float, whereas addValueAccum carries two longs and two
     * floats.
     */
    public void addValueInstant(
          long arg0
        , int arg1
        , int arg2
        , float arg3
    ) {
        add_value_instant(
              instance
            , arg0
            , arg1
            , arg2
            , arg3
        );
    }

    /**
     * Extends addValueAccum's argument list with a third float, arg6, passed last.
     */
    public void addValueRateAccum(
          long arg0
        , long arg1
        , int arg2
        , int arg3
        , float arg4
        , float arg5
        , float arg6
    ) {
        add_value_rate_accum(
              instance
            , arg0
            , arg1
            , arg2
            , arg3
            , arg4
            , arg5
            , arg6
        );
    }

    public boolean cancelForegroundWorkoutRecovery(
          long arg0
    ) {
        return cancel_foreground_workout_recovery(
              instance
            , arg0
        );
    }

    /**
     * Returns the native String reference directly. Unlike CruxTrackCfgType.toString, it does not
     * replace null, so a null from native code reaches the caller as null.
     */
    public String cloneLastFitPath(
    ) {
        return clone_last_fit_path(
              instance
        );
    }

    public void deregisterHistory(
          long arg0
    ) {
        deregister_history(
              instance
            , arg0
        );
    }

    /**
     * Pairs with enableLogger; both return the native status directly, with no state kept in Java
     * about whether logging is on.
     */
    public boolean disableLogger(
    ) {
        return disable_logger(
              instance
        );
    }

    /**
     * The long argument and the boolean result pass straight through. The wrapper keeps no state
     * between calls, so repeated calls depend only on the native object.
     */
    public boolean doWork(
          long arg0
    ) {
        return do_work(
              instance
            , arg0
        );
    }

    /**
     * The String and the flag are forwarded as given; whether a null String is accepted is decided
     * by the native function.
     */
    public boolean enableLogger(
          String arg0
        , boolean arg1
    ) {
        return enable_logger(
              instance
            , arg0
            , arg1
        );
    }

    public void flushWorkoutDataCache(
          long arg0
    ) {
        flush_workout_data_cache(
              instance
            , arg0
        );
    }

    /**
     * The path getters do no caching in Java; each call crosses into native code again and returns
     * its String as is.
     */
    public String getFitPath(
    ) {
        return get_fit_path(
              instance
        );
    }

    /**
     * Returns a raw long from the native side for the two int arguments; the wrapper does not
     * interpret it.
     */
    public long getPeriod(
          int arg0
        , int arg1
    ) {
        return get_period(
              instance
            , arg0
            , arg1
        );
    }

    public String getSummaryPath(
    ) {
        return get_summary_path(
              instance
        );
    }

    /**
     * Gives back a bare handle, not a wrapper. To call CruxTrackCfg methods on it, wrap it with
     * one of CruxTrackCfg's factories. The owned factory would make that wrapper call
     * CruxTrackCfg.destroy on it when finalized.
     */
    public long getTrackCfg(
    ) {
        return get_track_cfg(
              instance
        );
    }

    /**
     * Also returned as a bare long, with no finalize-driven release attached to it.
     */
    public long getTrackLog(
    ) {
        return get_track_log(
              instance
        );
    }

    /**
     * The state comes back as a plain int; this class defines no constants for its values.
     */
    public int getWorkoutState(
    ) {
        return get_workout_state(
              instance
        );
    }

    public boolean pauseWorkout(
          long arg0
    ) {
        return pause_workout(
              instance
            , arg0
        );
    }

    /**
     * Returns a String produced by native code for the int argument; as with the other String
     * getters, null is not replaced.
     */
    public String planCloneActionValueStr(
          int arg0
    ) {
        return plan_clone_action_value_str(
              instance
            , arg0
        );
    }

    /**
     * Returns the native long as produced, without wrapping or checking it.
     */
    public long planCloneSelectedPlanId(
    ) {
        return plan_clone_selected_plan_id(
              instance
        );
    }

    public boolean planDeselectPlan(
    ) {
        return plan_deselect_plan(
              instance
        );
    }

    public String planGetPath(
    ) {
        return plan_get_path(
              instance
        );
    }

    /**
     * Pairs with planSetScaleFactor. This getter reads whatever float the native object holds,
     * while the setter returns a native boolean that callers should check.
     */
    public float planGetScaleFactor(
    ) {
        return plan_get_scale_factor(
              instance
        );
    }

    public boolean planIsActive(
    ) {
        return plan_is_active(
              instance
        );
    }

    public boolean planIsPlanLive(
    ) {
        return plan_is_plan_live(
              instance
        );
    }

    public boolean planIsPlanSelected(
    ) {
        return plan_is_plan_selected(
              instance
        );
    }

    public void planPause(
    ) {
        plan_pause(
              instance
        );
    }

    public void planResume(
    ) {
        plan_resume(
              instance
        );
    }

    public boolean planSelect(
          long arg0
    ) {
        return plan_select(
              instance
            , arg0
        );
    }

    public boolean planSetScaleFactor(
          float arg0
    ) {
        return plan_set_scale_factor(
              instance
            , arg0
        );
    }

    public boolean planSkipInterval(
    ) {
        return plan_skip_interval(
              instance
        );
    }

    /**
     * The instance method poll(long) and the static native poll(long, long) share a name. The
     * two-argument call below resolves to the static native overload, so this is not recursion.
     */
    public boolean poll(
          long arg0
    ) {
        return poll(
              instance
            , arg0
        );
    }

    public boolean registerEditJobScaleSpeedDistance(
          float arg0
    ) {
        return register_edit_job_scale_speed_distance(
              instance
            , arg0
        );
    }

    /**
     * Returns the native int unchanged. The wrapper does not track which sensors were registered,
     * so unregisterSensor relies entirely on the native side.
     */
    public int registerSensor(
          int arg0
        , int arg1
    ) {
        return register_sensor(
              instance
            , arg0
            , arg1
        );
    }

    public void resetAbsUpTimeOffset(
          long arg0
        , long arg1
    ) {
        reset_abs_up_time_offset(
              instance
            , arg0
            , arg1
        );
    }

    public boolean resumeWorkout(
          long arg0
    ) {
        return resume_workout(
              instance
            , arg0
        );
    }

    public boolean runRaceSnapLap(
          long arg0
    ) {
        return run_race_snap_lap(
              instance
            , arg0
        );
    }

    public boolean runTrackManualLap(
          long arg0
    ) {
        return run_track_manual_lap(
              instance
            , arg0
        );
    }

    /**
     * Takes only a String, while the register methods take a long, a String and more. The wrapper
     * keeps no record of registered clients.
     */
    public void sensorDeregisterDiscoveryClient(
          String arg0
    ) {
        sensor_deregister_discovery_client(
              instance
            , arg0
        );
    }

    public boolean sensorDisableAllProfiles(
    ) {
        return sensor_disable_all_profiles(
              instance
        );
    }

    /**
     * sensorGetSensor and sensorGetSensorAt both map an int to a raw long. Neither checks the int
     * in Java nor wraps the result.
     */
    public long sensorGetSensor(
          int arg0
    ) {
        return sensor_get_sensor(
              instance
            , arg0
        );
    }

    public long sensorGetSensorAt(
          int arg0
    ) {
        return sensor_get_sensor_at(
              instance
            , arg0
        );
    }

    /**
     * The count comes straight from native code on each call. Nothing is cached, so it reflects
     * the native state at that moment.
     */
    public int sensorGetSensorCount(
    ) {
        return sensor_get_sensor_count(
              instance
        );
    }

    public boolean sensorPair(
          int arg0
        , int arg1
    ) {
        return sensor_pair(
              instance
            , arg0
            , arg1
        );
    }

    /**
     * Returns a long produced natively from the long argument, left unwrapped.
     */
    public long sensorQuerySensors(
          long arg0
    ) {
        return sensor_query_sensors(
              instance
            , arg0
        );
    }

    public boolean sensorRegisterBtleCharacteristicType(
          long arg0
        , long arg1
        , int arg2
    ) {
        return sensor_register_btle_characteristic_type(
              instance
            , arg0
            , arg1
            , arg2
        );
    }

    /**
     * Forwards one long, a String, two booleans and an int. The V2 variant below takes two ints
     * where this one takes the two booleans and the int.
     */
    public void sensorRegisterDiscoveryClient(
          long arg0
        , String arg1
        , boolean arg2
        , boolean arg3
        , int arg4
    ) {
        sensor_register_discovery_client(
              instance
            , arg0
            , arg1
            , arg2
            , arg3
            , arg4
        );
    }

    public void sensorRegisterDiscoveryClientV2(
          long arg0
        , String arg1
        , int arg2
        , int arg3
    ) {
        sensor_register_discovery_client_v2(
              instance
            , arg0
            , arg1
            , arg2
            , arg3
        );
    }

    /**
     * sensorRelease, sensorReleaseAll and sensorRequest all carry a String, which is forwarded as
     * given with no null check.
     */
    public boolean sensorRelease(
          int arg0
        , String arg1
    ) {
        return sensor_release(
              instance
            , arg0
            , arg1
        );
    }

    public boolean sensorReleaseAll(
          String arg0
    ) {
        return sensor_release_all(
              instance
            , arg0
        );
    }

    public boolean sensorRequest(
          int arg0
        , String arg1
    ) {
        return sensor_request(
              instance
            , arg0
            , arg1
        );
    }

    public boolean sensorSetProfileEnabled(
          int arg0
        , boolean arg1
        , boolean arg2
    ) {
        return sensor_set_profile_enabled(
              instance
            , arg0
            , arg1
            , arg2
        );
    }

    public boolean sensorUnpair(
          int arg0
        , int arg1
    ) {
        return sensor_unpair(
              instance
            , arg0
            , arg1
        );
    }

    public void setPreferredSensorOverride(
          int arg0
        , int arg1
    ) {
        set_preferred_sensor_override(
              instance
            , arg0
            , arg1
        );
    }

    public void setWorkoutImminent(
          long arg0
        , boolean arg1
    ) {
        set_workout_imminent(
              instance
            , arg0
            , arg1
        );
    }

    public boolean splitSession(
          long arg0
        , long arg1
    ) {
        return split_session(
              instance
            , arg0
            , arg1
        );
    }

    /**
     * startWorkout takes three longs and startWorkoutV2 takes two. They reach different native
     * functions, and the wrapper does not choose between them.
     */
    public boolean startWorkout(
          long arg0
        , long arg1
        , long arg2
    ) {
        return start_workout(
              instance
            , arg0
            , arg1
            , arg2
        );
    }

    public boolean startWorkoutLap(
          long arg0
    ) {
        return start_workout_lap(
              instance
            , arg0
        );
    }

    public boolean startWorkoutSession(
          long arg0
    ) {
        return start_workout_session(
              instance
            , arg0
        );
    }

    public boolean startWorkoutV2(
          long arg0
        , long arg1
    ) {
        return start_workout_v2(
              instance
            , arg0
            , arg1
        );
    }

    /**
     * The long and the flag pass through unchanged, and the native boolean is returned without
     * interpretation.
     */
    public boolean stopWorkout(
          long arg0
        , boolean arg1
    ) {
        return stop_workout(
              instance
            , arg0
            , arg1
        );
    }

    public boolean swimGetManualIntervalState(
          long arg0
    ) {
        return swim_get_manual_interval_state(
              instance
            , arg0
        );
    }

    public boolean swimPoolToggleActiveIdle(
          long arg0
    ) {
        return swim_pool_toggle_active_idle(
              instance
            , arg0
        );
    }

    public void unregisterSensor(
          int arg0
    ) {
        unregister_sensor(
              instance
            , arg0
        );
    }

    public boolean workRestTimerIsLive(
    ) {
        return work_rest_timer_is_live(
              instance
        );
    }

    public boolean workRestTimerSkipInterval(
    ) {
        return work_rest_timer_skip_interval(
              instance
        );
    }

    public boolean workoutUndoSessions(
          long arg0
        , int arg1
    ) {
        return workout_undo_sessions(
              instance
            , arg0
            , arg1
        );
    }

    /**
     * The only method here that carries a double; it is forwarded to a double parameter, so it is
     * not narrowed to float.
     */
    public boolean writeWahooCustomNumMesg(
          long arg0
        , int arg1
        , int arg2
        , double arg3
    ) {
        return write_wahoo_custom_num_mesg(
              instance
            , arg0
            , arg1
            , arg2
            , arg3
        );
    }

    /**
     * Native entry points; all but create and create_v2 take the handle first. Being public and
     * static, they accept any long and bypass ownership tracking. If destroy is called directly on
     * a handle that an owned wrapper still holds, that wrapper will call destroy on it again when
     * finalized.
     */
    public static native float _247_get_total_value(
        long instance,
        int arg0,
        int arg1
    );
    public static native float _247_get_value(
        long instance,
        int arg0,
        int arg1,
        int arg2
    );
    public static native boolean _247_restart(
        long instance,
        long arg0
    );
    public static native void _247_rr_session_end(
        long instance,
        long arg0,
        long arg1
    );
    public static native void _247_rr_session_start(
        long instance,
        long arg0,
        long arg1
    );
    public static native boolean _247_start(
        long instance,
        long arg0
    );
    public static native boolean _247_stop(
        long instance,
        long arg0
    );
    public static native void _247_week_summary_log_structure(
        long instance
    );
    public static native void add_nmea_sentence(
        long instance,
        int arg0,
        long arg1,
        String arg2,
        int arg3
    );
    public static native int add_packet_ant(
        long instance,
        int arg0,
        int arg1,
        long arg2,
        byte[] arg3,
        int arg4
    );
    public static native int add_packet_ant_v2(
        long instance,
        int arg0,
        int arg1,
        long arg2,
        byte[] arg3,
        int arg4
    );
    public static native void add_packet_btle(
        long instance,
        int arg0,
        int arg1,
        long arg2,
        byte[] arg3,
        int arg4
    );
    public static native void add_value_accum(
        long instance,
        long arg0,
        long arg1,
        int arg2,
        int arg3,
        float arg4,
        float arg5
    );
    public static native void add_value_instant(
        long instance,
        long arg0,
        int arg1,
        int arg2,
        float arg3
    );
    public static native void add_value_rate_accum(
        long instance,
        long arg0,
        long arg1,
        int arg2,
        int arg3,
        float arg4,
        float arg5,
        float arg6
    );
    public static native boolean cancel_foreground_workout_recovery(
        long instance,
        long arg0
    );
    public static native String clone_last_fit_path(
        long instance
    );
    /**
     * Allocates a native object and returns its handle, which createWrapper wraps as owned.
     */
    public static native long create(
        long arg0,
        long arg1
    );
    public static native long create_v2(
        long arg0,
        long arg1,
        long arg2,
        long arg3
    );
    public static native void deregister_history(
        long instance,
        long arg0
    );
    /**
     * Called by finalize, and only for owned handles.
     */
    public static native void destroy(
        long instance
    );
    public static native boolean disable_logger(
        long instance
    );
    public static native boolean do_work(
        long instance,
        long arg0
    );
    public static native boolean enable_logger(
        long instance,
        String arg0,
        boolean arg1
    );
    public static native void flush_workout_data_cache(
        long instance,
        long arg0
    );
    public static native String get_fit_path(
        long instance
    );
    public static native long get_period(
        long instance,
        int arg0,
        int arg1
    );
    public static native String get_summary_path(
        long instance
    );
    public static native long get_track_cfg(
        long instance
    );
    public static native long get_track_log(
        long instance
    );
    public static native int get_workout_state(
        long instance
    );
    public static native boolean pause_workout(
        long instance,
        long arg0
    );
    public static native String plan_clone_action_value_str(
        long instance,
        int arg0
    );
    public static native long plan_clone_selected_plan_id(
        long instance
    );
    public static native boolean plan_deselect_plan(
        long instance
    );
    public static native String plan_get_path(
        long instance
    );
    public static native float plan_get_scale_factor(
        long instance
    );
    public static native boolean plan_is_active(
        long instance
    );
    public static native boolean plan_is_plan_live(
        long instance
    );
    public static native boolean plan_is_plan_selected(
        long instance
    );
    public static native void plan_pause(
        long instance
    );
    public static native void plan_resume(
        long instance
    );
    public static native boolean plan_select(
        long instance,
        long arg0
    );
    public static native boolean plan_set_scale_factor(
        long instance,
        float arg0
    );
    public static native boolean plan_skip_interval(
        long instance
    );
    /**
     * Target of the instance method poll, told apart from it by argument count.
     */
    public static native boolean poll(
        long instance,
        long arg0
    );
    public static native boolean register_edit_job_scale_speed_distance(
        long instance,
        float arg0
    );
    public static native int register_sensor(
        long instance,
        int arg0,
        int arg1
    );
    public static native void reset_abs_up_time_offset(
        long instance,
        long arg0,
        long arg1
    );
    public static native boolean resume_workout(
        long instance,
        long arg0
    );
    public static native boolean run_race_snap_lap(
        long instance,
        long arg0
    );
    public static native boolean run_track_manual_lap(
        long instance,
        long arg0
    );
    public static native void sensor_deregister_discovery_client(
        long instance,
        String arg0
    );
    public static native boolean sensor_disable_all_profiles(
        long instance
    );
    public static native long sensor_get_sensor(
        long instance,
        int arg0
    );
    public static native long sensor_get_sensor_at(
        long instance,
        int arg0
    );
    public static native int sensor_get_sensor_count(
        long instance
    );
    public static native boolean sensor_pair(
        long instance,
        int arg0,
        int arg1
    );
    public static native long sensor_query_sensors(
        long instance,
        long arg0
    );
    public static native boolean sensor_register_btle_characteristic_type(
        long instance,
        long arg0,
        long arg1,
        int arg2
    );
    public static native void sensor_register_discovery_client(
        long instance,
        long arg0,
        String arg1,
        boolean arg2,
        boolean arg3,
        int arg4
    );
    public static native void sensor_register_discovery_client_v2(
        long instance,
        long arg0,
        String arg1,
        int arg2,
        int arg3
    );
    public static native boolean sensor_release(
        long instance,
        int arg0,
        String arg1
    );
    public static native boolean sensor_release_all(
        long instance,
        String arg0
    );
    public static native boolean sensor_request(
        long instance,
        int arg0,
        String arg1
    );
    public static native boolean sensor_set_profile_enabled(
        long instance,
        int arg0,
        boolean arg1,
        boolean arg2
    );
    public static native boolean sensor_unpair(
        long instance,
        int arg0,
        int arg1
    );
    public static native void set_preferred_sensor_override(
        long instance,
        int arg0,
        int arg1
    );
    public static native void set_workout_imminent(
        long instance,
        long arg0,
        boolean arg1
    );
    public static native boolean split_session(
        long instance,
        long arg0,
        long arg1
    );
    public static native boolean start_workout(
        long instance,
        long arg0,
        long arg1,
        long arg2
    );
    public static native boolean start_workout_lap(
        long instance,
        long arg0
    );
    public static native boolean start_workout_session(
        long instance,
        long arg0
    );
    public static native boolean start_workout_v2(
        long instance,
        long arg0,
        long arg1
    );
    public static native boolean stop_workout(
        long instance,
        long arg0,
        boolean arg1
    );
    public static native boolean swim_get_manual_interval_state(
        long instance,
        long arg0
    );
    public static native boolean swim_pool_toggle_active_idle(
        long instance,
        long arg0
    );
    public static native void unregister_sensor(
        long instance,
        int arg0
    );
    public static native boolean work_rest_timer_is_live(
        long instance
    );
    public static native boolean work_rest_timer_skip_interval(
        long instance
    );
    public static native boolean workout_undo_sessions(
        long instance,
        long arg0,
        int arg1
    );
    public static native boolean write_wahoo_custom_num_mesg(
        long instance,
        long arg0,
        int arg1,
        int arg2,
        double arg3
    );
}
