/*
 * Turns an incoming file transfer packet into a typed object. create reads the leading op code
 * byte and passes the same decoder, now on the packet body, to the codec for that op code. That
 * codec builds a BFilePacket subclass or returns null. Op codes the app only sends are logged as
 * unexpected, codes outside the table are logged as unknown, and both yield null. The OpCode
 * constants are also written as the first byte of outgoing packets by the sibling encoders, such
 * as the start and stop transfer codecs.
 */
package com.ralrevio.connector.packets.bolt.file;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.packets.Packet;

/**
 * Base of the file transfer packets (characteristic 0xE036). The first byte is the op code; the
 * multi-part messages (requests, file infos and file data) travel as blobs whose last packet has
 * the _LAST op code.
 */
public abstract class BFilePacket extends Packet {

    private static final String TAG = "BFilePacket";

    /**
     * Wire values of the first byte of every packet on this characteristic. Each _LAST value marks
     * the final packet of a multi-part blob, and each _RSP value is an answer from the device.
     */
    public static class OpCode {
        public static final int GET_INFOS = 1;
        public static final int GET_INFOS_LAST = 2;
        public static final int GET_INFOS_RSP = 3;
        public static final int FILE_INFOS = 4;
        public static final int FILE_INFOS_LAST = 5;
        public static final int START_TRANSFER = 6;
        public static final int START_TRANSFER_LAST = 7;
        public static final int START_TRANSFER_RSP = 8;
        public static final int STOP_TRANSFER = 9;
        public static final int FILE_DATA = 10;
        public static final int FILE_DATA_LAST = 11;
        public static final int FILE_DATA_RSP = 12;
        public static final int MTU_VALIDATION = 13;
        public static final int UNKNOWN_OP_CODE = 14;
    }

    protected BFilePacket(int packetType) {
        super(packetType);
    }

    /**
     * Reads the op code and hands the rest to the codec.
     *
     * @return the packet, or null for an op code the app only sends, an unknown one, or data that
     *         does not decode
     */
    public static BFilePacket create(Decoder decoder) {
        // Consuming the op code here is what lets every codec below start reading at the body.
        int opCode = decoder.uint8();
        switch (opCode) {
        case OpCode.GET_INFOS_RSP:
            return BFileGetInfosCodec.decodeGetFileInfosRsp(decoder);
        case OpCode.FILE_INFOS:
            return BFileInfosCodec.decodeFileInfosPart(decoder, false);
        case OpCode.FILE_INFOS_LAST:
            return BFileInfosCodec.decodeFileInfosPart(decoder, true);
        case OpCode.START_TRANSFER_RSP:
            return BFileStartTransferCodec.decodeRsp(decoder);
        // STOP_TRANSFER has no _RSP variant: the device answers with the request's own op code, so
        // it decodes as a response.
        case OpCode.STOP_TRANSFER:
            return BFileStopTransferPacket.decodeRsp(decoder);
        case OpCode.FILE_DATA:
            return BFileDataCodec.decodeFileDataPacket(decoder, false);
        case OpCode.FILE_DATA_LAST:
            return BFileDataCodec.decodeFileDataPacket(decoder, true);
        case OpCode.FILE_DATA_RSP:
            return BFileDataCodec.decodeFileDataRsp(decoder);
        case OpCode.MTU_VALIDATION:
            return BFileMtuValidationCodec.decodeRsp(decoder);
        case OpCode.UNKNOWN_OP_CODE:
            return BFileUnknownOpCodeCodec.decodeRsp(decoder);
        // Requests the app builds itself; getting one back is logged separately from a truly
        // unknown code, though both give null.
        case OpCode.GET_INFOS:
        case OpCode.GET_INFOS_LAST:
        case OpCode.START_TRANSFER:
        case OpCode.START_TRANSFER_LAST:
            Log.e(TAG, "create unexpected op code", opCode);
            return null;
        default:
            Log.e(TAG, "create unknown op code", opCode);
            return null;
        }
    }
}
