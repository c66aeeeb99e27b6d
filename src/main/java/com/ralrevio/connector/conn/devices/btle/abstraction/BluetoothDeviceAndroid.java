/*
 * Adapts a platform android.bluetooth.BluetoothDevice to the BluetoothDevice interface by passing
 * each call to the wrapped object. Platform constants are translated to small ints. Most platform
 * calls are wrapped so that an exception is logged and replaced by a fallback value instead of
 * propagating. Equality and hashing use only the wrapped device, so two wrappers around the same
 * platform device act as one key in a HashMap or HashSet.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;

import java.util.Objects;

/**
 * Android implementation of a {@link BluetoothDevice}.
 */
public class BluetoothDeviceAndroid implements BluetoothDevice {
    private static final String TAG = "BluetoothDeviceAndroid";

    /**
     * The wrapped platform device, fixed at construction; it is the sole input to equals, hashCode
     * and every query.
     */
    private final android.bluetooth.BluetoothDevice mRawDevice;

    public BluetoothDeviceAndroid(@NonNull android.bluetooth.BluetoothDevice rawDevice) {
        mRawDevice = rawDevice;
    }

    @Override
    @BluetoothAddressType.BluetoothAddressTypeEnum
    public int getBtAddressType() {
        // Returns the fixed value 253 for every device; setBtleAddressType does not alter it.
        return 253;
    }

    @Override
    @NonNull
    public String getBtAddress() {
        try {
            final String address = mRawDevice.getAddress();
            // A null address and a failing call both come back as an empty string.
            return address != null ? address : "";
        } catch (Exception e) {
            Log.e(TAG, "getAddress Exception", e);
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String getName() {
        return mRawDevice.getName();
    }

    @Override
    @BluetoothDeviceType.BluetoothDeviceTypeEnum
    public int getBluetoothDeviceType() {
        // Classic, LE and dual map to 1, 2 and 3; unknown or any other platform value maps to 0.
        switch (mRawDevice.getType()) {
            case android.bluetooth.BluetoothDevice.DEVICE_TYPE_CLASSIC:
                return 1;

            case android.bluetooth.BluetoothDevice.DEVICE_TYPE_LE:
                return 2;

            case android.bluetooth.BluetoothDevice.DEVICE_TYPE_DUAL:
                return 3;

            case android.bluetooth.BluetoothDevice.DEVICE_TYPE_UNKNOWN:
            default:
                return 0;
        }
    }

    /**
     * The argument is ignored, and the method has no effect.
     */
    @Override
    public void setBtleAddressType(@BluetoothAddressType.BluetoothAddressTypeEnum int addressType) {
    }

    @Override
    public void removeBond() {
        // removeBond is not public API, so it is invoked by reflection
        try {
            // Looks up the public no-argument removeBond method. Any exception, such as a missing
            // method, is logged here and not passed to the caller.
            mRawDevice.getClass().getMethod("removeBond", (Class[]) null).invoke(mRawDevice, (Object[]) null);

            Log.v(TAG, "removeBond OK");

        } catch (Exception e) {
            Log.e(TAG, "removeBond Exception", e);
            e.printStackTrace();
        }
    }

    @Override
    public boolean createBond() {
        try {
            // An exception is reported as false, the same result as a bond that could not be
            // started.
            return mRawDevice.createBond();

        } catch (Exception e) {
            Log.e(TAG, "createBond Exception", e);
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public BluetoothGattClient connectGattClient(
            Context aContext,
            Handler handler,
            BluetoothGattClientCallback callback,
            String tag) {

        BluetoothGattClient client;

        try {
            // A failure while constructing the client returns null, so callers must check the
            // result.
            client = new BluetoothGattClientAndroid(aContext, handler, mRawDevice, callback, tag);

        } catch (Exception e) {
            Log.e(TAG, "connectGattClient Exception", e);
            e.printStackTrace();
            client = null;
        }
        return client;
    }

    // ///////////////////////////////////////////////////////////////////////
    // BluetoothDeviceAndroid Overrides
    // ///////////////////////////////////////////////////////////////////////

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so an instance of a subclass is never equal to a plain
        // wrapper.
        if (o == null || getClass() != o.getClass()) return false;
        BluetoothDeviceAndroid that = (BluetoothDeviceAndroid) o;
        return mRawDevice.equals(that.mRawDevice);
    }

    @SuppressWarnings("SwitchStatementWithoutDefaultBranch")
    @Override
    @BluetoothDeviceBondState
    public int getBluetoothDeviceBondState() {
        int bondState;

        try {
            bondState = mRawDevice.getBondState();

        } catch (Exception e) {
            Log.e(TAG, "getBondState Exception", e);
            e.printStackTrace();
            // A failing query and an unrecognised state both return 3.
            return 3;
        }

        // Bonded, bonding and none map to 0, 1 and 2.
        switch (bondState) {
            case android.bluetooth.BluetoothDevice.BOND_BONDED:
                return 0;

            case android.bluetooth.BluetoothDevice.BOND_BONDING:
                return 1;

            case android.bluetooth.BluetoothDevice.BOND_NONE:
                return 2;
        }
        return 3;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, because both depend only on mRawDevice.
        return Objects.hash(mRawDevice);
    }

    @Override
    public String toString() {
        final String name = mRawDevice.getName();
        // A null name is shown as no-name.
        return "BluetoothDeviceAndroid [" + (name == null ? "no-name" : name) + "]";
    }

    // ///////////////////////////////////////////////////////////////////////
    // Package Methods
    // ///////////////////////////////////////////////////////////////////////

    android.bluetooth.BluetoothDevice getRawDevice() {
        // Gives other classes in this package direct access to the wrapped platform device.
        return mRawDevice;
    }
}
