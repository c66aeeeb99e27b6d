/*
 * processPacket keeps only motion analysis packets that carry a double-tap count. It compares that
 * count under mLock with the count from the previous packet and posts one DeviceTap event per step
 * forward. The reference is dropped on disconnection, so the first packet of each connection only
 * sets it, counts no taps and registers the capability again.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CapabilityData;
import com.ralrevio.connector.capabilities.DeviceTap;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.mam.MAM_Packet;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Double taps on a heart rate strap, reported in its motion analysis measurements. Each new tap
 * (the strap's tap count moving on) is one DeviceTap event to the listeners.
 */
public class DT_Helper extends CharacteristicHelper implements DeviceTap {

    private static final String TAG = "DT_Helper";

    /**
     * Copy-on-write, so the posted loop may run while listeners are added.
     */
    private final CopyOnWriteArraySet<DeviceTap.Listener> mListeners = new CopyOnWriteArraySet<>();

    private final Object mLock = new Object();

    /**
     * The strap's tap count at the last packet, null before the first. Guarded by mLock.
     */
    private Integer mLastTapCount;

    public DT_Helper(CharacteristicHelper.Observer observer) {
        super(observer);
    }

    @Override
    public void addListener(DeviceTap.Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void processPacket(Packet packet) {
        if (packet.getPacketType() != 103) { // MAM_Packet
            return;
        }
        // Packets without a count leave the reference as it was.
        final Integer tapCount = ((MAM_Packet) packet).getDoubleTapCount();
        if (tapCount == null) {
            return;
        }
        // Example: from a last count of 254, a new count of 1 gives (1 - 254) & 0xFF = 3 taps; an
        // unchanged count gives none.
        final int newTaps;
        synchronized (mLock) {
            // The count is one byte and wraps; the first packet only sets the reference.
            newTaps = (mLastTapCount == null) ? 0 : ((tapCount - mLastTapCount) & 0xFF);
            if (mLastTapCount == null) {
                // Registered whenever the reference was null, that is on the first count of every
                // connection.
                registerCapability(Capability.CapabilityType.DeviceTap);
            }
            mLastTapCount = tapCount;
        }
        // All taps found in one packet are posted as separate events with the same packet time,
        // outside the lock.
        for (int i = 0; i < newTaps; i++) {
            notifyTap(new DeviceTapData(packet.getTimeMs()));
        }
    }

    private void notifyTap(final DeviceTap.Data data) {
        Log.v(TAG, "notifyTap", data);
        // Nothing is posted when nobody listens; taps seen then are not replayed to later
        // listeners.
        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DeviceTap.Listener listener : mListeners) {
                    listener.onDeviceTapData(data);
                }
            }
        });
    }

    @Override
    protected void onDeviceDisconnected() {
        synchronized (mLock) {
            mLastTapCount = null;
        }
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    @Override
    public String toString() {
        return TAG;
    }

    private static class DeviceTapData extends CapabilityData implements DeviceTap.Data {
        DeviceTapData(long timeMs) {
            super(timeMs);
        }

        @Override
        public String toString() {
            return "DeviceTap.Data [DOUBLE_TAP " + getTimeMs() + "]";
        }
    }
}
