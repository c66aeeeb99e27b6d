/*
 * Request whose one argument byte after the characteristic UUID turns notifications on or off. The
 * base class frames the UUID, and this class encodes and checks the flag.
 */
package com.ralrevio.connector.conn.devices.tnp.message;

import com.ralrevio.connector.conn.devices.tnp.types.WFTNPCharacteristicDefinition;

/**
 * Request with identifier 5: turns the notifications of a characteristic on or off. Payload: the
 * 16 byte characteristic UUID, then 1 (on) or 0 (off).
 */
public class WFTNPMessageEnableCharacteristicRequest extends WFTNPCharacteristicRequest {

    private boolean mEnable;

    public WFTNPMessageEnableCharacteristicRequest(WFTNPCharacteristicDefinition characteristic, boolean enable) {
        super(characteristic);
        mEnable = enable;
    }

    @Override
    public byte getIdentifier() {
        return 5;
    }

    @Override
    byte[] packArguments() {
        // The packed payload is therefore 17 bytes: the UUID, then 1 or 0.
        return new byte[]{(byte) (mEnable ? 1 : 0)};
    }

    @Override
    boolean unpackArguments(byte[] arguments) {
        // Only a single byte of 0 or 1 passes; e.g. [2] or [1, 0] return false, so the base class
        // sets error 8 and mEnable keeps its value.
        if (arguments.length != 1 || (arguments[0] != 0 && arguments[0] != 1)) {
            return false;
        }
        mEnable = arguments[0] == 1;
        return true;
    }

    @Override
    public String toString() {
        return "WFTNPMessageEnableCharacteristicRequest [" + getCharacteristic().getUuidString() + " enable=" + mEnable + "]";
    }
}
