/*
 * Holds one peripheral, whether connecting or connected: its address, its scanned name, its GATT
 * connection and an operation queue bound to that same connection.
 */
package com.zendeto;

import android.bluetooth.BluetoothGatt;

class ConnectedDevice {
    private String id;
    private String name;
    private BluetoothGatt gattConnection;
    private GattOperationManager operationManager;

    public ConnectedDevice(String id, String name, BluetoothGatt gattConnection) {
        this.id = id;
        this.name = name;
        this.gattConnection = gattConnection;
        this.operationManager = new GattOperationManager(gattConnection);

    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public GattOperationManager getOperationManager() {
        return operationManager;
    }

    /**
     * Closing after disconnecting releases the GATT object, so it cannot be reused; a later
     * connect() creates a new one.
     */
    public void disconnect() {
        gattConnection.disconnect();
        gattConnection.close();
    }

    public BluetoothGatt getConnection() {
        return gattConnection;
    }
}
