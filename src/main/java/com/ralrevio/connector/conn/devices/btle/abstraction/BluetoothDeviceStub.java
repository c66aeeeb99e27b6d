/*
 * Placeholder BluetoothDevice that stores only an address. GATT connection and bonding calls log
 * an error and report failure with a null client or false. The address-type setter does nothing,
 * and the type, bond-state and name getters return fixed values.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import android.content.Context;
import android.os.Handler;

import com.ralrevio.common.log.Log;

public class BluetoothDeviceStub implements BluetoothDevice {
	
	private static final String TAG = "BluetoothDeviceStub";
	
	private final String mBtAddress;
	
	public BluetoothDeviceStub(String btAddress) {
		mBtAddress = btAddress;
	}

	@Override
	public BluetoothGattClient connectGattClient(Context context, Handler platformHandler, BluetoothGattClientCallback gattClientCallback, String currentSub) {
		Log.e(TAG, "connectGattClient STUB");
		return null;
	}

	@Override
	public String getBtAddress() {
		return mBtAddress;
	}

	@Override
	public int getBtAddressType() {
		return 253;
	}

	@Override
	public void setBtleAddressType(int addressType) {
		// no-op
	}

	@Override
	public int getBluetoothDeviceType() {
		return 0;
	}

	@Override
	public int getBluetoothDeviceBondState() {
		return 3;
	}


    @Override
    public String getName() {
        return null;
    }

	@Override
	public boolean createBond() {
		Log.e(TAG, "createBond STUB");
		return false;
	}

	@Override
	public void removeBond() {
		Log.e(TAG, "removeBond STUB");
	}


	@Override
	public String toString() {
		return "BluetoothDeviceStub [" +
				"]";
	}

	
}
