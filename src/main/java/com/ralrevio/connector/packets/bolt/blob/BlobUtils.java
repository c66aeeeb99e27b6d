/*
 * Handles both directions of the blob packet layout. encodeBlobToPackets prefixes the payload with
 * the blob header and cuts the result into packets that fit maxPacketLen, and decodePacketFromRaw
 * reads one received packet back into an IBlobPacket for BlobReceiver. Sender and receiver agree
 * only through this layout, so any change to the header sizes or field order here must be matched
 * in BlobReceiver's header check.
 */
package com.ralrevio.connector.packets.bolt.blob;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;

import java.util.Arrays;

/**
 * Splits payloads into blob packets and reads them back.
 * <p>Each packet is: the op code (the family's "more" op code, or its "last" op code on the final
 * packet) as uint8, the blob id as uint8, the sequence number as uint16 (0 for the first packet),
 * then a piece of the blob. The blob itself is the version as uint8 and the payload length as
 * uint32, followed by the payload; the receiver checks the length once the last packet arrives.
 * <p>Whether a packet is the last one is known from its op code only, so the family's decoder
 * passes it in.
 */
public final class BlobUtils {

    private static final String TAG = "BlobUtils";

    /** op code, blob id, sequence */
    static final int PACKET_HEADER_SIZE = 4;

    /** version, payload length */
    static final int BLOB_HEADER_SIZE = 5;

    private BlobUtils() {
    }

    /**
     * @param data the payload
     * @param blobId the blob id, 0..255
     * @param version the blob's version, passed to the receiver with the payload
     * @param opCodeMore the op code of every packet but the last
     * @param opCodeLast the op code of the last packet
     * @param maxPacketLen the largest packet that may be written; at least one payload byte must
     *            fit after the header
     * @return the packets in order; always at least one
     */
    public static Array<byte[]> encodeBlobToPackets(byte[] data, int blobId, int version, int opCodeMore,
            int opCodeLast, int maxPacketLen) {
        // With a limit of 4 or less, no payload byte fits after the packet header and the loop
        // below would make no progress.
        if (maxPacketLen <= PACKET_HEADER_SIZE) {
            throw new IllegalArgumentException("maxPacketLen too small " + maxPacketLen);
        }

        Encoder blobEncoder = new Encoder();
        blobEncoder.uint8(version);
        blobEncoder.uint32(data.length);
        blobEncoder.bytes(data);
        // The blob is never shorter than the 5-byte header, so the loop below always runs at least
        // once, even for an empty payload.
        byte[] blob = blobEncoder.toByteArray();

        // Example: 20 payload bytes and maxPacketLen 20 give a 25-byte blob and chunkLen 16. That
        // makes two packets: sequence 0 with 16 bytes under opCodeMore, and sequence 1 with 9
        // bytes under opCodeLast.
        int chunkLen = maxPacketLen - PACKET_HEADER_SIZE;
        Array<byte[]> packets = new Array<>();
        int sequence = 0;
        for (int offset = 0; offset < blob.length; offset += chunkLen, sequence++) {
            int end = Math.min(blob.length, offset + chunkLen);
            // Last is decided by reaching the end of the blob, so exactly one packet, the final
            // one, gets opCodeLast.
            boolean last = end == blob.length;

            Encoder encoder = new Encoder();
            encoder.uint8(last ? opCodeLast : opCodeMore);
            // Only the low 8 bits of blobId and the low 16 bits of the sequence are written, so
            // larger values wrap; the 16-bit wrap matches BlobReceiver's sequence counting.
            encoder.uint8(blobId & 0xFF);
            encoder.uint16(sequence & 0xFFFF);
            encoder.bytes(Arrays.copyOfRange(blob, offset, end));
            packets.add(encoder.toByteArray());
        }
        return packets;
    }

    /**
     * Reads one packet; the decoder must be just past the op code.
     *
     * @param hasBlobId whether the layout carries the blob id
     * @param last whether the op code was the family's "last" op code
     * @return the packet, or null when the header is missing
     */
    public static IBlobPacket decodePacketFromRaw(Decoder decoder, boolean hasBlobId, boolean last) {
        // One byte fewer than PACKET_HEADER_SIZE because the op code has already been consumed;
        // layouts without a blob id have just the uint16 sequence.
        int headerSize = hasBlobId ? 3 : 2;
        if (decoder.remaining() < headerSize) {
            Log.e(TAG, "decodePacketFromRaw too short", decoder.remaining());
            return null;
        }
        Integer blobId = hasBlobId ? decoder.uint8() : null;
        int sequence = decoder.uint16();
        // Whatever follows the header is the data, which is empty when the packet holds only a
        // header.
        byte[] data = decoder.bytes(decoder.remaining());
        return new BlobPacket(blobId, sequence, last, data);
    }

    /**
     * Reads one packet of a layout that carries the blob id, as
     * {@link #decodePacketFromRaw(Decoder, boolean, boolean)} does, and logs a failure under the
     * caller's tag as "{@code method} decodePacketFromRaw FAILED".
     *
     * @return the packet, or null when it cannot be decoded
     */
    public static IBlobPacket decodePacketFromRaw(Decoder decoder, boolean last, String tag, String method) {
        // Always assumes a layout with a blob id; callers whose layout has none use the
        // three-argument form.
        IBlobPacket blobPacket = decodePacketFromRaw(decoder, true, last);
        if (blobPacket == null) {
            Log.e(tag, method + " decodePacketFromRaw FAILED");
        }
        return blobPacket;
    }

    /**
     * Plain holder for the decoded fields; it keeps the data array without copying it.
     */
    private static class BlobPacket implements IBlobPacket {

        private final Integer blobId;
        private final int sequence;
        private final boolean last;
        private final byte[] data;

        BlobPacket(Integer blobId, int sequence, boolean last, byte[] data) {
            this.blobId = blobId;
            this.sequence = sequence;
            this.last = last;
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
        public int getSequence() {
            return sequence;
        }

        @Override
        public boolean isLast() {
            return last;
        }

        @Override
        public String toString() {
            return "BlobPacket [id=" + blobId + " seq=" + sequence + (last ? " last" : "") + " " + data.length
                    + " bytes]";
        }
    }
}
