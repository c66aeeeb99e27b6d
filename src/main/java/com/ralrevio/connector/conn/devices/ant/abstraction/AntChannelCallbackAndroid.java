/*
 * Adapts the ANT radio service's channel and adapter handler interfaces to one AntChannelCallback.
 * Each event is passed on unchanged, on the thread that delivered it, with no filtering or
 * buffering. AntServiceBinderAndroid registers one instance as both the channel handler and the
 * adapter handler of a newly acquired channel, so all six kinds of event reach the same callback.
 */
package com.ralrevio.connector.conn.devices.ant.abstraction;

import com.dsi.ant.channel.BackgroundScanState;
import com.dsi.ant.channel.BurstState;
import com.dsi.ant.channel.EventBufferSettings;
import com.dsi.ant.channel.IAntAdapterEventHandler;
import com.dsi.ant.channel.IAntChannelEventHandler;
import com.dsi.ant.message.LibConfig;
import com.dsi.ant.message.fromant.MessageFromAntType;
import com.dsi.ant.message.ipc.AntMessageParcel;

/**
 * Receives the channel and adapter events of the ANT radio service and passes them to an
 * {@link AntChannelCallback}.
 */
public class AntChannelCallbackAndroid implements IAntChannelEventHandler, IAntAdapterEventHandler {

    private final AntChannelCallback mCallback;

    public AntChannelCallbackAndroid(AntChannelCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onReceiveMessage(MessageFromAntType messageFromAntType, AntMessageParcel antMessageParcel) {
        mCallback.onReceiveMessage(messageFromAntType, antMessageParcel);
    }

    @Override
    public void onChannelDeath() {
        // Channel death is forwarded like any other event; releasing the channel is left to the
        // callback.
        mCallback.onChannelDeath();
    }

    @Override
    public void onBackgroundScanStateChange(BackgroundScanState backgroundScanState) {
        mCallback.onBackgroundScanStateChange(backgroundScanState);
    }

    @Override
    public void onBurstStateChange(BurstState burstState) {
        mCallback.onBurstStateChange(burstState);
    }

    @Override
    public void onEventBufferSettingsChange(EventBufferSettings eventBufferSettings) {
        mCallback.onEventBufferSettingsChange(eventBufferSettings);
    }

    @Override
    public void onLibConfigChange(LibConfig libConfig) {
        mCallback.onLibConfigChange(libConfig);
    }
}
