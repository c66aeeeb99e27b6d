/*
 * Reports the phone's GPS as a hardware state read from LocationManager. Changes of that state,
 * seen through the PROVIDERS_CHANGED broadcast, are passed to the observer. The receiver is
 * registered in the constructor and unregistered in shutdown. mDiscovering only records that GPS
 * was wanted while ready. refreshDiscoveryState sets it, and it is cleared when the hardware stops
 * being ready or on shutdown. The receiver updates mDiscovering and mLastState under mLock.
 */
package com.ralrevio.connector.conn.stacks.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorEnums.HardwareConnectorState;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.stacks.Stack;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult.DiscoveryResultCode;

import java.util.Map;
import java.util.Set;

/**
 * Stack of the phone's own GPS. The GPS is connected through GPSConnectionParams made by the app,
 * so discovery finds no devices: it only reports whether the GPS can be used. Hardware state
 * changes (location provider switched on or off) are reported to the observer.
 */
public class GPSStack extends Stack {

    private static final String TAG = "GPSStack";

    /**
     * The GPS is supported when the device has a GPS location provider, and ready when that
     * provider is enabled.
     */
    public static HardwareConnectorState getHardwareState(Context context) {
        // No location service, or no GPS provider in getAllProviders, means the GPS is
        // unsupported; otherwise the provider's enabled flag picks ready or not enabled.
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null || !locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            return HardwareConnectorState.HARDWARE_NOT_SUPPORTED;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? HardwareConnectorState.HARDWARE_READY
                : HardwareConnectorState.HARDWARE_NOT_ENABLED;
    }

    private final Object mLock = new Object();

    /**
     * True while GPS is wanted and its hardware is ready. Guarded by mLock.
     */
    private boolean mDiscovering = false;

    /**
     * The state last reported, so a broadcast that leaves the GPS state as it was (e.g. another
     * provider toggling) is not passed on.
     */
    private HardwareConnectorState mLastState;

    private final BroadcastReceiver mProvidersChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final HardwareConnectorState state = getHardwareState();
            final boolean changed;
            synchronized (mLock) {
                changed = state != mLastState;
                mLastState = state;
                // Losing the hardware ends discovery, but getting it back does not restart it;
                // only the next refreshDiscoveryState does.
                if (!state.ready()) {
                    mDiscovering = false;
                }
            }
            // The observer is called outside the lock, so it can call isDiscovering without mLock
            // already being held.
            if (changed) {
                Log.i(TAG, "<< PROVIDERS_CHANGED", state);
                mObserver.onHardwareStateChanged(GPSStack.this, state);
            }
        }
    };

    public GPSStack(Context context, Observer observer) {
        super(context, observer);
        // Read before the receiver is registered, so the first broadcast is compared against the
        // real starting state.
        mLastState = getHardwareState();
        context.registerReceiver(mProvidersChangedReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public void getDiscoveredConnectionParams(Set<ConnectionParams> connectionParams) {
        // Nothing is discovered on this network: see the class comment.
    }

    @Override
    public HardwareConnectorState getHardwareState() {
        return getHardwareState(mContext);
    }

    @Override
    public NetworkType getNetworkType() {
        return NetworkType.GPS;
    }

    @Override
    public boolean isDiscovering() {
        synchronized (mLock) {
            return mDiscovering;
        }
    }

    @Override
    public boolean isEnabled() {
        return getHardwareState().ready();
    }

    @Override
    public void refreshDiscoveryState(Set<NetworkType> discoveringNetworkTypes,
                                      Map<NetworkType, DiscoveryResultCode> discoveryResultCodes) {
        // If GPS is wanted but not ready, discovery stays off, yet a result code built from that
        // state is still put in the map. If GPS is not wanted, no code is put and discovery is
        // off.
        final boolean wanted = discoveringNetworkTypes.contains(NetworkType.GPS);
        final HardwareConnectorState state = getHardwareState();
        synchronized (mLock) {
            mDiscovering = wanted && state.ready();
        }
        if (wanted) {
            discoveryResultCodes.put(NetworkType.GPS, DiscoveryResultCode.fromHardwareState(state));
        }
    }

    @Override
    public void shutdown() {
        Log.i(TAG, "shutdown");
        super.shutdown();
        mContext.unregisterReceiver(mProvidersChangedReceiver);
        synchronized (mLock) {
            mDiscovering = false;
        }
    }
}
