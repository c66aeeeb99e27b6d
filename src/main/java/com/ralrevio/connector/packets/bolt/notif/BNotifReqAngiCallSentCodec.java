/*
 * Encodes and decodes the emergency-call-sent notification, which carries two texts after the type
 * byte. encodeReqParts trims both texts through cut before writing them, then has BlobUtils split
 * the payload into SEND_NOTIF packets ending with SEND_NOTIF_LAST. decodeReq reads the two strings
 * back in the same order, phone number first. Trimming happens only on the way out, so decoded
 * texts keep whatever length arrived.
 */
package com.ralrevio.connector.packets.bolt.notif;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;

/**
 * An emergency call was made (ANGI_EMERGENCY_CALL_SENT): the blob payload is the type as uint8,
 * the phone number (at most 8 characters) and the banner text (at most 85 characters), each UTF-8
 * and NUL terminated. Longer texts are cut.
 */
public class BNotifReqAngiCallSentCodec {

    /**
     * The limits count Java chars, not bytes. An 85-char banner of two-byte UTF-8 characters
     * therefore takes 170 bytes, plus the NUL.
     */
    private static final int MAX_PHONE_NUMBER_CHARS = 8;
    private static final int MAX_BANNER_INFO_CHARS = 85;

    public static class Req extends BNotifReqCodec.Req {

        private final String phoneNumber;
        private final String bannerInfo;

        Req(int notifReqId, int notifReqType, String phoneNumber, String bannerInfo) {
            super(notifReqId, notifReqType);
            this.phoneNumber = phoneNumber;
            this.bannerInfo = bannerInfo;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getBannerInfo() {
            return bannerInfo;
        }

        @Override
        public String toString() {
            return "BNotifReqAngiCallSentCodec.Req [id=" + getNotifReqId() + " " + phoneNumber + " " + bannerInfo
                    + "]";
        }
    }

    /**
     * @param decoder just past the type byte
     */
    public static Req decodeReq(Decoder decoder, int blobId, int notifReqType) {
        // Order matters: the first NUL-terminated string is the phone number and the second is the
        // banner.
        String phoneNumber = decoder.stringWithNull();
        String bannerInfo = decoder.stringWithNull();
        return new Req(blobId, notifReqType, phoneNumber, bannerInfo);
    }

    public static Array<byte[]> encodeReqParts(int notifReqId, String phoneNumber_8, String bannerInfo_85,
            int maxPacketLen) {
        Encoder encoder = new Encoder();
        encoder.uint8(BNotifPacket.BNotifReqType.ANGI_EMERGENCY_CALL_SENT);
        // A null phone number or banner reaches the encoder as an empty string, because cut
        // replaces null with "".
        encoder.stringWithNull(cut(phoneNumber_8, MAX_PHONE_NUMBER_CHARS));
        encoder.stringWithNull(cut(bannerInfo_85, MAX_BANNER_INFO_CHARS));
        return BlobUtils.encodeBlobToPackets(encoder.toByteArray(), notifReqId, 0, BNotifPacket.OpCode.SEND_NOTIF,
                BNotifPacket.OpCode.SEND_NOTIF_LAST, maxPacketLen);
    }

    /**
     * Returns the text unchanged when it fits, otherwise its first maxChars chars. For example,
     * "0123456789" with limit 8 becomes "01234567".
     */
    private static String cut(String text, int maxChars) {
        if (text == null) {
            return "";
        }
        return text.length() <= maxChars ? text : text.substring(0, maxChars);
    }
}
