/*
 * Builds the two-byte upgrade action request and decodes the reply, which repeats the action
 * before a status byte. decodeRsp expects a decoder past the op code and returns null when any
 * read fails.
 */
package com.ralrevio.connector.packets.bolt.cfg;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;

/**
 * Puts the device in or out of upgrade mode (op code SEND_UPGRADE_ACTION). Request: the action as
 * uint8. Response: the action and a status byte (0 for success).
 */
public class BUpgradeActionPacket {

    private static final String TAG = "BUpgradeActionPacket";

    public static class Rsp extends BCfgPacket {

        private final int mUpgradeAction;

        private final boolean mSuccess;

        Rsp(int upgradeAction, boolean success) {
            super(198);
            mUpgradeAction = upgradeAction;
            mSuccess = success;
        }

        public int getUpgradeAction() {
            return mUpgradeAction;
        }

        public boolean isSuccess() {
            return mSuccess;
        }

        @Override
        public String toString() {
            return "BUpgradeActionPacket.Rsp [action=" + mUpgradeAction + " success=" + mSuccess + "]";
        }
    }

    public static byte[] encodeReq(int upgradeAction) {
        Encoder encoder = new Encoder();
        encoder.uint8(BCfgPacket.BCfgOpCode.SEND_UPGRADE_ACTION);
        encoder.uint8(upgradeAction);
        return encoder.toByteArray();
    }

    /**
     * Starts after the op code. Returns null on any decode error.
     */
    public static Rsp decodeRsp(Decoder decoder) {
        try {
            // The action comes first and the status second, as on the wire. A status of 0 is the
            // only success value.
            int upgradeAction = decoder.uint8();
            boolean success = decoder.uint8() == 0;
            return new Rsp(upgradeAction, success);
        } catch (Exception e) {
            Log.e(TAG, "decodeRsp Exception", e);
            return null;
        }
    }
}
