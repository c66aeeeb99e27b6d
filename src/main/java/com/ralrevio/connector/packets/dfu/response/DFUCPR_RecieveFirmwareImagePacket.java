/*
 * Builds the RECEIVE_FIRMWARE_IMAGE request for the first-generation bootloader and represents its
 * status-only response.
 */
package com.ralrevio.connector.packets.dfu.response;

/**
 * Asks the bootloader to receive the image on the DFU packet characteristic. The response comes
 * once the whole image has arrived.
 * <p>Request: the single op code RECEIVE_FIRMWARE_IMAGE. The response carries only the status.
 */
public class DFUCPR_RecieveFirmwareImagePacket extends DFUCPR_Packet {

    DFUCPR_RecieveFirmwareImagePacket(DFUCPR_RspCode rspCode) {
        super(9, rspCode);
    }

    public static byte[] encodeRequest() {
        // Each call returns a fresh one-byte array holding 0x03.
        return new byte[] { DFUCP_OpCode.RECEIVE_FIRMWARE_IMAGE.getCode() };
    }
}
