package com.ralrevio.connector.conn.devices.btle.abstraction;

import com.ralrevio.connector.util.CmdQueue;

import java.util.Set;

/**
 * Implement the abstract way to connect bluetooth devices.
 */
public interface BluetoothGattClient {


    void close();

    /**
     *
     * @return True if service discovery was initiated successfully,
     * false otherwise.
     */
    boolean discoverServices(boolean isReconnection);

    boolean readRemoteRssi();

    /**
     * Per-characteristic calls take a characteristic type value. getCharTypes() returns a set of
     * such values.
     */
    boolean readCharacteristic(int bluetoothCharacteristicType);

    CmdQueue.CmdSendResult setupNotification(int bluetoothCharacteristicType, int bluetoothNotificationType);

    /**
     * Writes return a CmdSendResult rather than a boolean, so a started write can still ask to be
     * repeated.
     */
    CmdQueue.CmdSendResult writeCharacteristic(int bluetoothCharacteristicType, byte[] value);

    boolean supportsRead(int bluetoothCharacteristicType);

    Set<Integer> getCharTypes();

    boolean requestMtu(int newSize);

    int getMaxPacketSize();

    void disconnect();

    void setPreferredPhy1M();
}
