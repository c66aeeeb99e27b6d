package com.ralrevio.connector.listeners.discovery;

import com.ralrevio.connector.conn.connections.params.ConnectionParams;

/**
 * Receives the sensors found while discovery runs.
 */
public interface DiscoveryListener {

    /**
     * A sensor was found.
     */
    public void onDeviceDiscovered(ConnectionParams connectionParams);

    /**
     * A sensor found earlier has not been heard from for a while.
     */
    public void onDiscoveredDeviceLost(ConnectionParams connectionParams);

    /**
     * A sensor found earlier was heard again, with a new signal strength.
     *
     * @param rssi in dBm
     */
    public void onDiscoveredDeviceRssiChanged(ConnectionParams connectionParams, int rssi);
}
