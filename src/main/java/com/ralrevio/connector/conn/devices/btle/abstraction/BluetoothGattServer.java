/*
 * Defines a local GATT server that registers characteristic types under a service, checks whether
 * a characteristic is enabled, sends data to a device as a notification or indication, reports the
 * time since the last write, and closes.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import androidx.annotation.NonNull;

import java.util.Set;

@SuppressWarnings("WeakerAccess")
public interface BluetoothGattServer {

    long getTimeSinceLastWriteMs();

    boolean addCharacteristics(int serviceType, @NonNull Set<Integer> characteristicTypes);

    boolean isCharacteristicEnabled(int characteristicType);
    
    boolean notifyCharacteristicChanged(@NonNull BluetoothDevice device,  int characteristicType, boolean indicate, byte[] data);
    
    void close();
}
