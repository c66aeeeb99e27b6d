package com.ralrevio.connector.conn.characteristics.fitequip;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.fitequip.FEUserDataControlPoint;
import com.ralrevio.connector.conn.characteristics.ControlPointHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.gymconn.udcp.GCUDCP_Packet;

/**
 * The user data control point of a fitness machine (GymConnect, characteristic 57380). A machine
 * that has it offers the FEUserDataControlPoint capability once connected; its packets are kept
 * as the latest answer of the machine.
 */
public class FEUserDataControlPointHelper extends ControlPointHelper implements FEUserDataControlPoint {

    private static final String TAG = "FEUserDataControlPointHelper";

    private static final int USER_DATA_CONTROL_POINT = 57380;

    private final Object mLock = new Object();

    /**
     * Guarded by mLock.
     */
    private GCUDCP_Packet mLastPacket;

    public FEUserDataControlPointHelper(ControlPointHelper.Observer observer) {
        super(observer, USER_DATA_CONTROL_POINT);
    }

    @Override
    protected void onDeviceConnected() {
        registerCapability(Capability.CapabilityType.FEUserDataControlPoint);
    }

    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof GCUDCP_Packet) {
            synchronized (mLock) {
                mLastPacket = (GCUDCP_Packet) packet;
            }
            Log.v(TAG, "processPacket", packet);
        }
    }

    /**
     * @return the user data packet the machine sent last, or null
     */
    GCUDCP_Packet getLastPacket() {
        synchronized (mLock) {
            return mLastPacket;
        }
    }

    @Override
    protected void clearListeners() {
        synchronized (mLock) {
            mLastPacket = null;
        }
    }

    @Override
    public String toString() {
        return TAG;
    }
}
