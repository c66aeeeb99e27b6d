/*
 * Keeps, for one control-point characteristic, the newest packet of a given class and offers one
 * capability once the device connects. Subclasses pass the packet class, capability type and log
 * tag to the constructor, and read the stored packet through getLastPacket. processPacket writes
 * it and clearListeners empties it, both under mLock.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.packets.Packet;

/**
 * Base of the control point helpers that offer one capability once the device is connected and
 * keep the packets of their type as the latest one the device sent.
 */
public abstract class LastPacketControlPointHelper<P extends Packet> extends ControlPointHelper {

    private final String mTag;

    private final Class<P> mPacketClass;

    private final Capability.CapabilityType mCapabilityType;

    /**
     * A private lock, so that locking the helper itself from elsewhere cannot block reading or
     * writing mLastPacket.
     */
    private final Object mLock = new Object();

    /**
     * Guarded by mLock.
     */
    private P mLastPacket;

    protected LastPacketControlPointHelper(ControlPointHelper.Observer observer, int charType, String tag,
            Class<P> packetClass, Capability.CapabilityType capabilityType) {
        super(observer, charType);
        mTag = tag;
        mPacketClass = packetClass;
        mCapabilityType = capabilityType;
    }

    @Override
    protected void onDeviceConnected() {
        registerCapability(mCapabilityType);
    }

    @Override
    public void processPacket(Packet packet) {
        // isInstance screens out packets of other classes, including null, so only matching
        // packets replace the stored one.
        if (mPacketClass.isInstance(packet)) {
            synchronized (mLock) {
                mLastPacket = mPacketClass.cast(packet);
            }
            Log.v(mTag, "processPacket", packet);
        }
    }

    /**
     * @return the packet the device sent last, or null
     */
    protected P getLastPacket() {
        synchronized (mLock) {
            return mLastPacket;
        }
    }

    @Override
    protected void clearListeners() {
        // Here clearing means forgetting the stored packet, so getLastPacket returns null until
        // the device sends another.
        synchronized (mLock) {
            mLastPacket = null;
        }
    }

    @Override
    public String toString() {
        return mTag;
    }
}
