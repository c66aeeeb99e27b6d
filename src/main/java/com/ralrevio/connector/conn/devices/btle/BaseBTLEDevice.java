/*
 * Abstract base for BTLE devices that passes construction straight to BaseDevice and declares what
 * subclasses must supply: RSSI requests, checking and clearing queued work by packet type,
 * exclusive-mode ownership per owner string, and queued write, read and notification setup that
 * each report a BTLEQueueResult.
 */
package com.ralrevio.connector.conn.devices.btle;

import android.content.Context;

import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;

/**
 * Abstract class for BTLE devices.
 */
public abstract class BaseBTLEDevice extends BaseDevice {

    protected BaseBTLEDevice(Context context, ConnectionParams cp,
                             Observer observer) {
        super(context, cp, observer);
    }

    public abstract boolean sendGetRssi();

    public abstract boolean isPacketTypeQueued(int packetType);

    public abstract int clearCmdsWithPacketType(int packetType);

    public abstract void setCharChangeImminent(String owner);

    /**
     * Packet types are varargs, so a caller may pass none; how an empty list is treated is left to
     * the subclass.
     */
    public abstract boolean requestExclusiveMode(String owner, Integer... packetTypes);

    public abstract boolean releaseExclusiveMode(String owner);

    public abstract BTLEQueueResult queueWrite(int packetType, byte[] data, int timeoutMs,
                                               int retries);

    public abstract BTLEQueueResult queueRead(int packetType);

    public abstract BTLEQueueResult queueSetNotif(int packetType, boolean enable);
}
