/*
 * Gives a client state machine a single operation: queueing a read of a characteristic by its
 * value handle.
 */
package com.ralrevio.connector.conn.devices;

import com.ralrevio.connector.conn.devices.btle.BTLEQueueResult;

public abstract class BaseClientSM {
    public abstract BTLEQueueResult queueRead(int characteristicValueHandle);
}
