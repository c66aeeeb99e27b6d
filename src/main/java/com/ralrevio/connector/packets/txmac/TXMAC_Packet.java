/*
 * Reads the six address bytes from the decoder in its constructor and keeps the string that
 * Decode.machAddress builds from them, which toString prints.
 */
package com.ralrevio.connector.packets.txmac;

import com.ralrevio.common.codecs.Decode;
import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;

/**
 * The activity tracker's Bluetooth MAC address (characteristic 0xE00E): six bytes, shown as
 * "12:B3:C8:FF:4A:84".
 */
public class TXMAC_Packet extends Packet {

    private final String mMacAddress;

    public TXMAC_Packet(Decoder decoder) {
        super(102);
        mMacAddress = Decode.machAddress(decoder.bytes(6));
    }

    @Override
    public String toString() {
        return "TXMAC_Packet [" + mMacAddress + "]";
    }
}
