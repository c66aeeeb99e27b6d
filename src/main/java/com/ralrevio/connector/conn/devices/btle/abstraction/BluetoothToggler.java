/*
 * Restarts the Bluetooth adapter by disabling it and re-enabling it once the adapter reports off.
 * toggleOffOn registers a broadcast listener, calls disable and sets the isToggling flag. When the
 * listener sees the off state, it posts an enable on the main handler after mToggleDelayMs; when
 * it sees the on state, it clears the flag and unregisters itself. The flag, guarded by ML,
 * rejects overlapping toggles.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;

/**
 * Turns Bluetooth off then on
 * <p> (Listens for bluetooth adapter state changes)
 */
public class BluetoothToggler {

    private final String TAG;
    private final int mToggleDelayMs;
    private final Context mContext;

    /**
     * Lock object and holder of isToggling, which is read and written only inside
     * synchronized(ML).
     */
    private final MustLock ML = new MustLock();
    private final Handler mHandler = Handler.main("BluetoothToggler");

    public BluetoothToggler(Context context,
                            int toggleDelayMs,
                            String tag) {
        mContext = context;
        mToggleDelayMs = toggleDelayMs;
        TAG = tag;
    }

    /**
     * Defers the toggle on the main handler by offDelayMs, and the boolean result of the deferred
     * call is discarded, so the caller cannot learn whether a toggle started.
     */
    public void toggleOffOn(int offDelayMs) {
        Log.v(TAG, "toggleOffOn offDelayMs=" + offDelayMs);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleOffOn();
            }
        }, offDelayMs);
    }

    /**
     * Turn off Bluetooth, turn it on again after the toggle delay
     *
     * @return false if already toggling, Bluetooth is off or disabling failed
     */
    public boolean toggleOffOn() {
        Log.v(TAG, "toggleOffOn");

        synchronized (ML) {
            if (ML.isToggling) {
                Log.e(TAG, "toggleOffOn called whilst already toggling");
                return false;
            }

            final BluetoothAdapter btAdapter = BluetoothAdapterFactory.getDefaultAdapter();

            if (!btAdapter.isEnabled()) {
                Log.e(TAG, "toggleOffOn called whilst BT is off");
                return false;
            }

            // The listener is registered before disable so the off transition cannot be missed,
            // and it is unregistered again if disable fails.
            start();

            if (btAdapter.disable()) {
                Log.v(TAG, "toggleOffOn disabling bluetooth");
                // Stays true until the listener reports the on state, and until then every further
                // call returns false.
                ML.isToggling = true;
                return true;

            } else {
                Log.e(TAG, "toggleOffOn btAdapter.disable() returned false");
                stop();
                return false;
            }
        }
    }

    private void onBluetoothAdapterStateDisabled() {
        // Each off event seen while the listener is registered schedules one enable after the
        // toggle delay, and the isToggling flag is not consulted here.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final BluetoothAdapter btAdapter = BluetoothAdapterFactory.getDefaultAdapter();

                // The adapter is checked again because it may have come back on during the delay,
                // in which case no enable is issued.
                if (!btAdapter.isEnabled()) {
                    if (btAdapter.enable()) {
                        Log.v(TAG, "onBluetoothAdapterStateDisabled enabling");
                    } else {
                        Log.e(TAG, "onBluetoothAdapterStateDisabled enable FAILED");
                    }
                } else {
                    Log.e(TAG, "onBluetoothAdapterStateDisabled unexpected disabled after delay");
                }
            }
        }, mToggleDelayMs);
    }

    private void onBluetoothAdapterStateEnabled() {
        synchronized (ML) {
            ML.isToggling = false;
        }
        // Unregisters the listener outside the lock once the adapter is back on.
        stop();
    }

    private static class MustLock {
        private boolean isToggling;
    }

    //
    // BluetoothIntentListener
    //

    private void start() {
        Log.v(TAG, "start");
        mBluetoothIntentListener.start(mContext);
    }

    private void stop() {
        Log.v(TAG, "stop");
        mBluetoothIntentListener.stop();
    }

    private final BluetoothIntentListener mBluetoothIntentListener = new BluetoothIntentListener() {
        @Override
        protected void onBluetoothAdapterStateChanged(int newState, int oldState) {
            Log.v(TAG, "<< BluetoothIntentListener onBluetoothAdapterStateChanged", BluetoothAdapterState.toString(oldState), "to", BluetoothAdapterState.toString(newState));

            switch (newState) {
                // Only these two state values act; any other value is only logged.
                case 2: // on
                    onBluetoothAdapterStateEnabled();
                    break;
                case 0: // off
                    onBluetoothAdapterStateDisabled();
                    break;
            }
        }
    };

}
