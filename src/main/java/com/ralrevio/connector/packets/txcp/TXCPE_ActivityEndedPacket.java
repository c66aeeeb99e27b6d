/*
 * Decodes the activity-ended event in its constructor and keeps the close reason and the save
 * state as raw codes. getSaveState maps the save code to ActivitySaveState on each call.
 */
package com.ralrevio.connector.packets.txcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.connector.capabilities.ActivityDownload.ActivityCloseReason;
import com.ralrevio.connector.capabilities.ActivityDownload.ActivitySaveState;

/**
 * The device stopped recording an activity (op code ACTIVITY_ENDED_EVENT): the end time as uint32
 * seconds, the close reason as uint8 and the save state as uint8 (0 saved, 1 discarded).
 */
public class TXCPE_ActivityEndedPacket extends TXCP_Packet {

    private final TimeInstant mEndTime;
    private final int mCloseReason;
    private final int mSaveState;

    TXCPE_ActivityEndedPacket(Decoder decoder) {
        super(139);
        // Seconds become milliseconds for TimeInstant, so a raw 1000 gives 1,000,000 ms.
        mEndTime = TimeInstant.fromMs(decoder.uint32() * 1000);
        mCloseReason = decoder.uint8();
        mSaveState = decoder.uint8();
    }

    public TimeInstant getEndTime() {
        return mEndTime;
    }

    /** @return the reason; no close reason codes are told apart, so always UNKNOWN */
    public ActivityCloseReason getCloseReason() {
        return ActivityCloseReason.UNKNOWN;
    }

    /** @return SAVED or DISCARDED, or null for an unknown code */
    public ActivitySaveState getSaveState() {
        // Only codes 0 and 1 are mapped, so a caller must handle null for any other save code.
        switch (mSaveState) {
        case 0:
            return ActivitySaveState.SAVED;
        case 1:
            return ActivitySaveState.DISCARDED;
        default:
            return null;
        }
    }

    @Override
    public String toString() {
        // Prints the raw codes, including save codes that getSaveState maps to null.
        return "TXCPE_ActivityEndedPacket [" + mEndTime + " reason=" + mCloseReason + " save=" + mSaveState + "]";
    }
}
