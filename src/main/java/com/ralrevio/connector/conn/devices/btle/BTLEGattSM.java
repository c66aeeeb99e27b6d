/*
 * Runs one Bluetooth LE GATT connection as a state machine and reports its progress to a Parent.
 * Public requests and GATT client callbacks become Event values, and handleEvent delivers each one
 * to the current State while holding the ML lock. A connection moves through NULL,
 * WAIT_PRE_DISCOVERY, WAIT_CONNECT_QUEUE, CONNECTING, CHECK_REQUEST_MTU, DISCOVERING_SERVICES and
 * CONNECTED. Failures go through RECOVERING, which starts a fresh attempt, and a disconnect
 * request ends in DISCONNECTED. A poller that fires every 1000 drives all timeouts. Reads, writes,
 * notification setup and RSSI requests go through BTLECmdQueue, and each response is matched back
 * to its command by an id string.
 */
package com.ralrevio.connector.conn.devices.btle;

import android.content.Context;
import android.os.Handler;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.threading.HandlerThreadPoster;
import com.ralrevio.common.threading.RunPoller;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionError;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState;
import com.ralrevio.connector.conn.connections.params.BTLEConnectionParams;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.BaseClientSM;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothCharacteristicType;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothDevice;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothDeviceType;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothGattClient;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothGattClientCallback;
import com.ralrevio.connector.listeners.discovery.DiscoveryListener;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult;
import com.ralrevio.connector.util.CmdQueue;
import com.ralrevio.connector.util.PowerPartialWakeLock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class BTLEGattSM extends BaseClientSM {
	
	/**
	 * Static, so it is shared by every instance: connection attempts line up here so that only the
	 * instance at the head moves on to CONNECTING. Every access is synchronized on this array.
	 */
	private static final Array<BTLEConnectionParams> CONNECT_QUEUE = new Array<BTLEConnectionParams>();
	
	/**
	 * Number of polls spent in RECOVERING before a new attempt. A State_RECOVERING reads
	 * ML.recoveryTimeSec and then resets it to this value.
	 */
	private static final int RECOVERY_TIMEOUT_SEC = 6;
	
	/**
	 * Shorter recovery wait that interrupt() stores in ML.recoveryTimeSec. The next
	 * State_RECOVERING uses it once.
	 */
	private static final int RECOVERY_TIME_INTERRUPT_SEC = 2;
	
	/**
	 * CONNECTING gives up and goes to RECOVERING when its poll count reaches this.
	 */
	private static final long CONNECTING_TIMEOUT_SEC = 60;
	
	private static final long DISCONNECTING_TIMEOUT_SEC = 10;
	
	/**
	 * At this poll count in CONNECTING, the instance removes itself from CONNECT_QUEUE so the next
	 * waiter can start, but it keeps trying to connect.
	 */
	private static final long CONNECT_QUEUE_TIMEOUT_SEC = 10;
	
	/**
	 * Owner of this state machine. It supplies the product type, Context and discovery control,
	 * and receives results. Most callbacks are posted to mWorkerThread, but
	 * onSensorConnectionError runs synchronously from the State_RECOVERING constructor, under the
	 * ML lock.
	 */
	public interface Parent {
		
		 public ProductType getProductType();
		
		public void onDeviceConnectionStateChanged(SensorConnectionState newState);
		
		public void onCharacteristicsDiscovered(Set<Integer> charTypes);
		
		public void onCharacteristicChanged(int charType, byte[] data);
		
		public void onCharacteristicRead(boolean success, int charType, byte[] data);
		
		public void onSetNotifResult(boolean success, int charType);
		
		public void onReadRemoteRssi(int rssi);
		
		public void onConnectedPoll(long stateTimeSec);
		
		public void onSensorConnectionError(SensorConnectionError errorCode);
		
		public Context getContext();
		
		public boolean isDiscovering();
		
		public DiscoveryResult startDiscovery(DiscoveryListener listener);
		
		public void stopDiscovery(DiscoveryListener listener);
	}
	
	/**
	 * This is the subset of the Gatt client callback methods which we are interested in.
	 */
	private final BluetoothGattClientCallback mBluetoothGattClientCallback = new BluetoothGattClientCallback() {

		// A successful connect is handed to the state machine after the configured delay, except
		// for the four product types listed, which use no delay. A disconnect or failure is posted
		// with delay 0. The success flag does not select the event, only the connected flag does.
		@Override
		public void onConnectionStateChanged(final boolean success, final boolean connected) {
			int delayMs = 0;
			
			if (success && connected) {
				ProductType productType = mParent.getProductType();
				
				switch (productType) {
				case WAHOO_ELEMNT:
				case WAHOO_ELEMNT_BOLT:
				case WAHOO_ELEMNT_RIVAL:
				case WAHOO_ELEMNT_ROAM:
					Log.v(TAG, "onConnectionStateChanged disabling connection delay for", productType);
					break;
				default:
					delayMs = mCfg.getBtleConnectionEventDelayMs();
					break;
				}
				
				Log.v(TAG, "<< GATT onConnectionStateChange CONNECTED SUCCESS delaying", delayMs, "ms");
			}
			// Posting moves the event onto the worker thread, so state handling does not run on
			// the thread that delivered the callback.
			mWorkerThread.postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.ve(TAG, success, "<< GATT onConnectionStateChanged", ToString.ok(success), "connected=" + connected);
					if (connected) {
						handleEvent(Event.GATT_CONNECTED);
					} else {
						handleEvent(Event.GATT_DISCONNECTED);
					}
				}
			}, delayMs);
		}

		@Override
		public void onServicesDiscovered(final boolean success) {
			mWorkerThread.post(new Runnable() {
				@Override
				public void run() {
					Log.ve(TAG, success, "<< GATT onServicesDiscovered", ToString.ok(success));
					handleEvent(Event.GATT_SERVICES_DISCOVERED, success);
				}
			});
		}

		@Override
		public void onCharacteristicRead(boolean success, int charType, byte[] data) {
			// The id is rebuilt from the characteristic type exactly as queueRead built it, which
			// lets BTLECmdQueue.onCmdRsp find the pending command for this client and complete it
			// with the data.
			String cmdId = createReadId(charType);
			BTLECmdQueue.onCmdRsp(mBTLEConnectionParams, cmdId, success, data);
		}

		@Override
		public void onCharacteristicWrite(boolean success, int charType) {
			String cmdId = createWriteId(charType);
			BTLECmdQueue.onCmdRsp(mBTLEConnectionParams, cmdId, success);
		}

		@Override
		public void onCharacteristicChanged(final int charType, final byte[] data) {
			mWorkerThread.post(new Runnable() {
				@Override
				public void run() {
					mParent.onCharacteristicChanged(charType, data);
				}
			});
		}

		@Override
		public void onDescriptorWrite(boolean success, int charType, int notifType) {
			// The id uses the notifType that the callback reports. queueSetupNotification always
			// registers its commands with 10498 in that position, so a response matches only when
			// it reports 10498.
			String cmdId = createDescriptorWriteId(charType, notifType);
			BTLECmdQueue.onCmdRsp(mBTLEConnectionParams, cmdId, success);
		}

		@Override
		public void onReadRemoteRssi(boolean success, int rssi) {
			String cmdId = createReadRssiId();
			BTLECmdQueue.onCmdRsp(mBTLEConnectionParams, cmdId, success, rssi);
		}

		@Override
		public void onMaxPacketSizeChanged(final boolean success, final int maxPacketSize) {
			mWorkerThread.post(new Runnable() {
				@Override
				public void run() {
					Log.ve(TAG, success, "<< GATT onMaxPacketSizeChanged", ToString.ok(success), maxPacketSize);
					// GATT_MTU_RSP_RCVD is raised whether or not the MTU change succeeded.
					// CHECK_REQUEST_MTU moves on to service discovery in both cases.
					handleEvent(Event.GATT_MTU_RSP_RCVD);
				}
			});
		}
	};

	private final BTLEConnectionParams mBTLEConnectionParams;
	private final BTLEGattCfg mCfg;
	private final Parent mParent;

	private final String TAG;

	private final String mLogTag;

	private final PowerPartialWakeLock mWakeLock;

	private final HandlerThreadPoster mWorkerThread;

	/**
	 * The POLL events from this poller serve as the one-second clock behind every iterateStateTime
	 * count. gotoState stops it when a disconnected state is entered and restarts it on every
	 * other transition.
	 */
	private final RunPoller mPoller = RunPoller.main(1000, "BTLEGattSM-poll", new Runnable() {
		@Override
		public void run() {
			handleEvent(Event.POLL);

			// gotoState already stops the poller on entering a disconnected state, so a poll that
			// still arrives there is logged and stops the poller again.
			synchronized (ML) {
				if (ML.state.isDisconnected()) {
					Log.e(TAG, "run unexpected poll");
					mPoller.stop();
				}
			}
		}
	});

	/**
	 * Set by requestLargeMtu and never cleared in this class. Once set, every later pass through
	 * CHECK_REQUEST_MTU asks for an MTU of 512.
	 */
	private final AtomicBoolean mRequestMtu = new AtomicBoolean(false);

	// *********************************************************************************************
	// MustLock variables
	// *********************************************************************************************
	private class MustLock {
		/**
		 * Current state. handleEvent and gotoState swap and dispatch it under the ML lock.
		 */
		private State state = new State_NULL();

		/**
		 * Device to connect to. It starts as the one in the connection params and is replaced when
		 * pre-discovery finds a match.
		 */
		private BluetoothDevice device;
		
		/**
		 * Set by setCharChangeImminent. It is read and cleared by the next
		 * State_DISCOVERING_SERVICES constructor, so it affects only one discovery.
		 */
		private boolean charChangeImminent = false;

		private int recoveryTimeSec = RECOVERY_TIMEOUT_SEC;
		
		/**
		 * 0 means no size has been validated. getMaxPacketSize() then falls back to 20.
		 */
		private int validatedMaxPacketSize = 0;
		
		MustLock(BluetoothDevice device) {
			this.device = device;
		}
	}
	/**
	 * Lock object, and holder of all fields that must only be touched while synchronized on it.
	 */
	private final MustLock ML;
	// *********************************************************************************************
	
	private final DiscoveryListener mDiscoveryListener = new DiscoveryListener() {
		
		@Override
		public void onDeviceDiscovered(ConnectionParams connectionParams) {
			handleDiscoveryResult(connectionParams);
		}

		@Override
		public void onDiscoveredDeviceRssiChanged(ConnectionParams connectionParams, int rssi) {
			handleDiscoveryResult(connectionParams);
		}
		
		@Override
		public void onDiscoveredDeviceLost(ConnectionParams connectionParams) {
		}
		
		@Override
		public String toString() {
			return "DiscoveryListener [" + TAG + "]";
		}
		
		// Matches a discovery result to this target by Bluetooth address first. A result whose
		// address differs counts only if its advertised name matches and the target's product type
		// passes the product check below. RSSI updates count as results too, and lost-device
		// reports are ignored.
		private void handleDiscoveryResult(ConnectionParams connectionParams) {
			if (!(connectionParams instanceof BTLEConnectionParams)) {
				return;
			}
			BTLEConnectionParams btleConnectionParams = (BTLEConnectionParams) connectionParams;
			
			if (btleConnectionParams.getBtAddress().equals(mBTLEConnectionParams.getBtAddress())) {
				Log.d(TAG, "<< DiscoveryListener handleDiscoveryResult mach match");
				handleEvent(Event.DISCOVERY_RESULT_RCVD, connectionParams);
			} else if (btleConnectionParams.getBtleAdvName().equals(mBTLEConnectionParams.getBtleAdvName())) {
				if (mBTLEConnectionParams.getProductType().isWahoo()) {
					Log.d(TAG, "<< DiscoveryListener handleDiscoveryResult name match (wahoo)");
					handleEvent(Event.DISCOVERY_RESULT_RCVD, connectionParams);
				}					
			}
		}
	};

	/**
	 * The worker thread is started here because CONNECTING needs its Handler for the GATT
	 * callbacks and logs an error if it is missing. Spaces are stripped from the name to build the
	 * log tag, so "My Sensor" gives TAG "BTLEGattSM-MySensor".
	 */
	public BTLEGattSM(Parent parent, BTLEGattCfg cfg, BTLEConnectionParams connectionParams) {
		String name = connectionParams.getName();
		mLogTag = name.replaceAll(" ", "");
		TAG = "BTLEGattSM-" + mLogTag;
		
		mParent = parent;
		mCfg = cfg;
		mBTLEConnectionParams = connectionParams;
		ML = new MustLock(connectionParams.getBluetoothDevice());
		mWakeLock = new PowerPartialWakeLock(name);
		mWorkerThread = new HandlerThreadPoster(TAG + "-CallbackThread").start();
	}
	
	// *********************************************************************************************
	// GETTERS
	// *********************************************************************************************
	
	public BTLEConnectionParams getBTLEConnectionParams() {
		return mBTLEConnectionParams;
	}
	
	public Set<Integer> getCharTypes() {
		synchronized (ML) {
			return ML.state.getCharTypes();
		}
	}
	
	public HardwareConnectorEnums.SensorConnectionState getSensorConnectionState() {
		synchronized (ML) {
			return ML.state.getSensorConnectionState();
		}
	}

	public int getBluetoothDeviceBondState() {
		return getBluetoothDevice().getBluetoothDeviceBondState();
	}
	
	/**
	 * Returns the validated size when one has been set, otherwise 20. For example, after
	 * setValidatedMaxPacketSize(244) it returns 244, and before any call it returns 20.
	 */
	public int getMaxPacketSize() {
		synchronized (ML) {
			if (ML.validatedMaxPacketSize > 0) {
				return ML.validatedMaxPacketSize;
			} else {
				return 20;
			}
		}
	}
	
	/**
	 * With validated true, it returns the stored value even when that is 0. Otherwise it asks the
	 * connected client, which exists only in CONNECTED, and falls back to 20.
	 */
	public int getMaxPacketSize(boolean validated) {
		synchronized (ML) {
			if (validated) {
				return ML.validatedMaxPacketSize;
			} else {
				BluetoothGattClient gatt = ML.state.getConnectedGatt();
				if (gatt != null) {
					return gatt.getMaxPacketSize();
				} else {
					Log.e(TAG, "getMaxPacketSize no gatt");
					return 20;
				}
			}
		}
	}

	public boolean isConnected() {
		synchronized (ML) {
			return ML.state.isConnected();
		}
	}

	// *********************************************************************************************
	// REQUESTS
	// *********************************************************************************************

	public void connect() {
		Log.v(TAG, "connect");
		handleEvent(Event.REQUEST_CONNECT);
	}

	public void disconnect() {
		Log.v(TAG, "disconnect");
		handleEvent(Event.REQUEST_DISCONNECT);
	}

	public void interrupt(String reason) {
		Log.v(TAG, "interrupt ", reason);
		
		synchronized (ML) {
			// The shorter wait is stored before the event. A state that answers REQUEST_INTERRUPT
			// by building State_RECOVERING therefore waits 2 polls. In states that ignore the
			// event, the value stays until some later RECOVERING consumes it.
			ML.recoveryTimeSec = RECOVERY_TIME_INTERRUPT_SEC;
			handleEvent(Event.REQUEST_INTERRUPT);
		}
	}
	
	/**
	 * Takes effect only when a later connection reaches CHECK_REQUEST_MTU. A connection already
	 * past that state is not affected.
	 */
	public void requestLargeMtu() {
		Log.v(TAG, "requestLargeMtu");
		mRequestMtu.set(true);
	}
	
	/**
	 * Only affects the next service discovery, and only when the refresh mode is
	 * REFRESH_ON_DFU_IMMINENT_CONNECT.
	 */
	public void setCharChangeImminent(String reason) {
		Log.v(TAG, "setCharChangeImminent", reason);
		synchronized (ML) {
			ML.charChangeImminent = true;
		}
	}

	/**
	 * Queues a read on queue 2 under an id that onCharacteristicRead can rebuild from the
	 * characteristic type. Both the failure and the success result reach the Parent via the worker
	 * thread. This method always reports QUEUE_COMMAND_OK, because queue rejection is not checked
	 * here.
	 */
	@Override
	public BTLEQueueResult queueRead(final int charType) {
		final String cmdId = createReadId(charType);
		BTLECmdQueue.add(2, new CmdQueue.Cmd(mBTLEConnectionParams, cmdId, cmdId, null, 20000, 1) {
			
			@Override
			protected void onCmdFail() {
				mWorkerThread.post(new Runnable() {
					@Override
					public void run() {
						Log.e(TAG, "<< GATT readCharacteristic FAILED", BluetoothCharacteristicType.toString(charType));
						mParent.onCharacteristicRead(false, charType, null);
					}
				});
			}

			@Override
			protected void onCmdRspOk(Object result) {
				final byte[] data = (byte[]) result;
				mWorkerThread.post(new Runnable() {
					@Override
					public void run() {
						Log.v(TAG, "<< GATT readCharacteristic OK", BluetoothCharacteristicType.toString(charType));
						mParent.onCharacteristicRead(true, charType, data);
					}
				});
			}

			@Override
			public CmdQueue.CmdSendResult sendReq() {
				
				BluetoothGattClient gatt;
				synchronized (ML) {
					gatt = ML.state.getConnectedGatt();
				}

				// Only State_CONNECTED returns a client. In any other state the command ends with
				// SEND_FAIL_DONE, while a refused request on a live client returns SEND_FAIL.
				if (gatt == null) {
					return CmdQueue.CmdSendResult.SEND_FAIL_DONE;
				}

				boolean success = gatt.readCharacteristic(charType);
				if (!success) {
					return CmdQueue.CmdSendResult.SEND_FAIL;
				}

				return CmdQueue.CmdSendResult.SENT_OK;
			}

			@Override
			public String toString() {
				return mLogTag + ":" + cmdId;
			}
		});
		return BTLEQueueResult.QUEUE_COMMAND_OK;
	}

	public BTLEQueueResult queueSetupNotification(final int charType, final int enableValue) {
		// The id's suffix is fixed at 10498 rather than enableValue, so both enable values for one
		// characteristic share an id. The response side must report 10498 for the pair to match.
		final String cmdId = createDescriptorWriteId(charType, 10498);

		BTLECmdQueue.add(1, new CmdQueue.Cmd(mBTLEConnectionParams, cmdId,
				null, null, getSetupNotificationRspTimeoutMs(), 3) {

			@Override
			protected void onCmdFail() {
				mWorkerThread.post(new Runnable() {
					@Override
					public void run() {
						Log.e(TAG, "<< GATT setupNotification FAILED", BluetoothCharacteristicType.toString(charType));
						mParent.onSetNotifResult(false, charType);
					}
				});
			}

			@Override
			protected void onCmdRspOk(Object result) {
				mWorkerThread.post(new Runnable() {
					@Override
					public void run() {
						Log.v(TAG, "<< GATT setupNotification OK", BluetoothCharacteristicType.toString(charType));
						mParent.onSetNotifResult(true, charType);
					}
				});
			}

			@Override
			public CmdQueue.CmdSendResult sendReq() {
				
				BluetoothGattClient gatt;
				synchronized (ML) {
					gatt = ML.state.getConnectedGatt();
				}

				if (gatt == null) {
					return CmdQueue.CmdSendResult.SEND_FAIL_DONE;
				}

				// The client decides the send result itself, unlike reads, which map a boolean.
				return gatt.setupNotification(charType, enableValue);
			}

			@Override
			public String toString() {
				return mLogTag + ":" + cmdId;
			}
		});
		return BTLEQueueResult.QUEUE_COMMAND_OK;
	}

	protected int getSetupNotificationRspTimeoutMs() {
		return 20000;
	}
	
	public BTLEQueueResult queueWrite(final int charType, final byte[] data, int writeType, int packetType) {

		final String cmdId = createWriteId(charType);

		// Select the command queue by write type
		final int queue;
		// Chooses one of three command queues from the raw write type: 163 goes to 0, 224, 226 and
		// 227 go to 2, and everything else goes to 1. The numbers are taken as given and not
		// interpreted here.
		switch (writeType) {
		case 163:
			queue = 0;
			break;
		case 224:
		case 226:
		case 227:
			queue = 2;
			break;
		default:
			queue = 1;
			break;
		}

		// The fourth-from-last argument packs both types into one value, for example writeType 224
		// and packetType 7 give 224*10000+7 = 2240007. Both the fail and success handlers are
		// empty, so write results are not reported to the Parent.
		BTLECmdQueue.add(queue, new CmdQueue.Cmd(mBTLEConnectionParams, cmdId, writeType * 10000 + packetType, writeType, 20000, 3) {
			
			@Override
			protected void onCmdFail() {
			}

			@Override
			protected void onCmdRspOk(Object result) {
			}

			@Override
			public CmdQueue.CmdSendResult sendReq() {
				
				BluetoothGattClient gatt;
				synchronized (ML) {
					gatt = ML.state.getConnectedGatt();
				}

				if (gatt == null) {
					return CmdQueue.CmdSendResult.SEND_FAIL_DONE;
				}

				return gatt.writeCharacteristic(charType, data);
			}

			@Override
			public String toString() {
				return mLogTag + ":" + cmdId;
			}
		});
		return BTLEQueueResult.QUEUE_COMMAND_OK;
	}

	/**
	 * Removes this client's queued commands whose tag equals packetType and returns how many were
	 * removed.
	 */
	public int clearCmdsWithPacketType(int packetType) {
		return BTLECmdQueue.clearTag(mBTLEConnectionParams, packetType);
	}
	
	public void setValidatedMaxPacketSize(int maxPacketSize) {
		Log.v(TAG, "setValidatedMaxPacketSize MTU", maxPacketSize);
		synchronized (ML) {
			ML.validatedMaxPacketSize = maxPacketSize;
		}
	}

	public boolean isPacketTypeQueued(int packetType) {
		return BTLECmdQueue.containsTag(mBTLEConnectionParams, packetType);
	}
	
	// *********************************************************************************************
	// PRIVATE
	// *********************************************************************************************

	private BluetoothDevice getBluetoothDevice() {
		synchronized (ML) {
			return ML.device;
		}
	}

	/**
	 * Must run on the state machine path. The new state is stored before the old state's
	 * STATE_EXIT and the new state's STATE_ENTRY run. An entry handler that calls gotoState again
	 * therefore replaces it, and handleEvent sees only the final state.
	 */
	private void gotoState(State to) {
		State from;
		synchronized (ML) {
			from = ML.state;
			ML.state = to;

			Log.v(TAG, "gotoState", from, ">>", to);
		}
		
		// Any state that is not connected drops this client's pending commands. The drop happens
		// before STATE_ENTRY, so commands that the entering state queues itself survive.
		if (!to.isConnected()) {
			int cmdsCleared = BTLECmdQueue.clearClient(mBTLEConnectionParams);
			if (cmdsCleared > 0) {
				Log.v(TAG, "gotoState", to, cmdsCleared, "cmds removed from queue");
			}
		}

		if (to.isDisconnected()) {
			mPoller.stop();
		} else {
			mPoller.restart(false);
		}

		// The wake lock follows the target state: held from WAIT_PRE_DISCOVERY through CONNECTED
		// and in RECOVERING, and released in NULL, DISCONNECTING and DISCONNECTED.
		boolean haveWakeLock = to.hasWakeLock();
		mWakeLock.acquire(mParent.getContext(), haveWakeLock);

		from.handleEvent(Event.STATE_EXIT);
		to.handleEvent(Event.STATE_ENTRY);
	}

	/**
	 * The state's connection state is compared before and after the event. The Parent is told, on
	 * the worker thread, only when it differs. For example, CONNECTING to RECOVERING reports
	 * nothing, because both are CONNECTING, while CONNECTING to CONNECTED reports CONNECTED once.
	 */
	private void handleEvent(Event event, Object... args) {
		SensorConnectionState newConnectionState = null;

		synchronized (ML) {
			SensorConnectionState oldConnectionState = ML.state.getSensorConnectionState();
			ML.state.handleEvent(event, args);
			SensorConnectionState finalConnectionState = ML.state.getSensorConnectionState();
			newConnectionState = oldConnectionState == finalConnectionState ? null : finalConnectionState;
		}

		if (newConnectionState != null) {
			final SensorConnectionState finalChangedState = newConnectionState;
			mWorkerThread.post(new Runnable() {
				@Override
				public void run() {
					mParent.onDeviceConnectionStateChanged(finalChangedState);
					Log.v(TAG, "handleEvent state changed", finalChangedState);
				}
			});
		}
	}

	/**
	 * Queues notification setup and reads for every characteristic, then one RSSI read. The
	 * callers queue these before switching to CONNECTED, and their sendReq only finds a client
	 * once CONNECTED is the current state.
	 */
	private void setupReadAndNotifications(BluetoothGattClient gatt, Set<Integer> charTypes) {
		ProductType productType = mParent.getProductType();
		for (Integer charType : charTypes) {

			// Setup notifications
			if (BluetoothCharacteristicType.requiresIndicate(charType)) {
				// Indicate-type characteristics are set up with enable value 0, and notify-type
				// ones with 1. A characteristic that needs neither gets no setup.
				queueSetupNotification(charType, 0);
			} else if (BluetoothCharacteristicType.requiresNotification(charType, productType)) {
				queueSetupNotification(charType, 1);
			}

			// Read values
			if (gatt.supportsRead(charType)) {
				// A read is queued only when both the live client and the characteristic type
				// table allow it.
				if (BluetoothCharacteristicType.supportsRead(charType)) {
					queueRead(charType);
				}
			}
		}
		
		queueReadRssi();
	}

	protected boolean queueReadRssi() {
		final String cmdId = createReadRssiId();
		BTLECmdQueue.add(2, new CmdQueue.Cmd(mBTLEConnectionParams, cmdId, null, null, 20000, 1) {
			
			@Override
			protected void onCmdFail() {
				Log.e(TAG, "<< GATT readRemoteRssi FAILED");
			}

			@Override
			protected void onCmdRspOk(Object result) {
				final Integer rssi = (Integer) result; 
				mWorkerThread.post(new Runnable() {
					@Override
					public void run() {
						Log.v(TAG, "<< GATT readRemoteRssi OK", rssi);
						mParent.onReadRemoteRssi(rssi);
					}
				});
			}

			@Override
			public CmdQueue.CmdSendResult sendReq() {
				BluetoothGattClient gatt;
				synchronized (ML) {
					gatt = ML.state.getConnectedGatt();
				}
				
				if (gatt == null) {
					return CmdQueue.CmdSendResult.SEND_FAIL_DONE;
				}
				
				boolean success = gatt.readRemoteRssi();
				if (!success) {
					return CmdQueue.CmdSendResult.SEND_FAIL;
				}
				
				return CmdQueue.CmdSendResult.SENT_OK;
			}
			
			@Override
			public String toString() {
				return mLogTag + ":" + cmdId;
			}
		});
		// Always true, because queue rejection is not checked.
		return true;
	}
	
	/**
	 * The second part of the id is whatever number the caller passes. queueSetupNotification and
	 * onDescriptorWrite must pass the same one for a response to match its command.
	 */
	private static String createDescriptorWriteId(int charType, int enableValue) {
		return "WRITE-" + BluetoothCharacteristicType.toString(charType) + "-" + enableValue;
	}

	private static String createReadId(int charType) {
		return "READ-" + BluetoothCharacteristicType.toString(charType);
	}

	private static String createWriteId(int charType) {
		return "WRITE-" + BluetoothCharacteristicType.toString(charType);
	}

	private static String createReadRssiId() {
		return "RSSI";
	}
	
	// *********************************************************************************************
	// STATES
	// *********************************************************************************************

	private enum Event {
		/**
		 * Requests from the public methods. STATE_ENTRY and STATE_EXIT come only from gotoState,
		 * the GATT events come from the client callback, DISCOVERY_RESULT_RCVD comes from the
		 * discovery listener, and POLL comes from the poller or postPoll.
		 */
		REQUEST_CONNECT,
		REQUEST_DISCONNECT,
		REQUEST_INTERRUPT,
		STATE_ENTRY,
		STATE_EXIT,
		GATT_CONNECTED,
		GATT_DISCONNECTED,
		GATT_SERVICES_DISCOVERED,
		GATT_MTU_RSP_RCVD,
		DISCOVERY_RESULT_RCVD,
		POLL
	}

	/**
	 * Base of all states. Each instance is created fresh on every transition, so its poll counter
	 * starts at zero for every visit.
	 */
	private static abstract class State {
		
		/**
		 * Counts POLL events since this state object was created. It is read as seconds because
		 * the poller fires every 1000.
		 */
		private int polls = 0;
		
		abstract SensorConnectionState getSensorConnectionState();
		
		/**
		 * Only State_CONNECTED overrides this. In every other state, getCharTypes returns an empty
		 * set and queued commands find no client.
		 */
		BluetoothGattClient getConnectedGatt() {
			return null;
		}
		
		final Set<Integer> getCharTypes() {
			BluetoothGattClient gatt = getConnectedGatt();
			if (gatt != null) {
				return gatt.getCharTypes();
			} else {
				return new HashSet<Integer>();
			}
		}
		
		final boolean isConnected() {
			return getSensorConnectionState().isConnected();
		}
		
		final boolean isDisconnected() {
			return getSensorConnectionState().isDisconnected();
		}
		
		abstract boolean hasWakeLock();
		
		/**
		 * Increments and returns state time in seconds.
		 */
		long iterateStateTime() {
			return ++polls;
		}
		
		@Override
		public abstract String toString();
		
		void handleEvent(Event event, Object... args) {
		};
	}
	
	/**
	 * Initial state. Only REQUEST_CONNECT leaves it. The other requests and GATT events are
	 * treated as assertion failures.
	 */
	private class State_NULL extends State {
		@Override
		public void handleEvent(Event event, Object... args) {
			super.handleEvent(event, args);
			final String ERR = "[NULL << " + event + "]";
			switch (event) {
			case REQUEST_CONNECT:
				Log.d(TAG, ERR);
				gotoState(new State_WAIT_PRE_DISCOVERY());
				break;
			case DISCOVERY_RESULT_RCVD:
				break;
			case POLL:
				iterateStateTime();
				break;
			case REQUEST_DISCONNECT:
			case REQUEST_INTERRUPT:
			case GATT_CONNECTED:
			case GATT_DISCONNECTED:
			case GATT_MTU_RSP_RCVD:
			case GATT_SERVICES_DISCOVERED:
				Log.assert_(ERR + " unexpected");
				break;
			case STATE_ENTRY:
				break;
			case STATE_EXIT:
				break;
			default:
				Log.assert_(ERR);
				break;
			}
		}

		@Override
		public String toString() {
			return "NULL";
		}

		@Override
		SensorConnectionState getSensorConnectionState() {
			return SensorConnectionState.DISCONNECTED;
		}
		
		@Override
		boolean hasWakeLock() {
			return false;
		}
	}
	
	private class State_WAIT_PRE_DISCOVERY extends State {
		
		/**
		 * Number of matching discovery results seen. Any non-zero count ends pre-discovery at the
		 * next poll.
		 */
		int preDiscoveryResults = 0;
		
		/**
		 * Poll budget for pre-discovery. 0 means skip it, and Integer.MAX_VALUE means wait until a
		 * result arrives, Bluetooth turns off or a disconnect is requested.
		 */
		int preDiscoveryTimeoutSec;
		
		void postStartDiscovery() {
			mWorkerThread.post(new Runnable() {
				@Override
				public void run() {
					DiscoveryResult discoveryResult = mParent.startDiscovery(mDiscoveryListener);
					Log.v(TAG, "postStartDiscovery", discoveryResult);					
				}
			});
		}

		void postStopDiscovery() {
			mWorkerThread.post(new Runnable() {
				@Override
				public void run() {
					mParent.stopDiscovery(mDiscoveryListener);
				}
			});
		}
		
		void postPoll() {
			mWorkerThread.post(new Runnable() {
				@Override
				public void run() {
					// A POLL is posted so the state can advance without waiting up to a full
					// poller period.
					BTLEGattSM.this.handleEvent(Event.POLL);
				}
			});
		}
		
		@Override
		public void handleEvent(Event event, Object... args) {
			super.handleEvent(event, args);
			final String ERR = "[WAIT_PRE_DISCOVERY << " + event + "]";
			switch (event) {
			case REQUEST_CONNECT:
			case REQUEST_INTERRUPT:
			case GATT_CONNECTED:
			case GATT_DISCONNECTED:
			case GATT_MTU_RSP_RCVD:
			case GATT_SERVICES_DISCOVERED:
				Log.e(TAG, ERR, "unexpected event");
				break;
			case DISCOVERY_RESULT_RCVD:
				// The discovered device replaces ML.device, so the following CONNECTING state
				// connects to the device just seen rather than the one from the original params.
				synchronized (ML) {
					BluetoothDevice newBluetoothDevice = ((BTLEConnectionParams) args[0]).getBluetoothDevice();
					Log.d(TAG, ERR, "promoting device from", ML.device.getBtAddress(), "to", newBluetoothDevice.getBtAddress());
					ML.device = newBluetoothDevice;
				}
				preDiscoveryResults++;
				Log.v(TAG, ERR, "discoveryResults=" + preDiscoveryResults);
				postPoll();
				break;
			case REQUEST_DISCONNECT:
				Log.v(TAG, ERR);
				gotoState(new State_DISCONNECTED(null));
				break;
			case POLL:
				boolean gotoWaitConnect = false;
				long stateTimeSec = iterateStateTime();
				
				// With Bluetooth off, pre-discovery goes to RECOVERING with BTLE_DISABLED, and
				// after recovery it retries this state.
				if (!BluetoothAdapterFactory.getDefaultAdapter().isEnabled()) {
					Log.w(TAG, ERR, "Bluetooth not enabled");
					gotoState(new State_RECOVERING(null, SensorConnectionError.BTLE_DISABLED));
					break;
				}
				
				if (preDiscoveryTimeoutSec <= 0) {
					// pre-discovery disabled
					Log.d(TAG, ERR, "pre-discovery: disabled");
					gotoWaitConnect = true;
				} else if (preDiscoveryResults != 0) {
					// pre-discovery found result 
					Log.d(TAG, ERR, "pre-discovery: found", preDiscoveryResults);
					gotoWaitConnect = true;
				} else {
					// Example: with a 10-poll budget and no results, polls 1 to 9 keep waiting,
					// and poll 10 times out and moves on to the connect queue.
					if (stateTimeSec < preDiscoveryTimeoutSec) {
						// pre-discovery is still ongoing
						if ((stateTimeSec % 10) == 0) {
							Log.d(TAG, ERR, "pre-discovery: still waiting", stateTimeSec, "sec");
						}
					} else {
						// pre-discovery has just timed-out
						Log.d(TAG, ERR, "pre-discovery: TIMEOUT");
						gotoWaitConnect = true;
					}
				}
				
				if (gotoWaitConnect) {
					gotoState(new State_WAIT_CONNECT_QUEUE());
				}
				break;
			case STATE_ENTRY:
				int preDiscoveryMode = mBTLEConnectionParams.getBTLEPreDiscoveryMode();
				
				// Pre-discovery mode 1 searches for 10 polls only when the stored device type is
				// 0, mode 2 searches without a limit, and mode 0 or an unknown mode skips the
				// search.
				switch (preDiscoveryMode) {
				case 1:
					int deviceType = mBTLEConnectionParams.getBluetoothDevice().getBluetoothDeviceType();
					String deviceTypeStr = BluetoothDeviceType.toString(deviceType);
					if (deviceType == 0) {
						Log.v(TAG, ERR, "preDiscovery=SOFT_IF_NO_DEVICE_TYPE deviceType=UNKNOWN, do pre-discovery");
						preDiscoveryTimeoutSec = 10; 
					} else {
						Log.v(TAG, ERR, "preDiscovery=SOFT_IF_NO_DEVICE_TYPE deviceType=" + deviceTypeStr + ", no pre-discovery");
						preDiscoveryTimeoutSec = 0;
					}
					break;
				case 2:
					Log.d(TAG, ERR, "preDiscovery=HARD, do pre-discovery");
					preDiscoveryTimeoutSec = Integer.MAX_VALUE;
					break;
				case 0:
					Log.d(TAG, ERR, "preDiscovery=NONE, no pre-discovery");
					preDiscoveryTimeoutSec = 0;
					break;
				default:
					Log.assert_("preDiscoveryMode=" + preDiscoveryMode);
					preDiscoveryTimeoutSec = 0;
					break;
				}
				
				// Without a search, a POLL is posted right away so the state passes straight to
				// WAIT_CONNECT_QUEUE.
				if (preDiscoveryTimeoutSec > 0) {
					postStartDiscovery();
				} else {
					postPoll();
				}
				break;
			case STATE_EXIT:
				Log.v(TAG, ERR);
				// Discovery is stopped only in the case where this state started it.
				if (preDiscoveryTimeoutSec > 0) {
					postStopDiscovery();
				}
				break;
			default:
				Log.assert_(ERR);
				break;
			}
		}

		@Override
		public String toString() {
			return "WAIT_PRE_DISCOVERY";
		}

		@Override
		SensorConnectionState getSensorConnectionState() {
			return SensorConnectionState.CONNECTING;
		}
		
		@Override
		boolean hasWakeLock() {
			return true;
		}
	}
	
	/**
	 * Waits for this instance's turn in the shared CONNECT_QUEUE. It still counts as CONNECTING to
	 * the Parent.
	 */
	private class State_WAIT_CONNECT_QUEUE extends State {
		
		@Override
		public void handleEvent(Event event, Object... args) {
			super.handleEvent(event, args);
			final String ERR = "[WAIT_CONNECT_QUEUE << " + event + "]";
			switch (event) {
			case REQUEST_CONNECT:
			case REQUEST_INTERRUPT:
			case GATT_CONNECTED:
			case GATT_DISCONNECTED:
			case GATT_MTU_RSP_RCVD:
			case GATT_SERVICES_DISCOVERED:
				Log.e(TAG, ERR, "unexpected event");
				break;
			case DISCOVERY_RESULT_RCVD:
				break;
			case STATE_ENTRY:
				// Any earlier entry is removed first, so each connection params appears at most
				// once and always joins at the tail.
				synchronized (CONNECT_QUEUE) {
					CONNECT_QUEUE.removeAll(mBTLEConnectionParams);
					CONNECT_QUEUE.add(mBTLEConnectionParams);
				}
				break;
			case REQUEST_DISCONNECT:
				Log.v(TAG, ERR);
				synchronized (CONNECT_QUEUE) {
					CONNECT_QUEUE.removeAll(mBTLEConnectionParams);
				}
				gotoState(new State_DISCONNECTED(null));
				break;
			case POLL:
				boolean connectNow = false;
				iterateStateTime();
				
				// With Bluetooth off, this state keeps its place and waits. It does not go to
				// RECOVERING the way the pre-discovery and connecting states do.
				if (!BluetoothAdapterFactory.getDefaultAdapter().isEnabled()) {
					Log.w(TAG, ERR, "Bluetooth not enabled");
					break;
				}
				
				synchronized (CONNECT_QUEUE) {
					BTLEConnectionParams first = CONNECT_QUEUE.getFirst();
					
					// An empty queue is treated as permission to connect, so this instance is
					// never left waiting on nothing.
					if (first == null) {
						// Queue is empty
						Log.e(TAG, ERR, "connect-queue: unexpected empty");
						connectNow = true;
					} else if (first.equals(mBTLEConnectionParams)) {
						// I'm next
						Log.d(TAG, ERR, "connect-queue: our turn");
						connectNow = true;
					} else {
						Log.d(TAG, ERR, "connect-queue: waiting on", first.getName());
					}
				}
				
				if (connectNow) {
					// The entry stays in CONNECT_QUEUE during CONNECTING. It is removed there
					// after 10 polls or on exit, which blocks other instances until then.
					gotoState(new State_CONNECTING());
				}
				break;
			case STATE_EXIT:
				break;
			default:
				Log.assert_(ERR);
				break;
			}
		}

		@Override
		public String toString() {
			return "WAIT_CONNECT_QUEUE";
		}

		@Override
		SensorConnectionState getSensorConnectionState() {
			return SensorConnectionState.CONNECTING;
		}
		
		@Override
		boolean hasWakeLock() {
			return true;
		}
	}
	
	/**
	 * Opens the GATT client on entry and waits for the connected callback. It leaves the connect
	 * queue on exit, whatever the next state is.
	 */
	private class State_CONNECTING extends State {
		
		/**
		 * Holds the client so that every exit path can hand it to the next state for disconnecting
		 * or closing.
		 */
		final AtomicReference<BluetoothGattClient> gattRef = new AtomicReference<BluetoothGattClient>();

		@Override
		public void handleEvent(Event event, Object... args) {
			super.handleEvent(event, args);
			final String ERR = "[CONNECTING << " + event + "]";
			switch (event) {
			case REQUEST_CONNECT:
			case GATT_SERVICES_DISCOVERED:
			case GATT_MTU_RSP_RCVD:
				Log.e(TAG, ERR, "unexpected");
				break;
			case REQUEST_INTERRUPT:
				Log.d(TAG, ERR);
				
				BluetoothGattClient gatt;
				synchronized (gattRef) {
					gatt = gattRef.get();
				}
				gotoState(new State_RECOVERING(gatt, SensorConnectionError.BTLE_INTERUPTED));
				break;
			case GATT_CONNECTED:
				BluetoothGattClient gatt2 = null;
				synchronized (gattRef) {
					gatt2 = gattRef.get();
				}
				
				// A connect callback without a stored client goes to RECOVERING with the
				// discover-services failure code.
				if (gatt2 != null) {
					Log.d(TAG, ERR);
					gotoState(new State_CHECK_REQUEST_MTU(gatt2));
				} else {
					Log.e(TAG, ERR, "no gatt");
					gotoState(new State_RECOVERING(null, SensorConnectionError.BTLE_DISCOVER_SERVICES_FAILURE));
				}
				break;
			case GATT_DISCONNECTED:
				Log.d(TAG, ERR);
				
				BluetoothGattClient gatt3;
				synchronized (gattRef) {
					gatt3 = gattRef.get();
				}
				gotoState(new State_RECOVERING(gatt3, SensorConnectionError.BTLE_CONNECT_GATT_FAILURE));
				break;
			case DISCOVERY_RESULT_RCVD:
				break;
			case POLL:
				BluetoothGattClient gatt4;
				synchronized (gattRef) {
					gatt4 = gattRef.get();
				}
				
				if (!BluetoothAdapterFactory.getDefaultAdapter().isEnabled()) {
					Log.e(TAG, ERR, "Bluetooth is off");
					gotoState(new State_RECOVERING(gatt4, SensorConnectionError.BTLE_DISABLED));
					break;
				}
				
				long connectingTimeSec = iterateStateTime();
				// The checks are chained: poll 10 only releases the queue, poll 60 or later times
				// out, and other multiples of 5 just log. Poll 10 therefore skips the progress
				// log.
				if (connectingTimeSec == CONNECT_QUEUE_TIMEOUT_SEC) {
					// Still connecting, we are still on the connect-queue
					synchronized (CONNECT_QUEUE) {
						Log.w(TAG, ERR, "CONNECT_QUEUE timeout, let another sensor connect");
						CONNECT_QUEUE.removeAll(mBTLEConnectionParams);
					}
				} else if (connectingTimeSec >= CONNECTING_TIMEOUT_SEC) {
					Log.e(TAG, ERR, "state timeout");
					gotoState(new State_RECOVERING(gatt4, SensorConnectionError.BTLE_CONNECT_GATT_TIMEOUT));
				} else if ((connectingTimeSec % 5) == 0) {
					Log.v(TAG, ERR, "still connecting...");
				}
				break;
			case REQUEST_DISCONNECT:
				Log.d(TAG, ERR);
				
				BluetoothGattClient gatt5;
				synchronized (gattRef) {
					gatt5 = gattRef.get();
				}
				gotoState(new State_DISCONNECTING(gatt5));
				break;
			case STATE_ENTRY:
				Log.d(TAG, ERR);

				BluetoothGattClient gatt6 = null;
				
				// Callbacks run on the worker thread's handler, which is why a missing handler
				// aborts the connect.
				Handler handler = mWorkerThread.getHandler();
				if (handler != null) {
					BluetoothDevice device = getBluetoothDevice();
					
					synchronized (gattRef) {
						gatt6 = device.connectGattClient(
								mParent.getContext(), 
								handler, 
								mBluetoothGattClientCallback, 
								mLogTag);
						
						gattRef.set(gatt6);
					}
				} else {
					Log.e(TAG, ERR, "forgot to start mWorkerThread");
				}

				if (gatt6 != null) {
					Log.v(TAG, ERR, ">> GATT connect OK");
				} else {
					Log.e(TAG, ERR, ">> GATT connect FAILED");
					gotoState(new State_RECOVERING(null, SensorConnectionError.BTLE_CONNECT_GATT_FAILURE));
				}
				break;
			case STATE_EXIT:
				Log.d(TAG, ERR);
				// Releases the connect queue on every way out of this state, including success,
				// failure, disconnect and interrupt.
				synchronized (CONNECT_QUEUE) {
					CONNECT_QUEUE.removeAll(mBTLEConnectionParams);
				}
				break;
			default:
				Log.assert_(ERR);
				break;
			}
		}
		
		@Override
		public String toString() {
			return "CONNECTING";
		}

		@Override
		SensorConnectionState getSensorConnectionState() {
			return SensorConnectionState.CONNECTING;
		}
		
		@Override
		boolean hasWakeLock() {
			return true;
		}

	}
	
	/**
	 * Requests a larger MTU only if requestLargeMtu was called. Service discovery follows in every
	 * case, whether the request succeeds, fails or times out.
	 */
	private class State_CHECK_REQUEST_MTU extends State {
		
		final BluetoothGattClient gatt;
		
		State_CHECK_REQUEST_MTU(BluetoothGattClient gatt) {
			this.gatt = gatt;
		}

		@Override
		public void handleEvent(Event event, Object... args) {
			super.handleEvent(event, args);
			final String ERR = "[MTU << " + event + "]";
			switch (event) {
			case REQUEST_CONNECT:
			case GATT_CONNECTED:
			case GATT_SERVICES_DISCOVERED:
				Log.e(TAG, ERR, "unexpected");
				break;
			case REQUEST_DISCONNECT:
				Log.d(TAG, ERR);
				gotoState(new State_DISCONNECTING(gatt));
				break;
			case REQUEST_INTERRUPT:
				Log.d(TAG, ERR);
				gotoState(new State_RECOVERING(gatt, SensorConnectionError.BTLE_INTERUPTED));
				break;
			case GATT_MTU_RSP_RCVD:
				Log.d(TAG, ERR);
				gotoState(new State_DISCOVERING_SERVICES(gatt));
				break;
			case GATT_DISCONNECTED:
				Log.d(TAG, ERR);
				gotoState(new State_RECOVERING(gatt, SensorConnectionError.BTLE_CONNECTION_LOST));
				break;
			case DISCOVERY_RESULT_RCVD:
				break;
			case POLL:
				long discoveringTimeSec = iterateStateTime();
				// After 30 polls without a response, it continues to service discovery instead of
				// treating the timeout as a failure.
				if (discoveringTimeSec >= 30) {
					Log.e(TAG, ERR, "TIMEOUT");
					gotoState(new State_DISCOVERING_SERVICES(gatt));
				} else if ((discoveringTimeSec % 5) == 0) {
					Log.v(TAG, ERR, "still requesting mtu...");
				}
				break;
			case STATE_ENTRY:
				if (mRequestMtu.get()) {
					boolean success = gatt.requestMtu(512);
					Log.de(TAG, success, ERR, ">> GATT requestMtu", ToString.ok(success));
					
					// If the request cannot be sent, no response will arrive, so it moves on right
					// away. Otherwise it waits for GATT_MTU_RSP_RCVD.
					if (!success) {
						gotoState(new State_DISCOVERING_SERVICES(gatt));
					}
				} else {
					Log.d(TAG, ERR, "no MTU needed");
					gotoState(new State_DISCOVERING_SERVICES(gatt));
				}
				break;
			case STATE_EXIT:
				break;
			default:
				Log.assert_(ERR);
				break;
			}
		}
		
		@Override
		public String toString() {
			return "CHECK_REQUEST_MTU";
		}

		@Override
		SensorConnectionState getSensorConnectionState() {
			return SensorConnectionState.CONNECTING;
		}
		
		@Override
		boolean hasWakeLock() {
			return true;
		}
	}
	
	/**
	 * Finds the device's services, optionally refreshing the GATT cache, then sets up reads and
	 * notifications and enters CONNECTED. Each outcome is reported through trackEvent.
	 */
	private class State_DISCOVERING_SERVICES extends State {
		
		final BluetoothGattClient gatt;
		
		final boolean refreshGattCache;
		
		/**
		 * Becomes 2 once a refresh discovery has been retried without refresh, and is included in
		 * the tracked event detail.
		 */
		int phase = 1;
		
		State_DISCOVERING_SERVICES(BluetoothGattClient gatt) {
			this.gatt = gatt;
			
			boolean charChangeImminent;
			// The flag is consumed here, so only this one discovery can refresh because of it.
			synchronized (ML) {
				charChangeImminent = ML.charChangeImminent;
				ML.charChangeImminent = false;
			}

			BTLEGattCfg.BTLEGattCfgGattRefreshMode refreshMode = mCfg.getBtleGattRefreshMode();
			
			switch (refreshMode) {
			case REFRESH_EVERY_CONNECT:
				refreshGattCache = true;
				break;
			case REFRESH_ON_DFU_IMMINENT_CONNECT:
				refreshGattCache = charChangeImminent;
				break;
			default:
				refreshGattCache = false;
			}
			Log.v(TAG, "State_DISCOVERING_SERVICES charChangeImminent=" + charChangeImminent, "refreshGattCacheMode=" + refreshMode);
		}

		@Override
		public void handleEvent(Event event, Object... args) {
			super.handleEvent(event, args);
			final String ERR = "[DISCOVERING << " + event + "]";
			switch (event) {
			case REQUEST_CONNECT:
			case GATT_CONNECTED:
			case GATT_MTU_RSP_RCVD:
				Log.e(TAG, ERR, "unexpected");
				break;
			case REQUEST_DISCONNECT:
				Log.d(TAG, ERR);
				gotoState(new State_DISCONNECTING(gatt));
				trackEvent("disconnect");
				break;
			case REQUEST_INTERRUPT:
				Log.d(TAG, ERR);
				gotoState(new State_RECOVERING(gatt, SensorConnectionError.BTLE_INTERUPTED));
				trackEvent("interrupt");
				break;
			case GATT_SERVICES_DISCOVERED:
				Log.d(TAG, ERR);
				boolean succes = (boolean) args[0];
				if (succes) {
					Set<Integer> charTypes = gatt.getCharTypes();
					int chars = charTypes.size();
					Log.v(TAG, ERR, chars, "characteristics found in", this);
					// When discovery succeeds but finds no characteristics, it still enters
					// CONNECTED, but no commands are queued and the Parent's
					// onCharacteristicsDiscovered is not called.
					if (chars > 0) {
						setupReadAndNotifications(gatt, charTypes);
						mParent.onCharacteristicsDiscovered(charTypes);
					}
					gotoState(new State_CONNECTED(gatt));
					trackEvent("success");
				} else {
					gotoState(new State_RECOVERING(gatt, SensorConnectionError.BTLE_DISCOVER_SERVICES_FAILURE));
					trackEvent("rspFailed");
				}
				break;
			case GATT_DISCONNECTED:
				Log.d(TAG, ERR);
				gotoState(new State_RECOVERING(gatt, SensorConnectionError.BTLE_CONNECTION_LOST));
				trackEvent("disconnected");
				break;
			case DISCOVERY_RESULT_RCVD:
				break;
			case POLL:
				long discoveringTimeSec = iterateStateTime();
				// Timeline with refresh on: at poll 10 it retries without refresh in the same
				// state, and at poll 20 it gives up with BTLE_DISCOVER_SERVICES_TIMEOUT. Without
				// refresh, only the poll-20 limit applies.
				if (discoveringTimeSec >= 20) {
					Log.e(TAG, ERR, "TIMEOUT in", this);
					gotoState(new State_RECOVERING(gatt, SensorConnectionError.BTLE_DISCOVER_SERVICES_TIMEOUT));
					trackEvent("timeout20");
				} else if (refreshGattCache && (discoveringTimeSec == 10)) {
					Log.e(TAG, ERR, "refresh TIMEOUT, revert to normal discovery in", this);
					boolean refresh = false;
					boolean success2 = gatt.discoverServices(refresh);
					Log.ve(TAG, success2, ">> GATT discoverServices refresh=false", ToString.ok(success2));
					phase = 2;
				} else if ((discoveringTimeSec % 5) == 0) {
					Log.v(TAG, ERR, "still discovering...");
				}
				break;
			case STATE_ENTRY:
				Log.d(TAG, ERR);
				
				// If the client already holds characteristics, discovery is skipped and it goes
				// straight to CONNECTED.
				Set<Integer> charTypes = gatt.getCharTypes();
				int chars = charTypes.size();
				
				if (chars > 0) {
					Log.w(TAG, ERR, chars, "chars already found in", this);
					setupReadAndNotifications(gatt, charTypes);
					mParent.onCharacteristicsDiscovered(charTypes);
					gotoState(new State_CONNECTED(gatt));
					trackEvent("charsExist");
				} else {
					boolean success2 = gatt.discoverServices(refreshGattCache);
					Log.ve(TAG, success2, ">> GATT discoverServices refresh=" + refreshGattCache, ToString.ok(success2));

					if (!success2) {
						gotoState(new State_RECOVERING(gatt, SensorConnectionError.BTLE_DISCOVER_SERVICES_FAILURE));
						trackEvent("reqFailed");
					}
				}
				break;
			case STATE_EXIT:
				break;
			default:
				Log.assert_(ERR);
				break;
			}
		}
		
		/**
		 * Reports one discovery outcome under the sensor type. For example, a timeout after the
		 * retry with refresh on gives the detail "timeout20-2-refresh".
		 */
		private void trackEvent(String type) {
			String sensorType = ""+mParent.getProductType().getSensorType();
			String detail1 = type + "-" + phase;
			String detail2 = detail1 + "-" + (refreshGattCache ? "refresh" : "normal");
			Log.v(TAG, "trackEvent", detail2, "in", this);
			List details = new ArrayList();
			details.add(new PairNonNull(sensorType, detail2));
			
			Log.trackEvent("BTLE-DiscoverServices", details);
		}
		
		@Override
		public String toString() {
			return "DISCOVERING";
		}

		@Override
		SensorConnectionState getSensorConnectionState() {
			return SensorConnectionState.CONNECTING;
		}
		
		@Override
		boolean hasWakeLock() {
			return true;
		}
	}
	
	/**
	 * The only state that exposes its client, so it is the only state in which queued commands can
	 * be sent.
	 */
	private class State_CONNECTED extends State {
		
		long pollCount = 0;
		
		final BluetoothGattClient gatt;
		
		State_CONNECTED(BluetoothGattClient gatt) {
			this.gatt = gatt;
		}

		@Override
		public void handleEvent(Event event, Object... args) {
			super.handleEvent(event, args);
			final String ERR = "[CONNECTED << " + event + "]";
			switch (event) {
			case REQUEST_CONNECT:
			case GATT_CONNECTED:
			case GATT_SERVICES_DISCOVERED:
			case GATT_MTU_RSP_RCVD:
				Log.e(TAG, ERR, "unexpected");
				break;
			case REQUEST_DISCONNECT:
				Log.d(TAG, ERR);
				gotoState(new State_DISCONNECTING(gatt));
				break;
			case REQUEST_INTERRUPT:
				Log.d(TAG, ERR);
				gotoState(new State_RECOVERING(gatt, SensorConnectionError.BTLE_INTERUPTED));
				break;
			case GATT_DISCONNECTED:
				Log.d(TAG, ERR);
				gotoState(new State_RECOVERING(gatt, SensorConnectionError.BTLE_CONNECTION_LOST));
				break;
			case DISCOVERY_RESULT_RCVD:
				break;
			case POLL:
				long connectedTimeSec = iterateStateTime();
				// The Parent receives this state's poll count, which starts at 1 on the first poll
				// after entry.
				mParent.onConnectedPoll(connectedTimeSec);
				pollCount++;
				if ((pollCount % 60) == 0) {
					Log.v(TAG, ERR, "connected for", pollCount, "sec");
				}
				break;
			case STATE_ENTRY:
				Log.d(TAG, ERR);
				// A 1M PHY preference is requested once on each entry.
				gatt.setPreferredPhy1M();
				break;
			case STATE_EXIT:
				break;
			default:
				Log.assert_(ERR);
				break;
			}
		}
		
		@Override
		public String toString() {
			return "CONNECTED";
		}
		
		@Override
		SensorConnectionState getSensorConnectionState() {
			return SensorConnectionState.CONNECTED;
		}
		
		@Override
		BluetoothGattClient getConnectedGatt() {
			return gatt;
		}
		
		@Override
		boolean hasWakeLock() {
			return true;
		}
	}
	
	/**
	 * Waits for the disconnect callback or the timeout, then closes the client in DISCONNECTED.
	 * The wake lock is released here.
	 */
	private class State_DISCONNECTING extends State {
		
		final BluetoothGattClient gatt;
		
		State_DISCONNECTING(BluetoothGattClient gatt) {
			this.gatt = gatt;
		}

		@Override
		public void handleEvent(Event event, Object... args) {
			super.handleEvent(event, args);
			final String ERR = "[DISCONNECTING << " + event + "]";
			switch (event) {
			case REQUEST_CONNECT:
			case GATT_CONNECTED:
			case GATT_SERVICES_DISCOVERED:
			case GATT_MTU_RSP_RCVD:
			case REQUEST_INTERRUPT:
				Log.e(TAG, ERR, "unexpected");
				break;
			// A repeated disconnect request while already disconnecting is ignored.
			case REQUEST_DISCONNECT:
				break;
			case GATT_DISCONNECTED:
				Log.d(TAG, ERR);
				gotoState(new State_DISCONNECTED(gatt));
				break;
			case DISCOVERY_RESULT_RCVD:
				break;
			case POLL:
				long disconnectingTimeSec = iterateStateTime();
				// After 10 polls without a callback it proceeds anyway. This is also the only way
				// out when the client is null, because no disconnect was sent.
				if (disconnectingTimeSec >= DISCONNECTING_TIMEOUT_SEC) {
					Log.e(TAG, ERR, "TIMEOUT");
					gotoState(new State_DISCONNECTED(gatt));
				} else if ((disconnectingTimeSec % 5) == 0) {
					Log.v(TAG, ERR, "still disconnecting...");
				}
				break;
			case STATE_ENTRY:
				Log.d(TAG, ERR);
				// The client can be null when the disconnect came from CONNECTING before a client
				// was created.
				if (gatt != null) {
					gatt.disconnect();
				}
				break;
			case STATE_EXIT:
				break;
			default:
				Log.assert_(ERR);
				break;
			}
		}
		
		@Override
		public String toString() {
			return "DISCONNECTING";
		}
		
		@Override
		SensorConnectionState getSensorConnectionState() {
			return SensorConnectionState.DISCONNECTING;
		}
		
		@Override
		boolean hasWakeLock() {
			return false;
		}
	}
	
	/**
	 * Final state. The client is closed, the poller is stopped by gotoState, and 3000 after entry
	 * the worker thread is stopped.
	 */
	private class State_DISCONNECTED extends State {
		
		BluetoothGattClient deadGatt;
		
		State_DISCONNECTED(BluetoothGattClient deadGatt) {
			this.deadGatt = deadGatt;
		}

		@Override
		public void handleEvent(Event event, Object... args) {
			super.handleEvent(event, args);
			final String ERR = "[DISCONNECTED << " + event + "]";
			switch (event) {
			// Even REQUEST_CONNECT is treated as unexpected here, so this state machine does not
			// reconnect after it reaches DISCONNECTED.
			case REQUEST_CONNECT:
			case GATT_CONNECTED:
			case GATT_SERVICES_DISCOVERED:
			case GATT_MTU_RSP_RCVD:
			case GATT_DISCONNECTED:
			case POLL:
			case REQUEST_INTERRUPT:
				Log.e(TAG, ERR, "unexpected");
				break;
			case REQUEST_DISCONNECT:
				break;
			case DISCOVERY_RESULT_RCVD:
				break;
			case STATE_ENTRY:
				Log.d(TAG, ERR);
				// The field is cleared after closing so that the client is closed only once.
				if (deadGatt != null) {
					deadGatt.close();
					deadGatt = null;
				}
				
				// Stop the worker thread shortly after disconnecting
				mWorkerThread.postDelayed(new Runnable() {
					@Override
					public void run() {
						mWorkerThread.stop();
					}
				}, 3000);
				
				break;
			case STATE_EXIT:
				break;
			default:
				Log.assert_(ERR);
				break;
			}
		}
		
		@Override
		public String toString() {
			return "DISCONNECTED";
		}
		
		@Override
		SensorConnectionState getSensorConnectionState() {
			return SensorConnectionState.DISCONNECTED;
		}
		
		@Override
		boolean hasWakeLock() {
			return false;
		}
	}
	
	/**
	 * Closes the failed client, reports the error, waits a few polls, then starts over at
	 * WAIT_PRE_DISCOVERY with a new pre-discovery and a new queue entry.
	 */
	private class State_RECOVERING extends State {

		final BluetoothGattClient deadGatt;
		
		final int recoveryTimeSec;

		State_RECOVERING(BluetoothGattClient deadGatt, HardwareConnectorEnums.SensorConnectionError errorCode) {
			this.deadGatt = deadGatt;

			// The pending recovery time is taken once and reset to the default. After an interrupt
			// this state waits 2 polls, while the next recovery waits 6.
			synchronized (ML) {
				recoveryTimeSec  = ML.recoveryTimeSec;
				ML.recoveryTimeSec = RECOVERY_TIMEOUT_SEC;
			}
			
			// Called synchronously from the constructor, which runs under the ML lock when the
			// transition comes from handleEvent, and not posted to the worker thread.
			mParent.onSensorConnectionError(errorCode);
		}

		@Override
		public void handleEvent(Event event, Object... args) {
			super.handleEvent(event, args);
			final String ERR = "[RECOVERING << " + event + "]";
			switch (event) {
			case REQUEST_CONNECT:
			case GATT_CONNECTED:
			case GATT_SERVICES_DISCOVERED:
			case GATT_MTU_RSP_RCVD:
				Log.e(TAG, ERR, "unexpected");
				break;
			// The client was already closed on entry, so DISCONNECTED receives null and has
			// nothing to close.
			case REQUEST_DISCONNECT:
				Log.d(TAG, ERR);
				gotoState(new State_DISCONNECTED(null));
				break;
			case GATT_DISCONNECTED:
			case REQUEST_INTERRUPT:
			case DISCOVERY_RESULT_RCVD:
				break;
			case POLL:
				long recoveringTimeSec = iterateStateTime();
				// Example: with recoveryTimeSec 6, polls 1 to 5 wait, and poll 6 starts a new
				// attempt.
				if (recoveringTimeSec >= recoveryTimeSec) {
					Log.v(TAG, ERR, "RECOVERY COMPLETE");
					gotoState(new State_WAIT_PRE_DISCOVERY());
				}
				break;
			case STATE_ENTRY:
				Log.d(TAG, ERR);
				// The failed client is both disconnected and closed here. Later states do not
				// refer to it again.
				if (deadGatt != null) {
					deadGatt.disconnect();
					deadGatt.close();
				}
				break;
			case STATE_EXIT:
				break;
			default:
				Log.assert_(ERR);
				break;
			}
		}

		@Override
		public String toString() {
			return "RECOVERING";
		}

		@Override
		SensorConnectionState getSensorConnectionState() {
			return SensorConnectionState.CONNECTING;
		}
		
		@Override
		boolean hasWakeLock() {
			return true;
		}
	}
}
