/*
 * Response class for END_TRANSFER, built by FCPR_Packet.decode. It reads no payload, so any bytes
 * after the response code stay unread.
 */
package com.ralrevio.connector.packets.firmware.response;

/**
 * Response to END_TRANSFER: the response code only. Acknowledges the end of the image transfer; the
 * device then checks the image before the app asks it to reboot.
 */
public class FCPR_EndTransferPacket extends FCPR_Packet {

    FCPR_EndTransferPacket(FCPR_RspCode rspCode) {
        super(31, rspCode);
    }
}
