/*
 * Builds the request that chooses the diagnostic message types and holds the sensor's answer to
 * it. encodeEnableClmTypes serialises the type list and hands it to BlobUtils, which splits it
 * into packets. decodeRsp is reached from WSD_Packet.create on ENABLE_CLM_TYPES_RSP and wraps
 * whatever StdBlobReceiver decodes.
 */
package com.ralrevio.connector.packets.wsd;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;
import com.ralrevio.connector.packets.bolt.blob.StdBlobReceiver;
import com.ralrevio.connector.packets.bolt.blob.StdBlobRsp;

import java.util.List;

/**
 * Chooses the diagnostic message types the sensor sends. The request is a blob (ENABLE_CLM_TYPES
 * packets ended by ENABLE_CLM_TYPES_LAST) whose payload is the count as uint16 and each type as
 * uint16; it is cut into packets of 20 bytes, the smallest a Bluetooth link carries. The sensor
 * answers with ENABLE_CLM_TYPES_RSP, a standard blob response.
 */
public class WSDR_EnableClmTypesPacket extends WSD_Packet {

    private static final String TAG = "WSDR_EnableClmTypesPacket";

    private static final int MAX_PACKET_SIZE = 20;

    private final StdBlobRsp mStdBlobRsp;

    WSDR_EnableClmTypesPacket(StdBlobRsp stdBlobRsp) {
        super(316);
        mStdBlobRsp = stdBlobRsp;
    }

    /**
     * @param requestId the blob id, 0..255
     */
    public static List<byte[]> encodeEnableClmTypes(List<Integer> clmTypes, int requestId) {
        Encoder encoder = new Encoder();
        // The list is prefixed with its count. For example, types 3 and 7 become a six-byte
        // payload: the count 2, then 3, then 7, each as uint16.
        encoder.uint16_listWithLen(clmTypes);
        // The two op codes tell the splitter which one to put on the final packet, so the sensor
        // knows the blob is complete.
        return BlobUtils.encodeBlobToPackets(encoder.toByteArray(), requestId, 0, OpCode.ENABLE_CLM_TYPES,
                OpCode.ENABLE_CLM_TYPES_LAST, MAX_PACKET_SIZE);
    }

    /**
     * @return the response, or null when it does not decode
     */
    static WSDR_EnableClmTypesPacket decodeRsp(Decoder decoder) {
        StdBlobRsp stdBlobRsp = StdBlobReceiver.decodeStdBlobRsp(decoder, TAG, "decodeRsp");
        // decodeStdBlobRsp gives null when the data does not decode; decodeRsp passes that null
        // on, and WSD_Packet.create returns it.
        return stdBlobRsp != null ? new WSDR_EnableClmTypesPacket(stdBlobRsp) : null;
    }

    @Override
    public String toString() {
        return "WSDR_EnableClmTypesPacket [" + mStdBlobRsp + "]";
    }
}
