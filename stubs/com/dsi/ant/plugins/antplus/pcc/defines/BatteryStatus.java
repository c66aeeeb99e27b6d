/*
 * Stand-in for the ANT+ Android plugin library's BatteryStatus, which no package registry serves.
 * It is the battery status field of the ANT+ common data page 82, 3 bits. Only the members the
 * project calls are here.
 */
package com.dsi.ant.plugins.antplus.pcc.defines;

/** Battery status of the ANT+ common battery status page. */
public enum BatteryStatus {
    NEW(1),
    GOOD(2),
    OK(3),
    LOW(4),
    CRITICAL(5),
    INVALID(7),
    UNRECOGNIZED(-1);

    private final int mIntValue;

    BatteryStatus(int intValue) {
        mIntValue = intValue;
    }

    /** @return the status of the 3 bit field, UNRECOGNIZED for a reserved value */
    public static BatteryStatus getValueFromInt(int intValue) {
        for (BatteryStatus status : values()) {
            if (status.mIntValue == intValue) {
                return status;
            }
        }
        return UNRECOGNIZED;
    }
}
