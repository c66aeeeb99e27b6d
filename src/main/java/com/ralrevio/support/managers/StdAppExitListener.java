/*
 * Turns the EXIT broadcast into a call to the subclass's onExit, and gives senders the exit intent
 * and a helper that broadcasts it. populateFilter adds only EXIT, so that is the one action the
 * listener subscribes to.
 */
package com.ralrevio.support.managers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.log.Log;

/**
 * Hears the app-wide exit request. The request is a global broadcast so that it can also come
 * from the notification's EXIT action (a PendingIntent from createExitIntent).
 */
public abstract class StdAppExitListener extends GlobalIntentListener {

    private static final String TAG = "StdAppExitListener";

    private static final String EXIT = "com.ralrevio.support.managers.StdAppExitListener.EXIT";

    protected abstract void onExit();

    @Override
    protected void populateFilter(IntentFilter filter) {
        filter.addAction(EXIT);
    }

    @Override
    protected void onReceive(String action, Intent intent) {
        if (EXIT.equals(action)) {
            onExit();
        } else {
            // Any other action is logged and ignored, and onExit is not called.
            Log.e(TAG, "onReceive unexpected", action);
        }
    }

    public static Intent createExitIntent() {
        return new Intent(EXIT);
    }

    public static void sendExitIntent(Context context) {
        Log.i(TAG, "sendExitIntent");
        final Intent intent = createExitIntent();
        // Limits delivery to receivers in this app's package, so other apps listening for the same
        // action do not get it. createExitIntent leaves the package unset.
        intent.setPackage(context.getPackageName());
        sendGlobalBroadcast(context, intent);
    }
}
