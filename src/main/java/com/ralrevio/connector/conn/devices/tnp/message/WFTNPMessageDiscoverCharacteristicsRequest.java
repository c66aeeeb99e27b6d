/*
 * Request whose whole payload is a service UUID. Packing copies the service's UUID bytes, and
 * unpacking rebuilds a service definition from them.
 */
package com.ralrevio.connector.conn.devices.tnp.message;

import com.ralrevio.connector.conn.devices.tnp.types.WFTNPServiceDefinition;

import java.util.Arrays;

/**
 * Request with identifier 2: asks for the characteristics of a service. Payload: the 16 byte
 * service UUID.
 */
public class WFTNPMessageDiscoverCharacteristicsRequest extends WFTNPMessage {

    private WFTNPServiceDefinition mService;

    public WFTNPMessageDiscoverCharacteristicsRequest(WFTNPServiceDefinition service) {
        mService = service;
    }

    @Override
    public byte getIdentifier() {
        return 2;
    }

    @Override
    public byte[] packToNetworkData() {
        // A clone, so the sent array is separate from the service's own bytes.
        return mService.getUuid().clone();
    }

    @Override
    public void unpackFromNetworkData(byte[] data) {
        // Only exactly 16 bytes are accepted; anything else sets error 8 and keeps the old
        // service.
        if (data == null || data.length != 16) {
            setErrorCode(8);
            return;
        }
        final byte[] uuid = Arrays.copyOf(data, 16);
        // The rebuilt service starts with no characteristics.
        mService = new WFTNPServiceDefinition(uuid, formatUuid(encodedHexStringFromByteArray(uuid, false)));
    }

    @Override
    public String toString() {
        return "WFTNPMessageDiscoverCharacteristicsRequest [service=" + mService.getUuidString() + "]";
    }
}
