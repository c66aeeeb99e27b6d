/*
 * Decodes one part of a summaries download. After the base reads the index and count, it reads the
 * summary count and then that many summaries through decodeActivitySummary into a list.
 */
package com.ralrevio.connector.packets.txcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.capabilities.ActivityDownload.ActivitySummary;

import java.util.ArrayList;
import java.util.List;

/**
 * One part of the stored activities' summaries (op code SUMMARIES_PART_EVENT): the part index and
 * the part count as uint16, the number of summaries as uint8, then each summary.
 */
public class TXCPE_SummariesPartPacket extends TXCPE_PartPacket {

    private final List<ActivitySummary> mSummaries;

    TXCPE_SummariesPartPacket(Decoder decoder) {
        super(136, decoder);
        // A part holds at most 255 summaries of nine bytes each, so 3 summaries need 27 bytes
        // after the count.
        int count = decoder.uint8();
        mSummaries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            mSummaries.add(decodeActivitySummary(decoder));
        }
    }

    public List<ActivitySummary> getSummaries() {
        return mSummaries;
    }

    @Override
    public String toString() {
        return "TXCPE_SummariesPartPacket [" + (getPartIndex() + 1) + "/" + getPartCount() + " " + mSummaries + "]";
    }
}
