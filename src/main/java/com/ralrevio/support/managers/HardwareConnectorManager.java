/*
 * Wraps a single HardwareConnector and republishes its callbacks as local broadcasts, so other
 * components learn about discovery, new sensor capabilities and connector state changes by
 * subclassing the nested Listener. The manager owns three callback objects: a discovery listener
 * passed by its start and stop calls and its first two isDiscovering overloads, a
 * sensor-connection listener attached to each connection it requests, and a connector listener
 * given at construction. The broadcasting callbacks call a private static notify method of
 * Listener, which builds an intent; Listener.onReceive unpacks that intent and calls an empty
 * hook. On an emulator, emulator Bluetooth and ANT adapters are installed before the connector is
 * created, and onStart and onStop do nothing.
 */
package com.ralrevio.support.managers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.connector.HardwareConnector;
import com.ralrevio.connector.HardwareConnectorEnums.HardwareConnectorState;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionError;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.capabilities.Capability.CapabilityType;
import com.ralrevio.connector.conn.connections.SensorConnection;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntAdapterFactory;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory;
import com.ralrevio.connector.listeners.discovery.DiscoveryListener;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult;
import com.ralrevio.crux.track.CruxTrackCfg;
import com.ralrevio.support.ant.emulator.StdAntEmulatorAdapter;
import com.ralrevio.support.bluetooth.emulator.StdBluetoothEmulatorAdapter;
import com.ralrevio.support.intents.LocalIntentListener;

import java.util.Collection;

public class HardwareConnectorManager extends StdManager {

    private static final String TAG = "HardwareConnectorManager";
    
    // ====================================================================================================

    public static class Listener extends LocalIntentListener {

        /**
         * Every action name carries this prefix, which keeps these actions apart from other local
         * broadcasts.
         */
        private static final String PREFIX = "HardwareConnectorManager.";

        //  DISCOVERY
        private static final String DEVICE_DISCOVERED = PREFIX + "DEVICE_DISCOVERED";
        private static final String DISCOVERED_DEVICE_LOST = PREFIX + "DISCOVERED_DEVICE_LOST";
        private static final String DISCOVERED_DEVICE_RSSI_CHANGED = PREFIX + "DISCOVERED_DEVICE_RSSI_CHANGED";

        // SESSION
        private static final String NEW_CAPABILITY = PREFIX + "NEW_CAPABILITY";
        
        // HW CONNECTOR
        private static final String HARDWARE_STATE_CHANGED = PREFIX + "HARDWARE_STATE_CHANGED";

        /**
         * Registers all five actions, so each subclass receives every event and overrides only the
         * hooks it needs.
         */
        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(DEVICE_DISCOVERED);
            filter.addAction(DISCOVERED_DEVICE_LOST);
            filter.addAction(DISCOVERED_DEVICE_RSSI_CHANGED);
            
            filter.addAction(NEW_CAPABILITY);
            
            filter.addAction(HARDWARE_STATE_CHANGED);
        }

        @Override
        protected final void onReceive(String action, Intent intent) {
            // Actions not listed fall through the switch and are ignored. The extra names read
            // here must match those written by the notify methods below.
            switch (action) {
            case DEVICE_DISCOVERED:
                // Discovery events carry only the device id, as the first string; no RSSI value is
                // sent with them.
                String deviceId = extractStrings(intent)[0];
                onDeviceDiscovered(deviceId);
                break;
            case DISCOVERED_DEVICE_LOST:
                deviceId = extractStrings(intent)[0];
                onDiscoveredDeviceLost(deviceId);
                break;
            case DISCOVERED_DEVICE_RSSI_CHANGED:
                deviceId = extractStrings(intent)[0];
                onDiscoveredDeviceRssiChanged(deviceId);
                break;

            case NEW_CAPABILITY:
                String sensorConnectionId = intent.getStringExtra("sensorConnectionId");
                // Serializable extras are cast back to their enum types, and a missing extra gives
                // null.
                CapabilityType capabilityType = (CapabilityType) intent.getSerializableExtra("capabilityType");
                onNewCapabilityDetected(sensorConnectionId, capabilityType);
                break;

            case HARDWARE_STATE_CHANGED:
                NetworkType networkType = (NetworkType) intent.getSerializableExtra("networkType");
                HardwareConnectorState hardwareConnectorState = (HardwareConnectorState) intent
                        .getSerializableExtra("hardwareState");
                onHardwareConnectorStateChanged(networkType, hardwareConnectorState);
                break;
            }
        }

