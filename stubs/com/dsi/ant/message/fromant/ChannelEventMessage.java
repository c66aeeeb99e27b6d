/*
 * Stand-in for the ANT radio SDK (ANT Android API, "antlib"), which no package registry serves.
 * It stands for the ANT radio service of a phone that has no ANT radio: nothing can be bound,
 * no channel can be acquired, and the support checks answer "no ANT". The message classes decode
 * ANT messages as the ANT protocol lays them out, so the code that reads them works as written.
 * Only the members the project calls are here.
 */
package com.dsi.ant.message.fromant;

import com.dsi.ant.message.EventCode;
import com.dsi.ant.message.ipc.AntMessageParcel;

/** A channel event: content is [channel number][message id 1][event code]. */
public class ChannelEventMessage {

    private final EventCode mEventCode;

    public ChannelEventMessage(AntMessageParcel parcel) {
        final byte[] content = parcel.getMessageContent();
        mEventCode = EventCode.create(content.length > 2 ? content[2] & 0xFF : -1);
    }

    public EventCode getEventCode() {
        return mEventCode;
    }
}
