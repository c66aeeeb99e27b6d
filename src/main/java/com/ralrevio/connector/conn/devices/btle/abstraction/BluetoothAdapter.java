package com.ralrevio.connector.conn.devices.btle.abstraction;

import android.content.Context;

import java.util.Set;

/**
 * Represents the common interface between the Android provided BluetoothAdapter and stubbed
 * versions. {@see BluetoothAdapterAndroid} for the Android implementation.
 */
public interface BluetoothAdapter {

    boolean enable();

    boolean disable();

    String getName();

    boolean setName(String name);

    boolean isEnabled();

    /**
     * The Android implementation converts the raw state through BluetoothAdapterState and returns
     * 0xff if reading fails. The stub returns 0.
     */
    int getBluetoothAdapterState();

    /**
     * The Android implementation returns 1 when BLE is present and enabled, 2 when present but
     * disabled, and 3 when unsupported or on an exception. The stub returns 0.
     */
    int getBluetoothHardwareState(Context context);

    Set<BluetoothDevice> getBondedDevices();

    Set<BluetoothDevice> getConnectedGattDevices(Context context);

    /**
     * addressType takes a BluetoothAddressType constant.
     */
    BluetoothDevice createBluetoothDevice(String address,
                                          @BluetoothAddressType.BluetoothAddressTypeEnum int addressType);

    BluetoothLeScanner createBluetoothLeScanner(Context context,
                                                BluetoothLeScannerCallback callback);

    BluetoothLeAdvertiser createBluetoothLeAdvertiser(BluetoothLeAdvertiserCallback callback);

    BluetoothGattServer openGattServer(Context context,
                                       BluetoothGattServerCallback callback);

    boolean getDiscoveryRequiresBluetoothConnectingInterrupt();

    /**
     * Uses LocationManager.isProviderEnabled() to return true if either
     * LocationManager.GPS_PROVIDER or LocationManager.NETWORK_PROVIDER is enabled
     */
    boolean isLocationServiceForBtleOk(Context context);
}
