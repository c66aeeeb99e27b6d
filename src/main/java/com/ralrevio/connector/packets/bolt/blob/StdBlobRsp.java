/*
 * Holds a decoded standard blob response as built by StdBlobReceiver.decodeStdBlobRsp. The
 * constructor is package-private, so code in other packages obtains one from that decoder.
 */
package com.ralrevio.connector.packets.bolt.blob;

import java.util.Arrays;

/**
 * The standard answer to a blob: the blob's request id and a StdBlobResultCode, then bytes whose
 * meaning depends on the request (often none).
 */
public class StdBlobRsp {

    private final int mRequestId;
    private final int mBlobResultCode;
    private final byte[] mCustomBytes;

    StdBlobRsp(int requestId, int blobResultCode, byte[] customBytes) {
        mRequestId = requestId;
        mBlobResultCode = blobResultCode;
        mCustomBytes = customBytes;
    }

    public int getRequestId() {
        return mRequestId;
    }

    /** @return a StdBlobResultCode */
    public int getBlobResultCode() {
        return mBlobResultCode;
    }

    /** @return the request-specific bytes, empty when there are none */
    public byte[] getCustomBytes() {
        // The array itself is returned, not a copy.
        return mCustomBytes;
    }

    @Override
    public String toString() {
        // Expects a non-null array. For example, id 3, code 2 and bytes {1} print as "StdBlobRsp
        // [id=3 DECODING_ERROR [1]]".
        return "StdBlobRsp [id=" + mRequestId + " " + StdBlobResultCode.toString(mBlobResultCode)
                + (mCustomBytes.length > 0 ? " " + Arrays.toString(mCustomBytes) : "") + "]";
    }
}
