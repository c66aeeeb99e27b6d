/*
 * Moves CruxBoltPrefs to and from the device as a blob. Outgoing prefs are first serialized by
 * CruxBoltPrefs.encode and then split by BlobUtils into packets under one request id. Incoming
 * packets and the standard blob response are wrapped as BCfgPacket types, with null passed on when
 * BlobUtils or StdBlobReceiver cannot decode. No code here turns a received blob back into
 * CruxBoltPrefs.
 */
package com.ralrevio.connector.packets.bolt.cfg;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;
import com.ralrevio.connector.packets.bolt.blob.IBlobPacket;
import com.ralrevio.connector.packets.bolt.blob.IBlobPacketWrapper;
import com.ralrevio.connector.packets.bolt.blob.StdBlobReceiver;
import com.ralrevio.connector.packets.bolt.blob.StdBlobRsp;
import com.ralrevio.crux.product_specific.bolt.CruxBoltPrefs;

/**
 * The bike computer's preferences travel as a blob either way, in SEND_CRUX_BOLT_PREFS_V2 packets
 * ended by SEND_CRUX_BOLT_PREFS_V2_LAST; the receiver answers with SEND_CRUX_BOLT_PREFS_V2_RSP, a
 * standard blob response.
 */
public class CruxBoltPrefsCodec {

    private static final String TAG = "CruxBoltPrefsCodec";

    /**
     * One packet of a preferences blob; every IBlobPacket call goes to the decoded packet.
     */
    public static class BlobPart extends BCfgPacket implements IBlobPacketWrapper {

        private final IBlobPacket blobPacket;

        BlobPart(IBlobPacket blobPacket) {
            super(167);
            this.blobPacket = blobPacket;
        }

        @Override
        public IBlobPacket getBlobPacket() {
            return blobPacket;
        }

        @Override
        public String toString() {
            return "CruxBoltPrefsCodec.BlobPart [" + blobPacket + "]";
        }
    }

    /**
     * The device's standard blob response to a preferences blob.
     */
    public static class BlobRsp extends BCfgStdBlobRsp {

        BlobRsp(StdBlobRsp stdBlobRsp) {
            super(167, stdBlobRsp);
        }

        @Override
        public String toString() {
            return "CruxBoltPrefsCodec.BlobRsp [" + stdBlobRsp + "]";
        }
    }

    /**
     * @param last true for the blob's last op code
     * @return the packet, or null when it cannot be decoded
     */
    public static BlobPart decodeSendCruxBoltPrefsPacketReq(Decoder decoder, boolean last) {
        // The caller sets last from the op code it read: true only for
        // SEND_CRUX_BOLT_PREFS_V2_LAST.
        IBlobPacket blobPacket = BlobUtils.decodePacketFromRaw(decoder, last, TAG, "decodeSendCruxBoltPrefsPacketReq");
        return blobPacket != null ? new BlobPart(blobPacket) : null;
    }

    /**
     * @return the response, or null when it cannot be decoded
     */
    public static BlobRsp decodeSendCfgSetPacketRsp(Decoder decoder) {
        // A null from StdBlobReceiver stays null, so the caller must check for it before using the
        // response.
        StdBlobRsp stdBlobRsp = StdBlobReceiver.decodeStdBlobRsp(decoder, TAG, "decodeSendCfgSetPacketRsp");
        return stdBlobRsp != null ? new BlobRsp(stdBlobRsp) : null;
    }

    /**
     * @param requestId the blob id, 0..255
     * @return the packets, or null when the preferences do not encode
     */
    public static Array<byte[]> encodeCruxBoltPrefsParts(int requestId, CruxBoltPrefs cruxBoltPrefs, int maxPacketSize) {
        byte[] data = cruxBoltPrefs.encode();
        // A failed serialization stops here with a null result and no packets. Callers must
        // therefore check for null before sending anything.
        if (data == null) {
            Log.e(TAG, "encodeCruxBoltPrefsParts encode FAILED");
            return null;
        }
        // Every packet but the final one carries SEND_CRUX_BOLT_PREFS_V2, and the final one
        // carries SEND_CRUX_BOLT_PREFS_V2_LAST. No packet is larger than maxPacketSize.
        return BlobUtils.encodeBlobToPackets(data, requestId, 0, BCfgPacket.BCfgOpCode.SEND_CRUX_BOLT_PREFS_V2,
                BCfgPacket.BCfgOpCode.SEND_CRUX_BOLT_PREFS_V2_LAST, maxPacketSize);
    }
}
