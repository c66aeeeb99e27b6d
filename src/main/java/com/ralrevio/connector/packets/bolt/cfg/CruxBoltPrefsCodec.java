package com.ralrevio.connector.packets.bolt.cfg;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;
import com.ralrevio.connector.packets.bolt.blob.IBlobPacket;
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
    public static class BlobPart extends BCfgPacket implements IBlobPacket {

        private final IBlobPacket blobPacket;

        BlobPart(IBlobPacket blobPacket) {
            super(167);
            this.blobPacket = blobPacket;
        }

        @Override
        public Integer getBlobId() {
            return blobPacket.getBlobId();
        }

        @Override
        public byte[] getData() {
            return blobPacket.getData();
        }

        @Override
        public int getSequence() {
            return blobPacket.getSequence();
        }

        @Override
        public boolean isLast() {
            return blobPacket.isLast();
        }

        @Override
        public String toString() {
            return "CruxBoltPrefsCodec.BlobPart [" + blobPacket + "]";
        }
    }

    /**
     * The device's standard blob response to a preferences blob.
     */
    public static class BlobRsp extends BCfgPacket {

        private final StdBlobRsp stdBlobRsp;

        BlobRsp(StdBlobRsp stdBlobRsp) {
            super(167);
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
            return "CruxBoltPrefsCodec.BlobRsp [" + stdBlobRsp + "]";
        }
    }

    /**
     * @param last true for the blob's last op code
     * @return the packet, or null when it cannot be decoded
     */
    public static BlobPart decodeSendCruxBoltPrefsPacketReq(Decoder decoder, boolean last) {
        IBlobPacket blobPacket = BlobUtils.decodePacketFromRaw(decoder, true, last);
        if (blobPacket == null) {
            Log.e(TAG, "decodeSendCruxBoltPrefsPacketReq decodePacketFromRaw FAILED");
            return null;
        }
        return new BlobPart(blobPacket);
    }

    /**
     * @return the response, or null when it cannot be decoded
     */
    public static BlobRsp decodeSendCfgSetPacketRsp(Decoder decoder) {
        StdBlobRsp stdBlobRsp = StdBlobReceiver.decodeStdBlobRsp(decoder);
        if (stdBlobRsp == null) {
            Log.e(TAG, "decodeSendCfgSetPacketRsp decodeStdBlobRsp FAILED");
            return null;
        }
        return new BlobRsp(stdBlobRsp);
    }

    /**
     * @param requestId the blob id, 0..255
     * @return the packets, or null when the preferences do not encode
     */
    public static Array<byte[]> encodeCruxBoltPrefsParts(int requestId, CruxBoltPrefs cruxBoltPrefs, int maxPacketSize) {
        byte[] data = cruxBoltPrefs.encode();
        if (data == null) {
            Log.e(TAG, "encodeCruxBoltPrefsParts encode FAILED");
            return null;
        }
        return BlobUtils.encodeBlobToPackets(data, requestId, 0, BCfgPacket.BCfgOpCode.SEND_CRUX_BOLT_PREFS_V2,
                BCfgPacket.BCfgOpCode.SEND_CRUX_BOLT_PREFS_V2_LAST, maxPacketSize);
    }
}
