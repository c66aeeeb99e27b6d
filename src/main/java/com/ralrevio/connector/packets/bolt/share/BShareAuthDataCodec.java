/*
 * Sends one share site's credentials and reads the answer. encodeReqParts packs the site code, the
 * string count and the strings into one payload, then BlobUtils splits it into packets no larger
 * than maxPacketSize. The site code is also the blob id. decodeRsp is reached through
 * BSharePacket.create after the op code byte, and it maps the two answer bytes to a site and a
 * result.
 */
package com.ralrevio.connector.packets.bolt.share;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.capabilities.bolt.BoltShare.BAuthResult;
import com.ralrevio.connector.capabilities.bolt.BoltShare.BShareSiteType;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;

/**
 * Gives the bike computer a share site's credentials, as a blob (SET_AUTH_DATA packets ended by
 * SET_AUTH_DATA_LAST) whose blob id is the site code. Payload: the site code as uint8,
 * the number of strings as uint8, then each string (tokens, user name, password...), UTF-8 and NUL
 * terminated. Answer (SET_AUTH_DATA_RSP): the site code and the result, each as uint8 (result 0 success,
 * 1 failed).
 */
public class BShareAuthDataCodec {

    private static final String TAG = "BShareAuthDataCodec";

    /**
     * The decoded SET_AUTH_DATA_RSP answer, built only by decodeRsp once both the site and the
     * result are known.
     */
    public static class Rsp extends BSharePacket {

        private final BShareSiteType mSiteType;

        private final BAuthResult mResult;

        Rsp(BShareSiteType siteType, BAuthResult result) {
            super(153);
            mSiteType = siteType;
            mResult = result;
        }

        public BShareSiteType getSiteType() {
            return mSiteType;
        }

        public BAuthResult getResult() {
            return mResult;
        }

        @Override
        public String toString() {
            return "BShareAuthDataCodec.Rsp [" + mSiteType + " " + mResult + "]";
        }
    }

    /**
     * @return the packets, or null when a string is null or there are more than 255
     */
    public static Array<byte[]> encodeReqParts(BShareSiteType siteType, String[] strings, int maxPacketSize) {
        // The count is written as one byte, so 256 or more strings could not be counted. This
        // check runs before anything is encoded.
        if (strings.length > 0xFF) {
            Log.e(TAG, "encodeReqParts too many strings", strings.length);
            return null;
        }
        Encoder encoder = new Encoder();
        encoder.uint8(siteType.getCode());
        encoder.uint8(strings.length);
        for (String string : strings) {
            // A null string stops the whole encoding part way through, and the bytes written so
            // far are discarded.
            if (string == null) {
                Log.e(TAG, "encodeReqParts null string", siteType);
                return null;
            }
            encoder.stringWithNull(string);
        }
        // The site code is passed as the blob id, so each packet of this blob carries the site it
        // belongs to.
        return BlobUtils.encodeBlobToPackets(encoder.toByteArray(), siteType.getCode(), 0,
                BSharePacket.OpCode.SET_AUTH_DATA, BSharePacket.OpCode.SET_AUTH_DATA_LAST, maxPacketSize);
    }

    /**
     * @return the answer, or null when it is short or names an unknown site or result
     */
    static Rsp decodeRsp(Decoder decoder) {
        // Both bytes must be present before either is read.
        if (decoder.remaining() < 2) {
            Log.e(TAG, "decodeRsp too short");
            return null;
        }
        int siteCode = decoder.uint8();
        int resultCode = decoder.uint8();
        BShareSiteType siteType = BSharePacket.siteTypeFromCode(siteCode);
        // Only codes 0 and 1 map to a result. Any other value, such as 2, gives null and the
        // answer is rejected below.
        BAuthResult result = resultCode == 0 ? BAuthResult.SUCCESS : resultCode == 1 ? BAuthResult.FAILED : null;
        if (siteType == null || result == null) {
            Log.e(TAG, "decodeRsp unknown site or result", siteCode, resultCode);
            return null;
        }
        return new Rsp(siteType, result);
    }
}