        // DISCOVERY
        protected void onDeviceDiscovered(String deviceId) {}

        /**
         * Default hooks are empty, so a subclass overrides only the events it uses.
         */
        protected void onDiscoveredDeviceLost(String deviceId) {}

        protected void onDiscoveredDeviceRssiChanged(String deviceId) {}

        // SESSION
        protected void onNewCapabilityDetected(String sensorConnectionId, CapabilityType capabilityType) {}

        // HW CONNECTOR
        protected void onHardwareConnectorStateChanged(NetworkType networkType, HardwareConnectorState hardwareConnectorState) {}

        // ========================================================================================================== 
        
        // DISCOVERY
        private static void notifyDeviceDiscovered(Context context, String deviceId) {
            // These notify methods are private, but the enclosing manager can reach them because
            // Listener is nested inside it.
            notifyString(context, DEVICE_DISCOVERED, deviceId);
        }

        private static void notifyDiscoveredDeviceLost(Context context, String deviceId) {
            notifyString(context, DISCOVERED_DEVICE_LOST, deviceId);
        }

        private static void notifyDiscoveredDeviceRssiChanged(Context context, String deviceId) {
            notifyString(context, DISCOVERED_DEVICE_RSSI_CHANGED, deviceId);
        }

        // SESSION
        private static void notifyNewCapabilityDetected(Context context, String sensorConnectionId, CapabilityType capabilityType) {
            // The extra keys set here must stay equal to those read in onReceive.
            Intent intent = new Intent(NEW_CAPABILITY);
            intent.putExtra("sensorConnectionId", sensorConnectionId);
            intent.putExtra("capabilityType", capabilityType);
            sendLocalBroadcast(context, intent);
        }

