/*
 * Represents the response to CONNECTION_APP_NAME with its connection id. It builds the request by
 * passing the op code, the connection id and the name to encodeStringRequest.
 */
package com.ralrevio.connector.packets.wccp;

/**
 * Tells the device the name of the app asking for the connection. Request: op code
 * CONNECTION_APP_NAME, the connection id as uint8, then the name as NUL-terminated UTF-8 cut to fit
 * one write.
 */
public class WCCPR_ConnectionAppNamePacket extends WCCPR_Packet {

    WCCPR_ConnectionAppNamePacket(WCCPR_RspCode rspCode, int connectionId) {
        super(97, rspCode, connectionId);
    }

    /**
     * @return the request, or null when the name is null
     */
    public static byte[] encodeRequest(int connectionId, String appName) {
        return encodeStringRequest(WCCP_OpCode.CONNECTION_APP_NAME, connectionId, appName);
    }
}
