/*
 * Starts and stops BTLE discovery; startDiscovery reports its outcome as a DiscoveryResultCode,
 * and found devices go to BluetoothLeScannerCallback.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import com.ralrevio.connector.listeners.discovery.DiscoveryResult.DiscoveryResultCode;

/**
 * Scans for BTLE devices and reports them to its {@link BluetoothLeScannerCallback}.
 */
public interface BluetoothLeScanner {

    DiscoveryResultCode startDiscovery();

    void stopDiscovery();

    void close();
}
