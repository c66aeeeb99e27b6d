/*
 * Stand-in for the ANT radio SDK (ANT Android API, "antlib"), which no package registry serves.
 * It stands for the ANT radio service of a phone that has no ANT radio: nothing can be bound,
 * no channel can be acquired, and the support checks answer "no ANT". The message classes decode
 * ANT messages as the ANT protocol lays them out, so the code that reads them works as written.
 * Only the members the project calls are here.
 */
package com.dsi.ant.message;

/** Channel event codes, by ANT event code. */
public enum EventCode {
    RX_SEARCH_TIMEOUT(0x01),
    RX_FAIL(0x02),
    TX(0x03),
    TRANSFER_RX_FAILED(0x04),
    TRANSFER_TX_COMPLETED(0x05),
    TRANSFER_TX_FAILED(0x06),
    CHANNEL_CLOSED(0x07),
    RX_FAIL_GO_TO_SEARCH(0x08),
    CHANNEL_COLLISION(0x09),
    TRANSFER_TX_START(0x0A),
    UNKNOWN(-1);

    private final int mRawValue;

    EventCode(int rawValue) {
        mRawValue = rawValue;
    }

    public static EventCode create(int rawValue) {
        for (EventCode code : values()) {
            if (code.mRawValue == rawValue) {
                return code;
            }
        }
        return UNKNOWN;
    }
}
