/*
 * Lists the channel and adapter events that an acquired ANT channel reports.
 * AntChannelCallbackAndroid forwards the ANT radio service's events to this interface, so
 * implementations never depend on the service's handler interfaces directly.
 */
package com.ralrevio.connector.conn.devices.ant.abstraction;

import com.dsi.ant.channel.BackgroundScanState;
import com.dsi.ant.channel.BurstState;
import com.dsi.ant.channel.EventBufferSettings;
import com.dsi.ant.message.LibConfig;
import com.dsi.ant.message.fromant.MessageFromAntType;
import com.dsi.ant.message.ipc.AntMessageParcel;

/**
 * Events of an acquired ANT channel and of the adapter it runs on.
 */
public interface AntChannelCallback {

    void onBackgroundScanStateChange(BackgroundScanState backgroundScanState);

    void onBurstStateChange(BurstState burstState);

    /**
     * The channel is gone (e.g. the ANT radio service died) and must be released.
     */
    void onChannelDeath();

    void onEventBufferSettingsChange(EventBufferSettings eventBufferSettings);

    void onLibConfigChange(LibConfig libConfig);

    void onReceiveMessage(MessageFromAntType messageFromAntType, AntMessageParcel antMessageParcel);
}
