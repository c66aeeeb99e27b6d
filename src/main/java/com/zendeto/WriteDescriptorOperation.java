/*
 * Writes a value to one descriptor of a GATT characteristic as a queued Operation. The
 * characteristic is resolved through ConnectedCharacteristic on the given connection, and the
 * descriptor is found by UUID. The result of writeDescriptor is returned as the operation's
 * result.
 */
package com.zendeto;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

import java.util.UUID;

public class WriteDescriptorOperation implements Operation {
    private String serviceId;
    private String characteristicId;
    private BluetoothGatt connection;
    private String descriptorId;
    private byte[] value;

    public WriteDescriptorOperation(String serviceId,String characteristicId,BluetoothGatt connection,String descriptorId, byte[] value) {
        this.serviceId = serviceId;
        this.characteristicId = characteristicId;
        this.connection = connection;
        this.descriptorId = descriptorId;
        this.value = value;
    }

    @Override
    public boolean execute() {
        Log.i(" SuffBtle - WriteDescriptorOperation", "execute: executing " + serviceId + " " + characteristicId + " " +descriptorId);
        ConnectedCharacteristic resolved = new ConnectedCharacteristic(connection,serviceId,characteristicId).invoke();
        BluetoothGattCharacteristic characteristic = resolved.getCharacteristic();
        // descriptorId must be a full UUID string; UUID.fromString throws IllegalArgumentException
        // otherwise, and nothing here catches it.
        UUID descId = UUID.fromString(descriptorId);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descId);

        // A characteristic without this descriptor ends the operation as failed, with no write
        // issued.
        if(descriptor == null){
            Log.i(" SuffBtle - WriteDescriptorOperation", "execute: Could not get descriptor " + descriptorId);
            return false;
        }
        
        descriptor.setValue(value);
        BluetoothGatt characteristicConnection = resolved.getConnection();
        // The result of writeDescriptor is returned, so true means the stack accepted the write.
        return characteristicConnection.writeDescriptor(descriptor);
    }

}
