/*
 * Both sides of the DISABLE_DEBUG exchange: encodeRequest gives the single request byte, and
 * FCPR_Packet.decode builds this class from the response.
 */
package com.ralrevio.connector.packets.firmware.response;

/**
 * Turns off the firmware debug stream. Request: the single op code DISABLE_DEBUG. The response
 * carries only the
 * response code.
 */
public class FCPR_DisableDebugPacket extends FCPR_Packet {

    FCPR_DisableDebugPacket(FCPR_RspCode rspCode) {
        super(27, rspCode);
    }

    public static byte encodeRequest() {
        return FCP_OpCode.DISABLE_DEBUG.getCode();
    }
}
