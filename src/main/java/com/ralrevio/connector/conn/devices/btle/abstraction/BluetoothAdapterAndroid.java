/*
 * Adapts the platform android.bluetooth.BluetoothAdapter to the module's BluetoothAdapter
 * interface, wrapping raw devices, advertisers and GATT servers in their Android wrapper classes.
 * Most methods put the raw call inside a try/catch, log any exception and return a fallback such
 * as false, null, an empty set or a stub device. The location and GATT-connection queries use
 * system services obtained from the supplied Context instead of the raw adapter.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.ralrevio.common.log.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Thin wrapper around the Android BluetoothAdapter.
 * <p>
 * Exceptions thrown by the raw adapter are caught and logged, and a default value is returned.
 */
class BluetoothAdapterAndroid implements BluetoothAdapter {

    private static final String TAG = "BluetoothAdapterAndroid";

    /**
     * The platform adapter that the raw calls go through; it is final and assigned once in the
     * constructor.
     */
    private final android.bluetooth.BluetoothAdapter mRawAdapter;

    BluetoothAdapterAndroid(android.bluetooth.BluetoothAdapter rawAdapter) {
        mRawAdapter = rawAdapter;
    }

    @Override
    public BluetoothLeAdvertiser createBluetoothLeAdvertiser(
            BluetoothLeAdvertiserCallback callback) {
        try {
            // getBluetoothLeAdvertiser can return null, for example when Bluetooth is off or LE
            // advertising is unsupported, so the result is checked before wrapping; callers must
            // handle null from this branch and from the catch.
            android.bluetooth.le.BluetoothLeAdvertiser rawBluetoothLeAdvertiser = mRawAdapter
                    .getBluetoothLeAdvertiser();

            if (rawBluetoothLeAdvertiser == null) {
                Log.e(TAG, "getBluetoothLeAdvertiser no rawBluetoothLeAdvertiser");
                return null;
            } else {
                return new BluetoothLeAdvertiserAndroid(rawBluetoothLeAdvertiser, callback);
            }
        } catch (Exception e) {
            Log.e(TAG, "getBluetoothLeAdvertiser Exception", e);
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public BluetoothLeScanner createBluetoothLeScanner(Context context,
                                                       BluetoothLeScannerCallback callback) {
        // Scanner creation is handed to BluetoothLeScannerAndroid.create with the caller's context
        // and callback; the raw adapter is not used here.
        return BluetoothLeScannerAndroid.create(context, callback);
    }

    @Override
    public boolean disable() {
        try {
            return mRawAdapter.disable();
        } catch (Exception e) {
            Log.e(TAG, "disable Exception", e);
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean enable() {
        try {
            return mRawAdapter.enable();
        } catch (Exception e) {
            Log.e(TAG, "enable Exception", e);
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public Set<BluetoothDevice> getBondedDevices() {
        try {
            Set<android.bluetooth.BluetoothDevice> rawSet = mRawAdapter.getBondedDevices();

            // A null set from the platform becomes an empty set so callers can iterate without
            // null checks; each raw device is wrapped in a new BluetoothDeviceAndroid.
            if (rawSet == null)
                return new HashSet<>();

            Set<BluetoothDevice> ret = new HashSet<>();
            for (android.bluetooth.BluetoothDevice rawBluetoothDevice : rawSet) {
                ret.add(new BluetoothDeviceAndroid(rawBluetoothDevice));
            }

            return ret;
        } catch (Exception e) {
            Log.e(TAG, "getBondedDevices Exception", e);
            e.printStackTrace();
            return new HashSet<>();
        }
    }

    @Override
    public int getBluetoothAdapterState() {
        try {
            // The raw platform state is translated by BluetoothAdapterState.fromRawState; on an
            // exception the fixed value 0xff is returned instead.
            int state = mRawAdapter.getState();
            return BluetoothAdapterState.fromRawState(state);
        } catch (Exception e) {
            Log.e(TAG, "getState Exception", e);
            e.printStackTrace();
            return 0xff;
        }
    }

    @Override
    public int getBluetoothHardwareState(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();

            // The LE feature check comes first, so a device without BTLE reports 3 even when
            // classic Bluetooth is switched on.
            if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                // not supported
                return 3;
            }

            // The enabled check goes through the factory's default adapter, which may be a custom
            // adapter installed with setBluetoothAdapterCustom, rather than through mRawAdapter.
            BluetoothAdapter btAdapter = BluetoothAdapterFactory.getDefaultAdapter();

            if (btAdapter.isEnabled()) {
                // ok
                return 1;
            } else {
                // not enabled
                return 2;
            }
        } catch (Exception e) {
            Log.e(TAG, "getBluetoothHardwareStatus Exception", e);
            // Any exception, including one from a null context, falls back to the value 3.
            return 3;
        }
    }

    @Override
    public Set<BluetoothDevice> getConnectedGattDevices(Context context) {
        // Returns an empty set at once when the adapter is off, without asking the
        // BluetoothManager; this method has no try/catch, so exceptions from the system service
        // calls reach the caller.
        if (!isEnabled()) return new HashSet<>();

        BluetoothManager bluetoothManager = getBluetoothManager(context);
        if (bluetoothManager == null) {
            Log.e(TAG, "getConnectedGattDevices no btManager");
            return new HashSet<>();
        }

        // Only devices connected over the GATT profile are listed, and a null list is mapped to an
        // empty set as in getBondedDevices.
        List<android.bluetooth.BluetoothDevice> rawList = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);

        if (rawList == null)
            return new HashSet<>();

        Set<BluetoothDevice> ret = new HashSet<>();
        for (android.bluetooth.BluetoothDevice rawBluetoothDevice : rawList) {
            ret.add(new BluetoothDeviceAndroid(rawBluetoothDevice));
        }

        return ret;
    }

    @Override
    public String getName() {
        try {
            return mRawAdapter.getName();
        } catch (Exception e) {
            Log.e(TAG, "getName Exception", e);
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public BluetoothDevice createBluetoothDevice(String address, int addressType) {
        try {
            // getRemoteDevice throws for a malformed address; both that case and a null result
            // give a BluetoothDeviceStub with the same address, so the caller always receives a
            // non-null device.
            android.bluetooth.BluetoothDevice rawBluetoothDevice = mRawAdapter.getRemoteDevice(address);
            if (rawBluetoothDevice == null) {
                Log.e(TAG, "createBluetoothDevice getRemoteDevice FAILED");
                return new BluetoothDeviceStub(address);
            }

            return new BluetoothDeviceAndroid(rawBluetoothDevice);
        } catch (Exception e) {
            Log.e(TAG, "getRemoteDevice Exception", e);
            e.printStackTrace();
            return new BluetoothDeviceStub(address);
        }
    }

    @Override
    public boolean isEnabled() {
        try {
            return mRawAdapter.isEnabled();
        } catch (Exception e) {
            Log.e(TAG, "isEnabled Exception", e);
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean isLocationServiceForBtleOk(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        if (locationManager == null) {
            Log.e(TAG, "isLocationServiceForBtleOk no LocationManager");
            return false;
        }

        // GPS and network providers are queried in separate try blocks, so an exception from the
        // GPS check still lets the network check run; false is returned only when neither reports
        // enabled or both throw.
        try {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                return true;
        } catch (Exception e) {
            Log.e(TAG, "isLocationServiceForBtleOk Exception (GPS)", e);
            e.printStackTrace();
        }

        try {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                return true;
        } catch (Exception e) {
            Log.e(TAG, "isLocationServiceForBtleOk Exception (NETWORK)", e);
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public BluetoothGattServer openGattServer(Context context,
                                              BluetoothGattServerCallback callback) {
        try {
            // Any exception from the BluetoothGattServerAndroid constructor is logged and turned
            // into null, so callers must check the result.
            return new BluetoothGattServerAndroid(context, callback);
        } catch (Exception e) {
            Log.e(TAG, "openGattServer Exception", e);
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean setName(String name) {
        try {
            return mRawAdapter.setName(name);
        } catch (Exception e) {
            Log.e(TAG, "setName Exception", e);
            e.printStackTrace();
            return false;
        }
    }

    private BluetoothManager getBluetoothManager(Context context) {
        // getSystemService may return null here, which getConnectedGattDevices checks before use.
        return (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    @Override
    public boolean getDiscoveryRequiresBluetoothConnectingInterrupt() {
        // Fixed answer for the platform adapter; the stub adapter in BluetoothAdapterFactory
        // answers the same.
        return false;
    }
}
