package com.ralrevio.connector.conn.devices.ant.abstraction;

/**
 * Whether ANT can be used on this phone.
 */
public enum AntStatus {
    /** ANT hardware and the services it needs are present. */
    SUPPORTED,
    /** ANT hardware is present but a required service is not installed or enabled. */
    MISSING_SERVICES,
    /** No ANT hardware. */
    NOT_SUPPORTED
}
