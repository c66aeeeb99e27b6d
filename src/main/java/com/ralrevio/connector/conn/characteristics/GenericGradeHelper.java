/*
 * Publishes the grade angle carried by gym measurement packets of type 173. A packet with a grade
 * registers the capability, replaces the latest GradeCapabilityData under the MustLock, and posts
 * it to listeners on the callback handler. No history or totals are kept, so each record reflects
 * only its own packet.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.GenericGrade;
import com.ralrevio.connector.capabilities.fitequip.FEMeasurement;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.gymconn.GCMeasurementPacket;

import java.util.concurrent.CopyOnWriteArraySet;

public class GenericGradeHelper extends CharacteristicHelper implements GenericGrade {

	private static final String TAG = "GenericGradeHelper";

	private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<Listener>();

	private final MustLock ML = new MustLock();

	public GenericGradeHelper(Observer observer) {
		super(observer);
	}

	@Override
	public void addListener(Listener listener) {
		mListeners.add(listener);
	}	

	@Override
	public GenericGrade.Data getGradeData() {
		synchronized (ML) {
			// Null until a packet carrying a grade has been processed.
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
	
	private void notifyGradeData(final GenericGrade.Data data) {
		Log.v(TAG, "notifyGradeData", data);
		// Logs before checking listeners, so every update is logged even when no listener is
		// registered.
		if (mListeners.isEmpty()) return;
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : mListeners) {
					listener.onGradeData(data);
				}
			}
		});
	}

	private void process_GCMeasurementPacket(GCMeasurementPacket packet) {
		final Angle grade = (Angle) packet.getValue(FEMeasurement.FEMeasurementDataType.GRADE);
		
		// Packets without a grade are skipped without logging and leave the previous data and
		// capability state unchanged.
		if (grade == null) {
			return;
		}

		synchronized (ML) {
			registerCapability(Capability.CapabilityType.GenericGrade);

			ML.data = new GradeCapabilityData(packet.getTimeMs(), grade);
			notifyGradeData(ML.data);
		}
	}

	private static class MustLock {
		GenericGrade.Data data; // Latest grade data
	}

	/**
	 * Immutable snapshot pairing the packet's timestamp with its grade.
	 */
	private static class GradeCapabilityData implements GenericGrade.Data {

		final long timeMs;

		final Angle grade;

		GradeCapabilityData(long timeMs, Angle grade) {
			this.timeMs = timeMs;
			this.grade = grade;
		}

		@Override
		public Angle getGrade() {
			return grade;
		}

		@Override
		public long getTimeMs() {
			return timeMs;
		}
		
		@Override
		public String toString() {
			return "GradeGenericData [" +
					getTimeMs() + " " + grade +
					"]";
		}
	}
}
