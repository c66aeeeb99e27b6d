/*
 * Builds the two-byte INITIALIZE_DFU_PARAMS request of the later bootloader and represents its
 * status-only response.
 */
package com.ralrevio.connector.packets.dfu4.response;

/**
 * Brackets the init packet sent on the DFU packet characteristic.
 * <p>Request: op code INITIALIZE_DFU_PARAMS and one byte, 0 before the init packet and 1 after
 * it. The bootloader answers only the second with a status.
 */
public class DFU4CPR_InitDfuParamsPacket extends DFU4CPR_Packet {

    DFU4CPR_InitDfuParamsPacket(DFU4CPR_RspCode rspCode) {
        super(16, rspCode);
    }

    /**
     * @param startOrComplete 0 to start the init packet, 1 to complete it
     */
    public static byte[] encodeRequest(byte startOrComplete) {
        // The parameter is passed through without checking, so encodeRequest((byte) 1) gives the
        // bytes 0x02, 0x01.
        return new byte[] { DFU4CP_OpCode.INITIALIZE_DFU_PARAMS.getCode(), startOrComplete };
    }
}
