/*
 * One byte layout serves both directions of a share site deletion, which is why encode and decode
 * are named ReqRsp. encodeReqRsp writes the op code and the site's code. decodeReqRsp, reached
 * after the op code is consumed, reads the site code and maps it with siteTypeFromCode. A missing
 * or unmapped code gives null, so a packet always holds a known site type.
 */
package com.ralrevio.connector.packets.bolt.share;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.bolt.BoltShare.BShareSiteType;

/**
 * Removes a share site's account from the bike computer (op code DELETE_SHARE_SITE). Request and
 * answer are the same: the op code and the site code as uint8.
 */
public class BDeleteShareSitePacket extends BSharePacket {

    private static final String TAG = "BDeleteShareSitePacket";

    private final BShareSiteType mSiteType;

    BDeleteShareSitePacket(BShareSiteType siteType) {
        super(154);
        mSiteType = siteType;
    }

    public BShareSiteType getSiteType() {
        return mSiteType;
    }

    /**
     * A null siteType is not handled here; the caller must pass one.
     */
    public static byte[] encodeReqRsp(BShareSiteType siteType) {
        Encoder encoder = new Encoder();
        encoder.uint8(OpCode.DELETE_SHARE_SITE);
        encoder.uint8(siteType.getCode());
        return encoder.toByteArray();
    }

    /**
     * @return the packet, or null when the site code is missing or unknown
     */
    static BDeleteShareSitePacket decodeReqRsp(Decoder decoder) {
        // An empty body is caught before reading, so the uint8 call never runs on an exhausted
        // decoder.
        if (decoder.remaining() < 1) {
            Log.e(TAG, "decodeReqRsp too short");
            return null;
        }
        int code = decoder.uint8();
        BShareSiteType siteType = siteTypeFromCode(code);
        // An unknown code is logged and dropped rather than kept as a raw int, unlike the file
        // codecs.
        if (siteType == null) {
            Log.e(TAG, "decodeReqRsp unknown site", code);
            return null;
        }
        return new BDeleteShareSitePacket(siteType);
    }

    @Override
    public String toString() {
        return "BDeleteShareSitePacket [" + mSiteType + "]";
    }
}
