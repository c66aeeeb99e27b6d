/*
 * Builds the two-byte START_DFU request of the later bootloader and represents its status-only
 * response.
 */
package com.ralrevio.connector.packets.dfu4.response;

/**
 * Starts the update.
 * <p>Request: op code START_DFU and the image type as uint8. The image sizes then go to the DFU
 * packet characteristic. The response carries only the status.
 */
public class DFU4CPR_StartDfuPacket extends DFU4CPR_Packet {

    DFU4CPR_StartDfuPacket(DFU4CPR_RspCode rspCode) {
        super(20, rspCode);
    }

    public static byte[] encodeRequest(DFU4CP_ReqCode imageType) {
        // REQ_OP_CODE_APP gives the bytes 0x01, 0x04. A null imageType throws
        // NullPointerException.
        return new byte[] { DFU4CP_OpCode.START_DFU.getCode(), imageType.getCode() };
    }
}
