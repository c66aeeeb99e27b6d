/*
 * Keeps the latest state name text reported by the device and hands it to listeners. processPacket
 * picks out type-176 packets; under the ML lock each one becomes an immutable snapshot of its time
 * and name, which is stored for getFEStateNameData, posted to listeners on the callback handler
 * and registered as a capability. A read of the characteristic can be requested with
 * sendReadFEStateName.
 */
package com.ralrevio.connector.conn.characteristics.fitequip;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CapabilityData;
import com.ralrevio.connector.capabilities.fitequip.FEStateName;
import com.ralrevio.connector.conn.characteristics.ControlPointHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.gymconn.GCStateNamePacket;

import java.util.concurrent.CopyOnWriteArraySet;

public class FEStateNameHelper extends ControlPointHelper implements FEStateName {

	private static final String TAG = "FEStateNameHelper";

	private static final int CHAR_TYPE = 57376;

	private final MustLock ML = new MustLock();

	/**
	 * Copy-on-write so the posted runnable can iterate while listeners are added or removed, with
	 * duplicate registrations ignored.
	 */
	private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<Listener>();

	public FEStateNameHelper(Observer mObserver) {
		super(mObserver, CHAR_TYPE);
	}

	@Override
	public void processPacket(Packet packet) {
		// All other packet types are ignored; the type check is what the cast relies on.
		if (packet.isType(176))
			process_GCStateNamePacket((GCStateNamePacket) packet);
	}

	@Override
	protected void clearListeners() {
		mListeners.clear();
	}

	@Override
	public boolean sendReadFEStateName() {
		Log.i(TAG, "sendReadFEStateName");

		return executeReadCommand(CHAR_TYPE).success();
	}

	@Override
	public void addListener(Listener listener) {
		mListeners.add(listener);
	}

	@Override
	public FEStateName.Data getFEStateNameData() {
		synchronized (ML) {
			// Null until the first name packet has been processed.
			return ML.dataFEStateName;
		}
	}

	@Override
	public void removeListener(Listener listener) {
		mListeners.remove(listener);
	}

	private void notifyFEStateNameData(final FEStateName.Data data) {
		Log.v(TAG, "notifyFEStateNameData", data);

		// With no listeners nothing is posted, but the snapshot is still stored by the caller.
		if (mListeners.isEmpty())
			return;

		// Listeners are called on the handler's thread after ML is released, reading the set as it
		// is at run time.
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : mListeners) {
					listener.onFEStateNameData(data);
				}
			}
		});
	}

	private void process_GCStateNamePacket(GCStateNamePacket packet) {
		synchronized (ML) {
			long timeMs = packet.getTimeMs();
			// Every packet replaces the stored snapshot, even when the name is unchanged.
			ML.dataFEStateName = new FEStateNameData(timeMs, packet.getFEStateName());

			notifyFEStateNameData(ML.dataFEStateName);
			registerCapability(Capability.CapabilityType.FEStateName);
		}
	}

	// //////////////////////////////////////////////////////////////////////////
	// INTERNAL CLASSES
	// //////////////////////////////////////////////////////////////////////////

	private static class MustLock {
		FEStateName.Data dataFEStateName;
	}

	private static class FEStateNameData extends CapabilityData implements FEStateName.Data {

		private final String feStateName;

		public FEStateNameData(long timeMs, String feStateName) {
			super(timeMs);

			// A null name is stored as an empty string so getFEStateName never returns null.
			this.feStateName = feStateName == null ? "" : feStateName;
		}

		@Override
		public String getFEStateName() {
			return feStateName;
		}

		@Override
		public String toString() {
			return "FEStateNameData [" + feStateName + "]";
		}

	}

}
