/*
 * Stand-in for the ANT radio SDK (ANT Android API, "antlib"), which no package registry serves.
 * It stands for the ANT radio service of a phone that has no ANT radio: nothing can be bound,
 * no channel can be acquired, and the support checks answer "no ANT". The message classes decode
 * ANT messages as the ANT protocol lays them out, so the code that reads them works as written.
 * Only the members the project calls are here.
 */
package com.dsi.ant.message.fromant;

import com.dsi.ant.message.ChannelState;
import com.dsi.ant.message.ipc.AntMessageParcel;

/** A channel status: content is [channel number][status], the state in the 2 low bits. */
public class ChannelStatusMessage {

    private final ChannelState mChannelState;

    public ChannelStatusMessage(AntMessageParcel parcel) {
        final byte[] content = parcel.getMessageContent();
        mChannelState = ChannelState.create(content.length > 1 ? content[1] & 0x03 : -1);
    }

    public ChannelState getChannelState() {
        return mChannelState;
    }
}
