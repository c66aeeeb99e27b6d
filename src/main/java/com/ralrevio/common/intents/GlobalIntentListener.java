package com.ralrevio.common.intents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;

/**
 * Receiver for system-wide broadcasts (Context.registerReceiver), from the system or from other
 * apps and PendingIntents. Subclasses name their actions in populateFilter and handle them in
 * onReceive; start registers, stop unregisters. Intents are delivered on the main thread.
 */
public abstract class GlobalIntentListener {

    private static final String TAG = "GlobalIntentListener";

    private final Object mLock = new Object();

    private Context mContext;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null) {
                Log.e(TAG, "onReceive no action", getClass().getName());
                return;
            }
            synchronized (mLock) {
                // An intent already queued when stop ran is dropped.
                if (mContext == null) return;
            }
            GlobalIntentListener.this.onReceive(action, intent);
        }
    };

    /**
     * Adds the actions to listen to.
     */
    protected abstract void populateFilter(@NonNull IntentFilter filter);

    /**
     * Called on the main thread for each broadcast of a listened action.
     */
    protected abstract void onReceive(@NonNull String action, @NonNull Intent intent);

    /**
     * Registers for the actions of populateFilter. A second start before stop is ignored.
     */
    public void start(@NonNull Context context) {
        final IntentFilter filter = new IntentFilter();
        populateFilter(filter);

        synchronized (mLock) {
            if (mContext != null) {
                Log.w(TAG, "start already started", getClass().getName());
                return;
            }
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Exported: the broadcasts come from the system and from PendingIntents.
                mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                mContext.registerReceiver(mReceiver, filter);
            }
        }
    }

    public void stop() {
        synchronized (mLock) {
            if (mContext == null) {
                return;
            }
            mContext.unregisterReceiver(mReceiver);
            mContext = null;
        }
    }

    /**
     * Sends intent as a system-wide broadcast.
     */
    public static void sendGlobalBroadcast(@NonNull Context context, @NonNull Intent intent) {
        context.sendBroadcast(intent);
    }
}
