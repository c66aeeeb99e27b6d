/*
 * Abstract base that adds nothing to CharacteristicHelper but a wider observer contract: a
 * subclass gets an Observer that can also report the ANT device number and queue acknowledged
 * data, and the constructor hands it to the superclass unchanged.
 */
package com.ralrevio.connector.conn.characteristics;

/**
 * Base of the helpers of ANT devices. Their observer also gives the ANT device number and sends
 * acknowledged data to the device.
 */
public abstract class ANTHelper extends CharacteristicHelper {

    public interface Observer extends CharacteristicHelper.Observer {

        /**
         * @return the ANT device number of the device, 0 when it has none
         */
        int getAntDeviceNumber();

        /**
         * Queues acknowledged data for the device.
         *
         * @param cmdResponseId identifies the sender, to whom the send result goes
         * @return true if the data was queued
         */
        boolean sendAcknowledgedData(Object cmdResponseId, byte[] data);
    }

    protected ANTHelper(Observer observer) {
        super(observer);
    }
}
