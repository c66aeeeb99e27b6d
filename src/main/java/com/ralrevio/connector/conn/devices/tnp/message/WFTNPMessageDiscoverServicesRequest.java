/*
 * Request with no payload: packing yields null, and decoding only checks that nothing was
 * received.
 */
package com.ralrevio.connector.conn.devices.tnp.message;

/**
 * Request with identifier 1: asks for the services of the device. It has no payload.
 */
public class WFTNPMessageDiscoverServicesRequest extends WFTNPMessage {

    @Override
    public byte getIdentifier() {
        return 1;
    }

    @Override
    public byte[] packToNetworkData() {
        return null;
    }

    /**
     * A request carries no payload: any data is an error.
     */
    @Override
    public void unpackFromNetworkData(byte[] data) {
        // Null and empty data are both valid, and a single received byte is enough to set error 8.
        if (data != null && data.length != 0) {
            setErrorCode(8);
        }
    }

    @Override
    public String toString() {
        return "WFTNPMessageDiscoverServicesRequest []";
    }
}
