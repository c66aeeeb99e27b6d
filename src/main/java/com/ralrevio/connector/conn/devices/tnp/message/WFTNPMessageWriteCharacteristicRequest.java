/*
 * Write request whose arguments are the raw value bytes after the characteristic UUID. Any length,
 * including zero, is accepted when decoding.
 */
package com.ralrevio.connector.conn.devices.tnp.message;

import com.ralrevio.connector.conn.devices.tnp.types.WFTNPCharacteristicDefinition;

/**
 * Request with identifier 4: writes a value to a characteristic. Payload: the 16 byte
 * characteristic UUID, then the value.
 */
public class WFTNPMessageWriteCharacteristicRequest extends WFTNPCharacteristicRequest {

    private byte[] mData;

    public WFTNPMessageWriteCharacteristicRequest(WFTNPCharacteristicDefinition characteristic, byte[] data) {
        super(characteristic);
        // Copied at construction, and null becomes an empty value, so packing then yields just the
        // UUID.
        mData = (data != null) ? data.clone() : new byte[0];
    }

    @Override
    public byte getIdentifier() {
        return 4;
    }

    @Override
    byte[] packArguments() {
        return mData;
    }

    @Override
    boolean unpackArguments(byte[] arguments) {
        // Never fails: every byte after the UUID becomes the value.
        mData = arguments;
        return true;
    }

    @Override
    public String toString() {
        return "WFTNPMessageWriteCharacteristicRequest [" + getCharacteristic().getUuidString() + " data="
                + encodedHexStringFromByteArray(mData, true) + "]";
    }
}
