/*
 * Response class for GO_TO_DFU_MODE, built by FCPR_Packet.decode and holding only the response
 * code.
 */
package com.ralrevio.connector.packets.firmware.response;

/**
 * Response to GO_TO_DFU_MODE: the response code only. Acknowledges the request to restart into the
 * DFU bootloader.
 */
public class FCPR_GoToDfuModePacket extends FCPR_Packet {

    FCPR_GoToDfuModePacket(FCPR_RspCode rspCode) {
        super(32, rspCode);
    }
}
