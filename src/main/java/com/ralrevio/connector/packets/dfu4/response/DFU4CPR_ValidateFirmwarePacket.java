/*
 * Builds the VALIDATE_FIRMWARE request for the later bootloader and represents its status-only
 * response.
 */
package com.ralrevio.connector.packets.dfu4.response;

/**
 * Asks the bootloader to check the received image against its init packet; a mismatch answers
 * CRC_ERROR.
 * <p>Request: the single op code VALIDATE_FIRMWARE. The response carries only the status.
 */
public class DFU4CPR_ValidateFirmwarePacket extends DFU4CPR_Packet {

    DFU4CPR_ValidateFirmwarePacket(DFU4CPR_RspCode rspCode) {
        super(21, rspCode);
    }

    public static byte[] encodeRequest() {
        // Each call returns a fresh one-byte array holding 0x04.
        return new byte[] { DFU4CP_OpCode.VALIDATE_FIRMWARE.getCode() };
    }
}
