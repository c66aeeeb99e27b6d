/*
 * Wraps a native battery processor behind a long handle. The handle is either created from an id,
 * a remote handle and a percent setting, or wrapped from an existing handle. Level and percent are
 * read per index, and getComponents takes a descriptor handle. The accessors forward the handle to
 * static native functions.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

public class CruxSensorProcessorBattery {
	private final long instance;

	public long getBorrowedInstance() {
		return instance;
	}

	private final boolean instance_is_owned;
	private CruxSensorProcessorBattery(long instance, boolean instance_is_owned) {
		this.instance = instance;
		this.instance_is_owned = instance_is_owned;
	}
	
	public static CruxSensorProcessorBattery createWrapperFromOwnedInstance(long instance) {
		return new CruxSensorProcessorBattery(instance, true);
	}

	public static CruxSensorProcessorBattery createWrapperFromBorrowedInstance(long instance) {
		return new CruxSensorProcessorBattery(instance, false);
	}

	/**
	 * The new handle is owned, so finalize later passes it to destroy.
	 */
	public static CruxSensorProcessorBattery createWrapper(int id, long remote, int percent_cfg) {
		long created = create(id, remote, percent_cfg);
		return new CruxSensorProcessorBattery(created, true);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		if (instance_is_owned) {
			destroy(instance);
		}
	}

	/**
	 * index is forwarded without a bounds check on the Java side.
	 */
	public int getBatteryLevel(int index) {
		return get_battery_level(instance, index);
	}

	public int getBatteryPercent(int index) {
		return get_battery_percent(instance, index);
	}

	/**
	 * descriptor is a raw long handle, and the int result is returned unchanged.
	 */
	public int getComponents(long descriptor) {
		return get_components(instance, descriptor);
	}

	// ------------------------------------------------------------------------
	// JNI METHODS
	// ------------------------------------------------------------------------

	public native static long create(int id, long remote, int percent_cfg);

	public native static void destroy(long instance);

	public native static int get_battery_level(long instance, int index);

	public native static int get_battery_percent(long instance, int index);

	public native static int get_components(long instance, long descriptor);
}
