/*
 * Tracks whether the active network is connected, using the deprecated CONNECTIVITY_ACTION
 * broadcast and NetworkInfo. start records the current state before registering. Each broadcast
 * then recomputes the state and calls onNetworkConnected only on a change into CONNECTED. getState
 * returns the last state seen.
 */
package com.ralrevio.common.intents;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

/**
 * Follows the device's network connection (CONNECTIVITY_ACTION) and tells when it becomes
 * connected.
 */
@SuppressWarnings("deprecation")
public abstract class NetworkIntentListener extends GlobalIntentListener {

    /**
     * UNKNOWN only until start reads the real state; readState falls back to DISCONNECTED, never
     * to null.
     */
    private NetworkInfo.State mState = NetworkInfo.State.UNKNOWN;

    private Context mAppContext;

    /**
     * Called when a network connection comes up (not again while it stays up).
     */
    protected abstract void onNetworkConnected();

    @Override
    public void start(@NonNull Context context) {
        mAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The state is read before registering, so a connection that is already up at start does
        // not fire onNetworkConnected on the first broadcast.
        mState = readState();
        super.start(context);
    }

    /**
     * @return the connection state of the active network as last seen
     */
    @NonNull
    public NetworkInfo.State getState() {
        return mState;
    }

    @Override
    protected void populateFilter(@NonNull IntentFilter filter) {
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    protected void onReceive(@NonNull String action, @NonNull Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            return;
        }
        NetworkInfo.State prevState = mState;
        // When the broadcast reports no connectivity, the state is set without asking the system;
        // otherwise the active network is queried.
        mState = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)
                ? NetworkInfo.State.DISCONNECTED : readState();
        // Fires only on the change into CONNECTED: CONNECTING then CONNECTED fires once, and
        // another CONNECTED broadcast while the network stays up fires nothing.
        if (mState == NetworkInfo.State.CONNECTED && prevState != NetworkInfo.State.CONNECTED) {
            onNetworkConnected();
        }
    }

    @NonNull
    private NetworkInfo.State readState() {
        // Before start sets the context, or when there is no connectivity service or no active
        // network, the state reads as DISCONNECTED.
        ConnectivityManager cm = mAppContext == null ? null
                : (ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null ? info.getState() : NetworkInfo.State.DISCONNECTED;
    }
}
