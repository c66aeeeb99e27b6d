/*
 * Parses the first-generation bootloader's received-size answer and builds the request for it.
 */
package com.ralrevio.connector.packets.dfu.response;

import com.ralrevio.common.codecs.Decoder;

/**
 * Asks how many image bytes the bootloader has received.
 * <p>Request: the single op code REPORT_RECEIVED_IMAGE_SIZE. A successful response carries the
 * byte count as uint32; otherwise the size is -1.
 */
public class DFUCPR_ReportReceivedSizePacket extends DFUCPR_Packet {

    private final long mReceivedSize;

    DFUCPR_ReportReceivedSizePacket(DFUCPR_RspCode rspCode, Decoder decoder) {
        super(10, rspCode);
        // The uint32 is read only when the status is SUCCESS and at least four bytes are left.
        // Otherwise nothing more is consumed and the size stays -1, for example after a CRC_ERROR
        // status.
        mReceivedSize = (rspCode == DFUCPR_RspCode.SUCCESS && decoder.remaining() >= 4) ? decoder.uint32() : -1;
    }

    public static byte[] encodeRequest() {
        // Each call returns a fresh one-byte array holding 0x07.
        return new byte[] { DFUCP_OpCode.REPORT_RECEIVED_IMAGE_SIZE.getCode() };
    }

    @Override
    public String toString() {
        return "DFUCPR_ReportReceivedSizePacket [" + getRspCode() + " size=" + mReceivedSize + "]";
    }
}
