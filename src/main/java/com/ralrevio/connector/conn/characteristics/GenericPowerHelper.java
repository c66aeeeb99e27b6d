/*
 * Derives power data from gym measurement packets of type 173. Instantaneous power is passed
 * through as is. Energy and elapsed workout time readings are folded into running totals of work
 * and period that survive device counter resets. Totals and the latest record are updated together
 * under the MustLock. Capability registration and listener notification happen after the lock is
 * released, using a local reference to the new record, and listeners receive it on the callback
 * handler thread.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.datatypes.Energy;
import com.ralrevio.common.datatypes.Power;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.datatypes.Work;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CapabilityData;
import com.ralrevio.connector.capabilities.GenericPower;
import com.ralrevio.connector.capabilities.fitequip.FEMeasurement;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.gymconn.GCMeasurementPacket;

import java.util.concurrent.CopyOnWriteArraySet;

public class GenericPowerHelper extends CharacteristicHelper implements GenericPower {

	private static final String TAG = "GenericPowerHelper";

	private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<Listener>();

	private final MustLock ML = new MustLock();

	public GenericPowerHelper(Observer observer) {
		super(observer);
	}

	@Override
	public void addListener(Listener listener) {
		mListeners.add(listener);
	}	

	@Override
	public GenericPower.Data getPowerData() {
		synchronized (ML) {
			return ML.data;
		}
	}

	@Override
	public void processPacket(Packet packet) {
		switch (packet.getPacketType()) {
		case 173: // GC measurement
			processGCMeasurementPacket((GCMeasurementPacket) packet);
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
	
	private void notifyPowerData(final GenericPower.Data data) {
		Log.v(TAG, "notifyPowerData", data);
		if (mListeners.isEmpty()) return;
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : mListeners) {
					listener.onPowerData(data);
				}
			}
		});
	}

	private void processGCMeasurementPacket(GCMeasurementPacket packet) {
		final Power power = (Power) packet.getValue(FEMeasurement.FEMeasurementDataType.POWER);
		final Energy energy = (Energy) packet.getValue(FEMeasurement.FEMeasurementDataType.ENERGY);
		final TimePeriod elapsed = (TimePeriod) packet.getValue(FEMeasurement.FEMeasurementDataType.ELAPSED_WORKOUT_TIME);

		// Power, energy and elapsed time are all required; incomplete packets are logged and leave
		// the totals untouched.
		if ((power == null) || (energy == null) || (elapsed == null)) {
			Log.e(TAG, "processGCMeasurementPacket insufficient data", power, energy, elapsed);
			return;
		}

		final GenericPowerData data;
		synchronized (ML) {
			// Add Work
			double deltaWorkL = energy.asJoules();
			// The first reading only sets the baseline, and a lower reading is taken as a restart,
			// so energies 0, 100, 250, 20, 50 J give work totals 0, 100, 250, 250, 280 J.
			if (ML.lastWorkJoules < 0) {
				// Initial 
			} else if (deltaWorkL < ML.lastWorkJoules) {
				// Restart
			} else {
				deltaWorkL = deltaWorkL - ML.lastWorkJoules;
				ML.accumWorkJoules += deltaWorkL;
			}
			// Stores the raw reading rather than the delta, so the next packet is measured against
			// this packet's own value.
			ML.lastWorkJoules = energy.asJoules();

			// Add Time
			long deltaMsL = elapsed.asMs();
			if (ML.lastTimeMs < 0) {
				// Initial 
			} else if (deltaMsL < ML.lastTimeMs) {
				// Restart
			} else {
				deltaMsL = deltaMsL - ML.lastTimeMs;
				ML.accumTimeMs += deltaMsL;
			}
			ML.lastTimeMs = elapsed.asMs();

			// Built inside the lock, so the stored record and the one notified below come from the
			// same totals.
			data = new GenericPowerData(packet.getTimeMs(), power.asWatts(), ML.accumWorkJoules, ML.accumTimeMs);
			ML.data = data;
		}

		// Done outside the lock so posting never holds it; the local data is used because ML.data
		// may already hold a newer packet's record.
		registerCapability(Capability.CapabilityType.GenericPower);
		notifyPowerData(data);
	}

	private static class MustLock {
		/**
		 * Negative last values mean no reading has been seen yet; the accumulated totals start at
		 * zero.
		 */
		double lastWorkJoules = -1;
		double accumWorkJoules = 0.0;
		long lastTimeMs = -1;
		long accumTimeMs = 0L;
		GenericPower.Data data; // Latest power data
	}

	/**
	 * Holds primitives only and builds new Power, Work and TimePeriod objects on each getter call.
	 */
	public static class GenericPowerData extends CapabilityData implements GenericPower.Data {

		final double powerWatts;

		final double workJoules;

		final long periodMs;

		public GenericPowerData(long timeMs, double powerWatts, double workJoules, long periodMs) {
			super(timeMs);
			this.powerWatts = powerWatts;
			this.workJoules = workJoules;
			this.periodMs = periodMs;
		}

		@Override
		public Work getAccumulatedWork() {
			return Work.fromJoules(workJoules);
		}

		@Override
		public double getAccumulatedWorkJoules() {
			return workJoules;
		}

		@Override
		public TimePeriod getAccumulationPeriod() {
			return TimePeriod.fromMs(periodMs);
		}

		@Override
		public long getAccumulationPeriodMs() {
			return periodMs;
		}

		@Override
		public Power getPower() {
			return Power.fromWatts(powerWatts);
		}

		@Override
		public double getPowerWatts() {
			return powerWatts;
		}
		
		@Override
		public String toString() {
			return "PowerGenericData [" +
					getTimeMs() + " " + powerWatts + "W " + workJoules + "J " + periodMs +
					"]";
		}
	}
}
