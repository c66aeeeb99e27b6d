/*
 * Keeps the latest fitness-equipment state reported by the device and spreads it to listeners.
 * Each incoming packet passes through processPacket; a type-175 packet is turned, under the ML
 * lock, into an immutable snapshot holding its time, state code and a start/stop/pause event. The
 * snapshot is stored for getFEStateData, posted to listeners on the callback handler and
 * registered as a capability. A read of the characteristic is requested when the device connects.
 */
package com.ralrevio.connector.conn.characteristics.fitequip;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CapabilityData;
import com.ralrevio.connector.capabilities.fitequip.FEState;
import com.ralrevio.connector.conn.characteristics.ControlPointHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.gymconn.GCStatePacket;

import java.util.concurrent.CopyOnWriteArraySet;

public class FEStateHelper extends ControlPointHelper implements FEState {

	private static final String TAG = "FEStateHelper";

	private static final int CHAR_TYPE = 57374;

	/**
	 * Every field of ML is read and written only inside synchronized (ML), so the stored snapshot
	 * and the last simple state always change together.
	 */
	private final MustLock ML = new MustLock();

	/**
	 * The copy-on-write set ignores duplicate registrations and lets the posted runnable iterate
	 * while other threads add or remove listeners.
	 */
	private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<Listener>();

	public FEStateHelper(Observer mObserver) {
		super(mObserver, CHAR_TYPE);
	}

	@Override
	public void processPacket(Packet packet) {
		// Packets of any other type are ignored; the type check is what the cast below relies on.
		if (packet.isType(175))
			process_GCStatePacket((GCStatePacket) packet);
	}

	@Override
	protected void clearListeners() {
		listeners.clear();
	}

	@Override
	public boolean sendReadFEState() {
		Log.i(TAG, "sendReadFEState");

		return executeReadCommand(CHAR_TYPE).success();
	}

	@Override
	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	@Override
	public FEState.Data getFEStateData() {
		synchronized (ML) {
			// Null until the first state packet has been processed.
			return ML.data;
		}
	}

	@Override
	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	private void notifyFEStateData(final FEState.Data data) {
		Log.v(TAG, "notifyFEStateData", data);

		if (listeners.isEmpty())
			return;

		// Listeners run later on the handler's thread, not while ML is held; the set is read only
		// when the runnable runs, so a listener added in between also receives this snapshot.
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : listeners) {
					listener.onFEStateData(data);
				}
			}
		});
	}

	private void process_GCStatePacket(GCStatePacket packet) {
		synchronized (ML) {
			long timeM = packet.getTimeMs();
			FEStateCode feState = packet.getFEState();

			FEStateEvent feStateEvent = null;
			FEStateCodeSimple feStateCodeSimple = feState.getFEStateCodeSimple();

			// An event is only reported when the simple state changes
			if (ML.feStateCodeSimple != feStateCodeSimple) {
				// Example: stored UNKNOWN and packet ACTIVE gives START, and a second ACTIVE
				// packet gives a null event; a simple state other than the three below is still
				// stored, with a null event.
				switch (feStateCodeSimple) {
				case STOPPED:
					feStateEvent = FEStateEvent.STOP;
					break;
				case ACTIVE:
					feStateEvent = FEStateEvent.START;
					break;
				case PAUSED:
					feStateEvent = FEStateEvent.PAUSE;
					break;
				default:
					break;
				}
				ML.feStateCodeSimple = feStateCodeSimple;
			}

			// A new snapshot replaces the old one for every packet, even when no event was
			// derived.
			ML.data = new FEStateData(timeM, feState, feStateEvent);

			notifyFEStateData(ML.data);
			registerCapability(Capability.CapabilityType.FEState);
		}
	}

	@Override
	protected void onDeviceConnected() {
		sendReadFEState();
	}

	// //////////////////////////////////////////////////////////////////////////
	// INTERNAL CLASSES
	// //////////////////////////////////////////////////////////////////////////

	private static class MustLock {
		FEStateData data;
		/**
		 * Starting at UNKNOWN makes the first STOPPED, ACTIVE or PAUSED packet always produce an
		 * event.
		 */
		FEStateCodeSimple feStateCodeSimple = FEStateCodeSimple.UNKNOWN;
	}

	private static class FEStateData extends CapabilityData implements FEState.Data {

		private final FEStateCode feStateCode;
		private final FEStateEvent feStateEvent;

		public FEStateData(long timeMs, FEStateCode feStateCode, FEStateEvent feStateEvent) {
			super(timeMs);

			this.feStateEvent = feStateEvent;
			// A null code becomes UNKNOWN so getFEStateCode never returns null, while the event
			// stays null when no change was seen.
			this.feStateCode = feStateCode == null ? FEStateCode.UNKNOWN : feStateCode;
		}

		@Override
		public FEStateCode getFEStateCode() {
			return feStateCode;
		}

		@Override
		public FEStateEvent getFEStateEvent() {
			return feStateEvent;
		}

		@Override
		public String toString() {
			return "FEStateCodeData [" + feStateCode + " " + feStateEvent + "]";
		}

	}
}
