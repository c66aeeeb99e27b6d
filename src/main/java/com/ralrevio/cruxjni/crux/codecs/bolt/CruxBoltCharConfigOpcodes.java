/*
 * Int opcodes 0 to 33 with no gaps, plus a source-retained annotation for marking int values that
 * should hold one. Several transfers come in groups of three, a request, a _LAST request and a
 * response, at 3–5, 13–15, 17–19 and 21–23.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltCharConfigOpcodes {
    public static final int COMPANION = 0;
    public static final int BOLT = 1;
    public static final int SENSOR = 2;
    /**
     * SEND_DISPLAY_REQ, SEND_DISPLAY_REQ_LAST and SEND_DISPLAY_REQ_RESPONSE form one of these
     * groups.
     */
    public static final int SEND_DISPLAY_REQ = 3;
    public static final int SEND_DISPLAY_REQ_LAST = 4;
    public static final int SEND_DISPLAY_REQ_RESPONSE = 5;
    public static final int GET_DISPLAY = 6;
    public static final int RESET_DISPLAY = 7;
    /**
     * UNKNOWN_OP_CODE is 8, in the middle of the range, so it cannot serve as an upper bound when
     * checking opcodes.
     */
    public static final int UNKNOWN_OP_CODE = 8;
    public static final int SEND_UPGRADE_ACTION = 9;
    public static final int GET_PARTITION_INFO = 10;
    public static final int MAP_CFG = 11;
    public static final int MAP_PACK_STATUS = 12;
    public static final int ROUTE_INFO_REQ = 13;
    public static final int ROUTE_INFO_REQ_LAST = 14;
    public static final int ROUTE_INFO_REQ_RESPONSE = 15;
    public static final int GET_ROUTE_INFO_REQ = 16;
    public static final int PLAN_ID_REQ = 17;
    public static final int PLAN_ID_REQ_LAST = 18;
    public static final int PLAN_ID_REQ_RESPONSE = 19;
    public static final int GET_PLAN_ID_REQ = 20;
    /**
     * The V2 codes start at 21 and continue up to GET_POWER_ZONE_CFGS_V2 at 33.
     */
    public static final int SEND_CRUX_BOLT_PREFS_V2 = 21;
    public static final int SEND_CRUX_BOLT_PREFS_V2_LAST = 22;
    public static final int SEND_CRUX_BOLT_PREFS_V2_RSP = 23;
    public static final int GET_ALL_BOLT_OWNED_CFG_V2 = 24;
    public static final int GET_SENSOR_CFG_V2 = 25;
    public static final int GET_POIS_V2 = 26;
    public static final int GET_ROUTES_V2 = 27;
    public static final int PRODUCTION_TEST = 28;
    public static final int WSM_CONNECTION = 29;
    public static final int PHY_UPDATE = 30;
    public static final int GET_PLANS_V2 = 31;
    public static final int REQ_REMOTE_PLAN_SYNC_EVENT = 32;
    public static final int GET_POWER_ZONE_CFGS_V2 = 33;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxBoltCharConfigOpcodesEnum {}
}
