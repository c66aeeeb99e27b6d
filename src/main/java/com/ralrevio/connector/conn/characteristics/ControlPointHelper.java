/*
 * Base for helpers that send commands to a Bluetooth LE device: reads and writes go through the
 * observer's BaseBTLEDevice queue. The many executeWriteCommand overloads fill in defaults and end
 * in one method that checks isEnabled before queueing. A disabled helper returns QUEUE_DISABLED
 * and does not touch the device. Other methods pass notification and exclusive-mode requests
 * straight to the device.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.conn.devices.btle.BTLEQueueResult;
import com.ralrevio.connector.conn.devices.btle.BaseBTLEDevice;

public abstract class ControlPointHelper extends CharacteristicHelper {

    private static final Logger L = new Logger("ControlPointHelper");

    /**
     * Characteristic type used by every write overload that takes no serviceCode.
     */
    private final int mDefaultCharType;

    public interface Observer extends CharacteristicHelper.Observer {

        public BaseBTLEDevice getBtleDevice();

        public int getMaxPacketSize();
    }

    public ControlPointHelper(ControlPointHelper.Observer observer, int defaultCharType) {
        super(observer);
        mDefaultCharType = defaultCharType;
    }

    /**
     * When disabled, logs and returns QUEUE_DISABLED without getting the device.
     */
    protected BTLEQueueResult executeReadCommand(int charType) {
        if (isEnabled()) {
            return getCpObserver().getBtleDevice().queueRead(charType);
        } else {
            L.i("executeReadCommand cannot send, helper is disabled");
            return BTLEQueueResult.QUEUE_DISABLED;
        }
    }

    /**
     * The overloads chain down: a missing intCode becomes 0, a missing serviceCode becomes
     * mDefaultCharType, and a single byte is wrapped in a one-element array.
     */
    protected BTLEQueueResult executeWriteCommand(byte value, int index) {
        return executeWriteCommand(mDefaultCharType, value, index, 0);
    }

    protected BTLEQueueResult executeWriteCommand(byte value, int index, int intCode) {
        return executeWriteCommand(mDefaultCharType, value, index, intCode);
    }

    protected BTLEQueueResult executeWriteCommand(int serviceCode, byte value, int index) {
        return executeWriteCommand(serviceCode, value, index, 0);
    }

    protected BTLEQueueResult executeWriteCommand(int serviceCode, byte value, int index, int intCode) {
        return executeWriteCommand(serviceCode, new byte[] { value }, index, intCode);
    }

    protected BTLEQueueResult executeWriteCommand(byte[] bytes, int index) {
        return executeWriteCommand(mDefaultCharType, bytes, index, 0);
    }

    protected BTLEQueueResult executeWriteCommand(byte[] bytes, int index, int intCode) {
        return executeWriteCommand(mDefaultCharType, bytes, index, intCode);
    }

    protected BTLEQueueResult executeWriteCommand(int serviceCode, byte[] bytes, int index) {
        return executeWriteCommand(serviceCode, bytes, index, 0);
    }

    /**
     * All write overloads end here, so the enabled check is made in this one place.
     */
    protected BTLEQueueResult executeWriteCommand(int serviceCode, byte[] bytes, int index, int intCode) {
        if (isEnabled()) {
            return getCpObserver().getBtleDevice().queueWrite(serviceCode, bytes, index, intCode);
        } else {
            L.i("executeWriteCommand cannot send, helper is disabled");
            return BTLEQueueResult.QUEUE_DISABLED;
        }
    }

    /**
     * The cast holds because the constructor accepts only a ControlPointHelper.Observer.
     */
    protected Observer getCpObserver() {
        return (Observer) getObserver();
    }

    protected int getMaxPacketSize() {
        return getCpObserver().getMaxPacketSize();
    }

    /**
     * Unlike reads and writes, this call and the other pass-throughs below do not check isEnabled.
     */
    protected BTLEQueueResult queueSetNotif(int serviceCode, boolean state) {
        return getCpObserver().getBtleDevice().queueSetNotif(serviceCode, state);
    }

    protected boolean releaseExclusiveMode(String reason) {
        return getCpObserver().getBtleDevice().releaseExclusiveMode(reason);
    }

    protected boolean requestExclusiveMode(String reason, Integer... bpts) {
        return getCpObserver().getBtleDevice().requestExclusiveMode(reason, bpts);
    }

    protected boolean isPacketTypeQueued(int packetTypeId) {
        return getCpObserver().getBtleDevice().isPacketTypeQueued(packetTypeId);
    }

}
