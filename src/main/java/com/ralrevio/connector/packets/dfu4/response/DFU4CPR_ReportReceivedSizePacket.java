/*
 * Parses the later bootloader's received-size answer and builds the request for it.
 */
package com.ralrevio.connector.packets.dfu4.response;

import com.ralrevio.common.codecs.Decoder;

/**
 * Asks how many image bytes the bootloader has received.
 * <p>Request: the single op code REPORT_RECEIVED_IMAGE_SIZE. A successful response carries the
 * byte count as uint32; otherwise the size is -1.
 */
public class DFU4CPR_ReportReceivedSizePacket extends DFU4CPR_Packet {

    private final long mReceivedSize;

    DFU4CPR_ReportReceivedSizePacket(DFU4CPR_RspCode rspCode, Decoder decoder) {
        super(19, rspCode);
        // The uint32 is read only when the status is SUCCESS and at least four bytes are left.
        // Otherwise nothing more is consumed and the size stays -1, for example after a CRC_ERROR
        // status.
        mReceivedSize = (rspCode == DFU4CPR_RspCode.SUCCESS && decoder.remaining() >= 4) ? decoder.uint32() : -1;
    }

    public static byte[] encodeRequest() {
        // Each call returns a fresh one-byte array holding 0x07.
        return new byte[] { DFU4CP_OpCode.REPORT_RECEIVED_IMAGE_SIZE.getCode() };
    }

    @Override
    public String toString() {
        return "DFU4CPR_ReportReceivedSizePacket [" + getRspCode() + " size=" + mReceivedSize + "]";
    }
}
