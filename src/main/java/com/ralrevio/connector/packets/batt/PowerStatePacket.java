/*
 * Splits a power state byte into four 2-bit fields by shifting and masking. The Decoder
 * constructor reads the byte and delegates to the int constructor, which LevelStatePacket also
 * uses.
 */
package com.ralrevio.connector.packets.batt;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;

/**
 * Battery Power State characteristic (0x2A1A): one byte holding four 2-bit fields, from bit 0:
 * present, discharging, charging and level state. Each field is 0 unknown, 1 not supported,
 * 2 and 3 as named per field (present: 2 not present, 3 present; discharging/charging: 2 not,
 * 3 yes; level: 2 good, 3 critically low).
 */
public class PowerStatePacket extends Packet {

    private final int mPresent;
    private final int mDischarging;
    private final int mCharging;
    private final int mLevel;

    public PowerStatePacket(Decoder decoder) {
        this(decoder.uint8());
    }

    /** Builds from the state byte of a Battery Level State characteristic. */
    PowerStatePacket(int state) {
        super(44);
        // Example: 0xBB gives present 3, discharging 2, charging 3 and level 2, that is present,
        // not discharging, charging, good. Only the low 8 bits matter, because the highest shift
        // is 6 with a 2-bit mask.
        mPresent = state & 0x03;
        mDischarging = (state >> 2) & 0x03;
        mCharging = (state >> 4) & 0x03;
        mLevel = (state >> 6) & 0x03;
    }

    @Override
    public String toString() {
        return "PowerStatePacket [present=" + mPresent + " discharging=" + mDischarging + " charging=" + mCharging
                + " level=" + mLevel + "]";
    }
}
