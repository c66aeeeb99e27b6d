/*
 * Events a TNP comms client delivers for connection, discovery, reads, writes, notifications,
 * descriptor writes and RSSI. Every result event starts with a success flag, and characteristic
 * events carry a 16-bit type instead of a UUID.
 */
package com.ralrevio.connector.conn.devices.tnp.abstraction;

/**
 * Events of a TNP comms client, in the form of a GATT client's: characteristics are given by
 * their 16-bit BluetoothCharacteristicType.
 */
public interface WFTNPCommsClientCallback {

    /**
     * @param connectionState a WFTNPConnectionState constant
     */
    void onConnectionStateChanged(boolean success, int connectionState);

    void onServicesDiscovered(boolean success);

    void onCharacteristicRead(boolean success, int charType, byte[] rawData);

    void onCharacteristicWrite(boolean success, int charType);

    void onCharacteristicChanged(int charType, byte[] data);

    void onDescriptorWrite(boolean success, int charType, int rawData);

    void onReadRemoteRssi(boolean success, int rssi);
}
