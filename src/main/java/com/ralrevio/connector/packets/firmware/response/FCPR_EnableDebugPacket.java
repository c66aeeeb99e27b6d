/*
 * Both sides of the ENABLE_DEBUG exchange: encodeRequest gives the single request byte, and
 * FCPR_Packet.decode builds this class from the response.
 */
package com.ralrevio.connector.packets.firmware.response;

/**
 * Turns on the firmware debug stream. Request: the single op code ENABLE_DEBUG. The response
 * carries only the
 * response code.
 */
public class FCPR_EnableDebugPacket extends FCPR_Packet {

    FCPR_EnableDebugPacket(FCPR_RspCode rspCode) {
        super(29, rspCode);
    }

    public static byte encodeRequest() {
        return FCP_OpCode.ENABLE_DEBUG.getCode();
    }
}
