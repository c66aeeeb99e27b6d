/*
 * Registers the shared receiver of BaseIntentListener with Context.registerReceiver and removes it
 * with unregisterReceiver, so subclasses only supply populateFilter and onReceive.
 * sendGlobalBroadcast passes the intent straight to sendBroadcast.
 */
package com.ralrevio.common.intents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.NonNull;

/**
 * Receiver for system-wide broadcasts (Context.registerReceiver), from the system or from other
 * apps and PendingIntents. Subclasses name their actions in populateFilter and handle them in
 * onReceive; start registers, stop unregisters. Intents are delivered on the main thread.
 */
public abstract class GlobalIntentListener extends BaseIntentListener {

    private static final String TAG = "GlobalIntentListener";

    public GlobalIntentListener() {
        super(TAG);
    }

    @Override
    protected void registerIntentReceiver(@NonNull Context context, @NonNull BroadcastReceiver receiver, @NonNull IntentFilter filter) {
        // Android 13 added the flag argument that states whether the receiver is exported; earlier
        // releases only have the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Exported: the broadcasts come from the system and from PendingIntents.
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void unregisterIntentReceiver(@NonNull Context context, @NonNull BroadcastReceiver receiver) {
        // Throws if the receiver is not registered with this context; BaseIntentListener.stop
        // calls this only while the listener is started.
        context.unregisterReceiver(receiver);
    }

    /**
     * Sends intent as a system-wide broadcast.
     */
    public static void sendGlobalBroadcast(@NonNull Context context, @NonNull Intent intent) {
        context.sendBroadcast(intent);
    }
}
