/*
 * Represents the response to GET_ACTIVITY, which carries nothing past the response code.
 * TXCPR_Packet.decode builds it, and the samples arrive separately as part events.
 */
package com.ralrevio.connector.packets.txcp;

/**
 * Asks for the samples of one stored activity. Request: op code GET_ACTIVITY and the activity's
 * index among the summaries as uint16. The response carries only the response code; the samples
 * follow in ACTIVITY_PART_EVENT packets.
 */
public class TXCPR_GetActivityPacket extends TXCPR_Packet {

    TXCPR_GetActivityPacket(TXCPR_RspCode rspCode) {
        super(120, rspCode);
    }

    @Override
    public String toString() {
        return "TXCPR_GetActivityPacket [" + getRspCode() + "]";
    }
}
