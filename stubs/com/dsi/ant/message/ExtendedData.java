/*
 * Stand-in for the ANT radio SDK (ANT Android API, "antlib"), which no package registry serves.
 * It stands for the ANT radio service of a phone that has no ANT radio: nothing can be bound,
 * no channel can be acquired, and the support checks answer "no ANT". The message classes decode
 * ANT messages as the ANT protocol lays them out, so the code that reads them works as written.
 * Only the members the project calls are here.
 */
package com.dsi.ant.message;

/**
 * The extended data after a data message's payload: a flag byte, then, in this order, the channel
 * id (flag 0x80: device number uint16, device type, transmission type), the RSSI (flag 0x40:
 * measurement type, signed value, threshold) and a timestamp (flag 0x20: uint16).
 */
public class ExtendedData {

    private static final int FLAG_CHANNEL_ID = 0x80;

    private static final int FLAG_RSSI = 0x40;

    private ChannelId mChannelId;

    private Rssi mRssi;

    /**
     * @param data the flag byte and the data it announces
     */
    public ExtendedData(byte[] data) {
        if (data.length == 0) {
            return;
        }
        final int flags = data[0] & 0xFF;
        int i = 1;
        if ((flags & FLAG_CHANNEL_ID) != 0 && i + 4 <= data.length) {
            final int deviceNumber = (data[i] & 0xFF) | ((data[i + 1] & 0xFF) << 8);
            mChannelId = new ChannelId(deviceNumber, data[i + 2] & 0xFF, data[i + 3] & 0xFF);
            i += 4;
        }
        if ((flags & FLAG_RSSI) != 0 && i + 3 <= data.length) {
            mRssi = new Rssi(data[i] & 0xFF, data[i + 1]);
        }
    }

    /** @return the channel id, or null when not included */
    public ChannelId getChannelId() {
        return mChannelId;
    }

    /** @return the RSSI, or null when not included */
    public Rssi getRssi() {
        return mRssi;
    }
}
