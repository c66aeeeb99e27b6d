/*
 * Stand-in for the ANT radio SDK (ANT Android API, "antlib"), which no package registry serves.
 * It stands for the ANT radio service of a phone that has no ANT radio: nothing can be bound,
 * no channel can be acquired, and the support checks answer "no ANT". The message classes decode
 * ANT messages as the ANT protocol lays them out, so the code that reads them works as written.
 * Only the members the project calls are here.
 */
package com.dsi.ant.message.fromant;

import com.dsi.ant.message.ipc.AntMessageParcel;

import java.nio.charset.StandardCharsets;

/** The radio's version: content is a zero terminated ASCII string. */
public class AntVersionMessage {

    private final String mVersionString;

    public AntVersionMessage(AntMessageParcel parcel) {
        final byte[] content = parcel.getMessageContent();
        int end = 0;
        while (end < content.length && content[end] != 0) {
            end++;
        }
        mVersionString = new String(content, 0, end, StandardCharsets.US_ASCII);
    }

    public String getVersionString() {
        return mVersionString;
    }
}
