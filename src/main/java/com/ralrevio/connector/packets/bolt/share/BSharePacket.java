/*
 * Dispatches the share packets that arrive from the bike computer. create reads the op code byte
 * and hands the rest of the decoder to the matching decode method, so each of those methods starts
 * right after the op code. siteTypeFromCode turns a site byte back into a BShareSiteType for the
 * decoders.
 */
package com.ralrevio.connector.packets.bolt.share;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.bolt.BoltShare.BShareSiteType;
import com.ralrevio.connector.packets.bolt.BPacket;

/**
 * Base of the share packets (characteristic 0xE01A): the accounts the bike computer uploads to and
 * the riders it follows. The first byte is the op code; share sites travel as their code, uint8.
 */
public abstract class BSharePacket extends BPacket {

    private static final String TAG = "BSharePacket";

    /**
     * The values of the first byte of a share packet. Encoders write them with uint8, and create
     * matches on them.
     */
    public static class OpCode {
        public static final int SET_AUTH_DATA = 0;
        public static final int SET_AUTH_DATA_LAST = 1;
        public static final int SET_AUTH_DATA_RSP = 2;
        public static final int DELETE_SHARE_SITE = 3;
        public static final int GET_AUTH_STATUS = 4;
        public static final int SET_RIDER_LOCATION = 5;
        public static final int SET_RIDER_NAME = 6;
        public static final int UNKNOWN_OP_CODE = 7;
    }

    protected BSharePacket(int packetType) {
        super(packetType);
    }

    /**
     * @return the packet, or null for an op code the app only sends, an unknown one, or data that
     *         does not decode
     */
    public static BSharePacket create(Decoder decoder) {
        int opCode = decoder.uint8();
        switch (opCode) {
        case OpCode.SET_AUTH_DATA_RSP:
            return BShareAuthDataCodec.decodeRsp(decoder);
        case OpCode.DELETE_SHARE_SITE:
            return BDeleteShareSitePacket.decodeReqRsp(decoder);
        case OpCode.GET_AUTH_STATUS:
            return BGetShareSiteAuthStatusPacket.decodeRsp(decoder);
        case OpCode.SET_RIDER_LOCATION:
            return BSetRiderLocationPacket.decodeReqRsp(decoder);
        case OpCode.SET_RIDER_NAME:
            return BSetRiderNamePacket.decodeReqRsp(decoder);
        // These op codes only travel from the app, so receiving one is logged as unexpected. The
        // default branch covers values outside 0..7 and logs them as unknown.
        case OpCode.SET_AUTH_DATA:
        case OpCode.SET_AUTH_DATA_LAST:
        case OpCode.UNKNOWN_OP_CODE:
            Log.e(TAG, "create unexpected op code", opCode);
            return null;
        default:
            Log.e(TAG, "create unknown op code", opCode);
            return null;
        }
    }

    /** @return the site of the code, or null when none has it */
    static BShareSiteType siteTypeFromCode(int code) {
        // A linear search of BShareSiteType.VALUES that returns the first site with this code, or
        // null when no site matches.
        for (BShareSiteType siteType : BShareSiteType.VALUES) {
            if (siteType.getCode() == code) {
                return siteType;
            }
        }
        return null;
    }
}
