/*
 * Decodes item-upload responses and builds the requests that make up an upload sequence. Begin
 * (0x1f) announces the item, send-chunk (0x20) carries numbered data, and finish (0x21) gives the
 * total size and a CRC-16 of the whole data. Cancel (0x23) and processing-status (0x24) are
 * single-byte requests. Each response is parsed by an opcode equal to that of the request it
 * answers. Fields the opcode does not carry keep a default, and the error value is read against
 * the GCUDCP_UploadErrorCode constants.
 */
package com.ralrevio.connector.packets.gymconn.udcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.connector.capabilities.fitequip.FEUserDataControlPoint;
import com.ralrevio.connector.data.BTLEDataStream;
import com.ralrevio.connector.packets.Packet;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class GCUDCPR_ItemUploadPacket extends GCUDCPR_Packet {
    private final int mOpCode;
    private final int mFatalUploadIssues;
    private final int mWarningUploadIssues;
    private final int mUploadErrorCode;
    private final int mUploadItemProcessingProgress;
    private final int mChunkSequenceNumber;
    /**
     * Boxed so that responses without an item ID can report null instead of a number.
     */
    private final Integer mItemType;

    protected GCUDCPR_ItemUploadPacket(int opCode, int pfc, Decoder dec) throws Packet.PacketDecodingError {
        super(199, pfc);
        // The defaults are -1 for the counts, the progress and the sequence number, 0 (NONE) for
        // the error, and null for the item type. An opcode not handled below, such as 0x22, reads
        // nothing and keeps all of them.
        int fatalUploadIssues = -1;
        int warningUploadIssues = -1;
        int uploadErrorCode = 0;
        int uploadItemProcessingProgress = -1;
        int chunkSequenceNumber = -1;
        mOpCode = opCode;

        Integer itemType = null;

        switch (opCode) {
            case 0x00: // rfu
            case 0x01: // rfu
            case 0x0b: // rfu
            case 0x33: // rfu
            case 0x34: // rfu
                // Reserved opcodes fail before any byte is consumed.
                throw new Packet.PacketDecodingError("GCUDCPR_ItemUploadPacket invalid opCode " + opCode);

            case 0x1f: // Begin Upload Item
            case 0x21: // finish Upload Item
                // Begin and finish responses share one layout: a 16-bit item ID, then an 8-bit
                // error code.
                itemType = dec.uint16(); // Upload Item ID
                uploadErrorCode = dec.uint8();
                break;

            case 0x20: // Send Chunk
                // For a chunk response, the sequence number comes before the error code.
                chunkSequenceNumber = dec.uint8();
                uploadErrorCode = dec.uint8();
                break;

            case 0x23: // Cancel Upload Response
                itemType = dec.uint16(); // Item ID
                // A cancel response carries no error byte, so the error is fixed at 0.
                uploadErrorCode = 0;
                break;

            case 0x24: // Get Upload Processing Status Response
                // The order on the wire is progress, then the fatal issue count, then the warning
                // issue count, one byte each.
                uploadItemProcessingProgress = dec.uint8();
                fatalUploadIssues = dec.uint8();
                warningUploadIssues = dec.uint8();
                break;
        }

        mFatalUploadIssues = fatalUploadIssues;
        mWarningUploadIssues = warningUploadIssues;
        mUploadErrorCode = uploadErrorCode;
        mUploadItemProcessingProgress = uploadItemProcessingProgress;
        mChunkSequenceNumber = chunkSequenceNumber;
        mItemType = itemType;
    }

    /**
     * @see GCUDCP_UploadErrorCode.GCUDCP_UploadErrorCodeEnum
     */
    public int getError() {
        return mUploadErrorCode;
    }

    public int getFatalUploadIssues() {
        return mFatalUploadIssues;
    }

    /**
     * A 16-bit unsigned integer representing the type of the upload item, or null if the packet carries none.
     */
    public Integer getItemType() {
        return mItemType;
    }

    public int getOpCode() {
        return mOpCode;
    }

    public int getProcessingProgress() {
        return mUploadItemProcessingProgress;
    }

    public int getSeqNumber() {
        return mChunkSequenceNumber;
    }

    public int getWarningUploadIssues() {
        return mWarningUploadIssues;
    }

    /**
     * The request layout is opcode 0x1f, a 16-bit item type, a 16-bit vendor and an 8-bit format
     * ID.
     */
    public static byte[] encodeBeginUploadReq(FEUserDataControlPoint.FEUploadItem item) {
        Encoder enc = new Encoder();
        enc.uint8(0x1f);
        enc.uint16(item.getItemType());
        enc.uint16(item.getVendor());
        enc.uint8(item.getItemFormatID());
        return enc.toByteArray();
    }

    public static byte[] encodeFinishUploadReq(FEUserDataControlPoint.FEUploadItem item) {
        // Size and CRC both cover the whole upload data, not one chunk: a 1000-byte item sends
        // size 1000 however it was split into chunks.
        long uploadSize = item.getUploadData().length;
        int crc = BTLEDataStream.computeCRC16(item.getUploadData());

        Encoder enc = new Encoder();
        enc.uint8(0x21);
        enc.uint16(item.getItemType());
        // The int length is widened to long to fit the 32-bit size field.
        enc.uint32(uploadSize);
        enc.uint16(crc);
        return enc.toByteArray();
    }

    /**
     * Cancel and status requests are just the opcode, returned as a single byte rather than an
     * array.
     */
    public static byte encodeCancelReq() {
        return 0x23;
    }

    public static byte encodeGetUploadProcessingStatusReq() {
        return 0x24;
    }

    /**
     * The sequence number goes out as one unsigned byte, followed by the chunk bytes.
     */
    public static byte[] encodeSendChunkReq(int seqNumber, byte[] buffer) {
        Encoder enc = new Encoder();
        enc.uint8(0x20);
        enc.uint8(seqNumber);
        enc.bytes(buffer);
        return enc.toByteArray();
    }

    @Override
    public String toString() {
        return "GCUDCPR_ItemUploadPacket []";
    }

    /**
     * These are the values getError is compared against. 0 (NONE) is also the default the decoder
     * uses when a response carries no error byte.
     */
    public static class GCUDCP_UploadErrorCode {
        public static final int NONE = 0;
        public static final int TEMPORARILY_BUSY = 1;
        public static final int UNSUPPORTED_UPLOAD_ITEM = 30;
        public static final int UNSUPPORTED_UPLOAD_ITEM_FORMAT = 31;
        public static final int WRONG_STATE = 32;
        public static final int NO_UPLOAD_IN_PROGRESS = 50;
        public static final int NO_UPLOAD_IN_PROGRESS_PREV_INACTIVITY_TIMEOUT_FAIL = 51;

        public static final int NO_UPLOAD_IN_PROGRESS_PREV_UPLOAD_TIMEOUT_FAIL = 52;
        public static final int FAILURE_BAD_SEQ_NUM = 60;
        public static final int FAILURE_MAXIMUM_UPLOAD_SIZE_EXCEEDED = 61;

        public static final int FAILURE_INACTIVITY_TIMEOUT = 62;
        public static final int FAILURE_UPLOAD_TIMEOUT = 63;
        public static final int FAILURE_UPLOAD_ITEM_TYPE_MISMATCH = 64;
        public static final int USER_CANCELED = 70;
        public static final int COMPLETE_BUT_SIZE_MISMATCH = 80;
        public static final int COMPLETE_BUT_CRC_MISMATCH = 81;
        public static final int REMOVED_90 = 90;
        public static final int REMOVED_91 = 91;
        public static final int REMOVED_92 = 92;
        public static final int INTERNAL_FAILURE_PEER_RESPONSE_SIZE = 200;
        public static final int INTERNAL_FAILURE_PEER_RESPONSE_MISMATCH = 201;
        public static final int INTERNAL_FAILURE_PEER_RESPONSE_TIMEOUT = 202;
        public static final int INTERNAL_FAILURE_PEER_RESPONSE_BAD_SEQ_NUM = 203;
        public static final int INTERNAL_FAILURE_BUFFER_FULL = 204;

        /**
         * A source-retention marker with no members, discarded by the compiler.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface GCUDCP_UploadErrorCodeEnum {
        }

    }

}
