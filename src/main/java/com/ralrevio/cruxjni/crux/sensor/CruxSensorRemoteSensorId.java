/*
 * Wraps a native remote-sensor-id object held as a long handle. Each accessor passes that handle
 * as the first argument to a static native function. createWrapper and
 * createWrapperFromOwnedInstance build an owning wrapper, and createWrapperFromBorrowedInstance
 * does not, which decides whether finalize releases the handle through destroy.
 */
package com.ralrevio.cruxjni.crux.sensor;

public class CruxSensorRemoteSensorId {
	private final long instance;

	public long getBorrowedInstance() {
		return instance;
	}

	/**
	 * When true, finalize passes instance to destroy, so wrapping one handle as owned twice would
	 * hand it to destroy twice.
	 */
	private final boolean instance_is_owned;
	private CruxSensorRemoteSensorId(long instance, boolean instance_is_owned) {
		this.instance = instance;
		this.instance_is_owned = instance_is_owned;
	}
	
	public static CruxSensorRemoteSensorId createWrapperFromOwnedInstance(long instance) {
		return new CruxSensorRemoteSensorId(instance, true);
	}

	public static CruxSensorRemoteSensorId createWrapperFromBorrowedInstance(long instance) {
		return new CruxSensorRemoteSensorId(instance, false);
	}

	/**
	 * Creates the native object from id and takes ownership of the handle it returns.
	 */
	public static CruxSensorRemoteSensorId createWrapper(long id) {
		long created = create(id);
		return new CruxSensorRemoteSensorId(created, true);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		if (instance_is_owned) {
			destroy(instance);
		}
	}

	/**
	 * Returns the raw handle from the native clone without wrapping it, so the caller picks an
	 * owned or borrowed factory for it.
	 */
	public long clone_() {
		return clone(instance);
	}

	public int getLastId() {
		return get_last_id(instance);
	}

	public long getParentSensorId() {
		return get_parent_sensor_id(instance);
	}

	public int getRemoteOnlySensorId() {
		return get_remote_only_sensor_id(instance);
	}

	public int getSensorIdCount() {
		return get_sensor_id_count(instance);
	}

	public boolean matches(long id) {
		return matches(instance, id);
	}

	public void setSensorIds(int remoteId, int sensorId) {
		set_sensor_ids(instance, remoteId, sensorId);
	}

	// ------------------------------------------------------------------------
	// JNI METHODS
	// ------------------------------------------------------------------------

	public native static long clone(long instance);

	public native static long create(long id);

	public native static void destroy(long instance);

	public native static int get_last_id(long instance);

	public native static long get_parent_sensor_id(long instance);

	public native static int get_remote_only_sensor_id(long instance);

	public native static int get_sensor_id_count(long instance);

	public native static boolean matches(long instance, long id);

	public native static void set_sensor_ids(long instance, int remote_id, int sensor_id);
}
