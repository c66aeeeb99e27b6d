/*
 * Builds the start transfer request and decodes its answer. encodeReqParts writes the request
 * fields into one payload and lets BlobUtils split it into packets under the request id. decodeRsp
 * is reached from BFilePacket.create once the op code byte is consumed. It decodes the standard
 * blob response first, then parses that response's custom bytes into a Rsp. The two enums map the
 * wire codes for the operation and the result. A Rsp can hold a null result, either because the
 * custom part is short or because the code is unknown, so callers must check getResult before
 * calling success().
 */
package com.ralrevio.connector.packets.bolt.file;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;
import com.ralrevio.connector.packets.bolt.blob.StdBlobReceiver;
import com.ralrevio.connector.packets.bolt.blob.StdBlobRsp;

/**
 * Starts a file transfer. The request travels as a blob (START_TRANSFER packets ended by
 * START_TRANSFER_LAST) under the transfer's request id; its payload is the format (0), the
 * operation as uint8, flags as uint8 (bit 0: the app takes zipped data), the file offset as
 * uint64 and the remote path (NUL terminated). The device answers with START_TRANSFER_RSP, a
 * standard blob response whose custom bytes are the result as uint8, flags as uint8 (bit 0: the
 * data will be zipped, bit 1: pushed data is acknowledged chunk by chunk) and the size as uint64:
 * the bytes to pull, or where a push resumes.
 */
public class BFileStartTransferCodec {

    private static final String TAG = "BFileStartTransferCodec";

    /**
     * Its code is written as the operation byte of the request; NONE still sends a byte, value 0.
     */
    public enum BFileOperation {
        NONE(0),
        PULL(1),
        PUSH(2),
        DELETE(3);

        private final int code;

        BFileOperation(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Maps the first custom byte of the answer; only SUCCESS makes success() true.
     */
    public enum BFileStartTransferResult {
        SUCCESS(0),
        FILE_NOT_FOUND(1),
        OFFSET_AT_END(2),
        BUSY(3),
        FAILED(4);

        private final int code;

        BFileStartTransferResult(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public boolean success() {
            return this == SUCCESS;
        }

        /** @return the result, or null for an unknown code */
        public static BFileStartTransferResult fromCode(int code) {
            // Linear scan over the five constants, e.g. code 3 gives BUSY and code 7 gives null.
            for (BFileStartTransferResult result : values()) {
                if (result.code == code) {
                    return result;
                }
            }
            return null;
        }
    }

    /**
     * Keeps the standard blob response as decoded, next to the fields parsed from its custom
     * bytes; all fields are final.
     */
    public static class Rsp extends BFilePacket {

        private final StdBlobRsp mStdBlobRsp;
        private final BFileStartTransferResult mResult;
        private final boolean mZip;
        private final boolean mPushSupportsResponses;
        private final long mSize;

        Rsp(StdBlobRsp stdBlobRsp, BFileStartTransferResult result, boolean zip, boolean pushSupportsResponses,
                long size) {
            super(225);
            mStdBlobRsp = stdBlobRsp;
            mResult = result;
            mZip = zip;
            mPushSupportsResponses = pushSupportsResponses;
            mSize = size;
        }

        public StdBlobRsp getStdBlobRsp() {
            return mStdBlobRsp;
        }

        /** @return the result, or null when the response carries none or an unknown one */
        public BFileStartTransferResult getResult() {
            return mResult;
        }

        /** @return true when the data will be zipped chunk by chunk */
        public boolean zip() {
            return mZip;
        }

        /**
         * True when bit 1 (0x02) of the answer's flags is set; always false when the custom part
         * was under 10 bytes.
         */
        public boolean isPushSupportsResponses() {
            return mPushSupportsResponses;
        }

        /** @return the size of a pull, or the offset a push resumes at */
        public long getSize() {
            return mSize;
        }

        @Override
        public String toString() {
            return "BFileStartTransferCodec.Rsp [" + mStdBlobRsp + " " + mResult + " zip=" + mZip + " pushRsps="
                    + mPushSupportsResponses + " size=" + mSize + "]";
        }
    }

    /**
     * @param zipSupported whether the app takes zipped data
     */
    public static Array<byte[]> encodeReqParts(int requestId, String path, long fileOffset, BFileOperation operation,
            boolean zipSupported, int maxPacketSize) {
        Encoder encoder = new Encoder();
        encoder.format(0);
        encoder.uint8(operation.getCode());
        // Only bit 0 can be set here; all other flag bits go out as 0.
        encoder.uint8(zipSupported ? 0x01 : 0x00);
        encoder.uint64(fileOffset);
        // The path is the only variable-length field and comes last, ended by its NUL.
        encoder.stringWithNull(path);
        // The payload is cut into START_TRANSFER packets, the final one marked
        // START_TRANSFER_LAST, all tagged with requestId and sized by maxPacketSize.
        return BlobUtils.encodeBlobToPackets(encoder.toByteArray(), requestId, 0, BFilePacket.OpCode.START_TRANSFER,
                BFilePacket.OpCode.START_TRANSFER_LAST, maxPacketSize);
    }

    /**
     * @return the response, or null when the standard blob response cannot be decoded
     */
    public static Rsp decodeRsp(Decoder decoder) {
        StdBlobRsp stdBlobRsp = StdBlobReceiver.decodeStdBlobRsp(decoder, TAG, "decodeRsp");
        if (stdBlobRsp == null) {
            return null;
        }
        byte[] customBytes = stdBlobRsp.getCustomBytes();
        // 10 bytes is 1 result byte, 1 flags byte and 8 size bytes. With fewer, the Rsp has a null
        // result, both flags false and size 0. Bytes beyond the tenth are ignored.
        if (customBytes.length < 10) {
            // A failed start carries no details
            return new Rsp(stdBlobRsp, null, false, false, 0);
        }
        Decoder custom = new Decoder(customBytes);
        // An unknown code gives a null result, while the flags and size are still read from their
        // positions.
        BFileStartTransferResult result = BFileStartTransferResult.fromCode(custom.uint8());
        int flags = custom.uint8();
        long size = custom.uint64();
        // Each flag is tested on its own bit: flags 0x03 gives zip and push responses both true,
        // and 0x02 gives zip false with push responses true.
        return new Rsp(stdBlobRsp, result, (flags & 0x01) != 0, (flags & 0x02) != 0, size);
    }
}
