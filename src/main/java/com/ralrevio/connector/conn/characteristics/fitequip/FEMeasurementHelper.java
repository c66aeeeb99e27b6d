/*
 * Builds fitness-equipment measurement data that may arrive split across several type 173 packets,
 * merging the parts into one GCMeasurementPacket under the ML lock. When the final part arrives,
 * the merged data is posted to listeners on mCallbackHandler and the FEMeasurement capability is
 * registered. getFEMeasurementData returns the latest accumulated value, which is only partly
 * merged while a sequence is still arriving.
 */
package com.ralrevio.connector.conn.characteristics.fitequip;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.fitequip.FEMeasurement;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.gymconn.GCMeasurementPacket;

import java.util.concurrent.CopyOnWriteArraySet;

public class FEMeasurementHelper extends CharacteristicHelper implements FEMeasurement {
    private final static String TAG = "FEMeasurementHelper";

	private static class MustLock {
		GCMeasurementPacket dataFitnessEquip;
	}
	private final MustLock ML = new MustLock();
	
	private final CopyOnWriteArraySet<FEMeasurement.Listener> listeners = new CopyOnWriteArraySet<FEMeasurement.Listener>();
	
	public FEMeasurementHelper(Observer observer) { 
		super(observer);
	}

	@Override
	public void processPacket(Packet packet) {
		// Packets of any other type are ignored.
		if (packet.isType(173)) {
			process_GCMeasurementPacket((GCMeasurementPacket) packet);
		}
	}

	@Override
	protected void clearListeners() {
		listeners.clear();
	}

	// ########################################################################################
	// FEMeasurement
	// ########################################################################################
	
	@Override
	public void addListener(FEMeasurement.Listener listener) {
		listeners.add(listener);
	}

	@Override
	public FEMeasurement.Data getFEMeasurementData() {
		synchronized (ML) {
			return ML.dataFitnessEquip;
		}
	}
	
	@Override
	public void removeListener(FEMeasurement.Listener listener) {
		listeners.remove(listener);
	}

	// ########################################################################################
	// INTERNAL
	// ########################################################################################

	private void notifyFEMeasurementData(final FEMeasurement.Data dataFitnessEquip) {
		Log.v(TAG, "notifyFEMeasurementData", dataFitnessEquip);

		// When nobody listens, nothing is queued, but the value is still logged.
		if (listeners.isEmpty()) return;
		
		mCallbackHandler.post(new Runnable() {
			public void run() {
				for (FEMeasurement.Listener listener : listeners) {
					listener.onFEMeasurementData(dataFitnessEquip);
				}
			}
		});
	}

	private void process_GCMeasurementPacket(GCMeasurementPacket packet) {
		synchronized (ML) {
			// A start packet discards whatever was accumulated before it. For start, middle and
			// end packets, the stored data becomes the start packet, then the start merged with
			// the middle, then that result merged with the end, and only then is it notified.
			if (packet.isPacketStart()) {
				ML.dataFitnessEquip = packet;
			} else {
				// Merge continuation packet into the data collected so far
				ML.dataFitnessEquip = new GCMeasurementPacket(ML.dataFitnessEquip, packet);
			}
			// A packet that is both start and end is stored and notified at once.
			if (packet.isPacketEnd()) {
				notifyFEMeasurementData(ML.dataFitnessEquip);
				// Registration repeats after every complete data set, not once on connection.
				registerCapability(Capability.CapabilityType.FEMeasurement);
			}
		}
	}
}
