/*
 * Runs ANT device discovery as a state machine on its own handler thread, scanning one wanted ANT
 * network at a time and rotating among them. Callers set the wanted networks through
 * refreshDiscoveryState, which posts a networks_changed event; handleEvent queues every event onto
 * mThread, where the current State reacts and moves to another state through setState. Channel
 * callbacks record devices in a map keyed by sensor type and id and report found, changed and lost
 * devices to the subclass through a separate callback handler. A once-a-second poller drops silent
 * devices and drives the per-state time limits. All shared data lives in MustLock and is touched
 * only while holding its monitor.
 */
package com.ralrevio.connector.conn.stacks.ant;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.common.threading.HandlerThreadPoster;
import com.ralrevio.common.threading.Poller;
import com.ralrevio.common.util.ReadOnlyArray;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.conn.connections.params.ANTConnectionParams;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntAdapterFactory;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntChannelManagerDiscovery;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntServiceBinderAndroid;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * ANT network types used here: 0 = ANT+, 1 = Shimano, 2 = ANT public (Pioneer), 255 = not ANT.
 */
abstract class ANTDiscoveryManager {
	
	/**
	 * Chooses which abstract subclass callback notifyDiscoveryResult invokes.
	 */
	private enum NotifyType { DISCOVERED, RSSI_CHANGED, LOST };
	
	/**
	 * Only setState sends state_entry and state_exit; the other events arrive through handleEvent.
	 */
	private enum Event { 
		networks_changed, 
		poll, 
		state_entry, 
		discoveredCp, 
		state_exit
	};
	
	/**
	 * Every State method runs on this thread. The constructor starts it and shutdown stops it
	 * after a delay.
	 */
	private final @NonNull HandlerThreadPoster mThread = new HandlerThreadPoster("ANTDiscoveryManager", 10);
	
	private final @NonNull Logger L = new Logger("ANTDiscoveryManager");
	
	/**
	 * Serves both as the holder of the shared fields and as the lock that guards them.
	 */
	private final @NonNull MustLock ML = new MustLock();
	
	private final @NonNull Context mContext;
	
	/**
	 * Subclass callbacks are posted here rather than called directly, so they are not invoked
	 * while ML is held.
	 */
	private final @NonNull Handler mCallbackHandler = new Handler("ANTDiscoveryManager");
	
