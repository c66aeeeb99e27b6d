/*
 * Declares a tap on the raw traffic with a sensor. Every message sent or received reaches
 * listeners through onRawPacket as one Data. It tells the direction, whether the message travelled
 * over ANT or Bluetooth LE, the connection used and the raw payload.
 */
package com.ralrevio.connector.capabilities.ant;

import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;

/**
 * The raw ANT messages and Bluetooth LE characteristic values exchanged with a sensor, for
 * diagnostics.
 */
public interface RawAntBtle extends Capability {

    /**
     * One raw message.
     */
    public interface Data {

        /**
         * @return the connection the message went over.
         */
        public ConnectionParams getCp();

        /**
         * @return the characteristic type of a Bluetooth LE message, null for ANT.
         */
        public Integer getCharType();

        /**
         * Returns the bytes as exchanged, without decoding. For Bluetooth LE, read getCharType to
         * know which characteristic they belong to.
         */
        public byte[] getPayload();

        /**
         * @return true if received from the sensor, false if sent to it.
         */
        public boolean isRxMesg();

        /**
         * @return true for Bluetooth LE, false for ANT.
         */
        public boolean isBtle();
    }

    public interface Listener {

        public void onRawPacket(RawAntBtle.Data rawPacket);
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);
}
