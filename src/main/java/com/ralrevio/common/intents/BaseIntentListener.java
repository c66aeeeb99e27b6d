/*
 * Wraps one BroadcastReceiver behind start and stop and leaves the registration itself to
 * subclasses through registerIntentReceiver and unregisterIntentReceiver. mContext doubles as the
 * started flag. Every change to it happens under mLock together with the register or unregister
 * call, so start and stop called from different threads pair up once each. The inner receiver
 * checks that flag before passing the action and intent on to the subclass's onReceive.
 */
package com.ralrevio.common.intents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;

/**
 * Base for broadcast receivers. Subclasses name their actions in populateFilter and handle them in
 * onReceive; start registers, stop unregisters. Intents are delivered on the main thread. Where the
 * receiver is registered (system-wide or in this process) is up to registerIntentReceiver and
 * unregisterIntentReceiver.
 */
public abstract class BaseIntentListener {

    private final String mTag;

    private final Object mLock = new Object();

    /**
     * The context the receiver is registered with; null while stopped.
     */
    private Context mContext;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Intents without an action are logged and dropped, so subclasses always get a
            // non-null action.
            if (action == null) {
                Log.e(mTag, "onReceive no action", getClass().getName());
                return;
            }
            // Only the check is locked and the subclass callback runs outside the lock, so stop
            // can return while a callback that already passed the check is still running.
            synchronized (mLock) {
                // An intent already queued when stop ran is dropped.
                if (mContext == null) return;
            }
            BaseIntentListener.this.onReceive(action, intent);
        }
    };

    /**
     * @param tag the log tag
     */
    protected BaseIntentListener(String tag) {
        mTag = tag;
    }

    /**
     * Adds the actions to listen to.
     */
    protected abstract void populateFilter(@NonNull IntentFilter filter);

    /**
     * Called on the main thread for each broadcast of a listened action.
     */
    protected abstract void onReceive(@NonNull String action, @NonNull Intent intent);

    /**
     * Registers receiver for filter with context (the application context when there is one).
     */
    protected abstract void registerIntentReceiver(@NonNull Context context, @NonNull BroadcastReceiver receiver, @NonNull IntentFilter filter);

    /**
     * Unregisters receiver from the context registerIntentReceiver was given.
     */
    protected abstract void unregisterIntentReceiver(@NonNull Context context, @NonNull BroadcastReceiver receiver);

    /**
     * Registers for the actions of populateFilter. A second start before stop is ignored.
     */
    public void start(Context context) {
        // The filter is filled before the lock is taken, so populateFilter runs even when the
        // listener is already started.
        final IntentFilter filter = new IntentFilter();
        populateFilter(filter);

        synchronized (mLock) {
            if (mContext != null) {
                Log.w(mTag, "start already started", getClass().getName());
                return;
            }
            // Keeps the application context when there is one, so a listener started from an
            // activity does not hold on to that activity. stop unregisters from this same stored
            // context.
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            registerIntentReceiver(mContext, mReceiver, filter);
        }
    }

    public void stop() {
        synchronized (mLock) {
            if (mContext == null) {
                return;
            }
            unregisterIntentReceiver(mContext, mReceiver);
            mContext = null;
        }
    }
}
