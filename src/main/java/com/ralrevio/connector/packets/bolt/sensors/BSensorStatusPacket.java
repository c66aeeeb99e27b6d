/*
 * Handles the sensor status exchange, whose response is a CruxBoltSensorStatus carried as a blob
 * that can span several packets. encodeReq sends only the opcode. encodeRsp encodes the status and
 * asks BlobUtils.encodeBlobToPackets to split it by mtu, using SENSOR_STATUS for continuing
 * packets and SENSOR_STATUS_LAST for the final one. On receipt, each fragment becomes an RspPart,
 * and decodeRsp turns a complete IBlob back into a status object.
 */
package com.ralrevio.connector.packets.bolt.sensors;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;
import com.ralrevio.connector.packets.bolt.blob.IBlob;
import com.ralrevio.connector.packets.bolt.blob.IBlobPacket;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorStatus;

public abstract class BSensorStatusPacket extends BSensorPacket {

    private static final String TAG = "BSensorStatusPacket";

    protected BSensorStatusPacket() {
        // 170 goes to Packet as an identifier; the wire opcodes are SENSOR_STATUS and
        // SENSOR_STATUS_LAST.
        super(170);
    }

    /**
     * Forwards every IBlobPacket method to the wrapped fragment, so it can be used wherever an
     * IBlobPacket is expected while still being the BSensorPacket that create returns.
     */
    public static class RspPart extends BSensorStatusPacket implements IBlobPacket {

        final IBlobPacket blobPacket;

        public RspPart(IBlobPacket blobPacket) {
            this.blobPacket = blobPacket;
        }

        @Override
        public Integer getBlobId() {
            return blobPacket.getBlobId();
        }

        @Override
        public byte[] getData() {
            return blobPacket.getData();
        }

        @Override
        public int getSequence() {
            return blobPacket.getSequence();
        }

        @Override
        public boolean isLast() {
            return blobPacket.isLast();
        }

        @Override
        public String toString() {
            return "BSensorStatusPacket.RspPart []";
        }
    }

    public static byte[] encodeReq() {
        Encoder encoder = new Encoder();
        encoder.uint8(OpCode.SENSOR_STATUS);
        return encoder.toByteArray();
    }

    public static RspPart decodeRspPart(Decoder decoder, boolean isLastPacket) {
        // isLastPacket comes from which of the two opcodes arrived; a null from BlobUtils means
        // the fragment could not be parsed, and null is returned in turn.
        IBlobPacket packet = BlobUtils.decodePacketFromRaw(decoder, true, isLastPacket);

        if (packet == null) {
            Log.e(TAG, "decodeRspPart decodePacketFromRaw FAILED");
            return null;
        }

        RspPart rsp = new RspPart(packet);
        return rsp;
    }

    public static Array<byte[]> encodeRsp(int blobId, CruxBoltSensorStatus status, int mtu) {
        Encoder encoder = new Encoder();

        byte[] encodedStatus = status.encode();
        // A null encoding adds nothing, so the blob is sent empty rather than the call failing.
        if (encodedStatus != null) {
            encoder.bytes(encodedStatus);
        }

        byte opCodeLast = OpCode.SENSOR_STATUS_LAST;
        byte opCodeMore = OpCode.SENSOR_STATUS;

        byte[] data = encoder.toByteArray();
        // Returns one byte array per outgoing packet, each sized to fit mtu.
        return BlobUtils.encodeBlobToPackets(data, blobId, 0, opCodeMore, opCodeLast, mtu);
    }

    public static CruxBoltSensorStatus decodeRsp(IBlob blob) {
        CruxBoltSensorStatus cruxStatus = new CruxBoltSensorStatus();
        // Returns null when the blob data does not decode as a CruxBoltSensorStatus.
        if (!cruxStatus.decode(blob.getData())) {
            return null;
        }

        return cruxStatus;
    }
}
