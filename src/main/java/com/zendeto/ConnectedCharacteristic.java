/*
 * Resolves a service and characteristic ID pair on a GATT connection into a
 * BluetoothGattCharacteristic. The connection is either given directly or looked up by device
 * address in the connected-devices map when invoke() runs. invoke() must run before the getters
 * return anything.
 */
package com.zendeto;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.HashMap;
import java.util.UUID;

public class ConnectedCharacteristic {
    private BluetoothGatt connection;
    private BluetoothGattCharacteristic characteristic;
    private String deviceId;
    private String serviceId;
    private String characteristicId;
    private HashMap<String, ConnectedDevice> connectedDevices;

    public ConnectedCharacteristic(HashMap<String, ConnectedDevice> connectedDevices, String deviceId, String serviceId, String characteristicId) {
        this.deviceId = deviceId;
        this.serviceId = serviceId;
        this.characteristicId = characteristicId;
        this.connectedDevices = connectedDevices;
    }

    public ConnectedCharacteristic(BluetoothGatt connection, String serviceId, String characteristicId) {
        this.connection = connection;
        this.serviceId = serviceId;
        this.characteristicId = characteristicId;
    }

    public BluetoothGatt getConnection() {
        return connection;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    public ConnectedCharacteristic invoke() {
        if (connection == null) {
            connection = connectedDevices.get(deviceId).getConnection();
        }
        // Both IDs are expanded with UUIDMethods.toUuidString. A missing service makes getService
        // return null, so this line throws NullPointerException, which both callers catch; a
        // missing characteristic leaves the field null.
        characteristic = connection.getService(UUID.fromString(UUIDMethods.toUuidString(serviceId))).getCharacteristic(UUID.fromString(UUIDMethods.toUuidString(characteristicId)));
        return this;
    }
}
