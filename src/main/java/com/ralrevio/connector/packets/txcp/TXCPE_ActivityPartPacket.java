/*
 * Decodes one part of an activity download. The base constructor reads the part index and count,
 * then this constructor reads the sample count and that many five-byte samples into a list of
 * ActivitySample. Parts arrive after a GET_ACTIVITY request, and isLast tells when the list is
 * complete.
 */
package com.ralrevio.connector.packets.txcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.capabilities.ActivityDownload.ActivitySample;

import java.util.ArrayList;
import java.util.List;

/**
 * One part of a stored activity's samples (op code ACTIVITY_PART_EVENT): the part index and the
 * part count as uint16, the number of samples as uint8, then each sample: its time as uint32
 * seconds and the heart rate as uint8 bpm.
 */
public class TXCPE_ActivityPartPacket extends TXCPE_PartPacket {

    private final List<ActivitySample> mSamples;

    TXCPE_ActivityPartPacket(Decoder decoder) {
        super(135, decoder);
        // The count caps the loop at 255 samples; each sample takes five bytes, so the buffer must
        // hold 5 × count more bytes.
        int count = decoder.uint8();
        mSamples = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // The locals are final so that the anonymous sample can capture them; seconds become
            // milliseconds, so 60 gives 60000.
            final long timeMs = decoder.uint32() * 1000;
            final int heartrateBpm = decoder.uint8();
            mSamples.add(new ActivitySample() {
                @Override
                public long getTimeMs() {
                    return timeMs;
                }

                @Override
                public double getHeartrateBpm() {
                    return heartrateBpm;
                }

                @Override
                public String toString() {
                    return "ActivitySample [" + timeMs + " " + heartrateBpm + "bpm]";
                }
            });
        }
    }

    public List<ActivitySample> getSamples() {
        return mSamples;
    }

    @Override
    public String toString() {
        return "TXCPE_ActivityPartPacket [" + (getPartIndex() + 1) + "/" + getPartCount() + " " + mSamples.size() + " samples]";
    }
}
