/*
 * Connects the bike computer to a hidden wifi network. encodeReqParts packs the security type, the
 * name and the password into one payload, which BlobUtils splits into packets of at most
 * maxPacketSize under the caller's requestId. decodeRsp reads the standard blob answer through
 * StdBlobReceiver and wraps it in Rsp, whose getters pass straight through to that answer.
 */
package com.ralrevio.connector.packets.bolt.wifi;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.capabilities.bolt.BoltWifi.BSecurityType;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;
import com.ralrevio.connector.packets.bolt.blob.StdBlobReceiver;
import com.ralrevio.connector.packets.bolt.blob.StdBlobRsp;

/**
 * Connects the bike computer to a network that does not broadcast its name. The request travels
 * as a blob (CONNECT_HIDDEN packets ended by CONNECT_HIDDEN_LAST); its payload is the security
 * type as uint8 (0 open, 1 WEP, 2 WPA), then the network name and the password, each UTF-8 and NUL
 * terminated. The answer (CONNECT_HIDDEN_RSP) is a standard blob response.
 */
public class BConnectHiddenWifiCodec {

    private static final Logger L = new Logger("BConnectHiddenWifiCodec");

    public static class Rsp extends BWifiPacket {

        /**
         * Holds the whole decoded answer. Rsp keeps no copy of its fields.
         */
        private final StdBlobRsp stdBlobRsp;

        Rsp(StdBlobRsp stdBlobRsp) {
            super(219);
            this.stdBlobRsp = stdBlobRsp;
        }

        public int getRequestId() {
            return stdBlobRsp.getRequestId();
        }

        /** @return a StdBlobResultCode */
        public int getBlobResultCode() {
            return stdBlobRsp.getBlobResultCode();
        }

        @Override
        public String toString() {
            return "BConnectHiddenWifiCodec.Rsp [" + stdBlobRsp + "]";
        }
    }

    public static Array<byte[]> encodeReqParts(int requestId, String ssid, BSecurityType securityType, String password,
            int maxPacketSize) {
        Encoder encoder = new Encoder();
        // Open is tested first, so a type for which both isOpen and isWep are true is sent as 0.
        // Any type that is neither is sent as 2.
        encoder.uint8(securityType.isOpen() ? 0 : securityType.isWep() ? 1 : 2);
        encoder.stringWithNull(ssid);
        encoder.stringWithNull(password);
        // requestId becomes the blob id, which ties the parts of this request to its answer.
        return BlobUtils.encodeBlobToPackets(encoder.toByteArray(), requestId, 0,
                BWifiPacket.OpCode.CONNECT_HIDDEN.getCode(), BWifiPacket.OpCode.CONNECT_HIDDEN_LAST.getCode(),
                maxPacketSize);
    }

    /**
     * Reads the body after the op code. Returns null when it does not decode.
     */
    public static Rsp decodeRsp(Decoder decoder) {
        // StdBlobReceiver returns null when it cannot decode the answer, and that null is passed
        // on here.
        StdBlobRsp stdBlobRsp = StdBlobReceiver.decodeStdBlobRsp(decoder);
        if (stdBlobRsp == null) {
            L.e("decodeRsp decodeStdBlobRsp FAILED");
            return null;
        }
        return new Rsp(stdBlobRsp);
    }
}
