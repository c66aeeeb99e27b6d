/*
 * Decodes the preferred connection parameters through the static decode method. decode checks the
 * length before reading, so a short value yields null rather than a partial packet. The raw counts
 * are stored as read and turned into milliseconds only in toString.
 */
package com.ralrevio.connector.packets.general;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.packets.Packet;

/**
 * Peripheral Preferred Connection Parameters characteristic (0x2A04): four uint16, the minimum and
 * maximum connection interval (1.25 ms units), the peripheral latency (intervals) and the
 * supervision timeout (10 ms units).
 */
public class PeriphPrefConnParamPacket extends Packet {

    private static final Logger L = new Logger("PeriphPrefConnParamPacket");

    private final int mMinConnInterval;
    private final int mMaxConnInterval;
    private final int mSlaveLatency;
    private final int mSupervisionTimeout;

    private PeriphPrefConnParamPacket(int minConnInterval, int maxConnInterval, int slaveLatency,
            int supervisionTimeout) {
        super(180);
        mMinConnInterval = minConnInterval;
        mMaxConnInterval = maxConnInterval;
        mSlaveLatency = slaveLatency;
        mSupervisionTimeout = supervisionTimeout;
    }

    /**
     * @return the packet, or null when fewer than 8 bytes are given
     */
    public static PeriphPrefConnParamPacket decode(Decoder decoder) {
        // Because the check comes first, nothing is consumed on the null path.
        if (decoder.remaining() < 8) {
            L.e("decode too short", decoder.remaining());
            return null;
        }
        // Read in the characteristic's field order; swapping these lines would swap the meanings.
        int minConnInterval = decoder.uint16();
        int maxConnInterval = decoder.uint16();
        int slaveLatency = decoder.uint16();
        int supervisionTimeout = decoder.uint16();
        return new PeriphPrefConnParamPacket(minConnInterval, maxConnInterval, slaveLatency, supervisionTimeout);
    }

    @Override
    public String toString() {
        // Example: intervals 24 and 40 with timeout 400 print as 30.0..50.0ms and 4000ms.
        return "PeriphPrefConnParamPacket [interval=" + (mMinConnInterval * 1.25) + ".." + (mMaxConnInterval * 1.25)
                + "ms latency=" + mSlaveLatency + " timeout=" + (mSupervisionTimeout * 10) + "ms]";
    }
}
