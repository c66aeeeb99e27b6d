/*
 * Wraps a native advanced trainer processor behind a long handle. The handle is either created
 * from a parent handle or wrapped from one obtained elsewhere. getValue and setValue take an int
 * type code, and the nested classes hold the int codes for data types and event types. The send
 * methods take only the handle, while auto-spindown results are read by index and diagnostics data
 * comes back as raw long handles. poll forwards a time in milliseconds that the caller supplies.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorProcessorAdvancedTrainer {
	private final long instance;

	public long getBorrowedInstance() {
		return instance;
	}

	private final boolean instance_is_owned;
	private CruxSensorProcessorAdvancedTrainer(long instance, boolean instance_is_owned) {
		this.instance = instance;
		this.instance_is_owned = instance_is_owned;
	}
	
	public static CruxSensorProcessorAdvancedTrainer createWrapperFromOwnedInstance(long instance) {
		return new CruxSensorProcessorAdvancedTrainer(instance, true);
	}

	public static CruxSensorProcessorAdvancedTrainer createWrapperFromBorrowedInstance(long instance) {
		return new CruxSensorProcessorAdvancedTrainer(instance, false);
	}

	/**
	 * parent is a raw handle, and the created object is owned, so finalize passes it to destroy.
	 */
	public static CruxSensorProcessorAdvancedTrainer createWrapper(long parent) {
		long created = create(parent);
		return new CruxSensorProcessorAdvancedTrainer(created, true);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		if (instance_is_owned) {
			destroy(instance);
		}
	}

	/**
	 * values is a raw handle, and the boolean result comes straight from the native call.
	 */
	public boolean applyValues(long values) {
		return apply_values(instance, values);
	}

	/**
	 * This method and its clone variant both return raw handles without wrapping them. This class
	 * does not record whether those handles are owned, so the caller chooses the factory.
	 */
	public long getAutoSpindownResult(int index) {
		return get_auto_spindown_result(instance, index);
	}

	public long getAutoSpindownResultClone(int index) {
		return get_auto_spindown_result_clone(instance, index);
	}

	/**
	 * type is forwarded unchecked; the nested data type codes run from 0 to 9.
	 */
	public float getValue(int type) {
		return get_value(instance, type);
	}

	public void poll(long now_ms) {
		poll(instance, now_ms);
	}

	public void sendGetAutoSpindownResults() {
		send_get_auto_spindown_results(instance);
	}

	public void sendGetDiagnosticsData() {
		send_get_diagnostics_data(instance);
	}

	/**
	 * Returns the native result of the write as a boolean, and passes the value as a float
	 * whatever the type.
	 */
	public boolean setValue(int type, float value) {
		return set_value(instance, type, value);
	}

	public long cruxSensorProcessorAdvanvcedTrainerGetDiagnosticsData() {
		return crux_sensor_processor_advanvced_trainer_get_diagnostics_data(instance);
	}

	public long cruxSensorProcessorAdvanvcedTrainerGetDiagnosticsDataClone() {
		return crux_sensor_processor_advanvced_trainer_get_diagnostics_data_clone(instance);
	}

	// ------------------------------------------------------------------------
	// JNI METHODS
	// ------------------------------------------------------------------------

	public native static boolean apply_values(long instance, long values);

	public native static long create(long parent);

	public native static long crux_sensor_processor_advanvced_trainer_get_diagnostics_data(long instance);

	public native static long crux_sensor_processor_advanvced_trainer_get_diagnostics_data_clone(long instance);

	public native static void destroy(long instance);

	public native static long get_auto_spindown_result(long instance, int index);

	public native static long get_auto_spindown_result_clone(long instance, int index);

	public native static float get_value(long instance, int type);

	public native static void poll(long instance, long now_ms);

	public native static void send_get_auto_spindown_results(long instance);

	public native static void send_get_diagnostics_data(long instance);

	public native static boolean set_value(long instance, int type, float value);

	/**
	 * Codes 0 to 9 for trainer data. LENGTH is 10, the number of codes before it, so it counts
	 * entries rather than naming one.
	 */
	public static class CruxSensorAdvancedTrainerDataType {
		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxSensorAdvancedTrainerDataTypeEnum { }

		public static final int HUB_HEIGHT = 0;
		public static final int WHEEL_BASE = 1;
		public static final int TILT_MODE = 2;
		public static final int CURRENT_TILT = 3;
		public static final int TARGET_TILT = 4;
		public static final int TILT_LIMIT_MINIMUM = 5;
		public static final int TILT_LIMIT_MAXIMUM = 6;
		public static final int ZERO_TILT_OFFSET = 7;
		public static final int AUTO_SPINDOWN_RESULTS_COUNT = 8;
		public static final int DIAGNOSTICS_TYPE = 9;
		public static final int LENGTH = 10;
	}

	/**
	 * Four event codes, 0 to 3, with no LENGTH entry.
	 */
	public static class CruxSensorAdvancedTrainerEventType {
		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxSensorAdvancedTrainerEventTypeEnum { }

		public static final int CFG_VALUE_CHANGED = 0;
		public static final int AUTO_SPINDOWN_RESULTS = 1;
		public static final int NO_AUTO_SPINDOWN_RESULTS = 2;
		public static final int DIAGNOSTICS_DATA_AVAILABLE = 3;
	}
}
