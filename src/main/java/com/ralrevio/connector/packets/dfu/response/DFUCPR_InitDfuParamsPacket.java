/*
 * Builds the INITIALIZE_DFU_PARAMS request for the first-generation bootloader and represents its
 * status-only response.
 */
package com.ralrevio.connector.packets.dfu.response;

/**
 * Announces the init packet (the image CRC), which follows on the DFU packet characteristic.
 * <p>Request: the single op code INITIALIZE_DFU_PARAMS. The response carries only the status.
 */
public class DFUCPR_InitDfuParamsPacket extends DFUCPR_Packet {

    DFUCPR_InitDfuParamsPacket(DFUCPR_RspCode rspCode) {
        super(8, rspCode);
    }

    public static byte[] encodeRequest() {
        // Each call returns a fresh one-byte array holding 0x02.
        return new byte[] { DFUCP_OpCode.INITIALIZE_DFU_PARAMS.getCode() };
    }
}
