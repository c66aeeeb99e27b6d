/*
 * Shared base for simulated helpers that serve a single listener type. It owns the listener set,
 * ignores packets, and turns an Event into one queued Runnable that hands the event to every
 * listener. Subclasses build each answer as an Event and call post.
 */
package com.ralrevio.connector.conn.devices.sim;

import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.packets.Packet;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A simulated device's helper whose state comes from the simulation, not from packets: its
 * listeners, and the answers it posts them on the main thread, as the device's would arrive.
 *
 * @param <L> the listener type of the capability it simulates
 */
abstract class SIMListenerHelper<L> extends CharacteristicHelper {

    /**
     * A copy-on-write set, so post's loop on the callback thread can run while listeners are added
     * or removed.
     */
    private final CopyOnWriteArraySet<L> mListeners = new CopyOnWriteArraySet<>();

    SIMListenerHelper(CharacteristicHelper.Observer observer) {
        super(observer);
    }

    public void addListener(L listener) {
        mListeners.add(listener);
    }

    public void removeListener(L listener) {
        mListeners.remove(listener);
    }

    /**
     * The state is simulated, not read from packets.
     */
    @Override
    public void processPacket(Packet packet) {
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    interface Event<L> {
        void to(L listener);
    }

    /**
     * @return false when the device is not connected and nothing is sent
     */
    boolean post(final Event<L> event) {
        if (!isConnected()) {
            return false;
        }
        // One Runnable per event delivers it to the listeners that are registered when it runs,
        // not to those registered when it was posted.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (L listener : mListeners) {
                    event.to(listener);
                }
            }
        });
        return true;
    }
}
