/*
 * Builds the START_DFU request for the first-generation bootloader and represents its status-only
 * response.
 */
package com.ralrevio.connector.packets.dfu.response;

/**
 * Starts the update. The image size then goes to the DFU packet characteristic as one uint32.
 * <p>Request: the single op code START_DFU. The response carries only the status.
 */
public class DFUCPR_StartDfuPacket extends DFUCPR_Packet {

    DFUCPR_StartDfuPacket(DFUCPR_RspCode rspCode) {
        super(11, rspCode);
    }

    public static byte[] encodeRequest() {
        // The request is the single byte 0x01, with no size in it.
        return new byte[] { DFUCP_OpCode.START_DFU.getCode() };
    }
}
