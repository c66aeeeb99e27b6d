/*
 * Stand-in for the ANT radio SDK (ANT Android API, "antlib"), which no package registry serves.
 * It stands for the ANT radio service of a phone that has no ANT radio: nothing can be bound,
 * no channel can be acquired, and the support checks answer "no ANT". The message classes decode
 * ANT messages as the ANT protocol lays them out, so the code that reads them works as written.
 * Only the members the project calls are here.
 */
package com.dsi.ant.message.ipc;

/** One raw ANT message: its message id and its content (the bytes after the id). */
public class AntMessageParcel {

    private final int mMessageId;

    private final byte[] mMessageContent;

    public AntMessageParcel(int messageId, byte[] messageContent) {
        mMessageId = messageId;
        mMessageContent = messageContent;
    }

    public int getMessageId() {
        return mMessageId;
    }

    public byte[] getMessageContent() {
        return mMessageContent;
    }
}
