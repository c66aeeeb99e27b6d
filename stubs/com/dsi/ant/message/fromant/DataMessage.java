/*
 * Stand-in for the ANT radio SDK (ANT Android API, "antlib"), which no package registry serves.
 * It stands for the ANT radio service of a phone that has no ANT radio: nothing can be bound,
 * no channel can be acquired, and the support checks answer "no ANT". The message classes decode
 * ANT messages as the ANT protocol lays them out, so the code that reads them works as written.
 * Only the members the project calls are here.
 */
package com.dsi.ant.message.fromant;

import com.dsi.ant.message.ExtendedData;
import com.dsi.ant.message.ipc.AntMessageParcel;

import java.util.Arrays;

/**
 * A data message: content is [channel number][8 byte payload] optionally followed by a flag byte
 * and the extended data it announces.
 */
public abstract class DataMessage {

    private static final int PAYLOAD_OFFSET = 1;

    private static final int PAYLOAD_LENGTH = 8;

    private final MessageFromAntType mMessageType;

    private final byte[] mContent;

    protected DataMessage(MessageFromAntType messageType, AntMessageParcel parcel) {
        mMessageType = messageType;
        mContent = parcel.getMessageContent();
    }

    public MessageFromAntType getMessageType() {
        return mMessageType;
    }

    public byte[] getPayload() {
        return Arrays.copyOfRange(mContent, PAYLOAD_OFFSET, PAYLOAD_OFFSET + PAYLOAD_LENGTH);
    }

    public boolean hasExtendedData() {
        return mContent.length > PAYLOAD_OFFSET + PAYLOAD_LENGTH;
    }

    /** @return the extended data, or null when the message has none */
    public ExtendedData getExtendedData() {
        if (!hasExtendedData()) {
            return null;
        }
        return new ExtendedData(Arrays.copyOfRange(mContent, PAYLOAD_OFFSET + PAYLOAD_LENGTH, mContent.length));
    }
}
