/*
 * Turns the device's plan sync request into a Req packet object. There is nothing to decode, so
 * decodeReq reads no bytes from the decoder and never returns null.
 */
package com.ralrevio.connector.packets.bolt.cfg;

import com.ralrevio.common.codecs.Decoder;

/**
 * The device asks the app to sync the plans from the cloud (op code REQ_REMOTE_PLAN_SYNC_EVENT);
 * the request has no payload.
 */
public class BPlanSyncRemoteReqCodec {

    public static class Req extends BCfgPacket {

        Req() {
            super(332);
        }

        @Override
        public String toString() {
            return "BPlanSyncRemoteReqCodec.Req []";
        }
    }

    public static Req decodeReq(Decoder decoder) {
        return new Req();
    }
}