	/**
	 * setState restarts this poller in states whose polls() is true and stops it in Ready. The
	 * states compare getPollCountSec against their time limits, so they rely on that restart
	 * happening on each state change.
	 */
	private final @NonNull Poller mPoller = new Poller(1000, "ANTDiscoveryManager") {
		@Override
		protected void onPoll() {
			synchronized (ML) {
				// An explicit iterator is used so that entries can be removed safely while the map
				// is being walked.
				Iterator<Map.Entry<String, ANTConnectionParams>> iter = ML.discoveredCps.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, ANTConnectionParams> e = iter.next();
					ANTConnectionParams cp = e.getValue();
					// A device whose RSSI has not been refreshed for 25000 ms or more is dropped
					// and reported as lost.
					if (cp.getRssiAgeMs() >= 25000) {
						L.w("onPoll lost", cp);
						iter.remove();
						notifyDiscoveryResult(NotifyType.LOST, cp);
					}
				}
				// Every tenth second the full list of current devices is logged.
				if (mPoller.getPollCountSec() % 10 == 0) {
					for (ANTConnectionParams cp : ML.discoveredCps.values()) {
						L.d("onPoll DISC", cp);
					}
				}
			}
			// This is posted after the lock is released, so the state sees the poll on mThread.
			handleEvent(Event.poll, mPoller.getPollCountSec());
		}
	};
	
	/**
	 * Passed to each AntChannelManagerDiscovery that gotoNetworkNow creates, together with
	 * mThread's handler.
	 */
	private final @NonNull AntChannelManagerDiscovery.AntChannelManagerDiscoveryCallback mAntChannelManagerDiscoveryCallback = new AntChannelManagerDiscovery.AntChannelManagerDiscoveryCallback() {
		
		@Override
		public void onDeviceDiscovered(int cruxDeviceType, int cruxDeviceId, int transType, boolean rssiExtensionSet) {
			// A discovery without an RSSI passes null, so no RSSI is stored for this report.
			handleResult(cruxDeviceType, cruxDeviceId, transType, null);
		}
		
		@Override
		public void onRssiUpdate(int cruxDeviceType, int cruxDeviceId, int transType, int rssi) {
			handleResult(cruxDeviceType, cruxDeviceId, transType, rssi);
		}
		
		// A device not yet in the map is added and reported DISCOVERED. A device already known is
		// reported RSSI_CHANGED only when a new RSSI changes the stored value, and its transType
		// is left as first seen. In every case, discoveredCp is posted with the params id, so the
		// Discovering state can count distinct devices.
		void handleResult(int cruxDeviceType, int cruxDeviceId, int transType, Integer rssi) {
			String id = createDeviceName(cruxDeviceType, cruxDeviceId);
	        synchronized (ML) {
	        	ANTConnectionParams acp = ML.discoveredCps.get(id);
	        	if (acp == null) {
	        		acp = new ANTConnectionParams(cruxDeviceType, cruxDeviceId, transType);
	        		if (rssi != null) {
	        			// The raw RSSI passes through fixRssi before it is stored, both here and
	        			// for known devices below.
	        			rssi = AntServiceBinderAndroid.fixRssi(rssi);
	        			acp.setRssi(rssi);
	        		}
	        		L.d("handleResult new", acp);
	        		ML.discoveredCps.put(id, acp);
	        		notifyDiscoveryResult(NotifyType.DISCOVERED, acp);
	        	} else {
	        		if (rssi != null) {
	        			rssi = AntServiceBinderAndroid.fixRssi(rssi);
	        			// Notifies only when setRssi returns true, which keeps unchanged readings
	        			// from reaching the subclass.
	        			if (acp.setRssi(rssi)) {
	        				notifyDiscoveryResult(NotifyType.RSSI_CHANGED, acp);
	        			}
	        		}
	        	}
	        	handleEvent(Event.discoveredCp, acp.getId());
			}
		}
	};
	
	/**
	 * The thread starts right away, and the state machine begins in Ready with no networks wanted.
	 */
	ANTDiscoveryManager(@NonNull Context context) {
		mContext = context;
		mThread.start();
	}
	
	boolean isDiscovering() {
		// Reports the wanted networks, not the current state. It can stay true while the machine
		// is Recovering between networks.
		return !getAntNetworkTypes().isEmpty();
	}
	
	/**
	 * Adds the current devices to the caller's set while holding the lock, so the caller gets a
	 * consistent snapshot.
	 */
	void getDiscoveredConnectionParams(@NonNull Set<ConnectionParams> discoveredCps) {
        synchronized (ML) {
        	discoveredCps.addAll(ML.discoveredCps.values());
        }
	}
	
	void refreshDiscoveryState(HardwareConnectorEnums.HardwareConnectorState hwState, Set<HardwareConnectorTypes.NetworkType> wantedTypes,
			Map<HardwareConnectorTypes.NetworkType, DiscoveryResult.DiscoveryResultCode> discoveryResultCodes) {
		
		// Only types whose hardware state is HARDWARE_READY end up here. With hardware disabled,
		// the set is empty and discovery winds down.
		Set<Integer> wantedAntNetworktypes = new HashSet<Integer>();
		
		for (HardwareConnectorTypes.NetworkType type : wantedTypes) {
			
			int antNetworkType = CruxAntNetworkType.fromNetworkType(type);
			
			// Types that are not ANT map to 255 and are skipped, so they get no result code from
			// this method.
			if (antNetworkType == 255) {
				continue;
			}
			
			switch (hwState) {
			case HARDWARE_READY:
				wantedAntNetworktypes.add(antNetworkType);
				discoveryResultCodes.put(type, DiscoveryResult.DiscoveryResultCode.SUCCESS);
				break;
			case HARDWARE_NOT_ENABLED:
				discoveryResultCodes.put(type, DiscoveryResult.DiscoveryResultCode.HARDWARE_NOT_ENABLED);
				break;
			case HARDWARE_NOT_SUPPORTED:
				discoveryResultCodes.put(type, DiscoveryResult.DiscoveryResultCode.HARDWARE_NOT_SUPPORTED);
				break;
			// Other hardware states neither add the network nor write a result code.
			default:
				break;
			}
		}
		
		boolean networksChanged;
		synchronized (ML) {
			// The comparison ignores order and duplicates, so repeating the same request posts no
			// event.
			networksChanged = !ML.antNetworkTypes.sameValuesIgnoreOrderIgnoreDups(wantedAntNetworktypes);
			if (networksChanged) {
				// The array is replaced rather than changed in place, so a snapshot already taken
				// through getAntNetworkTypes stays consistent.
				ML.antNetworkTypes = new ReadOnlyArray<Integer>(wantedAntNetworktypes);
    			L.v("refreshDiscoveryState", hwState, getCruxAntNetworkTypesStr(ML.antNetworkTypes));
        	}
		}
		
		if (networksChanged) {
			handleEvent(Event.networks_changed);
		}
	}
	
	void shutdown() {
		L.d("shutdown");
		
		// tell state machine to stop
		synchronized (ML) {
			// An empty wanted set moves Recovering and every Discovering state to Ready. In a
			// Discovering state, this releases the channel through state_exit.
			ML.antNetworkTypes = new ReadOnlyArray<Integer>();
		}
		
		handleEvent(Event.networks_changed);
		
		// Give state machine time to go to ready and stop polling
		mThread.postDelayed(new Runnable() {
			@Override
			public void run() {
				mThread.stop();
			}
		}, 3000);
	}
	
	/**
	 * 
	 * @return ant network types we should be scanning for
	 */
	private ReadOnlyArray<Integer> getAntNetworkTypes() {
		synchronized (ML) {
			return ML.antNetworkTypes;
		}
	}
	
	/**
	 * Rotates among the networks in the order 0, 1, 2 and back to 0, returning the next wanted
	 * network other than the current one, or 255 if there is none. For example, current 0 with
	 * wanted {0,2} gives 2, and current 1 with wanted {1} gives 255. An unknown current value
	 * always gives 255.
	 */
	private int getNextNetworkType(int currentNetworkType, ReadOnlyArray<Integer> networkTypes) {
		switch (currentNetworkType) {
		case 0:
			if (isWanted(1, networkTypes)) {
				return 1;
			}
			if (isWanted(2, networkTypes)) {
				return 2;
			}
			return 255;
		case 1:
			if (isWanted(2, networkTypes)) {
				return 2;
			}
			if (isWanted(0, networkTypes)) {
				return 0;
			}
			return 255;
		case 2:
			if (isWanted(0, networkTypes)) {
				return 0;
			}
			if (isWanted(1, networkTypes)) {
				return 1;
			}
			return 255;
		}
		return 255;
	}
	
	private boolean isWanted(int networkType, ReadOnlyArray<Integer> networkTypes) {
		return networkTypes.contains(networkType);
	}
	
	protected abstract void onDeviceDiscovered(ConnectionParams cp);
	protected abstract void onDiscoveredDeviceLost(ConnectionParams cp);
	protected abstract void onDiscoveredDeviceRssiChanged(ConnectionParams cp, int rssi);
	
	/**
	 * Only called on the thread.
	 * 
	 * @return poxmimity required for networkType
	 */
	private int getProximity(int networkType) {
		synchronized (ML) {
			// A missing entry counts as proximity 0. MustLock presets 0 for networks 0 to 2.
			Integer prox = ML.proximities.get(networkType);
			return (prox == null) ? 0 : prox;
		}
	}

	/**
	 * Post an event to state machine.
	 */
	private void handleEvent(final Event event, final Object ... args) {
		// The state is read under ML, but the event is handled after the lock is released. This is
		// consistent because setState is only called from state code running on this same thread.
		mThread.post(new Runnable() {
			@Override
			public void run() {
				ANTDiscoveryManager.State state;
				synchronized (ML) {
					state = ML.state;
				}
				state.handleEvent(event, args);
			};
		});
	}
	
	/**
	 * Only called on the thread.
	 * If we are finding to many/few devices adjust proximity appropriately.
	 */
	private void increaseSensitivity(int antNetworkType) {
		// Traced values: null, 0 or 10 become 0, while other values climb by 3 and cap at 10, so 1
		// becomes 4, then 7, then 10, and 8 becomes 10.
		synchronized (ML) {
			Integer oldProx = ML.proximities.get(antNetworkType);
			int newProx;
			
			if (oldProx == null || oldProx == 0 || oldProx == 10) {
				newProx = 0;
			} else {
				newProx = Math.min(oldProx+3, 10);
			}
			
			ML.proximities.put(antNetworkType, newProx);
			
			L.d("increaseSensitivity", oldProx, "to", newProx);
		}
	}
	
	/**
	 * Only called on the thread.
	 * If we are finding to many/few devices adjust proximity appropriately.
	 */
	private void decreaseSensitivity(int antNetworkType) {
		// Traced values: null or 0 become 10, while others fall by 3 with a floor of 1, so 10
		// becomes 7, then 4, then 1, and 2 becomes 1. A value of 1 stays 1.
		synchronized (ML) {
			Integer oldProx = ML.proximities.get(antNetworkType);
			int newProx;
			
			if (oldProx == null || oldProx == 0) {
				newProx = 10;
			} else if (oldProx == 1) {
				newProx = 1;
			} else {
				newProx = Math.max(oldProx-3, 1);
			}
			
			ML.proximities.put(antNetworkType, newProx);
			
			L.d("decreaseSensitivity", oldProx, "to", newProx);
		}
	}
	
	private void notifyDiscoveryResult(final NotifyType notifyType, final ANTConnectionParams params) {
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				switch (notifyType) {
				case DISCOVERED:
					onDeviceDiscovered(params);
					break;
				case RSSI_CHANGED:
					// The RSSI is read when the runnable runs, so it may already be newer than the
					// value that triggered the notification.
					onDiscoveredDeviceRssiChanged(params, params.getRssi());
					break;
				case LOST:
					onDiscoveredDeviceLost(params);
					break;
				}
			}
		});
	}
	
	/**
	 * Only called on the thread.
	 * @param state
	 * @param reason
	 * @return true
	 */
	private boolean setState(State state, String reason) {
		// The order matters. The old state exits first, which for a Discovering state releases its
		// channel and adjusts proximity. The poller is then restarted or stopped for the new state
		// before that state gets state_entry. The nested handlers take ML again, which works
		// because Java monitors are reentrant.
		synchronized (ML) {
			ML.state.handleEvent(Event.state_exit);
			// The log prefix follows the new state's name, so later log lines show which state
			// produced them.
			L.setPrefix(state.toString());
			L.d("setState", ML.state, "to", state, "reason=", reason);
			ML.state = state;
			if (state.polls()) {
				mPoller.restart();
			} else {
				mPoller.stop();
			}
			ML.state.handleEvent(Event.state_entry);
			return true;
		}
	}
	
	private static String createDeviceName(int cruxDeviceType, int cruxDeviceId) {
		// Builds keys such as "<sensor key>:1234", so the same id under different sensor types
		// gives separate entries.
		return CruxAntSensorType.getKey(cruxDeviceType) + ":" + cruxDeviceId;
	}
	
	private static String getCruxAntNetworkTypesStr(ReadOnlyArray<Integer> networkTypes) {
		String s = "[";
		for (int i=0; i<networkTypes.size(); i++) {
			s += CruxAntNetworkType.toString(networkTypes.get(i)) + " ";
		}
		// Two types give "[A B]", and no types give "[]".
		s = s.trim() + "]";
		return s;
	}
	
	private class MustLock {
		/**
		 * The trailing notes mark fields used from mThread under ML.
		 */
		final @NonNull Map<String, ANTConnectionParams> discoveredCps = new HashMap<String, ANTConnectionParams>(); // mThread & ML
		final @NonNull Map<Integer, Integer> proximities = new HashMap<Integer, Integer>(); // mThread & ML
		{
			// Starts each of the three networks at proximity 0.
			proximities.put(0, 0);
        	proximities.put(1, 0);
        	proximities.put(2, 0);
		}
		@NonNull ReadOnlyArray<Integer> antNetworkTypes = new ReadOnlyArray<Integer>(); // the types the user asked for
		/**
		 * Ready is the initial state and needs no entry event.
		 */
		@NonNull State state = new State_Ready();
	}
	
	private abstract class State {
				
		/**
		 * Only called on the thread.
		 * @param event
		 * @param args
		 */
		abstract boolean handleEvent(Event event, Object ... args);
		
		/**
		 * Only called on the thread.
		 * @return true if the poller should run in this state
		 */
		abstract boolean polls();
		
		/**
		 * Name of the state, also used as the log prefix.
		 */
		public abstract String toString();
		
		/**
		 * Only called on the thread.
		 * @param antNetworkType
		 * @return true if discovery was started on this network
		 */
		boolean gotoNetworkNow(int antNetworkType) {
			// Creates a channel manager with the network's current proximity and mThread's
			// handler, and on granted access moves to the matching Discovering state. If access is
			// refused, it moves to Recovering, which retries the same network after 10 s.
			String networkName = CruxAntNetworkType.toString(antNetworkType);
			L.d("gotoNetworkNow", networkName);
			android.os.Handler mThreadHandler = mThread.getHandler();
			
			if (mThreadHandler == null) {
				Log.assert_("gotoNetworkNow no thread handler");
				return false;
			}
			int proximity = getProximity(antNetworkType);
			AntChannelManagerDiscovery acmd = AntAdapterFactory.getDefaultAdapter().createAntChannelManagerDiscovery(antNetworkType, proximity, mThreadHandler, mAntChannelManagerDiscoveryCallback);
			if (acmd.requestAccess(mContext)) {
				String reason = "gotoNetworkNow-requestAccess-ok-"+networkName;
				switch (antNetworkType) {
				case 0:
					setState(new State_AntPlus(acmd), reason);
					return true;
				case 1:
					setState(new State_Shimano(acmd), reason);
					return true;
				case 2:
					setState(new State_AntPioneer(acmd), reason);
					return true;
				default:
					Log.assert_("Unexpected antNetworkType="+antNetworkType);
					return false;
				}
			} else {
				L.d("gotoNetworkNow requestAccess FAILED", networkName);
				setState(new State_Recovering(10, antNetworkType), "gotoNetworkNow-requestAccess-failed-"+networkName);
				return false;
			}
		}
				
		/**
		 * Only called on the thread.
		 * @param antNetworkType
		 */
		void gotoNetworkWithRest(int antNetworkType) {
			// Rests 2 s in Recovering before opening this network, so the previous channel is
			// already released.
			setState(new State_Recovering(2, antNetworkType), "gotoNetworkWithRest");
		}
		
		boolean gotoReady(String reason) {
			L.v("gotoReady reason="+reason);
			return setState(new State_Ready(), "gotoReady-"+reason);
		}
		
		boolean unexpected(Event event) {
			L.d("handleEvent unexpected", event);
			return false;
		}
		
		boolean ignore(Event event) {
			return true;
		}
	};
	
	private class State_Ready extends State {
		
		@Override
		boolean handleEvent(Event event, Object ... args) {
			switch (event) {
			case state_entry:
				// Entering Ready clears all devices without sending a LOST notification for any of
				// them.
				L.d("handleEvent", event, "cleaning up");
		        synchronized (ML) {
		        	ML.discoveredCps.clear();
		        }
				return true;
			case state_exit:
				return ignore(event);
			case discoveredCp:
			case poll:
				return unexpected(event);
			case networks_changed:
				ReadOnlyArray<Integer> networkTypes = getAntNetworkTypes();
				
				// Networks are tried in priority order: ANT+, then Shimano, then ANT public.
				if (isWanted(0, networkTypes)) {
					L.d("handleEvent", event, "ant+ wanted");
					return gotoNetworkNow(0);
				}
				if (isWanted(1, networkTypes)) {
					L.d("handleEvent", event, "shim wanted");
					return gotoNetworkNow(1);
				}
				if (isWanted(2, networkTypes)) {
					L.d("handleEvent", event, "pioneer wanted");
					return gotoNetworkNow(2);
				}
				
				return ignore(event);
			default:
				Log.assert_("Unhandled event "+event+ "in state", this);
				return false;
			}
		}
		
		@Override
		boolean polls() {
			return false;
		}
		
		public String toString() {
			return "Ready";
		}
	}
	
	private class State_Recovering extends State {
		
		/**
		 * A poll whose count has reached restTimeSec ends the rest. An antNetworkType of 255 means
		 * no network was chosen, so one is picked by priority.
		 */
		final int restTimeSec;
		final int antNetworkType;
		
		/**
		 * @param restTimeSec
		 * @param antNetworkType of next network we will attempt discovery on
		 */
		private State_Recovering(int restTimeSec, int antNetworkType) {
			this.restTimeSec = restTimeSec;
			this.antNetworkType = antNetworkType;
		}
		
		@Override
		boolean handleEvent(Event event, Object ... args) {
			switch (event) {
			case state_entry:
				L.d("handleEvent", event, "cleaning up");
				return true;
			case state_exit:
				return ignore(event);
			case discoveredCp:
				return unexpected(event);
			case networks_changed:
				ReadOnlyArray<Integer> networkTypes = getAntNetworkTypes();
				// A non-empty change is ignored here, because the network is chosen when the rest
				// ends.
				if (networkTypes.isEmpty()) {
					L.d("handleEvent", event, "no networks goto ready");
					return gotoReady("networks_changed-no-more-networks");
				}
				return ignore(event);
			case poll:
				if (mPoller.getPollCountSec() >= restTimeSec) {
					if (antNetworkType != 255) {
						L.d("handleEvent", event, "networkType specified", antNetworkType);
						// The stored network is opened without checking again that it is still
						// wanted. The Discovering state then moves on if it is not.
						return gotoNetworkNow(antNetworkType);
					} else {
						ReadOnlyArray<Integer> networkTypes2 = getAntNetworkTypes();
						if (isWanted(0, networkTypes2)) {
							L.d("handleEvent", event, "networkType not specified - ant+ wanted");
							return gotoNetworkNow(0);
						}
						if (isWanted(1, networkTypes2)) {
							L.d("handleEvent", event, "networkType not specified - shim wanted");
							return gotoNetworkNow(1);
						}
						if (isWanted(2, networkTypes2)) {
							L.d("handleEvent", event, "networkType not specified - ant public wanted");
							return gotoNetworkNow(2);
						}
						L.d("handleEvent", event, "networkType not specified - nothing wanted");
						// The call is made for its effect, and the poll is still reported as
						// handled.
						setState(new State_Ready(), "nothing wanted");
					}
				}
				return true;
			default:
				Log.assert_("Unhandled event "+event+ "in state", this);
				return false;
			}
		}
		
		@Override
		boolean polls() {
			return true;
		}
		
		public String toString() {
			return "Recovering";
		}
	}
	
	private abstract class State_Discovering extends State {
		
		protected abstract int getAntNetworkType();
		
		protected abstract long getMaxTimeSec();
		
		/**
		 * The channel stays held from entry until state_exit releases it.
		 */
		final AntChannelManagerDiscovery acmd;
		/**
		 * Distinct device ids seen during this stint. The set begins empty for each new state
		 * object.
		 */
		final Set<String> cps = new HashSet<String>();
		
		State_Discovering(AntChannelManagerDiscovery acmd) {
			this.acmd = acmd;
		}
		
		@Override
		boolean handleEvent(Event event, Object ... args) {
			switch (event) {
			case discoveredCp:
				// Being a set, it counts a repeated id only once.
				cps.add((String)args[0]);
				return true;
			case state_entry:
				return true;
			case state_exit:
				L.d("handleEvent", event, "stopping channel");
				acmd.releaseAccess();
				
				int cpCount = cps.size();

				// Fewer than 10 distinct devices raises sensitivity, and 10 or more lowers it, for
				// this network only.
				if (cpCount < 10) {
					L.d("handleEvent", event, "cpCount", cpCount, "increaseSensitivity");
					increaseSensitivity(getAntNetworkType());
				} else {
					L.d("handleEvent", event, "cpCount", cpCount, "decreaseSensitivity");
					decreaseSensitivity(getAntNetworkType());
				} 
				return true;
			case networks_changed:
			case poll:
				// Example: on ANT+ with {0,1} wanted, once 10 s have passed it rests and then
				// opens Shimano, which after 4 s rests and returns to ANT+. With only {0} wanted,
				// it rests 2 s and reopens ANT+ with a freshly adjusted proximity. If this network
				// stops being wanted, it leaves at once, without waiting for the time limit.
				ReadOnlyArray<Integer> networkTypes = getAntNetworkTypes();
				boolean longEnough = mPoller.getPollCountSec() >= getMaxTimeSec();
				int    thisNetworkType = getAntNetworkType();
				boolean thisWanted = isWanted(thisNetworkType, networkTypes);
				int    otherNetworkType = getNextNetworkType(thisNetworkType, networkTypes);
				boolean otherWanted = otherNetworkType != 255;
				
				if (longEnough && otherWanted && thisWanted) {
					gotoNetworkWithRest(otherNetworkType);
				} else if (longEnough && otherWanted && !thisWanted) {
					gotoNetworkWithRest(otherNetworkType);
				} else if (longEnough && !otherWanted && thisWanted) {
					gotoNetworkWithRest(thisNetworkType);
				} else if (longEnough && !otherWanted && !thisWanted) {
					gotoReady("[longEnough && !otherWanted && !thisWanted]");
				} else if (!longEnough && otherWanted && thisWanted) {
					// Do nothing for now
				} else if (!longEnough && otherWanted && !thisWanted) {
					gotoNetworkWithRest(otherNetworkType);
				} else if (!longEnough && !otherWanted && thisWanted) {
					// Do nothing for now
				} else if (!longEnough && !otherWanted && !thisWanted) {
					gotoReady("[!longEnough && !otherWanted && !thisWanted]");
				} else {
					Log.assert_("Unexpected state combination", longEnough, thisWanted, otherWanted);
				}
				
				return true;
			default:
				Log.assert_("Unhandled event "+event+ "in state", this);
				return false;
			}
		}
		
		@Override
		boolean polls() {
			return true;
		}
	}
	
	private class State_AntPlus extends State_Discovering {
		
		State_AntPlus(AntChannelManagerDiscovery acmd) {
			super(acmd);
		}
		
		@Override
		protected int getAntNetworkType() {
			// Scans ANT+ for 10 s per stint.
			return 0;
		}
		
		@Override
		protected long getMaxTimeSec() {
			return 10;
		}
		
		public String toString() {
			return "AntPlus";
		}
	}
	
	private class State_Shimano extends State_Discovering {

		State_Shimano(AntChannelManagerDiscovery acmd) {
			super(acmd);
		}
		
		@Override
		protected int getAntNetworkType() {
			// Scans Shimano for 4 s per stint.
			return 1;
		}
		
		@Override
		protected long getMaxTimeSec() {
			return 4;
		}
		
		public String toString() {
			return "Shimano";
		}
	}
	
	private class State_AntPioneer extends State_Discovering {

		State_AntPioneer(AntChannelManagerDiscovery acmd) {
			super(acmd);
		}
		
		@Override
		protected int getAntNetworkType() {
			// Scans ANT public for 4 s per stint.
			return 2;
		}
		
		@Override
		protected long getMaxTimeSec() {
			return 4;
		}
		
		public String toString() {
			return "AntPioneer";
		}
	}
	
}
