/*
 * Tracks a repetition count from packets of type 103. processPacket stores each count under mLock
 * and registers the XMotion capability when the count goes from null to a value. getRepCount reads
 * the latest count, and clearListeners sets it back to null, so the capability is registered again
 * at the next count.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.mam.MAM_Packet;

/**
 * Repetition counting of a heart rate strap in its X-counting mode, reported in its motion
 * analysis measurements: the XMotion capability appears with the first count, and the count is
 * kept from then on.
 */
public class XMotion_Helper extends CharacteristicHelper {

    private static final String TAG = "XMotion_Helper";

    /**
     * Guards mRepCount between the packet thread and readers.
     */
    private final Object mLock = new Object();

    /**
     * Guarded by mLock; null until the strap reports a count.
     */
    private Integer mRepCount;

    public XMotion_Helper(CharacteristicHelper.Observer observer) {
        super(observer);
    }

    @Override
    public void processPacket(Packet packet) {
        // Other packet types are ignored.
        if (packet.getPacketType() != 103) { // MAM_Packet
            return;
        }
        final Integer repCount = ((MAM_Packet) packet).getRepCount();
        // Packets without a count leave the stored count unchanged.
        if (repCount == null) {
            return;
        }
        final boolean first;
        synchronized (mLock) {
            // Tested and set in one locked block, so only one thread sees the first count.
            first = mRepCount == null;
            mRepCount = repCount;
        }
        Log.v(TAG, "processPacket repCount", repCount);
        // Registration happens outside the lock.
        if (first) {
            registerCapability(Capability.CapabilityType.XMotion);
        }
    }

    /**
     * @return the repetitions counted, or null before the strap reported any
     */
    public Integer getRepCount() {
        synchronized (mLock) {
            return mRepCount;
        }
    }

    @Override
    protected void clearListeners() {
        synchronized (mLock) {
            mRepCount = null;
        }
    }

    @Override
    public String toString() {
        return TAG;
    }
}
