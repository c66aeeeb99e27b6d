package com.ralrevio.connector.conn.devices.btle.abstraction;

import com.ralrevio.connector.HardwareConnectorTypes.SensorType;

/**
 * Receives the devices a {@link BluetoothLeScanner} finds.
 */
public interface BluetoothLeScannerCallback {

    /**
     * @param advData the advertisement data decoded from the scan record, or null
     */
    void onDiscoveryResult(BluetoothDevice bluetoothDevice, SensorType sensorType, String deviceName, int rssi,
                           BluetoothLeAdvData advData);
}
