/*
 * Builds the request that gives the device the phone's name and holds the device's response to it.
 * The encoding, with its 17-byte cut and trailing NUL, is shared with the other setup strings
 * through WCCPR_Packet.encodeStringRequest.
 */
package com.ralrevio.connector.packets.wccp;

/**
 * Tells the device the name of the phone asking for the connection. Request: op code
 * CONNECTION_DEVICE_NAME, the connection id as uint8, then the name as NUL-terminated UTF-8 cut to
 * fit one write.
 */
public class WCCPR_ConnectionDeviceNamePacket extends WCCPR_Packet {

    WCCPR_ConnectionDeviceNamePacket(WCCPR_RspCode rspCode, int connectionId) {
        super(100, rspCode, connectionId);
    }

    /**
     * @return the request, or null when the name is null
     */
    public static byte[] encodeRequest(int connectionId, String deviceName) {
        return encodeStringRequest(WCCP_OpCode.CONNECTION_DEVICE_NAME, connectionId, deviceName);
    }
}
