package com.ralrevio.connector.conn.devices.btle.abstraction;

/**
 * This interface is used by BluetoothGattServer to make callbacks back to its owner
 */
public interface BluetoothGattServerCallback {

    /**
     * maxPacketSize is the negotiated MTU minus the 3-byte ATT header.
     */
    void onMaxPacketSizeChanged(String btAddress, int maxPacketSize);

    /**
     * device is the same wrapper instance for every event from one remote device.
     */
    void onConnectionChange(BluetoothDevice device, boolean isConnected);
    
    /**
     * Called when we receive a BLE read request from the remote device
     *
     * @param charType the characteristic to read
     * @return the data for the response
     */
    byte[] onCharacteristicReadRequest(int charType);

    /**
     * Called when we receive a BLE write request from the remote device
     *
     * @param charType        the characteristic type
     * @param descriptorValue the data that was written
     * @return the data for the response
     */
    byte[] onCharacteristicWriteRequest(int charType, byte[] descriptorValue);

    /**
     * Called when the BluetoothGattServer sends a notification to the remote device
     *
     * @param status    was the charChanged notify sent successfully?
     * @param btAddress the remote device this notification was sent to
     */
    void onNotificationSent(boolean status, String btAddress);

    /**
     * Called on the server's handler thread. A null return is sent as an empty response with
     * GATT_SUCCESS.
     */
    byte[] onDescriptorReadRequest(int charType, int descriptorType);

    /**
     * The return value is only used when the client requested a response. Null is then sent as
     * empty.
     */
    byte[] onDescriptorWriteRequest(int charType, int descriptorType, byte[] value);

}
