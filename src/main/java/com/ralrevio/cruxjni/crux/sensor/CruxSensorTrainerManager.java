/*
 * Wraps a native trainer manager reached through a long handle. It exposes a master target for
 * each trainer mode (erg power, level, resistance percent, and simulation grade, rolling and wind
 * resistance, weight and wind speed) as getter and setter pairs, plus a generic value keyed by an
 * int trainer data type. Each getter and setter forwards the handle to a static native function,
 * and the only Java-side state is the handle and its ownership flag. There is no native create, so
 * an instance only comes from wrapping a handle obtained elsewhere, and finalize passes that
 * handle to destroy only when it was wrapped as owned.
 */
package com.ralrevio.cruxjni.crux.sensor;

public class CruxSensorTrainerManager {
	private final long instance;

	/**
	 * Returns the handle without giving up ownership. If this wrapper owns the handle, keep the
	 * wrapper reachable while the value is in use, since finalize passes the handle to destroy.
	 */
	public long getBorrowedInstance() {
		return instance;
	}

	/**
	 * Set by the factory that built the wrapper, and decides whether finalize calls destroy on the
	 * handle.
	 */
	private final boolean instance_is_owned;
	private CruxSensorTrainerManager(long instance, boolean instance_is_owned) {
		this.instance = instance;
		this.instance_is_owned = instance_is_owned;
	}
	
	public static CruxSensorTrainerManager createWrapperFromOwnedInstance(long instance) {
		return new CruxSensorTrainerManager(instance, true);
	}

	public static CruxSensorTrainerManager createWrapperFromBorrowedInstance(long instance) {
		return new CruxSensorTrainerManager(instance, false);
	}

	/**
	 * Calls destroy only for an owned handle, so a borrowed handle is left to whoever owns it.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		if (instance_is_owned) {
			destroy(instance);
		}
	}

	/**
	 * other is passed as a raw long handle, not as a wrapper.
	 */
	public void apply(long other) {
		apply(instance, other);
	}

	public float getMasterErgModePowerWatts() {
		return get_master_erg_mode_power_watts(instance);
	}

	public int getMasterLevelModeLevel() {
		return get_master_level_mode_level(instance);
	}

	public float getMasterResModeResPerc() {
		return get_master_res_mode_res_perc(instance);
	}

	public float getMasterSimModeGradePerc() {
		return get_master_sim_mode_grade_perc(instance);
	}

	public float getMasterSimModeRollResisCoef() {
		return get_master_sim_mode_roll_resis_coef(instance);
	}

	public float getMasterSimModeWeightKg() {
		return get_master_sim_mode_weight_kg(instance);
	}

	public float getMasterSimModeWindResisCoef() {
		return get_master_sim_mode_wind_resis_coef(instance);
	}

	public float getMasterSimModeWindSpeedMps() {
		return get_master_sim_mode_wind_speed_mps(instance);
	}

	public int getMasterTrainerManagerMode() {
		return get_master_trainer_manager_mode(instance);
	}

	public float getMasterValue(int trainer_data_type) {
		return get_master_value(instance, trainer_data_type);
	}

	public boolean isAvailable() {
		return is_available(instance);
	}

	/**
	 * now_ms is forwarded as given; this class reads no clock, so the caller supplies the time in
	 * milliseconds.
	 */
	public void poll(long now_ms) {
		poll(instance, now_ms);
	}

	/**
	 * Accepts whole watts as an int, while getMasterErgModePowerWatts returns a float.
	 */
	public void setMasterErgModePowerWatts(int watts) {
		set_master_erg_mode_power_watts(instance, watts);
	}

	public void setMasterLevelModeLevel(int level) {
		set_master_level_mode_level(instance, level);
	}

	/**
	 * Takes an int percentage, though getMasterResModeResPerc returns a float.
	 */
	public void setMasterResModeResPerc(int res_perc) {
		set_master_res_mode_res_perc(instance, res_perc);
	}

	public void setMasterSimModeGradePerc(float grade_perc) {
		set_master_sim_mode_grade_perc(instance, grade_perc);
	}

	public void setMasterSimModeRollResisCoef(float rr_coef) {
		set_master_sim_mode_roll_resis_coef(instance, rr_coef);
	}

	public void setMasterSimModeWeightKg(float weight_kg) {
		set_master_sim_mode_weight_kg(instance, weight_kg);
	}

	public void setMasterSimModeWindResisCoef(float wind_resis_coef) {
		set_master_sim_mode_wind_resis_coef(instance, wind_resis_coef);
	}

	public void setMasterSimModeWindSpeedMps(float wind_speed_mps) {
		set_master_sim_mode_wind_speed_mps(instance, wind_speed_mps);
	}

	/**
	 * mode is a raw int, and the Java layer does not check it against any set of codes.
	 */
	public void setMasterTrainerManagerMode(int mode) {
		set_master_trainer_manager_mode(instance, mode);
	}

	/**
	 * trainer_data_type selects which master value is written, mirroring getMasterValue, and both
	 * methods forward it without a range check.
	 */
	public void setMasterValue(int trainer_data_type, float value) {
		set_master_value(instance, trainer_data_type, value);
	}

	// ------------------------------------------------------------------------
	// JNI METHODS
	// ------------------------------------------------------------------------

	public native static void apply(long instance, long other);

	public native static void destroy(long instance);

	public native static float get_master_erg_mode_power_watts(long instance);

	public native static int get_master_level_mode_level(long instance);

	public native static float get_master_res_mode_res_perc(long instance);

	public native static float get_master_sim_mode_grade_perc(long instance);

	public native static float get_master_sim_mode_roll_resis_coef(long instance);

	public native static float get_master_sim_mode_weight_kg(long instance);

	public native static float get_master_sim_mode_wind_resis_coef(long instance);

	public native static float get_master_sim_mode_wind_speed_mps(long instance);

	public native static int get_master_trainer_manager_mode(long instance);

	public native static float get_master_value(long instance, int trainer_data_type);

	public native static boolean is_available(long instance);

	public native static void poll(long instance, long now_ms);

	public native static void set_master_erg_mode_power_watts(long instance, int watts);

	public native static void set_master_level_mode_level(long instance, int level);

	public native static void set_master_res_mode_res_perc(long instance, int res_perc);

	public native static void set_master_sim_mode_grade_perc(long instance, float grade_perc);

	public native static void set_master_sim_mode_roll_resis_coef(long instance, float rr_coef);

	public native static void set_master_sim_mode_weight_kg(long instance, float weight_kg);

	public native static void set_master_sim_mode_wind_resis_coef(long instance, float wind_resis_coef);

	public native static void set_master_sim_mode_wind_speed_mps(long instance, float wind_speed_mps);

	public native static void set_master_trainer_manager_mode(long instance, int mode);

	public native static void set_master_value(long instance, int trainer_data_type, float value);
}
