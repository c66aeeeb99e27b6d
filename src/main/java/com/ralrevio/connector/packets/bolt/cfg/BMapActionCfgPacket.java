/*
 * Encodes a map action request and decodes the device's answer into an Rsp. Its result() yields
 * either a version number or a success flag, depending on the action. Every request carries the
 * eight-byte pack id, so even actions that need no pack send ten bytes. decodeRsp expects a
 * decoder past the op code and returns null when a read fails.
 */
package com.ralrevio.connector.packets.bolt.cfg;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;

/**
 * Map actions (op code MAP_ACTION): 0 start the tile pack sync, 1 check for updates, 2 download a
 * tile pack, 3 delete one, 5 get the map pack version. Request: the action as uint8 and the tile
 * pack id as uint64 (0 when the action needs none). Response: the action and a status byte (0 for
 * success), then, for action 5, the version as uint16.
 */
public class BMapActionCfgPacket {

    private static final String TAG = "BMapActionCfgPacket";

    /**
     * The only action whose response carries extra data; decodeRsp and result() both test against
     * it.
     */
    private static final int ACTION_GET_MAP_PACK_VERSION = 5;

    public static class Rsp extends BCfgPacket {

        private final int mMapAction;

        private final boolean mSuccess;

        /** Null unless the action is 5 and succeeded. */
        private final Integer mVersion;

        Rsp(int mapAction, boolean success, Integer version) {
            super(212);
            mMapAction = mapAction;
            mSuccess = success;
            mVersion = version;
        }

        public int getMapAction() {
            return mMapAction;
        }

        /**
         * @return for action 5, the map pack version as an Integer, or Boolean false when it
         * failed;
         *         for any other action, a Boolean telling whether it succeeded
         */
        public Object result() {
            // A successful action 5 whose reply lacked the two version bytes keeps mVersion null.
            // It falls through to return Boolean true here, so callers must check the type of the
            // returned object.
            if (mMapAction == ACTION_GET_MAP_PACK_VERSION && mVersion != null) {
                return mVersion;
            }
            return mSuccess;
        }

        @Override
        public String toString() {
            return "BMapActionCfgPacket.Rsp [action=" + mMapAction + " success=" + mSuccess + " version=" + mVersion
                    + "]";
        }
    }

    public static byte[] encodeReq(int mapAction, long packId) {
        Encoder encoder = new Encoder();
        encoder.uint8(BCfgPacket.BCfgOpCode.MAP_ACTION);
        encoder.uint8(mapAction);
        encoder.uint64(packId);
        return encoder.toByteArray();
    }

    /**
     * Starts after the op code. Returns null on any decode error.
     */
    public static Rsp decodeRsp(Decoder decoder) {
        try {
            int mapAction = decoder.uint8();
            boolean success = decoder.uint8() == 0;
            Integer version = null;
            // The version is read only when all three hold: the action is 5, the status is
            // success, and at least two bytes remain. A short success reply therefore still
            // decodes instead of raising an exception.
            if (mapAction == ACTION_GET_MAP_PACK_VERSION && success && decoder.remaining() >= 2) {
                version = decoder.uint16();
            }
            return new Rsp(mapAction, success, version);
        } catch (Exception e) {
            Log.e(TAG, "decodeRsp Exception", e);
            return null;
        }
    }
}
