/*
 * Defines what a caller of the HardwareConnector gets for one sensor: listener registration,
 * disconnect and interrupt, plus read access to the connection params, device, state, RSSI and
 * capabilities. Current capabilities describe the connection as it is now, while expected ones can
 * be shown before the sensor reconnects. Several getters are defined in terms of the connection
 * params, so they answer the same before and after the device connects.
 */
package com.ralrevio.connector.conn.connections;

import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionError;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.Capability.CapabilityType;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.BaseDevice;

import java.util.Collection;

/**
 * A connection to one sensor, as requested from the HardwareConnector. It owns the device that
 * talks to the sensor and reports the device's state, errors and capabilities to its listeners.
 */
public interface SensorConnection {

    /**
     * Listener of a {@link SensorConnection}. Callbacks run on the main thread.
     */
    interface Listener {

        void onNewCapabilityDetected(SensorConnection sensorConnection, CapabilityType capabilityType);

        void onSensorConnectionError(SensorConnection sensorConnection, SensorConnectionError error);

        void onSensorConnectionStateChanged(SensorConnection sensorConnection, SensorConnectionState connectionState);
    }

    void addListener(Listener listener);

    /**
     * Disconnects the sensor and releases this connection from the HardwareConnector.
     */
    void disconnect();

    /**
     * Interrupts the underlying device (for instance a BTLE connection attempt) without releasing
     * the connection, which then tries again.
     */
    void interrupt(String reason);

    /**
     * The params the connection was requested with; getId and getNetworkType are answered from
     * them.
     */
    ConnectionParams getConnectionParams();

    /**
     * @return the id of the connection params, see {@link ConnectionParams#getId()}
     */
    String getId();

    /**
     * @return the network of the connection params, see {@link ConnectionParams#getNetworkType()}
     */
    default HardwareConnectorTypes.NetworkType getNetworkType() {
        // Built only on getConnectionParams, so every implementation answers it the same way
        // unless it overrides this default.
        return getConnectionParams().getNetworkType();
    }

    ProductType getProductType();

    BaseDevice getDevice();

    SensorConnectionState getConnectionState();

    boolean isConnected();

    /**
     * @return the RSSI in dBm or 0 when not connected.
     */
    int getRssi();

    /**
     * @return the capability of the given type if the sensor currently supports it, else null.
     */
    Capability getCurrentCapability(CapabilityType capabilityType);

    Collection<CapabilityType> getCurrentCapabilityTypes();

    /**
     * @return the capabilities this sensor is expected to have, including those seen on earlier
     *         connections.
     */
    Collection<CapabilityType> getExpectedCapabilityTypes();
}
