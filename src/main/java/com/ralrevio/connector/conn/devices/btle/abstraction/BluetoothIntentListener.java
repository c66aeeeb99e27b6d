/*
 * Reports Bluetooth adapter state changes from the system broadcast and from an app-defined
 * broadcast. Both are converted through BluetoothAdapterState and passed to the
 * onBluetoothAdapterStateChanged hook together with the previous state. start must run first so
 * that the previous state starts out as the adapter's real state.
 * notifyBluetoothAdapterStateChanged injects a change that subclasses receive exactly like a
 * system one.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.log.Log;

public class BluetoothIntentListener extends GlobalIntentListener {
    private static final String TAG = "BluetoothIntentListener";

    /**
     * An app-private action that carries the same EXTRA_STATE key, so one branch of onReceive
     * parses both actions.
     */
    private static final String ADAPTER_STATE_CHANGED = "com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothIntentListener.ADAPTER_STATE_CHANGED"; //$NON-NLS-1$

    /**
     * start replaces this value with the adapter's current state; without start, the first event
     * would report this initial value as prevState.
     */
    private int mPrevBtleState = 255;

    /**
     * Start monitoring Bluetooth adapter state changes.<br>
     * Changes are reported through onBluetoothAdapterStateChanged(int, int);
     */
    @Override
    public void start(Context context) {
        super.start(context);
        mPrevBtleState = BluetoothAdapterFactory.getDefaultAdapter().getBluetoothAdapterState();
    }

    @Override
    protected final void onReceive(String action, Intent intent) {
        int newState;

        switch (action) {
            case ADAPTER_STATE_CHANGED:
            case BluetoothAdapter.ACTION_STATE_CHANGED: {
                // A missing extra yields BluetoothAdapter.ERROR, which still goes through
                // fromRawState.
                int rawAdapterState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                newState = BluetoothAdapterState.fromRawState(rawAdapterState);
                break;
            }
            default:
                Log.e(TAG, "onReceive action", action, "FAILED");
                return;
        }

        // The hook runs before the update, so prevState is the state from the previous event or
        // from start. Repeated identical states are passed on unfiltered.
        onBluetoothAdapterStateChanged(newState, mPrevBtleState);
        mPrevBtleState = newState;
    }

    @Override
    protected final void populateFilter(IntentFilter filter) {
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(ADAPTER_STATE_CHANGED);
    }

    protected void onBluetoothAdapterStateChanged(int newState, int prevState) { }

    /**
     * Broadcasts a BLE state changed update
     */
    public static void notifyBluetoothAdapterStateChanged(Context context, int newState) {
        Intent antIntent = new Intent(ADAPTER_STATE_CHANGED);
        // The state is converted back to a raw value so receivers decode it through the same
        // fromRawState path as system broadcasts.
        antIntent.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapterState.toRawState(newState));
        sendGlobalBroadcast(context, antIntent);
    }

}
