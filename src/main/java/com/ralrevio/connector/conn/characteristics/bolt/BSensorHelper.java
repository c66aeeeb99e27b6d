/*
 * Keeps a map of the sensors a connected device reports, and sends that device sensor-management
 * commands. Each send method encodes a request and writes it through executeWriteCommand with a
 * packet type code. processPacket switches on the same codes (168, 169, 170, 171, 172, 330) and
 * either updates shared state or posts listener callbacks. Sensor status replies arrive in parts
 * tagged with a blob id; an inner receiver joins them and then updates the map. The sensor map,
 * the part receivers and the last manager status sit in one object, and every access to them
 * synchronizes on it.
 */
package com.ralrevio.connector.conn.characteristics.bolt;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.RequestIdUint8;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.bolt.BoltSensor;
import com.ralrevio.connector.conn.characteristics.ControlPointHelper;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.bolt.blob.BlobReceiver;
import com.ralrevio.connector.packets.bolt.blob.IBlob;
import com.ralrevio.connector.packets.bolt.blob.IBlobPacket;
import com.ralrevio.connector.packets.bolt.sensors.BAngiStatusListPacket;
import com.ralrevio.connector.packets.bolt.sensors.BBroadcastRequestPacket;
import com.ralrevio.connector.packets.bolt.sensors.BPairSensorPacket;
import com.ralrevio.connector.packets.bolt.sensors.BSensorManagerStatusPacket;
import com.ralrevio.connector.packets.bolt.sensors.BSensorStatusPacket;
import com.ralrevio.connector.packets.bolt.sensors.BStartDiscoveryPacket;
import com.ralrevio.connector.packets.bolt.sensors.BStopDiscoveryPacket;
import com.ralrevio.connector.util.Features;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorStatus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public class BSensorHelper extends ControlPointHelper implements BoltSensor {
	
	private static final String TAG = "BSensorHelper";

	/**
	 * Supplies a new request id for each sendSetAngiStatuses call, so the parts of one multi-part
	 * request share an id that differs from the previous call's.
	 */
	private final RequestIdUint8 mRequestId = new RequestIdUint8();
	
	/**
	 * Holds the state that is only read or written while holding this object's monitor. sensors is
	 * keyed by sensor id, sensorReceivers by blob id, and status is null until the first 172
	 * response arrives.
	 */
	private static class MustLock {
		final Map<CruxBoltSensorId, CruxBoltSensorStatus> sensors = new HashMap<>();
		
		final Map<Integer, SensorStatusReceiver> sensorReceivers = new HashMap<>();
		
		BSensorManagerStatus status = null;
	}
	/**
	 * Both the state container and the lock for it, so readers and packet handling on different
	 * threads see consistent maps.
	 */
	private final BSensorHelper.MustLock ML = new BSensorHelper.MustLock();
	
	/**
	 * A copy-on-write set lets posted callbacks iterate while other threads add or remove
	 * listeners, with no extra locking; adding the same listener twice keeps one entry.
	 */
	private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<>();
	
	public BSensorHelper(Observer observer) {
		super(observer, 57379);
	}
	
	@Override
	public void addListener(Listener listener) {
		mListeners.add(listener);
	}
	
	@Override
	public BSensorManagerStatus getSensorManagerStatus() {
		synchronized (ML) {
			return ML.status;
		}
	}
	
	@Override
	public CruxBoltSensorStatus getSensorStatus(CruxBoltSensorId sensorId) {
		synchronized (ML) {
			return ML.sensors.get(sensorId);
		}
	}
	
	@Override
	public Map<CruxBoltSensorId, CruxBoltSensorStatus> getSensors() {
		synchronized (ML) {
			// Returns a copy, so callers can iterate without holding the lock and do not see later
			// updates.
			return new HashMap<>(ML.sensors);
		}
	}
	
	@Override
	public void processPacket(Packet packet) {
		final int packetType = packet.getPacketType();
		
		// The codes match the ones the send methods pass to executeWriteCommand; packets with any
		// other type are ignored.
		switch (packetType) {
		case 168:
			final BStartDiscoveryPacket.Rsp startDiscoveryRspPacket = (BStartDiscoveryPacket.Rsp) packet;
			final DiscoveryResult discoveryResult = startDiscoveryRspPacket.getResult();
			notifyStartDiscoveryRsp(discoveryResult);
			break;

		case 169:
			notifyStopDiscoveryRsp();
			break;
			
		case 172:
			final BSensorManagerStatusPacket.Rsp sensorManagerStatusRspPacket = (BSensorManagerStatusPacket.Rsp) packet;
			// Discovery counts as running if either radio reports it.
			final boolean discovering = sensorManagerStatusRspPacket.isAntDiscovering() || sensorManagerStatusRspPacket.isBtleDiscovering();
			
			synchronized (ML) {
				ML.status = sensorManagerStatusRspPacket;

				// When neither radio is discovering, unpaired entries are purged. Removing through
				// the iterator avoids a ConcurrentModificationException while walking the map.
				if (!discovering) {
					final Iterator<Map.Entry<CruxBoltSensorId, CruxBoltSensorStatus>> iterator = ML.sensors.entrySet().iterator();
					while (iterator.hasNext()) {
						final Map.Entry<CruxBoltSensorId, CruxBoltSensorStatus> entry = iterator.next();
						final CruxBoltSensorStatus sensorStatus = entry.getValue();
						// isLeftOnly is true for this one product type. Such entries are kept even
						// when unpaired, the same exception onBlob makes when it decides whether
						// to store a status.
						boolean isLeftOnly = sensorStatus.getProductType() == ProductType.WAHOO_POWER_PEDALS_RIGHT;
						if (!isLeftOnly && !sensorStatus.isPaired()) {
							// Not discovering, so purge the unpaired sensors
							Log.i(TAG, "processPacket purging unpaired", sensorStatus);
							notifySensorStatusRemoved(sensorStatus);
							iterator.remove();
						}
					}
				}
			}
			
			// Listeners hear about the new manager status only after any purge removals have been
			// posted, since the handler runs posted tasks in order.
			notifySensorManagerStatus(sensorManagerStatusRspPacket);
			break;

		case 330:
			final BBroadcastRequestPacket.Rsp broadcastRequestRspPacket = (BBroadcastRequestPacket.Rsp) packet;
			notifyBroadcastRequestRsp(broadcastRequestRspPacket.getBroadcastType(), broadcastRequestRspPacket.isRequested(), broadcastRequestRspPacket.getResult());
			break;
			
		case 171:
			final BPairSensorPacket.Rsp pairSensorRspPacket = (BPairSensorPacket.Rsp) packet;
			notifyPairForgetRsp(pairSensorRspPacket.getSensorId(), pairSensorRspPacket.isPair(), pairSensorRspPacket.getResult());
			break;
			
		case 170:
			final BSensorStatusPacket.RspPart sensorStatusRspPartPacket = (BSensorStatusPacket.RspPart) packet;
			final Integer blobId = sensorStatusRspPartPacket.getBlobId();
			// Without a blob id the part cannot be routed to a receiver, so it is dropped.
			if (blobId == null) {
				Log.e(TAG, "processPacket", sensorStatusRspPartPacket, "getBlobId returned null");
				return;
			}
			
			synchronized (ML) {
				// One receiver per blob id, created on that id's first part. The receiver removes
				// itself through done(), so a later blob that reuses the id starts with a fresh
				// receiver.
				SensorStatusReceiver sensorStatusReceiver = ML.sensorReceivers.get(blobId);
				if (sensorStatusReceiver == null) {
					sensorStatusReceiver = new SensorStatusReceiver(blobId);
					ML.sensorReceivers.put(blobId, sensorStatusReceiver);
				}
				sensorStatusReceiver.addPacket(sensorStatusRspPartPacket);
			}
			break;
		}
	}
	
	@Override
	public void removeListener(Listener listener) {
		mListeners.remove(listener);
	}
	
	@Override
	public boolean sendBroadcastRequest(BBroadcastType broadcastType, boolean broadcast) {
		Log.i(TAG, "sendBroadcastRequest", broadcastType, broadcast);
		final byte[] data = BBroadcastRequestPacket.encodeReq(broadcastType, broadcast);
		// The returned flag comes from the write command's result. The device's reply is handled
		// separately in processPacket under the same code.
		return executeWriteCommand(data, 330).success();
	}
	
	@Override
	public boolean sendForgetSensor(CruxBoltSensorId sensorId) {
		// Only ids with a remote-only sensor id can be forgotten; otherwise false is returned and
		// nothing is written.
		final Integer remoteOnlySensorId = sensorId.getRemoteOnlySensorId();
		if (remoteOnlySensorId == null) {
			Log.e(TAG, "sendForgetSensor remote-remote forget not currently supported ");
			return false;
		}
		Log.i(TAG, "sendForgetSensor", sensorId);
		final byte[] data = BPairSensorPacket.encodeReq(remoteOnlySensorId, false);
		// Pair and forget share code 171. The boolean passed to encodeReq tells them apart, and
		// isPair on the response routes it to the matching listener method.
		return executeWriteCommand(data, 171).success();
	}
	
	@Override
	public boolean sendGetAllSensorStatus() {
		Log.i(TAG, "sendGetAllSensorStatus");
		final byte[] data = BSensorStatusPacket.encodeReq();
		// The replies come back as 170 parts, one blob per sensor, and each blob is handled by a
		// SensorStatusReceiver.
		return executeWriteCommand(data, 170).success();
	}
	
	@Override
	public boolean sendGetSensorManagerStatus() {
		Log.i(TAG, "sendGetSensorManagerStatus");
		final byte[] data = BSensorManagerStatusPacket.encodeReq();
		return executeWriteCommand(data, 172).success();
	}
	
	@Override
	public boolean sendPairSensor(CruxBoltSensorId sensorId) {
		final Integer remoteOnlySensorId = sensorId.getRemoteOnlySensorId();
		if (remoteOnlySensorId == null) {
			Log.e(TAG, "sendPairSensor remote-remote pair not currently supported");
			return false;
		}
		Log.i(TAG, "sendPairSensor", sensorId);
		final byte[] data = BPairSensorPacket.encodeReq(remoteOnlySensorId, true);
		return executeWriteCommand(data, 171).success();
	}
	
	@Override
	public boolean sendStartDiscovery() {
		Log.i(TAG, "sendStartDiscovery");
		final byte[] data = BStartDiscoveryPacket.encodeReq();
		return executeWriteCommand(data, 168).success();
	}
	
	@Override
	public boolean sendStopDiscovery() {
		Log.i(TAG, "sendStopDiscovery");
		final byte[] data = BStopDiscoveryPacket.encodeReq();
		return executeWriteCommand(data, 169).success();
	}
	
	@Override
	protected void clearListeners() {
		mListeners.clear();
	}
	
	@Override
	protected void onDeviceConnected() {
		Log.i(TAG, "onDeviceConnected");
		super.onDeviceConnected();
		
		// Feature 16 is DEVICE_ELEMNT
		if (Features.isEnabled(16)) {
			// The capability is registered and the full sensor list requested only when the
			// feature is enabled; otherwise this helper stays unregistered.
			registerCapability(Capability.CapabilityType.BoltSensor);
			sendGetAllSensorStatus();
		} else {
			Log.e(TAG, "onDeviceConnected Feature DEVICE_ELEMNT not enabled");
		}
	}
	
	@Override
	protected void onDeviceNotConnected() {
		Log.i(TAG, "onDeviceNotConnected");
		super.onDeviceNotConnected();
		
		synchronized (ML) {
			// Each stored sensor is reported as removed before the map is cleared, so listeners
			// drop everything they learned during the connection.
			for (CruxBoltSensorStatus status : ML.sensors.values()) {
				notifySensorStatusRemoved(status);
			}
			ML.sensors.clear();
		}
	}

	/**
	 * Like the other notify methods, this skips posting when nobody listens and otherwise runs the
	 * listeners on mCallbackHandler instead of the calling thread. The set is read when the task
	 * runs, so a listener added after posting still receives it.
	 */
	private void notifyBroadcastRequestRsp(final BBroadcastType broadcastType, final boolean broadcast, final BBroadcastResult result) {
		Log.v(TAG, "notifyBroadcastRequestRsp", broadcastType, broadcast, result);
		if (mListeners.isEmpty()) return;
		
		mCallbackHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for (Listener listener : mListeners) {
					listener.onBroadcastRequestRsp(broadcastType, broadcast, result);
				}
			}
		});
	}

	private void notifyPairForgetRsp(final CruxBoltSensorId sensorId, final boolean pair, final BPairResult result) {
		Log.v(TAG, "notifyPairForgetRsp", sensorId, pair);
		if (mListeners.isEmpty()) return;
		
		mCallbackHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for (Listener listener : mListeners) {
					// The pair flag from the response chooses between the pair and forget
					// callbacks for every listener.
					if (pair) {
						listener.onPairSensorRsp(sensorId, result);
					} else {
						listener.onForgetSensorRsp(sensorId, result);
					}
				}
			}
		});
	}
	
	private void notifySensorManagerStatus(final BSensorManagerStatus status) {
		Log.v(TAG, "notifySensorManagerStatus", status);
		if (mListeners.isEmpty()) return;
		
		mCallbackHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for (Listener listener : mListeners) {
					listener.onSensorManagerStatus(status);
				}
			}
		});
	}
	
	private void notifySensorStatus(final CruxBoltSensorStatus sensorStatus) {
		Log.v(TAG, "notifySensorStatus", sensorStatus);
		if (mListeners.isEmpty()) return;
		
		mCallbackHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for (Listener listener : mListeners) {
					listener.onSensorStatus(sensorStatus);
				}
			}
		});
	}
	
	private void notifySensorStatusRemoved(final CruxBoltSensorStatus sensorStatus) {
		Log.v(TAG, "notifySensorStatusRemoved", sensorStatus);
		if (mListeners.isEmpty()) return;
		
		mCallbackHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for (Listener listener : mListeners) {
					listener.onSensorStatusRemoved(sensorStatus);
				}
			}
		});
	}
	
	private void notifyStartDiscoveryRsp(final DiscoveryResult result) {
		Log.v(TAG, "notifyStartDiscoveryRsp", result);
		if (mListeners.isEmpty()) return;
		
		mCallbackHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for (Listener listener : mListeners) {
					listener.onStartDiscoveryRsp(result);
				}
			}
		});
	}
	
	private void notifyStopDiscoveryRsp() {
		Log.v(TAG, "notifyStopDiscoveryRsp");
		if (mListeners.isEmpty()) return;
		
		mCallbackHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for (Listener listener : mListeners) {
					listener.onStopDiscoveryRsp();
				}
			}
		});
	}
	
	/**
	 * Splits the statuses into parts no larger than getMaxPacketSize() and writes each part with
	 * code 313. The result is true only if every part write succeeded. Because &= evaluates its
	 * right side every time, later parts are still written after a failure.
	 */
	boolean sendSetAngiStatuses(Array<BAngiStatus> angiStatuses) {
		Log.i(TAG, "sendSetAngiStatuses", angiStatuses.size());
		
		final int requestId = mRequestId.next();
		
		final Array<byte[]> data = BAngiStatusListPacket.encodeReqParts(requestId, angiStatuses, getMaxPacketSize());
		
		// If encoding yields no parts, the loop does nothing and true is returned.
		final int noPackets = data.size();
		
		boolean result = true;
		
		for (int i=0; i<noPackets; i++) {
			// Command id per part: request id * 1000 + part index
			final int counter = 1000 * requestId + i;
			
			// For example, request id 5 with three parts uses counters 5000, 5001 and 5002.
			result &= executeWriteCommand(data.get(i), 313, counter).success();
		}
		
		return result;
	}
	
	/**
	 * Collects the parts of one sensor status blob. Whether decoding succeeds, decoding fails or a
	 * part arrives out of sequence, the handler ends with done(), so the receiver never stays in
	 * the map after its blob finishes.
	 */
	private class SensorStatusReceiver extends BlobReceiver {
		
		private static final String TAG = BSensorHelper.TAG + "-SensorStatusReceiver";

		private final int blobId;
		
		public SensorStatusReceiver(int blobId) {
			this.blobId = blobId;
		}

		@Override
		protected String TAG() {
			return TAG;
		}

		@Override
		protected void onBlob(IBlob blob) {
			// A null decode result is only logged; the receiver is still released.
			final CruxBoltSensorStatus sensorStatus = BSensorStatusPacket.decodeRsp(blob);
			if (sensorStatus != null) {
				final CruxBoltSensorId id = sensorStatus.getSensorId();
				
				synchronized (ML) {
					final boolean leftOnly = sensorStatus.getProductType() == ProductType.WAHOO_POWER_PEDALS_RIGHT;
					// A status is stored and announced when the sensor is paired, available, or
					// has the excepted product type. Otherwise it is removed and announced as
					// removed, even if it was never stored.
					if (sensorStatus.isPaired() || sensorStatus.isAvailable() || leftOnly) {
						ML.sensors.put(id, sensorStatus);
						notifySensorStatus(sensorStatus);
					} else {
						ML.sensors.remove(id);
						notifySensorStatusRemoved(sensorStatus);
					}
				}
			} else {
				Log.e(TAG, "onBlob decodeRsp FAILED");
			}
			done();
		}
		
		@Override
		protected void onBlobDecodeFailed() {
			Log.e(TAG, "onBlobDecodeFailed");
			done();
		}
		
		@Override
		protected void onOutOfSequence(IBlobPacket packet, int counter) {
			Log.e(TAG, "onOutOfSequence");
			done();
		}
		
		/**
		 * Removes this receiver so the next part with the same blob id creates a new one. Java
		 * monitors are reentrant, so this works whether or not the caller already holds ML.
		 */
		void done() {
			synchronized (ML) {
				ML.sensorReceivers.remove(blobId);
			}
		}
		
	}
	
}
