/*
 * Builds the VALIDATE_FIRMWARE request for the first-generation bootloader and represents its
 * status-only response.
 */
package com.ralrevio.connector.packets.dfu.response;

/**
 * Asks the bootloader to check the received image against its CRC; a mismatch answers CRC_ERROR.
 * <p>Request: the single op code VALIDATE_FIRMWARE. The response carries only the status.
 */
public class DFUCPR_ValidateFirmwarePacket extends DFUCPR_Packet {

    DFUCPR_ValidateFirmwarePacket(DFUCPR_RspCode rspCode) {
        super(12, rspCode);
    }

    public static byte[] encodeRequest() {
        // Each call returns a fresh one-byte array holding 0x04.
        return new byte[] { DFUCP_OpCode.VALIDATE_FIRMWARE.getCode() };
    }
}
