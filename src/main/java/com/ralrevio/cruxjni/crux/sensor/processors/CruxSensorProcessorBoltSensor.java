/*
 * Wraps a native sensor processor reached through a long handle. The send methods each return the
 * native boolean result, and the find and get methods return raw long handles without wrapping
 * them. getValue takes an int type code, and poll forwards a time the caller supplies. Nested
 * classes hold the int codes for charging state, data types, enabled state and event types. A
 * handle made by createWrapper is owned and destroyed in finalize, while a wrapped handle follows
 * the factory used.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorProcessorBoltSensor {
	/**
	 * Codes 0 to 2 with 0 for unknown, the same layout as the enabled state codes below.
	 */
	public static class CruxSensorBoltSensorBatteryChargingState {
		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxSensorBoltSensorBatteryChargingStateEnum { }

		public static final int UNKNOWN = 0;
		public static final int CHARGING = 1;
		public static final int NOT_CHARGING = 2;
	}

	/**
	 * Codes 0 to 10. LENGTH is 11, the number of codes before it, so it counts entries rather than
	 * naming one.
	 */
	public static class CruxSensorBoltSensorDataType {
		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxSensorBoltSensorDataTypeEnum { }

		public static final int DISCOVERY_STATE = 0;
		public static final int SENSOR_STATUS_COUNT = 1;
		public static final int REMOTE_SENSOR_COUNT = 2;
		public static final int MGR_BTLE_DISCOVERY_STATE = 3;
		public static final int MGR_ANT_DISCOVERY_STATE = 4;
		public static final int MGR_BTLE_HW_STATE = 5;
		public static final int MGR_ANT_HW_STATE = 6;
		public static final int MGR_BATTERY_PERCENT = 7;
		public static final int MGR_BATTERY_CHARGING_STATE = 8;
		public static final int BROADCAST_TYPE = 9;
		public static final int BROADCAST_ENABLED_STATE = 10;
		public static final int LENGTH = 11;
	}

	/**
	 * Same 0, 1, 2 layout as the charging state codes, with 0 for unknown.
	 */
	public static class CruxSensorBoltSensorEnabledState {
		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxSensorBoltSensorEnabledStateEnum { }

		public static final int UNKNOWN = 0;
		public static final int ENABLED = 1;
		public static final int NOT_ENABLED = 2;
	}

	/**
	 * Eight event codes, 0 to 7, with no LENGTH entry.
	 */
	public static class CruxSensorBoltSensorEventType {
		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxSensorBoltSensorEventTypeEnum { }

		public static final int PAIR_SENSOR = 0;
		public static final int FORGET_SENSOR = 1;
		public static final int SENSOR_MANAGER_STATUS = 2;
		public static final int SENSOR_STATUS = 3;
		public static final int SENSOR_STATUS_REMOVED = 4;
		public static final int START_DISCOVERY = 5;
		public static final int STOP_DISCOVERY = 6;
		public static final int BROADCAST_REQUEST = 7;
	}
	private final long instance;

	public long getBorrowedInstance() {
		return instance;
	}

	/**
	 * Set by the factory; finalize calls destroy only when true.
	 */
	private final boolean instance_is_owned;
	private CruxSensorProcessorBoltSensor(long instance, boolean instance_is_owned) {
		this.instance = instance;
		this.instance_is_owned = instance_is_owned;
	}
	
	public static CruxSensorProcessorBoltSensor createWrapperFromOwnedInstance(long instance) {
		return new CruxSensorProcessorBoltSensor(instance, true);
	}

	public static CruxSensorProcessorBoltSensor createWrapperFromBorrowedInstance(long instance) {
		return new CruxSensorProcessorBoltSensor(instance, false);
	}

	/**
	 * Forwards id and the parent handle to the native create, and owns the handle it returns.
	 */
	public static CruxSensorProcessorBoltSensor createWrapper(int id, long parent) {
		long created = create(id, parent);
		return new CruxSensorProcessorBoltSensor(created, true);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		if (instance_is_owned) {
			destroy(instance);
		}
	}

	/**
	 * Looks up by sensor type and sensor id, and returns a raw handle for the caller to wrap.
	 */
	public long findRemoteSensorById(int sensor_type, int sensor_id) {
		return find_remote_sensor_by_id(instance, sensor_type, sensor_id);
	}

	/**
	 * sensor_id here is a long, unlike the int ids taken elsewhere, and it is forwarded unchanged.
	 */
	public long findRemoteSensorByRemoteId(long sensor_id) {
		return find_remote_sensor_by_remote_id(instance, sensor_id);
	}

	/**
	 * Takes a status entry as a raw long handle and returns a raw long handle.
	 */
	public long findRemoteSensorBySensorStatus(long sensor_status) {
		return find_remote_sensor_by_sensor_status(instance, sensor_status);
	}

	public long getRemoteOnlySensorById(int sensor_id) {
		return get_remote_only_sensor_by_id(instance, sensor_id);
	}

	/**
	 * index is not checked on the Java side.
	 */
	public long getRemoteSensor(int index) {
		return get_remote_sensor(instance, index);
	}

	public long getSensorStatus(int index) {
		return get_sensor_status(instance, index);
	}

	/**
	 * type is forwarded unchecked, and whatever the type, the value comes back as a float.
	 */
	public float getValue(int type) {
		return get_value(instance, type);
	}

	/**
	 * now_ms is supplied by the caller; this class reads no clock.
	 */
	public void poll(long now_ms) {
		poll(instance, now_ms);
	}

	/**
	 * broadcast_type and enabled pass straight through, and the boolean is the native result.
	 */
	public boolean sendBroadcastRequest(int broadcast_type, boolean enabled) {
		return send_broadcast_request(instance, broadcast_type, enabled);
	}

	public boolean sendForgetSensor(int sensor_id) {
		return send_forget_sensor(instance, sensor_id);
	}

	public boolean sendGetAllSensorStatus() {
		return send_get_all_sensor_status(instance);
	}

	public boolean sendGetSensorManagerStatus() {
		return send_get_sensor_manager_status(instance);
	}

	public boolean sendPairSensor(int sensor_id) {
		return send_pair_sensor(instance, sensor_id);
	}

	public boolean sendStartDiscovery() {
		return send_start_discovery(instance);
	}

	public boolean sendStopDiscovery() {
		return send_stop_discovery(instance);
	}

	/**
	 * remote_sensor is a raw handle and state is a raw int; neither is checked here.
	 */
	public void setConnectionState(long remote_sensor, int state) {
		set_connection_state(instance, remote_sensor, state);
	}


	// ------------------------------------------------------------------------
	// JNI METHODS
	// ------------------------------------------------------------------------

	public native static long create(int timeout_count, long parent);

	public native static void destroy(long instance);

	public native static long find_remote_sensor_by_id(long instance, int sensor_type, int sensor_id);

	public native static long find_remote_sensor_by_remote_id(long instance, long sensor_id);

	public native static long find_remote_sensor_by_sensor_status(long instance, long sensor_status);

	public native static long get_remote_only_sensor_by_id(long instance, int sensor_id);

	public native static long get_remote_sensor(long instance, int index);

	public native static long get_sensor_status(long instance, int index);

	public native static float get_value(long instance, int type);

	public native static void poll(long instance, long now_ms);

	public native static boolean send_broadcast_request(long instance, int broadcast_type, boolean enabled);

	public native static boolean send_forget_sensor(long instance, int sensor_id);

	public native static boolean send_get_all_sensor_status(long instance);

	public native static boolean send_get_sensor_manager_status(long instance);

	public native static boolean send_pair_sensor(long instance, int sensor_id);

	public native static boolean send_start_discovery(long instance);

	public native static boolean send_stop_discovery(long instance);

	public native static void set_connection_state(long instance, long remote_sensor, int state);

}
