/*
 * Wraps a native callback object by handle and forwards outgoing data for a remote sensor over ANT
 * or BTLE through static native calls. It has no create, so the handle always comes from
 * elsewhere, and finalize destroys it only when it was wrapped as owned.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

public class CruxSensorProcessorCallback {
	private final long instance;

	public long getBorrowedInstance() {
		return instance;
	}

	private final boolean instance_is_owned;
	private CruxSensorProcessorCallback(long instance, boolean instance_is_owned) {
		this.instance = instance;
		this.instance_is_owned = instance_is_owned;
	}
	
	public static CruxSensorProcessorCallback createWrapperFromOwnedInstance(long instance) {
		return new CruxSensorProcessorCallback(instance, true);
	}

	public static CruxSensorProcessorCallback createWrapperFromBorrowedInstance(long instance) {
		return new CruxSensorProcessorCallback(instance, false);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		if (instance_is_owned) {
			destroy(instance);
		}
	}

	/**
	 * data_len is forwarded unchanged alongside the array. Keep it within data.length, since
	 * nothing here compares the two.
	 */
	public boolean notifySendDataAnt(int remote_sensor_id, byte[] data, int data_len) {
		return notify_send_data_ant(instance, remote_sensor_id, data, data_len);
	}

	/**
	 * Same contract as notifySendDataAnt, over the BTLE path.
	 */
	public boolean notifySendDataBtle(int remote_sensor_id, byte[] data, int data_len) {
		return notify_send_data_btle(instance, remote_sensor_id, data, data_len);
	}

	// ------------------------------------------------------------------------
	// JNI METHODS
	// ------------------------------------------------------------------------

	public native static void destroy(long instance);

	public native static boolean notify_send_data_ant(long instance, int remote_sensor_id, byte[] data, int data_len);

	public native static boolean notify_send_data_btle(long instance, int remote_sensor_id, byte[] data, int data_len);

}
