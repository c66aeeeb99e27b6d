/*
 * Shared framing for requests about one characteristic. packToNetworkData puts the
 * characteristic's UUID bytes before what packArguments returns. unpackFromNetworkData splits a
 * payload at byte 16 and hands the rest to unpackArguments. Subclasses only define and check their
 * argument bytes, and every decoding failure becomes error code 8.
 */
package com.ralrevio.connector.conn.devices.tnp.message;

import com.ralrevio.connector.conn.devices.tnp.types.WFTNPCharacteristicDefinition;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Base of the requests about one characteristic. Payload: the 16 byte characteristic UUID, then
 * the request's own bytes.
 */
abstract class WFTNPCharacteristicRequest extends WFTNPMessage {

    /**
     * Not final because decoding a received payload replaces it.
     */
    private WFTNPCharacteristicDefinition mCharacteristic;

    WFTNPCharacteristicRequest(WFTNPCharacteristicDefinition characteristic) {
        mCharacteristic = characteristic;
    }

    WFTNPCharacteristicDefinition getCharacteristic() {
        return mCharacteristic;
    }

    /**
     * @return the bytes after the UUID
     */
    abstract byte[] packArguments();

    /**
     * Reads the bytes after the UUID.
     *
     * @return false if they are not valid for this request
     */
    abstract boolean unpackArguments(byte[] arguments);

    @Override
    public byte[] packToNetworkData() {
        final byte[] uuid = mCharacteristic.getUuidBytes();
        final byte[] arguments = packArguments();
        return ByteBuffer.allocate(uuid.length + arguments.length).put(uuid).put(arguments).array();
    }

    @Override
    public void unpackFromNetworkData(byte[] data) {
        // Fewer than 16 bytes cannot hold a UUID, so the old characteristic is kept and error 8 is
        // set.
        if (data == null || data.length < 16) {
            setErrorCode(8);
            return;
        }
        final byte[] uuid = Arrays.copyOf(data, 16);
        // The decoded definition has no service, and its text is the 32 hex digits with dashes
        // added.
        mCharacteristic = new WFTNPCharacteristicDefinition(uuid, formatUuid(encodedHexStringFromByteArray(uuid, false)), null);
        // Exactly 16 bytes leave an empty argument array, which read requests accept and enable
        // requests reject.
        if (!unpackArguments(Arrays.copyOfRange(data, 16, data.length))) {
            setErrorCode(8);
        }
    }
}
