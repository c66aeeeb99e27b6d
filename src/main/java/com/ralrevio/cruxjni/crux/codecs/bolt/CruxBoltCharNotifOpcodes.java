/*
 * Lists the CruxBoltCharNotif opcodes as int constants with a source-retained IntDef for lint
 * checks; nothing here runs.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltCharNotifOpcodes {

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            UNKNOWN_OP_CODE,

            SEND_NOTIF,
            SEND_NOTIF_LAST,
            CONNECT_ANCS,
            ANCS_CONNECT_STATUS,

            NOTIF_EVENT_OP_CODE,
            NOTIF_EVENT_LAST_OP_CODE,

            FIND_MY_ELEMNT
    })
    public @interface CruxBoltCharNotifOpcodesEnum {
    }

    /**
     * UNKNOWN_OP_CODE is 4, between ANCS_CONNECT_STATUS 3 and NOTIF_EVENT_OP_CODE 5, so the eight
     * values fill 0 to 7 with no gaps and no code sits at 0 for unknown.
     */
    public final static int UNKNOWN_OP_CODE = 4;

    public final static int SEND_NOTIF = 0;
    public final static int SEND_NOTIF_LAST = 1;
    public final static int CONNECT_ANCS = 2;
    public final static int ANCS_CONNECT_STATUS = 3;

    public final static int NOTIF_EVENT_OP_CODE = 5;
    public final static int NOTIF_EVENT_LAST_OP_CODE = 6;

    public final static int FIND_MY_ELEMNT = 7;

}
