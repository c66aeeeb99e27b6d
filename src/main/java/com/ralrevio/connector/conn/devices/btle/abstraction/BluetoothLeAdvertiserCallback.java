/*
 * Reports later whether advertising started; BluetoothLeAdvertiserAndroid calls one of these
 * methods from the platform's AdvertiseCallback.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

/**
 * Outcome of a {@link BluetoothLeAdvertiser#startAdvertising(int)} request.
 */
public interface BluetoothLeAdvertiserCallback {

    void onAdvertisingStarted();

    /**
     * @param errorCode an android.bluetooth.le.AdvertiseCallback ADVERTISE_FAILED_* value
     */
    void onAdvertisingFailed(int errorCode);
}
