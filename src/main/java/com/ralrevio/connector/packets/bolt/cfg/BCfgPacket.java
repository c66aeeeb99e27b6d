/*
 * Decodes incoming configuration packets. create reads a one-byte op code from the decoder and
 * passes the rest of the bytes to the matching packet class or codec, which builds the concrete
 * BCfgPacket subclass. The op code constants live in the nested BCfgOpCode class, which also turns
 * each code back into its name for logging. Codes that have no decode path are logged and give
 * null, as does any unlisted code after an assertion log. Requests that come in parts use a plain
 * and a _LAST op code, and the boolean passed to each codec is true only for the _LAST one.
 */
package com.ralrevio.connector.packets.bolt.cfg;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.packets.Packet;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;

/**
 * Abstract base for every decoded configuration packet; each concrete subclass passes its own op
 * code up through the protected constructor.
 */
public abstract class BCfgPacket extends Packet {

    /**
     * Log tag used by the error lines that create writes.
     */
    static final String TAG = "BCfgPacket";

    /**
     * The op code is forwarded unchanged to Packet, so a subclass decides which code it reports.
     */
    protected BCfgPacket(int opCode) {
        super(opCode);
    }

    /**
     * The decoder must sit at the first byte of a packet: one byte is read as the op code and the
     * chosen decoder reads the rest. Callers must handle null, which comes back for every code not
     * decoded here. For example, a packet whose first byte is 14 is routed to
     * BRouteInfoCodec.decodeReqPart with the last flag set to true.
     */
    public static BCfgPacket create(Decoder decoder) {
        // uint8 yields 0 to 255, so the byte can never be negative, but values with no constant
        // still reach the default branch.
        final int opCode = decoder.uint8();

        switch (opCode) {
            case BCfgOpCode.COMP_CFG_V1:
                return BCompCfgPacket.decodeReqRspV1(decoder);
            case BCfgOpCode.BOLT_CFG_V1:
                return BBoltCfgPacket.decodeReqRspV1(decoder);

            case BCfgOpCode.SENSOR_CFG_V1:
                return BSensorCfgPacket.decodeReqRspV1(decoder);

            // Display configuration requests come in parts: the plain code passes false and the
            // _LAST code passes true to the same codec method.
            case BCfgOpCode.SEND_DISPLAY_CFG_REQ_V1:
                return BDisplayCfgCodec.decodeSendPacketReq(decoder, false);
            case BCfgOpCode.SEND_DISPLAY_CFG_REQ_V1_LAST:
                return BDisplayCfgCodec.decodeSendPacketReq(decoder, true);
            case BCfgOpCode.SEND_DISPLAY_CFG_RSP:
                return BDisplayCfgCodec.decodeSendPacketRsp(decoder);

            // These two codes are only logged and dropped; no payload is read, so any bytes after
            // the op code are left in the decoder.
            case BCfgOpCode.GET_DISPLAY_CFG:
            case BCfgOpCode.RESET_DISPLAY_CFG:
                Log.e(TAG, "create unexpected op code", opCode);
                return null;

            // The remaining payload is copied into the log so the content of the rejected message
            // can be seen, and null is returned.
            case BCfgOpCode.UNKNOWN_OP_CODE:
                Log.e(TAG, "create UNKNOWN_OP_CODE received", Arrays.toString(decoder.copyRemaining()));
                return null;

            // The next four codes are decoded only in their response form through each class's
            // decodeRsp.
            case BCfgOpCode.SEND_UPGRADE_ACTION:
                return BUpgradeActionPacket.decodeRsp(decoder);
            case BCfgOpCode.GET_PARTITION_INFO_CFG:
                return BPartitionInfoCfgPacket.decodeRsp(decoder);
            case BCfgOpCode.MAP_ACTION:
                return BMapActionCfgPacket.decodeRsp(decoder);
            case BCfgOpCode.MAP_PACK_STATUS_CFG:
                return BMapStatusCfgPacket.decodeRsp(decoder);

            // Route info follows the same part scheme as display configuration, with a separate
            // decoder for the response.
            case BCfgOpCode.ROUTE_INFO_REQ:
                return BRouteInfoCodec.decodeReqPart(decoder, false);
            case BCfgOpCode.ROUTE_INFO_REQ_LAST:
                return BRouteInfoCodec.decodeReqPart(decoder, true);
            case BCfgOpCode.ROUTE_INFO_RSP:
                return BRouteInfoCodec.decodeRsp(decoder);

            // Handled like the unexpected display codes: logged with the code and null returned.
            case BCfgOpCode.GET_ROUTE_INFO_REQ:
                Log.e(TAG, "create unexpected op code", opCode);
                return null;

            // Plan ids also use the plain and _LAST part pair, with the response decoded
            // separately.
            case BCfgOpCode.PLAN_ID_REQ:
                return BPlanIdCodec.decodeReqPart(decoder, false);
            case BCfgOpCode.PLAN_ID_REQ_LAST:
                return BPlanIdCodec.decodeReqPart(decoder, true);
            case BCfgOpCode.PLAN_ID_RSP:
                return BPlanIdCodec.decodeRsp(decoder);

            case BCfgOpCode.GET_PLAN_ID_REQ:
                Log.e(TAG, "create unexpected op code", opCode);
                return null;

            // Preferences use the part pair too; their acknowledgement is decoded by
            // decodeSendCfgSetPacketRsp rather than a decodeRsp method.
            case BCfgOpCode.SEND_CRUX_BOLT_PREFS_V2:
                return CruxBoltPrefsCodec.decodeSendCruxBoltPrefsPacketReq(decoder, false);
            case BCfgOpCode.SEND_CRUX_BOLT_PREFS_V2_LAST:
                return CruxBoltPrefsCodec.decodeSendCruxBoltPrefsPacketReq(decoder, true);
            case BCfgOpCode.SEND_CRUX_BOLT_PREFS_V2_RSP:
                return CruxBoltPrefsCodec.decodeSendCfgSetPacketRsp(decoder);
            // Each of these V2 get codes maps one to one onto a packet class whose decodeRsp reads
            // the reply.
            case BCfgOpCode.GET_APP_CFG_V2:
                return BGetAppCfgPacketV2.decodeRsp(decoder);
            case BCfgOpCode.GET_SENSOR_CFG_V2:
                return BGetSensorCfgPacketV2.decodeRsp(decoder);
            case BCfgOpCode.GET_POIS_V2:
                return BGetPoisPacketV2.decodeRsp(decoder);
            case BCfgOpCode.GET_ROUTES_V2:
                return BGetRoutesPacketV2.decodeRsp(decoder);
            case BCfgOpCode.GET_PLANS_V2:
                return BGetPlansPacketV2.decodeRsp(decoder);
            // Unlike its neighbours, this code is decoded as a request through decodeReq.
            case BCfgOpCode.REQ_REMOTE_PLAN_SYNC_EVENT:
                return BPlanSyncRemoteReqCodec.decodeReq(decoder);
            case BCfgOpCode.GET_POWER_ZONE_CFGS_V2:
                return BGetPowerZoneCfgsPacketV2.decodeRsp(decoder);
            // Reached for 28 to 30 and for 34 to 255. Log.assert_ reports the code, and null is
            // returned if it does not throw.
            default:
                Log.assert_(opCode);
                return null;
        }
    }

