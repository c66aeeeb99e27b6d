/*
 * Handles the workout-data-v2 request exchange. A CruxBoltWorkoutDataReq is encoded and split into
 * blob packets for sending. Raw request bytes can be parsed back into one. The standard blob
 * acknowledgement is wrapped as BWorkoutDataV2ReqRsp. BWorkoutPacket.create routes only
 * WORKOUT_DATA_V2_REQ_RSP here; the two REQ opcodes are not decoded by create.
 */
package com.ralrevio.connector.packets.bolt.workout;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;
import com.ralrevio.connector.packets.bolt.blob.StdBlobReceiver;
import com.ralrevio.connector.packets.bolt.blob.StdBlobRsp;
import com.ralrevio.crux.codecs.bolt.CruxBoltWorkoutDataReq;

public class BWorkoutDataV2ReqCodec {

    private static final String TAG = "BWorkoutDataV2ReqCodec";

    public static class BWorkoutDataV2ReqRsp extends BWorkoutPacket {

        private final StdBlobRsp mStdBlobRsp;

        public BWorkoutDataV2ReqRsp(StdBlobRsp stdBlobRsp) {
            super(324);
            mStdBlobRsp = stdBlobRsp;
        }

        @Override
        public String toString() {
            return "BWorkoutDataV2ReqRsp";
        }
    }

    /**
     * Takes the whole request byte array rather than a Decoder, and turns any parsing exception
     * into null.
     */
    public static CruxBoltWorkoutDataReq decodeReq(byte[] value) {
        try {
            return CruxBoltWorkoutDataReq.fromData(value);
        } catch (Exception e) {
            Log.e("decodeReq Exception", e);
            e.printStackTrace();
            return null;
        }
    }

    public static BWorkoutDataV2ReqRsp decodeRsp(Decoder decoder) {
        StdBlobRsp stdBlobRsp = StdBlobReceiver.decodeStdBlobRsp(decoder);

        if (stdBlobRsp == null) {
            Log.e(TAG, "decodeRsp decodeStdBlobRsp FAILED");
            return null;
        }

        return new BWorkoutDataV2ReqRsp(stdBlobRsp);
    }

    /**
     * A requestId above 255 is masked to its low 8 bits; for example, 300 becomes 44. The blob is
     * sent with opcodes 17 (WORKOUT_DATA_V2_REQ) and 18 (WORKOUT_DATA_V2_REQ_LAST).
     */
    public static Array<byte[]> encodeReqParts(final int id, CruxBoltWorkoutDataReq cruxBoltWorkoutDataReq,
                                               int mtuSize) {
        int requestId = id;
        if (requestId > 0xFF) {
            Log.e("encodeReqParts invalid requestId", requestId);
            requestId = id & 0xFF;
        }
        int responseId = 0;
        int requestOpCode = 17;
        int requestOpCodeLast = 18;

        byte[] data = cruxBoltWorkoutDataReq.encode();
        // A null encoding yields an empty array, so callers get no packets to send rather than a
        // null.
        if (data == null) {
            Log.e(TAG, "encodeReqParts encode FAILED");
            return new Array<>();
        }

        return BlobUtils.encodeBlobToPackets(data, requestId, responseId, requestOpCode, requestOpCodeLast, mtuSize);
    }

}
