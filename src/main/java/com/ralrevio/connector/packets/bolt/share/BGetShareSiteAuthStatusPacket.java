/*
 * Builds the auth status request, the op code and a site code, and decodes the two-byte answer
 * into a Rsp. decodeRsp, reached after the op code is consumed, maps the site through
 * BSharePacket.siteTypeFromCode and the status through a fixed 0/1 test. It returns null unless
 * both map, so every Rsp holds non-null values.
 */
package com.ralrevio.connector.packets.bolt.share;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.bolt.BoltShare.BAuthStatus;
import com.ralrevio.connector.capabilities.bolt.BoltShare.BShareSiteType;

/**
 * Asks whether the bike computer holds an account for a share site (op code GET_AUTH_STATUS).
 * Request: the site code as uint8. Answer: the site code and the status, each as uint8
 * (status 0 not authorized, 1 authorized).
 */
public class BGetShareSiteAuthStatusPacket {

    private static final String TAG = "BGetShareSiteAuthStatusPacket";

    public static class Rsp extends BSharePacket {

        private final BShareSiteType mSiteType;

        private final BAuthStatus mStatus;

        Rsp(BShareSiteType siteType, BAuthStatus status) {
            super(156);
            mSiteType = siteType;
            mStatus = status;
        }

        public BShareSiteType getSiteType() {
            return mSiteType;
        }

        public BAuthStatus getStatus() {
            return mStatus;
        }

        @Override
        public String toString() {
            return "BGetShareSiteAuthStatusPacket.Rsp [" + mSiteType + " " + mStatus + "]";
        }
    }

    public static byte[] encodeReq(BShareSiteType siteType) {
        Encoder encoder = new Encoder();
        encoder.uint8(BSharePacket.OpCode.GET_AUTH_STATUS);
        encoder.uint8(siteType.getCode());
        return encoder.toByteArray();
    }

    /**
     * @return the answer, or null when it is short or names an unknown site or status
     */
    static Rsp decodeRsp(Decoder decoder) {
        // Both bytes are read before either is checked, so an unknown site still consumes the
        // status byte.
        if (decoder.remaining() < 2) {
            Log.e(TAG, "decodeRsp too short");
            return null;
        }
        int siteCode = decoder.uint8();
        int statusCode = decoder.uint8();
        BShareSiteType siteType = BSharePacket.siteTypeFromCode(siteCode);
        // Only 0 and 1 are accepted; status 2 gives null, and the whole answer is dropped even
        // when its site is valid.
        BAuthStatus status = statusCode == 0 ? BAuthStatus.NOT_AUTHORIZED
                : statusCode == 1 ? BAuthStatus.AUTHORIZED : null;
        // One log line covers both failure cases and reports both raw codes.
        if (siteType == null || status == null) {
            Log.e(TAG, "decodeRsp unknown site or status", siteCode, statusCode);
            return null;
        }
        return new Rsp(siteType, status);
    }
}
