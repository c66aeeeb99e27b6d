/*
 * Response for any of the three image data op codes. It keeps which one was acknowledged, next to
 * the response code it inherits, and is built by FCPR_Packet.decode.
 */
package com.ralrevio.connector.packets.firmware;

import com.ralrevio.connector.packets.firmware.response.FCPR_Packet;

/**
 * The device's acknowledgement of one image data packet (DATA_START, DATA or DATA_CRC). It carries
 * only the response code; each one lets the next data packet go out.
 */
public class FCP_PacketResponsePacket extends FCPR_Packet {

    /**
     * The data op code this acknowledges: DATA_START, DATA or DATA_CRC. It is shown only in
     * toString.
     */
    private final FCP_OpCode mDataOpCode;

    public FCP_PacketResponsePacket(FCP_OpCode dataOpCode, FCPR_RspCode rspCode) {
        super(23, rspCode);
        mDataOpCode = dataOpCode;
    }

    @Override
    public String toString() {
        return "FCP_PacketResponsePacket [" + mDataOpCode + " " + getRspCode() + "]";
    }
}
