/*
 * Declares the connection capability of a sensor. Listeners hear each state change, with both the
 * new and the old state, and each signal strength reading. Getters report the state, when it
 * began, how long it has lasted and the total time spent connected. Signal strength is pulled
 * rather than pushed: sendGetRssi asks for it, and the answer arrives through onRssi and is then
 * kept for getRssi.
 */
package com.ralrevio.connector.capabilities;

import com.ralrevio.common.datatypes.TimePeriod;

/**
 * The connection to a sensor: its state, how long it has been in that state, the time spent
 * connected and the signal strength.
 */
public interface Connection extends Capability {

    public enum State {
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
        DISCONNECTED
    }

    public interface Listener {

        public void onStateChanged(State newState, State oldState);

        /**
         * @param rssi the signal strength in dBm.
         */
        public void onRssi(int rssi);
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    /**
     * @return the total time spent connected, including the current connection, in ms.
     */
    public long getAccumConnectedTimeMs();

    public State getConnectionState();

    /**
     * @return how long the connection has been in its current state.
     */
    public TimePeriod getConnectionStateTime();

    /**
     * @return the up time (ms) at which the current state began.
     */
    public long getConnectionStateTimeMs();

    public boolean isConnected();

    /**
     * @return the last signal strength read, in dBm; 0 if none read yet.
     */
    public int getRssi();

    /**
     * Asks for the signal strength; it arrives through {@link Listener#onRssi(int)}.
     *
     * @return true if the request was sent.
     */
    public boolean sendGetRssi();
}
