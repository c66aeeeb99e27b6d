/*
 * Supplies the process-wide BluetoothAdapter: a custom adapter if one has been installed,
 * otherwise a BluetoothAdapterAndroid wrapping the platform default adapter, created on first use
 * and cached in a static field. When the platform has no adapter, a static no-op stub is returned
 * whose methods report false, null, zero or empty sets and whose scanner answers discovery with
 * HARDWARE_NOT_SUPPORTED.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult;

import java.util.HashSet;
import java.util.Set;

/**
 * Returns the appropriate implementation of BluetoothAdapter.
 */
public class BluetoothAdapterFactory {

    private static final String TAG = "BluetoothAdapterFactory";

    /**
     * Single scanner shared by every createBluetoothLeScanner call on the stub adapter; close and
     * stopDiscovery do nothing, and the context and callback passed in are ignored.
     */
    private static final BluetoothLeScanner sBluetoothLeScannerStub = new BluetoothLeScanner() {
        @Override
        public void close() {
        }

        @Override
        public DiscoveryResult.DiscoveryResultCode startDiscovery() {
            return DiscoveryResult.DiscoveryResultCode.HARDWARE_NOT_SUPPORTED;
        }

        @Override
        public void stopDiscovery() {
        }
    };

    /**
     * Fallback for devices without a Bluetooth adapter; it is never stored in sBluetoothAdapter,
     * so each getDefaultAdapter call checks the platform again.
     */
    private static final BluetoothAdapter sBluetoothAdapterStub = new BluetoothAdapter() {

        @Override
        public BluetoothLeScanner createBluetoothLeScanner(Context context,
                                                           BluetoothLeScannerCallback callback) {
            return sBluetoothLeScannerStub;
        }

        @Override
        public Set<BluetoothDevice> getBondedDevices() {
            return new HashSet<>();
        }

        @Override
        public Set<BluetoothDevice> getConnectedGattDevices(Context context) {
            return new HashSet<>();
        }

        @Override
        public BluetoothDevice createBluetoothDevice(String address, int addressType) {
            // Returns a stub device carrying the requested address, the same fallback
            // BluetoothAdapterAndroid uses when getRemoteDevice fails.
            return new BluetoothDeviceStub(address);
        }

        @Override
        public BluetoothLeAdvertiser createBluetoothLeAdvertiser(
                BluetoothLeAdvertiserCallback callback) {
            return null;
        }

        @Override
        public boolean disable() {
            return false;
        }

        @Override
        public boolean enable() {
            return false;
        }

        @Override
        public String getName() {
            return null;
        }

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public int getBluetoothAdapterState() {
            return 0;
        }

        @Override
        public BluetoothGattServer openGattServer(Context context,
                                                  BluetoothGattServerCallback callback) {
            return null;
        }

        @Override
        public boolean setName(String name) {
            return false;
        }

        @Override
        public int getBluetoothHardwareState(Context context) {
            // Answers 0, which is none of the values 1, 2 or 3 that BluetoothAdapterAndroid
            // returns.
            return 0;
        }

        @Override
        public boolean isLocationServiceForBtleOk(Context context) {
            return false;
        }

        @Override
        public boolean getDiscoveryRequiresBluetoothConnectingInterrupt() {
            return false;
        }
    };

    /**
     * Null until the first successful platform lookup in getDefaultAdapter or a
     * setBluetoothAdapterCustom call.
     */
    private static BluetoothAdapter sBluetoothAdapter = null;

    public static BluetoothAdapter getDefaultAdapter() {
        // A cached or custom adapter wins, so once one is set the platform adapter is not
        // consulted again.
        if (sBluetoothAdapter != null) {
            return sBluetoothAdapter;
        }

        android.bluetooth.BluetoothAdapter rawBluetoothAdapter = android.bluetooth.BluetoothAdapter
                .getDefaultAdapter();

        if (rawBluetoothAdapter == null) {
            Log.e(TAG, "getDefaultAdapter no android.bluetooth.BluetoothAdapter");
            return sBluetoothAdapterStub;
        }

        Log.v(TAG, "getDefaultAdapter creating android.bluetooth.BluetoothAdapter");
        sBluetoothAdapter = new BluetoothAdapterAndroid(rawBluetoothAdapter);
        return sBluetoothAdapter;
    }

    /**
     * Replaces whatever is cached, including an already created BluetoothAdapterAndroid; passing
     * null clears it so the next getDefaultAdapter call rebuilds from the platform adapter.
     */
    public static void setBluetoothAdapterCustom(BluetoothAdapter customBluetoothAdapter) {
        Log.v(TAG, "setBluetoothAdapterCustom", customBluetoothAdapter);
        sBluetoothAdapter = customBluetoothAdapter;
    }

}
