/*
 * Base for receivers of the ANT channel provider state broadcast. It registers that single action,
 * reads the two extras and hands them to onStateChange, the one method subclasses implement.
 * populateFilter and onReceive are final, so subclasses can neither widen the filter nor skip the
 * extraction.
 */
package com.ralrevio.connector.conn.devices.ant.abstraction;

import android.content.Intent;
import android.content.IntentFilter;

import com.dsi.ant.channel.AntChannelProvider;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.log.Log;

/**
 * Listens to the ANT radio service's channel provider state broadcast: how many ANT channels can
 * be acquired, and whether new ones became available.
 */
public abstract class ANTChannelIntentListener extends GlobalIntentListener {

    private static final String TAG = "ANTChannelIntentListener";

    @Override
    protected final void populateFilter(IntentFilter filter) {
        filter.addAction(AntChannelProvider.ACTION_CHANNEL_PROVIDER_STATE_CHANGED);
    }

    @Override
    protected final void onReceive(String action, Intent intent) {
        // Any other action is logged as an error and dropped without calling onStateChange.
        if (!AntChannelProvider.ACTION_CHANNEL_PROVIDER_STATE_CHANGED.equals(action)) {
            Log.e(TAG, "onReceive unexpected action", action);
            return;
        }
        // Missing extras read as false and as 0 channels.
        final boolean newChannelsAvailable = intent.getBooleanExtra(AntChannelProvider.NEW_CHANNELS_AVAILABLE, false);
        final int numChannelsAvailable = intent.getIntExtra(AntChannelProvider.NUM_CHANNELS_AVAILABLE, 0);
        onStateChange(newChannelsAvailable, numChannelsAvailable);
    }

    /**
     * @param newChannelsAvailable true if channels were freed or added since the last broadcast
     * @param numChannelsAvailable the number of channels that can be acquired now
     */
    protected abstract void onStateChange(boolean newChannelsAvailable, int numChannelsAvailable);
}
