package com.ralrevio.connector.conn.devices.ant.abstraction;

import android.content.Context;

/**
 * This class provides high level access to the ANT Adapter for an ANT Sensor.
 * <pre>
 * - Requests access to the hardware Ant Adapter
 * - Opens a new Ant Channel to the given sensor
 * </pre>
 */
public interface AntChannelManagerDevice {

    /**
     * Requests access to the hardware Ant Adapter.
     * 
     * If the request is successful it OPENs the ANT Channel.
     * 
     * @return true if request successful, false if this class is in a bad state
     */
    public boolean requestAccess(Context context);

    /**
     * Releases access to the hardware Ant Adapter to conserve resources.
     */
    public void releaseAccess();

    /**
     * 
     * @return AntDeviceState
     */
    public int getAntDeviceState();

    /**
     * Only for Acknowledged ANT packets. Asks the channel to send a packet in the next ANT channel
     * period.
     * 
     * Only one acknowledged message can be in flight at a time. On success the
     * onSendAckDataResult callback reports whether the transfer completed.
     * 
     * @param ackCmdId identifies the send in the onSendAckDataResult callback
     * @param data the byte[] to deliver
     * @return the AntSendAckDataResult of sending the packet to the Ant Channel
     */
    public int sendAckData(Object ackCmdId, byte[] data);

    /**
     * Transmit the provided message in the next channel period
     * 
     * @param data the byte[] to deliver
     */
    public void setBroadcastData(byte[] data);

}
