/*
 * Keeps two pieces of state, the on/off flag and the name, behind the instance lock. Enable and
 * disable always report success, but a state change is broadcast only when the flag really flips.
 * Scanners made here check the adapter's flag each time a discovery starts, so turning the adapter
 * off makes later scans fail with HARDWARE_NOT_ENABLED. Device sets are fresh and empty on every
 * call and devices are stubs holding just the address. The location check is the only part that
 * asks the platform anything.
 */
package com.ralrevio.support.bluetooth.emulator;

import android.content.Context;
import android.location.LocationManager;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapter;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterState;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothDevice;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothDeviceStub;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothGattServer;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothGattServerCallback;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothIntentListener;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothLeAdvertiser;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothLeAdvertiserCallback;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothLeScanner;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothLeScannerCallback;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult;

import java.util.HashSet;
import java.util.Set;

/**
 * Bluetooth adapter for the emulator, which has no Bluetooth radio. It behaves as an adapter that
 * can be switched on and off (announcing each change like the platform does) and renamed; its
 * scans succeed but find nothing, it has no bonded or connected devices, and it offers no
 * advertiser or GATT server.
 */
public class StdBluetoothEmulatorAdapter implements BluetoothAdapter {

    private static final String TAG = "StdBluetoothEmulatorAdapter";

    private final Context mContext;

    /**
     * Starts on, so scans succeed without anyone calling enable first.
     */
    private boolean mEnabled = true;

    private String mName = "Emulator";

    public StdBluetoothEmulatorAdapter(Context context) {
        mContext = context;
    }

    @Override
    public synchronized boolean enable() {
        Log.d(TAG, "enable");
        setEnabled(true);
        return true;
    }

    @Override
    public synchronized boolean disable() {
        Log.d(TAG, "disable");
        setEnabled(false);
        return true;
    }

    /**
     * Called only from enable and disable, which already hold the lock, so the flag and the state
     * read for the broadcast agree. Calling enable on an adapter that is already on sends nothing,
     * yet enable still returns true.
     */
    private void setEnabled(boolean enabled) {
        if (mEnabled == enabled) {
            return;
        }
        mEnabled = enabled;
        // getBluetoothAdapterState re-enters the same lock and reads the new flag, so the
        // broadcast carries ON after enable and OFF after disable.
        BluetoothIntentListener.notifyBluetoothAdapterStateChanged(mContext, getBluetoothAdapterState());
    }

    @Override
    public synchronized String getName() {
        return mName;
    }

    @Override
    public synchronized boolean setName(String name) {
        // Any name is taken, null included, and no change is announced.
        mName = name;
        return true;
    }

    @Override
    public synchronized boolean isEnabled() {
        return mEnabled;
    }

    @Override
    public synchronized int getBluetoothAdapterState() {
        // Only the platform's STATE_ON or STATE_OFF raw value is ever passed in, so the emulator
        // never reports a turning-on or turning-off state.
        return BluetoothAdapterState.fromRawState(mEnabled ?
                android.bluetooth.BluetoothAdapter.STATE_ON :
                android.bluetooth.BluetoothAdapter.STATE_OFF);
    }

    /**
     * 1 while enabled, 2 while disabled (BLE present in both cases).
     */
    @Override
    public synchronized int getBluetoothHardwareState(Context context) {
        return mEnabled ? 1 : 2;
    }

    @Override
    public Set<BluetoothDevice> getBondedDevices() {
        // A new set on each call, so a caller may change it without affecting later calls.
        return new HashSet<>();
    }

    @Override
    public Set<BluetoothDevice> getConnectedGattDevices(Context context) {
        return new HashSet<>();
    }

    @Override
    public BluetoothDevice createBluetoothDevice(String address, int addressType) {
        return new BluetoothDeviceStub(address);
    }

    @Override
    public BluetoothLeScanner createBluetoothLeScanner(Context context, BluetoothLeScannerCallback callback) {
        return new BluetoothLeScanner() {

            @Override
            public DiscoveryResult.DiscoveryResultCode startDiscovery() {
                // Reads the adapter's flag when discovery starts, not when the scanner was made,
                // so a scanner created while on fails after a later disable.
                if (!isEnabled()) {
                    return DiscoveryResult.DiscoveryResultCode.HARDWARE_NOT_ENABLED;
                }
                Log.d(TAG, "startDiscovery (nothing to find on the emulator)");
                return DiscoveryResult.DiscoveryResultCode.SUCCESS;
            }

            @Override
            public void stopDiscovery() {
                Log.d(TAG, "stopDiscovery");
            }

            @Override
            public void close() {
                Log.d(TAG, "close");
            }
        };
    }

    @Override
    public BluetoothLeAdvertiser createBluetoothLeAdvertiser(BluetoothLeAdvertiserCallback callback) {
        return null;
    }

    @Override
    public BluetoothGattServer openGattServer(Context context, BluetoothGattServerCallback callback) {
        return null;
    }

    @Override
    public boolean getDiscoveryRequiresBluetoothConnectingInterrupt() {
        return false;
    }

    @Override
    public boolean isLocationServiceForBtleOk(Context context) {
        // A real check even on the emulator: true when either the GPS or the network provider is
        // on, false when both are off or there is no location service.
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public String toString() {
        return "StdBluetoothEmulatorAdapter [" + (isEnabled() ? "on" : "off") + "]";
    }
}
