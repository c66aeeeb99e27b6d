/*
 * Base type for notification packets, and the dispatcher that turns an incoming byte stream into
 * one. create reads a leading opcode byte and hands the rest of the decoder to the matching codec.
 * SEND_NOTIF goes to BNotifReqCodec.decodeRsp, NOTIF_EVENT and NOTIF_EVENT_LAST go to
 * BNotifEventCodec.decodeReqPart with last set to false or true, and FIND_MY_ELEMNT goes to
 * BNotifFindMyElemntCodec.decodeRsp. The nested constant classes hold the opcode values, event
 * types, request types and find result codes that the codecs share.
 */
package com.ralrevio.connector.packets.bolt.notif;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.packets.bolt.BPacket;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class BNotifPacket extends BPacket {
    private static final String TAG = "BNotifPacket";

    public BNotifPacket(int opCode) {
        super(opCode);
    }

    /**
     * The decoder must sit at the opcode byte. Afterwards it has consumed the opcode plus whatever
     * the chosen codec read.
     */
    public static BNotifPacket create(Decoder decoder) {
        int opCode = decoder.uint8();
        switch (opCode) {
            case OpCode.SEND_NOTIF:
                return BNotifReqCodec.decodeRsp(decoder);
            // These opcodes are defined but not accepted here: they are logged and give null, just
            // as any value outside 0 to 7 does.
            case OpCode.SEND_NOTIF_LAST:
            case OpCode.CONNECT_ANCS:
            case OpCode.ANCS_CONNECT_STATUS:
            case OpCode.UNKNOWN_OP_CODE:
                Log.e(TAG, "create unexpected opcode", opCode);
                return null;
            case OpCode.NOTIF_EVENT:
                return BNotifEventCodec.decodeReqPart(decoder, false);
            case OpCode.NOTIF_EVENT_LAST:
                return BNotifEventCodec.decodeReqPart(decoder, true);
            case OpCode.FIND_MY_ELEMNT:
                return BNotifFindMyElemntCodec.decodeRsp(decoder);
            default:
                Log.e(TAG, "create unrecognized opcode", opCode);
                return null;
        }
    }

    /**
     * These values are the byte that create switches on and that encoders such as
     * BNotifReqCodec.encodeRsp write first.
     */
    public static class OpCode {

        //--------------------------------------------------------------------------------

        public final static int SEND_NOTIF = 0;
        public final static int SEND_NOTIF_LAST = 1;
        public final static int CONNECT_ANCS = 2;
        public final static int ANCS_CONNECT_STATUS = 3;
        public final static int UNKNOWN_OP_CODE = 4;
        public final static int NOTIF_EVENT = 5;
        public final static int NOTIF_EVENT_LAST = 6;
        public final static int FIND_MY_ELEMNT = 7;

        //--------------------------------------------------------------------------------

        @Retention(RetentionPolicy.SOURCE)
        public @interface OpCodeEnum {
        }

    }

    //**********************************************************************************************

    public static class BNotifEventType {

        //--------------------------------------------------------------------------------

        public final static int ANGI_CANCEL_EMERGENCY_CALL = 1;
        /**
         * BNotifEventCodec.decodeReq accepts only this value and ANGI_CANCEL_EMERGENCY_CALL, and
         * any other type byte makes it return null.
         */
        public final static int FIND_MY_PHONE = 2;

        //--------------------------------------------------------------------------------

        @Retention(RetentionPolicy.SOURCE)
        public @interface BNotifEventTypeEnum {
        }

    }

    /**
     * These values are the first byte of a notification request blob. BNotifReqCodec.decodeReq
     * routes each one to a codec by this value, and it returns null for anything not listed.
     */
    public static class BNotifReqType {

        //--------------------------------------------------------------------------------

        public final static int CALL_INCOMING = 0;
        public final static int CALL_ANSWERED = 1;
        public final static int CALL_ENDED = 2;
        public final static int SMS = 3;
        public final static int CALL_MISSED = 4;
        public final static int SMS_V2 = 5;
        public final static int WHATS_APP = 6;
        public final static int ANGI_EMERGENCY_CALL_IMMINENT = 7;
        public final static int ANGI_EMERGENCY_CALL_SENT = 8;
        public final static int ANGI_EMERGENCY_CALL_CANCELED = 9;
        public final static int ANGI_ACTIVE_MODE_STATUS = 10;
        public final static int ANGI_APP_KEEP_ALIVE = 11;
        public final static int LIVE_TRACK_ISSUE = 12;

        /**
         * EMAIL is decoded by the multi-string codec, together with SMS_V2 and WHATS_APP.
         */
        public final static int EMAIL = 13;

        //--------------------------------------------------------------------------------

        @Retention(RetentionPolicy.SOURCE)
        public @interface BNotifReqTypeEnum {
        }

    }

    public static class BNotifFindMyElemntResultType {

        //--------------------------------------------------------------------------------

        public final static int SUCCESS = 0;
        public final static int FAILED_UNKNOWN = 1;

        //--------------------------------------------------------------------------------

        public static String toString(int x) {
            // Maps a result code to text for logs. For example, 0 gives "SUCCESS" and 1 gives
            // "FAILED (UNKNOWN)".
            switch (x) {
                case SUCCESS:
                    return "SUCCESS";
                case FAILED_UNKNOWN:
                    return "FAILED (UNKNOWN)";
                default:
                    // Any other code is passed to Log.assert_ before "UNKNOWN" is returned, so 5,
                    // for example, yields "UNKNOWN".
                    Log.assert_(x);
                    return "UNKNOWN";
            }
        }

        @Retention(RetentionPolicy.SOURCE)
        public @interface BNotifFindMyElemntResultTypeEnum {
        }

    }
}
