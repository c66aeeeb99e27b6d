/*
 * Decodes the activity-started event by reading one nine-byte activity summary with the shared
 * TXCP_Packet decoder, and keeps it for getActivitySummary.
 */
package com.ralrevio.connector.packets.txcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.capabilities.ActivityDownload.ActivitySummary;

/**
 * The device started recording an activity (op code ACTIVITY_STARTED_EVENT): the activity's
 * summary so far.
 */
public class TXCPE_ActivityStartedPacket extends TXCP_Packet {

    private final ActivitySummary mActivitySummary;

    TXCPE_ActivityStartedPacket(Decoder decoder) {
        super(138);
        // Uses the same layout as a summary in a summaries part, so a heart rate byte of 0xFF
        // yields a null average.
        mActivitySummary = decodeActivitySummary(decoder);
    }

    public ActivitySummary getActivitySummary() {
        return mActivitySummary;
    }

    @Override
    public String toString() {
        return "TXCPE_ActivityStartedPacket [" + mActivitySummary + "]";
    }
}
