/*
 * Subclasses feed packets one at a time into addPacket, which appends each packet's data to one
 * buffer and tracks the next expected sequence and the blob id. Completion, failure and sequence
 * breaks are reported through the three abstract callbacks, always after the buffer and expected
 * sequence have been reset. The current blob id and version stay readable after a blob ends, which
 * is how subclasses learn them inside the callbacks. addPacket is synchronized, so packets
 * arriving on several threads are applied one at a time.
 */
package com.ralrevio.connector.packets.bolt.blob;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;

import java.io.ByteArrayOutputStream;
import java.util.Objects;

/**
 * Reassembles blobs from their packets (see {@link BlobUtils}). Packets must come in sequence from
 * 0; a packet with sequence 0 always starts a new blob, dropping one left unfinished. Any other
 * packet out of sequence, or from another blob id, ends the blob in progress through
 * {@link #onOutOfSequence}. When the last packet arrives the blob header is checked: a payload
 * whose length differs from the announced one goes to {@link #onBlobDecodeFailed}, a good one to
 * {@link #onBlob}.
 */
public abstract class BlobReceiver {

    private final ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();

    /** Sequence of the next packet; 0 when no blob is in progress. */
    private int mExpectedSequence = 0;

    /**
     * Set from each sequence-0 packet and not cleared on failure, so it still names the last blob
     * after onOutOfSequence or onBlobDecodeFailed.
     */
    private Integer mBlobId;

    /** Version of the last blob completed, read from its header. */
    private int mVersion;

    protected abstract String TAG();

    /**
     * @param blob the reassembled payload
     */
    protected abstract void onBlob(IBlob blob);

    /**
     * The blob was complete but its header did not match its payload.
     */
    protected abstract void onBlobDecodeFailed();

    /**
     * @param packet the packet that broke the sequence; it is dropped
     * @param expectedSequence the sequence that was expected
     */
    protected abstract void onOutOfSequence(IBlobPacket packet, int expectedSequence);

    /** @return the id of the blob in progress or just completed */
    Integer getCurrentBlobId() {
        return mBlobId;
    }

    /** @return the version of the blob just completed */
    int getCurrentVersion() {
        return mVersion;
    }

    public synchronized void addPacket(IBlobPacket packet) {
        int sequence = packet.getSequence();

        // A first packet is accepted whatever its blob id and whatever was in progress, so a
        // sender can always restart a transfer.
        if (sequence == 0) {
            if (mExpectedSequence != 0) {
                Log.w(TAG(), "addPacket new blob drops unfinished blob", mBlobId, mExpectedSequence);
            }
            mBuffer.reset();
            mBlobId = packet.getBlobId();
        } else if (sequence != mExpectedSequence || !Objects.equals(packet.getBlobId(), mBlobId)) {
            // Copied before the reset so the callback receives the sequence that was expected, not
            // 0.
            int expected = mExpectedSequence;
            Log.e(TAG(), "addPacket out of sequence", packet, "expected", expected, mBlobId);
            mBuffer.reset();
            mExpectedSequence = 0;
            onOutOfSequence(packet, expected);
            return;
        }

        byte[] data = packet.getData();
        mBuffer.write(data, 0, data.length);
        // Masked to 16 bits to match the uint16 sequence on the wire. For example, after packets
        // 0, 1 and 2 the receiver waits for 3.
        mExpectedSequence = (sequence + 1) & 0xFFFF;

        if (!packet.isLast()) {
            return;
        }

        // The buffer and expected sequence are cleared before the header checks, so every outcome
        // below leaves the receiver idle for the next blob.
        byte[] blob = mBuffer.toByteArray();
        mBuffer.reset();
        mExpectedSequence = 0;

        if (blob.length < BlobUtils.BLOB_HEADER_SIZE) {
            Log.e(TAG(), "addPacket blob too short", blob.length);
            onBlobDecodeFailed();
            return;
        }
        Decoder decoder = new Decoder(blob);
        // Read before the length check, so a blob whose length does not match still exposes its
        // own version to onBlobDecodeFailed. Example: a 10-byte payload arrives as 15 bytes, the
        // 5-byte header leaves 10 remaining, and that matches the announced 10.
        mVersion = decoder.uint8();
        long length = decoder.uint32();
        if (length != decoder.remaining()) {
            Log.e(TAG(), "addPacket blob length mismatch", length, decoder.remaining());
            onBlobDecodeFailed();
            return;
        }
        onBlob(new Blob(mBlobId, decoder.bytes(decoder.remaining())));
    }

    /**
     * Immutable result handed to onBlob; it keeps the array it is given without copying it.
     */
    private static class Blob implements IBlob {

        private final Integer blobId;
        private final byte[] data;

        Blob(Integer blobId, byte[] data) {
            this.blobId = blobId;
            this.data = data;
        }

        @Override
        public Integer getBlobId() {
            return blobId;
        }

        @Override
        public byte[] getData() {
            return data;
        }

        @Override
        public String toString() {
            return "Blob [id=" + blobId + " " + data.length + " bytes]";
        }
    }
}
