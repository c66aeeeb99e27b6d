/*
 * Stores the raw state code and resolves it through FEState.FEStateCode on each call to
 * getFEState. An unknown code is kept as read and still prints in toString.
 */
package com.ralrevio.connector.packets.gymconn;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.capabilities.fitequip.FEState;
import com.ralrevio.connector.packets.Packet;

/**
 * State of the fitness equipment (characteristic 0xE01E): the state code as uint8.
 */
public class GCStatePacket extends Packet {

    private final int mCode;

    public GCStatePacket(Decoder decoder) {
        super(175);
        mCode = decoder.uint8();
    }

    /** @return the state of the code, UNKNOWN for a code FEState.FEStateCode does not know */
    public FEState.FEStateCode getFEState() {
        FEState.FEStateCode state = FEState.FEStateCode.fromCode(mCode);
        // A null from fromCode is replaced by UNKNOWN, so this method never returns null.
        return state != null ? state : FEState.FEStateCode.UNKNOWN;
    }

    @Override
    public String toString() {
        return "GCStatePacket [" + mCode + " " + getFEState() + "]";
    }
}
