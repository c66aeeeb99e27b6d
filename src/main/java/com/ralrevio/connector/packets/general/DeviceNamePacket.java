/*
 * Decodes the device name value into a string. The byte handling is left to
 * PacketStrings.decodeToEnd, which the program and state name packets share.
 */
package com.ralrevio.connector.packets.general;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.PacketStrings;

/**
 * Device Name characteristic (0x2A00): a UTF-8 string filling the whole value, with no length and
 * no terminator. Trailing NUL padding is dropped.
 */
public class DeviceNamePacket extends Packet {

    private final String mDeviceName;

    public DeviceNamePacket(Decoder decoder) {
        super(5);
        // Uses the whole rest of the decoder, so nothing can follow the name.
        mDeviceName = PacketStrings.decodeToEnd(decoder);
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    @Override
    public String toString() {
        return "DeviceNamePacket [" + mDeviceName + "]";
    }
}
