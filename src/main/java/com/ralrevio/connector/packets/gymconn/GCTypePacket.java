/*
 * Reads the equipment's 16-bit model code through the static create method and resolves it through
 * FEType.FETypeModelCode on each call to getFEType. The raw code is kept for toString.
 */
package com.ralrevio.connector.packets.gymconn;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.capabilities.fitequip.FEType;
import com.ralrevio.connector.packets.Packet;

/**
 * Type of the fitness equipment (characteristic 0xE01F): the model code as uint16.
 */
public class GCTypePacket extends Packet {

    private final int mCode;

    private GCTypePacket(int code) {
        super(174);
        mCode = code;
    }

    public static GCTypePacket create(Decoder decoder) {
        return new GCTypePacket(decoder.uint16());
    }

    /** @return the model of the code, as FEType.FETypeModelCode maps it */
    public FEType.FETypeModelCode getFEType() {
        // No substitute value is applied here; the result is exactly what fromCode returns for the
        // code.
        return FEType.FETypeModelCode.fromCode(mCode);
    }

    @Override
    public String toString() {
        return "GCTypePacket [" + mCode + " " + getFEType() + "]";
    }
}
