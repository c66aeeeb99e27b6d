/*
 * Exposes a firmware debug channel. Enable and disable requests are written to one characteristic
 * type, and notifications are switched on another. Each incoming packet of type 48 is wrapped with
 * its timestamp into a FirmwareDebugData record. That record is kept as the latest value and
 * posted to every registered listener on the callback handler. The capability is registered when
 * the device connects.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CapabilityData;
import com.ralrevio.connector.capabilities.FirmwareDebug;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.fd.FD_Packet;
import com.ralrevio.connector.packets.firmware.response.FCPR_DisableDebugPacket;
import com.ralrevio.connector.packets.firmware.response.FCPR_EnableDebugPacket;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArraySet;

public class FD_Helper extends ControlPointHelper implements FirmwareDebug {

	private static final String TAG = "FD_Helper";

	/**
	 * Copy-on-write set, so listeners can be added or removed while a posted callback iterates it
	 * without a ConcurrentModificationException; adding the same listener twice keeps one entry.
	 */
	private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<Listener>();

	/**
	 * Lock object guarding the latest data; getFirmwareDebugData and processPacket both
	 * synchronize on it.
	 */
	private final MustLock ML = new MustLock();

	private final int mFirmwareCpCharType;

	private final int mFirmwareDebugCharType;

	public FD_Helper(Observer observer) {
		super(observer, 0);
		mFirmwareCpCharType = 57346;
		mFirmwareDebugCharType = 57348;
	}

	@Override
	public void addListener(Listener listener) {
		mListeners.add(listener);
	}

	@Override
	public boolean sendDisableDebug() {
		Log.i(TAG, "sendDisableDebug");

		final byte bytes = FCPR_DisableDebugPacket.encodeRequest();
		// The write result decides the return value, but notifications on the debug characteristic
		// are turned off afterwards whether or not the write succeeded.
		boolean success = executeWriteCommand(mFirmwareCpCharType, bytes, 0x1b).success();
		queueSetNotif(mFirmwareDebugCharType, false);
		return success;
	}

	@Override
	public boolean sendEnableDebug() {
		Log.i(TAG, "sendEnableDebug");

		final byte bytes = FCPR_EnableDebugPacket.encodeRequest();
		boolean success = executeWriteCommand(mFirmwareCpCharType, bytes, 0x1d).success();
		// Notifications are only requested after the enable write succeeded, so a failed enable
		// leaves the debug characteristic without notifications.
		if (success) queueSetNotif(mFirmwareDebugCharType, true);
		return success;
	}

	@Override
	public FirmwareDebug.Data getFirmwareDebugData() {
		synchronized (ML) {
			// Null until the first debug packet has been processed.
			return ML.data;
		}
	}

	@Override
	protected void onDeviceConnected() {
		super.onDeviceConnected();
		registerCapability(Capability.CapabilityType.FirmwareDebug);
	}

	@Override
	public void processPacket(Packet packet) {
		// Other packet types are ignored; the cast below relies on type 48 always arriving as an
		// FD_Packet.
		if (packet.isType(48)) {
			FD_Packet fdPacket = (FD_Packet) packet;
			
			synchronized (ML) {
				ML.data = new FirmwareDebugData(fdPacket.getTimeMs(), fdPacket.getData());
				// Notifying under the lock only posts a task, so listeners run later on the
				// handler thread rather than while the lock is held.
				notifyFirmwareDebugData(ML.data);
			}
		}
	}

	@Override
	public void removeListener(Listener listener) {
		mListeners.remove(listener);
	}

	private static class MustLock {
		FirmwareDebug.Data data; // Latest Firmware Debug data
	}

	private void notifyFirmwareDebugData(final FirmwareDebug.Data data) {
		// With no listeners no task is posted; a listener added later can still read the value
		// through getFirmwareDebugData.
		if (mListeners.isEmpty()) return;
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : mListeners) {
					listener.onFirmwareDebugData(data);
				}
			}
		});
	}

	@Override
	protected void clearListeners() {
		mListeners.clear();
	}
	
	private static class FirmwareDebugData extends CapabilityData implements FirmwareDebug.Data {

		private final byte[] data;

		public FirmwareDebugData(long timeMs, byte[] data) {
			super(timeMs);
			this.data = data;
		}

		@Override
		public byte[] getData() {
			return data;
		}
		
		@Override
		public String toString() {
			return "FirmwareDebugData [data=" + Arrays.toString(data) + "]";
		}
	}
}
