/*
 * Advertises one service UUID through Android's BLE advertiser, connectable and in low latency
 * mode, and relays the platform's start result to a BluetoothLeAdvertiserCallback. Start and stop
 * both pass the same AdvertiseCallback instance, which is how the platform matches a stop to the
 * earlier start. Exceptions thrown by the platform are logged, not propagated.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.os.ParcelUuid;

import com.ralrevio.common.log.Log;

/**
 * Android implementation of {@link BluetoothLeAdvertiser}: connectable, low latency advertising of
 * one service UUID. Exceptions of the platform are caught and logged.
 */
class BluetoothLeAdvertiserAndroid implements BluetoothLeAdvertiser {

    private static final String TAG = "BluetoothLeAdvertiserAndroid";

    private final android.bluetooth.le.BluetoothLeAdvertiser mRawAdvertiser;

    private final BluetoothLeAdvertiserCallback mCallback;

    /**
     * There is one instance per object, created at construction, and stopAdvertising must pass
     * this same instance for the platform to find the advertisement to stop.
     */
    private final AdvertiseCallback mAdvertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            Log.i(TAG, "<< onStartSuccess");
            mCallback.onAdvertisingStarted();
        }

        @Override
        public void onStartFailure(int errorCode) {
            Log.e(TAG, "<< onStartFailure", errorCode);
            mCallback.onAdvertisingFailed(errorCode);
        }
    };

    BluetoothLeAdvertiserAndroid(android.bluetooth.le.BluetoothLeAdvertiser rawAdvertiser,
                                 BluetoothLeAdvertiserCallback callback) {
        mRawAdvertiser = rawAdvertiser;
        mCallback = callback;
    }

    @Override
    public boolean startAdvertising(int serviceType) {
        // Settings and data are rebuilt on every call; the advertisement carries only the service
        // UUID, which BluetoothServiceType.getUuid derives from serviceType.
        final AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setConnectable(true)
                .build();
        final AdvertiseData data = new AdvertiseData.Builder()
                .addServiceUuid(new ParcelUuid(BluetoothServiceType.getUuid(serviceType)))
                .build();
        try {
            Log.i(TAG, ">> startAdvertising", BluetoothServiceType.toString(serviceType));
            mRawAdvertiser.startAdvertising(settings, data, mAdvertiseCallback);
            // True only means the request was handed over without an exception; success or failure
            // comes later through onStartSuccess or onStartFailure.
            return true;
        } catch (Exception e) {
            Log.e(TAG, "startAdvertising Exception", e);
            return false;
        }
    }

    @Override
    public void stopAdvertising() {
        try {
            Log.i(TAG, ">> stopAdvertising");
            mRawAdvertiser.stopAdvertising(mAdvertiseCallback);
        } catch (Exception e) {
            Log.e(TAG, "stopAdvertising Exception", e);
        }
    }
}
