/*
 * Defines a channel that searches an ANT network. requestAccess acquires and opens it, after which
 * found devices and their RSSI arrive through AntChannelManagerDiscoveryCallback, and
 * releaseAccess ends the search. AntAdapter.createAntChannelManagerDiscovery builds one from a
 * network type, a proximity threshold and a handler.
 */
package com.ralrevio.connector.conn.devices.ant.abstraction;

import android.content.Context;

/**
 * A channel that searches an ANT network for devices while access is held.
 */
public interface AntChannelManagerDiscovery {

    /**
     * Devices found by a discovery channel.
     */
    interface AntChannelManagerDiscoveryCallback {

        /**
         * Called once per device per access.
         */
        void onDeviceDiscovered(int cruxDeviceType, int cruxDeviceId, int transType, boolean rssiExtensionSet);

        /**
         * @param rssi signal strength in dBm
         */
        void onRssiUpdate(int cruxDeviceType, int cruxDeviceId, int transType, int rssi);
    }

    /**
     * Acquires and opens the channel.
     *
     * @return true if the search runs
     */
    boolean requestAccess(Context context);

    void releaseAccess();
}
