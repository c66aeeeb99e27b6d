/*
 * Stand-in for the ANT radio SDK (ANT Android API, "antlib"), which no package registry serves.
 * It stands for the ANT radio service of a phone that has no ANT radio: nothing can be bound,
 * no channel can be acquired, and the support checks answer "no ANT". The message classes decode
 * ANT messages as the ANT protocol lays them out, so the code that reads them works as written.
 * Only the members the project calls are here.
 */
package com.dsi.ant.channel;

import android.content.Context;
import android.os.RemoteException;

/** Hands out the ANT channels of the radio service. */
public class AntChannelProvider {

    /** Broadcast by the service when the number of available channels changes. */
    public static final String ACTION_CHANNEL_PROVIDER_STATE_CHANGED = "com.dsi.ant.intent.action.CHANNEL_PROVIDER_STATE_CHANGED";

    /** int extra: channels that can be acquired now. */
    public static final String NUM_CHANNELS_AVAILABLE = "com.dsi.ant.intent.extra.NUM_CHANNELS_AVAILABLE";

    /** boolean extra: channels were freed or added. */
    public static final String NEW_CHANNELS_AVAILABLE = "com.dsi.ant.intent.extra.NEW_CHANNELS_AVAILABLE";

    /**
     * @param antNetworkType 0 ANT+, 1 Shimano, 2 ANT public
     * @throws ChannelNotAvailableException always: there is no ANT radio to give a channel
     */
    public AntChannel acquireChannel(Context context, int antNetworkType)
            throws ChannelNotAvailableException, RemoteException {
        // The context is unused and no service is asked, whereas the ANT SDK returns a channel and
        // throws only when none is free.
        throw new ChannelNotAvailableException("no ANT radio, network " + antNetworkType);
    }
}
