/*
 * Declares the helper for a fitness machine's user data control point; sending, packet handling
 * and capability registration all come from LastPacketControlPointHelper as configured by the
 * constructor's arguments.
 */
package com.ralrevio.connector.conn.characteristics.fitequip;

import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.fitequip.FEUserDataControlPoint;
import com.ralrevio.connector.conn.characteristics.ControlPointHelper;
import com.ralrevio.connector.conn.characteristics.LastPacketControlPointHelper;
import com.ralrevio.connector.packets.gymconn.udcp.GCUDCP_Packet;

/**
 * The user data control point of a fitness machine (GymConnect, characteristic 57380). A machine
 * that has it offers the FEUserDataControlPoint capability once connected; its packets are kept
 * as the latest answer of the machine.
 */
public class FEUserDataControlPointHelper extends LastPacketControlPointHelper<GCUDCP_Packet>
        implements FEUserDataControlPoint {

    private static final String TAG = "FEUserDataControlPointHelper";

    private static final int USER_DATA_CONTROL_POINT = 57380;

    public FEUserDataControlPointHelper(ControlPointHelper.Observer observer) {
        // Gives the base class the characteristic id, the log tag, GCUDCP_Packet as the packet
        // class to keep, and the capability type to register.
        super(observer, USER_DATA_CONTROL_POINT, TAG, GCUDCP_Packet.class, Capability.CapabilityType.FEUserDataControlPoint);
    }
}