        // HW CONNECTOR
        private static void notifyHardwareConnectorStateChanged(Context context, NetworkType networkType,
                HardwareConnectorState hardwareConnectorState) {
            Intent intent = new Intent(HARDWARE_STATE_CHANGED);
            intent.putExtra("networkType", networkType);
            intent.putExtra("hardwareState", hardwareConnectorState);
            sendLocalBroadcast(context, intent);
        }

    } // class Listener
    
    // ====================================================================================================
    
	private static HardwareConnectorManager sInstance;
	
	/**
	 * Created once in the constructor and used for the manager's whole life; getHardwareConnector
	 * exposes it directly.
	 */
	private final HardwareConnector mHardwareConnector;
	
    /**
     * This single instance is the object that startDiscovery, stopDiscovery and the first two
     * isDiscovering overloads all pass to the connector.
     */
    private final DiscoveryListener mDiscoveryListener = new DiscoveryListener() {
		
    	@Override
		public void onDeviceDiscovered(ConnectionParams cp) {
            Listener.notifyDeviceDiscovered(getContext(), cp.getId());
		}

		@Override
		public void onDiscoveredDeviceLost(ConnectionParams cp) {
			// A lost device is also logged as a warning before the broadcast goes out.
			Log.w(TAG, "onDiscoveredDeviceLost", cp);
			
            Listener.notifyDiscoveredDeviceLost(getContext(), cp.getId());
		}

		@Override
		public void onDiscoveredDeviceRssiChanged(ConnectionParams cp, int rssi) {
            // The rssi argument is dropped, and only the id is broadcast.
            Listener.notifyDiscoveredDeviceRssiChanged(getContext(), cp.getId());
		}

		@Override
		public String toString() {
			return TAG;
		}
    	
    };
    
    /**
     * Attached to each connection requested through this manager. Only new capabilities are
     * broadcast, while errors and state changes are just logged.
     */
    private final SensorConnection.Listener mSensorConnectionListener = new SensorConnection.Listener() {

		@Override
		public void onNewCapabilityDetected(SensorConnection sensorConnection, CapabilityType capabilityType) {
			Log.v(TAG, "<< SensorConnection onNewCapabilityDetected", sensorConnection, capabilityType);
			
            Listener.notifyNewCapabilityDetected(getContext(), sensorConnection.getId(), capabilityType);
		}

		@Override
		public void onSensorConnectionError(SensorConnection sensorConnection, SensorConnectionError error) {
			Log.w(TAG, "<< SensorConnection onSensorConnectionError", sensorConnection, error);
		}

		@Override
		public void onSensorConnectionStateChanged(SensorConnection sensorConnection,
				SensorConnectionState connectionState) {
			Log.i(TAG, "<< SensorConnection onSensorConnectionStateChanged", sensorConnection, connectionState);	
		}
    	
    };
    
	/**
	 * Handed to the HardwareConnector at construction; each state change is logged and then
	 * broadcast together with its network type.
	 */
	private final HardwareConnector.Listener mHardwareConnectorListener = new HardwareConnector.Listener() {

		@Override
		public void onHardwareConnectorStateChanged(NetworkType networkType,
				HardwareConnectorState hardwareConnectorState) {
			Log.i(TAG, "<< HardwareConnector onHardwareConnectorStateChanged", networkType, hardwareConnectorState);
			
            Listener.notifyHardwareConnectorStateChanged(getContext(), networkType, hardwareConnectorState);
		} 
    	
    };
	
	public HardwareConnectorManager(Context context) {
		super(context);

        // On an emulator the custom Bluetooth and ANT adapters are set on their factories first,
        // and only then is the HardwareConnector constructed.
        if (AppEnv.isEmulator(context)) {
            Log.w(TAG, TAG + " emulator detected");
            BluetoothAdapterFactory.setBluetoothAdapterCustom(new StdBluetoothEmulatorAdapter(context));
			AntAdapterFactory.setAntAdapterCustom(new StdAntEmulatorAdapter(context));
		}
		
		mHardwareConnector = new HardwareConnector(context, mHardwareConnectorListener);
	}
	
	public boolean isInitialized() {
		return mHardwareConnector.isInitialized();
	}

	public HardwareConnectorState getHardwareConnectorState(NetworkType networkType) {
		return mHardwareConnector.getHardwareConnectorState(networkType);
	}

	// -------------------------------------------------------------------------------------------
	
	public DiscoveryResult startDiscovery() {
	    Log.i(TAG, "startDiscovery");
		return mHardwareConnector.startDiscovery(mDiscoveryListener);
	}

	/**
	 * The varargs form limits discovery to the given network types, and ToString.obj formats the
	 * array for the log.
	 */
	public DiscoveryResult startDiscovery(NetworkType ... btNetworkTypes) {
	    Log.i(TAG, "startDiscovery", ToString.obj(btNetworkTypes));
		return mHardwareConnector.startDiscovery(mDiscoveryListener, btNetworkTypes);
	}

	public boolean isDiscovering() {
		return mHardwareConnector.isDiscovering(mDiscoveryListener);
	}
	
	public boolean isDiscovering(NetworkType btNetworkType) {
		return mHardwareConnector.isDiscovering(mDiscoveryListener, btNetworkType);
	}
	
	/**
	 * Unlike the other overloads, this one asks about a caller-supplied listener rather than the
	 * manager's own.
	 */
	public boolean isDiscovering(DiscoveryListener discoveryListener, NetworkType btNetworkType) {
		return mHardwareConnector.isDiscovering(discoveryListener, btNetworkType);
	}
	
	public void stopDiscovery() {
		Log.i(TAG, "stopDiscovery");
		mHardwareConnector.stopDiscovery(mDiscoveryListener);
	}
	
	public void stopDiscovery(NetworkType btNetworkType) {
		Log.i(TAG, "stopDiscovery", btNetworkType);
		mHardwareConnector.stopDiscovery(mDiscoveryListener, btNetworkType);
	}
	
	public Collection<ConnectionParams> getDiscoveredConnectionParams() {
		return mHardwareConnector.getDiscoveredConnectionParams();
	}
	
	public ConnectionParams getDiscoveredConnectionParams(String sensorId) {
		// Linear search of the discovered set by id, returning the first match or null when none
		// has that id.
		for (ConnectionParams cp : getDiscoveredConnectionParams()) {
			if (cp.getId().equals(sensorId)) {
				return cp;
			}
		}
		return null;
	}
	
	// -------------------------------------------------------------------------------------------

	/**
	 * disconnect the specified SensorConnection
	 */
	public boolean disconnectSensor(ConnectionParams cp) {
		Log.i(TAG, "disconnectSensor", cp);
		
		// Only a connection the connector currently holds for cp can be disconnected. Otherwise
		// the method logs a warning and returns false.
		SensorConnection existingSensorConnection = getSensorConnection(cp);

		if (existingSensorConnection != null) {
			existingSensorConnection.disconnect();
			return true;
		} else {
			Log.w(TAG, "disconnectSensor not found", cp);
			return false;
		}
	}
	
	/**
	 * disconnect all SensorConnections
	 */
	public void disconnectAllSensors() {
		Log.i(TAG, "disconnectAllSensors");
		mHardwareConnector.disconnectAllSensors();
	}

	// -------------------------------------------------------------------------------------------

	public Collection<SensorConnection> getSensorConnections() {
		return mHardwareConnector.getSensorConnections();
	}
	
	/**
	 * get a current SensorConnection
	 * 
	 * @param cp
	 *              ConnectionParams of SensorConnection 
	 * @return 
	 *              current SensorConnection or null
	 */
	public SensorConnection getSensorConnection(ConnectionParams cp) {
		return mHardwareConnector.getSensorConnection(cp);
	}

	/**
	 * get a current SensorConnection
	 * 
	 * @param deviceId
	 *              id of SensorConnection, see {@code ConnectionParams#getId()}
	 * @return      current SensorConnection or null
	 */
	public SensorConnection getSensorConnection(String deviceId) {
		return mHardwareConnector.getSensorConnection(deviceId);
	}
	
	/**
	 *  Request a SensorConnection
	 *  
	 * @param cp
	 *              ConnectionParams of SensorConnection    
	 * @return      SensorConnection
	 */
	public SensorConnection requestSensorConnection(ConnectionParams cp) {
		Log.i(TAG, "requestSensorConnection", cp);
		// Both request overloads attach the manager's sensor-connection listener, so capability
		// events from the connection are rebroadcast to Listener subclasses.
		return mHardwareConnector.requestSensorConnection(cp, mSensorConnectionListener);
	}
	
	/**
	 *  Request a SensorConnection
	 *  
	 * @param cp            ConnectionParams of SensorConnection    
	 * @param cruxCfg       CruxCfg to be used by SensorConnection
	 * @return              SensorConnection
	 */
	public SensorConnection requestSensorConnection(ConnectionParams cp, CruxTrackCfg cruxCfg, int flags) {
		Log.i(TAG, "requestSensorConnection", cp);
		// cruxCfg and flags are passed through to the connector unchanged.
		return mHardwareConnector.requestSensorConnection(cp, cruxCfg, flags, mSensorConnectionListener);
	}
	
	// -------------------------------------------------------------------------------------------

	public static synchronized HardwareConnectorManager get() {
		// Obtained from StdApp on the first call; the method is synchronized, so concurrent first
		// calls share one lookup.
		if (sInstance == null)
			sInstance = StdApp.getManager(HardwareConnectorManager.class);
		return sInstance;
	}
	
	public HardwareConnector getHardwareConnector() {
		return mHardwareConnector;
	}

	// -------------------------------------------------------------------------------------------

	@Override
	protected String TAG() {
		return TAG;
	}
	
	/**
	 * Start and stop are empty: the connector is live from construction, and disconnecting sensors
	 * or stopping discovery is left to callers.
	 */
	@Override
	protected void onStart() {}

	@Override
	protected void onStop() {}

}
