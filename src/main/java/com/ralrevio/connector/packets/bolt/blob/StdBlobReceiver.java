/*
 * Narrows BlobReceiver's three outcomes to a single onComplete call per finished blob. onBlob,
 * onBlobDecodeFailed and onOutOfSequence are final here, and each maps to a StdBlobResult.
 * Subclasses supply onBlob(int, int, IBlob) and may override onPacket and onComplete. The static
 * decodeStdBlobRsp methods read the standard answer to a blob, which is separate from receiving
 * one.
 */
package com.ralrevio.connector.packets.bolt.blob;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;

/**
 * A blob receiver whose every blob ends with a result: the blob handed to
 * {@link #onBlob(int, int, IBlob)} gives its own, and a blob that fails to reassemble gives
 * DECODING_ERROR or OUT_OF_SEQUENCE. {@link #onComplete} is called with the result in every case.
 * The request id is the blob id.
 */
public abstract class StdBlobReceiver extends BlobReceiver {

    /**
     * @param requestId the blob id
     * @param version the blob's version
     * @return the outcome of handling the payload
     */
    protected abstract StdBlobResult onBlob(int requestId, int version, IBlob blob);

    /**
     * Called for each packet added, before it is reassembled.
     */
    protected void onPacket(int requestId) {
    }

    /**
     * Called once per blob, whatever its outcome.
     */
    protected void onComplete(int requestId, int version, StdBlobResult result) {
        if (result.success()) {
            Log.v(TAG(), "onComplete", requestId, version, result);
        } else {
            Log.e(TAG(), "onComplete", requestId, version, result);
        }
    }

    @Override
    public synchronized void addPacket(IBlobPacket packet) {
        // Called before reassembly, so onPacket sees every packet, including ones the base class
        // will reject as out of sequence. The lock is taken on the same object as the base
        // method's, so the nested call re-enters it.
        onPacket(requestId(packet.getBlobId()));
        super.addPacket(packet);
    }

    @Override
    protected final void onBlob(IBlob blob) {
        int requestId = requestId(blob.getBlobId());
        int version = getCurrentVersion();
        StdBlobResult result;
        // A thrown exception and a null result both count as DECODING_ERROR, so onComplete is
        // still reached once for the blob.
        try {
            result = onBlob(requestId, version, blob);
        } catch (Exception e) {
            Log.e(TAG(), "onBlob Exception", e);
            result = StdBlobResult.DECODING_ERROR;
        }
        onComplete(requestId, version, result != null ? result : StdBlobResult.DECODING_ERROR);
    }

    @Override
    protected final void onBlobDecodeFailed() {
        // The blob id is the one BlobReceiver kept from the blob's first packet.
        onComplete(requestId(getCurrentBlobId()), getCurrentVersion(), StdBlobResult.DECODING_ERROR);
    }

    @Override
    protected final void onOutOfSequence(IBlobPacket packet, int expectedSequence) {
        Integer blobId = getCurrentBlobId();
        // Uses the blob on record when there is one, else the id of the breaking packet. For
        // example, a packet of blob 7 arriving before any first packet reports request 7.
        onComplete(requestId(blobId != null ? blobId : packet.getBlobId()), getCurrentVersion(),
                StdBlobResult.OUT_OF_SEQUENCE);
    }

    /**
     * Packets without a blob id map to -1, which no uint8 blob id can equal.
     */
    private static int requestId(Integer blobId) {
        return blobId != null ? blobId : -1;
    }

    /**
     * Reads a standard blob response: the request id and the result code as uint8, then the
     * request-specific bytes up to the end.
     *
     * @return the response, or null when fewer than two bytes are left
     */
    public static StdBlobRsp decodeStdBlobRsp(Decoder decoder) {
        if (decoder.remaining() < 2) {
            Log.e("StdBlobReceiver", "decodeStdBlobRsp too short", decoder.remaining());
            return null;
        }
        // Example: bytes 05 00 give request 5, code SUCCESS and empty custom bytes.
        int requestId = decoder.uint8();
        int blobResultCode = decoder.uint8();
        return new StdBlobRsp(requestId, blobResultCode, decoder.bytes(decoder.remaining()));
    }

    /**
     * {@link #decodeStdBlobRsp(Decoder)}, logging a failure under the caller's tag as
     * "{@code method} decodeStdBlobRsp FAILED".
     *
     * @return the response, or null when fewer than two bytes are left
     */
    public static StdBlobRsp decodeStdBlobRsp(Decoder decoder, String tag, String method) {
        StdBlobRsp stdBlobRsp = decodeStdBlobRsp(decoder);
        if (stdBlobRsp == null) {
            Log.e(tag, method + " decodeStdBlobRsp FAILED");
        }
        return stdBlobRsp;
    }
}
