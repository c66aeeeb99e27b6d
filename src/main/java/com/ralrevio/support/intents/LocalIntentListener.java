/*
 * Registers the listener's receiver with LocalBroadcastManager, so subclasses hear only broadcasts
 * sent through it inside this process, such as those from sendLocalBroadcast. The static helpers
 * let a sender pack int, boolean or string arrays into an intent and let a receiver unpack them.
 * Values go in through a create or notify helper and come out through the extract helper of the
 * same type. Each type uses its own extra key, so the sender and receiver must use the same pair.
 */
package com.ralrevio.support.intents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralrevio.common.intents.BaseIntentListener;

/**
 * Receiver for broadcasts that stay inside this process (LocalBroadcastManager). Subclasses name
 * their actions in populateFilter and handle them in onReceive; start registers, stop
 * unregisters. Intents are delivered on the main thread.
 */
public abstract class LocalIntentListener extends BaseIntentListener {

    private static final String TAG = "LocalIntentListener";

    /**
     * Each value type has its own key, so reading an intent from createIntegerIntent with
     * extractBooleans gives an empty array rather than an error.
     */
    private static final String EXTRA_INTEGERS = "LocalIntentListener.integers";

    private static final String EXTRA_BOOLEANS = "LocalIntentListener.booleans";

    private static final String EXTRA_STRINGS = "LocalIntentListener.strings";

    public LocalIntentListener() {
        super(TAG);
    }

    @Override
    protected void registerIntentReceiver(@NonNull Context context, @NonNull BroadcastReceiver receiver, @NonNull IntentFilter filter) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    @Override
    protected void unregisterIntentReceiver(@NonNull Context context, @NonNull BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Queues the intent for every started listener whose filter matches it; delivery follows on
     * the main thread.
     */
    public static void sendLocalBroadcast(Context context, Intent intent) {
        // Falls back to the given context when getApplicationContext returns null. The intent is
        // sent unchanged, so it reaches only started listeners whose filter holds its action.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    /**
     * @return an intent for the action carrying the integers, read back with extractIntegers.
     */
    public static Intent createIntegerIntent(String action, int... values) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_INTEGERS, values);
        return intent;
    }

    /**
     * @return the integers of an intent from createIntegerIntent, in their order; none if it has
     * none.
     */
    public static int[] extractIntegers(Intent intent) {
        // A missing extra gives an empty array, never null, so callers can loop without a check.
        // notifyInteger(context, action) with no values also arrives as an empty array, the same
        // as a missing extra.
        final int[] values = intent.getIntArrayExtra(EXTRA_INTEGERS);
        return values != null ? values : new int[0];
    }

    /**
     * Builds the intent with createIntegerIntent and sends it at once, so extractIntegers reads
     * the values on the receiving side.
     */
    public static void notifyInteger(Context context, String action, int... values) {
        sendLocalBroadcast(context, createIntegerIntent(action, values));
    }

    /**
     * @return an intent for the action carrying the booleans, read back with extractBooleans.
     */
    public static Intent createBooleanIntent(String action, boolean... values) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_BOOLEANS, values);
        return intent;
    }

    public static boolean[] extractBooleans(Intent intent) {
        final boolean[] values = intent.getBooleanArrayExtra(EXTRA_BOOLEANS);
        return values != null ? values : new boolean[0];
    }

    /**
     * Broadcasts the action carrying the strings, read back with extractStrings.
     */
    public static void notifyString(Context context, String action, String... values) {
        // Packs the strings under EXTRA_STRINGS, the key extractStrings reads; a null element
        // inside the array arrives as null.
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_STRINGS, values);
        sendLocalBroadcast(context, intent);
    }

    public static String[] extractStrings(Intent intent) {
        // Follows the same null-to-empty rule as extractIntegers.
        final String[] values = intent.getStringArrayExtra(EXTRA_STRINGS);
        return values != null ? values : new String[0];
    }
}
