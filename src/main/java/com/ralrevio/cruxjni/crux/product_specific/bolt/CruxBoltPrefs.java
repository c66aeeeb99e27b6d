/*
 * Wraps a native preferences store behind a Java object that holds only its handle, as a long, and
 * an ownership flag. Each instance method forwards to a public static native function, passing the
 * stored handle first, so all store state lives on the native side and nothing is cached in Java.
 * Register, get and clone calls return native results as raw longs. Queries that yield many items
 * return nothing and instead fill a second native object whose handle the caller supplies. Two
 * nested classes define int codes for event types and put outcomes.
 */
package com.ralrevio.cruxjni.crux.product_specific.bolt;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltPrefs {

    /**
     * Event codes numbered 0 to 8 in declaration order, grouped under a source-only IntDef so lint
     * can check literals where the annotation is applied.
     */
    public static class CruxBoltPrefsEventType {
        public static final int USER_REGISTERED = 0;
        public static final int APP_PROFILE_REGISTERED = 1;
        public static final int APP_PROFILE_REMOVED = 2;
        public static final int SENSOR_REGISTERED = 3;
        public static final int USER_CFG_CHANGED = 4;
        public static final int APP_CFG_CHANGED = 5;
        public static final int SENSOR_CFG_CHANGED = 6;
        public static final int LOAD_FAILED = 7;
        public static final int PLAN_CHANGED = 8;

        /**
         * SOURCE retention drops the annotation after compilation: lint can flag an out-of-set
         * literal at an annotated use, but nothing checks these values at runtime, where any int
         * is accepted.
         */
        @IntDef({USER_REGISTERED, APP_PROFILE_REGISTERED, APP_PROFILE_REMOVED, SENSOR_REGISTERED,
                USER_CFG_CHANGED, APP_CFG_CHANGED, SENSOR_CFG_CHANGED, LOAD_FAILED, PLAN_CHANGED})
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltPrefsEventTypeEnum {
        }
    }

    /**
     * Three put outcomes numbered 0 to 2; CHANGED is 0, so a zero in this scheme means the store
     * was altered, not that the put failed.
     */
    public static class CruxBoltPrefsPutResult {
        public static final int CHANGED = 0;
        public static final int NOT_CHANGED = 1;
        public static final int FAILED = 2;

        @IntDef({CHANGED, NOT_CHANGED, FAILED})
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltPrefsPutResultEnum {
        }
    }

    /**
     * Address of the native store; it is final, so one wrapper always talks to the same native
     * object for its whole life.
     */
    private final long instance;

    /**
     * True when finalize must destroy the native store, false when some other holder is
     * responsible for freeing it.
     */
    private final boolean instance_is_owned;

    /**
     * Hands out the raw handle without giving up ownership: for an owned wrapper the handle
     * becomes invalid once the wrapper is finalized, so keep the wrapper reachable while the
     * handle is in use.
     */
    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * Private so every wrapper is built through one of the factories below, each of which fixes
     * the ownership flag.
     */
    private CruxBoltPrefs(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    /**
     * For a handle the caller hands over; this wrapper will destroy it, so the caller must not
     * free it anywhere else.
     */
    public static CruxBoltPrefs createWrapperFromOwnedInstance(long instanceOwned) {
        return new CruxBoltPrefs(instanceOwned, true);
    }

    /**
     * For a handle owned elsewhere; this wrapper never frees it, so the real owner must outlive
     * every use of this wrapper.
     */
    public static CruxBoltPrefs createWrapperFromBorrowedInstance(long instanceBorrowed) {
        return new CruxBoltPrefs(instanceBorrowed, false);
    }

    /**
     * Creates a fresh native store through create() and takes ownership, so it is destroyed when
     * this wrapper is finalized.
     */
    public static CruxBoltPrefs createWrapper() {
        return new CruxBoltPrefs(CruxBoltPrefs.create(), true);
    }

    /**
     * Runs when the garbage collector finalizes the wrapper, at an unspecified time or possibly
     * never; the class has no explicit close, so an owned native store is released only here, and
     * a borrowed one is left untouched.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            CruxBoltPrefs.destroy(instance);
        }
    }

    public int nextProfileId(boolean addToCache) {
        return next_profile_id(instance, addToCache);
    }

    /**
     * The native result comes back as a raw long; this class neither wraps it nor records who owns
     * it.
     */
    public long registerUserPrefs() {
        return register_user_prefs(instance);
    }

    public long registerAppProfile(int ant_device_id) {
        return register_app_profile(instance, ant_device_id);
    }

    public long registerAppProfileWithWorkoutType(int workout_type) {
        return register_app_profile_with_workout_type(instance, workout_type);
    }

    public void registerAppProfileTransition() {
        register_app_profile_transition(instance);
    }

    /**
     * Returns an int from the native side, where the register calls around it return long handles.
     */
    public int addPmsCfgFromType(int type) {
        return add_pms_cfg_from_type(instance, type);
    }

    public long registerSensorPrefs(int sensor_type) {
        return register_sensor_prefs(instance, sensor_type);
    }

    public long registerAppPrefs(int app_id) {
        return register_app_prefs(instance, app_id);
    }

    public boolean selectAppProfile(int ant_device_id) {
        return select_app_profile(instance, ant_device_id);
    }

    public boolean removeAppProfile(int ant_device_id) {
        return remove_app_profile(instance, ant_device_id);
    }

    public boolean removeAppPrefs(int ant_device_id) {
        return remove_app_prefs(instance, ant_device_id);
    }

    public long getUserPrefs() {
        return get_user_prefs(instance);
    }

    public long getCurrentAppPrefs() {
        return get_current_app_prefs(instance);
    }

    public long getSelectedAppPrefs() {
        return get_selected_app_prefs(instance);
    }

    public long getSensorPrefs(int sensor_type) {
        return get_sensor_prefs(instance, sensor_type);
    }

    public long getAppPrefs(int app_id) {
        return get_app_prefs(instance, app_id);
    }

    public void checkFallbackCurrentProfile() {
        check_fallback_current_profile(instance);
    }

    public int getCurrentWorkoutType() {
        return get_current_workout_type(instance);
    }

    public void updateCachedProfiles() {
        update_cached_profiles(instance);
    }

    public int getPmsSessionIndex() {
        return get_pms_session_index(instance);
    }

    /**
     * The session index is kept only on the native side; getPmsSessionIndex above always asks the
     * native store, so there is no Java copy to keep in step.
     */
    public boolean setPmsSessionIndex(int session_index) {
        return set_pms_session_index(instance, session_index);
    }

    /// power zone cfgs
    public long clonePowerZoneCfg(String power_zone_tbl_name) {
        return clone_power_zone_cfg(instance, power_zone_tbl_name);
    }

    /**
     * Put calls take the handle of a native encoder object rather than Java data; the boolean
     * result comes straight from the native put.
     */
    public boolean putPowerZoneCfg(long encoder) {
        return put_power_zone_cfg(instance, encoder);
    }

    /// profiles
    public long cloneAppProfile(int app_profile_id) {
        return clone_app_profile(instance, app_profile_id);
    }

    /// plans
    public long clonePlan(String plan_id) {
        return clone_plan(instance, plan_id);
    }

    /// POI
    public boolean putPoi(long encoder) {
        return put_poi(instance, encoder);
    }

    public long clonePoi(String poi_id) {
        return clone_poi(instance, poi_id);
    }

    /// Routes
    public long cloneRoute(String route_id) {
        return clone_route(instance, route_id);
    }

    public boolean putRoute(long encoder) {
        return put_route(instance, encoder);
    }

    /**
     * Returns nothing; the ids are written into the native string vector whose handle is passed
     * in, so the caller reads them from that object afterwards.
     */
    public void getSensorIds(long stringVectorOut) {
        get_sensor_ids(instance, stringVectorOut);
    }

    /// loading / saving
    public boolean load(String folder_path) {
        return load(instance, folder_path);
    }

    public boolean save(String folder_path) {
        return save(instance, folder_path);
    }

    /**
     * length is passed as its own argument and is not taken from data.length; the caller supplies
     * both.
     */
    public boolean decode(byte[] data, int length) {
        return decode(instance, data, length);
    }

    /**
     * Like every get call here that takes an order_decoderOut handle, this fills that
     * caller-supplied native object instead of returning a value.
     */
    public void getProfileIds(long order_decoderOut) {
        get_profile_ids(instance, order_decoderOut);
    }

    public void getTrackCalibs(long order_decoderOut) {
        get_track_calibs(instance, order_decoderOut);
    }

    /**
     * min_update_abs_time_ms is passed through unchanged; the comparison against stored update
     * times happens on the native side.
     */
    public void getPowerZoneCfgsUpdatedSince(long min_update_abs_time_ms, long order_decoderOut) {
        get_power_zone_cfgs_updated_since(instance, min_update_abs_time_ms, order_decoderOut);
    }

    public void getPlansUpdatedSince(long min_update_abs_time_ms, long order_decoderOut) {
        get_plans_updated_since(instance, min_update_abs_time_ms, order_decoderOut);
    }

    /**
     * Workout type, both bounds and the output handle go to the native side unchanged; this
     * wrapper does no range check, so a min above max is not rejected here.
     */
    public void getPlansWithWorkoutTypeScheduledBetween(int workout_type, long scheduled_time_ms_min, long scheduled_time_ms_max, long order_decoderOut) {
        get_plans_with_workout_type_scheduled_between(instance, workout_type, scheduled_time_ms_min, scheduled_time_ms_max, order_decoderOut);
    }

    /**
     * Takes one instant in ms plus an offset from UTC in seconds instead of a min/max pair; both
     * are passed through unchanged, and selecting the matching plans is left to the native side.
     */
    public void getPlansWithWorkoutTypeScheduledToday(int workout_type, long scheduled_today_time_ms, int scheduled_today_time_offset_from_utc_sec, long order_decoderOut) {
        get_plans_with_workout_type_scheduled_today(instance, workout_type, scheduled_today_time_ms, scheduled_today_time_offset_from_utc_sec, order_decoderOut);
    }

    public void getPlansWithWorkoutTypeGroup(int workout_type, long order_decoderOut) {
        get_plans_with_workout_type_group(instance, workout_type, order_decoderOut);
    }

    public void getRoutesUpdatedSince(long min_update_abs_time_ms, long order_decoderOut) {
        get_routes_updated_since(instance, min_update_abs_time_ms, order_decoderOut);
    }

    public void getPoiUpdatedSince(long min_update_abs_time_ms, long order_decoderOut) {
        get_poi_updated_since(instance, min_update_abs_time_ms, order_decoderOut);
    }

    /**
     * Returns an int, where the other put calls in this class return a boolean.
     */
    public int putPlan(long encoder) {
        return put_plan(instance, encoder);
    }

    public boolean putTrackCalib(long encoder) {
        return put_track_calib(instance, encoder);
    }

    /**
     * Returns nothing, so this call gives the caller no signal of success or failure.
     */
    public void clearTrackCalibs() {
        clear_track_calibs(instance);
    }

    /**
     * The natives are public and static and take the raw handle, so they can be called directly
     * with a handle from getBorrowedInstance; doing so skips the wrapper but not its ownership
     * rules.
     */
    public static native long create();

    /**
     * Frees the native store; finalize calls it only for owned wrappers, so never call it directly
     * on an owned wrapper's handle.
     */
    public static native void destroy(long instance);

    public static native void update_cached_profiles(long instance);

    public static native int next_profile_id(long instance, boolean add_to_cache);

    public static native long register_user_prefs(long instance);

    public static native long register_app_profile(long instance, int ant_device_id);

    public static native long register_app_profile_with_workout_type(long instance, int workout_type);

    public static native void register_app_profile_transition(long instance);

    public static native int add_pms_cfg_from_type(long instance, int type);

    public static native long register_sensor_prefs(long instance, int sensor_type);

    public static native long register_app_prefs(long instance, int app_id);

    public static native boolean select_app_profile    (long instance, int ant_device_id);
    public static native boolean remove_app_profile    (long instance, int ant_device_id);
    public static native boolean remove_app_prefs      (long instance, int    app_id);

    /**
     * These getters return handles as longs; the wrapper does not track them.
     */
    public static native long get_user_prefs           (long instance);
    public static native long get_current_app_prefs    (long instance);
    public static native long get_selected_app_prefs   (long instance);
    public static native long get_sensor_prefs         (long instance, int sensor_type);
    public static native long get_app_prefs            (long instance, int app_id);

    public static native void        check_fallback_current_profile(long instance);
    public static native int         get_current_workout_type      (long instance);

    public static native int         get_pms_session_index         (long instance);
    public static native boolean     set_pms_session_index         (long instance, int session_index);

    /// track calibs
    public static native void        get_track_calibs              (long instance, long order_decoder_out);
    public static native boolean     put_track_calib               (long instance, long calib_enc);
    public static native void        clear_track_calibs            (long instance);

    /// power zone cfgs
    public static native long        clone_power_zone_cfg          (long instance, String power_zone_tbl_name);

    /**
     * putPowerZoneCfg passes its encoder argument into this parameter.
     */
    public static native boolean put_power_zone_cfg(long instance, long ddp_crux_encoder);

    public static native void        get_power_zone_cfgs_updated_since(long instance, long min_update_abs_time_ms, long order_decoder_out);

    /// profiles
    public static native long        clone_app_profile             (long instance, int app_profile_id);

    /// plans
    public static native int         put_plan                      (long instance, long plan_enc);
    public static native long        clone_plan                    (long instance, String plan_id);

    /// POI
    public static native boolean put_poi(long instance, long poi_enc);

    public static native long        clone_poi                     (long instance, String poi_id);

    /// Routes
    public static native boolean put_route(long instance, long route_enc);

    public static native long        clone_route                   (long instance, String route_id);

    /// loading / saving
    public static native boolean load(long instance, String folder_path);
    public static native boolean save(long instance, String folder_path);
    public static native boolean decode(long instance, byte[] data, int length);

    public static native void get_profile_ids(long instance, long order_decoder_out);

    public static native void get_plans_updated_since(long instance, long min_update_abs_time_ms, long order_decoder_out);

    public static native void get_plans_with_workout_type_scheduled_between(long instance, int workout_type,
                                                                            long scheduled_time_ms_min, long scheduled_time_ms_max,
                                                                            long order_decoder_out);

    public static native void get_plans_with_workout_type_scheduled_today(long instance, int workout_type,
                                                                           long scheduled_today_time_ms, int scheduled_today_time_offset_from_utc_sec,
                                                                           long order_decoder_out);

    public static native void get_plans_with_workout_type_group(long instance, int workout_type, long order_decoder_out);

    public static native void get_routes_updated_since(long instance, long min_update_abs_time_ms, long order_decoder_out);

    public static native void get_poi_updated_since(long instance, long min_update_abs_time_ms, long order_decoder_out);

    public static native void get_sensor_ids(long instance, long string_vector_out);
}
