/*
 * Receives the outcome of each GATT client operation. Most events carry a success flag;
 * onCharacteristicChanged has none, and data arrives as raw bytes.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

/**
 * Events of a GATT client connection. Characteristics and descriptors are given by their 16-bit
 * types (BluetoothCharacteristicType, BluetoothDescriptorType).
 */
public interface BluetoothGattClientCallback {

    void onConnectionStateChanged(boolean success, boolean connected);

    void onServicesDiscovered(boolean success);

    void onCharacteristicRead(boolean success, int charType, byte[] data);

    void onCharacteristicWrite(boolean success, int charType);

    void onCharacteristicChanged(int charType, byte[] data);

    /**
     * Identifies the descriptor by both the type of its characteristic and its own descriptor
     * type.
     */
    void onDescriptorWrite(boolean success, int charType, int descType);

    void onReadRemoteRssi(boolean success, int rssi);

    void onMaxPacketSizeChanged(boolean success, int maxPacketSize);
}