    /**
     * Messages sent between Bolt and App.
     */
    @SuppressWarnings("unused")
    public static class BCfgOpCode {

        /**
         * Source-only marker for int parameters that should hold one of these constants; the
         * compiler discards it, so nothing checks the value at run time.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface BCfgOpCodeEnum {
        }

        /**
         * Each value is the op code byte read by create, so values must stay unique and within 0
         * to 255. Renumbering one changes how incoming packets are routed.
         */
        public static final int COMP_CFG_V1 = 0;                            // Get, Set v1
        public static final int BOLT_CFG_V1 = 1;                            // Get v1 (Get, Set v1) first UINT32 = sensor version then UINT8 = reserved
        public static final int SENSOR_CFG_V1 = 2;                          // Get, Set v1 (UINT8 = sensor type, UINT8 = reseved * N)

        public static final int SEND_DISPLAY_CFG_REQ_V1 = 3;                // Send request v1
        public static final int SEND_DISPLAY_CFG_REQ_V1_LAST = 4;           // Send request v1
        public static final int SEND_DISPLAY_CFG_RSP = 5;                   // Send response (Ack)

        public static final int GET_DISPLAY_CFG = 6;                        // V2 - Get request (UINT8 = screen type -> EnumCruxBoltScreenType)
        public static final int RESET_DISPLAY_CFG = 7;                      // V2 - Reset request (UINT8 = screen type -> EnumCruxBoltScreenType)

        public static final int UNKNOWN_OP_CODE = 8;                        // Response to anything that's not supported

        public static final int SEND_UPGRADE_ACTION = 9;                    // App to Bolt to enter/exit upgrade mode

        public static final int GET_PARTITION_INFO_CFG = 10;                // Get partition information
        public static final int MAP_ACTION = 11;                            // Start download, check for updates, get progress etc
        public static final int MAP_PACK_STATUS_CFG = 12;

        public static final int ROUTE_INFO_REQ = 13;                        // Payload = coords -> BRouteInfoCodec::encode
        public static final int ROUTE_INFO_REQ_LAST = 14;                   // Payload = coords -> BRouteInfoCodec::encode
        public static final int ROUTE_INFO_RSP = 15;                        // Payload = response -> ROUTE_INFO_REQ_LAST

        public static final int GET_ROUTE_INFO_REQ = 16;                    // TODO V1 not implemented

        public static final int PLAN_ID_REQ = 17;                           // Payload = coords -> BPlanIdCodec::encode
        public static final int PLAN_ID_REQ_LAST = 18;                      // Payload = coords -> BPlanIdCodec::encode
        public static final int PLAN_ID_RSP = 19;                           // Payload = response -> PLAN_ID_REQ_LAST

