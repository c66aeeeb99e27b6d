/*
 * Represents the response to GET_SUMMARIES, which holds only the response code.
 * TXCPR_Packet.decode creates it, and the summaries follow as part events.
 */
package com.ralrevio.connector.packets.txcp;

/**
 * Asks for the summaries of the activities the device stored. Request: op code GET_SUMMARIES. The
 * response carries only the response code; the summaries follow in SUMMARIES_PART_EVENT packets.
 */
public class TXCPR_GetSummariesPacket extends TXCPR_Packet {

    TXCPR_GetSummariesPacket(TXCPR_RspCode rspCode) {
        super(121, rspCode);
    }

    @Override
    public String toString() {
        return "TXCPR_GetSummariesPacket [" + getRspCode() + "]";
    }
}
