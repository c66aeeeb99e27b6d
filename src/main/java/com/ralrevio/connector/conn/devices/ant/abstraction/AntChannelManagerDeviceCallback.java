package com.ralrevio.connector.conn.devices.ant.abstraction;

/**
 * Events of the channel manager of a known ANT device.
 */
public interface AntChannelManagerDeviceCallback {

    /**
     * @param deviceState an AntDeviceState constant
     */
    void onDeviceStateChanged(int deviceState);

    /**
     * @param msSinceReboot uptime at which the page arrived
     * @param page          the 8 byte data page
     */
    void onAntPageReceived(long msSinceReboot, byte[] page);

    /**
     * Result of an acknowledged send, for the id given to sendAckData.
     */
    void onSendAckDataResult(Object cmdResponseId, boolean ok);

    /**
     * @param rssi signal strength in dBm
     */
    void onRssiReceived(int rssi);
}
