/*
 * Builds the RECEIVE_FIRMWARE_IMAGE request for the later bootloader and represents its
 * status-only response.
 */
package com.ralrevio.connector.packets.dfu4.response;

/**
 * Asks the bootloader to receive the image on the DFU packet characteristic. The response comes
 * once the whole image has arrived.
 * <p>Request: the single op code RECEIVE_FIRMWARE_IMAGE. The response carries only the status.
 */
public class DFU4CPR_RecieveFirmwareImagePacket extends DFU4CPR_Packet {

    DFU4CPR_RecieveFirmwareImagePacket(DFU4CPR_RspCode rspCode) {
        super(18, rspCode);
    }

    public static byte[] encodeRequest() {
        // Each call returns a fresh one-byte array holding 0x03.
        return new byte[] { DFU4CP_OpCode.RECEIVE_FIRMWARE_IMAGE.getCode() };
    }
}
