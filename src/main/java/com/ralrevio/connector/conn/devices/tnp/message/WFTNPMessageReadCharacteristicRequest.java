/*
 * Read request with no arguments, so its payload is only the characteristic UUID that the base
 * class frames.
 */
package com.ralrevio.connector.conn.devices.tnp.message;

import com.ralrevio.connector.conn.devices.tnp.types.WFTNPCharacteristicDefinition;

/**
 * Request with identifier 3: asks for the value of a characteristic. Payload: the 16 byte
 * characteristic UUID.
 */
public class WFTNPMessageReadCharacteristicRequest extends WFTNPCharacteristicRequest {

    public WFTNPMessageReadCharacteristicRequest(WFTNPCharacteristicDefinition characteristic) {
        super(characteristic);
    }

    @Override
    public byte getIdentifier() {
        return 3;
    }

    @Override
    byte[] packArguments() {
        // Empty, which makes the packed payload exactly the 16 UUID bytes.
        return new byte[0];
    }

    @Override
    boolean unpackArguments(byte[] arguments) {
        // Any byte after the UUID makes the request invalid, and the base class then sets error 8.
        return arguments.length == 0;
    }

    @Override
    public String toString() {
        return "WFTNPMessageReadCharacteristicRequest [" + getCharacteristic().getUuidString() + "]";
    }
}
