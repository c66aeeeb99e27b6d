/*
 * Names the firmware slot a device runs from; opposite() gives the slot an upgrade goes into.
 */
package com.ralrevio.connector.firmware;

/**
 * Where a device runs its firmware from. Devices with two firmware slots (A and B) run one and
 * take an upgrade into the other.
 */
public enum FirmwareLocation {
    A_SIDE,
    B_SIDE,
    UNKNOWN;

    /**
     * @return the other slot: B for A, A for B, UNKNOWN for UNKNOWN.
     */
    public FirmwareLocation opposite() {
        switch (this) {
            case A_SIDE:
                return B_SIDE;
            case B_SIDE:
                return A_SIDE;
            // UNKNOWN has no other side, so it maps to itself.
            default:
                return UNKNOWN;
        }
    }
}
