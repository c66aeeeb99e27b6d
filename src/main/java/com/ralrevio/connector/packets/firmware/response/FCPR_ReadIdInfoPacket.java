/*
 * Holds the identity response, turning the all-ones markers and missing bytes into null. Only a
 * SUCCESS response is read; for any other code both values stay null.
 */
package com.ralrevio.connector.packets.firmware.response;

import com.ralrevio.common.codecs.Decoder;

/**
 * Response to READ_ID_INFO: the factory serial number as uint32 and the display panel id as
 * uint8. A value the device leaves unset (all ones) or does not send is null.
 */
public class FCPR_ReadIdInfoPacket extends FCPR_Packet {

    private final Long mSerialNumber;
    private final Integer mPanelId;

    FCPR_ReadIdInfoPacket(FCPR_RspCode rspCode, Decoder decoder) {
        super(308, rspCode);
        Long serialNumber = null;
        Integer panelId = null;
        if (rspCode == FCPR_RspCode.SUCCESS) {
            // Each field is read only when enough bytes remain, so a payload of exactly 4 bytes
            // gives a serial and a null panel.
            if (decoder.remaining() >= 4) {
                long serial = decoder.uint32();
                // The long literal matters: uint32 gives 0..4294967295 as a long, while an int
                // 0xFFFFFFFF would be -1 and never match.
                serialNumber = serial != 0xFFFFFFFFL ? serial : null;
            }
            if (decoder.remaining() >= 1) {
                int panel = decoder.uint8();
                panelId = panel != 0xFF ? panel : null;
            }
        }
        mSerialNumber = serialNumber;
        mPanelId = panelId;
    }

    public Long getSerialNumber() {
        return mSerialNumber;
    }

    public Integer getPanelId() {
        return mPanelId;
    }

    @Override
    public String toString() {
        return "FCPR_ReadIdInfoPacket [" + getRspCode() + " serial=" + mSerialNumber + " panel=" + mPanelId + "]";
    }
}
