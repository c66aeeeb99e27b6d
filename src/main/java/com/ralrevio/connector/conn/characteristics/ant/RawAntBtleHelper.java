/*
 * Turns raw ANT-over-BTLE packets into listener callbacks. processPacket reacts only to packet
 * type 303: it registers the RawAntBtle capability and posts the packet to the listeners on the
 * callback handler. Any other packet type is ignored.
 */
package com.ralrevio.connector.conn.characteristics.ant;

import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.ant.RawAntBtle;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.ant.RawAntBtlePacket;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class RawAntBtleHelper extends CharacteristicHelper implements RawAntBtle {

    /**
     * Copy-on-write, so adding or removing a listener from any thread, even inside a callback,
     * never disturbs a delivery loop, which walks a snapshot.
     */
    final Set<Listener> mListeners = new CopyOnWriteArraySet<>();

    public RawAntBtleHelper(Observer observer) {
        super(observer);
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void processPacket(Packet packet) {
        switch (packet.getPacketType()) {
            case 303:
                registerCapability(Capability.CapabilityType.RawAntBtle);
                notifyRawAntPacket((RawAntBtlePacket) packet);
                break;
        }
    }

    private void notifyRawAntPacket(final RawAntBtlePacket packet) {
        // Skips the post when nobody listens. The set is read again when the runnable runs, so a
        // listener added in between still gets the packet.
        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onRawPacket(packet);
                }
            }
        });
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }
}
