/*
 * Names the outcome of queuing a command, and success() is true only for QUEUE_COMMAND_OK, so
 * callers can test it without naming a constant.
 */
package com.ralrevio.connector.conn.devices.btle;

/**
 * Result of queuing a read, write or notification command to a BTLE device.
 */
public enum BTLEQueueResult {
    /** The command was queued. */
    QUEUE_COMMAND_OK,
    /** The helper or device is disabled, so nothing was queued. */
    QUEUE_DISABLED;

    public boolean success() {
        return this == QUEUE_COMMAND_OK;
    }
}
