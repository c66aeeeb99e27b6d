/*
 * Stand-in for the ANT radio SDK (ANT Android API, "antlib"), which no package registry serves.
 * It stands for the ANT radio service of a phone that has no ANT radio: nothing can be bound,
 * no channel can be acquired, and the support checks answer "no ANT". The message classes decode
 * ANT messages as the ANT protocol lays them out, so the code that reads them works as written.
 * Only the members the project calls are here.
 */
package com.dsi.ant.message.fromant;

/** The kinds of messages the radio sends, by ANT message id. */
public enum MessageFromAntType {
    BROADCAST_DATA(0x4E),
    ACKNOWLEDGED_DATA(0x4F),
    BURST_TRANSFER_DATA(0x50),
    CHANNEL_EVENT(0x40),
    CHANNEL_STATUS(0x52),
    ANT_VERSION(0x3E),
    OTHER(-1);

    private final int mMessageId;

    MessageFromAntType(int messageId) {
        mMessageId = messageId;
    }

    public static MessageFromAntType create(int messageId) {
        for (MessageFromAntType type : values()) {
            if (type.mMessageId == messageId) {
                return type;
            }
        }
        // Capabilities, channel id and serial number replies, which the ANT library gives their
        // own types, come out as OTHER here.
        return OTHER;
    }
}
