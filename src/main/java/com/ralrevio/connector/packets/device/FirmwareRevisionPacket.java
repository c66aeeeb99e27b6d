/*
 * Holds the firmware revision text and works out, from its last character, which firmware bank the
 * device is running.
 */
package com.ralrevio.connector.packets.device;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.firmware.FirmwareLocation;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.PacketStrings;

/**
 * Firmware Revision String characteristic (0x2A26): a UTF-8 string filling the whole value, with
 * no length and no terminator. Devices with two firmware banks end the revision with the letter
 * of the bank they run from ("1.4.2A", "1.4.2 B"); any other ending leaves the location unknown.
 */
public class FirmwareRevisionPacket extends Packet {

    private final String mFirmwareRevisionName;

    public FirmwareRevisionPacket(Decoder decoder) {
        super(37);
        mFirmwareRevisionName = PacketStrings.decodeToEnd(decoder);
    }

    /**
     * Takes the text as given. A null is accepted, and getCurrentFirmwareLocation treats it as
     * empty.
     */
    public FirmwareRevisionPacket(String firmwareRevisionName) {
        super(37);
        mFirmwareRevisionName = firmwareRevisionName;
    }

    public String getFirmwareRevisionName() {
        return mFirmwareRevisionName;
    }

    /**
     * @return the bank named by the revision's last letter, UNKNOWN when it names none
     */
    public FirmwareLocation getCurrentFirmwareLocation() {
        // trim drops every character up to and including the space, so trailing whitespace or NUL
        // bytes can't hide the bank letter.
        String name = mFirmwareRevisionName == null ? "" : mFirmwareRevisionName.trim();
        if (name.isEmpty()) {
            return FirmwareLocation.UNKNOWN;
        }
        // Case is ignored and only the final character counts. "1.4.2 b " trims to "1.4.2 b" and
        // gives B_SIDE, while "1.4.2" ends in 2 and gives UNKNOWN.
        switch (Character.toUpperCase(name.charAt(name.length() - 1))) {
        case 'A':
            return FirmwareLocation.A_SIDE;
        case 'B':
            return FirmwareLocation.B_SIDE;
        default:
            return FirmwareLocation.UNKNOWN;
        }
    }

    @Override
    public String toString() {
        return "FirmwareRevisionPacket [" + mFirmwareRevisionName + "]";
    }
}
