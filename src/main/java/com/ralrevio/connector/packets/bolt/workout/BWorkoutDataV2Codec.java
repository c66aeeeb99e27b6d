/*
 * Carries workout-data-v2 blob transfers. Outgoing data is split into MTU-sized packets by
 * BlobUtils. Each incoming fragment or acknowledgement is wrapped as a BWorkoutPacket subclass.
 * BWorkoutPacket.create sends opcodes WORKOUT_DATA_V2 and WORKOUT_DATA_V2_LAST to decodeReqPart
 * and WORKOUT_DATA_V2_RSP to decodeRsp. This class does not reassemble fragments; it only wraps
 * each one as it arrives.
 */
package com.ralrevio.connector.packets.bolt.workout;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;
import com.ralrevio.connector.packets.bolt.blob.IBlobPacket;
import com.ralrevio.connector.packets.bolt.blob.StdBlobReceiver;
import com.ralrevio.connector.packets.bolt.blob.StdBlobRsp;

public class BWorkoutDataV2Codec {

    private static final String TAG = "BWorkoutDataV2Codec";

    /**
     * One received fragment of a v2 workout data blob, holding the blob packet that BlobUtils
     * decoded from the raw bytes.
     */
    public static class BWorkoutDataV2Part extends BWorkoutPacket {

        private final IBlobPacket mBlobPacket;

        public BWorkoutDataV2Part(IBlobPacket blobPacket) {
            super(321);
            mBlobPacket = blobPacket;
        }

        public IBlobPacket getBlobPacket() {
            return mBlobPacket;
        }

        @Override
        public String toString() {
            return "BWorkoutDataV2Part";
        }
    }

    public static class BWorkoutDataV2Rsp extends BWorkoutPacket {

        private final StdBlobRsp mStdBlobRsp;

        public BWorkoutDataV2Rsp(StdBlobRsp stdBlobRsp) {
            super(322);
            mStdBlobRsp = stdBlobRsp;
        }

        public StdBlobRsp getStdBlobRsp() {
            return mStdBlobRsp;
        }

        @Override
        public String toString() {
            return "BWorkoutDataV2Rsp";
        }
    }

    /**
     * lastPacket is true when the opcode was WORKOUT_DATA_V2_LAST, so BlobUtils can tell the final
     * fragment apart. A decode failure yields null, which create returns unchanged to its caller.
     */
    public static BWorkoutDataV2Part decodeReqPart(Decoder decoder, boolean lastPacket) {
        IBlobPacket blobPacket = BlobUtils.decodePacketFromRaw(decoder, true, lastPacket);

        if (blobPacket == null) {
            Log.e(TAG, "decodeReqPart decodePacketFromRaw FAILED");
            return null;
        }

        return new BWorkoutDataV2Part(blobPacket);
    }

    /**
     * Wraps the standard blob acknowledgement; a failed decode is logged and returned as null.
     */
    public static BWorkoutDataV2Rsp decodeRsp(Decoder decoder) {
        StdBlobRsp stdBlobRsp = StdBlobReceiver.decodeStdBlobRsp(decoder);

        if (stdBlobRsp == null) {
            Log.e(TAG, "decodeRsp decodeStdBlobRsp FAILED");
            return null;
        }

        return new BWorkoutDataV2Rsp(stdBlobRsp);
    }

    /**
     * Only the low 8 bits of the id are kept, so an id above 255 is logged and masked. For
     * example, 0x1A3 becomes 0xA3.
     */
    public static Array<byte[]> encodeParts(int id, byte[] data, int mtuSize) {

        if (id > 0xFF) {
            Log.e(TAG, "encodeReqParts invalid requestId", id);
            id = id & 0xFF;
        }

        int requestId = id;
        int responseId = 0;
        // Opcodes 20 and 21 must stay equal to WORKOUT_DATA_V2 and WORKOUT_DATA_V2_LAST, since
        // create maps those values back to decodeReqPart.
        int requestOpCode = 20; // BWorkoutPacket.OpCode.WORKOUT_DATA_V2
        int requestOpCodeLast = 21;
        return BlobUtils.encodeBlobToPackets(data, requestId, responseId, requestOpCode, requestOpCodeLast, mtuSize);
    }

}
