/*
 * Wraps a native workout-details parser, held as a long handle, so Java code can drive parsing and
 * read workout data. Each instance method forwards to a static native function and passes the
 * stored handle as the first argument, then returns the native result unchanged. Ownership is
 * fixed when the wrapper is created: an owned wrapper calls destroy on the handle when it is
 * finalized, and a borrowed one never does. The nested plot-type constants supply the int codes
 * that getPlot expects.
 */
package com.ralrevio.cruxjni.crux.fit;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxFitWorkoutDetailsScreenParser {
	
	/**
	 * Native handle that every call passes through unchanged; it cannot be reassigned, so a
	 * wrapper stays bound to one native object for its lifetime.
	 */
	private final long instance;
	/**
	 * True means this wrapper frees the native object in finalize; false leaves the freeing to
	 * whatever owns it.
	 */
	private final boolean instance_is_owned;
	
	/**
	 * Returns the raw handle without giving up ownership, so if this wrapper is owned, destroying
	 * the handle elsewhere would make finalize call destroy a second time on it.
	 */
	public long getBorrowedInstance() {
		return this.instance;
	}
	
	/**
	 * Private so the two factory methods are the only way in, and each one states its ownership
	 * explicitly.
	 */
	private CruxFitWorkoutDetailsScreenParser(long instance, boolean ownership) {
		this.instance = instance;
		this.instance_is_owned= ownership;
	}
	
	/**
	 * Use when the handle is handed over to this wrapper, so the collector's finalize call will
	 * destroy it.
	 */
	public static CruxFitWorkoutDetailsScreenParser createWrapperFromOwnedInstance(long instance) {
		return new CruxFitWorkoutDetailsScreenParser(instance, true);
	}
	
	/**
	 * Use when another object keeps ownership; this wrapper will never destroy the handle.
	 */
	public static CruxFitWorkoutDetailsScreenParser createWrapperFromBorrowedInstance(long instance) {
		return new CruxFitWorkoutDetailsScreenParser(instance, false);
	}
	


	
	// free native heap memory if instance is owned
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// This check keeps a borrowed handle from being freed by a wrapper that does not own it.
		if (this.instance_is_owned) {
			// Runs only when the garbage collector finalizes the wrapper, and no method in this
			// class frees the native memory earlier.
			destroy(this.instance);
		}
	}
	
	/**
	 * @return the FIT app token for current file
	 */
	public String cloneAppToken() {
		return clone_app_token(this.instance);
	}

	/**
	 * @return the FIT file product name
	 */
	public String cloneDeviceProductName(int devId) {
		return clone_device_product_name(this.instance, devId);
	}

	/**
	 * @return the FIT workout name
	 */
	public String cloneWorkoutName() {
		return clone_workout_name(this.instance);
	}
	
	public int getBatteryCharge(int devId, boolean levelForVirtualPt) {
		return get_battery_charge(this.instance, devId, levelForVirtualPt);
	}

	public int getFtp() {
		return get_ftp(this.instance);
	}

	public int getGearChangeCount(boolean wantFront) {
		return get_gear_change_count(this.instance, wantFront);
	}

	public int getHrZoneCeilingBpm(int zoneNum) {
		return get_hr_zone_ceiling_bpm(this.instance, zoneNum);
	}

	public int getHrZoneCeilingsLen() {
		return get_hr_zone_ceilings_len(this.instance);
	}

	/**
	 * There is no range check on the Java side; lapNum reaches get_lap exactly as given.
	 */
	public long getLap(int lapNum) {
		return get_lap(this.instance, lapNum);
	}

	public int getLapCount() {
		return get_lap_count(this.instance);
	}

	public long getLength(int poolLenNum) {
		return get_length(this.instance, poolLenNum);
	}

	public int getLengthCount() {
		return get_length_count(this.instance);
	}

	public int getOutOfOrderFitMesgCount() {
		return get_out_of_order_fit_mesg_count(this.instance);
	}

	public long getPeriod(int periodNum, int index) {
		return get_period(this.instance, periodNum, index);
	}

	/**
	 * Takes one of the CruxFitWorkoutDetailsScreenParserPlotType codes, 0 to 3, but the annotation
	 * is not applied to this parameter, so any int is accepted and passed to native code.
	 */
	public long getPlot(int plotTypeAsInt) {
		return get_plot(this.instance, plotTypeAsInt);
	}


	/**
	 * @return the pool length in meters
	 */
	public float getPoolLengthM() {
		return get_pool_length_m(this.instance);
	}
	
	/**
	 * @return the 'pool_length_type' of #getPoolLengthM()
	 */
	public int getPoolLengthType() {
		return get_pool_length_type(this.instance);
	}
	
	public int getPwrZoneCeilingWatts(int zoneNum) {
		return get_pwr_zone_ceiling_watts(this.instance, zoneNum);
	}

	public int getPwrZoneCeilingsLen() {
		return get_pwr_zone_ceilings_len(this.instance);
	}

	public long getSerialNumber(int devId) {
		return get_serial_number(this.instance, devId);
	}

	public long getSession(int sessionNum) {
		return get_session(this.instance, sessionNum);
	}

	public long getSessionBreadcrumb(int sessionNum) {
		return get_session_breadcrumb(this.instance, sessionNum);
	}

	public int getSessionCount() {
		return get_session_count(this.instance);
	}

	public int getSpdZoneCeilingMps(int zoneNum) {
		return get_spd_zone_ceiling_mps(this.instance, zoneNum);
	}

	public int getSpdZoneCeilingsLen() {
		return get_spd_zone_ceilings_len(this.instance);
	}

	public int getSwVersion(int devId) {
		return get_sw_version(this.instance, devId);
	}

	/**
	 * @return the UTC-offset in secs
	 */
	public int getUtcOffsetSec() {
		return get_utc_offset_sec(this.instance);
	}

	/**
	 * @return the workout
	 */
	public long getWorkout() {
		return get_workout(this.instance);
	}

	public long getWorkoutNum() {
		return get_workout_num(this.instance);
	}

	public boolean isFitCrcValid() {
		return is_fit_crc_valid(this.instance);
	}

	/**
	 * Uses plain int constants instead of a Java enum, so the value crosses JNI as a primitive;
	 * for example, getPlot(ELEVATION) passes 2 to get_plot.
	 */
	public static class CruxFitWorkoutDetailsScreenParserPlotType {
		public static final int HEARTRATE = 0;
		public static final int SPEED = 1;
		public static final int ELEVATION = 2;
		public static final int DISTANCE = 3;
		
		/**
		 * With SOURCE retention, the compiler discards the annotation, so it can help source-level
		 * checks but leaves no trace in the class file.
		 */
		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxFitWorkoutDetailsScreenParserPlotTypeEnum {}
	}

	/**
	 * Following previous #parseNext() calls, parse all remaining data.
	 */
	public int parseAll() {
		return parse_all(this.instance);
	}
	
	/**
	 * Advance to the next FitMessage
	 */
	public int parseNext() {
		return parse_next(this.instance);
	}
	


	// Native functions
	
	public static native void destroy(long instance);
	
	/**
	 * JNI resolves each native method by a symbol built from its package, class and method name,
	 * so renaming a method or moving the class breaks the link to the library.
	 */
	public static native String clone_app_token(long instance);
	public static native String clone_device_product_name(long instance, int devId);
	public static native String clone_workout_name(long instance);
	public static native int get_battery_charge(long instance, int devId, boolean levelForVirtualPt);
	public static native int get_ftp(long instance);
	public static native int get_gear_change_count(long instance, boolean wantFront);
	public static native int get_hr_zone_ceiling_bpm(long instance, int zoneNum);
	public static native int get_hr_zone_ceilings_len(long instance);
	public static native long get_lap(long instance, int lapNum);
	public static native int get_lap_count(long instance);
	public static native long get_length(long instance, int poolLenNum);
	public static native int get_length_count(long instance);
	public static native int get_out_of_order_fit_mesg_count(long instance);
	public static native long get_period(long instance, int periodNum, int index);
	public static native long get_plot(long instance, int plotTypeAsInt);
	public static native float get_pool_length_m(long instance);
	public static native int get_pool_length_type(long instance);
	public static native int get_pwr_zone_ceiling_watts(long instance, int zoneNum);
	public static native int get_pwr_zone_ceilings_len(long instance);
	public static native long get_serial_number(long instance, int devId);
	public static native long get_session(long instance, int sessionNum);
	public static native long get_session_breadcrumb(long instance, int sessionNum);
	public static native int get_session_count(long instance);
	public static native int get_spd_zone_ceiling_mps(long instance, int zoneNum);
	public static native int get_spd_zone_ceilings_len(long instance);
	public static native int get_sw_version(long instance, int devId);
	public static native int get_utc_offset_sec(long instance);
	public static native long get_workout(long instance);
	public static native long get_workout_num(long instance);
	public static native boolean is_fit_crc_valid(long instance);
	public static native int parse_all(long instance);
	public static native int parse_next(long instance);
}
