/*
 * Writes a byte array to one GATT characteristic as a queued Operation. On each execute it
 * resolves the characteristic on the given connection through ConnectedCharacteristic, picks the
 * write type from the characteristic's properties, then sets the value and issues the write.
 */
package com.zendeto;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

class WriteCharacteristicOperation implements Operation {
    private String deviceId;
    private String serviceId;
    private String characteristicId;
    private BluetoothGatt connection;
    private byte[] data;

    public WriteCharacteristicOperation(String deviceId,String serviceId,String characteristicId,BluetoothGatt connection,byte[] data) {
        this.deviceId = deviceId;
        this.serviceId = serviceId;
        this.characteristicId = characteristicId;
        this.connection = connection;
        this.data = data;
    }

    @Override
    public boolean execute() {
        try {
            Log.i("SuffBtle - WriteCharacteristicOperation", "execute: executing " + deviceId + " " + serviceId + " " +characteristicId);
            // The characteristic is looked up again on every execute, so it reflects the
            // connection's current services.
            ConnectedCharacteristic resolved = new ConnectedCharacteristic(connection,serviceId,characteristicId).invoke();
            BluetoothGattCharacteristic characteristic = resolved.getCharacteristic();
            configureWrite(characteristic);

            // A failed setValue is only logged. The write is still issued.
            if(!characteristic.setValue(data)) {
            	Log.i("SuffBtle - WriteCharacteristicOperation", "execute: could not set value.");
            } 
            BluetoothGatt conn = resolved.getConnection();
            // The result of writeCharacteristic is returned, so true means the stack accepted the write.
            return conn.writeCharacteristic(characteristic);
        }
        catch (NullPointerException e) {
        	// A NullPointerException raised while resolving or writing is logged and reported as a
        	// failed write.
        	Log.i("SuffBtle - WriteCharacteristicOperation", "execute: "+e);
            return false;
        }
    }

    private void configureWrite(BluetoothGattCharacteristic characteristic) {
        int properties = characteristic.getProperties();
        // With-response writes are preferred when both kinds are supported. If neither property is
        // set, the write type is left unchanged.
        if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }
        else if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        }
    }

}
