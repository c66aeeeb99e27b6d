package com.ralrevio.connector.conn.devices.btle.abstraction;

import android.content.Context;
import android.os.Handler;

/**
 * Abstract interface to a BTLE device.
 */
public interface BluetoothDevice {
    /**
     * The Android implementation returns 3 both on error and for bond states it does not
     * recognise.
     */
    int getBluetoothDeviceBondState();

    /**
     * @return the {@link BluetoothAddressType}.
     */
    int getBtAddressType();

    /**
     * @return the Bt address as a {@link String}.
     */
    String getBtAddress();

    /**
     * Can be null when the OS has no name for the device. toString in the Android implementation
     * substitutes "no-name".
     */
    String getName();

    /**
     * The Android implementation maps classic to 1, LE to 2, dual to 3, and unknown or anything
     * else to 0.
     */
    int getBluetoothDeviceType();

    /**
     * @param addressType Forces the BTLE address type.
     */
    void setBtleAddressType(@BluetoothAddressType.BluetoothAddressTypeEnum int addressType);

    /**
     * Remove the OS device bond.
     */
    void removeBond();

    /**
     * @return true if createBond operation was started successfully.
     */
    boolean createBond();

    /**
     * Create a {@link BluetoothGattClient} representing a BTLE GATT client connection to this device.
     *
     * @param context  A Context required for connecting to the BluetoothGatt service.
     * @param handler  A Handler with a HandlerThread.
     * @param callback Callback object.
     * @param tag      Tag for the client.
     * @return {@link BluetoothGattClient}
     */
    BluetoothGattClient connectGattClient(
            Context context,
            Handler handler,
            BluetoothGattClientCallback callback,
            String tag);

    // required by HashMap/HashSet:
    @Override
    boolean equals(Object o);

    // required by HashMap/HashSet:
    @Override
    int hashCode();
}
