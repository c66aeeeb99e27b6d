/*
 * Tracks whether the ANT hardware is ready and passes ANT device discovery on to a Stack.Observer.
 * A channel listener receives channel-availability changes and turns them into a
 * HardwareConnectorState. It caches that state under a lock and notifies the observer only when
 * the state differs from the cached one. getHardwareState and isEnabled read that cache, and ask
 * the default adapter directly until the first change arrives. An anonymous ANTDiscoveryManager
 * forwards discovery, loss and RSSI events to the observer. The constructor starts the listener
 * and the default adapter, and shutdown stops them again after the base shutdown.
 */
package com.ralrevio.connector.conn.stacks.ant;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorEnums.HardwareConnectorState;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.devices.ant.abstraction.ANTChannelIntentListener;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntAdapter;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntAdapterFactory;
import com.ralrevio.connector.conn.stacks.Stack;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult.DiscoveryResultCode;

import java.util.Map;
import java.util.Set;

/**
 * Represents the ANT stack functionality
 */
public class ANTStack extends Stack {

    @NonNull
    private final static String TAG = "ANTStack";

    /**
     * Holds the last state reported by the listener; it is read and written only while
     * synchronized on the ML instance, and null means no change has been received yet.
     */
    private static class MustLock {
        HardwareConnectorState state = null;
    }
    private final MustLock ML = new MustLock();

    @NonNull
    private final ANTDiscoveryManager mAntDiscoveryManager;

    @NonNull
    private final ANTChannelIntentListener mANTChannelIntentListener = new ANTChannelIntentListener() {
        @Override
        protected void onStateChange(boolean newChannelsAvailable, int numChannelsAvailable) {
            Log.i(TAG, "<< ANT onStateChange newChannelsAvailable=" + newChannelsAvailable, "numChannelsAvailable=" + numChannelsAvailable);

            AntAdapter antAdapter = AntAdapterFactory.getDefaultAdapter();

            final HardwareConnectorState state;

            // Any free channel counts as ready; with none, the adapter is asked, so the result can
            // be a state other than ready.
            if (numChannelsAvailable > 0) {
                state = HardwareConnectorState.HARDWARE_READY;
            } else {
                state = antAdapter.getHardwareState(mContext); 
            }

            // Compared and set under the same lock that getHardwareState reads, so repeated
            // identical states notify the observer once, e.g. events with 3 and then 5 channels
            // both give HARDWARE_READY and only the first is reported; the observer call itself
            // runs while the lock is held.
            synchronized (ML) {
                if ((ML.state == null) || (ML.state != state)) {
                    ML.state = state;
                    mObserver.onHardwareStateChanged(ANTStack.this, state);
                }
            }

            // Dropping from two or more channels straight to none is treated as a suspicious loss
            if ((this.numChannelsAvailable >= 2) && (numChannelsAvailable == 0)) {
                Log.e(TAG, "onStateChange suspicious channel loss", this.numChannelsAvailable, "to", numChannelsAvailable);
                antAdapter.interrupt();
                Log.trackEvent(TAG + "-suspiciousChannelLoss");
            }
            
            // Stored only after the check above so the check compares against the previous event's
            // count: 3 then 0 interrupts the adapter and logs the event, while 1 then 0 does not.
            this.numChannelsAvailable = numChannelsAvailable;
        }
        
        // Channel count from the previous onStateChange call; it starts at 0, so the first event
        // can never count as a loss.
        private int numChannelsAvailable = 0;
    };

    public ANTStack(@NonNull Context context, @NonNull Stack.Observer observer) {
        super(context, observer);

        // Discovery events go straight to the observer passed in and touch no state of this class.
        mAntDiscoveryManager = new ANTDiscoveryManager(context) {
            @Override
            protected void onDeviceDiscovered(@NonNull ConnectionParams params) {
                observer.onDeviceDiscovered(params);
            }

            @Override
            protected void onDiscoveredDeviceLost(@NonNull ConnectionParams params) {
                observer.onDiscoveredDeviceLost(params);
            }

            @Override
            protected void onDiscoveredDeviceRssiChanged(@NonNull ConnectionParams params, int rssi) {
                observer.onDiscoveredDeviceRssiChanged(params, rssi);
            }
        };

        // The listener and the default adapter started here are stopped again in shutdown.
        mANTChannelIntentListener.start(context);
        AntAdapterFactory.getDefaultAdapter().start(context);
    }

    @Override
    public void getDiscoveredConnectionParams(@NonNull Set<ConnectionParams> rCPs) {
        mAntDiscoveryManager.getDiscoveredConnectionParams(rCPs);
    }

    @NonNull
    @Override
    public HardwareConnectorState getHardwareState() {
        synchronized (ML) {
            // Before the first listener event, the adapter is queried on every call and its answer
            // is not cached.
            if (ML.state == null) {
                return AntAdapterFactory.getDefaultAdapter().getHardwareState(mContext);
            } else {
                return ML.state;
            }
        }
    }

    @NonNull
    @Override
    public NetworkType getNetworkType() {
        return NetworkType.ANT;
    }

    @Override
    public boolean isDiscovering() {
        return mAntDiscoveryManager.isDiscovering();
    }

    @Override
    public boolean isEnabled() {
        // Goes through getHardwareState, so it follows the cached state once one exists.
        return getHardwareState() == HardwareConnectorState.HARDWARE_READY;
    }

    @Override
    public void refreshDiscoveryState(@NonNull Set<NetworkType> startNetworks, 
                                      @NonNull Map<NetworkType, DiscoveryResultCode> rFailedNetworks) {
        // The manager receives the current state, cached or freshly queried, together with both
        // caller collections.
        mAntDiscoveryManager.refreshDiscoveryState(getHardwareState(), startNetworks, rFailedNetworks);
    }

    @Override
    public void shutdown() {
        Log.i(TAG, "shutdown");
        // The base shutdown runs first, then the discovery manager, channel listener and default
        // adapter are stopped.
        super.shutdown();
        mAntDiscoveryManager.shutdown();
        mANTChannelIntentListener.stop();
        AntAdapterFactory.getDefaultAdapter().stop();
    }

    @Override
    protected String TAG() {
        return TAG;
    }

}
