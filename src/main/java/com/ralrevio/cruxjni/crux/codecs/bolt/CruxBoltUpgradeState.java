/*
 * Names the int states of a firmware upgrade as plain constants, grouped into normal, error,
 * transfer, shared and task states.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltUpgradeState {
    // ========================= NORMAL STATES ==========================
    public final static int UNKNOWN = 0;
    public final static int CHECKING = 1;
    public final static int UP_TO_DATE = 2;
    public final static int DOWNLOADING = 3;
    public final static int AVAILABLE = 4;
    public final static int READY_TO_INSTALL = 5;

    // ========================== ERROR STATES ==========================
    public final static int PACKAGE_BAD = 6;

    // ============== CLARIFY BTLE TRANSFER UPGRADE STATES ==============
    public final static int TRANSFERRING = 7;
    /**
     * The numbers do not follow the grouping: INSTALLING is 9 while VERIFYING, declared below it,
     * is 8, so ordering by value differs from reading order.
     */
    public final static int INSTALLING = 9;

    // =================== CLARIFY SHARED STATES ========================
    public final static int VERIFYING = 8;

    // ================== CLARIFY TASK UPGRADE STATES ===================
    public final static int INITIALIZING = 10;
    public final static int DISCOVERING = 11;
    public final static int CONNECTING = 12;

    /**
     * Source-only marker for ints holding these states.
     */
    @Retention(RetentionPolicy.SOURCE) public @interface CruxBoltUpgradeStateEnum {}
}
