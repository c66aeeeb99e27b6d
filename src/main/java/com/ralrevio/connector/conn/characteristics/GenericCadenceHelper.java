/*
 * Turns gym measurement packets of type 173 into cadence data. Each packet must carry cadence, a
 * movement count and elapsed workout time. The counters are folded into totals that keep growing
 * across device resets. The totals and the latest record live in MustLock under one lock. Each
 * accepted packet registers the capability and posts the new record to listeners on the callback
 * handler.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.datatypes.Rate;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.GenericCadence;
import com.ralrevio.connector.capabilities.fitequip.FEMeasurement;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.gymconn.GCMeasurementPacket;

import java.util.concurrent.CopyOnWriteArraySet;

public class GenericCadenceHelper extends CharacteristicHelper implements GenericCadence {

	private static final String TAG = "GenericCadenceHelper";

	private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<Listener>();

	private final MustLock ML = new MustLock();

	public GenericCadenceHelper(Observer observer) {
		super(observer);
	}

	@Override
	public void addListener(Listener listener) {
		mListeners.add(listener);
	}	

	@Override
	public GenericCadence.Data getCadenceData() {
		synchronized (ML) {
			return ML.data;
		}
	}

	@Override
	public void processPacket(Packet packet) {
		switch (packet.getPacketType()) {
		case 173: // GC measurement
			process_GCMeasurementPacket((GCMeasurementPacket) packet);
			break;
		default:
			break;
		}
	}

	@Override
	public void removeListener(Listener listener) {
		mListeners.remove(listener);
	}

	// ------------------------------------------------------------------------------------
	// Capability Implementation
	// ------------------------------------------------------------------------------------

	@Override
	protected void clearListeners() {
		mListeners.clear();
	}
	
	private void notifyCadenceData(final GenericCadence.Data data) {
		Log.v(TAG, "notifyCadenceData", data);
		if (mListeners.isEmpty()) return;
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : mListeners) {
					listener.onCadenceData(data);
				}
			}
		});
	}

	private void process_GCMeasurementPacket(GCMeasurementPacket packet) {
		// All three values are required; a packet missing any of them is logged and dropped
		// without touching the running totals.
		final Rate cadence = (Rate) packet.getValue(FEMeasurement.FEMeasurementDataType.CADENCE);
		final Integer movements = (Integer) packet.getValue(FEMeasurement.FEMeasurementDataType.MOVEMENTS);
		final TimePeriod elapsed = (TimePeriod) packet.getValue(FEMeasurement.FEMeasurementDataType.ELAPSED_WORKOUT_TIME);

		if ((cadence == null) || (movements == null) || (elapsed == null)) {
			Log.e(TAG, "process_GCMeasurementPacket insufficient data", cadence, movements, elapsed);
			return;
		}

		synchronized (ML) {
			// A first packet (sentinel -1) or a count lower than the last one only rebases, so
			// counts 10, 15, 3, 7 give totals 0, 5, 5, 9.
			if ((ML.lastMovements < 0) || (movements < ML.lastMovements)) {
				// Initial or restart
			} else {
				double deltaMovements = movements - ML.lastMovements;
				ML.accumMovements += deltaMovements;
			}
			ML.lastMovements = movements;

			// Add Time
			long deltaMsL = elapsed.asMs();
			// Same rebasing as for movements: an equal time adds nothing and a smaller time counts
			// as a restart, so elapsed 0, 4000, 1000 ms yield totals 0, 4000, 4000 ms.
			if (ML.lastTimeMs < 0) {
				// Initial 
			} else if (deltaMsL < ML.lastTimeMs) {
				// Restart
			} else {
				deltaMsL = deltaMsL - ML.lastTimeMs;
				ML.accumTimeMs += deltaMsL;
			}
			ML.lastTimeMs = elapsed.asMs();

			// Called on every accepted packet, so the capability is registered only once a
			// complete measurement has arrived.
			registerCapability(Capability.CapabilityType.GenericCadence);

			// The movement total is kept as a double and truncated to int here.
			ML.data = new CadenceCapabilityData(packet.getTimeMs(), cadence, (int) ML.accumMovements, TimePeriod.fromMs(ML.accumTimeMs));
			notifyCadenceData(ML.data);
		}
	}

	private static class MustLock {
		/**
		 * Negative last values mark that no packet has been seen yet; both totals start at zero.
		 */
		double lastMovements = -1;
		double accumMovements = 0.0;
		long lastTimeMs = -1;
		long accumTimeMs = 0L;
		GenericCadence.Data data; // Latest Cadence data
	}

	/**
	 * Immutable snapshot of one packet's cadence together with the totals as they stood at that
	 * packet.
	 */
	private static class CadenceCapabilityData implements GenericCadence.Data {

		final long timeMs;

		final Rate cadence;

		final int movements;

		final TimePeriod period;

		private CadenceCapabilityData(long timeMs, Rate cadence, int movements, TimePeriod period) {
			this.timeMs = timeMs;
			this.cadence = cadence;
			this.movements = movements;
			this.period = period;
		}

		@Override
		public int getAccumulatedMovements() {
			return movements;
		}

		@Override
		public TimePeriod getAccumulationPeriod() {
			return period;
		}

		@Override
		public Rate getCadence() {
			return cadence;
		}

		@Override
		public long getTimeMs() {
			return timeMs;
		}
		
		@Override
		public String toString() {
			return "CadenceGenericData [" +
					timeMs + " " + cadence + " " + movements + " " + period.asMs() +
					"]";
		}
	}
}
