/*
 * A queued read of one characteristic on one GATT connection. It resolves the characteristic,
 * turns on local notifications for it and then starts the read. The value arrives in AndroidBtle's
 * onCharacteristicRead, which completes the operation.
 */
package com.zendeto;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

class ReadCharacteristicOperation implements Operation {
    private BluetoothGatt connection;
    /**
     * Used only in log messages.
     */
    private String deviceId;
    private String serviceId;
    private String characteristicId;

    public ReadCharacteristicOperation(String deviceId, String serviceId, String characteristicId, BluetoothGatt connection) {
        this.deviceId = deviceId;
        this.serviceId = serviceId;
        this.characteristicId = characteristicId;
        this.connection = connection;
    }

    @Override
    public boolean execute() {
        try {
            Log.i("SuffBtle - ReadCharacteristicOperation", "execute: executing " + deviceId + " " + serviceId + " " + characteristicId);
            ConnectedCharacteristic c = new ConnectedCharacteristic(connection, serviceId, characteristicId).invoke();
            c.getConnection().setCharacteristicNotification(c.getCharacteristic(), true);
            Log.i("SuffBtle - ReadCharacteristicOperation", "execute: characteristic: " + c.getCharacteristic());
            // Returns false when the stack does not accept the read, so the manager tries the next
            // operation. A failed lookup throws NullPointerException and also returns false.
            if (!c.getConnection().readCharacteristic(c.getCharacteristic())) {
                Log.i("SuffBtle - ReadCharacteristicOperation", "execute: could not read");
                return false;
            }
            return true;
        }
        catch (NullPointerException e) {
            Log.i("SuffBtle - ReadCharacteristicOperation", "execute: " + e);
            return false;
        }

    }
}