        public static final int GET_PLAN_ID_REQ = 20;                       // TODO V1 not implemented

        public static final int SEND_CRUX_BOLT_PREFS_V2 = 21;               // Send CruxBoltPrefs part 1 of 2 (all but last partId)
        public static final int SEND_CRUX_BOLT_PREFS_V2_LAST = 22;          // Send CruxBoltPrefs part 2 of 2 (last partId)
        public static final int SEND_CRUX_BOLT_PREFS_V2_RSP = 23;           // Send CruxBoltPrefs response (Ack)

        public static final int GET_APP_CFG_V2 = 24;                        // V2 - Get BGetAppCfgPacketV2
        public static final int GET_SENSOR_CFG_V2 = 25;                     // V2 - Get BGetSensorCfgPacketV2
        public static final int GET_POIS_V2 = 26;                           // V2 - Get BGetPoisPacketV2
        public static final int GET_ROUTES_V2 = 27;                         // V2 - Get BGetRoutesPacketV2

        /**
         * Values 28 to 30 have no constant; create sends them to its default branch and toString
         * names them as unknown.
         */
        public static final int GET_PLANS_V2 = 31;                          // V2 - Get BGetPlansPacketV2

        public static final int REQ_REMOTE_PLAN_SYNC_EVENT = 32;            // Payload = response -> BPlanSyncRemoteRsp

        public static final int GET_POWER_ZONE_CFGS_V2 = 33;                // V2 - Get BGetPowerZoneCfgsPacketV2


        /**
         * Returns the constant's name for logging, and for a value with no constant returns
         * UNKNOWN_ followed by the decimal code, so 29 gives "UNKNOWN_29". A new constant needs a
         * case here as well as in create, or it will print as unknown and be rejected.
         */
        public static String toString(@BCfgOpCodeEnum final int opCode) {
            switch (opCode) {
                case COMP_CFG_V1:
                    return "COMP_CFG_V1";
                case BOLT_CFG_V1:
                    return "BOLT_CFG_V1";
                case SENSOR_CFG_V1:
                    return "SENSOR_CFG_V1";
                case SEND_DISPLAY_CFG_REQ_V1:
                    return "SEND_DISPLAY_CFG_REQ_V1";
                case SEND_DISPLAY_CFG_REQ_V1_LAST:
                    return "SEND_DISPLAY_CFG_REQ_V1_LAST";
                case SEND_DISPLAY_CFG_RSP:
                    return "SEND_DISPLAY_CFG_RSP";
                case GET_DISPLAY_CFG:
                    return "GET_DISPLAY_CFG";
                case RESET_DISPLAY_CFG:
                    return "RESET_DISPLAY_CFG";
                case UNKNOWN_OP_CODE:
                    return "UNKNOWN_OP_CODE";
                case SEND_UPGRADE_ACTION:
                    return "SEND_UPGRADE_ACTION";
                case GET_PARTITION_INFO_CFG:
                    return "GET_PARTITION_INFO_CFG";
                case MAP_ACTION:
                    return "MAP_ACTION";
                case MAP_PACK_STATUS_CFG:
                    return "MAP_PACK_STATUS_CFG";
                case ROUTE_INFO_REQ:
                    return "ROUTE_INFO_REQ";
                case ROUTE_INFO_REQ_LAST:
                    return "ROUTE_INFO_REQ_LAST";
                case ROUTE_INFO_RSP:
                    return "ROUTE_INFO_RSP";
                case GET_ROUTE_INFO_REQ:
                    return "GET_ROUTE_INFO_REQ";
                case PLAN_ID_REQ:
                    return "PLAN_ID_REQ";
                case PLAN_ID_REQ_LAST:
                    return "PLAN_ID_REQ_LAST";
                case PLAN_ID_RSP:
                    return "PLAN_ID_RSP";
                case GET_PLAN_ID_REQ:
                    return "GET_PLAN_ID_REQ";
                case SEND_CRUX_BOLT_PREFS_V2:
                    return "SEND_CRUX_BOLT_PREFS_V2";
                case SEND_CRUX_BOLT_PREFS_V2_LAST:
                    return "SEND_CRUX_BOLT_PREFS_V2_LAST";
                case SEND_CRUX_BOLT_PREFS_V2_RSP:
                    return "SEND_CRUX_BOLT_PREFS_V2_RSP";
                case GET_APP_CFG_V2:
                    return "GET_APP_CFG_V2";
                case GET_SENSOR_CFG_V2:
                    return "GET_SENSOR_CFG_V2";
                case GET_POIS_V2:
                    return "GET_POIS_V2";
                case GET_ROUTES_V2:
                    return "GET_ROUTES_V2";
                case GET_PLANS_V2:
                    return "GET_PLANS_V2";
                case REQ_REMOTE_PLAN_SYNC_EVENT:
                    return "REQ_REMOTE_PLAN_SYNC_EVENT";
                case GET_POWER_ZONE_CFGS_V2:
                    return "GET_POWER_ZONE_CFGS_V2";
                default:
                    return "UNKNOWN_" + opCode;
            }
        }
    }

}
