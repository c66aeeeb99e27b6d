/*
 * Keeps the latest equipment model code reported by the device and hands it to listeners.
 * processPacket picks out type-174 packets; under the ML lock each one becomes an immutable
 * snapshot of its time and model code, stored for getFETypeData, posted to listeners on the
 * callback handler and registered as a capability. sendReadFEType requests a read of the
 * characteristic.
 */
package com.ralrevio.connector.conn.characteristics.fitequip;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CapabilityData;
import com.ralrevio.connector.capabilities.fitequip.FEType;
import com.ralrevio.connector.conn.characteristics.ControlPointHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.gymconn.GCTypePacket;

import java.util.concurrent.CopyOnWriteArraySet;

public class FETypeHelper extends ControlPointHelper implements FEType {

	private static final String TAG = "FETypeHelper";

	private static final int CHAR_TYPE = 57375;

	private final MustLock ML = new MustLock();

	/**
	 * Copy-on-write so the posted runnable can iterate while listeners change on other threads;
	 * duplicates are ignored.
	 */
	private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<Listener>();

	public FETypeHelper(Observer mObserver) {
		super(mObserver, CHAR_TYPE);
	}

	@Override
	public void processPacket(Packet packet) {
		// Packets of other types are ignored; the type check is what the cast relies on.
		if (packet.isType(174))
			process_GCTypePacket((GCTypePacket) packet);
	}

	@Override
	protected void clearListeners() {
		mListeners.clear();
	}

	@Override
	public boolean sendReadFEType() {
		Log.i(TAG, "sendReadFEType");

		return executeReadCommand(CHAR_TYPE).success();
	}

	@Override
	public void addListener(Listener listener) {
		mListeners.add(listener);
	}

	@Override
	public FEType.Data getFETypeData() {
		synchronized (ML) {
			// Null until the first type packet has been processed.
			return ML.dataFEType;
		}
	}

	@Override
	public void removeListener(Listener listener) {
		mListeners.remove(listener);
	}

	private void notifyFETypeData(final FEType.Data data) {
		Log.v(TAG, "notifyFETypeData", data);

		if (mListeners.isEmpty())
			return;

		// Listeners run on the handler's thread once ML is released, and see the set as it is when
		// the runnable runs.
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : mListeners) {
					listener.onFETypeData(data);
				}
			}
		});
	}

	private void process_GCTypePacket(GCTypePacket packet) {
		synchronized (ML) {
			long timeMs = packet.getTimeMs();
			// Every packet replaces the stored snapshot, whether or not the model code changed.
			ML.dataFEType = new FETypeData(timeMs, packet.getFEType());

			notifyFETypeData(ML.dataFEType);
			registerCapability(Capability.CapabilityType.FEType);
		}
	}

	// //////////////////////////////////////////////////////////////////////////
	// INTERNAL CLASSES
	// //////////////////////////////////////////////////////////////////////////

	private static class MustLock {
		FEType.Data dataFEType;
	}

	private static class FETypeData extends CapabilityData implements FEType.Data {

		private final FETypeModelCode feModelCode;

		public FETypeData(long timeMs, FETypeModelCode feModelCode) {
			super(timeMs);

			// Stored as given, so getFEModelCode returns null when the packet supplies a null
			// code.
			this.feModelCode = feModelCode;
		}

		@Override
		public FETypeModelCode getFEModelCode() {
			return feModelCode;
		}

		@Override
		public String toString() {
			return "FETypeData [feModelCode=" + feModelCode + "]";
		}

	}

}
