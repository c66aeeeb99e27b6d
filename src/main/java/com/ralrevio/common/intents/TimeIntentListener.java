/*
 * Turns the two clock broadcasts into two callbacks. populateFilter subscribes to
 * ACTION_TIME_CHANGED and ACTION_TIMEZONE_CHANGED, and onReceive routes each one to onTimeChanged
 * or onTimeZoneChanged, which the subclass implements.
 */
package com.ralrevio.common.intents;

import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

/**
 * Tells when the clock is set (ACTION_TIME_CHANGED) or the time zone changes
 * (ACTION_TIMEZONE_CHANGED).
 */
public abstract class TimeIntentListener extends GlobalIntentListener {

    protected abstract void onTimeChanged();

    protected abstract void onTimeZoneChanged();

    @Override
    protected void populateFilter(@NonNull IntentFilter filter) {
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
    }

    @Override
    protected void onReceive(@NonNull String action, @NonNull Intent intent) {
        // Any other action that reaches onReceive is ignored.
        if (Intent.ACTION_TIME_CHANGED.equals(action)) {
            onTimeChanged();
        } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            onTimeZoneChanged();
        }
    }
}
