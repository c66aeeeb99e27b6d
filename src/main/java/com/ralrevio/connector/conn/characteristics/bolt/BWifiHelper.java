/*
 * Wires the device's Wi-Fi control point into the shared last-packet control-point base. The
 * constructor passes the characteristic, log tag, packet class and BoltWifi capability type to the
 * base, which does all the work.
 */
package com.ralrevio.connector.conn.characteristics.bolt;

import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.bolt.BoltWifi;
import com.ralrevio.connector.conn.characteristics.ControlPointHelper;
import com.ralrevio.connector.conn.characteristics.LastPacketControlPointHelper;
import com.ralrevio.connector.packets.bolt.wifi.BWifiPacket;

/**
 * The Wi-Fi control point of an ELEMNT computer (characteristic 57368). A device that has it
 * offers the BoltWifi capability once connected; its packets are kept as the latest Wi-Fi state
 * the device reported.
 */
public class BWifiHelper extends LastPacketControlPointHelper<BWifiPacket> implements BoltWifi {

    private static final String TAG = "BWifiHelper";

    /**
     * Characteristic number passed to the base to pick this control point's packets.
     */
    private static final int BOLT_WIFI_CHARACTERISTIC = 57368;

    public BWifiHelper(ControlPointHelper.Observer observer) {
        super(observer, BOLT_WIFI_CHARACTERISTIC, TAG, BWifiPacket.class, Capability.CapabilityType.BoltWifi);
    }
}
