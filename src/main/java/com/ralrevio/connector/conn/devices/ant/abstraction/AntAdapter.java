/*
 * Defines the ANT operations the rest of the connector relies on: reading the hardware state,
 * starting, stopping and restarting the service connection, acquiring configured channels, and
 * creating channel managers either for one known device or for discovery. AntAdapterFactory
 * decides which implementation callers receive, so code written against this interface runs
 * unchanged on a custom adapter.
 */
package com.ralrevio.connector.conn.devices.ant.abstraction;

import android.content.Context;
import android.os.Handler;

import com.ralrevio.connector.HardwareConnectorEnums;

/**
 * Represents the common interface between the Android ANT radio service and stand-in adapters
 * (e.g. an emulator's). See {@link AntAdapterAndroid} for the Android implementation.
 */
public interface AntAdapter {

    HardwareConnectorEnums.HardwareConnectorState getHardwareState(Context context);

    /**
     * Connects to the ANT radio service.
     */
    void start(Context context);

    /**
     * Disconnects from the ANT radio service.
     */
    void stop();

    /**
     * Drops and re-establishes the connection to the ANT radio service, e.g. after channels were
     * lost unexpectedly.
     */
    void interrupt();

    String getVersionStr();

    /**
     * @return a channel configured from cfg, or null if none is available
     */
    AntChannelAndroid acquireChannel(Context context, AntChannelCfg cfg, AntChannelCallback callback);

    AntChannelManagerDevice createAntChannelManagerDevice(AntChannelCfg cfg, AntChannelManagerDeviceCallback callback,
                                                          String name, Handler handler);

    AntChannelManagerDiscovery createAntChannelManagerDiscovery(int antNetworkType, int proximityThreshold,
                                                                Handler handler,
                                                                AntChannelManagerDiscovery.AntChannelManagerDiscoveryCallback callback);
}
