/*
 * Hides the platform advertiser behind start and stop calls that take a BluetoothServiceType
 * constant; the result of starting arrives later through BluetoothLeAdvertiserCallback.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

/**
 * Advertises this phone as a BTLE peripheral offering a service. See
 * {@link BluetoothLeAdvertiserAndroid} for the Android implementation.
 */
public interface BluetoothLeAdvertiser {

    /**
     * Starts advertising the service; the outcome goes to the callback.
     *
     * @param serviceType a BluetoothServiceType constant
     * @return false if advertising could not be requested
     */
    boolean startAdvertising(@BluetoothServiceType.BluetoothServiceTypeEnum int serviceType);

    void stopAdvertising();
}
